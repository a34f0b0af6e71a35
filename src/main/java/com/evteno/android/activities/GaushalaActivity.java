/*
 * Loads the gaushala records for the signed-in user from the server and shows them in a list that
 * can be searched. init sets up the toolbar, the RecyclerView and the search field, then calls
 * GetData last, because GetData's callback uses progress, nodata, serch and adapter. GetData posts
 * {"userId": ...} through ServerConnector and parses each returned record into a GaushalaBean.
 * Each bean is appended to datas, the same list given to the adapter's constructor, and the
 * adapter is then refiltered and notified. Tapping a row opens GaushalaDetailActivity with the
 * bean at that position.
 */
package com.evteno.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;

import com.evteno.android.Adapters.GaushalaAdapter;
import com.evteno.android.Models.GaushalaBean;
import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GaushalaActivity extends AppCompatActivity {
    /**
     * Filled in place by GetData. The row click handler indexes into it with the position the
     * adapter reports.
     */
    ArrayList<GaushalaBean> datas=new ArrayList<>();
     GaushalaAdapter adapter;
    RecyclerView rvhomes;
    TextView nodata;
    ProgressBar progress;
    Toolbar toolbar;
    EditText serch;
    /**
     * The layout must be set before init, because init looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaushala);
        init();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Gaushala");
        }
        // The toolbar's back arrow closes this screen, the same as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nodata=findViewById(R.id.nodata);
         progress=findViewById(R.id.progress);
         // Built over datas while the list is still empty, so the list starts blank until the
         // server responds.
         adapter=new GaushalaAdapter(GaushalaActivity.this,datas);
         rvhomes=findViewById(R.id.rvhomes);
         rvhomes.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
         rvhomes.setAdapter(adapter);

         // Sends the whole bean as the "data" extra, which the detail screen reads with
         // getSerializableExtra, and sends the name again under "gaushalaname" for the detail
         // screen's title.
         adapter.setListner(new GaushalaAdapter.Onclick() {
             @Override
             public void onclick(View v, int position) {
                 Intent intent=new Intent(GaushalaActivity.this,GaushalaDetailActivity.class);
                 intent.putExtra("data",datas.get(position));
                 intent.putExtra("gaushalaname",datas.get(position).getName());
                 startActivity(intent);
             }
         });
        serch = findViewById(R.id.serch);
        serch.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable s) {


                // Text in the field is used as the filter string, and an empty field filters by
                // "".
                if (!TextUtils.isEmpty(s.toString())) {
                    adapter.getFilter().filter(s.toString());
                } else {
                    adapter.getFilter().filter("");
                }
                // re-apply the empty filter shortly after, in case the field has been cleared meanwhile
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // s is the field's own Editable, so this check sees the field's content
                        // 500 ms later, not the text from the change that queued it.
                        if (TextUtils.isEmpty(s.toString())) {
                            adapter.getFilter().filter("");
                        }
                    }
                }, 500);



            }
        });
        // Runs once each time the activity is created.
        GetData();
    }
    /**
     * Shows the progress bar, then sends {"userId": <stored id>} to AppUtils.Allgaushala. Only the
     * success callback is registered, and the progress bar is hidden only inside it.
     */
    private void GetData() {
        progress.setVisibility(View.VISIBLE);
        try{
            JSONObject jsonObject=new JSONObject();
            // On a fresh JSONObject, accumulate with a single key acts like put.
            jsonObject.accumulate("userId",AppPreferences.getID(getApplicationContext()));
            String data = jsonObject.toString();
        ServerConnector connector=new ServerConnector(GaushalaActivity.this,data);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnSucess(String response) {
                // Both views are hidden as soon as any response arrives, before it is parsed, so
                // they stay hidden even if parsing later fails.
                progress.setVisibility(View.GONE);
                nodata.setVisibility(View.GONE);
                try {
                    JSONObject object=new JSONObject(response);
                    int code=object.getInt("status");
                    String message=object.getString("message");

                    // Status 200 fills the list. Any other status shows the server's message in
                    // nodata instead.
                    if (code==200){
                        JSONObject jsonObject1=object.getJSONObject("data");
                        JSONArray jsonArray1=jsonObject1.getJSONArray("gaushala");
                        // Every element must carry all of these string keys and an "image" object,
                        // or getString/getJSONObject throws. The catch below then skips the filter
                        // and notify calls, and beans already appended stay in datas.
                        for(int i=0;i<jsonArray1.length();i++){

                            GaushalaBean bean=new GaushalaBean();
                            // The same server "id" is stored in both the id and gaushalaid fields
                            // of the bean.
                            String gaushalaid=jsonArray1.getJSONObject(i).getString("id");
                            String name=jsonArray1.getJSONObject(i).getString("name");
                            String adress=jsonArray1.getJSONObject(i).getString("address");
                            String mobileNumber=jsonArray1.getJSONObject(i).getString("mobileNumber");
                            String latitude=jsonArray1.getJSONObject(i).getString("latitude");
                            String longitude=jsonArray1.getJSONObject(i).getString("longitude");
                            String regnumber=jsonArray1.getJSONObject(i).getString("regnumber");
                            String panimage=jsonArray1.getJSONObject(i).getString("panimage");
                            String aadhaarimage=jsonArray1.getJSONObject(i).getString("aadhaarimage");
                            String aadhaarnumber=jsonArray1.getJSONObject(i).getString("aadhaarnumber");
                            String pannumber=jsonArray1.getJSONObject(i).getString("pannumber");
                            String email=jsonArray1.getJSONObject(i).getString("email");
                                ArrayList<String > images=new ArrayList<>();
                                    // Image URLs are read from element → "image" →
                                    // "gaushalaimage", kept in order. An empty array gives an
                                    // empty list.
                                    JSONArray jsonArray=jsonArray1.getJSONObject(i).getJSONObject("image").getJSONArray("gaushalaimage");
                                for(int j=0;j<jsonArray.length();j++){
                                    images.add(jsonArray.getString(j));
                                }

                                bean.setId(gaushalaid);
                                bean.setPanimage(panimage);
                                bean.setAadhaarimage(aadhaarimage);
                                bean.setAadhaarnumber(aadhaarnumber);
                                bean.setPannumber(pannumber);
                                bean.setEmail(email);
                                bean.setName(name);
                                bean.setGaushalaimages(images);
                                bean.setGaushalaid(gaushalaid);
                                bean.setAddress(adress);
                                bean.setMobileNumber(mobileNumber);
                                bean.setLatitude(latitude);
                                bean.setLongitude(longitude);
                                bean.setRegnumber(regnumber);
                                // datas is never cleared here, so each load adds to what the list
                                // already holds.
                                datas.add(bean);



                        }
                        // Re-runs the filter with the search text after loading, then notifies
                        // the adapter of the new rows.
                        adapter.getFilter().filter(serch.getText().toString());
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }

                    }else {
                        // The message comes from the same response's "message" field.
                        nodata.setText(message);
                        nodata.setVisibility(View.VISIBLE);
                    }
                }  catch (Exception e){
                    // Parse errors are only printed, so the user sees no further change.
                    e.printStackTrace();
                }

            }
        });
        // The listener is registered before the request starts, and the endpoint constant is
        // passed to execute.
        connector.execute(AppUtils.Allgaushala);
    }catch (Exception e){
        // If building the request throws, the progress bar set visible above stays visible.
        e.printStackTrace();
    }}
}
