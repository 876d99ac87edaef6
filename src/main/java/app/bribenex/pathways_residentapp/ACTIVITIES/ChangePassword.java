/*
 * Lets a signed-in user change their password. The submit button runs validation, then a network
 * check, then changePassword, which posts the old, new and confirmation passwords with the stored
 * user id and type to the Change_Pass_A endpoint. The "Login" shared preferences, read once in
 * onCreate, supply those user fields and decide where back navigation leads; a successful change
 * clears them and opens LogIn. One ProgressDialog guards the request in flight: response handlers
 * act only while it is showing, and cancelling it or pausing the screen cancels requests tagged
 * with TAG. Caught exceptions are passed to DeviceInfo, with a label naming where they occurred,
 * when a connection exists.
 */
package app.bribenex.pathways_residentapp.ACTIVITIES;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.bribenex.pathways_residentapp.CONSTANTS.DeviceInfo;
import app.bribenex.pathways_residentapp.CONSTANTS.ErrorAlert;
import app.bribenex.pathways_residentapp.CONSTANTS.InfoAlert;
import app.bribenex.pathways_residentapp.CONSTANTS.Keyboard;
import app.bribenex.pathways_residentapp.CONSTANTS.MySingleton;
import app.bribenex.pathways_residentapp.CONSTANTS.NetworkConnection;
import app.bribenex.pathways_residentapp.CONSTANTS.NoNetworkAlert;
import app.bribenex.pathways_residentapp.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePassword extends Activity {
    EditText edittxt_username, edittxt_password;
    RequestQueue requestQueue;
    StringRequest strRequest;
    ProgressDialog progress;
    TelephonyManager tm;
    /**
     * Initial timeout in milliseconds (30 seconds) for the change request's retry policy; Volley's
     * default retry count and backoff multiplier apply on top of it.
     */
    int socketTimeout = 30000;
    SharedPreferences preferences;
    /**
     * Filled from the "Login" preferences in onCreate, each defaulting to an empty string when its
     * key is absent; Userid and UserType go into the request and statuspasswordStr steers
     * onBackPressed.
     */
    String statuspasswordStr, Username,deviceid, IMEINumber, Userid, password, UserType;
    EditText previouspassword, newpasseord, confirmpassword;
    RelativeLayout submittt;
    ImageView backarrow;
    /**
     * Every request this screen queues carries this tag, so cancelPendingRequests(TAG) drops only
     * this screen's requests.
     */
    public static final String TAG = "ChangePassword";


    //IP Address
    String actualConnectedToNetwork = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword);


        // All setup runs inside one try, so if a step throws, the listeners after it are never
        // attached and the catch reports the exception under the "ChangePassword,oncreate" label.
        try {
            // Loading Progress Dialog
            progress = new ProgressDialog(ChangePassword.this);
            progress.setMessage("Authenticating...");
            progress.setCanceledOnTouchOutside(false);
            // Cancelling the dialog, for example with the back key, abandons the request; any
            // reply that still arrives is ignored because the response handlers check isShowing.
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    MySingleton.getInstance().cancelPendingRequests(TAG);
                }
            });
            // Text boxes
            preferences = getSharedPreferences("Login", MODE_PRIVATE);

            confirmpassword = findViewById(R.id.confirmpassword);
            newpasseord = findViewById(R.id.newpasseord);
            previouspassword = findViewById(R.id.previouspassword);
            submittt = findViewById(R.id.submittt);
            // These fields are snapshots: later preference writes in this class, such as the
            // session clear on success, do not update them.
            statuspasswordStr = preferences.getString("statuspassword", "");
            Username = preferences.getString("Username", "");
            Userid = preferences.getString("UserID", "");
            password = preferences.getString("password", "");
            UserType = preferences.getString("UserType", "");
            backarrow = findViewById(R.id.backarrow);

            System.out.println("checkstatuspasswordStr01="+statuspasswordStr);
            System.out.println("checkusername01="+Username);
            System.out.println("checkuserid01="+Userid);

            // The on-screen arrow goes through onBackPressed, so both back paths share the same
            // status-based navigation.
            backarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangePassword.this.onBackPressed();
                }
            });
            // Submit button


            submittt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        // Validation True
                        if (validation()) {
                            // Keyboard Hide
                            new Keyboard().hideKeyboard(ChangePassword.this,
                                    view);
                            // Network Connection Check
                            if (new NetworkConnection()
                                    .isConnected(getApplicationContext())) {
                                changePassword();
                            } else {
                                new NoNetworkAlert(ChangePassword.this);
                            }
                        }
                    } catch (
                            final Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progress.dismiss();
                                // Reporting is attempted only when a connection exists; the label
                                // marks the submit handler as the source.
                                if (new NetworkConnection()
                                        .isConnected(getApplicationContext())) {
                                    // Error Catching
                                    DeviceInfo info = new DeviceInfo(
                                            getApplicationContext(),
                                            e.toString(),
                                            "ChangePassword,card login button");
                                    info.getTelephony();
                                    info.sendData();
                                }
                            }
                        });
                    }
                }
            });
            // GET IP Address
            getDeviceIpAddress();
        } catch (
                final Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection()
                            .isConnected(getApplicationContext())) {
                        // Error Catching
                        DeviceInfo info = new DeviceInfo(
                                getApplicationContext(), e.toString(),
                                "ChangePassword,oncreate");
                        info.getTelephony();
                        info.sendData();
                    }
                }
            });
        }

    }


    // Validate the Inputs
    private boolean validation() {
        // Starts false, so a failing rule or a thrown exception both make the method return false.
        Boolean status = false;
        try {
            // Rules run in a fixed order and only the first failure is shown: old password
            // non-empty, new password at least 8 characters, new password passes
            // checkpasswordString, then the same two checks on the confirmation. Example: an empty
            // old password stops at the first alert even if every other field is also invalid.
            if (previouspassword.getText().toString().length() > 0) {
                if (newpasseord.getText().toString().length() >= 8) {
                    if (checkpasswordString(newpasseord.getText().toString())) {
                        if (confirmpassword.getText().toString().length() >= 8) {
                            // The confirmation is checked on its own against the same rules as the
                            // new password; both values are posted exactly as entered.
                            if (checkpasswordString(confirmpassword.getText().toString())) {
                                status = true;
                            } else {
                                new InfoAlert(ChangePassword.this,
                                        "Not a valid confirm new Password!!! Password must contain 1 uppercase, 1 lower case, 1 digit");
                            }
                        } else {
                            new InfoAlert(
                                    ChangePassword.this,
                                    "Please enter  atleast 8 digit confirm password must contain 1 uppercase, 1 lower case, 1 digit");
                        }
                    } else {
                        new InfoAlert(ChangePassword.this,
                                "Not a valid new Password!!! Password must contain 1 uppercase, 1 lower case, 1 digit");
                    }
                } else {
                    new InfoAlert(ChangePassword.this,
                            "Please enter atleast 8 digit new password must contain 1 uppercase, 1 lower case, 1 digit");
                }
            } else {
                new InfoAlert(ChangePassword.this, "Please enter old password");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection()
                            .isConnected(getApplicationContext())) {
                        // Error Catching
                        DeviceInfo info = new DeviceInfo(
                                getApplicationContext(), e.toString(),
                                "ChangePassword,validation");
                        info.getTelephony();
                        info.sendData();
                    }
                }
            });
        }

        return status;
    }

    // Method to change the password
    private void changePassword() {
        try {
            // Volley calls the listeners below on the main thread once the request completes or
            // finally fails.
            strRequest = new StringRequest(Request.Method.POST,
                    getString(R.string.BaseUrl) + "Change_Pass_A",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Dropping replies when the dialog is not showing means a result
                            // arriving after onPause or a cancel neither navigates nor alerts.
                            if (progress.isShowing()) {
                                progress.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            response);
                                    // Status is matched case-insensitively; when it is missing,
                                    // optString returns an empty string, so the reply falls
                                    // through to the error alert showing Message, which is also
                                    // empty if absent.
                                    if (jsonObject
                                            .optString("Status")
                                            .equalsIgnoreCase("Success")) {


                                        // Clears the stored session so LogIn starts with no
                                        // remembered user, password or password status; keys are
                                        // overwritten with empty strings rather than removed, and
                                        // apply writes them in the background.
                                        SharedPreferences.Editor edit = preferences.edit();
                                        edit.putString("Username", "");
                                        edit.putString("UserID", "");
                                        edit.putString("loginidd", "");
                                        edit.putString("RouteNo", "");
                                        edit.putString("Start", "");
                                        edit.putString("UserType", "");
                                        edit.putString("End", "");
                                        edit.putString("password", "");
                                        edit.putString("UserType", "");
                                        edit.putString("statuspassword", "");
                                        edit.apply();

                                        // Starting LogIn and then finishing removes this screen
                                        // from the back stack, so back from LogIn does not return
                                        // here.
                                        Intent intent = new Intent(ChangePassword.this, LogIn.class);
                                        startActivity(intent);
                                        finish();

                                        // A Toast outlives this finishing screen; an alert on it would not be seen.
                                        Toast.makeText(getApplicationContext(),
                                                "Your Password has been changed successfully", Toast.LENGTH_LONG).show();
                                    } else {
                                        new ErrorAlert(ChangePassword.this,
                                                jsonObject
                                                        .optString("Message"));
                                    }
                                } catch (Exception e) {
                                    // A reply that is not valid JSON ends up here and shows a
                                    // generic alert.
                                    new ErrorAlert(ChangePassword.this,
                                            "Error");
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures and timeouts land here once retries are used up; like onResponse,
                    // this acts only while the dialog is showing.
                    if (progress.isShowing()) {
                        progress.dismiss();
                        new ErrorAlert(ChangePassword.this, "Error");

                    }
                }
            }) {
                // Volley calls getParams when it builds the request body, not when the request is
                // created, so the field values sent are those present at send time.
                @Override
                protected Map<String, String> getParams() {
                    // Posting params to change password url
                    Map<String, String> params = new HashMap<>();

                    try {
                        // Userid and UserType come from preferences, so missing keys are sent as
                        // empty strings rather than omitted.
                        params.put("userid", Userid);

                        params.put("oldpass", previouspassword.getText()
                                .toString());


                        params.put("newpass", newpasseord.getText().toString());

                        params.put("confirmpass", confirmpassword.getText()
                                .toString());

                        params.put("usertype",UserType);

                        // If the api key resource is missing, the NotFoundException is caught and
                        // the request still goes out with userid, oldpass, newpass, confirmpass
                        // and usertype but no api_key.
                        params.put("api_key",
                                getResources().getString(R.string.apikey));
                    } catch (
                            Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    return params;
                }

            };

            // Uses the 30000 ms initial timeout with Volley's default retry count and backoff.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strRequest.setRetryPolicy(retryPolicy);

            // The same tag is what onPause and the dialog's cancel listener use to cancel this
            // request.
            strRequest.setTag(TAG);
            MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
            // The dialog is shown after queueing; responses are delivered on the main thread,
            // which is still running this method, so no handler can check isShowing before the
            // dialog is up.
            progress.show();
        } catch (final Exception e) {
            // Failure to build or queue the request shows a generic alert and reports under the
            // "ChangePassword,login" label.
            new ErrorAlert(ChangePassword.this,
                    "Error");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection()
                            .isConnected(getApplicationContext())) {
                        // Error Catching
                        DeviceInfo info = new DeviceInfo(
                                getApplicationContext(), e.toString(),
                                "ChangePassword,login");
                        info.getTelephony();
                        info.sendData();

                    }
                }
            });
        }
    }



    // On Pause method of the application
    @Override
    protected void onPause() {
        super.onPause();
        // Cancels only when a request is in flight; dismissing first also makes any late delivery
        // fail the isShowing checks.
        if (progress.isShowing()) {
            progress.dismiss();
            MySingleton.getInstance().cancelPendingRequests(TAG);
        }
    }

    // Back Press
    @Override
    public void onBackPressed() {
        try {
            // "0" returns to Allowedsection; "1" clears the status and returns to LogIn; any other
            // value, including the empty default, does nothing and the screen stays open, because
            // super.onBackPressed is never called.
            if (statuspasswordStr.equalsIgnoreCase("0")) {

                Intent in = new Intent(ChangePassword.this,
                        Allowedsection.class);
                startActivity(in);
                finish();
            } else if (statuspasswordStr.equalsIgnoreCase("1")) {
                // Only statuspassword is cleared on this path; the other login keys keep their
                // values.
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("statuspassword", "");
                edit.apply();
                Intent in = new Intent(ChangePassword.this,
                        LogIn.class);
                startActivity(in);
                finish();

            }
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection()
                            .isConnected(getApplicationContext())) {
                        // Error Catching
                        DeviceInfo info = new DeviceInfo(
                                getApplicationContext(), e.toString(),
                                "ChangePassword,on backpressed");
                        info.getTelephony();
                        info.sendData();
                    }
                }
            });
        }
    }
    /***
     * Returns devices IP address
     */
    private String getDeviceIpAddress() {

        ConnectivityManager connManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo mWifi = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // check weather Wifi is connect or not
            if (mWifi.isConnected()) {
                // get connected wifi ip address
                actualConnectedToNetwork = getWifiIp();
            }
        }

        // A null or empty Wi-Fi result, including when Wi-Fi is not connected, moves on to
        // interface enumeration.
        if (TextUtils.isEmpty(actualConnectedToNetwork))

            // get network interface ip address
            actualConnectedToNetwork = getNetworkInterfaceIpAddress();

        if (TextUtils.isEmpty(actualConnectedToNetwork))
            actualConnectedToNetwork = "127.0.0.1";

        return actualConnectedToNetwork;
    }

    /***
     * gets wifi ip address
     */
    private String getWifiIp() {

        WifiManager mWifiManager = (WifiManager) this
                .getApplicationContext().getSystemService(WIFI_SERVICE);
        if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
            int ip = mWifiManager.getConnectionInfo().getIpAddress();

            return ((ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                    + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF));
        }
        // Null when no WifiManager is available or Wi-Fi is disabled, which lets the caller fall
        // through to the next source.
        return null;
    }

    /***
     * gets network interface ip address
     */
    public String getNetworkInterfaceIpAddress() {
        try {
            NetworkInterface networkInterface;
            InetAddress inetAddress;
            // Walks interfaces and their addresses in enumeration order and returns the first
            // non-loopback IPv4 address with non-empty text; IPv6 addresses are skipped.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && (inetAddress instanceof Inet4Address)) {
                        String ipAddress = inetAddress.getHostAddress();
                        if (!TextUtils.isEmpty(ipAddress))
                            return ipAddress;
                    }
                }
            }
        } catch (Exception e) {

            // Any exception during enumeration is reported under its own label, and the method
            // then returns null.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection()
                            .isConnected(getApplicationContext())) {
                        // Error Catching
                        DeviceInfo info = new DeviceInfo(
                                getApplicationContext(), e.toString(),
                                "ChangePassword, getNetworkInterfaceIpAddress method");
                        info.getTelephony();
                        info.sendData();
                    }
                }
            });
        }
        // Reached when no address qualifies, which makes getDeviceIpAddress use the loopback
        // fallback.
        return null;
    }

    /**
     * Check whether the password contains at least one digit, one upper case,
     * one lower case and a special character
     *
     * @param input String
     * @return true if password is valid
     */
    public static boolean checkpasswordString(String input) {
        // Each character counts toward the first class it matches: digit, upper case, lower case,
        // then membership in specialCharacters; characters in none of them, such as a space, are
        // ignored. The result is true only when all four classes occur. Examples: "Passw0rd!"
        // gives true; "Password1" has no special character and gives false; an empty string gives
        // false.
        boolean verificationPassed = false;
        // Backslash and double quote appear escaped, so each counts as a single special character.
        String specialCharacters = "~`!@#$%^&*()-_=+\\|[{]};:'\",<.>/?";
        boolean number = false;
        boolean upperCase = false;
        boolean lowerCase = false;
        boolean specialCharacter = false;

        char currentCharacter;
        for (int counter = 0; counter < input.length(); counter++) {
            currentCharacter = input.charAt(counter);

            // Character.isDigit, isUpperCase and isLowerCase also accept non-ASCII digits and
            // letters, so these can satisfy the digit and case rules.
            if (Character.isDigit(currentCharacter)) {
                number = true;
            } else if (Character.isUpperCase(currentCharacter)) {
                upperCase = true;
            } else if (Character.isLowerCase(currentCharacter)) {
                lowerCase = true;
            } else if (specialCharacters.contains(String.valueOf(currentCharacter))) {
                specialCharacter = true;
            }
        }

        if (number && upperCase && lowerCase && specialCharacter) {
            verificationPassed = true;
        }
        return verificationPassed;
    }
}
