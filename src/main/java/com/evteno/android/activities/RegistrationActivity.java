package com.evteno.android.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.evteno.android.Adapters.SpinnerAdapter;
import com.evteno.android.Models.GaushalaBean;
import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers a user (type "1") or a gau raksha member (type "3", who picks the gaushala he belongs
 * to). The location comes from the device when location permission was granted.
 */
public class RegistrationActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText username, mobile, email, city;
    Spinner gaushalaspinner;
    RelativeLayout signup;
    String type, token;
    double latitude, longtitude;
    ArrayList<GaushalaBean> gaushalaBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        type = getIntent().getStringExtra("type");
        init();
        logtoken();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("3".equals(type) ? "Gau Raksha Member" : "Register");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        username = (EditText) findViewById(R.id.username);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.email);
        city = (EditText) findViewById(R.id.city);
        gaushalaspinner = (Spinner) findViewById(R.id.type);
        if (getIntent().hasExtra("mobile")) {
            mobile.setText(getIntent().getStringExtra("mobile"));
        }
        signup = (RelativeLayout) findViewById(R.id.signup);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                execute();
            }
        });
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longtitude = location.getLongitude();
            }
        }
        if ("3".equals(type)) {
            gaushalaspinner.setVisibility(View.VISIBLE);
            GetGaushalas();
        }
    }

    private void execute() {
        String strUsername = username.getText().toString();
        String strMobile = mobile.getText().toString();
        String strEmail = email.getText().toString();
        String strcity = city.getText().toString();
        if (TextUtils.isEmpty(strUsername)) {
            username.setError("Enter full name");
            username.requestFocus();
        } else if (strMobile.length() != 10) {
            mobile.setError("Enter valid mobile number");
            mobile.requestFocus();
        } else if (!AppUtils.emailValidator(strEmail)) {
            email.setError("Enter valid email");
            email.requestFocus();
        } else if (TextUtils.isEmpty(strcity)) {
            city.setError("Enter your address");
            city.requestFocus();
        } else if ("3".equals(type) && gaushalaBeans.isEmpty()) {
            AppUtils.showalert(this, "Please select your gaushala");
        } else if (AppUtils.isConnectingToInternet(getApplicationContext())) {
            AppUtils.hidekeyboard(this, city);
            Register(strUsername, strMobile, strEmail, strcity);
        } else {
            AppUtils.Nointernetalert(this);
        }
    }

    private void Register(String susername, String smobile, String semail, String scity) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();
        try {
            JSONObject object = new JSONObject();
            object.put("name", susername);
            object.put("mobileNumber", smobile);
            object.put("email", semail);
            object.put("address", scity);
            object.put("latitude", String.valueOf(latitude));
            object.put("longitude", String.valueOf(longtitude));
            object.put("token", token);
            object.put("role", type);
            if ("3".equals(type)) {
                object.put("gaushalaid", gaushalaBeans.get(gaushalaspinner.getSelectedItemPosition()).getId());
            }
            ServerConnector connector = new ServerConnector(this, object.toString());
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    pd.dismiss();
                    try {
                        JSONObject response = new JSONObject(result);
                        String message = response.getString("message");
                        if (response.getInt("status") == 200) {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            AppUtils.showalert(RegistrationActivity.this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            connector.execute(AppUtils.REGISTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetGaushalas() {
        try {
            JSONObject object = new JSONObject();
            object.put("userId", AppPreferences.getID(getApplicationContext()));
            ServerConnector connector = new ServerConnector(this, object.toString());
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        if (response.getInt("status") == 200) {
                            JSONArray array = response.getJSONObject("data").getJSONArray("gaushala");
                            for (int i = 0; i < array.length(); i++) {
                                GaushalaBean bean = new GaushalaBean();
                                bean.setId(array.getJSONObject(i).getString("id"));
                                bean.setName(array.getJSONObject(i).getString("name"));
                                gaushalaBeans.add(bean);
                            }
                            gaushalaspinner.setAdapter(new SpinnerAdapter(RegistrationActivity.this, gaushalaBeans));
                        } else {
                            AppUtils.showalert(RegistrationActivity.this, response.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            connector.execute(AppUtils.Allgaushala);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logtoken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            token = task.getResult().getToken();
                        }
                    }
                });
    }
}
