/*
 * Runs a leave-request screen. It builds a from/to date form, fills a reason spinner from the
 * server's Get_Leave_Reason call, and tracks a remark checkbox. On submit it checks the dates,
 * writes one row through DbHelper.insertpathwaysfinaldata, and then calls either leaveinsert or
 * updateinsert depending on the "currentstatusss" preference. Each of those reads every row from
 * getfinaldata and posts one Volley request per row. The "Login" SharedPreferences hold the state
 * shared with other screens: statusss picks the row type, the request type and the back-navigation
 * target, and editstatus supplies the request id for updates.
 */
package app.bribenex.pathways_residentapp.ACTIVITIES;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.bribenex.pathways_residentapp.CONSTANTS.DateTime;
import app.bribenex.pathways_residentapp.CONSTANTS.DbHelper;
import app.bribenex.pathways_residentapp.CONSTANTS.DeviceInfo;
import app.bribenex.pathways_residentapp.CONSTANTS.ErrorAlert;
import app.bribenex.pathways_residentapp.CONSTANTS.MySingleton;
import app.bribenex.pathways_residentapp.CONSTANTS.NetworkConnection;
import app.bribenex.pathways_residentapp.HELPERS.StudentDetailsS;
import app.bribenex.pathways_residentapp.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback in this class (view listeners, picker listeners and Volley responses) runs on the
 * main thread, so the fields below are read and written without locking. The spinner listener sets
 * remarkiddata, the checkbox listener sets checked, and the getParams overrides read both when a
 * request body is built.
 */
public class LeaveForm extends Activity {
    private static int year;
    private static int month;
    private static int day;
    /**
     * Null until onCreate sets it to the start of the current day. The from picker later changes
     * its date fields, and its millisecond value becomes the minimum date of the to picker.
     */
    Calendar fromCal = null;
    TextView fromdate, toddate, mandatory, froomda;
    TextView toname;
    Button submit;
    ImageView alreadydrop_backbutton;
    ProgressDialog progress;
    public static final String TAG = "Leaveform";
    DbHelper db;
    List<StudentDetailsS> studentDetail_ArrayList2;
    /**
     * Starts as "0", the same id as the "Select Reason" placeholder at remarkid[0], so a form sent
     * before any spinner selection reports reason id "0".
     */
    String remarkiddata = "0";
    EditText reason;
    LinearLayout reasonlayout;
    /**
     * Set in onCreate to the end of the current day. Only the to picker changes its date fields
     * after that.
     */
    Calendar toCal = null;
    SharedPreferences preferences;
    Spinner reasonspinner;
    CheckBox reasonconfirm;
    String remarkdata;
    /**
     * Parallel arrays indexed by spinner position: index 0 is the placeholder and server entry l
     * sits at l + 1. Both stay null until loadLeaveReasons gets a response.
     */
    String[] remark = null;
    String[] remarkid = null;
    /**
     * String flag sent as Addremark: "1" when the confirm box is ticked, "0" when it is not.
     */
    String checked;
    /**
     * Per-attempt timeout in milliseconds given to DefaultRetryPolicy on both submit requests.
     */
    int socketTimeout = 30000;
    String versionName;
    /**
     * Recomputed inside leaveinsert's getParams each time a request body is built.
     */
    String statusdataa;
    /**
     * HTML label strings rendered with Html.fromHtml in onCreate. The red asterisk marks the from
     * date, the to date and the legend as mandatory.
     */
    String string = "<font color='#000000'>From Date </font><font color='#FF0000'>*</font><font color='#000000'></font>";
    String tostring = "<font color='#000000'>To Date </font><font color='#FF0000'>*</font><font color='#000000'></font>";
    String mandate = "<font color='#FF0000'>*</font> <font color='#808080'>indicates </font><font color='#808080'>Mandatory fields</font>";
    ArrayAdapter<String> segmentadapter;

