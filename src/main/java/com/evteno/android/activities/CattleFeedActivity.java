/*
 * Loads cattle feed posts from the server and lists them with a live search. Each post can be
 * marked done or, after a confirmation, deleted. GetData fills the datas list that the adapter
 * shares. Send posts one action and, on status 200, calls GetData again, so the list is rebuilt
 * from the server. Search text reaches the adapter's filter on each edit and again after each
 * load, and the progress bar shows from each request until its reply arrives.
 */
package com.evteno.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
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

/**
 * Lists cattle feed posts with their suggested gaushala. A post can be marked done, and admin can
 * delete it (type "1").
 */
public class CattleFeedActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView nodata;
    RecyclerView rvhomes;
    /**
     * Owned here and shared with the adapter by reference; GetData clears and refills it in place,
     * so the adapter keeps seeing it without being handed a new list.
     */
    ArrayList<GaushalaBean> datas = new ArrayList<>();
    CattleFeedAdapter adapter;
    ProgressBar progress;
    EditText serch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the gaushala list layout, with its own title and search hint set below.
        setContentView(R.layout.activity_gaushala);
        init();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Cattle Feed");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nodata = (TextView) findViewById(R.id.nodata);
        progress = (ProgressBar) findViewById(R.id.progress);
        adapter = new CattleFeedAdapter(this, datas);
        rvhomes = (RecyclerView) findViewById(R.id.rvhomes);
        rvhomes.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvhomes.setAdapter(adapter);
        adapter.setListner(new CattleFeedAdapter.Onclick() {
            @Override
            public void onclick(View view, int pos) {
                // The delete icon asks for confirmation first, while a tap on any other view the
                // adapter reports marks the post done at once. Both branches use pos as an index
                // into datas, the full list.
                if (view.getId() == R.id.delete) {
                    showalert(datas.get(pos).getCattleid());
                } else {
                    Send(AppUtils.UPdateCattle, datas.get(pos).getCattleid(), null);
                }
            }
        });
        serch = (EditText) findViewById(R.id.serch);
        serch.setHint("Search cattle feed");
        serch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Filters on every edit, including when the box is cleared.
                adapter.getFilter().filter(text.toString());
            }
        });
        GetData();
    }

    /**
     * The id is captured when the dialog opens, so the post deleted is the one tapped even if the
     * list reloads meanwhile.
     */
    public void showalert(final String id) {
        new AlertDialog.Builder(this)
                .setMessage("Are you sure to remove this cattle feed post?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Type "1" goes with the delete call here; mark-done passes no type.
                        Send(AppUtils.DELETE, id, "1");
                    }
                })
                .setNegativeButton("No", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Marks a post done (no type) or deletes it (type "1"), then reloads the list.
     */
    private void Send(String endpoint, String id, String type) {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", AppPreferences.getID(getApplicationContext()));
            jsonObject.put("id", id);
            // JSONObject.put with a null value removes the key, so a mark-done request has no type
            // field at all.
            jsonObject.put("type", type);
            ServerConnector serverConnector = new ServerConnector(this, jsonObject.toString());
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String s) {
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject object = new JSONObject(s);
                        // The server's message is shown for success and failure alike; only status
                        // 200 triggers a reload.
                        Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                        if (object.getInt("status") == 200) {
                            GetData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            serverConnector.execute(endpoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetData() {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", AppPreferences.getID(getApplicationContext()));
            ServerConnector serverConnector = new ServerConnector(this, jsonObject.toString());
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String s) {
                    progress.setVisibility(View.GONE);
                    // Each reply first hides the empty-state text, which reappears only for a
                    // non-200 status.
                    nodata.setVisibility(View.GONE);
                    // The list is cleared before parsing, so a failed status or a parse error
                    // leaves it empty rather than stale.
                    datas.clear();
                    try {
                        JSONObject object = new JSONObject(s);
                        if (object.getInt("status") == 200) {
                            // Expects data.cattlefeed as an array, and every row must have all
                            // twelve keys. getString throws on a missing key, and the catch below
                            // then drops that row and all rows after it while keeping the earlier
                            // ones.
                            JSONArray array = object.getJSONObject("data").getJSONArray("cattlefeed");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject row = array.getJSONObject(i);
                                GaushalaBean bean = new GaushalaBean();
                                bean.setId(row.getString("id"));
                                bean.setCattleid(row.getString("cattleid"));
                                bean.setName(row.getString("name"));
                                bean.setPosteduserid(row.getString("posteduserid"));
                                bean.setAddress(row.getString("address"));
                                bean.setImage(row.getString("image"));
                                bean.setMobileNumber(row.getString("mobileNumber"));
                                bean.setLatitude(row.getString("latitude"));
                                bean.setLongitude(row.getString("longitude"));
                                bean.setStatus(row.getString("status"));
                                bean.setDescription(row.getString("description"));
                                bean.setSuggestedGaushala(row.getString("suggestedgaushala"));
                                datas.add(bean);
                            }
                        } else {
                            // A non-200 reply shows the server's message in place of the list.
                            nodata.setText(object.getString("message"));
                            nodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after every reply, success or not, applying the current search text to
                    // the refreshed list.
                    adapter.getFilter().filter(serch.getText().toString());
                }
            });
            // The request body carries only userId.
            serverConnector.execute(AppUtils.CATTLEFEED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
