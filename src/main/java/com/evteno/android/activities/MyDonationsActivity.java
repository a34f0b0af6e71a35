/*
 * Shows the signed-in user's donations in a list, with a wallet summary whose form depends on the
 * stored role. init wires the views and the adapter over the shared datas list, then calls
 * GetData, which posts the user id and a role to the donations endpoint through ServerConnector.
 * The success callback rebuilds datas from the response and refreshes the adapter, or shows the
 * server's message when the status is not 200. Tapping a row opens the settlement screen, and a
 * RESULT_OK return from it runs GetData again so the list is reloaded.
 */
package com.evteno.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evteno.android.Adapters.MyDonationsAdapter;
import com.evteno.android.Models.MyDonations;
import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDonationsActivity extends AppCompatActivity {
    RecyclerView rvhomes;
    ProgressBar progress;
    /**
     * The adapter holds this same list, so GetData changes it in place and then notifies the
     * adapter; assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<MyDonations> datas = new ArrayList<>();
    MyDonationsAdapter adapter;
    /**
     * disbursedtv is written only for stored role "2", and wallettv is hidden for roles other than
     * "1" and "2".
     */
    TextView nodata,wallettv,title,disbursedtv;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_donations);
        init();
    }

    private void init() {
        disbursedtv = (TextView) findViewById(R.id.disbursedtv);
        title =(TextView) findViewById(R.id.title);
        wallettv = (TextView) findViewById(R.id.wallettv);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The heading comes from the launching intent's "title" extra and is set only when the
            // support action bar exists.
            title.setText(getIntent().getStringExtra("title"));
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
        adapter = new MyDonationsAdapter(this, datas);
        adapter.setListner(new MyDonationsAdapter.Onclick() {
            @Override
            public void onclick(View view, int pos) {
                // pos indexes datas directly, so adapter positions must match the order GetData
                // builds. Request code 100 is the value onActivityResult checks.
                Intent intent = new Intent(MyDonationsActivity.this,SettelPaymentActivity.class);
                intent.putExtra("data",datas.get(pos));
                startActivityForResult(intent,100);
            }
        });
        rvhomes.setAdapter(adapter);
        GetData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the settlement screen reloads; a back press gives
        // RESULT_CANCELED and the current list stays.
        if(requestCode==100&&resultCode==RESULT_OK){
           GetData();
        }
    }

    /**
     * Builds the request body, registers the parse callback, then starts the call; the progress
     * bar stays visible until the callback hides it.
     */
    private void GetData() {
        progress.setVisibility(View.VISIBLE);
        try {
            JSONObject obj = new JSONObject();
            obj.accumulate("userId", AppPreferences.getID(getApplicationContext()));
            // The role sent depends on the launch: with an "admin" extra the stored role goes as
            // is; otherwise a stored "0" is sent as "1", and any other stored role is sent
            // unchanged.
            if(getIntent()!=null&&getIntent().hasExtra("admin")){
                obj.accumulate("role",AppPreferences.getRoleID(getApplicationContext()));
            }else if(AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("0")){
                obj.accumulate("role","1");
            }else {
                obj.accumulate("role",AppPreferences.getRoleID(getApplicationContext()));
            }
            String s = obj.toString();
            ServerConnector connector = new ServerConnector(this, s);
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    progress.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status == 200) {
                            // Old rows are dropped and the adapter told before parsing, so a
                            // reload after settlement replaces entries rather than adding to them.
                            datas.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray donations = data.getJSONArray("donations");
                            for (int i = 0; i < donations.length(); i++) {
                                MyDonations donation = new MyDonations();
                                String id = donations.getJSONObject(i).getString("id");
                                String gaushalaid = donations.getJSONObject(i).getString("gaushalaid");
                                String tranid = donations.getJSONObject(i).getString("tranid");
                                // "transfered" is the only optional field and becomes "" when
                                // absent; every other missing key throws and ends parsing in the
                                // catch below.
                                String transfered = donations.getJSONObject(i).has("transfered") ? donations.getJSONObject(i).getString("transfered") : "";
                                String payerid = donations.getJSONObject(i).getString("payerid");
                                String amount = donations.getJSONObject(i).getString("amount");
                                String mobile = donations.getJSONObject(i).getString("mobile");
                                String payername = donations.getJSONObject(i).getString("payername");
                                String gaushalaname = donations.getJSONObject(i).getString("gaushalaname");
                                String date = donations.getJSONObject(i).getString("date");
                                // org.json's getString turns a JSON null into the text "null", so
                                // that text is treated like an empty name.
                                if (TextUtils.isEmpty(payername) || payername.equalsIgnoreCase("null")) {
                                    payername = "";
                                }
                                donation.setAmount(amount);
                                donation.setId(id);
                                donation.setTransfered(transfered);
                                donation.setGaushalaid(gaushalaid);
                                donation.setTranid(tranid);
                                donation.setPayerid(payerid);
                                donation.setMobile(mobile);
                                donation.setPayername(payername);
                                donation.setDate(date);
                                donation.setGaushalaname(gaushalaname);
                                datas.add(donation);
                            }
                            // Wallet amounts get exactly two decimals, e.g. 1500.5 shows as
                            // "1500.50" and 20 as "20.00".
                            DecimalFormat df  = new DecimalFormat("0.00");

                            // This choice reads the stored role, not the role sent: with stored
                            // "0" the request asked for role "1", yet this falls to the else
                            // branch and hides wallettv.
                            if (AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("1")) {
                                double wallet = jsonObject.getDouble("wallet");
                                wallettv.setText("Donated: Rs." + df.format(wallet));
                            } else if (AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("2")) {
                                double wallet = jsonObject.getDouble("wallet");
                                String trasfered = jsonObject.getString("trasfered");
                                // The disbursed value is shown as received, not through df, with
                                // "0" standing in for an empty or "null" value.
                                if (TextUtils.isEmpty(trasfered) || trasfered.equalsIgnoreCase("null")) {
                                    trasfered = "0";
                                }
                                disbursedtv.setText("Disbursed: " + trasfered);
                                wallettv.setText("Wallet: Rs." + df.format(wallet));
                            } else {
                                wallettv.setVisibility(View.GONE);
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            nodata.setText(message);
                            nodata.setVisibility(View.VISIBLE);
                        }


                    } catch (Exception e) {
                        // A malformed body or missing key only prints the trace; progress is
                        // already hidden and nodata stays gone.
                        e.printStackTrace();
                    }
                }
            });
            connector.execute(AppUtils.MyDonations);

        } catch (Exception e) {
            // Catches failures while building the request; in that case the progress bar stays
            // visible because no callback will hide it.
            e.printStackTrace();
        }
    }
}
