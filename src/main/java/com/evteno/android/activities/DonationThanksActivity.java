/*
 * Shows the transaction and donation IDs of a completed donation and writes a PDF invoice for it
 * to a folder on external storage. The donation record arrives as a JSON string and the gaushala
 * details as a serialized bean, and both are held in fields that createInvoice reads. On Android
 * 6.0 and later the invoice is written only when both storage permissions are held, either at
 * start or after the request made from showalert returns in onRequestPermissionsResult; earlier
 * versions write it straight away. createInvoice stores the target in the file field, which the
 * view-invoice link opens in an external PDF viewer.
 */
package com.evteno.android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evteno.android.Models.GaushalaBean;
import com.evteno.android.R;
import com.evteno.android.utils.AppUtils;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class DonationThanksActivity extends AppCompatActivity {
    TextView transactionid, donaionid, viewinvoice;
    /**
     * Parsed donation record; createInvoice reads description, tranid and amount from it, so it
     * must be set before an invoice is written.
     */
    JSONObject jsonObject;
    RelativeLayout done;
    /**
     * Gaushala details for the invoice; createInvoice dereferences it, so a missing extra makes
     * the write fail and the failure is only logged.
     */
    GaushalaBean bean;

    /**
     * Builds the invoice by adding centered and right-aligned paragraphs in order, then closes the
     * document so the PDF is completed on disk.
     */
    public void createInvoice() {
        Document document = new Document();

        // The folder is named after the app and sits at the root of external storage; mkdir
        // creates that single level if it is absent.
        File directory = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (!directory.exists()) {
            directory.mkdir();
        }
        try {
            // The file name is the record's description, the same value shown as Donation ID, so
            // each donation gets its own file. The field is set before writing so the view link
            // can open it.
            file = new File(directory, jsonObject.getString("description") + ".pdf");
            String filepath = file.getPath();

            // getInstance binds the writer to the document, and open must follow before any
            // paragraph is added.
            PdfWriter.getInstance(document, new FileOutputStream(filepath));
            document.open();

            Paragraph p1 = new Paragraph(getString(R.string.app_name));
            p1.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(p1);

            // Empty paragraphs serve as separators between the text lines.
            Paragraph line = new Paragraph("");
            line.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(line);


            Paragraph date = new Paragraph("Date :" + AppUtils.getDateMonthtype(System.currentTimeMillis()));
            date.setAlignment(Paragraph.ALIGN_RIGHT);
            document.add(date);

            Paragraph line1 = new Paragraph("");
            line1.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(line1);

            Paragraph invoiceid = new Paragraph("Invoice No : " + jsonObject.getString("description"));
            invoiceid.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(invoiceid);

            Paragraph transactionid = new Paragraph("");
            transactionid.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(transactionid);

            Paragraph transactionnumber = new Paragraph("Transaction No : " + jsonObject.getString("tranid"));
            transactionnumber.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(transactionnumber);

            Paragraph fee = new Paragraph("");
            fee.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(fee);


            Paragraph number = new Paragraph("Gaushala Registration Number : " + bean.getRegnumber());
            number.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(number);

            Paragraph name = new Paragraph("Name : " + bean.getName());
            name.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(name);

            Paragraph line2 = new Paragraph("");
            line2.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(line2);


            Paragraph address = new Paragraph("Address : " + bean.getAddress());
            address.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(address);

            Paragraph line3 = new Paragraph("");
            line3.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(line3);

            // The amount is already in rupees, because AddDonation divided the paise value by 100.
            Paragraph amount = new Paragraph("Donation Amount: Rs." + jsonObject.getString("amount"));
            amount.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(amount);

            Paragraph line4 = new Paragraph("");
            line4.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(line4);


            Paragraph line5 = new Paragraph("");
            line5.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(line5);


            Paragraph line6 = new Paragraph("");
            line6.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(line6);


            Paragraph line7 = new Paragraph("");
            line7.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(line7);


            Paragraph line8 = new Paragraph("");
            line8.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(line8);

            Paragraph end = new Paragraph("Thanks for your Donation");
            end.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(end);

            Paragraph last = new Paragraph("");
            last.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(last);

            // Closing finishes the PDF; the alert is reached only if every earlier step succeeded.
            document.close();

            AppUtils.showalert(this, "Invoice has been saved on your phone. Go to file explorer and find invoice in " + getString(R.string.app_name) + " folder");


        } catch (Exception e) {
            // Any failure, such as a missing JSON key, a null bean or a storage error, is logged
            // and no alert appears.
            e.printStackTrace();
        }

    }

    /**
     * Explains the need before asking. Allow requests both storage permissions with request code
     * 100, which onRequestPermissionsResult matches; below Android 6.0 Allow only closes the
     * dialog. Cancel leaves the invoice unwritten and the link hidden.
     */
    public void showalert(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Save permission required to save invoice in your phone. please allow permission")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,}, 100);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_thanks);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        viewinvoice = (TextView) findViewById(R.id.viewinvoice);

        String data = getIntent().getStringExtra("data");
        bean = (GaushalaBean) getIntent().getSerializableExtra("gaushaladata");

        transactionid = (TextView) findViewById(R.id.transactionid);
        donaionid = (TextView) findViewById(R.id.donaionid);
        done = (RelativeLayout) findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without data nothing is parsed and no invoice is written; a parse failure also leaves
        // the labels as the layout set them.
        if (!TextUtils.isEmpty(data)) {
            try {
                jsonObject = new JSONObject(data);

                String description = jsonObject.getString("description");

                donaionid.setText("Donation ID: " + description);
                transactionid.setText("transaction ID: " + jsonObject.getString("tranid"));

                // Runtime permissions exist from Android 6.0 on; earlier versions grant them at
                // install, so the invoice is written straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        createInvoice();

                        viewinvoice.setVisibility(View.VISIBLE);
                    } else {
                        viewinvoice.setVisibility(View.GONE);
                        showalert(this);


                    }
                } else {
                    viewinvoice.setVisibility(View.VISIBLE);

                    createInvoice();

                }



            } catch (Exception e) {

            }

        }

        viewinvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failure to start a viewer, such as when no PDF app is installed, is reported
                    // by a toast.
                    Toast.makeText(getApplicationContext(), "No app found to open pdf file. Please download then pdf app to view invoice", Toast.LENGTH_LONG).show();

                }


            }
        });

    }

    /**
     * Set by createInvoice and opened by the view-invoice link.
     */
    File file;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the order
            // showalert requests them.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewinvoice.setVisibility(View.VISIBLE);
                createInvoice();
            }
        }
    }
}
