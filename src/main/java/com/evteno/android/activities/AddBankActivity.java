/*
 * Screen for entering or editing the bank account tied to the gaushalaid passed in the starting
 * Intent, with a cheque image attached. On start, GetBankDetail loads any saved record into the
 * form; when that record has an image it sets isedit, and any 200 reply relabels the button
 * "Update". The user takes a photo, which onActivityResult previews and compresses into
 * compressedImageFile. On submit, the fields are validated, the image is uploaded when needed, and
 * the returned file path goes into imagefilename. AddBankDetail or UpdateBankdetails then posts
 * the record, and on success the screen finishes with RESULT_OK. The progress dialog pd is shared
 * across these steps and closed by whichever callback ends the chain.
 */
package com.evteno.android.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.async.UploadFile;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;
import com.evteno.android.utils.PathUtil;
import com.squareup.picasso.Picasso;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AddBankActivity extends AppCompatActivity {

    TextInputEditText name ;
    TextInputEditText accountnumber ;
    TextInputEditText reaccountnumber ;
    TextInputEditText ifsccode ;
    Toolbar toolbar ;
    Button callbtn ;
    ImageView checkimage ;
    /**
     * Holds the "file:" URI text of the file the camera writes to. It is set by createImageFile
     * and read back when result 201 arrives.
     */
    String imgpath ;
    /**
     * Server-side name of the cheque image that is sent as "checkimage". It comes from the upload
     * reply's filepath, or from the last path segment of a saved image URL.
     */
    String imagefilename ;

    File compressedImageFile ;
    String gaushalaid ;
    ProgressDialog pd ;
    TextView filename ;
    Button selectbtn ;
    /**
     * True once a new image has been picked or taken on this screen. With isedit it decides
     * whether an update must upload first.
     */
    boolean isimageupdate = false ;
    /**
     * Set only when the loaded record has a non-empty image URL. It lets the form submit without a
     * new image.
     */
    boolean isedit = false ;
    /**
     * Id of the loaded record, sent with every add or update request. It stays "" when nothing was
     * loaded.
     */
    String id = "" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);

        // If the extra is missing this stays null, and org.json's put with a null value drops the
        // "gaushalaid" key from every request.
        gaushalaid = getIntent().getStringExtra("gaushalaid");

        pd = new ProgressDialog(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        init();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 7 is the image picker launched by openimage, and request 201 is the camera
        // launched by opencamera.
        switch (requestCode) {
            case 7 : {
                if (resultCode == RESULT_OK)
                {
                    try
                    {
                        // Any exception in this block is only printed, including one from a null
                        // data Intent, and the screen keeps its previous image state.
                        String filePath = PathUtil.getPath(getApplicationContext() , data.getData());
                        // Get the file extension
                        String myExtension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                        if (!TextUtils.isEmpty(myExtension) && (myExtension.equalsIgnoreCase("jpeg")
                                || myExtension.equalsIgnoreCase("png") || myExtension.equalsIgnoreCase("jpg"))) {

                            if (!TextUtils.isEmpty(filePath))
                            {
                                String strfilename = filePath.substring(filePath.lastIndexOf("/") + 1);
                                // The full-size decode is used only for the preview. The
                                // compressed file is what later gets uploaded.
                                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                checkimage.setImageBitmap(bitmap);
                                compressedImageFile = new Compressor(this).compressToFile(new File(filePath));

                                filename.setText(strfilename);
                                isimageupdate = true ;
                            }
                        }
                        else {
                            AppUtils.showalert(this,"Invalid image format");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }break;

            case 201: {

                if (resultCode == RESULT_OK)
                {
                    try
                    {
                        // The camera wrote into the file named by imgpath, so the result Intent's
                        // data is not read here. If imgpath is null, Uri.parse throws and the
                        // catch leaves the preview unchanged.
                        Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imgpath));

                        checkimage.setImageBitmap(bm);

                        File originalFile = new File(PathUtil.getPath(getApplicationContext(), Uri.parse(imgpath)));
                        compressedImageFile = new Compressor(this).compressToFile(originalFile);

                        // The name shown is that of the original photo file, not of the compressed
                        // copy that will be uploaded.
                        filename.setText(originalFile.getName());

                        isimageupdate = true ;
                    }

                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Creates an empty file under a Evteno folder in external storage for the camera to write
     * into. mkdir creates only that last folder. The name looks like "JPEG_yyyyMMdd_HHmmss_" plus
     * the random digits createTempFile adds, then ".jpg".
     */
    private File createImageFile() throws Exception {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File dir = new File(Environment.getExternalStorageDirectory() ,"Evteno");
        // The result of mkdir is not checked. If the folder cannot be made, createTempFile throws
        // and opencamera's catch leaves photoFile null.
        if (!dir.exists()){
            dir.mkdir();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                dir      /* directory */
        );

        // The "file:" prefix makes Uri.parse in onActivityResult yield a file-scheme Uri for the
        // same path.
        imgpath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void opencamera()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, or the target file could not be made, the
        // method returns without launching anything or showing a message.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, 201);
            }
        }

    }

    private void openimage()
    {
        // Without read permission this call only requests it, with code 100, and does not open the
        // picker.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The chooser result arrives in onActivityResult as request 7.
            startActivityForResult(Intent.createChooser(intent,"Select Picture"), 7);
        }
        else
        {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},100);
        }

    }

    private void init() {

        filename = findViewById(R.id.filename);
        selectbtn = findViewById(R.id.selectbtn);
        // The select button goes straight to the camera. The photo lands in onActivityResult as
        // request 201.
        selectbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opencamera();
            }
        });

        checkimage = findViewById(R.id.checkimage);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Add Bank Details");
        }

        // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        name = findViewById(R.id.name);
        accountnumber = findViewById(R.id.accountnumber);
        reaccountnumber = findViewById(R.id.reaccountnumber);
        ifsccode = findViewById(R.id.ifsccode);
        callbtn = findViewById(R.id.callbtn);

        callbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are final because the anonymous upload callbacks below capture them. The
                // re-entered account number is only used for the match check.
                final String strname= name.getText().toString();
                final String straccountnumber= accountnumber.getText().toString();
                String strreaccountnumber= reaccountnumber.getText().toString();
                final String strifsccode= ifsccode.getText().toString();

                // The checks run in order and stop at the first failure. Only that field gets an
                // error and focus.
                if (TextUtils.isEmpty(strname))
                {
                    name.setError("Enter account holder name");
                    name.requestFocus();
                }

                else if (TextUtils.isEmpty(straccountnumber))
                {
                    accountnumber.setError("Enter account number");
                    accountnumber.requestFocus();
                }

                else if (TextUtils.isEmpty(strreaccountnumber))
                {
                    reaccountnumber.setError("Re enter account number");
                    reaccountnumber.requestFocus();
                }

                else if (!straccountnumber.equalsIgnoreCase(strreaccountnumber))
                {
                    reaccountnumber.setError("Account number not matching");
                    reaccountnumber.setText("");
                    reaccountnumber.requestFocus();
                }

                else if (TextUtils.isEmpty(strifsccode))
                {
                    ifsccode.setError("Enter IFSC code");
                    ifsccode.requestFocus();
                }

                // A saved record's cheque image (isedit) stands in for a new one.
                else if (compressedImageFile == null && !isedit)
                {
                    AppUtils.showalert(AddBankActivity.this,"Add your bank image");
                }

                else {
                    // When offline, the dialog is never shown and nothing is sent.
                    if (AppUtils.isConnectingToInternet(getApplicationContext()))
                    {
                        pd.setMessage("Please wait...");
                        pd.setCancelable(false);
                        pd.show();

                        // Both branches below run the same three cases. So the request type
                        // depends only on isedit and isimageupdate: a loaded record with a saved
                        // image is updated (type 2), after an upload if a new image was taken, and
                        // otherwise the image is uploaded and an add (type 1) is sent.
                        String buttxt = callbtn.getText().toString();

                        if (buttxt.equalsIgnoreCase("Update"))
                        {
                            // A new image on a loaded record is uploaded first, so the update
                            // carries the new server path.
                            if (isimageupdate && isedit) {
                                new UploadFile(AddBankActivity.this, new UploadFile.onUpload() {
                                    @Override
                                    public void onUploadComplete(String result) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            // The status is compared as text here. A non-200 reply
                                            // calls neither request; the dialog closes and the
                                            // server's message is shown.
                                            if (jsonObject.getString("status").equalsIgnoreCase("200")) {
                                                String path = jsonObject.getString("filepath");
                                                imagefilename = path;
                                                UpdateBankdetails(strname, straccountnumber, strifsccode);
                                            } else {
                                                pd.dismiss();
                                                AppUtils.showalert(AddBankActivity.this, jsonObject.getString("message"));
                                            }
                                        } catch (Exception e) {
                                            // A reply that is not valid JSON, or lacks "status" or
                                            // "filepath", closes the dialog without any message.
                                            e.printStackTrace();
                                            pd.dismiss();
                                        }
                                    }
                                }).execute(compressedImageFile.getPath());
                            }
                            else if (isedit) {
                                // No new image was taken, so imagefilename still holds the file
                                // name that GetBankDetail took from the saved image URL.
                                UpdateBankdetails(strname, straccountnumber, strifsccode);

                            }
                            else {
                                // Reaching here means isedit is false, so the validation above
                                // guarantees compressedImageFile is not null.
                                new UploadFile(AddBankActivity.this, new UploadFile.onUpload() {
                                    @Override
                                    public void onUploadComplete(String result) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (jsonObject.getString("status").equalsIgnoreCase("200")) {
                                                String path = jsonObject.getString("filepath");
                                                imagefilename = path;
                                                AddBankDetail(strname, straccountnumber, strifsccode);
                                            } else {
                                                pd.dismiss();
                                                AppUtils.showalert(AddBankActivity.this, jsonObject.getString("message"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            pd.dismiss();
                                        }
                                    }
                                }).execute(compressedImageFile.getPath());
                            }

                        }

                        else {

                            // Same three cases as the "Update" branch: upload then update, update
                            // only, or upload then add.
                            if (isimageupdate && isedit) {
                                new UploadFile(AddBankActivity.this, new UploadFile.onUpload() {
                                    @Override
                                    public void onUploadComplete(String result) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (jsonObject.getString("status").equalsIgnoreCase("200")) {
                                                String path = jsonObject.getString("filepath");
                                                imagefilename = path;
                                                UpdateBankdetails(strname, straccountnumber, strifsccode);
                                            } else {
                                                pd.dismiss();
                                                AppUtils.showalert(AddBankActivity.this, jsonObject.getString("message"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            pd.dismiss();
                                        }
                                    }
                                }).execute(compressedImageFile.getPath());
                            }

                            else if (isedit) {
                                UpdateBankdetails(strname, straccountnumber, strifsccode);

                            }
                            else {
                                new UploadFile(AddBankActivity.this, new UploadFile.onUpload() {
                                    @Override
                                    public void onUploadComplete(String result) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (jsonObject.getString("status").equalsIgnoreCase("200")) {
                                                String path = jsonObject.getString("filepath");
                                                imagefilename = path;
                                                AddBankDetail(strname, straccountnumber, strifsccode);
                                            } else {
                                                pd.dismiss();
                                                AppUtils.showalert(AddBankActivity.this, jsonObject.getString("message"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            pd.dismiss();
                                        }
                                    }
                                }).execute(compressedImageFile.getPath());
                            }
                        }
                    }
                    else
                    {
                        // Shown instead of sending anything. The progress dialog stays hidden.
                        AppUtils.Nointernetalert(AddBankActivity.this);
                    }
                }
            }
        });

        // Called last because its reply writes into the views and button bound above.
        GetBankDetail();
    }

    /**
     * Sends type "1" to the same endpoint UpdateBankdetails uses; the type value is the only
     * difference between the two bodies. Here id is "" unless GetBankDetail loaded a record.
     */
    private void AddBankDetail(String strname, String straccountnumber, String strifsccode) {
        try
        {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("gaushalaid",gaushalaid);
            jsonObject.put("name",strname);
            jsonObject.put("accountnumber",straccountnumber);
            jsonObject.put("ifsccode",strifsccode);
            jsonObject.put("addedby", AppPreferences.getID(getApplicationContext()));
            jsonObject.put("checkimage",imagefilename);
            jsonObject.put("type","1");
            jsonObject.put("id",id);

            String requestData = jsonObject.toString();

            ServerConnector serverConnector = new ServerConnector(this,requestData);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {

                    // The dialog is closed before parsing, so every reply closes it, including one
                    // that fails to parse.
                    if (pd != null)
                    {
                        pd.dismiss();
                    }

                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        // org.json's getInt also accepts the text "200", so a numeric or string
                        // status both reach the success branch.
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");

                        if (status == 200)
                        {
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // The caller receives RESULT_OK with an empty Intent; no record data
                            // is returned.
                            setResult(RESULT_OK,intent);
                            finish();
                        }

                        else {
                            // On a non-200 status the activity stays open with the form filled, so
                            // the user can submit again.
                            AppUtils.showalert(AddBankActivity.this,message);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });
            serverConnector.execute(AppUtils.POST_ADDBANKDETAILS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Sends type "2" with the id loaded by GetBankDetail, so the server can tell which saved
     * record to change. Its reply is handled the same way as in AddBankDetail.
     */
    private void UpdateBankdetails(String strname, String straccountnumber, String strifsccode) {
        try
        {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("gaushalaid",gaushalaid);
            jsonObject.put("name",strname);
            jsonObject.put("accountnumber",straccountnumber);
            jsonObject.put("ifsccode",strifsccode);
            jsonObject.put("addedby", AppPreferences.getID(getApplicationContext()));
            // Without a new upload this is only the last path segment of the saved image URL, not
            // the full URL that was loaded.
            jsonObject.put("checkimage",imagefilename);
            jsonObject.put("type","2");
            jsonObject.put("id",id);

            String requestData = jsonObject.toString();

            ServerConnector serverConnector = new ServerConnector(this,requestData);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {

                    if (pd != null)
                    {
                        pd.dismiss();
                    }

                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");

                        if (status == 200)
                        {
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            setResult(RESULT_OK,intent);
                            finish();
                        }

                        else {
                            AppUtils.showalert(AddBankActivity.this,message);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });
            serverConnector.execute(AppUtils.POST_ADDBANKDETAILS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Asks for the saved record of this gaushalaid and the signed-in user. Its reply pre-fills the
     * form and decides between the add and update paths.
     */
    private void GetBankDetail() {

        try
        {

            JSONObject jsonObject =new JSONObject();
            jsonObject.put("gaushalaid",gaushalaid);
            jsonObject.put("userId", AppPreferences.getID(getApplicationContext()));

            String requestData = jsonObject.toString();

            ServerConnector serverConnector = new ServerConnector(this,requestData);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {

                    // This request does not show the dialog; calling dismiss on a dialog that is
                    // not showing has no effect.
                    if (pd!= null)
                    {
                        pd.dismiss();
                    }

                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);

                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");

                        // With any other status the form stays empty and the button keeps its
                        // label, so submitting goes down the add path.
                        if (status == 200)
                        {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            // Kept for later type "2" requests, so an update targets this record.
                            id = jsonObject1.getString("id");
                            String strname = jsonObject1.getString("name");
                            String straccountnumber = jsonObject1.getString("accountNumber");
                            String strifsccode = jsonObject1.getString("ifsccode");
                            String checkimage = jsonObject1.getString("checkimage");

                            name.setText(strname);
                            accountnumber.setText(straccountnumber);
                            // Filling the re-entry field as well lets the match check pass without
                            // retyping.
                            reaccountnumber.setText(straccountnumber);
                            ifsccode.setText(strifsccode);

                            // With an empty image URL isedit stays false, so a new photo is still
                            // required and submit takes the upload-then-add path.
                            if (!TextUtils.isEmpty(checkimage))
                            {
                                Picasso.get().load(checkimage).into(AddBankActivity.this.checkimage);
                                // Only the text after the last "/" is kept. For example,
                                // "a/b/c.jpg" becomes "c.jpg", and that is what an update without
                                // a new image sends back.
                                String strfilename = checkimage.substring(checkimage.lastIndexOf("/") + 1);
                                filename.setText(strfilename);
                                imagefilename = strfilename ;
                                isedit = true ;
                            }

                            // Set on every 200 reply, even when no image was found and isedit
                            // stayed false.
                            callbtn.setText("Update");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });
            serverConnector.execute(AppUtils.POST_GETBANKDETAILS);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
