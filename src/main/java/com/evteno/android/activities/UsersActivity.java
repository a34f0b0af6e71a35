/*
 * Shows the users returned by the server in a searchable list and lets one be removed after
 * confirmation. init wires the search box, toolbar and RecyclerView, then calls GetData, which
 * posts the logged-in user's ID and refills the datas list passed to UsersAdapter. Tapping a row
 * opens a Yes/No dialog; Yes calls Update, which posts a delete request for that user's id and, on
 * status 200, calls GetData again so the list reflects the removal. Each request shows the
 * progress bar first and hides it in its callback.
 */
package com.evteno.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evteno.android.Adapters.UsersAdapter;
import com.evteno.android.Models.GauRakshaModel;
import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersActivity extends AppCompatActivity {

    EditText serch;
    RecyclerView rvhomes;
    TextView nodata;
    UsersAdapter adapter;
    ProgressBar progress;
    /**
     * Handed to UsersAdapter once in init; GetData clears and refills this same instance, so the
     * adapter never needs a new list, and row taps read the id and name from it by position.
     */
    ArrayList<GauRakshaModel> datas = new ArrayList<>();
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);

        init();

    }

    private void init() {


        serch = (EditText) findViewById(R.id.serch);
        // Only afterTextChanged does any work; the other two callbacks are required by the
        // interface.
        serch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Non-empty text is filtered by its own value, empty text by an empty string, so
                // clearing the box sends the adapter's filter an empty query.
                if (!TextUtils.isEmpty(s.toString())) {
                    adapter.getFilter().filter(s.toString());
                } else {
                    adapter.getFilter().filter("");
                }
                // s is the live Editable, so the check 500 ms later sees the text as it is then,
                // not when this was posted; if the box is empty at that point the empty filter is
                // run once more.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(s.toString())) {
                            adapter.getFilter().filter("");
                        }
                    }
                }, 500);
            }
        });
        // The toolbar must be the support action bar before getSupportActionBar returns it, so the
        // up arrow and title are set only after this call and only when it is non-null.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Users");


        }
        // The up arrow just finishes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nodata = (TextView) findViewById(R.id.nodata);
        progress = (ProgressBar) findViewById(R.id.progress);
        // The adapter is built after the search watcher is registered, but the watcher only uses
        // it on later text changes, which cannot happen before init returns.
        adapter = new UsersAdapter(UsersActivity.this, datas);
        rvhomes = (RecyclerView) findViewById(R.id.rvhomes);
        rvhomes.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvhomes.setAdapter(adapter);
        // A row click passes that row's id and name to the confirmation dialog.
        adapter.setListner(new UsersAdapter.Onclick() {
            @Override
            public void onclick(View v, int pos) {
                showalert(datas.get(pos).getId(), datas.get(pos).getName());
            }
        });

        // Called last so that progress, nodata, adapter and serch all exist before its callback
        // touches them.
        GetData();
    }

    /**
     * Posts the stored userId. On status 200 the list is replaced with the returned users;
     * otherwise the rows are cleared and the server message is shown in nodata. The progress bar
     * is hidden only inside the callback.
     */
    private void GetData() {

        progress.setVisibility(View.VISIBLE);
        try {

            JSONObject obj = new JSONObject();
            // On a fresh object accumulate stores the value under the key just as put would.
            obj.accumulate("userId", AppPreferences.getID(getApplicationContext()));
            final String data = obj.toString();

            ServerConnector connector = new ServerConnector(this, data);
            // The listener is registered before execute, so the callback is in place when the
            // request finishes.
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {

                @Override
                public void OnSucess(String result) {

                    // Both are hidden up front; only the non-200 branch shows nodata again.
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    try {

                        JSONObject jobj = new JSONObject(result);
                        int status = jobj.getInt("status");
                        String msg = jobj.getString("message");
                        if (status == 200) {

                            // The old rows are dropped and the adapter told before parsing, so a
                            // 200 response always starts from an empty list.
                            datas.clear();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();

                            JSONObject data = jobj.getJSONObject("data");

                            JSONArray users = data.getJSONArray("users");

                            // Each user object must carry id, name, address, mobileNumber and
                            // email; a missing key makes getString throw, which the catch below
                            // prints. For example, a data.users array of two objects yields two
                            // rows.
                            for (int i = 0; i < users.length(); i++) {

                                GauRakshaModel user_item = new GauRakshaModel();

                                String id = users.getJSONObject(i).getString("id");
                                String name = users.getJSONObject(i).getString("name");
                                String address = users.getJSONObject(i).getString("address");
                                String mobile = users.getJSONObject(i).getString("mobileNumber");
                                String email = users.getJSONObject(i).getString("email");


                                user_item.setId(id);
                                user_item.setName(name);
                                user_item.setAddress(address);
                                user_item.setMobile(mobile);
                                user_item.setEmail(email);
                                datas.add(user_item);

                            }

                            if (adapter != null)
                                adapter.notifyDataSetChanged();

                        } else {
                            // No users left: the rows of the last list go too.
                            datas.clear();
                            nodata.setText(msg);
                            nodata.setVisibility(View.VISIBLE);
                        }
                        // Re-running the filter with the search text rebuilds the adapter's
                        // filtered rows from the refilled list, even when it is empty.
                        adapter.getFilter().filter(serch.getText().toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The JSON body given to the constructor is posted to the user-list endpoint named by
            // this constant.
            connector.execute(AppUtils.POST_GETALLUSERS);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the confirmation text from the user's name; only the id is carried into Update.
     */
    public void showalert(final String id, String name) {

        new AlertDialog.Builder(this)
                .setMessage("Are you sure to remove " + name + " from gau raksha dal member")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        dialog.dismiss();
                        // Dismissing before Update closes the dialog while the delete request
                        // runs.
                        Update(id);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();


    }

    private void Update(String id) {

        progress.setVisibility(View.VISIBLE);
        try {

            JSONObject obj = new JSONObject();
            // The body names both the logged-in user and the target id, with type fixed at "5".
            obj.put("userId", AppPreferences.getID(getApplicationContext()));
            obj.put("id", id);
            obj.put("type", "5");
            final String data = obj.toString();

            ServerConnector connector = new ServerConnector(this, data);
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {

                @Override
                public void OnSucess(String result) {
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    try {
                        JSONObject jobj = new JSONObject(result);
                        int status = jobj.getInt("status");
                        String msg = jobj.getString("message");
                        // The server message is shown whatever the status, so a failed delete
                        // still tells the user why.
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        // Only a successful delete reloads the list; GetData shows the progress
                        // bar again for its own request.
                        if (status == 200) {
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
     * Shows the image at url in a popup; with an empty url Picasso is never called and the
     * layout's own image stays, otherwise the profile drawable is shown while loading and on
     * error.
     */
    private void showphoto(String url) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.imagepopup, null);
        dialog.setView(dialogView);
        ImageView img = (ImageView) dialogView.findViewById(R.id.img);
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url)
                    .error(R.drawable.profile)
                    .placeholder(R.drawable.profile)
                    .into(img);
        }
        dialog.create().show();
    }
}
