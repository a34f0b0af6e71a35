/*
 * Logs a user in by mobile number and offers three ways to register. onCreate wires the views,
 * then starts fetching the Firebase instance-ID token, which arrives asynchronously into token.
 * Login sends the mobile number and token to AppUtils.LOGIN. Status 200 stores the returned id and
 * moves to OTP verification. Any other status opens RegistrationActivity for a new user with the
 * number filled in. Registering as type "1" or "3" first needs both location permissions on API 23
 * and above, and after a grant it resumes through onRequestPermissionsResult with request code
 * 100.
 */
package com.evteno.android.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    TextView registerasraksha,newuser;
    EditText email;
    Button login;
    TextView registerasgau;
    /**
     * Set in onClick before any permission request, so register() sends the right type even when
     * it runs later from the permission callback.
     */
    String type;
    /**
     * Null until the Firebase task succeeds. Login reads it at tap time, so a login made before
     * then sends no token value.
     */
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        // Starts the token fetch after the views are set. It runs independently of any login tap.
        logtoken();
    }

    private void init() {


        registerasraksha=findViewById(R.id.registerasraksha);
        registerasraksha.setOnClickListener(this);

        newuser=findViewById(R.id.newuser);
        newuser.setOnClickListener(this);


        registerasgau=findViewById(R.id.registerasgau);
        registerasgau.setOnClickListener(this);

        login=findViewById(R.id.login);
        login.setOnClickListener(this);
        email=findViewById(R.id.email);
    }

    /**
     * Opens registration with whichever type onClick last stored.
     */
    private void register(){
        Intent intent=new Intent(LoginActivity.this,RegistrationActivity.class);
        intent.putExtra("type",type);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 matches the location request in onClick. Only grantResults[0], the
        // coarse-location result since it is listed first, is checked before registering.
        if(requestCode == 100){
                if(grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                   register();
                }
            }
        }


    @Override
    public void onClick(View view) {

            // Gaushala registration opens directly, with no permission check.
            if(view.getId()==R.id.registerasgau){
                startActivity(new Intent(LoginActivity.this,RegistrationGausalaActivity.class));
            }else if(view.getId()==R.id.newuser||view.getId()==R.id.registerasraksha){
                // Set before the permission check so that register() after a later grant still
                // sends the chosen type: "1" user, "3" gau raksha member.
                type=view.getId()==R.id.newuser?"1":"3";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Both coarse and fine location must already be granted. Otherwise both are
                    // requested, and registration waits for the callback.
                    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        register();

                    }  else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                        return;
                    }

                } else {
                    // Below API 23, permissions come from install time, so registration opens
                    // directly.
                    register();
                   }

            }else if(view.getId()==R.id.login){
                 String mobile=email.getText().toString();
                 // Only emptiness and length are checked. For example, "98765" has length 5 and is
                 // rejected, while any 10 characters pass.
                 if(mobile.isEmpty()){
                     email.setError("Enter Mobile number");
                     email.requestFocus();
                     return;
                 } else  if(mobile.length()!=10){
                    email.setError("Enter valid mobile number");
                    email.requestFocus();
                    return;
                }
                     // The keyboard is hidden first. With no connection, an alert is shown and no
                     // request is sent.
                     AppUtils.hidekeyboard(LoginActivity.this,email);
                     if(AppUtils.isConnectingToInternet(getApplicationContext())) {

                         Login(mobile);
                     }else {
                         AppUtils.Nointernetalert(LoginActivity.this);
                     }

            }



    }

    /**
     * Shows a progress dialog that cannot be cancelled and posts {"mobile", "token"} to
     * AppUtils.LOGIN. The dialog is dismissed only in the success callback.
     */
    private void Login(String mobile) {

        final ProgressDialog pd=new ProgressDialog(LoginActivity.this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();
        try{
            JSONObject jsonObject=new JSONObject();
            jsonObject.accumulate("mobile",mobile);
            jsonObject.accumulate("token",token);
            String data=jsonObject.toString();
            ServerConnector connector=new ServerConnector(LoginActivity.this,data);
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String response) {
                    if(pd!=null){
                        pd.dismiss();
                    }
                    try {
                        JSONObject jsonobject=new JSONObject(response);
                        int status=jsonobject.getInt("status");
                        String message=jsonobject.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                        // The returned id is saved before the OTP screen opens. The flags and
                        // finish() remove this screen, so back does not return to it.
                        if(status==200){
                            String id=jsonobject.getString("id");
                            AppPreferences.setID(getApplicationContext(),id);

                            Intent intent=new Intent(LoginActivity.this, VerifyOtpActivity.class);
                            intent.putExtra("id",id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                            finish();

                        } else {
                            // Any status other than 200 sends the user to registration as type "1"
                            // with the number prefilled, and this screen stays on the back stack.
                            Intent intent=new Intent(LoginActivity.this,RegistrationActivity.class);
                            intent.putExtra("type","1");
                            intent.putExtra("mobile",mobile);
                            startActivity(intent);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
            });
            connector.execute(AppUtils.LOGIN);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks Firebase for the instance ID. On failure, the exception is printed and token stays
     * null. On success, the token is stored, and the log line does not include its value.
     */
    private void logtoken() {


        if(FirebaseInstanceId.getInstance()!=null){

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                task.getException().printStackTrace();
                                return;
                            }


                                 token = task.getResult().getToken();
                            Log.d("","token received");

                        }
                    });
        }

    }}
