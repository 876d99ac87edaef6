/*
 * Shows the signed-in user's student leave requests in a searchable list and lets the user act on
 * each row: open the leave form, cancel a leave with a reason, or confirm a student's entry.
 * onCreate starts the first loads, and a Handler chain then reloads the list and the stored
 * statuses every 90 s until onDestroy. Every Volley request except the update notice carries TAG,
 * so cancelling by TAG drops it. studentDetail_ArrayList holds the loaded rows and
 * filteredstudentDetail_ArrayList the rows the RecyclerAdapter binds; the search box and
 * showStudentDataList() rebuild the second from the first. An NFC tag scanned while this screen is
 * in front arrives through onNewIntent, its hex ID is looked up on the server, and each matching
 * row opens in ViewStudentData.
 */
package app.bribenex.pathways_residentapp.ACTIVITIES;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bribenex.pathways_residentapp.CONSTANTS.DateTime;
import app.bribenex.pathways_residentapp.CONSTANTS.DbHelper;
import app.bribenex.pathways_residentapp.CONSTANTS.DeviceInfo;
import app.bribenex.pathways_residentapp.CONSTANTS.ErrorAlert;
import app.bribenex.pathways_residentapp.CONSTANTS.InfoAlert;
import app.bribenex.pathways_residentapp.CONSTANTS.MySingleton;
import app.bribenex.pathways_residentapp.CONSTANTS.NetworkConnection;
import app.bribenex.pathways_residentapp.CONSTANTS.NoNetworkAlert;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class Allowedsection extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Rows from the last loadLeaveRequests() reply that had any rows. The search box filters from
     * this list and showStudentDataList() copies it whole; a reply of exactly {"Data":[]} empties
     * it.
     */
    ArrayList<StudentDetailsS> studentDetail_ArrayList = new ArrayList<>();
    /**
     * The rows the adapter binds. Positions in onBindViewHolder and in every row click handler
     * index into this list, so a position always means a row of this list, not of
     * studentDetail_ArrayList. The search box and showStudentDataList() clear and refill it before
     * installing a new RecyclerAdapter.
     */
    ArrayList<StudentDetailsS> filteredstudentDetail_ArrayList = new ArrayList<>();
    /**
     * Hex ID of the last scanned NFC tag, bytes separated by spaces as getHex() builds them.
     * lookUpTag() sends it and openTagStudents() passes it on; it is reset to an empty string when
     * the lookup finds nothing or fails.
     */
    String tagId;
    TextView version;
    String versionName;
    EditText searchmembers;
    List<StudentDetailsS> studentDetail_ArrayList5;
    TextView countt;
    /**
     * The update notice dialog, kept in a field so that the Not now and Update button listeners,
     * created later inside the same Runnable, can dismiss it.
     */
    Dialog dialog;
    /**
     * Shared by logout, leave cancellation and entry confirmation. Each of these assigns a new
     * request here before queuing it, so the field only ever refers to the most recent of them.
     */
    StringRequest strRequest;
    public static final String TAG = "Allowedsection";
    DbHelper db;
    LinearLayout empty_image;
    List<StudentDetailsS> studentDetail_ArrayList0,studentDetail_ArrayList3,studentDetail_ArrayList01,studentDetail_ArrayList2;
    /**
     * Modal wait dialog shown while the list, a tag lookup, logout, a cancellation or an entry
     * confirmation is pending. It can't be closed by touching outside it; closing it with back
     * runs the cancel listener set in onCreate.
     */
    ProgressDialog progress;
    SharedPreferences preferences;
    /**
     * Device ID read in onCreate, or an empty string when TelephonyManager returns null. Both list
     * requests send it as deviceid.
     */
    String deviceid;
    Handler mHandler;
    Timer mTimer;
    /**
     * Initial timeout in milliseconds for logout, leave cancellation and entry confirmation. The
     * list, tag and configuration requests use 600 000 ms instead.
     */
    int socketTimeout = 30000;
    /**
     * A reusable alert with a single neutral Ok button; showMessage() fills in its title and text,
     * which onCreate uses for the no-NFC notice.
     */
    private AlertDialog mDialog;
    /**
     * Null when the device has no NFC hardware. onResume and onPause check for null before
     * enabling or disabling foreground dispatch.
     */
    private NfcAdapter mAdapter;
    /**
     * The intent NFC foreground dispatch fires. FLAG_ACTIVITY_SINGLE_TOP brings it to this running
     * instance through onNewIntent rather than starting a second copy of the screen.
     */
    private PendingIntent mPendingIntent;
    TelephonyManager tm;
    Integer statuscount = 0;
    /**
     * Last AllowLeavePermission read from Get_Configuration. onCreateOptionsMenu applies the value
     * it has just parsed to the menu, while getconfig() only stores it here.
     */
    Integer allowdsection = 1;
    /**
     * The shared queue taken from MySingleton, used only to add the update notice request.
     */
    RequestQueue requestQueue;


    /**
     * Sets the version label before anything else, so it appears even offline or while the
     * phone-state permission is pending. With a network, it reads the device ID, prepares the
     * progress dialog, NFC, the list and the search box, sends the first requests and schedules
     * the reload chain. Any exception in the method ends up in the catch at the bottom, which
     * closes the wait dialog and reports the error through DeviceInfo when online.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allowedsection);

        try {

            // If the package lookup fails, versionName stays null and the label reads "Version :
            // null", since string concatenation writes null as text.
            try {
                versionName = getApplicationContext().getPackageManager()
                        .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            version = findViewById(R.id.version);
            version.setText("Version : " + versionName);


            // Offline, none of the setup inside this branch runs: no progress dialog, database,
            // list, search box, NFC or reload chain is created.
            if (new NetworkConnection().isConnected(Allowedsection.this)) {

                // TelephonyManager is fetched before the permission check because getDeviceId()
                // below needs it once the permission is held.
                tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);


                try {
                    versionName = getApplicationContext().getPackageManager()
                            .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Without READ_PHONE_STATE, onCreate asks for it and stops here. progress, db, the
                // search box, the NFC intent, the first loads, the polling, getconfig() and the store
                // version check are set up when onRequestPermissionsResult reruns it.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                    return;
                }
                // getDeviceId() is called twice, once for the test and once for the value. A null
                // result becomes an empty string, which both list requests then send as deviceid.
                if (tm.getDeviceId() != null) {
                    deviceid = tm.getDeviceId();
                } else {

                    deviceid = "";

                }
                // The database helper comes from DbHelper.getInstance(); it is fetched again
                // further down and in logout(), always through the same method.
                db = DbHelper.getInstance(this);

                progress = new ProgressDialog(this);
                progress.setMessage("Please wait...");
                progress.setCanceledOnTouchOutside(false);

                empty_image = findViewById(R.id.empty_image);

                // Closing the wait dialog with back cancels every request tagged TAG, not just the
                // one it was shown for. Volley delivers nothing for a cancelled request, so the
                // list, tag, logout and row requests in flight all stop without callbacks.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        MySingleton.getInstance().cancelPendingRequests(TAG);
                    }
                });

                mDialog = new AlertDialog.Builder(this).setNeutralButton("Ok", null).create();
                // NfcAdapter.getDefaultAdapter returns null on devices without NFC. The notice is
                // shown but setup continues, so the leave list still works without a reader.
                mAdapter = NfcAdapter.getDefaultAdapter(this);
                if (mAdapter == null) {
                    showMessage(R.string.error, R.string.no_nfc);
                }

                // All user data on this screen comes from the private "Login" preferences: UserID
                // for requests, LastLoginID for the user-change check below, and the keys handed
                // to LeaveForm and ChangePassword.
                preferences = getSharedPreferences("Login", MODE_PRIVATE);

                // When the stored LastLoginID differs from UserID, ignoring case, the local table
                // is cleared through deletedta() before any load. Both default to an empty string,
                // so when neither key is stored they match and nothing is deleted; stored values
                // "12" and "15" would differ and clear it.
                if (!preferences.getString("LastLoginID", "").equalsIgnoreCase(preferences.getString("UserID", ""))) {
                    db = DbHelper.getInstance(this);
                    db.open();
                    db.deletedta();
                    db.close();
                }



                countt = findViewById(R.id.countt);

                recyclerView = findViewById(R.id.recyclerView);
                // A vertical LinearLayoutManager; rows come from R.layout.allowedsectiondata,
                // inflated by RecyclerAdapter.
                recyclerView.setLayoutManager(new LinearLayoutManager(this));


                mPendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);


                searchmembers = findViewById(R.id.searchmembers);
                // Filtering runs in onTextChanged on every edit, over all loaded rows. An empty
                // box shows every loaded row again. Rows that arrive from a later reload are shown
                // through showStudentDataList(), which does not apply the text still in the box.
                searchmembers.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


                        // Example: with the query "7a", a row whose class is "7A" matches and so
                        // does a roll number "07A2", while a row with name, roll and class that
                        // contain neither text is left out.
                        if (charSequence.toString().length() > 0) {
                            // names are compared in lower case, so the query is lowered as well
                            String query = charSequence.toString().toLowerCase();
                            filteredstudentDetail_ArrayList.clear();
                            for (int i = 0; i < studentDetail_ArrayList.size(); i++) {

                                // Each of the three fields is lower-cased once here and again in
                                // the condition below; contains() then compares plain substrings,
                                // so the query matches anywhere in a field, not just at its start.
                                String name = studentDetail_ArrayList.get(i).getName().toLowerCase();
                                String rollno = studentDetail_ArrayList.get(i).getRoll_no().toLowerCase();
                                String classname = studentDetail_ArrayList.get(i).getClass_name().toLowerCase();


                                // A row matches on name, roll number or class. Each keystroke
                                // installs a new adapter over the filtered list and updates countt.
                                if (name.toLowerCase().contains(query) || rollno.toLowerCase().contains(query)
                                        || classname.toLowerCase().contains(query)) {

                                    filteredstudentDetail_ArrayList.add(studentDetail_ArrayList.get(i));
                                }
                            }

                            recyclerView.setAdapter(new RecyclerAdapter());
                        } else {

                            // An empty box restores a full copy of the loaded rows, not a
                            // reference to the same list, so later clears of the filtered list
                            // leave studentDetail_ArrayList intact.
                            filteredstudentDetail_ArrayList.clear();
                            filteredstudentDetail_ArrayList.addAll(studentDetail_ArrayList);
                            recyclerView.setAdapter(new RecyclerAdapter());
                        }
                        // The count label always shows how many rows the current filter keeps,
                        // e.g. 3 when three of ten loaded rows match.
                        countt.setText(String.valueOf(filteredstudentDetail_ArrayList.size()));

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                // loadLeaveRequests() shows the wait dialog; refreshStoredStatuses() right after
                // sends its own request without showing anything, and both replies may arrive in
                // either order.
                loadLeaveRequests();

                refreshStoredStatuses();
                mHandler = new Handler();

                // The first automatic reload runs 30 s after onCreate. From then on,
                // doTheAutoRefreshdata() repeats it, until onDestroy.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        doTheAutoRefreshdata();
                    }
                }, 30000);

                db = DbHelper.getInstance(this);
                db.open();


                // Sent once per onCreate; its reply is only logged, and the reload chain does not
                // repeat it.
                requestleaverequest();


            } else {
                // Only this alert shows offline. getconfig() below then checks the network itself
                // and shows the same alert again, and the version check still runs.
                new ErrorAlert(Allowedsection.this, "Please check your network connection");
            }
            // getconfig() and the store version check run after both branches, but not when the
            // permission check above returned early; they run on the rerun that follows a granted
            // permission.
            getconfig();

            new GooglePlayStoreAppVersionNameLoader().execute();
        } catch (final Exception e) {
            e.printStackTrace();

            // progress is still null when the exception came before it was created.
            if (progress != null) {
                progress.dismiss();
            }
            // onCreate already runs on the UI thread, so runOnUiThread executes this Runnable at
            // once rather than queuing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        // DeviceInfo receives the exception text and a label naming where it
                        // happened. getTelephony() is called before sendData(), the same order
                        // every error report in this class uses.
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection,  oncreate");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }

    /**
     * Foreground dispatch is enabled only when online and when the device has NFC. With NFC
     * switched off the settings prompt appears, but dispatch is still enabled, so tags are picked
     * up once the user turns it on and comes back.
     */
    @Override
    public void onResume() {
        super.onResume();


        if (new NetworkConnection().isConnected(getApplicationContext())) {
            if (mAdapter != null) {
                if (!mAdapter.isEnabled()) {
                    showWirelessSettingsDialog();
                }
                // With null filters and tech lists, foreground dispatch sends this activity every
                // tag as ACTION_TAG_DISCOVERED, which resolveIntent() accepts.
                mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
            }
        } else {
            new ErrorAlert(Allowedsection.this, "Please check your network connection");
        }

    }


    /**
     * Foreground dispatch must be disabled before the activity pauses, which both branches do; the
     * pending-request cancellation happens only when online.
     */
    @Override
    public synchronized void onPause() {
        super.onPause();
        if (new NetworkConnection().isConnected(getApplicationContext())) {
            // Cancelled requests deliver no response, so list reloads, tag lookups and row
            // requests in flight are dropped when the screen leaves the front. The reload chain
            // itself keeps posting new requests while paused.
            MySingleton.getInstance().cancelPendingRequests(TAG);
            if (mAdapter != null) {
                mAdapter.disableForegroundDispatch(this);
            }
        } else {
            // Dispatch may have been enabled while the network was up; it is released all the same.
            if (mAdapter != null) {
                mAdapter.disableForegroundDispatch(this);
            }
            new ErrorAlert(Allowedsection.this, "Please check your network connection");
        }
    }

    /**
     * OK opens the system NFC settings screen; Cancel only closes the dialog. A new dialog is
     * built on each call, so each onResume with NFC off shows one.
     */
    private void showWirelessSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nfc_disabled);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.create().show();
    }

    /**
     * Refreshes the Status of locally stored rows by ID. Sends the same parameters as
     * loadLeaveRequests().
     */
    public void refreshStoredStatuses() {
        try {
            if (new NetworkConnection().isConnected(Allowedsection.this)) {

                // Posts to SendData_Warden_residence_Parent and only updates the local table;
                // nothing on screen changes from this reply.
                StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "SendData_Warden_residence_Parent",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Only the exact text {"Data":[]} is skipped before parsing. A
                                    // reply that isn't JSON throws in the JSONObject constructor
                                    // and lands in the catch below, which shows its message.
                                    if (!response.equalsIgnoreCase("{\"Data\":[]}")) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray jsonArray;
                                        jsonArray = jsonObject.getJSONArray("Data");
                                        int count = jsonArray.length();
                                        if (count > 0) {
                                            // Each row's Status is stored by its ID through
                                            // updateStudentStatus, with the database opened and
                                            // closed around every row.
                                            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                                db.open();
                                                // getInt("ID") and getString("Status") throw when a
                                                // row lacks either key; the catch then stops the
                                                // loop, so rows before the bad one keep their new
                                                // Status and rows after it are not updated.
                                                db.updateStudentStatus(jsonObject1.getInt("ID"), jsonObject1.getString("Status"));
                                                db.close();
                                            }
                                        }
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                    new ErrorAlert(Allowedsection.this, e.toString());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // This request never shows the wait dialog itself; dismissing it
                                // here also closes a wait started by loadLeaveRequests() that may
                                // still be pending.
                                progress.dismiss();
                                new ErrorAlert(Allowedsection.this, error.toString() + "  Error");

                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        try {

                            Log.e(deviceid + "  " + preferences.getString("UserID", "") + "  " + versionName, "deviceiddd21");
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
                // 600 000 ms for the first attempt; DefaultRetryPolicy adds the current timeout
                // times the backoff multiplier of 1 for the single default retry, giving 1 200 000
                // ms.
                RetryPolicy policy = new DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                strRequest.setRetryPolicy(policy);

                strRequest.setTag(TAG);

                // Queued under TAG, so the progress dialog's cancel listener and onPause can
                // remove it.
                MySingleton.getInstance().addToRequestQueue(strRequest, TAG);

            } else {
                new ErrorAlert(Allowedsection.this, "Please check your network connection");
            }
        } catch (final Exception e) {

            e.printStackTrace();
            progress.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();

                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection,  allowedsection1");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }


    }

    /**
     * Posts UserID and the api key to Refresh_Leave_Requests. The reply is only logged and no
     * screen state depends on it, and unlike the list loads it touches no progress dialog.
     */
    public void requestleaverequest() {

        try {
            if (new NetworkConnection().isConnected(Allowedsection.this)) {
                StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "Refresh_Leave_Requests",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.e(response, "helo113");

                                } catch (final Exception e) {
                                    e.printStackTrace();

                                    Log.e(e.toString(), "deviceiddd21");

                                    new ErrorAlert(Allowedsection.this, e.toString());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request shows the error text but leaves the wait dialog
                                // as it is, since this request never showed it.
                                new ErrorAlert(Allowedsection.this, error.toString() + "  Error");
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        try {
                            params.put("UserID", preferences.getString("UserID", ""));
                            params.put("api_key", getResources().getString(R.string.apikey));
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                        return params;
                    }
                };
                RetryPolicy policy = new DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                strRequest.setRetryPolicy(policy);

                strRequest.setTag(TAG);

                MySingleton.getInstance().addToRequestQueue(strRequest, TAG);

            } else {
                new ErrorAlert(Allowedsection.this, "Please check your network connection");
            }
        } catch (final Exception e) {
            e.printStackTrace();


            // Reports the exception through DeviceInfo when online; nothing on screen changes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection,  allowedsection1");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }


    /**
     * Fetches the user's leave rows, rebuilds studentDetail_ArrayList from them and shows them
     * through showStudentDataList(). The wait dialog shown after queuing is closed by
     * showStudentDataList(), by the empty-reply branch or by either error path.
     */
    public void loadLeaveRequests() {
        try {
            if (new NetworkConnection().isConnected(Allowedsection.this)) {
                Log.e("hello", "helo113");

                StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "SendData_Warden_residence_Parent_new_v2 ",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.e(response, "helo1138");

                                    // An exact empty reply clears the loaded rows, the list on
                                    // screen and its count, and dismisses the progress dialog.
                                    if (response.equalsIgnoreCase("{\"Data\":[]}")) {
                                        progress.dismiss();
                                        studentDetail_ArrayList.clear();
                                        showStudentDataList();

                                    } else {

                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray jsonArray;
                                        jsonArray = jsonObject.getJSONArray("Data");
                                        int count = jsonArray.length();
                                        if (count > 0) {
                                            // The old rows are cleared before parsing, so each
                                            // reload replaces the list rather than appending to
                                            // it.
                                            studentDetail_ArrayList.clear();
                                            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                                StudentDetailsS helper = new StudentDetailsS();

                                                // getInt and getString throw when a key is missing,
                                                // ending the whole parse in the catch below; the
                                                // optInt ids further down fall back to 0 instead of
                                                // throwing.
                                                helper.setId(jsonObject1.getInt("ID"));
                                                helper.setStudentImage(jsonObject1.getString("StudentPhoto"));
                                                helper.setName(jsonObject1.getString("Name"));
                                                helper.setRoll_no(jsonObject1.getString("Scholar_No"));
                                                helper.setClass_name(jsonObject1.getString("Class"));

                                                helper.setFatherName(jsonObject1.getString("FatherName"));

                                                helper.setfromdate(jsonObject1.getString("FromDate"));

                                                helper.settodate(jsonObject1.getString("ToDate"));
                                                // LeaveRequestId is stored through
                                                // setpermissiongivenby. The edit button copies it to
                                                // the editstatus preference, and the cancel request
                                                // sends it back as LeaveRequestId.
                                                helper.setpermissiongivenby(jsonObject1.getString("LeaveRequestId"));
                                                helper.setpermissiondate(jsonObject1.getString("PermissionDate"));
                                                // Remark goes into outgard; the edit button hands it
                                                // to LeaveForm as the remarkss preference.
                                                helper.setoutgard(jsonObject1.getString("Remark"));
                                                helper.setoutguarddate(jsonObject1.getString("O_Gaurddate"));
                                                helper.setentryguard(jsonObject1.getString("Entry_Guard"));
                                                helper.setguardentrydate(jsonObject1.getString("I_GaurdEntrydate"));
                                                helper.setentryconfirmedby(jsonObject1.getString("Entry_Confirmed_By"));

                                                helper.setentryconfirmdate(jsonObject1.getString("Entry_CondirmDate"));
                                                // Status is kept as text; RecyclerAdapter compares
                                                // it with "1", "2", "3" and "6" to choose the row's
                                                // buttons and colours.
                                                helper.setcurrentstatus(jsonObject1.getString("Status"));
                                                // The numeric Userid goes through setStatus. optInt
                                                // returns the fallback 0 when a key is absent or its
                                                // value can't be read as a number, e.g. "" gives 0.
                                                helper.setStatus(jsonObject1.optInt("Userid", 0));
                                                helper.setpermissiongivenuser(jsonObject1.optInt("Permission_GivenBy_UserId", 0));
                                                helper.setoutguard(jsonObject1.optInt("Out_Guardid", 0));
                                                helper.setentryguardid(jsonObject1.optInt("Entry_Guardid", 0));
                                                helper.setentryconfirmedbyid(jsonObject1.optInt("Entry_Confirmed_byId", 0));


                                                // savedate is the phone's date at parse time from
                                                // DateTime, while finaldate and finaltime come from
                                                // the server.
                                                helper.setsavedate(new DateTime().getDate());
                                                helper.setfinaldate(jsonObject1.getString("Date"));

                                                helper.setfinaltime(jsonObject1.getString("Time"));

                                                studentDetail_ArrayList.add(helper);


                                            }

                                            // Called only when the reply has at least one row;
                                            // showStudentDataList() also closes the wait dialog.
                                            showStudentDataList();
                                        }
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    // The wait dialog closes here because showStudentDataList() is
                                    // never reached when parsing fails.
                                    progress.dismiss();

                                    Log.e(e.toString(), "deviceiddd21");

                                    new ErrorAlert(Allowedsection.this, e.toString());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progress.dismiss();
                                new ErrorAlert(Allowedsection.this, error.toString() + "  Error");

                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        try {

                            Log.e(deviceid + "  " + preferences.getString("UserID", "") + "  " + versionName, "deviceiddd21");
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
                RetryPolicy policy = new DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                strRequest.setRetryPolicy(policy);

                strRequest.setTag(TAG);

                MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
                // The wait dialog is shown after the request is queued. Volley posts responses to
                // the main thread, so no reply can be handled before this method returns and
                // show() has run.
                progress.show();
            } else {
                new ErrorAlert(Allowedsection.this, "Please check your network connection");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The catch runs on the UI thread, so this Runnable runs at once.
                    progress.dismiss();


                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection,  allowedsection");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }


    }

    /**
     * Copies every loaded row into the shown list and switches between the list and empty_image.
     * With no rows, the count reads 0 and the list is hidden; with rows, a new adapter is
     * installed and the count shows their number, e.g. 5.
     */
    private void showStudentDataList() {
        try {

            // Closed first so the wait ends even if the view updates below throw.
            progress.dismiss();
            filteredstudentDetail_ArrayList.clear();
            for (StudentDetailsS ds : studentDetail_ArrayList) {
                filteredstudentDetail_ArrayList.add(ds);
            }

            if (filteredstudentDetail_ArrayList.size() > 0) {
                empty_image.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                countt.setText(String.valueOf(filteredstudentDetail_ArrayList.size()));
                recyclerView.setAdapter(new RecyclerAdapter());

            } else {
                countt.setText(String.valueOf(0));
                empty_image.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (final Exception e) {
            // Dismissing here covers a throw before the first dismiss; dismissing a dialog that
            // isn't showing has no effect.
            progress.dismiss();
            e.printStackTrace();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();


                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection,  show showing list");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }

    }

    /**
     * Both leave menu items start visible; a Get_Configuration request then narrows them when its
     * reply arrives. Example: AllowLeavePermission 2 hides allowedtoindivitual and shows
     * allowedtoall, 3 shows both, and any value outside 1 to 3 leaves both as they were.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_item, menu);
        MenuItem item = menu.findItem(R.id.allowedtoindivitual);
        MenuItem itemm = menu.findItem(R.id.allowedtoall);
        item.setVisible(true);
        itemm.setVisible(true);


        try {
            if (new NetworkConnection().isConnected(Allowedsection.this)) {

                StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "Get_Configuration",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (!response.equalsIgnoreCase("{\"Data\":[]}")) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray jsonArray;
                                        jsonArray = jsonObject.getJSONArray("Data");
                                        int count = jsonArray.length();
                                        if (count > 0) {
                                            // Each row applies its own value, so when Data has
                                            // several rows the last one decides the menu.
                                            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                                allowdsection = jsonObject1.getInt("AllowLeavePermission");

                                                if (allowdsection == 1) {
                                                    item.setVisible(true);
                                                    itemm.setVisible(false);
                                                } else if (allowdsection == 2) {
                                                    item.setVisible(false);
                                                    itemm.setVisible(true);
                                                } else if (allowdsection == 3) {
                                                    item.setVisible(true);
                                                    itemm.setVisible(true);
                                                }
                                            }
                                        }
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    // A reply without AllowLeavePermission, or not JSON at all,
                                    // ends here, showing the exception text and leaving both items
                                    // visible.
                                    progress.dismiss();
                                    new ErrorAlert(Allowedsection.this, e.toString());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progress.dismiss();
                                new ErrorAlert(Allowedsection.this, error.toString() + "  Error");

                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        try {
                            params.put("api_key", getResources().getString(R.string.apikey));
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                        return params;
                    }
                };
                RetryPolicy policy = new DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                strRequest.setRetryPolicy(policy);

                strRequest.setTag(TAG);

                MySingleton.getInstance().addToRequestQueue(strRequest, TAG);

            } else {
                new ErrorAlert(Allowedsection.this, "Please check your network connection");
            }
        } catch (final Exception e) {

            e.printStackTrace();
            progress.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection,  allowedsection1");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }


        // The menu is returned before the configuration reply arrives, so the items first appear
        // in their default visible state.
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Each branch checks the network first. Most start another activity and finish this one;
     * myallowedsection and refresh both restart this screen, so onCreate reloads everything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.myallowedsection:
                if (new NetworkConnection().isConnected(Allowedsection.this)) {
                    Intent intent = new Intent(Allowedsection.this, Allowedsection.class);
                    startActivity(intent);
                    finish();
                } else {
                    new NoNetworkAlert(Allowedsection.this);
                }
                break;

            // The individual leave item opens TobeDropReportActivity and closes this screen.
            case R.id.allowedtoindivitual:
                if (new NetworkConnection().isConnected(Allowedsection.this)) {
                    Intent intent = new Intent(Allowedsection.this, TobeDropReportActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    new NoNetworkAlert(Allowedsection.this);
                }
                break;

            // Writes the same Login preferences the row buttons write before LeaveForm: statusss
            // "2" with student ID 0 and empty name, roll number and remarks, where the row buttons
            // write "1" or "3" with the row's own values.
            case R.id.allowedtoall:
                if (new NetworkConnection().isConnected(Allowedsection.this)) {
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString("statusss","2");
                    editor.putInt("studentid",0);
                    editor.putString("namee","");
                    editor.putString("studentrollnumber","");
                    editor.putString("remarkss","");
                    // apply() updates the in-memory preferences immediately, so LeaveForm reads
                    // the new values even before they reach disk.
                    editor.apply();


                    Intent intent = new Intent(Allowedsection.this, LeaveForm.class);

                    startActivity(intent);
                    finish();

                } else {
                    new NoNetworkAlert(Allowedsection.this);
                }
                break;
            case R.id.refresh:
                try {
                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        Intent back = new Intent(Allowedsection.this, Allowedsection.class);
                        startActivity(back);
                        finish();
                    } else {
                        new NoNetworkAlert(Allowedsection.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Opens DownloadDataClass and closes this screen; offline shows the network alert
            // instead of NoNetworkAlert.
            case R.id.download:
                if (new NetworkConnection().isConnected(Allowedsection.this)) {
                    Intent back = new Intent(Allowedsection.this, DownloadDataClass.class);
                    startActivity(back);
                    finish();
                } else {
                    new ErrorAlert(Allowedsection.this, "Please check your network connection");
                }
                break;

            // Logout asks for confirmation first; only Yes calls logout(), which waits for the
            // server before clearing anything.
            case R.id.logout:

                try {
                    if (new NetworkConnection().isConnected(Allowedsection.this)) {
                        new AlertDialog.Builder(Allowedsection.this)
                                .setTitle("")
                                .setMessage("Do you want to logout?")
                                .setCancelable(true)
                                .setNegativeButton("No", null)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        logout();
                                    }
                                }).create().show();
                    } else {
                        new ErrorAlert(Allowedsection.this, "Please check your network connection");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // On Yes, Username and UserID are written back with their current values and
            // statuspassword is set to "0" before ChangePassword opens and this screen finishes.
            case R.id.changepassword:
                try {
                    if (new NetworkConnection().isConnected(Allowedsection.this)) {
                        new AlertDialog.Builder(Allowedsection.this)
                                .setTitle("")
                                .setMessage("Do you want to Change the Password ?")
                                .setCancelable(true)
                                .setNegativeButton("No", null)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("Username", preferences.getString("Username", ""));
                                        editor.putString("UserID", preferences.getString("UserID", ""));
                                        editor.putString("statuspassword", "0");

                                        editor.apply();
                                        Intent intent = new Intent(Allowedsection.this, ChangePassword.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).create().show();
                    } else {
                        new NoNetworkAlert(Allowedsection.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // Opens the privacy policy in an external viewer through ACTION_VIEW; this screen
            // stays open behind it.
            case R.id.privacypolicy:
                try {
                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        String url = "http://school-portal.example/privacypolicy.html";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                    } else {
                        new NoNetworkAlert(Allowedsection.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts loginid, Usertype and userid to logout_New and shows the wait dialog. Only a JSON
     * reply with Status "Success", in any case, clears the local table and the login preferences
     * and opens LogIn. Any other Status shows the server's Message and leaves the user signed in,
     * and a reply that isn't JSON shows "Error".
     */
    private void logout() {
        try {
            strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "logout_New",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(response, "responseee");
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progress.dismiss();
                                new ErrorAlert(Allowedsection.this, "Error");
                                return;
                            }
                            if (jsonObject.optString("Status").equalsIgnoreCase("Success")) {
                                try {
                                    // The local table is cleared through deletedta(), the same
                                    // call onCreate makes when another user has signed in.
                                    db = DbHelper.getInstance(Allowedsection.this);
                                    db.open();
                                    db.deletedta();
                                    db.close();
                                    // The login keys are set to empty strings rather than removed,
                                    // so every getString with an empty default in this class reads
                                    // them the same way either way.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("Username", "");
                                    editor.putString("UserID", "");
                                    editor.putString("UserType", "");
                                    editor.putString("RouteNo", "");
                                    editor.putString("Start", "");
                                    editor.putString("End", "");
                                    editor.putString("LastLoginID", "");
                                    editor.putString("statuspassword", "");
                                    editor.apply();
                                    Toast.makeText(getApplicationContext(), "Logged out", Toast.LENGTH_LONG).show();

                                    Intent back = new Intent(Allowedsection.this, LogIn.class);
                                    startActivity(back);
                                    finish();
                                    progress.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } else {
                                progress.dismiss();
                                new ErrorAlert(Allowedsection.this, jsonObject.optString("Message"));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error is shown only while the wait dialog is up; if it was
                            // closed by something else first, the failure passes silently.
                            if (progress.isShowing()) {
                                progress.dismiss();
                                new ErrorAlert(Allowedsection.this, "Error");
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    try {
                        params.put("loginid", preferences.getString("loginidd", ""));
                        params.put("Usertype", preferences.getString("UserType", ""));
                        params.put("userid", preferences.getString("UserID", ""));

                        params.put("api_key", getResources().getString(R.string.apikey));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    return params;
                }
            };
            // 30 000 ms for the first attempt and 60 000 ms for the single retry, the backoff
            // multiplier of 1 doubling it.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strRequest.setRetryPolicy(policy);

            strRequest.setTag(TAG);

            MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
            progress.show();
        } catch (final Exception e) {
            // The failure alert shows before the report; the Runnable runs at once because this
            // method is called from a dialog click on the UI thread.
            new ErrorAlert(Allowedsection.this, "Error");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();

                    if (new NetworkConnection().isConnected(getApplicationContext())) {


                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection, logout");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }


    /**
     * Each run posts the next one, so reloads follow at 30 s, 120 s, 210 s and so on after
     * onCreate. Each reload sends both list requests. onDestroy removes the pending one.
     */
    public void doTheAutoRefreshdata() {
        // Each call posts exactly one task, and that task calls this method again, so there is
        // never more than one pending reload. The chain runs on while the screen is paused or
        // behind another app, since only onDestroy removes it.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // Each reload shows the wait dialog through loadLeaveRequests(), even when the
                // user is typing in the search box.
                loadLeaveRequests();

                refreshStoredStatuses();

                doTheAutoRefreshdata();
            }
        }, 90000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Passing null removes every pending callback and message on this Handler, ending the
            // reload chain. mHandler is null when onCreate returned before creating it.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Request code 1 is the only one this screen uses, so the code isn't checked. An empty
     * grantResults, as when the request is interrupted, counts as refused and finishes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: onCreate runs again with it. Refused: the screen can't work without it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        } else {
            finish();
        }
    }

    /**
     * Back goes to the home screen instead of finishing, so this activity and its reload chain
     * stay alive in the background.
     */
    @Override
    public void onBackPressed() {
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(a);
    }

    /**
     * Receives the SINGLE_TOP tag intent while this instance is on top. setIntent() isn't called,
     * so getIntent() still returns the launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        resolveIntent(intent);
    }

    /**
     * mDialog is reused, so a second call replaces the title and text of the same dialog instead
     * of stacking another.
     */
    private void showMessage(int title, int message) {
        mDialog.setTitle(title);
        mDialog.setMessage(getText(message));
        mDialog.show();
    }

    /**
     * Only tag and tech discovery actions start a lookup; other intents are ignored. The network
     * check here is the only one on the tag path, because lookUpTag() doesn't check again.
     */
    private void resolveIntent(Intent intent) {

        try {
            if (new NetworkConnection().isConnected(getApplicationContext())) {

                String action = intent.getAction();

                if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                        || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
                    // EXTRA_TAG carries the Tag object the system built for the scanned tag.
                    Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    List<String> techList = Arrays.asList(tag.getTechList());
                    // tagId is replaced before the lookup, so a tag scanned while a previous
                    // lookup is pending changes what that request sends if Volley hasn't built its
                    // parameters yet.
                    tagId = dumpTagData(tag);
                    Log.e(tagId, "tagggssss");
                    lookUpTag();

                }


            } else {
                new ErrorAlert(Allowedsection.this, "Please check your network connection");
            }
        } catch (final Exception e) {

            // Any exception while reading the tag shows this alert and is then reported through
            // DeviceInfo when online.
            new ErrorAlert(Allowedsection.this, "Something went wrong! Please contact to the School Authortyhh");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection, resolve intent");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }


    /**
     * Returns the tag's ID bytes as text through getHex(); the Parcelable is cast straight to Tag.
     */
    private String dumpTagData(Parcelable p) {
        StringBuilder sb = new StringBuilder();
        Tag tag = (Tag) p;
        byte[] id = tag.getId();


        sb.append(getHex(id));
        return sb.toString();
    }

    /**
     * Each byte becomes two lower-case hex digits followed by a space. Masking with 255 turns
     * negative bytes into 0 to 255, so byte -95 gives 161, written "a1", and byte 4 gives "4"
     * padded to "04". The bytes {4, -95} give "04 a1 " with a trailing space; an empty array gives
     * "".
     */
    private String getHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= bytes.length - 1; i++) {
            int b = bytes[i] & 255;
            if (b < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(b));
            if (i >= 0) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Looks up the scanned tag for the current user. Every returned row is opened in
     * ViewStudentData by openTagStudents().
     */
    public void lookUpTag() {

        try {

            // Posts tagid, userid and the api key to
            // GetResidenceStudent_ByTagid_ByWarden_ResidentParent; the wait dialog is shown after
            // queuing.
            StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "GetResidenceStudent_ByTagid_ByWarden_ResidentParent",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The reply is parsed before the empty check, so a reply that
                                // isn't JSON throws here and reaches the "No Data Found" dialog in
                                // the catch, which restarts the screen.
                                JSONObject jsonobject = new JSONObject(response);

                                // An exact empty reply clears tagId and shows an info alert; the
                                // screen stays as it is.
                                if (response.equalsIgnoreCase("{\"Data\":[]}")) {
                                    tagId = "";
                                    progress.dismiss();

                                    new InfoAlert(Allowedsection.this, "No Data found!");
                                    return;
                                } else {


                                    Log.e("responsee", response);
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray;
                                    jsonArray = jsonObject.getJSONArray("Data");
                                    int count = jsonArray.length();
                                    // When Data is an empty array written some other way, nothing
                                    // is opened.
                                    if (count > 0) {
                                        // The scanned tag's rows go to a list of their own, so the
                                        // list the search box filters keeps the loaded leaves.
                                        tagstudentDetail_ArrayList.clear();
                                        for (int i = 0; i <= jsonArray.length() - 1; i++) {
                                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                            StudentDetailsS helper = new StudentDetailsS();

                                            helper.setId(jsonObject1.getInt("ID"));
                                            helper.setStudentImage(jsonObject1.getString("StudentPhoto"));
                                            helper.setName(jsonObject1.getString("Name"));
                                            helper.setRoll_no(jsonObject1.getString("Scholar_No"));
                                            helper.setClass_name(jsonObject1.getString("Class"));

                                            helper.setFatherName(jsonObject1.getString("FatherName"));

                                            helper.setfromdate(jsonObject1.getString("FromDate"));

                                            helper.settodate(jsonObject1.getString("ToDate"));
                                            // In this tag lookup the fields are mapped differently
                                            // from loadLeaveRequests(): currentstatus holds
                                            // LeaveRequestId, and entryguardid holds the numeric
                                            // Status, which is 0 when missing. ViewStudentData
                                            // receives them as "requestid" and "statuss", so the
                                            // two mappings have to be kept apart.
                                            helper.setcurrentstatus(jsonObject1.getString("LeaveRequestId"));

                                            helper.setentryguardid(jsonObject1.optInt("Status",0));
                                            helper.setStatus(jsonObject1.optInt("Userid",0));

                                            tagstudentDetail_ArrayList.add(helper);


                                        }
                                        // Each collected row is opened in ViewStudentData.
                                        openTagStudents();

                                    }
                                }
                            } catch (Exception e) {
                                // Any parse failure, including a missing ID or Name, clears tagId
                                // and offers "No Data Found"; OK finishes this instance and starts
                                // a fresh one, which reruns onCreate and reloads the list.
                                tagId = "";
                                e.printStackTrace();

                                progress.dismiss();
                                new android.app.AlertDialog.Builder(Allowedsection.this)
                                        .setTitle("")
                                        .setMessage("No Data Found")
                                        .setCancelable(true)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {

                                                finish();

                                                Intent back = new Intent(Allowedsection.this, Allowedsection.class);
                                                startActivity(back);
                                                finish();

                                            }
                                        }).create().show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // A failed request is handled like a failed parse: the wait closes, tagId
                        // is cleared and OK restarts the screen.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            progress.dismiss();
                            tagId = "";
                            new android.app.AlertDialog.Builder(Allowedsection.this)
                                    .setTitle("")
                                    .setMessage("No Data Found")
                                    .setCancelable(true)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                            finish();

                                            Intent back = new Intent(Allowedsection.this, Allowedsection.class);
                                            startActivity(back);
                                            finish();

                                        }
                                    }).create().show();

                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    try {
                        // The tag ID is sent exactly as getHex() built it, spaces and trailing
                        // space included.
                        params.put("tagid", tagId);
                        params.put("userid", preferences.getString("UserID", ""));
                        params.put("api_key", getResources().getString(R.string.apikey));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    return params;
                }
            };
            // 600 000 ms for the first attempt and 1 200 000 ms for the retry; closing the wait
            // dialog with back cancels it sooner.
            RetryPolicy policy = new DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strRequest.setRetryPolicy(policy);

            strRequest.setTag(TAG);

            MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
            progress.show();
        } catch (final Exception e) {
            e.printStackTrace();
            progress.dismiss();
            tagId = "";

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();


                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection,  all students");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }

    /**
     * A copy of tagstudentDetail_ArrayList made by openTagStudents() before starting screens from
     * it.
     */
    ArrayList<StudentDetailsS> openedstudentDetail_ArrayList = new ArrayList<>();
    /**
     * Filled only by lookUpTag() from the tag reply, with that lookup's own field mapping.
     */
    ArrayList<StudentDetailsS> tagstudentDetail_ArrayList = new ArrayList<>();

    /**
     * Closes the wait dialog, copies the tag rows and starts one ViewStudentData per row. Each
     * start stacks on the last, so a tag with two matching rows leaves two screens open with the
     * second on top; this screen stays underneath.
     */
    public void openTagStudents() {

        try {
            progress.dismiss();
            openedstudentDetail_ArrayList.clear();
            for (StudentDetailsS ds : tagstudentDetail_ArrayList) {
                openedstudentDetail_ArrayList.add(ds);
            }

            for (int i = 0; i < openedstudentDetail_ArrayList.size(); i++) {

                StudentDetailsS helper = openedstudentDetail_ArrayList.get(i);

                Intent intent = new Intent(Allowedsection.this, ViewStudentData.class);

                // studentid is an int extra, while statuss below is sent as a string.
                intent.putExtra("studentid", helper.getId());
                intent.putExtra("student_image", helper.getStudentImage());
                intent.putExtra("name", helper.getName());
                intent.putExtra("roll", helper.getRoll_no());
                intent.putExtra("class", helper.getClass_name());
                intent.putExtra("fromdate", helper.getfromdate());
                // "requestid" is the LeaveRequestId, which lookUpTag() stores in currentstatus.
                // "statuss" is the Status held in entryguardid, sent as a string.
                intent.putExtra("requestid", helper.getcurrentstatus());
                intent.putExtra("todatee", helper.gettodate());
                intent.putExtra("statuss", String.valueOf(helper.getentryguardid()));
                // Every screen opened here receives the same tagId.
                intent.putExtra("tagId", tagId);
                startActivity(intent);
            }
        } catch (final Exception e) {
            // A failure while starting a screen is only reported, with the wait dialog closed
            // again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();

                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection, Insert data");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }
    }


    /**
     * Binds filteredstudentDetail_ArrayList rows to allowedsectiondata row views. Visibility and
     * colours come from the Status text in currentstatus, and each click handler fetches its row
     * again by the position bound with it.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder> {
        /**
         * Shared by all rows: the latest bind, click or getParams() call assigns it. Each listener
         * therefore fetches its own row by position before using it.
         */
        StudentDetailsS helper;

        private RecyclerAdapter() {
        }

        @Override
        public Allowedsection.RecyclerAdapter.RecyclerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.allowedsectiondata, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            try {
                helper = filteredstudentDetail_ArrayList.get(position);

                holder.namee.setText(helper.getName());
                holder.scholarnumber.setText(helper.getRoll_no());
                holder.from.setText(helper.getfromdate());
                holder.todatee.setText(helper.gettodate());


                // editimagee and deletee are the disabled forms of the edit and cancel buttons;
                // tapping them only explains why the action is not available.
                holder.editimagee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        new ErrorAlert(Allowedsection.this, "Now you can't edit detail as the student has been dropped by the guard");
                    }
                });
                holder.deletee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        new ErrorAlert(Allowedsection.this, "Now you can't cancel the permission as the student has been dropped by the guard");
                    }
                });

                // The edit button writes statusss "3" with the row's ID, name, dates, roll number,
                // remark and Status to the Login preferences, then opens LeaveForm and finishes
                // this screen.
                holder.editimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (new NetworkConnection().isConnected(getApplicationContext())) {
                            helper = filteredstudentDetail_ArrayList.get(position);


                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("statusss", "3");
                            editor.putInt("studentid", helper.getId());
                            editor.putString("namee", helper.getName());
                            editor.putString("fromdatee1", helper.getfromdate());

                            editor.putString("todatee1", helper.gettodate());
                            editor.putString("studentrollnumber", helper.getRoll_no());
                            editor.putString("remarkss", helper.getoutgard());
                            editor.putString("currentstatusss", helper.getcurrentstatus());
                            // editstatus carries the LeaveRequestId, because permissiongivenby
                            // holds that field for rows loaded by loadLeaveRequests().
                            editor.putString("editstatus", helper.getpermissiongivenby());

                            editor.apply();

                            Intent intent = new Intent(Allowedsection.this, LeaveForm.class);

                            startActivity(intent);
                            finish();
                        } else {

                            new ErrorAlert(Allowedsection.this, "Please check your network connection");
                        }
                    }
                });

                Log.e(helper.getcurrentstatus(), "currentstayus1");
                // Status "1" or "6" shows the working cancel and edit buttons; "2" keeps edit but
                // shows the disabled cancel; any other value, e.g. "3", shows both disabled forms.
                if (helper.getcurrentstatus().equalsIgnoreCase("1")) {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.deletee.setVisibility(View.GONE);
                    holder.editimage.setVisibility(View.VISIBLE);
                    holder.editimagee.setVisibility(View.GONE);

                } else if (helper.getcurrentstatus().equalsIgnoreCase("6")) {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.deletee.setVisibility(View.GONE);
                    holder.editimage.setVisibility(View.VISIBLE);
                    holder.editimagee.setVisibility(View.GONE);
                } else if (helper.getcurrentstatus().equalsIgnoreCase("2")) {
                    holder.delete.setVisibility(View.GONE);
                    holder.deletee.setVisibility(View.VISIBLE);
                    holder.editimage.setVisibility(View.VISIBLE);
                    holder.editimagee.setVisibility(View.GONE);
                } else {
                    Log.e(helper.getcurrentstatus(), "currentstayu2s");
                    holder.delete.setVisibility(View.GONE);
                    holder.deletee.setVisibility(View.VISIBLE);
                    holder.editimage.setVisibility(View.GONE);
                    holder.editimagee.setVisibility(View.VISIBLE);
                }

                // Only Status "1" starts the cancel flow. The button is also visible for Status
                // "6", and a click then shows the picked-up message instead.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (new NetworkConnection().isConnected(getApplicationContext())) {
                            helper = filteredstudentDetail_ArrayList.get(position);
                            if (helper.getcurrentstatus().equalsIgnoreCase("1")) {
                                new AlertDialog.Builder(Allowedsection.this)
                                        .setTitle("")
                                        .setMessage("Do you want to cancel the leave ?")
                                        .setCancelable(true)
                                        .setNegativeButton("No", null)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                try {
                                                    // The reason dialog can't be dismissed by back or by
                                                    // touching outside it; only its Cancel button, a
                                                    // failed reply or the success dialog closes it.
                                                    final Dialog dialogg = new Dialog(Allowedsection.this);

                                                    dialogg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialogg.setCancelable(false);
                                                    dialogg.setContentView(R.layout.dialogreason);
                                                    final EditText quantity = dialogg.findViewById(R.id.quantitydeduction);

                                                    Button ok = dialogg.findViewById(R.id.save);
                                                    Button cancell = dialogg.findViewById(R.id.cancell);

                                                    cancell.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                            dialogg.dismiss();
                                                        }
                                                    });
                                                    ok.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                            // Each OK tap builds and queues a new
                                                            // Reject_Leave_Request and shows the wait dialog.
                                                            strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "Reject_Leave_Request",
                                                                    new Response.Listener<String>() {
                                                                        @Override
                                                                        public void onResponse(String response) {
                                                                            // The reply is handled only while the wait dialog is
                                                                            // still showing. If something else closed it first,
                                                                            // such as a list reload completing, the reply is
                                                                            // ignored and the reason dialog stays open.
                                                                            if (progress.isShowing()) {
                                                                                progress.dismiss();
                                                                                try {
                                                                                    Log.e(response, "responseee");
                                                                                    JSONObject jsonObject = new JSONObject(response);
                                                                                    if (jsonObject.optString("Status").equalsIgnoreCase("Success")) {


                                                                                        // The server's Message is shown; OK closes the
                                                                                        // reason dialog and restarts this screen, which
                                                                                        // reloads the list.
                                                                                        new android.app.AlertDialog.Builder(Allowedsection.this)
                                                                                                .setTitle("")
                                                                                                .setMessage(jsonObject.optString("Message"))
                                                                                                .setCancelable(true)
                                                                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                                    @Override
                                                                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                                                                        dialogg.dismiss();
                                                                                                        Intent intent = new Intent(Allowedsection.this, Allowedsection.class);
                                                                                                        startActivity(intent);
                                                                                                        finish();


                                                                                                    }
                                                                                                }).create().show();


                                                                                    } else {
                                                                                        // A refused cancellation shows the server's Message
                                                                                        // and closes the reason dialog, leaving the list as
                                                                                        // it was.
                                                                                        new ErrorAlert(Allowedsection.this, jsonObject.optString("Message"));
                                                                                        dialogg.dismiss();
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                    new ErrorAlert(Allowedsection.this, "Error");
                                                                                }
                                                                            }
                                                                        }
                                                                    },
                                                                    new Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            if (progress.isShowing()) {
                                                                                progress.dismiss();
                                                                                new ErrorAlert(Allowedsection.this, "Error");
                                                                            }
                                                                        }
                                                                    }) {
                                                                @Override
                                                                protected Map<String, String> getParams() {
                                                                    Map<String, String> params = new HashMap<>();
                                                                    try {
                                                                        // The row is looked up again when Volley builds the
                                                                        // body. LeaveRequestId comes from permissiongivenby,
                                                                        // where loadLeaveRequests() stored it, and remarks
                                                                        // is whatever is typed at send time, an empty string
                                                                        // included.
                                                                        helper = filteredstudentDetail_ArrayList.get(position);

                                                                        Log.e(helper.getpermissiongivenby(), "pemission");


                                                                        params.put("UserID", preferences.getString("UserID", ""));
                                                                        params.put("LeaveRequestId", helper.getpermissiongivenby());
                                                                        params.put("remarks", quantity.getText().toString());

                                                                        params.put("api_key", getResources().getString(R.string.apikey));
                                                                    } catch (Resources.NotFoundException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    return params;
                                                                }
                                                            };
                                                            // 30 000 ms for the first attempt and 60 000 ms for
                                                            // the retry.
                                                            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                                            strRequest.setRetryPolicy(policy);

                                                            strRequest.setTag(TAG);

                                                            MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
                                                            progress.show();

                                                        }
                                                    });

                                                    dialogg.show();

                                                } catch (Exception e) {

                                                }


                                            }
                                        }).create().show();


                            } else {
                                new android.app.AlertDialog.Builder(Allowedsection.this)
                                        .setTitle("")
                                        .setMessage("The student has been picked up by his parents so now you can't cancel the leave")
                                        .setCancelable(true)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {


                                                mDialog.dismiss();
                                            }
                                        }).create().show();


                            }

                        } else {
                            new ErrorAlert(Allowedsection.this, "Please check your network connection");
                        }
                    }
                });

                // The entry confirmation button is visible only for Status "3". It sends the row's
                // ID and UserID without checking the network first; a network failure arrives
                // through the error listener.
                holder.residentparentsallowed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "EntryConfirmed_Student_By_Warden_ResidenceParent",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // The wait dialog closes on every reply, whatever its
                                            // Status.
                                            progress.dismiss();

                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // On Success the server's Message is shown and the
                                                // screen restarts to reload the list; any other
                                                // Status shows the Message and leaves the list as it
                                                // was.
                                                if (jsonObject.optString("Status").equalsIgnoreCase("Success")) {
                                                    new InfoAlert(Allowedsection.this, jsonObject.optString("Message"));
                                                    Intent intent = new Intent(Allowedsection.this, Allowedsection.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else {
                                                    new ErrorAlert(Allowedsection.this, jsonObject.optString("Message"));
                                                }
                                            } catch (Exception e) {
                                                new ErrorAlert(Allowedsection.this, "Error");
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            progress.dismiss();

                                            new ErrorAlert(Allowedsection.this, "Error");
                                        }
                                    }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    try {
                                        // The row is looked up again by position when Volley
                                        // builds the body.
                                        helper = filteredstudentDetail_ArrayList.get(position);

                                        params.put("studentid", String.valueOf(helper.getId()));
                                        params.put("UserID", preferences.getString("UserID", ""));

                                        params.put("api_key", getResources().getString(R.string.apikey));
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    return params;
                                }
                            };
                            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                            strRequest.setRetryPolicy(policy);

                            strRequest.setTag(TAG);

                            MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
                            // Shown after queuing; both listeners close it.
                            progress.show();

                        } catch (final Exception e) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection,send to server");
                                        deviceInfo.getTelephony();
                                        deviceInfo.sendData();
                                    }
                                }
                            });
                        }
                    }
                });


                // Status "1": leave stage yellow, pickup and drop red, confirmed red, confirm
                // button hidden. "6" is the same but with confirmed brown. "2" also turns pickup
                // green. "3" adds drop in headingg and shows the confirm button on white. For any
                // other Status no branch runs, so the recycled view keeps the colours and
                // visibility of its previous bind.
                if (helper.getcurrentstatus().equalsIgnoreCase("1")) {

                    holder.holder_layout.setVisibility(View.VISIBLE);
                    holder.residentparentsallowment.setBackgroundColor(getResources().getColor(R.color.yelloww));
                    holder.familypickup.setBackgroundColor(getResources().getColor(R.color.red));
                    holder.familydrop.setBackgroundColor(getResources().getColor(R.color.red));

                    holder.residentparentsallowed.setVisibility(View.GONE);
                    holder.residentparentconfirmed.setBackgroundColor(getResources().getColor(R.color.red));
                    holder.linearresidentparentsallowed.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (helper.getcurrentstatus().equalsIgnoreCase("6")) {

                    holder.residentparentconfirmed.setBackgroundColor(getResources().getColor(R.color.brown));
                    holder.holder_layout.setVisibility(View.VISIBLE);
                    holder.residentparentsallowment.setBackgroundColor(getResources().getColor(R.color.yelloww));
                    holder.familypickup.setBackgroundColor(getResources().getColor(R.color.red));
                    holder.familydrop.setBackgroundColor(getResources().getColor(R.color.red));

                    holder.residentparentsallowed.setVisibility(View.GONE);
                    holder.linearresidentparentsallowed.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (helper.getcurrentstatus().equalsIgnoreCase("2")) {
                    holder.residentparentconfirmed.setBackgroundColor(getResources().getColor(R.color.brown));
                    holder.holder_layout.setVisibility(View.VISIBLE);
                    holder.residentparentsallowment.setBackgroundColor(getResources().getColor(R.color.yelloww));
                    holder.familypickup.setBackgroundColor(getResources().getColor(R.color.green));
                    holder.familydrop.setBackgroundColor(getResources().getColor(R.color.red));
                    holder.residentparentsallowed.setVisibility(View.GONE);
                    holder.linearresidentparentsallowed.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (helper.getcurrentstatus().equalsIgnoreCase("3")) {

                    holder.residentparentconfirmed.setBackgroundColor(getResources().getColor(R.color.brown));
                    holder.residentparentsallowment.setBackgroundColor(getResources().getColor(R.color.yelloww));
                    holder.holder_layout.setVisibility(View.VISIBLE);
                    holder.familypickup.setBackgroundColor(getResources().getColor(R.color.green));
                    holder.familydrop.setBackgroundColor(getResources().getColor(R.color.headingg));
                    holder.residentparentsallowed.setVisibility(View.VISIBLE);
                    holder.linearresidentparentsallowed.setBackgroundColor(getResources().getColor(R.color.white));
                }

                // Tapping the leave stage opens LeaveForm for this row with statusss "1" and empty
                // remarks, whatever its Status; no network check is made here.
                holder.residentparentsallowment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helper = filteredstudentDetail_ArrayList.get(position);

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("statusss", "1");
                        editor.putInt("studentid", helper.getId());
                        editor.putString("namee", helper.getName());
                        editor.putString("studentrollnumber", helper.getRoll_no());
                        editor.putString("remarkss", "");

                        editor.apply();

                        Intent intent = new Intent(Allowedsection.this, LeaveForm.class);

                        startActivity(intent);
                        finish();


                    }
                });
            } catch (Exception e) {
                // The adapter's catch reports the failure; that row keeps whatever was bound
                // before the exception.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();


                        if (new NetworkConnection().isConnected(getApplicationContext())) {
                            DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection, recycleradapter");
                            deviceInfo.getTelephony();
                            deviceInfo.sendData();
                        }
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            return filteredstudentDetail_ArrayList.size();
        }

        /**
         * Holds the row's views, found once when the holder is created. A failed lookup is only
         * printed, and any view not found before it stays null.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            ImageView delete, deletee, residentparentsallowed, editimage, editimagee;
            TextView namee, scholarnumber, familydrop, familypickup, residentparentsallowment, residentparentconfirmed, from, todatee;
            LinearLayout holder_layout, linearresidentparentsallowed;

            RecyclerViewHolder(View itemView) {
                super(itemView);

                try {

                    delete = itemView.findViewById(R.id.delete);
                    deletee = itemView.findViewById(R.id.deletee);
                    linearresidentparentsallowed = itemView.findViewById(R.id.linearresidentparentsallowed);
                    scholarnumber = itemView.findViewById(R.id.scholarnumber);
                    namee = itemView.findViewById(R.id.namee);
                    residentparentconfirmed = itemView.findViewById(R.id.residentparentconfirmed);
                    from = itemView.findViewById(R.id.from);
                    todatee = itemView.findViewById(R.id.todatee);
                    residentparentsallowment = itemView.findViewById(R.id.residentparentsallowment);
                    familypickup = itemView.findViewById(R.id.familypickup);
                    familydrop = itemView.findViewById(R.id.familydrop);
                    residentparentsallowed = itemView.findViewById(R.id.residentparentsallowed);
                    editimage = itemView.findViewById(R.id.editimage);
                    editimagee = itemView.findViewById(R.id.editimagee);


                    holder_layout = itemView.findViewById(R.id.holder_layout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the same Get_Configuration request as onCreateOptionsMenu but only stores
     * AllowLeavePermission in allowdsection, without touching the menu; with several rows the last
     * one is kept.
     */
    public void getconfig() {
        try {
            if (new NetworkConnection().isConnected(Allowedsection.this)) {

                StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "Get_Configuration",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (!response.equalsIgnoreCase("{\"Data\":[]}")) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray jsonArray;
                                        jsonArray = jsonObject.getJSONArray("Data");
                                        int count = jsonArray.length();
                                        if (count > 0) {
                                            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                                allowdsection = jsonObject1.getInt("AllowLeavePermission");
                                            }
                                        }
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    progress.dismiss();
                                    new ErrorAlert(Allowedsection.this, e.toString());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progress.dismiss();
                                new ErrorAlert(Allowedsection.this, error.toString() + "  Error");

                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        try {
                            params.put("api_key", getResources().getString(R.string.apikey));
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                        return params;
                    }
                };
                // 600 000 ms for the first attempt and 1 200 000 ms for the retry.
                RetryPolicy policy = new DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                strRequest.setRetryPolicy(policy);

                strRequest.setTag(TAG);

                MySingleton.getInstance().addToRequestQueue(strRequest, TAG);

            } else {
                new ErrorAlert(Allowedsection.this, "Please check your network connection");
            }
        } catch (final Exception e) {

            e.printStackTrace();
            progress.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection,  allowedsection1");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                }
            });
        }


    }

    /**
     * doInBackground reads the store page off the UI thread and onPostExecute compares its result
     * with versionName on the UI thread. When the store version is newer,
     * AppUpdateNotifications_New supplies the text, image and Flag for an update dialog.
     */
    public class GooglePlayStoreAppVersionNameLoader extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            String string;
            try {

                // Selects the elements matching ".hAyfc .htlgb" and uses the own text of the
                // eighth one, index 7, as the store version name. A timeout after 30 s, a failed
                // request or fewer than eight matches throws and returns "".
                string = Jsoup.connect("https://play.google.com/store/apps/details?id=app.bribenex.pathways_residentapp&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select(".hAyfc .htlgb").get(7).ownText();
            } catch (final Exception e) {
                // doInBackground runs off the UI thread, so the report is posted to it with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "View Pager Activity, GooglePlayStoreAppVersionNameLoader Method");
                        deviceInfo.getTelephony();
                        deviceInfo.sendData();
                    }
                });
                string = "";
            }

            return string;
        }


        @Override
        protected void onPostExecute(String newVersion) {
            try {
                Log.e(newVersion + " " + versionName, "dataa");
                // An empty result, which every failure above returns, skips the check, as does an
                // exact match with the installed version name.
                if (newVersion != "" && !versionName.equals(newVersion)) {

                    Boolean updateNeeded = false;
                    String[] storeVersionCodeArray = newVersion.split("\\.");
                    String[] installedVersionCodeArray = versionName.split("\\.");
                    // The longer of the two part counts, so the loop reaches the first missing
                    // part, e.g. 3 for "1.2" against "1.2.1".
                    int maxLength = storeVersionCodeArray.length;
                    if (installedVersionCodeArray.length > maxLength) {
                        maxLength = installedVersionCodeArray.length;
                    }
                    // The first position where the parts differ decides: an update is flagged when
                    // the installed part is lower, e.g. installed "1.2" against store "1.3", and
                    // not when it is higher ("2.1" against "1.5"). When one runs out of parts first,
                    // the missing part throws; an update is flagged only when the store version has
                    // more parts ("1.2" against "1.2.1" flags, "1.2.1" against "1.2" does not). A
                    // non-numeric part throws NumberFormatException, which ends the whole check in
                    // the outer catch.
                    for (int i = 0; i < maxLength; i++) {
                        try {
                            int installedPart = Integer.parseInt(installedVersionCodeArray[i]);
                            int storePart = Integer.parseInt(storeVersionCodeArray[i]);
                            if (installedPart != storePart) {
                                updateNeeded = installedPart < storePart;
                                break;
                            }
                        } catch (IndexOutOfBoundsException e) {
                            updateNeeded = storeVersionCodeArray.length > installedVersionCodeArray.length;
                            break;
                        }
                    }
                    if (updateNeeded == true) {
                        // Taken from MySingleton, so the request shares the queue with the rest of
                        // the class.
                        requestQueue = MySingleton.getInstance().getRequestQueue();
                        StringRequest strRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.BaseUrl) + "AppUpdateNotifications_New",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        try {
                                            Log.e(response, "responseee1");
                                            // A reply of exactly "[]" shows nothing. Otherwise
                                            // only the first Data row is used; an empty Data array
                                            // throws JSONException, which is reported.
                                            if (!response.equalsIgnoreCase("[]")) {
                                                try {
                                                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Data");


                                                    JSONObject c = jsonArray.getJSONObject(0);
                                                    String Heading = c.getString("Heading");
                                                    final String SubContents = c.getString("SubContents");
                                                    final String Photo = c.getString("Photo");
                                                    String FLAG = c.getString("Flag");


                                                    // The Volley listener already runs on the UI thread,
                                                    // so this Runnable runs at once.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                dialog = new Dialog(Allowedsection.this);
                                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                dialog.show();
                                                                dialog.setCancelable(false);
                                                                dialog.setContentView(R.layout.dlayout_appupdate);
                                                                TextView heading = dialog.findViewById(R.id.heading);
                                                                ImageView image = dialog.findViewById(R.id.image);
                                                                TextView subheading = dialog.findViewById(R.id.subheading);
                                                                LinearLayout not_now_layout = dialog.findViewById(R.id.not_now_layout);
                                                                Button not_now = dialog.findViewById(R.id.not_now);
                                                                Button update = dialog.findViewById(R.id.update);

                                                                // Heading and SubContents are rendered as HTML
                                                                // through Html.fromHtml.
                                                                heading.setText(Html.fromHtml(Heading));
                                                                subheading.setText(Html.fromHtml(SubContents));
                                                                // An empty Photo hides the image; otherwise Picasso
                                                                // loads it into the image view.
                                                                if (Photo.length() > 0) {
                                                                    Picasso.get()
                                                                            .load(Photo)
                                                                            .into(image);
                                                                } else {
                                                                    image.setVisibility(View.GONE);
                                                                }
                                                                not_now.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        try {
                                                                            dialog.dismiss();

                                                                        } catch (Exception e) {
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection, OnNavigationItemSelect");
                                                                                    deviceInfo.getTelephony();
                                                                                    deviceInfo.sendData();
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                });

                                                                // Update opens the app's store page through
                                                                // ACTION_VIEW, closes the dialog and finishes this
                                                                // screen.
                                                                update.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        try {
                                                                            Intent intent = new Intent();
                                                                            intent.setAction(Intent.ACTION_VIEW);
                                                                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=app.bribenex.pathways_residentapp&hl=en"));
                                                                            startActivity(intent);
                                                                            dialog.dismiss();
                                                                            finish();
                                                                        } catch (Exception e) {
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    DeviceInfo deviceInfo = new DeviceInfo(Allowedsection.this, e.toString(), "Allowedsection, OnNavigationItemSelect");
                                                                                    deviceInfo.getTelephony();
                                                                                    deviceInfo.sendData();
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                });
                                                                // The dialog was already made non-cancelable above,
                                                                // so Not now is the only way to close it without
                                                                // updating. Flag "1" hides that option as well,
                                                                // leaving only Update.
                                                                if (FLAG.equals(String.valueOf(1))) {
                                                                    dialog.setCanceledOnTouchOutside(false);
                                                                    dialog.setCancelable(false);

                                                                    not_now_layout.setVisibility(View.GONE);
                                                                }
                                                            } catch (final Exception e) {

                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection, OnNavigationItemSelect");
                                                                        deviceInfo.getTelephony();
                                                                        deviceInfo.sendData();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                } catch (final JSONException e) {

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {


                                                            DeviceInfo deviceInfo = new DeviceInfo(Allowedsection.this, e.toString(), "Allowedsection, OnNavigationItemSelect");
                                                            deviceInfo.getTelephony();
                                                            deviceInfo.sendData();

                                                        }
                                                    });
                                                }
                                            }
                                        } catch (final Exception e) {

                                            DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection, OnNavigationItemSelect");
                                            deviceInfo.getTelephony();
                                            deviceInfo.sendData();


                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    // A failed update notice request is ignored; the screen
                                    // carries on as if no update were needed.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {


                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();

                                // Sends the installed versionName as apiVersion, with a fixed type
                                // and the api key.
                                params.put("apiVersion", versionName);
                                params.put("type", "4");
                                params.put("api_key", getString(R.string.apikey));
                                return params;

                            }
                        };
                        // 180 000 ms for the first attempt and 360 000 ms for the retry. This
                        // request goes to the shared queue but carries no tag, so the TAG-based
                        // cancellation used elsewhere does not apply to it.
                        RetryPolicy policy = new DefaultRetryPolicy(180000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                        strRequest.setRetryPolicy(policy);
                        requestQueue.add(strRequest);
                        strRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    }
                }
            } catch (final Exception e) {
                // onPostExecute already runs on the UI thread, so both nested runOnUiThread calls
                // run their Runnables at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), e.toString(), "Allowedsection, post data version check");
                                deviceInfo.getTelephony();
                                deviceInfo.sendData();

                            }
                        });
                    }
                });
            }

        }
    }
}
