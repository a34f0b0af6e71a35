/*
 * Registration and edit screen for a gaushala record. It collects form fields, a location, a PAN
 * image, an Aadhaar image and up to five gaushala photos, uploads the files, then posts one JSON
 * request. onCreate reads the edit extras before init, because init either fills the form from the
 * bean or starts a location lookup; logtoken fetches a messaging token in the background. The
 * three picker buttons set `type`, and onActivityResult uses it to route the compressed image.
 * execute validates the form and runs the chain execute → uploadaadhaar → uploadgaushalaimage →
 * Register, all sharing the str* fields, the returned server paths and the coordinates.
 */
package com.evteno.android.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evteno.android.Models.GaushalaBean;
import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.async.UploadFile;
import com.evteno.android.utils.AppUtils;
import com.evteno.android.utils.PathUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all form state in instance fields, so values captured in execute stay available to the
 * upload callbacks that finish later.
 */
public class RegistrationGausalaActivity extends AppCompatActivity {

    TextView signuptv, titletv;
    RelativeLayout signup;

    EditText regnumber, username, mobile, email, pantv, aadhaar, city;

    /**
     * Set true after any successful pick of any type. Only the edit path of execute reads it, to
     * choose between re-uploading and posting directly.
     */
    boolean isimagechanged = false;
    boolean isedit = false;
    GaushalaBean bean;

    LinearLayout shirtimslay;
    TextView panphototv, aadhaartv;
    Button panphotobtn, gaushala, aadhaarbtn;
    /**
     * 1 means a PAN image, 2 an Aadhaar image and 3 a gaushala photo. A button sets it just before
     * opening the picker, and onActivityResult reads it when the result comes back.
     */
    int type;
    /**
     * Text of the first address line from the most recent geocode.
     */
    String add;
    /**
     * Both stay 0.0 until a location fix arrives or edit mode copies them from the bean.
     */
    double latitude, longtitude;
    /**
     * Filled from the form in execute. panimage and aadhaarimage are later replaced by the server
     * file paths from the upload responses.
     */
    String token, panimage, aadhaarimage, strregnumber, strUsername, strMobile, strEmail, strcity,  strpantv, straadhaar;
    /**
     * Local paths of the picked gaushala photos, capped at five by onActivityResult. In edit mode
     * it is the bean's own list.
     */
    ArrayList<String>  urls = new ArrayList<>();
    /**
     * Server paths returned by the photo uploads, sent as the array in Register.
     */
    ArrayList<String> gausghalafiles = new ArrayList<>();
    /**
     * File paths handed to UploadFile. execute refuses to proceed while either one is empty.
     */
    String panphotopath, aadhaarphotopath;

