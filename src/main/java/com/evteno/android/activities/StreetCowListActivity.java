/*
 * Lists the user's street cow posts in a searchable RecyclerView and lets the user add a post,
 * remove one or change its status. GetData posts the user id to the list endpoint, rebuilds the
 * shared datas list from the reply and reapplies the search text. The adapter is built on that
 * same list, so each change is followed by notifyDataSetChanged. Every row action sends the post's
 * cowpostid to its own endpoint and, on status 200, clears the list and reloads through GetData. A
 * RESULT_OK return from the add screen under request code 100 also triggers a reload.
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

public class StreetCowListActivity extends AppCompatActivity {

    TextView txt;
    CattleFeedAdapter adapter;
    RecyclerView rvhomes;
    /**
     * These are the rows the adapter is built with. The list is cleared and refilled in place and
     * is never reassigned.
     */
    ArrayList<GaushalaBean> datas = new ArrayList<>();
    ProgressBar progress;
    TextView nodata;
    Toolbar toolbar;
    EditText serch;

    RelativeLayout submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaushala);
        // txt is looked up before init because init attaches its click listener and sets its
        // label.
        txt = (TextView) findViewById(R.id.txt);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one both add buttons use, so only a successful return from the
        // add screen reloads the list.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            GetData();
        }
    }

    private void init() {
        submit = (RelativeLayout) findViewById(R.id.submit);
        submit.setVisibility(View.VISIBLE);

        // The submit area and txt both open AddStreetCowActivity with the same request code, so
        // either path leads to the same reload in onActivityResult.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StreetCowListActivity.this, AddStreetCowActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StreetCowListActivity.this, AddStreetCowActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        txt.setText("Add Street Cow");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Street Cow");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nodata = (TextView) findViewById(R.id.nodata);
        progress = (ProgressBar) findViewById(R.id.progress);
        // The adapter is created before GetData runs, so its callback always finds a non-null
        // adapter to notify and filter.
        adapter = new CattleFeedAdapter(StreetCowListActivity.this, datas);
        adapter.setListner(new CattleFeedAdapter.Onclick() {
            @Override
            public void onclick(View view, int pos) {
                // The dispatch goes by the id of the clicked view: delete asks for confirmation
                // first, updatestatus calls UpdateCowStatus, and every other id calls
                // Updatestatus. pos is used as an index into datas.
                if (view.getId() == R.id.delete) {
                    showalert(datas.get(pos).getCowpostid());
                } else if (view.getId() == R.id.updatestatus) {
                    UpdateCowStatus(datas.get(pos).getCowpostid());
                } else {
                    Updatestatus(datas.get(pos).getCowpostid());
                }
            }
        });
        rvhomes = (RecyclerView) findViewById(R.id.rvhomes);
        rvhomes.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvhomes.setAdapter(adapter);

        serch = (EditText) findViewById(R.id.serch);
        serch.setHint("Search street cow");
        serch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable text) {
                // The current text goes to the filter, so an empty box filters with "".
                adapter.getFilter().filter(text.toString());
                // Each keystroke posts its own delayed check, and none of them is cancelled. After
                // 500 ms the Editable is read again, and if the box is empty at that moment the
                // filter is rerun with "".
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(text.toString())) {

                            adapter.getFilter().filter("");
                        }
                    }
                }, 500);

            }
        });


        GetData();
    }

    /**
     * Update runs only when the user presses Yes; No simply closes the dialog with no request
     * sent.
     */
    public void showalert(final String id) {
        new AlertDialog.Builder(StreetCowListActivity.this)
                .setMessage("Are you sure to remove this street cow post?")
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
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * This is the single load path, called on start, after a successful return from the add screen
     * and after every successful row action. The progress bar stays visible until the reply
     * arrives.
     */
    private void GetData() {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject object = new JSONObject();
            // Calling accumulate on a fresh JSONObject behaves like put, so the body is {"userId":
            // <id>}.
            object.accumulate("userId", AppPreferences.getID(getApplicationContext()));
            String json = object.toString();
            ServerConnector connector = new ServerConnector(StreetCowListActivity.this, json);
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    // The list is cleared before the reply is parsed, so a non-200 reply or a
                    // parse error leaves no rows shown.
                    datas.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    try {
                        JSONObject object = new JSONObject(result);
                        int status = object.getInt("status");
                        String mes = object.getString("message");
                        if (status == 200) {
                            JSONObject d = object.getJSONObject("data");
                            JSONArray data = d.getJSONArray("streetcow");
                            // getString throws a JSONException when a key is missing, so one
                            // incomplete row ends the loop and jumps to the catch below. The
                            // notify and filter calls after the loop are then skipped.
                            for (int i = 0; i < data.length(); i++) {
                                GaushalaBean bean = new GaushalaBean();
                                String id = data.getJSONObject(i).getString("id");
                                String cowpostid = data.getJSONObject(i).getString("cowpostid");
                                String name = data.getJSONObject(i).getString("name");
                                String address = data.getJSONObject(i).getString("address");
                                String image = data.getJSONObject(i).getString("image");
                                String mobileNumber = data.getJSONObject(i).getString("mobileNumber");
                                String latitude = data.getJSONObject(i).getString("latitude");
                                String longitude = data.getJSONObject(i).getString("longitude");
                                // This per-row "status" key is the post's own status and is
                                // separate from the reply's top-level numeric status.
                                String feedstatus = data.getJSONObject(i).getString("status");
                                String description = data.getJSONObject(i).getString("description");
                                bean.setId(id);
                                bean.setName(name);
                                bean.setStatus(feedstatus);
                                bean.setAddress(address);
                                bean.setCowpostid(cowpostid);
                                bean.setImage(image);
                                bean.setMobileNumber(mobileNumber);
                                bean.setLatitude(latitude);
                                bean.setLongitude(longitude);
                                bean.setDescription(description);
                                datas.add(bean);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // On any status other than 200, the server's message takes the place
                            // of the list as the empty-state text.
                            nodata.setText(mes);
                            nodata.setVisibility(View.VISIBLE);
                        }
                        // Filters with the search box's query after each load, so text still in
                        // it applies to the new rows, and with no posts left its old rows go.
                        adapter.getFilter().filter(serch.getText().toString());
                    } catch (Exception e) {
                        // Parse failures are only printed, so the list stays as it was cleared
                        // above.
                        e.printStackTrace();
                    }
                }
            });
            connector.execute(AppUtils.StreetCowList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes a post by sending the user id, the cowpostid and the fixed type "4" to the DELETE
     * endpoint. It is reached only through the confirmation dialog.
     */
    private void Update(String id) {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject object = new JSONObject();
            object.put("userId", AppPreferences.getID(getApplicationContext()));
            object.put("id", id);
            object.put("type", "4");
            String json = object.toString();
            ServerConnector connector = new ServerConnector(StreetCowListActivity.this, json);
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    try {
                        JSONObject object = new JSONObject(result);
                        int status = object.getInt("status");
                        String mes = object.getString("message");
                        // The server's message is shown whatever the status, so failures also
                        // reach the user as a toast.
                        Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_SHORT).show();
                        if (status == 200) {
                            // Clearing before the reload empties the list right away, without
                            // waiting for the new reply.
                            datas.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            GetData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            connector.execute(AppUtils.DELETE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same body as Updatestatus, the user id and the cowpostid, but to the
     * Updatestreetcow endpoint. It is triggered by the updatestatus view in a row.
     */
    private void UpdateCowStatus(String id) {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject object = new JSONObject();
            object.put("userId", AppPreferences.getID(getApplicationContext()));
            object.put("id", id);
            String json = object.toString();
            ServerConnector connector = new ServerConnector(StreetCowListActivity.this, json);
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    try {
                        JSONObject object = new JSONObject(result);
                        int status = object.getInt("status");
                        String mes = object.getString("message");
                        // As in Update, the message is shown for any status, and only a 200 reply
                        // clears the list and reloads.
                        Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_SHORT).show();
                        if (status == 200) {
                            datas.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            GetData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            connector.execute(AppUtils.Updatestreetcow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the user id and the cowpostid to the UPdateCattle endpoint. It handles any click in a
     * row other than delete and updatestatus.
     */
    private void Updatestatus(String id) {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject object = new JSONObject();
            object.put("userId", AppPreferences.getID(getApplicationContext()));
            object.put("id", id);
            String json = object.toString();
            ServerConnector connector = new ServerConnector(StreetCowListActivity.this, json);
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    try {
                        JSONObject object = new JSONObject(result);
                        int status = object.getInt("status");
                        String mes = object.getString("message");
                        Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_SHORT).show();
                        // A 200 reply clears the rows and calls GetData, so the list reflects the
                        // server's updated data.
                        if (status == 200) {
                            datas.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            GetData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            connector.execute(AppUtils.UPdateCattle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