    /**
     * Pads one-digit values to two characters for the month part of the date text. For example, 3
     * gives "03" and 12 gives "12".
     */
    public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Wires up the whole form. The try block covers view lookup, date defaults, listeners and the
     * reason load; any exception in it is reported through DeviceInfo, but only when the device
     * has a connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allowmentform);

        try {

            // Starts as "1", so Addremark is sent as "1" until the checkbox listener reports an
            // unchecked state.
            checked = "1";
            preferences = getSharedPreferences("Login", MODE_PRIVATE);
            toname = findViewById(R.id.toname);
            fromdate = findViewById(R.id.fromdate);
            submit = findViewById(R.id.submit);
            reason = findViewById(R.id.reason);
            reasonlayout = findViewById(R.id.reasonlayout);
            toddate = findViewById(R.id.toddate);
            mandatory = findViewById(R.id.mandatory);
            alreadydrop_backbutton = findViewById(R.id.alreadydrop_backbutton);
            progress = new ProgressDialog(LeaveForm.this);
            progress.setMessage("Please wait...");
            progress.setCanceledOnTouchOutside(false);
            // The free-text reason row stays hidden until the spinner selects the reason whose id
            // is "11".
            reasonlayout.setVisibility(View.GONE);
            reasonspinner = findViewById(R.id.reasonspinenr);
            reasonconfirm = findViewById(R.id.reasonconfirm);
            froomda = findViewById(R.id.froomda);
            froomda.setText(Html.fromHtml(string));
            toddate.setText(Html.fromHtml(tostring));
            mandatory.setText(Html.fromHtml(mandate));
            reasonconfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (reasonconfirm.isChecked()) {
                        checked = "1";
                    } else {
                        checked = "0";
                    }
                }
            });
            try {
                // versionName is sent as AppVersion by leaveinsert. If the lookup throws, it stays
                // null.
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Both calendars are null on every fresh onCreate because of their field initializers,
            // so this block always runs.
            if (fromCal == null) {

                fromCal = Calendar.getInstance();
                fromCal.set(Calendar.HOUR, 00);
                fromCal.set(Calendar.HOUR_OF_DAY, 0);//must set HOUR_OF_DAY ,too..
                fromCal.set(Calendar.MINUTE, 00);
                fromCal.set(Calendar.SECOND, 00);
                // Setting one millisecond gives the from calendar a time of 00:00:00.001. The to
                // picker's minimum date is taken from this value.
                fromCal.set(Calendar.MILLISECOND, 1);
                fromCal.set(Calendar.AM_PM, Calendar.AM);
                if (toCal == null) {
                    toCal = Calendar.getInstance();
                    // The to calendar is pushed to 23:59:59.998 of today. Both HOUR and
                    // HOUR_OF_DAY are set so the 12-hour and 24-hour fields agree.
                    toCal.set(Calendar.HOUR, 11);
                    toCal.set(Calendar.HOUR_OF_DAY, 23);//must set HOUR_OF_DAY ,too..
                    toCal.set(Calendar.MINUTE, 59);
                    toCal.set(Calendar.SECOND, 59);
                    toCal.set(Calendar.MILLISECOND, 998);
                    toCal.set(Calendar.AM_PM, Calendar.PM);
                }
                // Restores any earlier remark text kept under "remarkss". An absent key and an
                // empty value both leave the box empty.
                if (preferences.getString("remarkss", "").equalsIgnoreCase("")) {
                    reason.setText("");
                } else {
                    reason.setText(preferences.getString("remarkss", ""));
                }

                // Status "3" restores the stored from and to text. Any other status shows today in
                // both fields.
                if (preferences.getString("statusss", "").equalsIgnoreCase("3")) {
                    fromdate.setText(preferences.getString("fromdatee1", ""));
                    toname.setText(preferences.getString("todatee1", ""));
                } else {
                    // Only the month is zero-padded. For example, day 5 of month index 2 shows as
                    // "5/03/" followed by the year, which the dd/MM/yyyy parser on submit still
                    // reads.
                    fromdate.setText((fromCal.get(Calendar.DAY_OF_MONTH) + "/"
                            + checkDigit((fromCal.get(Calendar.MONTH) + 1)) + "/"
                            + fromCal.get(Calendar.YEAR)));
                    toname.setText((toCal.get(Calendar.DAY_OF_MONTH) + "/"
                            + checkDigit((toCal.get(Calendar.MONTH) + 1)) + "/"
                            + toCal.get(Calendar.YEAR)));
                }
            }
            alreadydrop_backbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Submit order is: connectivity check, non-empty dates, then from date not after to
            // date. Only after that does it write the local row and start the network send.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (new NetworkConnection().isConnected(LeaveForm.this)) {

                        // If either date text is empty, the click does nothing and shows no
                        // message.
                        if (fromdate.getText().toString().length() > 0 && toname.getText().toString().length() > 0) {
                            // Parses the same day/month/year text that onCreate and the pickers
                            // write, so the two dates are compared as calendar days.
                            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                            Date date1 = null;
                            try {
                                date1 = formatter.parse(fromdate.getText().toString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            Date date2 = null;
                            try {
                                date2 = formatter.parse(toname.getText().toString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // A from date later than the to date is rejected with a toast. Equal
                            // dates pass, so a one-day leave is allowed.
                            if (date1.compareTo(date2) > 0) {
                                Toast.makeText(LeaveForm.this, "Please select valid date", Toast.LENGTH_LONG).show();
                            } else {
                                db = DbHelper.getInstance(LeaveForm.this);
                                db.open();
                                // The row type passed to insertpathwaysfinaldata is "1" when
                                // statusss is "1" or "3", and "2" for every other value, including
                                // empty.
                                if (preferences.getString("statusss", "").equalsIgnoreCase("1") || preferences.getString("statusss", "").equalsIgnoreCase("3")) {
                                    db.insertpathwaysfinaldata(preferences.getInt("studentid", 0), preferences.getString("UserID", ""),
                                            preferences.getString("studentrollnumber", ""), preferences.getString("namee", ""), "1"
                                            , new DateTime().getTime(), reason.getText().toString(), fromdate.getText().toString(), toname.getText().toString());
                                } else {
                                    db.insertpathwaysfinaldata(preferences.getInt("studentid", 0), preferences.getString("UserID", ""),
                                            preferences.getString("studentrollnumber", ""), preferences.getString("namee", ""), "2"
                                            , new DateTime().getTime(), reason.getText().toString(), fromdate.getText().toString(), toname.getText().toString());

                                }
                                // The database is closed here. leaveinsert and updateinsert each
                                // reopen it through DbHelper.getInstance before reading rows.
                                db.close();
                                // "currentstatusss" equal to "2" sends the form as an update to an
                                // existing request; any other value sends it as a new leave
                                // request.
                                if (preferences.getString("currentstatusss", "").equalsIgnoreCase("2")) {
                                    updateinsert();
                                } else {
                                    leaveinsert();
                                }
                            }

                        }
                    } else {
                        // With no connection, nothing is written locally and no request is made;
                        // only the alert is shown.
                        new ErrorAlert(LeaveForm.this, "Please check your network connection");

                    }
                }
            });
            // Opens a date picker that starts on the current fromCal date.
            fromdate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(
                                LeaveForm.this, DatePickerDialog.THEME_HOLO_LIGHT,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                                        try {
                                            // Writes the picked day, month and year into fromCal
                                            // while keeping its 00:00:00.001 time. The to picker
                                            // then uses this value as its minimum.
                                            fromCal.set(Calendar.DAY_OF_MONTH, day);
                                            fromCal.set(Calendar.MONTH, month);
                                            fromCal.set(Calendar.YEAR, year);
                                            // Neither day nor month is padded here, so month index
                                            // 2 shows as "3". This differs from the onCreate
                                            // format, but the dd/MM/yyyy parser on submit accepts
                                            // both.
                                            fromdate.setText(day + "/" +
                                                    (month + 1) + "/" + year);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                fromCal.get(Calendar.YEAR), // Initial year selection
                                fromCal.get(Calendar.MONTH), // Initial month selection
                                fromCal.get(Calendar.DAY_OF_MONTH) // Inital day selection
                        );
                        // Setting the minimum one second before now keeps today selectable while
                        // blocking earlier days.
                        fromDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                        fromDatePickerDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            toname.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    try {
                        DatePickerDialog toDatePickerDialog = new DatePickerDialog(
                                LeaveForm.this, DatePickerDialog.THEME_HOLO_LIGHT,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                                        try {
                                            toCal.set(Calendar.DAY_OF_MONTH, day);
                                            toCal.set(Calendar.MONTH, month);
                                            toCal.set(Calendar.YEAR, year);
                                            toname.setText(day + "/" +
                                                    (month + 1) + "/" + year);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                toCal.get(Calendar.YEAR), // Initial year selection
                                toCal.get(Calendar.MONTH), // Initial month selection
                                toCal.get(Calendar.DAY_OF_MONTH) // Inital day selection
                        );
                        // The minimum is the from day at 00:00:00.001, so the same day as the from
                        // date can still be picked. If the from date is changed after a to date
                        // was chosen, nothing here re-checks it; the submit comparison catches
                        // that case.
                        toDatePickerDialog.getDatePicker().setMinDate(fromCal.getTimeInMillis());


                        toDatePickerDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The reason list loads after all listeners are attached.
            loadLeaveReasons();
        } catch (final Exception e) {
            // Dismisses the progress dialog and reports the exception, tagged with the ",oncreate"
            // context, through DeviceInfo.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), TAG + ",oncreate");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }


    /**
     * Goes to TobeDropReportActivity when statusss is "1" and to Allowedsection otherwise. Both
     * branches clear "editstatusss" and "currentstatusss". apply() writes those keys
     * asynchronously, after finish and startActivity have already been called.
     */
    @Override
    public void onBackPressed() {
        if (preferences.getString("statusss", "").equalsIgnoreCase("1")) {
            Intent intent = new Intent(LeaveForm.this, TobeDropReportActivity.class);
            finish();
            startActivity(intent);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("editstatusss", "");
            editor.putString("currentstatusss", "");

            editor.apply();
        } else {
            Intent intent = new Intent(LeaveForm.this, Allowedsection.class);
            finish();
            startActivity(intent);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("editstatusss", "");
            editor.putString("currentstatusss", "");
            editor.apply();
        }
    }

    /**
     * Sends each locally stored row to Give_Leave_Permission_v3. It has no guard against rows left
     * over from earlier submits: every row that getfinaldata returns gets its own request.
     */
    private void leaveinsert() {
        try {
            db = DbHelper.getInstance(LeaveForm.this);
            db.open();

            // The database opened here is not closed in this method. When the list is empty, no
            // request is made and the progress dialog is never shown.
            studentDetail_ArrayList2 = db.getfinaldata();

            if (studentDetail_ArrayList2.size() > 0) {
                for (int i = 0; i < studentDetail_ArrayList2.size(); i++) {
                    // The loop index is copied into a final local so the response listener and
                    // getParams can read the same row later.
                    final int finalI = i;
                    StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "Give_Leave_Permission_v3", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(response, "responseee222");
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progress.dismiss();
                                new ErrorAlert(LeaveForm.this, "Error");
                                return;
                            }


                            // The status check ignores case. optString returns an empty string
                            // when "Status" is missing, which falls through to the failure branch.
                            if (jsonObject.optString("Status").equalsIgnoreCase("Success")) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(LeaveForm.this);
                                builder.setTitle("");
                                builder.setMessage(jsonObject.optString("Message"));
                                builder.setCancelable(true)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                try {
                                                    progress.dismiss();
                                                    db = DbHelper.getInstance(LeaveForm.this);
                                                    db.open();
                                                    // On OK, deletesenddata runs first. Then
                                                    // updateStudentStatus marks this row's id with "1",
                                                    // using a separate open/close pair for each call,
                                                    // before the form is cleared and left.
                                                    db.deletesenddata();
                                                    db.close();
                                                    db.open();
                                                    db.updateStudentStatus(studentDetail_ArrayList2.get(finalI).getId(), "1");
                                                    db.close();
                                                    reason.setText("");
                                                    // onBackPressed finishes this activity and clears
                                                    // the edit-state preferences, so nothing runs on
                                                    // this screen after it.
                                                    onBackPressed();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {

                                // The failure branch shows the server's Message and also calls
                                // deletesenddata, but it skips the status update and stays on the
                                // form.
                                progress.dismiss();
                                new ErrorAlert(LeaveForm.this, jsonObject.optString("Message"));

                                db = DbHelper.getInstance(LeaveForm.this);
                                db.open();
                                db.deletesenddata();
                                db.close();


                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The alert appears only if the progress dialog is still showing. When
                            // several rows are sent, only the first failure to arrive shows
                            // "Error"; later ones are silent.
                            if (progress.isShowing()) {
                                progress.dismiss();
                                new ErrorAlert(LeaveForm.this, "Error");

                            }
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            try {
                                Log.e(studentDetail_ArrayList2.get(finalI).getStatus() + "   " + versionName + "  " + String.valueOf(studentDetail_ArrayList2.get(finalI).getId()) + "  " +
                                        String.valueOf(studentDetail_ArrayList2.get(finalI).getStatus()) + "   " + studentDetail_ArrayList2.get(finalI).getfromdate() + "  " +
                                        studentDetail_ArrayList2.get(finalI).gettodate() + "  " +
                                        preferences.getString("statusss", "") + "   " + studentDetail_ArrayList2.get(finalI).getRoute_no(), "routenooo");
                                params.put("AppVersion", versionName);
                                params.put("studentid", String.valueOf(studentDetail_ArrayList2.get(finalI).getId()));
                                // UserID comes from the row's getStatus value and remarktext from
                                // its getRoute_no value, as the local row stores them.
                                params.put("UserID", String.valueOf(studentDetail_ArrayList2.get(finalI).getStatus()));
                                params.put("fromDate", studentDetail_ArrayList2.get(finalI).getfromdate());
                                params.put("ToDate", studentDetail_ArrayList2.get(finalI).gettodate());
                                // Maps the screen status to the request type. For example, "3" is
                                // sent as "1", while "1" and "2" are sent unchanged.
                                if (preferences.getString("statusss", "").equalsIgnoreCase("3")) {
                                    statusdataa = "1";
                                } else {
                                    statusdataa = preferences.getString("statusss", "");

                                }
                                Log.e(statusdataa, "statusdataa");
                                params.put("type", statusdataa);
                                params.put("remarktext", studentDetail_ArrayList2.get(finalI).getRoute_no());
                                params.put("Addremark", checked);
                                params.put("remarksid", remarkiddata);
                                params.put("api_key", getResources().getString(R.string.apikey));
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                            return params;
                        }
                    };
                    // A 30-second timeout per attempt, with Volley's default retry count and
                    // backoff multiplier.
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    strRequest.setRetryPolicy(policy);
                    // Tagged "Leaveform" before it goes to the shared MySingleton queue.
                    strRequest.setTag(TAG);
                    MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
                    // show() runs once per row but affects the single shared dialog. Responses
                    // arrive later on the main thread, after this loop ends.
                    progress.show();
                }
            }
        } catch (final Exception e) {
            new ErrorAlert(LeaveForm.this, "Error");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), TAG + ",leave insert ");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }

    /**
     * Same per-row send loop as leaveinsert, but it posts to Update_Leave_Request_v2 with a
     * smaller parameter set. The success and failure handling is identical.
     */
    private void updateinsert() {


        {

            try {

                db = DbHelper.getInstance(LeaveForm.this);
                db.open();

                studentDetail_ArrayList2 = db.getfinaldata();
                // Logs how many local rows will be sent.
                Log.e(String.valueOf(studentDetail_ArrayList2.size()), "studentarraydataaa");
                if (studentDetail_ArrayList2.size() > 0) {
                    for (int i = 0; i < studentDetail_ArrayList2.size(); i++) {
                        final int finalI = i;
                        StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "Update_Leave_Request_v2", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e(response, "responseee11");
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                    new ErrorAlert(LeaveForm.this, "Error");
                                    return;
                                }


                                if (jsonObject.optString("Status").equalsIgnoreCase("Success")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LeaveForm.this);
                                    builder.setTitle("");
                                    builder.setMessage(jsonObject.optString("Message"));
                                    builder.setCancelable(true)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    try {

                                                        // The success dialog's OK button dismisses progress,
                                                        // calls deletesenddata, marks this row's id with
                                                        // status "1", clears the text and leaves the screen,
                                                        // the same as in leaveinsert.
                                                        progress.dismiss();
                                                        db = DbHelper.getInstance(LeaveForm.this);
                                                        db.open();
                                                        db.deletesenddata();
                                                        db.close();
                                                        db.open();
                                                        db.updateStudentStatus(studentDetail_ArrayList2.get(finalI).getId(), "1");
                                                        db.close();
                                                        reason.setText("");
                                                        onBackPressed();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });

                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    // On a non-success status, the server message is shown and
                                    // deletesenddata is called, with no status update.
                                    progress.dismiss();
                                    new ErrorAlert(LeaveForm.this, jsonObject.optString("Message"));
                                    db = DbHelper.getInstance(LeaveForm.this);
                                    db.open();
                                    db.deletesenddata();
                                    db.close();

                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // As in leaveinsert, only the first failure that finds the dialog
                                // showing gets an alert.
                                if (progress.isShowing()) {
                                    progress.dismiss();
                                    new ErrorAlert(LeaveForm.this, "Error");

                                }
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                try {
                                    Log.e(studentDetail_ArrayList2.get(finalI).getStatus() + "   " + versionName + "  " + String.valueOf(studentDetail_ArrayList2.get(finalI).getId()) + "  " +
                                            String.valueOf(studentDetail_ArrayList2.get(finalI).getStatus()) + "   " + studentDetail_ArrayList2.get(finalI).getfromdate() + "  " +
                                            studentDetail_ArrayList2.get(finalI).gettodate() + "  " +
                                            preferences.getString("statusss", "") + "   " + studentDetail_ArrayList2.get(finalI).getRoute_no(), "routenooo");

                                    params.put("UserID", String.valueOf(studentDetail_ArrayList2.get(finalI).getStatus()));
                                    // LeaveRequestId is read from the "editstatus" key.
                                    // onBackPressed clears "editstatusss", which is a different
                                    // key, so it does not reset this value.
                                    params.put("LeaveRequestId", preferences.getString("editstatus", ""));
                                    // Only the to date is sent on update. No from date, AppVersion
                                    // or type is included.
                                    params.put("todate", studentDetail_ArrayList2.get(finalI).gettodate());
                                    params.put("remarktext", studentDetail_ArrayList2.get(finalI).getRoute_no());
                                    params.put("Addremark", checked);
                                    params.put("remarksid", remarkiddata);
                                    params.put("api_key", getResources().getString(R.string.apikey));
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                                return params;
                            }
                        };
                        // Same timeout and retry settings as the new-request path.
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                        strRequest.setRetryPolicy(policy);
                        strRequest.setTag(TAG);
                        MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
                        progress.show();
                    }
                }
            } catch (final Exception e) {
                new ErrorAlert(LeaveForm.this, "Error");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (new NetworkConnection().isConnected(getApplicationContext())) {
                            DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), TAG + ",leave insert ");
                            deviceInfo.getTelephony();
                            deviceInfo.sendData();
                        }
                    }
                });
            }
        }

    }

    /**
     * Fetches the reason list, but only when connected. Offline, nothing is requested, remark
     * stays null and the spinner keeps no adapter.
     */
    public void loadLeaveReasons() {
        try {
            if (new NetworkConnection().isConnected(LeaveForm.this)) {
                // Makes the shared dialog non-cancelable for the rest of this screen's life. This
                // method never calls show.
                progress.setCancelable(false);
                //progress dialog bar, spinner
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage("Please Wait...");
                StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "Get_Leave_Reason",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progress.dismiss();
                                System.out.println("the resdata-->" + response);
                                try {
                                    // Volley's StringRequest decodes as ISO-8859-1 when no charset
                                    // header is present. Re-encoding to those bytes and decoding
                                    // as UTF-8 recovers multi-byte characters in reason names.
                                    String response1 = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    JSONObject jsonobject;


                                    jsonobject = new JSONObject(response1);

                                    JSONArray linee = jsonobject.getJSONArray("Data");

                                    // The arrays are one longer than the server list because of
                                    // the placeholder. For example, three reasons give length 4,
                                    // with server entry l stored at l + 1.
                                    remark = new String[linee.length() + 1];
                                    remarkid = new String[linee.length() + 1];
                                    remark[0] = "Select Reason";
                                    remarkid[0] = "0";
                                    for (int l = 0; l < linee.length(); l++) {
                                        JSONObject c = linee.getJSONObject(l);


                                        // getString throws if "Remark" or "ID" is missing. The
                                        // catch below then reports the error and the spinner keeps
                                        // no adapter.
                                        final String type = c.getString("Remark");
                                        final String idd = c.getString("ID");

                                        remark[l + 1] = type;
                                        remarkid[l + 1] = idd;


                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                            reasonspinner.setVisibility(View.VISIBLE);
                                            // The adapter is set before the listener is attached.
                                            // The spinner's first selection callback then reports
                                            // position 0, which resets remarkiddata to "0".
                                            setReasonAdapter();
                                            reasonspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                    try {
                                                        progress.dismiss();

                                                        // Get selected row data to show on screen

                                                        remarkdata = remark[i];
                                                        // Position i indexes both arrays, so picking the
                                                        // placeholder sets remarkiddata back to "0".
                                                        remarkiddata = remarkid[i];
                                                        // Only the reason whose id is "11" reveals the
                                                        // free-text box. Text already typed stays in the box
                                                        // while it is hidden and is still stored on submit.
                                                        if (remarkiddata.equalsIgnoreCase("11")) {
                                                            reasonlayout.setVisibility(View.VISIBLE);
                                                        } else {
                                                            reasonlayout.setVisibility(View.GONE);
                                                        }

                                                    } catch (final Exception e) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progress.dismiss();

                                                            }
                                                        });
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progress.dismiss();
                                                            }
                                                        });

                                                    }
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                }
                                            });

                                        }
                                    });

                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {


                                            DeviceInfo deviceInfo = new DeviceInfo(LeaveForm.this, e.toString(), TAG + ",get_visit_completed");
                                            deviceInfo.getTelephony();
                                            deviceInfo.sendData();
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // The "slow internet" dialog is shown for every error. A second
                                // dialog follows only when the error carries a response body.
                                AlertDialog.Builder builder = new AlertDialog.Builder(LeaveForm.this);
                                builder.setTitle("");
                                builder.setMessage("Your Internet is slow , Please try again ...");
                                builder.setCancelable(true);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });


                                builder.show();
                                NetworkResponse response = error.networkResponse;
                                try {
                                    System.out.println("val of error before if is " + error);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (response != null) {
                                    try {
                                        progress.dismiss();
                                        System.out.println("val of response is in try");
                                        // Decodes the error body with the charset from its
                                        // headers, then reads its "message" field. If the body is
                                        // not JSON or has no "message", the exception is only
                                        // printed.
                                        String res = new String(response.data,
                                                HttpHeaderParser.parseCharset(response.headers));
                                        System.out.println("val of response is " + res);
                                        JSONObject obj = new JSONObject(res);
                                        String message = obj.getString("message");
                                        new AlertDialog.Builder(LeaveForm.this)
                                                .setCancelable(false)
                                                .setMessage(message)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();

                                                    }
                                                }).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();

                        // The reason list is requested with type "1" and the API key from
                        // resources.
                        map.put("type", "1");
                        map.put("api_key", getString(R.string.apikey));

                        return map;
                    }
                };

                // This request goes through the shared MySingleton queue without the "Leaveform"
                // tag that the submit calls carry.
                RequestQueue requestQueue = MySingleton.getInstance().getRequestQueue();
                // Volley delivers the response listener on the main thread.
                requestQueue.add(stringRequest);
            }
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    DeviceInfo deviceInfo = new DeviceInfo(LeaveForm.this, e.toString(), TAG + ", SpinnerDistrict");
                    deviceInfo.getTelephony();
                    deviceInfo.sendData();
                }
            });
        }

    }

    /**
     * Builds the spinner adapter directly over the remark array. It must run after
     * loadLeaveReasons has filled that array, because a null array would leave the adapter with
     * nothing to show.
     */
    private void setReasonAdapter() {
        try {
            // Creating adapter for spinner
            segmentadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, remark);
            reasonspinner.setAdapter(segmentadapter);
            // Drop down layout style - list view with radio button
            segmentadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    // Reports failures with its own fixed context label, separate from the other
                    // handlers in this class.
                    DeviceInfo deviceInfo = new DeviceInfo(LeaveForm.this, e.toString(), "ListofMemberFragment, On array district");
                    deviceInfo.getTelephony();
                    deviceInfo.sendData();
                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }


    /**
     * Returns the position of the first item whose text matches while ignoring case. When nothing
     * matches it returns 0, which is also the placeholder position in the reason spinner.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