    /**
     * Starts a one-off location lookup that ends in getAddress filling the address field. Below
     * API 23 neither permission branch runs, so no location is requested and no prompt appears.
     */
    private void locationservice() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Checking GPS is enabled
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Checking Network is enabled
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        // Either provider will do. With both off, the user gets the settings prompt instead.
        if (isGPSEnabled || isNetworkEnabled) {
            // Location is requested only when both coarse and fine permissions are already
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The network provider is preferred and asked for a single coarse fix. GPS is used
                // only when the network provider is off.
                if (isNetworkEnabled) {
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    // A null Looper means the callback is delivered on the calling thread's
                    // looper, which is the main thread here.
                    locationManager.requestSingleUpdate(criteria, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {

                            // Stores the fix and reverse-geocodes it at once, which overwrites
                            // whatever the user typed into the address field.
                            latitude = location.getLatitude();
                            longtitude = location.getLongitude();
                            getAddress(latitude, longtitude);

                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }
                    }, null);
                } else {

                    // fall back to GPS updates when the network provider is not available
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1f, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {

                            // This listener stays registered with a 1 ms and 1 m threshold. Each
                            // new GPS fix overwrites the coordinates and geocodes again, replacing
                            // the address text each time.
                            latitude = location.getLatitude();
                            longtitude = location.getLongitude();
                            getAddress(latitude, longtitude);

                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }
                    });
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Asking for permission with request code 100 does not fetch a location in this
                // call.
                String permission[] = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                requestPermissions(permission, 100);
            }
        } else {
            // Runs only when both providers are disabled.
            showSettingsAlert();
        }
    }

    /**
     * The Ok button sends the user to the system location settings, and Cancel just closes the
     * dialog. Neither button starts a new location lookup.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("Alert!");

        // Setting Dialog Message
        alertDialog.setMessage("Please enable GPS service");

        // On pressing Settings button
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Takes at most one result and writes its first address line into the address field. An empty
     * result list makes get(0) throw, and a geocoder I/O failure also throws. Both land in the
     * catch block and leave the field unchanged.
     */
    public void getAddress(double latitude, double longitude) {
        Address address = null;

        // Address lines come back in the device's default locale.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try {
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            address = addressList.get(0);

            add  = address.getAddressLine(0);
            city.setText(add);

            Log.v("IGA", "Address" + add);



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The edit extras must be read before init, because init branches on isedit and bean.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_gausala);

        if (getIntent().hasExtra("isedit")){
            // Without the extra, isedit stays false and bean stays null, so the screen acts as a
            // new registration.
            isedit = getIntent().getBooleanExtra("isedit", false);
            bean = (GaushalaBean) getIntent().getSerializableExtra("data");
        }

        init();
        // Starts the token fetch early so the token is usually ready before Register reads it.
        logtoken();
    }

    /**
     * Binds the views and wires the buttons. It then either prefills an edit or starts the
     * location lookup for a new entry.
     */
    private void init(){

        signuptv = (TextView) findViewById(R.id.signuptv);
        titletv = (TextView) findViewById(R.id.titletv);

        regnumber = (EditText) findViewById(R.id.regnumber);
        shirtimslay = (LinearLayout) findViewById(R.id.shirtimslay);
        aadhaartv = (TextView) findViewById(R.id.aadhaartv);

        panphototv = (TextView) findViewById(R.id.panphototv);
        gaushala = (Button) findViewById(R.id.gaushala);
        gaushala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type must be set before openimage, because the result handler decides from it
                // which slot the picked image fills.
                type = 3;
                openimage();
            }
        });
        panphotobtn = (Button) findViewById(R.id.panphotobtn);
        panphotobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 1;
                openimage();
            }
        });
        aadhaarbtn = (Button) findViewById(R.id.aadhaarbtn);
        aadhaarbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 2;
                openimage();
            }
        });
        pantv = (EditText) findViewById(R.id.pantv);
        aadhaar = (EditText) findViewById(R.id.aadhaar);
        username = (EditText) findViewById(R.id.username);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.email);
        city = (EditText) findViewById(R.id.city);
        signup = (RelativeLayout) findViewById(R.id.signup);
        // The layout and its text view both submit, so a tap on either one runs the same
        // validation.
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                execute();
            }
        });
        signuptv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                execute();
            }
        });

        // Both conditions are required: an edit flag without a bean falls through to a fresh
        // registration with a location lookup.
        if (isedit && bean != null){

            username.setText(bean.getName());
            mobile.setText(bean.getMobileNumber());
            email.setText(bean.getEmail());
            city.setText(bean.getAddress());
            pantv.setText(bean.getPannumber());
            aadhaar.setText(bean.getAadhaarnumber());
            regnumber.setText(bean.getRegnumber());
            // The registration number is shown but locked during an edit.
            regnumber.setEnabled(false);
            // An edit sends the stored location back, since no lookup runs for it.
            latitude = Double.parseDouble(bean.getLatitude());
            longtitude = Double.parseDouble(bean.getLongitude());

            // Keeps only the text after the last '/'. For example, "a/b/pan.jpg" becomes
            // "pan.jpg". With no slash, lastIndexOf returns -1 and the whole string is kept.
            String panfilename = bean.getPanimage().substring(bean.getPanimage().lastIndexOf('/') + 1);
            panphototv.setText(panfilename);
            panimage = panfilename;
            String aadharimagename = bean.getAadhaarimage().substring(bean.getAadhaarimage().lastIndexOf('/') + 1);
            aadhaartv.setText(aadharimagename);
            aadhaarimage = aadharimagename;
            // urls now refers to the bean's list object, so adding or removing photos changes that
            // same list.
            urls = bean.getGaushalaimages();

            // Rebuilds the photo rows from the stored images and sets the enabled state of the
            // add-photo button.
            addlay();

            gaushala.setText("Update");
            panphotobtn.setText("Update");
            aadhaarbtn.setText("Update");
            titletv.setText("Update Gaushala");

            // Giving panphotopath and aadhaarphotopath the stored values lets execute's image
            // checks pass without a new pick.
            panphotopath = bean.getPanimage();
            signuptv.setText("Update");
            aadhaarphotopath = bean.getAadhaarimage();

        }else {
            locationservice();
        }

    }



    /**
     * Checks fields in a fixed order and stops at the first failure, setting an error and focus on
     * that field. The captured strings stay in fields so Register can run later from an upload
     * callback with the same values.
     */
    private void execute(){

        strregnumber = regnumber.getText().toString();
        strUsername = username.getText().toString();
        strMobile = mobile.getText().toString();
        strEmail = email.getText().toString();
        strcity = city.getText().toString();

        strpantv = pantv.getText().toString();
        straadhaar = aadhaar.getText().toString();

        if (TextUtils.isEmpty(strregnumber)){
            regnumber.setError("Enter your gaushala registration number");
            regnumber.requestFocus();
        }else if (TextUtils.isEmpty(strUsername)){
            username.setError("Enter full name");
            username.requestFocus();
        }else if (TextUtils.isEmpty(strMobile)){
            mobile.setError("Enter mobile number");
            mobile.requestFocus();
        }else if (strMobile.length() != 10){
            mobile.setError("Enter valid mobile number");
            mobile.requestFocus();
        }else if (TextUtils.isEmpty(strEmail)){
            email.setError("Enter email");
            email.requestFocus();
         }else if (!AppUtils.emailValidator(strEmail)){
            email.setError("Enter valid email"); email.requestFocus();

        }else if (TextUtils.isEmpty(strcity)){
            city.setError("Enter your address");
            city.requestFocus();
        }else if (TextUtils.isEmpty(strpantv)){
            pantv.setError("Enter your pan number");
            pantv.requestFocus();
        }else if (TextUtils.isEmpty(panphotopath)) {
            pantv.setError("Please select your pan image");
            pantv.requestFocus();
        } else if (TextUtils.isEmpty(aadhaarphotopath)){
            aadhaar.setError("Please select your aadhaar image");
            aadhaar.requestFocus();
        }else if (urls.size() <= 0){
            AppUtils.showalert(this, "Please select your gaushala photo");
        }else {
            // Hides the keyboard before any upload or request starts.
            AppUtils.hidekeyboard(this, city);

            // The upload chain runs PAN image, then Aadhaar image, then each gaushala photo, then
            // Register. Each step starts only when the previous response has status "200".
            // Otherwise the chain stops with the server's message; if parsing throws, with nothing
            // shown.
            if (isedit && isimagechanged){

                new UploadFile(this, new UploadFile.onUpload() {
                    @Override
                    public void onUploadComplete(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String resultmessage = object.getString("message");
                            String status = object.getString("status");
                            if (status.equalsIgnoreCase("200")){
                                String path = object.getString("filepath");
                                panimage = path;
                                uploadaadhaar();
                             } else {
                                 AppUtils.showalert(RegistrationGausalaActivity.this, resultmessage);
                             }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(panphotopath);

            }else if (isedit){
                if (AppUtils.isConnectingToInternet(getApplicationContext())){
                    Register(strregnumber, strUsername, strMobile, strEmail, strcity, strpantv, straadhaar);
                }else{
                    AppUtils.Nointernetalert(this);
                }
            }else {
                // A new registration always uploads, and the validation above guarantees both
                // image paths and at least one photo.
                new UploadFile(this, new UploadFile.onUpload() {
                    @Override
                    public void onUploadComplete(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String resultmessage = object.getString("message");
                            String status = object.getString("status");
                            if (status.equalsIgnoreCase("200")){
                                String path = object.getString("filepath");
                                panimage = path;
                                uploadaadhaar();
                            } else {
                                AppUtils.showalert(RegistrationGausalaActivity.this, resultmessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(panphotopath);
            }
        }
    }

    /**
     * Second link of the chain. It stores the returned server path in aadhaarimage and, only on
     * status "200", starts the photo uploads.
     */
    private void uploadaadhaar(){
        new UploadFile(this, new UploadFile.onUpload() {
            @Override
            public void onUploadComplete(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String resultmessage = object.getString("message");
                    String status = object.getString("status");
                    if (status.equalsIgnoreCase("200")){
                        String path = object.getString("filepath");
                        aadhaarimage = path;
                        uploadgaushalaimage();
                    } else {
                        AppUtils.showalert(RegistrationGausalaActivity.this, resultmessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(aadhaarphotopath);
    }

    /**
     * Starts one UploadFile per entry of urls and collects each returned server path.
     */
    public void uploadgaushalaimage(){
        // Each chain starts empty, so a resubmit sends each photo once.
        gausghalafiles.clear();
        for (int i = 0; i < urls.size(); i++){
            // Copies the loop variable into a variable that never changes, since the anonymous
            // callback can only capture such a variable.
            int index=i;
            new UploadFile(this, new UploadFile.onUpload() {
                @Override
                public void onUploadComplete(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String resultmessage = object.getString("message");
                        String status = object.getString("status");
                        if (status.equalsIgnoreCase("200")){
                            String path = object.getString("filepath");

                            // Paths are appended in the order the callbacks run, which need not
                            // match the order of urls.
                            gausghalafiles.add(path);

                            // Register is triggered by the success callback of the photo at the
                            // last index, not by counting finished uploads. If that photo fails,
                            // its message is shown and Register is not reached. With three photos,
                            // only the callback for index 2 can call Register.
                            if (index == urls.size() - 1){
                                if (AppUtils.isConnectingToInternet(getApplicationContext())){
                                    Register(strregnumber, strUsername, strMobile, strEmail, strcity, strpantv, straadhaar);
                                }else{
                                    AppUtils.Nointernetalert(RegistrationGausalaActivity.this);
                                }
                            }
                        } else {
                            AppUtils.showalert(RegistrationGausalaActivity.this, resultmessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute(urls.get(i));
        }
    }

    /**
     * Opens a picker for any image type with request code 7. Without read permission it only asks
     * with code 100, and the user has to tap the button again after granting.
     */
    private void openimage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent theintent = new Intent();
            theintent.setType("image/*");
            theintent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(theintent, "Select Picture"), 7);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * Builds the registration or update body from the validated strings plus the shared fields,
     * then posts it to an endpoint chosen by isedit.
     */
    private void Register(String sregnumber, String susername, String smobile, String semail, String scity, String spanno, String saadhar){

        // The dialog cannot be cancelled, and only the success callback below dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {

            JSONObject object = new JSONObject();
            object.put("strregnumber", sregnumber);
            object.put("name", susername);
            object.put("mobileNumber", smobile);
            object.put("email", semail);
            object.put("address", scity);
            // Coordinates are sent as strings and stay 0.0 unless a fix arrived. In edit mode
            // locationservice() is never called, so they are the stored ones set in onCreate.
            object.put("latitude", String.valueOf(latitude));
            object.put("longitude", String.valueOf(longtitude));
            // token is null until logtoken completes. Putting a null value removes the key, so an
            // early submit sends no token.
            object.put("token", token);
            object.put("pannumber", spanno);
            object.put("aadhaarnumber", saadhar);
            object.put("panimage", panimage);
            object.put("aadhaarimage", aadhaarimage);
            object.put("role", "2");
            // a new registration has no existing gaushala id
            if (bean != null) {
                // The id is sent whenever a bean was passed in, which happens only on the edit
                // path.
                object.put("id", bean.getGaushalaid());
            }
            JSONArray array = new JSONArray();
            for (int i = 0; i < gausghalafiles.size(); i++){
                array.put(gausghalafiles.get(i));
            }
            // Holds the server paths from the photo uploads. It is empty when an edit skipped the
            // uploads and no earlier chain ran.
            object.put("gausghalafiles",array);


            String json = object.toString();

            ServerConnector connector = new ServerConnector(this, json);
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {

                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }

                    try {
                        JSONObject object1 = new JSONObject(result);
                        // Unlike the upload responses, status is read as an int here. getInt also
                        // accepts a numeric string such as "200".
                        int status = object1.getInt("status");
                        String message = object1.getString("message");

                        // On success the screen shows the server's message and closes. Any other
                        // status shows the message and keeps the form open.
                        if (status == 200) {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            AppUtils.showalert(RegistrationGausalaActivity.this, message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The same body goes to the update endpoint in edit mode and to the registration
            // endpoint otherwise.
            if (isedit){
                connector.execute(AppUtils.POST_UPDATEGAUSHALA);
            }else {
                connector.execute(AppUtils.RegisterAsGaushala);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the instance token in the background. On failure it prints the error and leaves
     * token as it was.
     */
    private void logtoken(){
        if (FirebaseInstanceId.getInstance() != null) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                task.getException().printStackTrace();
                                return;
                            }
                            // Register reads this field at send time, so the token only arrives if
                            // this callback ran first.
                            token = task.getResult().getToken();
                        }
                    });
        }
    }

    /**
     * Handles only picker results with code 7 that came back OK. Cancelled or other results are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && resultCode == RESULT_OK) {
            try {
                Uri uri = data.getData();
                // Turns the content Uri into a file path, because both the extension check and the
                // compressor need a real file path.
                String filepath = PathUtil.getPath(getApplicationContext(), uri);


                // The extension comes from the path text. For example, "/x/IMG.JPG" yields "JPG",
                // which passes because the comparison ignores case.
                String extension = MimeTypeMap.getFileExtensionFromUrl(filepath);

                if (!TextUtils.isEmpty(extension) && (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg"))) {
                    if (!TextUtils.isEmpty(filepath)) {
                        // The stored path is that of the compressed copy, not the original file.
                        File compressedImageFile = new Compressor(this).compressToFile(new File(filepath));

                        if (type == 1) {
                            panphototv.setText(compressedImageFile.getName());
                            panphotopath = compressedImageFile.getPath();
                        }else if (type == 2){
                            aadhaarphotopath = compressedImageFile.getPath();
                            aadhaartv.setText(compressedImageFile.getName());
                        } else if (type == 3 ){
                            // Up to five photos are accepted. A sixth pick is dropped and the add
                            // button is disabled instead.
                            if (urls.size() < 5) {
                                urls.add(compressedImageFile.getPath());
                                addlay();
                            }else {
                                gaushala.setEnabled(false);
                                gaushala.setAlpha(0.5f);
                            }
                        }

                        // Set even when a sixth photo was rejected, because it only records that a
                        // pick returned.
                        isimagechanged = true;

                    }
                } else {
                    // Covers an empty extension as well as formats other than jpeg, jpg and png.
                    AppUtils.showalert(this, "Invalid image format");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears and rebuilds every photo row from urls, so the rows always match the list.
     */
    private void addlay(){

        shirtimslay.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < urls.size(); i++){
            View tshirtview = inflater.inflate(R.layout.tshirtimglay, null);
            TextView title = tshirtview.findViewById(R.id.tshirtfilename);
            title.setText(urls.get(i).substring(urls.get(i).lastIndexOf("/") + 1));
            ImageView delete = tshirtview.findViewById(R.id.delete);
            // The tag is the row's index at build time. After a removal, addlay rebuilds all rows,
            // so the tags match the list again. For example, deleting index 1 of three photos
            // leaves two rows tagged 0 and 1.
            delete.setTag(i);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    // The bounds check keeps a stale tag from removing an entry past the end of
                    // the list.
                    if (urls.size() > pos) {
                        urls.remove(pos);
                        addlay();
                    }
                }
            });

            shirtimslay.addView(tshirtview);

            // The button state is set inside the loop, so with an empty list it is left as it was.
            // Five photos disable it, and fewer enable it.
            if (urls.size() < 5){
                gaushala.setEnabled(true);
                gaushala.setAlpha(1.0f);
            }else {
                gaushala.setEnabled(false);
                gaushala.setAlpha(0.5f);
            }


        }
    }
}
