/*
 * Shows the emergency posts the server returns for the stored user ID, narrows them with a search
 * box, and sends delete and status-change requests for single posts. Each request builds a small
 * JSON body, hands it to a ServerConnector along with an AppUtils endpoint, and reads the reply
 * text in OnSucess. The three change actions work the same way: on status 200 they empty the
 * shared datas list and call GetData, which fills it again. The add screen is opened for a result
 * with request code 100, and a RESULT_OK return from it also calls GetData.
 */
package com.evteno.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evteno.android.Adapters.CattleFeedAdapter;
import com.evteno.android.Models.GaushalaBean;
import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmergencyFeedActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView txt,nodata;
    RecyclerView rvhomes;
    /**
     * The adapter is given this same list when it is built, so the code only clears it and adds to
     * it, then calls notifyDataSetChanged.
     */
    ArrayList<GaushalaBean> datas=new ArrayList<>();
    CattleFeedAdapter adapter;
    ProgressBar progress;
    EditText serch;
    RelativeLayout submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaushala);
        // init must run after setContentView, because every findViewById call in it reads this
        // layout.
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only when the screen launched with code 100 returns RESULT_OK; a
        // cancelled add leaves the list as it is.
        if (requestCode==100 && resultCode==RESULT_OK){
            GetData();
        }
    }

    private void init() {
        // The submit layout and the txt label both open the same add screen with request code 100,
        // and that code must match the check in onActivityResult.
        submit = (RelativeLayout) findViewById(R.id.submit);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(EmergencyFeedActivity.this,AddEmergencyActivity.class);
                startActivityForResult(intent,100);
            }
        });
        txt = (TextView) findViewById(R.id.txt);
        txt.setText("Add Emergency");
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(EmergencyFeedActivity.this,AddEmergencyActivity.class);
                startActivityForResult(intent,100);
            }
        });

        toolbar= (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Emergency Feeds");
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
        // The adapter wraps datas before the RecyclerView is looked up; rows show whatever datas
        // holds at the last notifyDataSetChanged.
        adapter=new CattleFeedAdapter(this,datas);
        rvhomes=(RecyclerView)findViewById(R.id.rvhomes);
        rvhomes.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvhomes.setAdapter(adapter);

        // Row clicks are routed by the id of the tapped view. The delete view asks for
        // confirmation first, the updatestatus view calls UpdateCowStatus at once, and any other
        // view calls Updatestatus. Each one passes the post's cattle ID, not its id field, and pos
        // is used as an index into datas.
        adapter.setListner(new CattleFeedAdapter.Onclick() {
            @Override
            public void onclick(View view, int pos) {
                if(view.getId()==R.id.delete){
                   showalert(datas.get(pos).getCattleid());

                }else if(view.getId()==R.id.updatestatus){
                    UpdateCowStatus(datas.get(pos).getCattleid());
                }

                else {
                    Updatestatus(datas.get(pos).getCattleid());
                }
            }
        });

        // Search only runs the adapter's Filter over rows already loaded; it sends no request.
        serch= (EditText) findViewById(R.id.serch);
        serch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable text) {

                // Both branches pass the typed text, since an empty query is just "", so the
                // filter runs again on every edit.
                if(!TextUtils.isEmpty(text.toString()))
                {
                    adapter.getFilter().filter(text.toString());
                }else {
                    adapter.getFilter().filter("");
                }
                // The Handler is created on the UI thread, where afterTextChanged runs. After 500
                // ms the Editable is read again, and because it is the live buffer, toString gives
                // the current text. For example, typing "ab" and then deleting both characters
                // posts four runnables, and each one that runs after the field is empty filters
                // with "" again. None of them is ever cancelled.
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(TextUtils.isEmpty(text.toString()))
                        {
                            adapter.getFilter().filter("");
                        }

                    }
                },500);

            }
        });
        // The first load runs last, so every view and listener that OnSucess uses already exists.
        GetData();
    }

    /**
     * Sends {userId, id} to the UpdateEmergencyFeed endpoint. The server message is toasted for
     * any reply that parses, and only status 200 empties the list and reloads it.
     */
    private void UpdateCowStatus(String id) {
        progress.setVisibility(View.VISIBLE);
        // JSONObject.put declares a checked JSONException, which is why building the body sits
        // inside this try.
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("userId", AppPreferences.getID(getApplicationContext()));
            jsonObject.put("id", id);
            String data=jsonObject.toString();

            // The listener is attached before execute is called, an order that every request in
            // this class keeps.
            ServerConnector serverConnector=new ServerConnector(this,data);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String s) {
                    // Progress and the no-data label are hidden before parsing, so a reply that
                    // fails to parse still hides the progress bar.
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    try {
                        JSONObject object=new JSONObject(s);
                        int status=object.getInt("status");
                        String message=object.getString("message");
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                        if(status==200){
                            // Emptying the list here blanks the screen while GetData runs; GetData
                            // clears it again when its own reply arrives.
                            datas.clear();
                            if(adapter!=null){
                                adapter.notifyDataSetChanged();
                            }
                            GetData();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            serverConnector.execute(AppUtils.UpdateEmergencyFeed);

        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Loads every emergency post for the user. The reply handler clears datas before it parses
     * anything, so old rows never sit next to new ones, whatever the status.
     */
    private void GetData() {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject=new JSONObject();
            // accumulate on a key that is not yet present stores the value as it is, the same as
            // put.
            jsonObject.accumulate("userId", AppPreferences.getID(getApplicationContext()));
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
                        // On status 200 the posts come from data.emergency. An empty array gives
                        // an empty list, and the no-data label stays hidden. Any other status
                        // shows the server message in that label.
                        if(status==200){
                            JSONObject obj=object.getJSONObject("data");
                            JSONArray array=obj.getJSONArray("emergency");
                            String id,cattleid,name,posteduserid,address,image,mobileNumber,latitude,longitude,description,status1;
                            GaushalaBean bean;
                            // Every field is read with getString, which throws JSONException when
                            // a key is missing and sends control to the catch below.
                            for (int i=0;i<array.length();i++){
                                bean=new GaushalaBean();
                                id=array.getJSONObject(i).getString("id");
                                cattleid=array.getJSONObject(i).getString("cattleid");
                                name=array.getJSONObject(i).getString("name");
                                posteduserid=array.getJSONObject(i).getString("posteduserid");
                                address=array.getJSONObject(i).getString("address");
                                image=array.getJSONObject(i).getString("image");
                                mobileNumber=array.getJSONObject(i).getString("mobileNumber");
                                latitude=array.getJSONObject(i).getString("latitude");
                                longitude=array.getJSONObject(i).getString("longitude");
                                // The post's own status is kept in status1 so it does not clash
                                // with the reply status read above.
                                status1=array.getJSONObject(i).getString("status");
                                description=array.getJSONObject(i).getString("description");
                                bean.setId(id);
                                bean.setName(name);
                                bean.setPosteduserid(posteduserid);
                                bean.setStatus(status1);
                                bean.setCattleid(cattleid);
                                bean.setAddress(address);
                                bean.setImage(image);
                                bean.setMobileNumber(mobileNumber);
                                bean.setLatitude(latitude);
                                bean.setLongitude(longitude);
                                bean.setDescription(description);
                                datas.add(bean);
                            }
                            if(adapter!=null){
                                adapter.notifyDataSetChanged();
                            }

                        }else {
                            nodata.setText(message);
                            nodata.setVisibility(View.VISIBLE);
                        }
                        // After each reload the filter gets the query typed in the search field,
                        // and with no posts left its old rows go.
                        adapter.getFilter().filter(serch.getText().toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            serverConnector.execute(AppUtils.EMERGENYFEED);

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Same flow as UpdateCowStatus, but the {userId, id} body goes to the UPdateCattle endpoint.
     * This is the path for row taps outside the delete and updatestatus views.
     */
    private void Updatestatus(String id) {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("userId", AppPreferences.getID(getApplicationContext()));
            jsonObject.put("id", id);
            String data=jsonObject.toString();

            ServerConnector serverConnector=new ServerConnector(this,data);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String s) {
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    try {
                        JSONObject object=new JSONObject(s);
                        int status=object.getInt("status");
                        String message=object.getString("message");
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                        if(status==200){
                            datas.clear();
                            if(adapter!=null){
                                adapter.notifyDataSetChanged();
                            }
                            GetData();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            serverConnector.execute(AppUtils.UPdateCattle);

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Asks before deleting, and only Yes sends the request. The No listener is empty because
     * pressing a button on an AlertDialog already dismisses it.
     */
    public void showalert(final String id){
        new AlertDialog.Builder(this)
                .setMessage("Are you sure to remove this emergency post?")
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

    /**
     * Deletes a post by sending {userId, id, type "2"} to the DELETE endpoint.
     * GauRakshaDalActivity sends type "3" to the same endpoint, so the type value is what differs
     * between the two deletes.
     */
    private void Update(String id) {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("userId", AppPreferences.getID(getApplicationContext()));
            jsonObject.put("id", id);
            jsonObject.put("type","2");
            String data=jsonObject.toString();

            ServerConnector serverConnector=new ServerConnector(this,data);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String s) {
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    try {
                        JSONObject object=new JSONObject(s);
                        int status=object.getInt("status");
                        String message=object.getString("message");
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                        // The list is cleared and reloaded only on status 200. Any other status
                        // keeps it, with the server message shown as a toast.
                        if(status==200){
                            datas.clear();
                            if(adapter!=null){
                                adapter.notifyDataSetChanged();
                            }
                            GetData();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            serverConnector.execute(AppUtils.DELETE);

        }catch (Exception e){e.printStackTrace();}
    }

}
