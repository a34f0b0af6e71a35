/*
 * Shows one gaushala passed in the "data" extra: an image pager, name, registration number and
 * address, plus buttons to call, navigate and donate. A details section with Aadhaar and PAN
 * numbers and images is shown when the stored role id is "0" or when the stored user id equals the
 * gaushala's id. When the ids match, the edit, delete and add-bank actions are hidden. Delete goes
 * through a confirmation dialog to Update, which posts the id to AppUtils.DELETE and sets
 * RESULT_OK when the server replies with status 200.
 */
package com.evteno.android.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evteno.android.Adapters.SlidingImageAdapter;
import com.evteno.android.Models.GaushalaBean;
import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class GaushalaDetailActivity extends AppCompatActivity {

    Toolbar toolbar;
    Button naviagte,donate,callbtn;
    TextView aadress,regstration,name;
    /**
     * Read from the intent in init, after the add-bank, edit and delete listeners are set. Those
     * listeners read it only when tapped.
     */
    GaushalaBean bean;
    ViewPager pager;
    IndefinitePagerIndicator view_pager_indicator;
    LinearLayout detailslay;
    TextView aadhaarnmbr,pannmbr;
    ImageView aadhaarimg,panimg;


    TextView addbank,edit,delete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaushala_detail);
        init();
    }

    /**
     * Wires the actions first, then binds bean's fields to the views. Everything after the cast
     * sits in one try, so an exception skips the rest of the setup.
     */
    private void init() {

        addbank=findViewById(R.id.addbank);
        addbank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(GaushalaDetailActivity.this
                        ,AddBankActivity.class);
                // The bank screen gets only the gaushala id.
                intent.putExtra("gaushalaid",bean.getGaushalaid());
                startActivity(intent);
            }
        });

        edit=findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the registration form in edit mode with the full bean to prefill it.
                Intent intent=new Intent(GaushalaDetailActivity.this,RegistrationGausalaActivity.class);
                intent.putExtra("isedit",true);
                intent.putExtra("data",bean);
                startActivity(intent);
            }
        });

        delete=findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses getId. The list screen sets id and gaushalaid to the same server value.
                showalert(bean.getId());
            }
        });

        detailslay=findViewById(R.id.detailslay);

        view_pager_indicator=findViewById(R.id.view_pager_indicator);
        aadhaarnmbr=findViewById(R.id.aadhaarnmbr);
        pannmbr=findViewById(R.id.pannmbr);
            aadhaarimg=findViewById(R.id.aadhaarimg);
           panimg=findViewById(R.id.panimg);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title comes from the separate "gaushalaname" extra, not from the bean.
            getSupportActionBar().setTitle(getIntent().getStringExtra("gaushalaname"));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        naviagte=findViewById(R.id.naviagte);
        donate=findViewById(R.id.donate);
        callbtn=findViewById(R.id.callbtn);
        aadress=findViewById(R.id.aadress);
        regstration=findViewById(R.id.regstration);
        name=findViewById(R.id.name);
        pager=findViewById(R.id.pager);
        try{
            bean=(GaushalaBean) getIntent().getSerializableExtra("data");
            if(bean!=null){

                // For example, role "0" viewing another gaushala sees details with edit, delete
                // and add-bank. A user whose id equals the gaushala's id sees details without
                // those three actions. Anyone else sees no details. Both comparisons ignore case.
                if(AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("0")||
                        AppPreferences.getID(getApplicationContext()).equalsIgnoreCase(bean.getGaushalaid())) {
                    detailslay.setVisibility(View.VISIBLE);

                    if(AppPreferences.getID(getApplicationContext()).equalsIgnoreCase(bean.getGaushalaid())){

                        edit.setVisibility(View.GONE);
                        delete.setVisibility(View.GONE);
                        addbank.setVisibility(View.GONE);

                    }

                }else {
                    detailslay.setVisibility(View.GONE);
                }


                // The indicator is attached after the pager has its adapter, so it can read the
                // page count.
                SlidingImageAdapter adapter=new SlidingImageAdapter(getApplicationContext(),bean.getGaushalaimages());
                pager.setAdapter(adapter);
                view_pager_indicator.attachToViewPager(pager);


                name.setText(bean.getName());
                // The registration number is shown after a fixed label.
                regstration.setText("Registration No. "+bean.getRegnumber());
                aadress.setText(bean.getAddress());
                callbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty number does nothing. On API 23 and above, the call is placed
                        // only if CALL_PHONE is already granted; otherwise permission is requested
                        // with code 100 and no call is made. Nothing in this class places the call
                        // after a later grant, so the user taps again.
                        if(!TextUtils.isEmpty(bean.getMobileNumber())) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getMobileNumber()));
                                    startActivity(callIntent);
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);

                                }
                            } else {

                                // Below API 23, permissions are granted at install time, so the
                                // call goes straight through.
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getMobileNumber()));
                                startActivity(callIntent);
                            }
                        }




                    }
                });
                aadhaarnmbr.setText(bean.getAadhaarnumber());
                pannmbr.setText(bean.getPannumber());


                // Each image is loaded only when its URL is non-empty, so an empty value leaves
                // the view's layout default.
                if(!TextUtils.isEmpty(bean.getAadhaarimage())) {
                    Picasso.get().load(bean.getAadhaarimage()).into(aadhaarimg);
                }
                if(!TextUtils.isEmpty(bean.getPanimage())) {
                    Picasso.get().load(bean.getPanimage()).into(panimg);
                }

            }
            // Both coordinates must be non-empty. They are parsed as doubles and passed, together
            // with the name, to AppUtils.direction.
            naviagte.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!TextUtils.isEmpty(bean.getLatitude())&& !TextUtils.isEmpty(bean.getLongitude()) ) {
                        AppUtils.direction(GaushalaDetailActivity.this, Double.parseDouble(bean.getLatitude()),
                                Double.parseDouble(bean.getLongitude()), bean.getName());
                    }
                }
            });

            donate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent=new Intent(GaushalaDetailActivity.this,DonateAmountActivity.class);
                    // The donate screen gets the id twice: as "gaushalaid" and inside the bean,
                    // along with the name.
                    intent.putExtra("gaushalaid",bean.getId());
                    intent.putExtra("data",bean);
                    intent.putExtra("gaushalaname",bean.getName());
                    startActivity(intent);

                }

            });
        } catch (Exception e ){
            // Only printed, so a failed setup leaves the screen partly filled.
            e.printStackTrace();
        }

    }

    /**
     * "Yes" dismisses the dialog and deletes by id. "No" has an empty handler, and the dialog
     * closes on its own.
     */
    public void showalert(final String id) {
        new AlertDialog.Builder(this)
                .setMessage("Are you sure to remove Gaushala?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Update(id);

                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }
    /**
     * Shows a progress dialog that cannot be cancelled, then posts userId, id and the fixed type
     * "3" to AppUtils.DELETE. The dialog is dismissed only in the success callback. The server's
     * message is toasted for any status.
     */
    private void Update(String id) {

        final ProgressDialog dialog=new ProgressDialog(GaushalaDetailActivity.this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("userId", AppPreferences.getID(getApplicationContext()));
            jsonObject.put("id",id);
            jsonObject.put("type","3");
            String data = jsonObject.toString();
            ServerConnector connector = new ServerConnector(GaushalaDetailActivity.this, data);
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String response) {
                    dialog.dismiss();
                    try {
                        JSONObject object=new JSONObject(response);
                        int code=object.getInt("status");
                        String message=object.getString("message");

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                        // On status 200, only the result is set. The activity is not finished
                        // here, so the result is delivered whenever the user leaves.
                        if(code==200){
                            Intent intent=new Intent();
                            setResult(RESULT_OK,intent);

                        }


                    } catch (Exception e){
                        e.printStackTrace();
                    }


                }
            });
            connector.execute(AppUtils.DELETE);
        }catch (Exception e){
            // If building the request throws, the non-cancellable dialog stays shown.
            e.printStackTrace();
        }
    }
}
