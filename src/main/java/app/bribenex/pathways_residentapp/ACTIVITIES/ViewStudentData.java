/*
 * Shows one student's leave-permission details, passed in through the launching Intent, and lets
 * the user confirm that permission with the server. onCreate binds the views, fills in name, roll,
 * class and photo from Intent extras, and uses the "statuss" extra to show either a confirm prompt
 * with yes/no buttons or a read-only message. Pressing yes checks connectivity and calls
 * sendDataToServer, which POSTs the request id, stored UserID and API key through the shared
 * Volley queue behind a progress dialog, and on success opens Allowedsection and finishes. A
 * camera capture handled in onActivityResult stores the photo as Base64 in string_image and lets
 * the user open it in a zoomable dialog. Exceptions in setup, capture handling and request
 * building are sent as crash reports through DeviceInfo when the network is up.
 */
package app.bribenex.pathways_residentapp.ACTIVITIES;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bribenex.pathways_residentapp.CONSTANTS.DeviceInfo;
import app.bribenex.pathways_residentapp.CONSTANTS.ErrorAlert;
import app.bribenex.pathways_residentapp.CONSTANTS.InfoAlert;
import app.bribenex.pathways_residentapp.CONSTANTS.MySingleton;
import app.bribenex.pathways_residentapp.CONSTANTS.NetworkConnection;
import app.bribenex.pathways_residentapp.HELPERS.StudentDetailsS;
import app.bribenex.pathways_residentapp.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ViewStudentData extends AppCompatActivity {

    TextView txt_studentName, txt_studentClass, txt_studentRoll, txt_fatherName, txt_phone, txt_address,fatherno,
            fromdate,
           guardianno, motherno, guardianno1, openimagee, handovertext;
    LinearLayout dialtonefather, dialtonemother, dialtoneguardian, dialtoneguardian1, checkfather, checkmother,
            checkguardian, handover, newhandover;
    CircleImageView profile_image, imgview_takePicture;
    ImageView imgview_father, imgview_mother, imgview_guardian, updatebback,imgview_guardian1,imgview_other;
    Button btn_save, yessend;;
    Button nosend;

    Button okay;
    ProgressDialog progress;
    RequestQueue requestQueue;
    StringRequest strRequest;
    SharedPreferences preferences, mandatepreferences;

    List<StudentDetailsS> studentDetail_ArrayList0;
    List<StudentDetailsS> studentDetail_ArrayList2;
    List<StudentDetailsS> studentDetail_ArrayList3;
    /**
     * tagId is loaded from the "tagId" extra in onCreate and cleared to an empty string by each of
     * the three back buttons and by every outcome of sendDataToServer.
     */
    String tagId, checkstatus = "0";
    Integer statuscount = 0;
    /**
     * string_image holds the Base64 text of the last captured or downloaded picture; it stays
     * empty until onActivityResult or the download task fills it, and the image dialog decodes it
     * only when it is non-empty.
     */
    String string_image = "", mandatestring = "0", versionName;
    /**
     * socketTimeout is the initial timeout in milliseconds for the retry policy in
     * sendDataToServer; StudID comes from the "studentid" extra, with 0 when that extra is absent.
     */
    int socketTimeout = 30000, StudID;
    Integer couuuunt = 0;
    /**
     * typestring is set to "2" when the status extra is "1" and to "0" for every other status.
     */
    String typestring  = "2";

    CheckBox checkboxfather, checkboxmother, checkboxguardian, checkboxguardian1, checkboxother;

    /**
     * dff formats the zoom coordinates shown in the image dialog to at most two decimals, so
     * 1.23456 is shown as "1.23" and 2.0 as "2".
     */
    DecimalFormat dff;


    public static final String TAG = "ViewStudentData";

    int val_inout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs inside one try, so an exception at any step skips every step after it and
        // goes to the crash report in the catch block.
        try {
            setContentView(R.layout.studentdetaildata);

            imgview_other = findViewById(R.id.imgview_other);

        try {
            // If the package lookup fails, the exception is only printed and versionName stays
            // null.
            versionName = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        checkboxother = findViewById(R.id.checkboxother);

        // This is the same shared queue that sendDataToServer adds its request to through
        // MySingleton.addToRequestQueue.
        requestQueue = MySingleton.getInstance().getRequestQueue();

        // The dialog cannot be closed by the back key or an outside touch, so it stays up until
        // the response or error listener dismisses it.
        progress = new ProgressDialog(ViewStudentData.this);
        progress.setMessage("Please wait...");
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        dialtoneguardian = findViewById(R.id.dialtoneguardian);

        fromdate = findViewById(R.id.fromdate);
        dialtonefather = findViewById(R.id.dialtonefather);
        updatebback = findViewById(R.id.updatebback);

        guardianno1 = findViewById(R.id.guardianno1);
        yessend = findViewById(R.id.yessend);
        nosend = findViewById(R.id.nosend);

        okay = findViewById(R.id.okay);



        dialtonemother = findViewById(R.id.dialtonemoher);
        guardianno = findViewById(R.id.guardianno);
        motherno = findViewById(R.id.motherno);
        dialtoneguardian1 = findViewById(R.id.dialtoneguardian1);
        imgview_guardian1 = findViewById(R.id.imgview_guardian1);
        fatherno = findViewById(R.id.fathernumber);

        checkfather = findViewById(R.id.checkfather);
        checkguardian = findViewById(R.id.checkguardian);
        checkmother = findViewById(R.id.checkmother);

        checkboxfather = findViewById(R.id.checkboxfather);
        checkboxmother = findViewById(R.id.checkboxmother);
        checkboxguardian = findViewById(R.id.checkboxguardian);
        checkboxguardian1 = findViewById(R.id.checkboxguardian1);


        handovertext = findViewById(R.id.handovertext);


        handover = findViewById(R.id.handover);
        newhandover = findViewById(R.id.newhandover);


        // The no button, the back image and the okay button all act alike: they clear tagId and
        // leave the screen through onBackPressed.
        nosend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tagId = "";
                ViewStudentData.this.onBackPressed();
            }
        });




        updatebback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tagId = "";
                ViewStudentData.this.onBackPressed();
            }
        });

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tagId = "";
                ViewStudentData.this.onBackPressed();
            }
        });
        // Connectivity is checked before anything is queued; when offline only an error alert is
        // shown and no request is made.
        yessend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send to server

                NetworkConnection nc = new NetworkConnection();

                boolean status = nc.isConnected(getApplicationContext());

                if (status == true) {
                    sendDataToServer();
                } else {
                    new ErrorAlert(ViewStudentData.this, "Please check your network connection");
                }
            }
        });

        openimagee = findViewById(R.id.openimagee);


        preferences = getSharedPreferences("Login", Context.MODE_PRIVATE);

        profile_image = findViewById(R.id.profile_image);
        txt_studentName = findViewById(R.id.txt_studentName);
        txt_studentClass = findViewById(R.id.txt_studentClass);
        txt_studentRoll = findViewById(R.id.txt_studentRoll);
        txt_fatherName = findViewById(R.id.txt_fatherName);
        txt_phone = findViewById(R.id.txt_phone);
        txt_address = findViewById(R.id.txt_address);
        imgview_father = findViewById(R.id.imgview_father);
        imgview_mother = findViewById(R.id.imgview_mother);
        imgview_guardian = findViewById(R.id.imgview_guardian);
        imgview_takePicture = findViewById(R.id.imgview_takePicture);
        btn_save = findViewById(R.id.btn_save);
        // Request code 100 is the value onActivityResult matches to recognise this camera result.
        imgview_takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 100);
            }
        });

        // Both handled values hide the save button, and mandatestring starts as "0", so the first
        // branch runs; any other value would leave the layout's own visibility.
        if (mandatestring.equalsIgnoreCase("0")) {
            btn_save.setVisibility(View.GONE);
        } else if (mandatestring.equalsIgnoreCase("1")) {
            btn_save.setVisibility(View.GONE);
        }

        // The range is built from the "fromdate" and "todatee" extras; a missing extra is
        // concatenated as the text "null".
        fromdate.setText("from "+getIntent().getStringExtra("fromdate") + "  to  "+ getIntent().getStringExtra("todatee"));

        // Status "1" means the permission is still pending, so the yes/no buttons and the handover
        // block appear. Statuses "6", "2" and "3" show an already-confirmed message, and any other
        // value shows a no-permission message. Both of these hide the buttons and the date range.
        if(getIntent().getStringExtra("statuss").equalsIgnoreCase("1") ){

            yessend.setVisibility(View.VISIBLE);
            nosend.setVisibility(View.VISIBLE);
            typestring = "2";

            newhandover.setVisibility(View.GONE);
            handover.setVisibility(View.VISIBLE);
            handovertext.setText("Do you want to confirm the permission of the student?");
        }else if(getIntent().getStringExtra("statuss").equalsIgnoreCase("6")||
                getIntent().getStringExtra("statuss").equalsIgnoreCase("2") || getIntent().getStringExtra("statuss").equalsIgnoreCase("3")){

            yessend.setVisibility(View.GONE);
            typestring = "0";
            nosend.setVisibility(View.GONE);


            newhandover.setVisibility(View.VISIBLE);

            fromdate.setVisibility(View.GONE);

            handover.setVisibility(View.GONE);
            handovertext.setText("You have already" +
                   " confirmed the permission of this student.");
        }else {

            yessend.setVisibility(View.GONE);
            typestring = "0";
            nosend.setVisibility(View.GONE);

            newhandover.setVisibility(View.VISIBLE);

            fromdate.setVisibility(View.GONE);

            handover.setVisibility(View.GONE);
            handovertext.setText("This student does not have permission" +
                    " to go out from school.");
        }

        // Picasso loads the photo URL asynchronously, showing the nopicture drawable while loading
        // and again if loading fails.
        Picasso.get()
                .load(getIntent().getStringExtra("student_image"))
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(profile_image);

        tagId = getIntent().getStringExtra("tagId");
        StudID = getIntent().getIntExtra("studentid", 0);
        txt_studentName.setText(getIntent().getStringExtra("name"));
        txt_studentRoll.setText(getIntent().getStringExtra("roll"));
        txt_studentClass.setText(getIntent().getStringExtra("class"));

        // All four dial-tone rows are hidden whatever the status is.
        dialtonefather.setVisibility(View.GONE);
        dialtonemother.setVisibility(View.GONE);
        dialtoneguardian1.setVisibility(View.GONE);
        dialtoneguardian.setVisibility(View.GONE);
        } catch (final Exception e) {
            // writing the code for the crash report

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The crash report is sent only when a connection is available; otherwise the
                    // exception is dropped without a message to the user.
                    NetworkConnection nc = new NetworkConnection();

                    boolean status = nc.isConnected(getApplicationContext());

                    if (status == true) {

                        DeviceInfo dInfo = new DeviceInfo(getApplicationContext(), e.toString(),
                                "ViewStudentData,view student data");
                        dInfo.getTelephony();
                        dInfo.sendData();

                    }
                }
            });
        }


    }

    /**
     * Fetches an image URL on a background thread, re-encodes it as JPEG at quality 100 into
     * string_image, calls sendDataToServer, and then shows the bitmap on the ImageView passed to
     * the constructor.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageFromInternet(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String imageURL = params[0];
            Bitmap bimage = null;
            try {
                // If decodeStream cannot decode the stream it returns null, so compress throws,
                // the catch logs the error, and onPostExecute receives null, which clears the
                // target image.
                InputStream in = new URL(imageURL).openStream();
                bimage = BitmapFactory.decodeStream(in);
                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                bimage.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
                byte[] b = byteArrayBitmapStream.toByteArray();
                string_image = Base64.encodeToString(b, Base64.DEFAULT);

                sendDataToServer();

            } catch (Exception e) {
                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
            }
            // bimage is assigned before the encoding steps, so a bitmap that decoded successfully
            // is still returned when a later step throws.
            return bimage;

        }

        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera request code 100 is handled; results for any other request code are
        // ignored apart from the super call.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                try {
                    // With no output URI in the capture Intent, the camera returns a small
                    // thumbnail Bitmap under the "data" extra, and it is encoded here as lossless
                    // PNG.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    imgview_takePicture.setImageBitmap(bitmap);
                    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
                    string_image = Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT);

                    if (string_image.length() > 0) {
                        openimagee.setText("OPEN IMAGE");
                    }
                    btn_save.setVisibility(View.GONE);


                    // The open-image listener is attached only after a successful capture, and
                    // each new capture replaces the previous listener.
                    openimagee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                // A new dialog is built on every tap, so the image shown always
                                // reflects the current string_image.
                                final Dialog dialogg = new Dialog(ViewStudentData.this);

                                dialogg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogg.setCancelable(false);
                                dialogg.setContentView(R.layout.openimage);
                                final TextView scrollPositionTextView = dialogg.findViewById(R.id.scroll_position);
                                final TextView zoomedRectTextView = dialogg.findViewById(R.id.zoomed_rect);
                                final TextView currentZoomTextView = dialogg.findViewById(R.id.current_zoom);
                                dff = new DecimalFormat("#.##");
                                final TouchImageView dialogButton = dialogg.findViewById(R.id.fstimagee);
                                final RelativeLayout closee = dialogg.findViewById(R.id.closee);

                                if (!string_image.equalsIgnoreCase("")) {

                                    // The Base64 text is decoded back into bytes and then into a
                                    // Bitmap for the zoomable view, reversing the encoding done in
                                    // onActivityResult.
                                    byte[] imageAsBytes = Base64.decode(string_image.getBytes(), Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                                    dialogButton.setImageBitmap(bitmap);

                                }

                                // Each move or zoom gesture refreshes the three text views with
                                // the scroll position, the visible rectangle and the zoom level.
                                dialogButton.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                                    @Override
                                    public void onMove() {
                                        PointF point = dialogButton.getScrollPosition();
                                        RectF rect = dialogButton.getZoomedRect();
                                        float currentZoom = dialogButton.getCurrentZoom();
                                        boolean isZoomed = dialogButton.isZoomed();
                                        scrollPositionTextView.setText("x: " + dff.format(point.x) + " y: " + dff.format(point.y));
                                        zoomedRectTextView.setText("left: " + dff.format(rect.left) + " top: " + dff.format(rect.top)
                                                + "\nright: " + dff.format(rect.right) + " bottom: " + dff.format(rect.bottom));
                                        currentZoomTextView.setText("getCurrentZoom(): " + currentZoom + " isZoomed(): " + isZoomed);
                                    }
                                });

                                dialogg.show();
                                // The close handler is attached after show(), which is enough
                                // because a click can only arrive once the dialog is visible.
                                closee.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogg.dismiss();
                                    }
                                });
                            } catch (Exception e) {

                            }
                        }
                    });

                } catch (final Exception e) {
                    e.printStackTrace();
                    // writing the code for the crash report
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NetworkConnection nc = new NetworkConnection();

                            boolean status = nc.isConnected(getApplicationContext());

                            if (status == true) {
                                DeviceInfo dInfo = new DeviceInfo(getApplicationContext(), e.toString(),
                                        "ViewStudentData, on activity result");
                                dInfo.getTelephony();
                                dInfo.sendData();

                            }
                        }
                    });
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled capture leaves string_image and the open-image label unchanged and
                // only shows a toast.
                Toast.makeText(getApplicationContext(), "You have cancelled the image capture.",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Image capturing Failed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a form POST to the base URL plus "Confirm_Leave_Request" and queues it. The reply is
     * expected as JSON with "Status" and "Message" fields.
     */
    private void sendDataToServer() {
        try {

            strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "Confirm_Leave_Request",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The dialog is dismissed first so that every outcome of parsing the
                            // reply hides it.
                            progress.dismiss();

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // "Success" is matched case-insensitively; any other status shows
                                // the server's Message in an error alert and stays on this screen.
                                if (jsonObject.optString("Status").equalsIgnoreCase("Success")) {
                                    tagId = "";

                                    new InfoAlert(ViewStudentData.this, jsonObject.optString("Message"));
                                    // finish() runs before startActivity, so this screen is
                                    // removed and Allowedsection takes its place.
                                    Intent back = new Intent(ViewStudentData.this, Allowedsection.class);
                                    finish();
                                    startActivity(back);

                                } else {
                                    new ErrorAlert(ViewStudentData.this, jsonObject.optString("Message"));
                                    tagId = "";
                                }

                            } catch (Exception e) {
                                // A reply that is not valid JSON lands here and gets a generic
                                // error alert.
                                tagId = "";
                                new ErrorAlert(ViewStudentData.this, "Error");

                                imgview_takePicture.setClickable(true);
                                btn_save.setVisibility(View.GONE);
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this after a network error or a server error, or after a
                    // timeout once all retries are used up.
                    progress.dismiss();

                    new ErrorAlert(ViewStudentData.this, "Error");

                    imgview_takePicture.setClickable(true);
                    btn_save.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    try {
                        Log.e(getIntent().getStringExtra("requestid")+ "  "+preferences.getString("UserID",""), "ueserrid");
                        params.put("LeaveRequestId", getIntent().getStringExtra("requestid"));
                        // UserID comes from the private "Login" preferences and falls back to an
                        // empty string when it has not been stored.
                        params.put("UserID", preferences.getString("UserID", ""));
                        params.put("api_key", getResources().getString(R.string.apikey));

                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    return params;
                }
            };

            // With a 30000 ms timeout, one default retry and a backoff multiplier of 1, the first
            // attempt waits 30 s and the retry waits 30000 + 30000 × 1 = 60000 ms.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strRequest.setRetryPolicy(policy);
            // Tagging with TAG lets the queue cancel all of this screen's requests together.
            strRequest.setTag(TAG);

            MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
            // The progress dialog is shown only after the request is queued, so a failure while
            // building the request goes to the catch block without leaving a dialog on screen.
            progress.show();
        } catch (final Exception e) {
            // writing the code for the crash report

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // tagId is cleared here as well, so a failure while building the request
                    // leaves the same state as a failed response.
                    tagId = "";
                    NetworkConnection nc = new NetworkConnection();

                    boolean status = nc.isConnected(getApplicationContext());

                    if (status == true) {

                        DeviceInfo dInfo = new DeviceInfo(getApplicationContext(), e.toString(),
                                "ViewStudentData,send to server");
                        dInfo.getTelephony();
                        dInfo.sendData();

                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
