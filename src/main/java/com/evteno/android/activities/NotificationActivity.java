/*
 * Lists notifications for the signed-in user. init sets up a toolbar with a fixed title and a back
 * arrow that finishes the activity, binds the adapter to the shared datas list and calls GetData
 * once. GetData posts the stored user id and role to the notifications endpoint through
 * ServerConnector; on status 200 the callback appends one model per array entry and notifies the
 * adapter, otherwise it shows the server's message in nodata.
 */
package com.evteno.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evteno.android.Adapters.NotificationAdapter;
import com.evteno.android.Models.NotificationModel;
import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    RecyclerView rvhomes;
    ProgressBar progress;
    /**
     * Shared by reference with the adapter; the callback appends to it without clearing, so it
     * holds a single load only because GetData runs once per creation.
     */
    ArrayList<NotificationModel> datas = new ArrayList<>();
    NotificationAdapter adapter;
    TextView nodata;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        init();

    }

    private void init() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Notifications");
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        nodata = (TextView) findViewById(R.id.nodata);
        progress = (ProgressBar) findViewById(R.id.progress);
        rvhomes = (RecyclerView) findViewById(R.id.rvhomes);
        rvhomes.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new NotificationAdapter(this, datas);
        rvhomes.setAdapter(adapter);
        // The sole call to GetData, so the list is fetched once each time the activity is created.
        GetData();
    }

    private void GetData() {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject obj = new JSONObject();
            obj.accumulate("userId", AppPreferences.getID(getApplicationContext()));
            // The stored role is sent unchanged here, with no remapping of "0".
            obj.accumulate("role", AppPreferences.getRoleID(getApplicationContext()));
            String s = obj.toString();
            ServerConnector connector = new ServerConnector(this, s);
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    // Progress is hidden before parsing, so it disappears even when the body fails
                    // to parse.
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The array sits under "data" with the key "notification"; a missing
                            // key throws and nothing is added.
                            JSONArray notifications = data.getJSONArray("notification");
                            for (int i = 0; i < notifications.length(); i++) {
                                NotificationModel notification = new NotificationModel();
                                String id = notifications.getJSONObject(i).getString("id");
                                String type = notifications.getJSONObject(i).getString("type");
                                String userid = notifications.getJSONObject(i).getString("userid");
                                String name = notifications.getJSONObject(i).getString("name");
                                // The server's "mobileNumber" key fills the model's mobile number.
                                String mobile = notifications.getJSONObject(i).getString("mobileNumber");
                                String postdescription = notifications.getJSONObject(i).getString("postdescription");
                                String create_date = notifications.getJSONObject(i).getString("create_date");
                                notification.setUserid(userid);
                                notification.setId(id);
                                notification.setType(type);
                                notification.setName(name);
                                notification.setMobileNumber(mobile);
                                notification.setPostdescription(postdescription);
                                notification.setCreate_date(create_date);
                                datas.add(notification);

                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            nodata.setText(message);
                            nodata.setVisibility(View.VISIBLE);
                        }


                    } catch (Exception e) {
                        // A malformed body or missing key only prints the trace; nodata stays
                        // hidden, so the list shows whatever datas already holds.
                        e.printStackTrace();
                    }
                }
            });
            connector.execute(AppUtils.NOTIFICATIONS);

        } catch (Exception e) {
            // Catches failures while building the request; the progress bar then stays visible
            // because no callback will run to hide it.
            e.printStackTrace();
        }
    }
}
