/*
 * Shows the gau raksha dal members listed under one gaushala, which the user picks from a spinner,
 * and lets the user view a member's photo or remove the member. init calls GetGaurakshaData, which
 * fills the spinner from the Allgaushala endpoint and then installs the selection listener. Each
 * selection stores currentid and calls GetData for that gaushala. A removal goes through a confirm
 * dialog to Update, which reloads the gaushala held in currentid. datas and gaushalaBeans are the
 * lists handed to the two adapters; they are changed in place and their adapter is notified
 * afterwards.
 */
package com.evteno.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evteno.android.Adapters.GauRakshaDalAdapter;
import com.evteno.android.Adapters.SpinnerAdapter;
import com.evteno.android.Models.GauRakshaModel;
import com.evteno.android.Models.GaushalaBean;
import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GauRakshaDalActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView  nodata;
    RecyclerView rvhomes;
    ArrayList<GauRakshaModel> datas=new ArrayList<>();
    GauRakshaDalAdapter adapter;
    ProgressBar progress;
    Spinner type;
    SpinnerAdapter spinnerAdapter;
    ArrayList<GaushalaBean> gaushalaBeans=new ArrayList<>();
    /**
     * currentid holds the id of the gaushala last picked in the spinner and stays null until the
     * first selection. Update's reload and GetData's stale-reply check both read it.
     */
    String currentid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gau_rakshadal);
        init();
    }

    /**
     * Removes a member by sending {userId, id, type "3"} to the DELETE endpoint. Unlike the
     * emergency screen, any reply empties the list before it is parsed, and the reload runs
     * whatever the status, as long as a gaushala has been chosen.
     */
    private void Update(String id) {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("userId", AppPreferences.getID(getApplicationContext()));
            jsonObject.put("id", id);
            jsonObject.put("type","3");
            String data=jsonObject.toString();

            ServerConnector serverConnector=new ServerConnector(this,data);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String s) {
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    datas.clear();
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    try {
                        JSONObject object=new JSONObject(s);
                        int status=object.getInt("status");
                        String message=object.getString("message");
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                        // TextUtils.isEmpty treats null as empty, so before any spinner selection
                        // no reload is sent with a null gaushala id.
                        if(!TextUtils.isEmpty(currentid)) {
                            GetData(currentid);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            serverConnector.execute(AppUtils.DELETE);

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Only Yes calls Update; No leaves the list untouched, and the dialog closes on its own.
     */
    public void showalert(final String id, String name){
        new AlertDialog.Builder(this)
                .setMessage("Are you sure to remove "+name+" from gau raksha dal member")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                Update(id);
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {

            }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
    }

    private void init() {
        toolbar= (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Gau Raksha Dal");
        }
        // The toolbar's up arrow only finishes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nodata=(TextView)findViewById(R.id.nodata);
        progress=(ProgressBar)findViewById(R.id.progress);
        // The adapter wraps datas itself, so later clear and add calls appear after
        // notifyDataSetChanged.
        adapter=new GauRakshaDalAdapter(this,datas);
        rvhomes=(RecyclerView)findViewById(R.id.rvhomes);
        rvhomes.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvhomes.setAdapter(adapter);

        // The spinner must be looked up before GetGaurakshaData is called, because that method's
        // reply handler sets the spinner's adapter and listener.
        type= (Spinner) findViewById(R.id.type);

        GetGaurakshaData();

        // A tap on the profile image opens the member's photo. A tap on any other clickable view
        // in the row asks to remove that member, passing the member's id rather than
        // gauRakshaRegId.
        adapter.setListner(new GauRakshaDalAdapter.Onclick() {
            @Override
            public void onclick(View view, int pos) {
                if(view.getId()==R.id.profile_image){
                    showphoto(datas.get(pos).getProfilepic());
                }else {
                    showalert(datas.get(pos).getId(),datas.get(pos).getName());
                }

            }
        });
    }

    /**
     * Loads the members of gaushala id by sending {userId, gaushalaid} to the GET_RAKSH_DAL
     * endpoint. On status 200 the rows come from data.rakshadal. Any other status shows the server
     * message in nodata and leaves datas empty, since both callers clear it first.
     */
    private void GetData(String id) {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.accumulate("userId", AppPreferences.getID(getApplicationContext()));
            jsonObject.put("gaushalaid", id);
            String data=jsonObject.toString();

            ServerConnector serverConnector=new ServerConnector(this,data);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String s) {
                    // A reply for a gaushala no longer chosen is dropped, and a 200 reply replaces
                    // the rows, so overlapping loads neither mix gaushalas nor repeat rows.
                    if(!id.equals(currentid)){
                        return;
                    }
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    try {
                        JSONObject object=new JSONObject(s);
                        int status=object.getInt("status");
                        String message=object.getString("message");
                        if(status==200){
                            // The list is cleared only here, after the stale check, so a current
                            // reply replaces rows added by an earlier reply for the same gaushala.
                            datas.clear();
                            JSONObject obj=object.getJSONObject("data");
                            JSONArray array=obj.getJSONArray("rakshadal");
                            // This local id shadows the method's parameter inside the handler. The
                            // stale check above comes before this declaration, so it reads the
                            // parameter.
                            String id,gauRakshaRegId,name,address,profilepic,mobileNumber,latitude,longitude;
                            GauRakshaModel bean;
                            for (int i=0;i<array.length();i++){
                                bean=new GauRakshaModel();
                                // getString throws JSONException on a missing key, which ends the
                                // loop and jumps to the catch.
                                id=array.getJSONObject(i).getString("id");
                                gauRakshaRegId=array.getJSONObject(i).getString("gauRakshaRegId");
                                name=array.getJSONObject(i).getString("name");
                                address=array.getJSONObject(i).getString("address");
                                profilepic=array.getJSONObject(i).getString("profilepic");
                                mobileNumber=array.getJSONObject(i).getString("mobileNumber");
                                latitude=array.getJSONObject(i).getString("latitude");
                                longitude=array.getJSONObject(i).getString("longitude");


                                bean.setGauRakshaRegId(gauRakshaRegId);
                                bean.setId(id);
                                bean.setName(name);
                                bean.setProfilepic(profilepic);
                                bean.setAddress(address);
                                bean.setMobile(mobileNumber);
                                bean.setLatitude(latitude);
                                bean.setLongtitude(longitude);


                                datas.add(bean);
                            }
                            if(adapter!=null){
                                adapter.notifyDataSetChanged();
                            }

                        }else {
                            nodata.setText(message);
                            nodata.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            serverConnector.execute(AppUtils.GET_RAKSH_DAL);

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Fetches every gaushala for the spinner. It is called only from init, and gaushalaBeans is
     * only ever added to, never cleared.
     */
    private void GetGaurakshaData() {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.accumulate("userId", AppPreferences.getID(getApplicationContext()));

            String data=jsonObject.toString();

            ServerConnector serverConnector=new ServerConnector(this,data);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String s) {
                    progress.setVisibility(View.GONE);

                    try {
                        JSONObject object=new JSONObject(s);
                        int status=object.getInt("status");
                        String message=object.getString("message");
                        if(status==200){
                            JSONObject obj=object.getJSONObject("data");
                            JSONArray array=obj.getJSONArray("gaushala");
                            String id,name;
                            GaushalaBean bean;
                            for (int i=0;i<array.length();i++){
                                bean=new GaushalaBean();
                                id=array.getJSONObject(i).getString("id");
                                name=array.getJSONObject(i).getString("name");

                                bean.setId(id);
                                bean.setName(name);

                                gaushalaBeans.add(bean);
                            }

                            // The selection listener is set right after the adapter. A Spinner
                            // with data reports its first item as selected, which starts the first
                            // GetData without a tap from the user.
                            spinnerAdapter=new SpinnerAdapter(GauRakshaDalActivity.this,gaushalaBeans);
                            type.setAdapter(spinnerAdapter);
                            type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // i is an index into gaushalaBeans, the list behind the
                                    // spinner adapter, and the size check guards the get call.
                                    if(gaushalaBeans.size()>0){
                                        datas.clear();
                                        if(adapter!=null){
                                            adapter.notifyDataSetChanged();
                                        }
                                        // currentid is set before GetData is called, so the reply
                                        // handler's stale check sees this selection.
                                        currentid=gaushalaBeans.get(i).getId();
                                        GetData(gaushalaBeans.get(i).getId());
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });


                            if(spinnerAdapter!=null){
                                spinnerAdapter.notifyDataSetChanged();
                            }

                        }else {
                            // With no gaushala list the spinner is hidden and the server message
                            // is shown. No member load starts, because the selection listener is
                            // never installed.
                            type.setVisibility(View.GONE);
                            nodata.setText(message);
                            nodata.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            serverConnector.execute(AppUtils.Allgaushala);

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Builds a new dialog on each call around the imagepopup layout, which is inflated with no
     * parent and then given to the builder as the dialog's view. Picasso shows the profile
     * drawable while the image loads.
     */
    private void showphoto(String image) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View view=getLayoutInflater().inflate(R.layout.imagepopup,null);
        builder.setView(view);
        ImageView imageView=(ImageView)view.findViewById(R.id.img);
        // A null or empty URL skips Picasso and leaves the layout's profile image; a failed
        // load falls back to the profile drawable.
        if(!TextUtils.isEmpty(image)){
            Picasso.get().load(image).error(R.drawable.profile).placeholder(R.drawable.profile).into(imageView);
        }

        AlertDialog dialog=builder.create();
        dialog.show();
    }
}
