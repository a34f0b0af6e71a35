/*
 * Collects a description, an address and an optional photo, then sends them to the server as one
 * JSON post with the saved user id and location. A photo is picked through the system chooser,
 * compressed and uploaded first, and the post then carries the path the upload returns. The title
 * and endpoint come from getScreenTitle and getEndpoint, which AddEmergencyActivity overrides to
 * post emergencies through the same form. The activity sets RESULT_OK and closes only when the
 * server answers status 200; any other answer shows its message and keeps the form open.
 */
package com.evteno.android.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.async.UploadFile;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;
import com.evteno.android.utils.PathUtil;

import id.zelory.compressor.Compressor;

import java.io.File;

import org.json.JSONObject;

/**
 * Posts a street cow: description, address and an optional photo, uploaded first. Returns
 * RESULT_OK when the server accepts the post. AddEmergencyActivity posts an emergency through the
 * same form.
 */
public class AddStreetCowActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText description, city;
    TextView filename;
    Button selectbtn;
    RelativeLayout signup;
    /**
     * Path of the compressed copy of the chosen photo; null until a pick is accepted, and replaced
     * by each later accepted pick.
     */
    String imagepath;

    protected String getScreenTitle() {
        return "Add Street Cow";
    }

    protected String getEndpoint() {
        return AppUtils.ADDSTREETCOW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getScreenTitle());
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        description = (EditText) findViewById(R.id.description);
        city = (EditText) findViewById(R.id.city);
        // Prefills the address with the saved one, which the user may edit.
        city.setText(AppPreferences.getAddress(getApplicationContext()));
        filename = (TextView) findViewById(R.id.filename);
        selectbtn = (Button) findViewById(R.id.selectbtn);
        selectbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openimage();
            }
        });
        signup = (RelativeLayout) findViewById(R.id.signup);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                execute();
            }
        });
    }

    /**
     * The checks run in a fixed order (description, address, connection) and stop at the first
     * failure, which gets the error and focus.
     */
    private void execute() {
        final String strdescription = description.getText().toString();
        final String straddress = city.getText().toString();
        if (TextUtils.isEmpty(strdescription)) {
            description.setError("Enter description");
            description.requestFocus();
        } else if (TextUtils.isEmpty(straddress)) {
            city.setError("Enter address");
            city.requestFocus();
        } else if (!AppUtils.isConnectingToInternet(getApplicationContext())) {
            AppUtils.Nointernetalert(this);
        } else if (TextUtils.isEmpty(imagepath)) {
            Post(strdescription, straddress, "");
        } else {
            new UploadFile(this, new UploadFile.onUpload() {
                @Override
                public void onUploadComplete(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // The upload reply compares its status as text, while Post compares it as
                        // a number. A failed upload shows the server's message, and nothing is
                        // posted.
                        if (object.getString("status").equalsIgnoreCase("200")) {
                            Post(strdescription, straddress, object.getString("filepath"));
                        } else {
                            AppUtils.showalert(AddStreetCowActivity.this, object.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute(imagepath);
        }
    }

    private void Post(String strdescription, String straddress, String image) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        // Not cancelable, so the user waits for the server's answer; the dialog is dismissed in
        // OnSucess.
        pd.setCancelable(false);
        pd.show();
        try {
            JSONObject object = new JSONObject();
            // The user id and coordinates are read from saved preferences, not from the form.
            object.put("userId", AppPreferences.getID(getApplicationContext()));
            object.put("description", strdescription);
            object.put("address", straddress);
            object.put("latitude", AppPreferences.getLatitude(getApplicationContext()));
            object.put("longitude", AppPreferences.getLongitude(getApplicationContext()));
            object.put("image", image);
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
                            // RESULT_OK with an empty Intent is the only result this screen sets;
                            // leaving any other way keeps the default canceled result.
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            AppUtils.showalert(AddStreetCowActivity.this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The endpoint comes from getEndpoint, so a subclass changes where the same JSON goes.
            connector.execute(getEndpoint());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openimage() {
        // Without read permission, this call only requests it with code 100; the picker opens on a
        // later tap once permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 7 ties the chosen image to onActivityResult below.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 7);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && resultCode == RESULT_OK) {
            try {
                // The content URI is turned into a file path so that its extension can be checked
                // and the file compressed. Any failure here is caught and printed, and it leaves
                // the earlier pick in place.
                String filepath = PathUtil.getPath(getApplicationContext(), data.getData());
                String extension = MimeTypeMap.getFileExtensionFromUrl(filepath);
                // Only jpeg, png and jpg pass, in any case: a path ending "IMG_1.JPG" gives "JPG"
                // and is accepted, while one ending ".gif" is refused.
                if (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg")) {
                    // The compressed copy, not the original, is what gets uploaded and named on
                    // screen.
                    File compressed = new Compressor(this).compressToFile(new File(filepath));
                    imagepath = compressed.getPath();
                    filename.setText(compressed.getName());
                } else {
                    AppUtils.showalert(this, "Invalid image format");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
