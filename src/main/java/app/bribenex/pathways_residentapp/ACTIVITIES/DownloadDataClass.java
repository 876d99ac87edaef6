/*
 * Fetches from a web service the total number of leave/gate records for the logged-in user,
 * compares it with how many student rows the local database holds, and downloads records in rounds
 * until the two agree. onCreate shows the last download date and time from the database and calls
 * getStudentCount, which only fills the on-screen counters. Tapping the download view starts a
 * one-second timer, runs db.deletedta(), and calls getStudentCountAndDownload. That method stores
 * TotalCount in countdataa and hands control to newdata. newdata either finishes, calls
 * datadownload (which inserts rows and calls newdata again), or calls sendminusdata. The fields
 * countdataa, timer, progress and db are shared by all of these steps.
 */
package app.bribenex.pathways_residentapp.ACTIVITIES;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.bribenex.pathways_residentapp.CONSTANTS.DateTime;
import app.bribenex.pathways_residentapp.CONSTANTS.DbHelper;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadDataClass extends AppCompatActivity {
    LinearLayout empty_image;
    String deviceid;
    String downloaddatee, downloadtimee;
    public static final String TAG = "DownloadDataClass";
    /**
     * Highest student id read back through getHighestStudentId; newdata and getStudentCount set
     * it, and datadownload only logs it.
     */
    Integer datapresent = 0;
    RequestQueue requestQueue;
    int socketTimeout = 180000;
    Dialog dialog;
    LinearLayout classnamee, downloadalll;
    /**
     * TotalCount string from the count endpoint; every comparison runs it through
     * Integer.parseInt, so a non-numeric value throws NumberFormatException inside the caller's
     * try block.
     */
    String countdataa;
    /**
     * Created anew on each download tap; datadownload, sendminusdata and newdata cancel it when a
     * round ends or fails.
     */
    Timer timer;
    /**
     * Elapsed seconds shown in tv_timer; reset to 1 on each download tap.
     */
    int count = 1;
    /**
     * TotalCount minus local row count; negative when the device holds more rows than the server
     * reports, e.g. 100 - 103 = -3.
     */
    Integer pending = 0;
    TextView d_totalrecord, d_downloadedrecord, d_pendingrecord, tv_timer, downloaddate;
    LinearLayout downloaddata;
    Spinner segment;
    ProgressDialog progress;
    DbHelper db;

    TelephonyManager tm;
    SharedPreferences preferences;
    String versionName;
    TextView downloadall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloaddataclasss);

        try {
            try {
                // versionName is sent as Apiverion or AppVersion in every request; if the package
                // lookup fails it stays null.
                versionName = this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }


            requestQueue = MySingleton.getInstance().getRequestQueue();
            classnamee = findViewById(R.id.classnamee);
            downloadalll = findViewById(R.id.downloadalll);

            d_totalrecord = findViewById(R.id.d_totalrecord);
            tv_timer = findViewById(R.id.tv_timer);
            d_downloadedrecord = findViewById(R.id.d_downloadedrecord);
            d_pendingrecord = findViewById(R.id.d_pendingrecord);
            downloaddata = findViewById(R.id.downloaddata);
            downloaddate = findViewById(R.id.downloaddate);

            segment = findViewById(R.id.segment);
            db = DbHelper.getInstance(this);
            tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // The "Login" preferences supply UserID and UserType for the request bodies, and
            // receive LastLoginID after a completed download.
            preferences = getSharedPreferences("Login", MODE_PRIVATE);

            // The dialog cannot be cancelled by the user, so each response, error and catch path
            // below dismisses it explicitly.
            progress = new ProgressDialog(this);
            progress.setCancelable(false);
            progress.setMessage("Please wait...");
            getSupportActionBar().setTitle("Download Data");

            tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Only when READ_PHONE_STATE is granted does setup continue; otherwise no click
            // listener is attached, getStudentCount is not called, and deviceid stays null.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            } else {
                // A null device id becomes "" so the deviceid and DeviceId request parameters
                // carry an empty string rather than null.
                if (tm.getDeviceId() != null) {
                    deviceid = tm.getDeviceId();
                } else {
                    deviceid = "";
                }
                empty_image = findViewById(R.id.empty_image);

                // Both cursors are queried between open and close, and the rows are read
                // afterwards.
                db.open();
                Cursor lastDateCursor = db.getLastDownloadDate();
                Cursor lastTimeCursor = db.getLastDownloadTime();
                db.close();
                // The loop leaves the value of the last row in downloaddatee; for rows D1 and D2
                // it ends as D2. The label itself is written in the time branch below.
                if (lastDateCursor != null && lastDateCursor.getCount() > 0) {
                    lastDateCursor.moveToFirst();
                    do {
                        downloaddatee = lastDateCursor.getString(lastDateCursor.getColumnIndex(DbHelper.TAG_alldownloaddate));
                    } while (lastDateCursor.moveToNext());
                } else {
                    downloaddate.setText("Not Downloaded Yet");
                }if (lastTimeCursor != null && lastTimeCursor.getCount() > 0) {
                    lastTimeCursor.moveToFirst();
                    do {
                        downloadtimee = lastTimeCursor.getString(lastTimeCursor.getColumnIndex(DbHelper.TAG_alldownloadtime));
                        downloaddate.setText("Last Downloaded on " + downloaddatee + "  at " + downloadtimee);
                    } while (lastTimeCursor.moveToNext());
                }
                lastDateCursor.close();
                lastTimeCursor.close();
                // Starts a full download round: show progress, check the network, start the
                // elapsed-time timer, then run deletedta and the count request on the UI thread.
                downloaddata.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            progress.show();
                            // Without a connection no timer is started, and only an error alert is
                            // shown and progress dismissed.
                            if (new NetworkConnection().isConnected(DownloadDataClass.this)) {
                                count = 1;
                                timer = new Timer();
                                // TimerTask runs on the Timer's own thread after a 1000 ms delay
                                // and then every 1000 ms. The text update is posted with
                                // runOnUiThread because views may only be touched on the main
                                // thread.
                                timer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Integer division gives whole minutes, e.g. count
                                                    // 125 gives 2.
                                                    int mincount = count / 60;
                                                    tv_timer.setText("Time in seconds:" + count + "\nTime in minutes:" + mincount + "\n");
                                                    count++;
                                                }
                                            });
                                        } catch (Exception e) {
                                            // A failure while posting the update dismisses
                                            // progress and reports the exception text through
                                            // DeviceInfo, tagged with where it happened.
                                            progress.dismiss();
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "DownloadDataClass,  timer.scheduleAtFixedRate");
                                                    deviceInfo.getTelephony();
                                                    deviceInfo.sendData();
                                                }
                                            });
                                        }
                                    }
                                }, 1000, 1000);
                                // db.deletedta() runs before getStudentCountAndDownload, so
                                // whatever it changes in the stored rows is already in place when
                                // newdata counts them.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        db = DbHelper.getInstance(DownloadDataClass.this);
                                        db.open();
                                        db.deletedta();
                                        db.close();
                                        getStudentCountAndDownload();
                                    }
                                });
                            } else {
                                new ErrorAlert(DownloadDataClass.this, "Please check your network connection");
                                progress.dismiss();
                            }

                        } catch (Exception e) {
                            progress.dismiss();
                        }
                    }
                });
                // Fills the total, downloaded and pending counters on screen; unlike the click
                // path it never calls newdata and so never downloads.
                getStudentCount();


            }
        } catch (Exception e) {
            // Any failure during setup is printed and, if a network is available, sent through
            // DeviceInfo.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (new NetworkConnection().isConnected(DownloadDataClass.this.getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(DownloadDataClass.this.getApplicationContext(), e.toString(), "DownloadDataClass,  all students");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }

    /**
     * Shown when local rows equal TotalCount or the server accepts the minus report. It cannot be
     * cancelled, so OK is the only way out.
     */
    private void showDownloadedDialog(String message) {
        try {
            // Each call replaces the dialog field, and the OK listener dismisses whichever dialog
            // was built last.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();

            // The content view is set after show(); the title and OK views are looked up from that
            // layout.
            dialog.setContentView(R.layout.layoutdialog);
            TextView d_ok = dialog.findViewById(R.id.d_ok);
            TextView title = dialog.findViewById(R.id.title);
            title.setText(message);
            d_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    // LastLoginID is set to the current UserID only on this completed-download
                    // path, before moving to Allowedsection and finishing this activity.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("LastLoginID", preferences.getString("UserID", ""));
                    editor.apply();

                    Intent intent = new Intent(DownloadDataClass.this, Allowedsection.class);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failure while building the dialog is reported through DeviceInfo without
                    // getTelephony, unlike the network-path reports.
                    DeviceInfo deviceInfo = new DeviceInfo(DownloadDataClass.this, e.toString(), "DownloadDataClass , showsuccessDialog method");
                    deviceInfo.sendData();

                }
            });

        }
    }

    /**
     * Same dialog as showDownloadedDialog. On OK it restarts this activity and does not touch
     * LastLoginID.
     */
    private void showSuccessDialog(String message) {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setContentView(R.layout.layoutdialog);
            TextView d_ok = dialog.findViewById(R.id.d_ok);
            TextView title = dialog.findViewById(R.id.title);
            title.setText(message);
            d_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Starting a fresh instance and finishing this one reruns onCreate, which
                    // reloads the last-download label and the counters.
                    Intent intent = new Intent(DownloadDataClass.this, DownloadDataClass.class);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo deviceInfo = new DeviceInfo(DownloadDataClass.this, e.toString(), "DownloadDataClass , showsuccessDialog method");
                    deviceInfo.sendData();
                }
            });
        }
    }

    /**
     * Back always opens Allowedsection and finishes this activity, regardless of the screen this
     * one was started from.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent(DownloadDataClass.this, Allowedsection.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If navigation throws, progress is dismissed and the error reported when a
                    // network is available.
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(DownloadDataClass.this.getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(DownloadDataClass.this.getApplicationContext(), e.toString(), "DownloadDataClass, on backpressed");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }

    /**
     * Count request for a download round. The response is expected as
     * {"Data":[{"TotalCount":...}]}; each element sets countdataa, updates the total label and
     * calls newdata.
     */
    private void getStudentCountAndDownload() {
        try {
            StringRequest strRequest = new StringRequest(Request.Method.POST,
                    getString(R.string.BaseUrl) + "SendData_Warden_residence_Parent_Count",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Progress is dismissed on arrival; datadownload or sendminusdata
                                // shows it again if newdata starts another request.
                                progress.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    int length = jsonArray.length();
                                    // An empty Data array only shows "No Data Found"; newdata is
                                    // not called.
                                    if (length > 0) {
                                        for (int i = 0; i < length; i++) {

                                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                            countdataa = jsonObject1.optString("TotalCount");
                                            d_totalrecord.setText(countdataa);
                                            newdata();
                                        }
                                    } else {
                                        new ErrorAlert(DownloadDataClass.this, "No Data Found");
                                    }
                                } catch (Exception e) {
                                    // JSON parse failures, including a missing "Data" key, end
                                    // with a generic "Error" alert.
                                    new ErrorAlert(DownloadDataClass.this, "Error");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                progress.dismiss();
                                new ErrorAlert(DownloadDataClass.this, "Error");
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // Volley failures such as a timeout or an HTTP error show the error's text
                    // followed by " Error".
                    progress.dismiss();
                    new ErrorAlert(DownloadDataClass.this, e.toString() + "  Error");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    try {
                        params.put("UserID", preferences.getString("UserID", ""));
                        // LastRowID is always "0"; the same user, device, version and api_key
                        // values go to every endpoint on this screen.
                        params.put("LastRowID", "0");
                        params.put("deviceid", deviceid);
                        params.put("Apiverion", versionName);
                        params.put("api_key", getResources().getString(R.string.apikey));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    return params;
                }
            };
            // DefaultRetryPolicy takes the initial timeout in milliseconds, so 600000 allows ten
            // minutes per attempt. Retries and backoff multiplier use Volley's defaults.
            RetryPolicy policy = new DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strRequest.setRetryPolicy(policy);
            // The request carries TAG both on itself and when queued, so requests from this screen
            // can be matched by that tag in the shared queue.
            strRequest.setTag(TAG);
            MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
        } catch (Exception e) {
            e.printStackTrace();
            // If building or queuing the request throws, progress is dismissed and the exception
            // is reported when connected.
            progress.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(DownloadDataClass.this.getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(DownloadDataClass.this.getApplicationContext(), e.toString(), "DownloadDataClass,  all students");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }

    /**
     * Called by newdata when local rows exceed TotalCount. It reports the surplus and ends the
     * round with the success dialog or the server's message.
     */
    public void sendminusdata() {
        try {
            StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "Insert_MinusDownloadData_A",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String statusstring = jsonObject.optString("Status");
                                // A status other than "Success" stops the timer and the progress
                                // dialog and shows the server's Message.
                                if (statusstring.equalsIgnoreCase("Success")) {
                                    // On success the dialog is shown and the timer cancelled;
                                    // progress stays on screen behind the dialog.
                                    showDownloadedDialog("Data Downloaded successfully");
                                    timer.cancel();
                                } else {
                                    progress.dismiss();
                                    timer.cancel();
                                    new ErrorAlert(DownloadDataClass.this, jsonObject.optString("Message"));
                                }
                            } catch (Exception e) {
                                // A response that is not JSON lands here: progress and the timer
                                // stop and a generic "Error" is shown.
                                e.printStackTrace();
                                progress.dismiss();
                                timer.cancel();
                                Log.e(e.toString(), "deviceiddd21");
                                new ErrorAlert(DownloadDataClass.this, "Error");
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // Network failures also stop the timer, so the elapsed time on screen freezes
                    // at the failure.
                    progress.dismiss();
                    timer.cancel();
                    new ErrorAlert(DownloadDataClass.this, e.toString() + "  Error");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    try {
                        params.put("AppVersion", versionName);
                        params.put("DeviceId", deviceid);
                        params.put("userid", preferences.getString("UserID", ""));
                        params.put("usertype", preferences.getString("UserType", ""));
                        // TotalData, DownloadedData and MinusDownLoad come from countdataa and the
                        // labels newdata has just set; with TotalCount 100 and 103 local rows they
                        // are "100", "103" and "-3".
                        params.put("TotalData", countdataa);
                        params.put("DownloadedData", d_downloadedrecord.getText().toString());
                        params.put("MinusDownLoad", d_pendingrecord.getText().toString());
                        params.put("api_key", getResources().getString(R.string.apikey));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    return params;
                }
            };
            RetryPolicy policy = new DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strRequest.setRetryPolicy(policy);
            strRequest.setTag(TAG);
            MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
            // Progress is shown after queuing; each listener path dismisses it or leaves the
            // success dialog on top.
            progress.show();
        } catch (Exception e) {
            e.printStackTrace();
            progress.dismiss();
            timer.cancel();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(DownloadDataClass.this.getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(DownloadDataClass.this.getApplicationContext(), e.toString(), "DownloadDataClass,  all students");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }

    /**
     * Fetches one batch of records, inserts each as a StudentDetailsS row, then calls newdata,
     * which decides whether another batch is needed.
     */
    public void datadownload() {
        try {
            StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "SendData_Warden_residence_Parent",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The reply is compared as an exact string; only this precise
                                // empty-array text counts as "no more rows" and skips JSON
                                // parsing.
                                if (response.equalsIgnoreCase("{\"Data\":[]}")) {
                                    progress.dismiss();
                                    timer.cancel();
                                    // getStudentIds is called without db.open here; its row count
                                    // decides whether the success dialog appears.
                                    Cursor studentIdsCursor = db.getStudentIds();
                                    if (studentIdsCursor != null && studentIdsCursor.getCount() > 0) {
                                        // When rows exist but their count differs from TotalCount,
                                        // no dialog is shown; the timer and progress are already
                                        // stopped.
                                        if (studentIdsCursor.getCount() == Integer.parseInt(countdataa)) {
                                            showDownloadedDialog("Data Downloaded successfully");
                                            timer.cancel();
                                        }
                                    } else {
                                        // No local rows at all gives an information alert rather
                                        // than an error.
                                        new InfoAlert(DownloadDataClass.this, "No Data found!");
                                    }

                                } else {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    int length = jsonArray.length();
                                    System.out.println("response33333=" + length);
                                    // The singleton is fetched again and opened once for the whole
                                    // batch, then closed before newdata reopens it.
                                    db = DbHelper.getInstance(DownloadDataClass.this);
                                    db.open();
                                    for (int i = 0; i < length; i++) {

                                        JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                        StudentDetailsS helper = new StudentDetailsS();
                                        // getInt and getString throw JSONException when a key is
                                        // missing, which ends the batch in the catch below with a
                                        // generic "Error".
                                        helper.setId(jsonObject1.getInt("ID"));
                                        helper.setStudentImage(jsonObject1.getString("StudentPhoto"));
                                        helper.setName(jsonObject1.getString("Name"));
                                        helper.setRoll_no(jsonObject1.getString("Scholar_No"));
                                        helper.setClass_name(jsonObject1.getString("Class"));
                                        helper.setFatherName(jsonObject1.getString("FatherName"));
                                        helper.setfromdate(jsonObject1.getString("FromDate"));
                                        helper.settodate(jsonObject1.getString("ToDate"));
                                        helper.setpermissiongivenby(jsonObject1.getString("LeaveRequestId"));
                                        helper.setpermissiondate(jsonObject1.getString("PermissionDate"));
                                        helper.setoutgard(jsonObject1.getString("Out_Guard"));
                                        helper.setoutguarddate(jsonObject1.getString("O_Gaurddate"));
                                        helper.setentryguard(jsonObject1.getString("Entry_Guard"));
                                        helper.setguardentrydate(jsonObject1.getString("I_GaurdEntrydate"));
                                        helper.setentryconfirmedby(jsonObject1.getString("Entry_Confirmed_By"));
                                        helper.setentryconfirmdate(jsonObject1.getString("Entry_CondirmDate"));
                                        helper.setcurrentstatus(jsonObject1.getString("Current_Status"));
                                        // The id-style fields use optInt with default 0, so a
                                        // missing or non-numeric value stores 0 instead of
                                        // failing.
                                        helper.setStatus(jsonObject1.optInt("Userid", 0));
                                        helper.setpermissiongivenuser(jsonObject1.optInt("Permission_GivenBy_UserId", 0));
                                        helper.setoutguard(jsonObject1.optInt("Out_Guardid", 0));
                                        helper.setentryguardid(jsonObject1.optInt("Entry_Guardid", 0));
                                        helper.setentryconfirmedbyid(jsonObject1.optInt("Entry_Confirmed_byId", 0));
                                        // savedate is the device's current date from DateTime,
                                        // while finaldate and finaltime are taken from the
                                        // server's Date and Time fields.
                                        helper.setsavedate(new DateTime().getDate());
                                        helper.setfinaldate(jsonObject1.getString("Date"));
                                        helper.setfinaltime(jsonObject1.getString("Time"));
                                        db.insertdata(helper);
                                    }
                                    db.close();
                                    // newdata recounts the stored rows, so the batch loop
                                    // continues until the counts match, the reply is empty, or a
                                    // request fails.
                                    newdata();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                progress.dismiss();
                                // Parse failures and failed inserts that throw stop both the
                                // progress dialog and the timer.
                                timer.cancel();
                                Log.e(e.toString(), "deviceiddd21");
                                new ErrorAlert(DownloadDataClass.this, "Error");
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    progress.dismiss();
                    timer.cancel();
                    new ErrorAlert(DownloadDataClass.this, e.toString() + "  Error");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    try {
                        // datapresent is only logged; the body sends LastRowID "0", so each batch
                        // request carries the same parameters.
                        Log.e(String.valueOf(datapresent), "presentdataaa");
                        params.put("LastRowID", "0");
                        params.put("deviceid", deviceid);
                        params.put("UserID", preferences.getString("UserID", ""));
                        params.put("Apiverion", versionName);
                        params.put("api_key", getResources().getString(R.string.apikey));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    return params;
                }
            };
            RetryPolicy policy = new DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strRequest.setRetryPolicy(policy);
            strRequest.setTag(TAG);
            MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
            // Progress is shown again after queuing, because the count response dismissed it.
            progress.show();
        } catch (Exception e) {
            e.printStackTrace();
            progress.dismiss();
            timer.cancel();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(DownloadDataClass.this.getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(DownloadDataClass.this.getApplicationContext(), e.toString(), "DownloadDataClass,  all students");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }

    /**
     * Recounts local rows, refreshes the labels, and picks the next step. With TotalCount "250":
     * 250 rows finishes, 100 rows gives pending 150 and calls datadownload, 260 rows gives pending
     * -10 and calls sendminusdata.
     */
    public void newdata() {
        // Reset first so that with no rows in getHighestStudentId datapresent stays 0.
        datapresent = 0;
        db = DbHelper.getInstance(this);
        db.open();
        Cursor cursor = db.getHighestStudentId();
        Cursor studentIdsCursor = db.getStudentIds();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The loop keeps the id from the last row returned by getHighestStudentId.
            do {
                datapresent = cursor.getInt(cursor.getColumnIndex(DbHelper.TAG_studentidd));
                Log.e(String.valueOf(datapresent), "newdatapresent");
            } while (cursor.moveToNext());
        }
        // open is called a second time before the download date and time queries, and close
        // follows them.
        db.open();
        Cursor lastDateCursor = db.getLastDownloadDate();
        Cursor lastTimeCursor = db.getLastDownloadTime();
        db.close();
        if (lastDateCursor != null && lastDateCursor.getCount() > 0) {
            lastDateCursor.moveToFirst();
            do {
                downloaddatee = lastDateCursor.getString(lastDateCursor.getColumnIndex(DbHelper.TAG_alldownloaddate));
            } while (lastDateCursor.moveToNext());
        } else {
            downloaddate.setText("Not Downloaded Yet");
        }if (lastTimeCursor != null && lastTimeCursor.getCount() > 0) {
            lastTimeCursor.moveToFirst();
            do {
                downloadtimee = lastTimeCursor.getString(lastTimeCursor.getColumnIndex(DbHelper.TAG_alldownloadtime));
                downloaddate.setText("Last Downloaded on " + downloaddatee + "  at " + downloadtimee);
            } while (lastTimeCursor.moveToNext());
        }
        // Uses the cursor from getStudentIds, not getHighestStudentId. Its row count is the figure
        // compared with TotalCount throughout.
        pending = Integer.parseInt(countdataa) - studentIdsCursor.getCount();

        db.close();
        // The labels are set before branching, because sendminusdata reads d_downloadedrecord and
        // d_pendingrecord as its request values.
        d_downloadedrecord.setText(String.valueOf(studentIdsCursor.getCount()));
        d_pendingrecord.setText(String.valueOf(pending));
        Log.e(String.valueOf(studentIdsCursor.getCount()) + "   " + countdataa, "countdataaa");
        // newdata is reached only after a download tap, so timer has been created by the time it
        // is cancelled here.
        if (studentIdsCursor.getCount() == Integer.parseInt(countdataa)) {
            timer.cancel();
            showDownloadedDialog("Data Downloaded successfully");
            Log.e("hello1", String.valueOf(studentIdsCursor.getCount()) + "  " + countdataa);
        } else if (studentIdsCursor.getCount() < Integer.parseInt(countdataa)) {
            datadownload();
            Log.e("hello2", String.valueOf(studentIdsCursor.getCount()) + "  " + countdataa);
        } else if (studentIdsCursor.getCount() > Integer.parseInt(countdataa)) {
            sendminusdata();
        }
        // Logged after whichever branch ran, before the four cursors are closed.
        Log.e("hello3", String.valueOf(studentIdsCursor.getCount()) + "  " + countdataa);
        cursor.close();
        studentIdsCursor.close();
        lastDateCursor.close();
        lastTimeCursor.close();
    }

    /**
     * Startup version of the count request with the same endpoint and parameters as
     * getStudentCountAndDownload. It fills the counters in place and never calls newdata, so no
     * rows are fetched and the timer is not used.
     */
    private void getStudentCount() {
        try {
            StringRequest strRequest = new StringRequest(Request.Method.POST,
                    getString(R.string.BaseUrl) + "SendData_Warden_residence_Parent_Count",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                int length = jsonArray.length();
                                if (length > 0) {
                                    for (int i = 0; i < length; i++) {

                                        JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                        countdataa = jsonObject1.optString("TotalCount");
                                        d_totalrecord.setText(countdataa);
                                        // Progress is dismissed inside the loop, once per Data
                                        // element.
                                        progress.dismiss();
                                        // The database is opened here for the two queries, since
                                        // onCreate closed it after reading the download date.
                                        db.open();
                                        Cursor cursor = db.getHighestStudentId();
                                        Cursor studentIdsCursor = db.getStudentIds();
                                        if (cursor != null && cursor.getCount() > 0) {
                                            cursor.moveToFirst();
                                            do {
                                                datapresent = cursor.getInt(cursor.getColumnIndex(DbHelper.TAG_studentidd));
                                            } while (cursor.moveToNext());
                                        } else {
                                            // No rows from getHighestStudentId sets datapresent to
                                            // 0.
                                            datapresent = 0;
                                        }

                                        // With TotalCount "250" and 100 local rows, pending is 150
                                        // and the labels read 100 and 150.
                                        pending = Integer.parseInt(countdataa) - studentIdsCursor.getCount();
                                        db.close();
                                        d_downloadedrecord.setText(String.valueOf(studentIdsCursor.getCount()));
                                        d_pendingrecord.setText(String.valueOf(pending));
                                        cursor.close();
                                        studentIdsCursor.close();
                                    }
                                } else {
                                    progress.dismiss();
                                    new ErrorAlert(DownloadDataClass.this, "No Data Found");
                                }
                            } catch (Exception e) {
                                // progress is dismissed and the alert shown. The inner catch runs
                                // only if building the alert throws.
                                try {
                                    progress.dismiss();
                                    new ErrorAlert(DownloadDataClass.this, "Error");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    progress.dismiss();
                                    new ErrorAlert(DownloadDataClass.this, "Error");

                                }
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // Network failures here show a plain "Error" without the Volley message,
                    // unlike getStudentCountAndDownload.
                    progress.dismiss();
                    new ErrorAlert(DownloadDataClass.this, "Error");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    try {
                        params.put("UserID", preferences.getString("UserID", ""));
                        params.put("LastRowID", "0");
                        params.put("deviceid", deviceid);
                        params.put("Apiverion", versionName);
                        params.put("api_key", getResources().getString(R.string.apikey));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    return params;
                }
            };
            // The request is built before this point; the retry policy, tag and queueing below
            // match the other three requests.
            Log.e("responseee111", "responseee");
            RetryPolicy policy = new DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strRequest.setRetryPolicy(policy);
            strRequest.setTag(TAG);
            MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
            // Progress is shown after queuing and dismissed by every response and error path
            // above.
            progress.show();
        } catch (Exception e) {
            e.printStackTrace();
            // If building or queuing throws, progress is dismissed and the exception is reported
            // through DeviceInfo when connected.
            progress.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(DownloadDataClass.this.getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(DownloadDataClass.this.getApplicationContext(), e.toString(), "DownloadDataClass,  all students");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }
}
