/*
 * Login screen that, once the phone-state permission is granted, reads the device ID and IMEI and
 * works out a local IPv4 address. It then wires a button that checks the two fields and posts the
 * credentials to the server through the shared Volley queue from MySingleton. The progress dialog
 * ties the flow together: login shows it after queuing the request, the response and error
 * callbacks act only while it is still showing, and cancelling the dialog or pausing the screen
 * cancels every request tagged with TAG. A successful reply is copied into the private "Login"
 * preferences and leads to either ChangePassword or Allowedsection, finishing this screen. Several
 * handlers report their exceptions through DeviceInfo, but only while a network connection is
 * available.
 */
package app.bribenex.pathways_residentapp.ACTIVITIES;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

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
import com.android.volley.toolbox.Volley;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import static android.Manifest.permission.READ_PHONE_STATE;

public class LogIn extends AppCompatActivity {
    /**
     * IMEI read in onCreate, or an empty string when the platform returns null; sent as the IMEI
     * request parameter.
     */
    String IMEINumber;
    /**
     * Initial timeout in milliseconds handed to the Volley retry policy in login.
     */
    int socketTimeout = 30000;
   /**
    * Private "Login" preferences that a successful reply is written into; assigned only on the
    * permission-granted path.
    */
   SharedPreferences preferences;
    EditText edittxt_username,edittxt_password;
    RelativeLayout card_loginButton;
    /**
     * deviceid follows the same null-to-empty rule as IMEINumber; versionName is the installed
     * package's version, sent as AppVersion.
     */
    String deviceid,versionName;
    /**
     * Created only on the permission-granted path, so it stays null when onCreate asked for the
     * permission instead.
     */
    ProgressDialog progress;
    /**
     * Tag set on each login request so cancelPendingRequests can drop them all together.
     */
    public static final String TAG = "LogIn";
    TelephonyManager tm;
    /**
     * Starts empty and is filled once by getDeviceIpAddress during onCreate, before any login can
     * be sent.
     */
    String actualConnectedToNetwork = "";
    /**
     * Most recent login request; each click that passes the checks builds a new one.
     */
    StringRequest strRequest;
    RequestQueue requestQueue;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            // Read first, so a failure here lands in the outer catch before anything else is set
            // up.
            versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            requestQueue = MySingleton.getInstance().getRequestQueue();
            tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // Everything that needs the device identifiers is built only with READ_PHONE_STATE
            // granted; otherwise the else branch asks for it.
            if (ActivityCompat.checkSelfPermission(this, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // A null from the telephony calls becomes an empty string, so the request
                // parameters built in login never carry a null value.
                if(tm.getDeviceId()!=null){
                    deviceid = tm.getDeviceId();
                }
                else {
                    deviceid ="";
                }
                if(tm.getImei()!=null){
                    IMEINumber = tm.getImei();
                }
                else {
                    IMEINumber ="";
                }




                progress = new ProgressDialog(this);
                progress.setMessage("Authenticating...");
                // Touching outside does not close the dialog, but the back key can, and that
                // cancel drops every pending request tagged TAG, so a login can be abandoned
                // mid-flight.
                progress.setCanceledOnTouchOutside(false);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        MySingleton.getInstance().cancelPendingRequests(TAG);
                    }
                });

                preferences = getSharedPreferences("Login", MODE_PRIVATE);

                edittxt_username = findViewById(R.id.edittxt_username);
                edittxt_password = findViewById(R.id.edittxt_password) ;

                card_loginButton = findViewById(R.id.card_loginButton);

                // Click path: validation shows its own alert and returns false on an empty field;
                // otherwise the keyboard is hidden, and login runs only when NetworkConnection
                // reports a connection, else NoNetworkAlert is shown.
                card_loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if(validation()) {
                                new Keyboard().hideKeyboard(LogIn.this,view);
                                if (new NetworkConnection().isConnected(getApplicationContext())) {
                                    login();
                                } else {
                                    new NoNetworkAlert(LogIn.this);
                                }
                            }

                        } catch (final Exception e) {
                            e.printStackTrace();

                            // On failure the progress dialog is closed and the exception text,
                            // labelled with where it came from, is sent through DeviceInfo, but
                            // only when a connection exists to send it over.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.dismiss();
                                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                                        DeviceInfo log = new DeviceInfo(getApplicationContext(), e.toString(), "LogIn,card login button");
                                        log.getTelephony();
                                        log.sendData();
                                    }
                                }
                            });
                        }
                    }
                });


                // Its return value is dropped; what matters is that it stores the address in
                // actualConnectedToNetwork for getParams to send.
                getDeviceIpAddress();




            } else {
                // Asked for on a first run; onRequestPermissionsResult sets the screen up once granted.
                ActivityCompat.requestPermissions(this, new String[]{READ_PHONE_STATE}, 1);
            }
        } catch (final Exception e) {
            e.printStackTrace();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // progress is still null when the exception came before it was created.
                    if (progress != null) {
                        progress.dismiss();
                    }
                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo log = new DeviceInfo(getApplicationContext(), e.toString(), "LogIn,oncreate");
                        log.getTelephony();
                        log.sendData();
                    }
                }
            });
        }
    }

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
     * Returns true only when both fields hold at least one character. The username is checked
     * first, so with both empty only the username alert appears; with username "a" and an empty
     * password the password alert appears and false is returned.
     */
    private boolean validation(){
        Boolean status = false;
        try {
            if (edittxt_username.getText().length() > 0) {
                if (edittxt_password.getText().length() > 0) {
                    status = true;
                } else {
                    new InfoAlert(LogIn.this, "Please enter password");
                }
            } else {
                new InfoAlert(LogIn.this, "Please enter username");
            }
        } catch (final Exception e) {
            e.printStackTrace();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo log = new DeviceInfo(getApplicationContext(), e.toString(), "LogIn,validation");
                        log.getTelephony();
                        log.sendData();
                    }
                }
            });
        }
        return  status;
    }

    /**
     * Builds a form-encoded POST to the BaseUrl string resource followed by the endpoint name,
     * queues it with TAG, then shows the progress dialog. Volley delivers responses later on the
     * main thread, so the dialog is already showing before either callback runs.
     */
    private void login() {
        try {
            strRequest = new StringRequest(Request.Method.POST, getString(R.string.BaseUrl) + "Residence_Parent_Warden_login",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A reply is ignored once the dialog is gone, which happens when the
                            // user cancelled it or onPause dismissed it.
                            if (progress.isShowing()) {
                                progress.dismiss();
                                try {
                                    Log.e(response, "responseee");
                                    JSONObject jsonObject = new JSONObject(response);
                                    // optString yields an empty string for a missing key, so a
                                    // reply without Status falls through to the failure branch
                                    // rather than throwing.
                                    if (jsonObject.optString("Status").equalsIgnoreCase("Success")) {

                                        // A returned password equal to the literal word password,
                                        // in any case, sends the user to ChangePassword and also
                                        // stores statuspassword as 1. The other branch writes the
                                        // same nine keys but leaves any earlier statuspassword
                                        // value as it was.
                                        if (jsonObject.optString("password").equalsIgnoreCase("password")){
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putString("Username",jsonObject.optString("Username"));
                                            editor.putString("UserID",jsonObject.optString("UserID"));
                                            editor.putString("loginidd",jsonObject.optString("LoginId"));
                                            editor.putString("RouteNo",jsonObject.optString("RouteNo"));
                                            editor.putString("UserType",jsonObject.optString("UserType"));
                                            editor.putString("Start",jsonObject.optString("Start"));
                                            editor.putString("End",jsonObject.optString("End"));
                                            editor.putString("password",jsonObject.optString("password"));
                                            editor.putString("LastLoginID",jsonObject.optString("LastLoginID"));
                                            editor.putString("statuspassword","1");
                                            // apply writes to disk in the background, but the new
                                            // values are visible at once in memory to any screen
                                            // reading the same preferences.
                                            editor.apply();
                                            Intent intent = new Intent(LogIn.this,ChangePassword.class);
                                            startActivity(intent);
                                            // Finishing removes the login screen from the back
                                            // stack, so back from the next screen does not return
                                            // here.
                                            finish();

                                        }else{
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putString("Username",jsonObject.optString("Username"));
                                            editor.putString("UserID",jsonObject.optString("UserID"));
                                            editor.putString("loginidd",jsonObject.optString("LoginId"));
                                            editor.putString("RouteNo",jsonObject.optString("RouteNo"));
                                            editor.putString("Start",jsonObject.optString("Start"));
                                            editor.putString("UserType",jsonObject.optString("UserType"));
                                            editor.putString("LastLoginID",jsonObject.optString("LastLoginID"));
                                            editor.putString("End",jsonObject.optString("End"));
                                            editor.putString("password",jsonObject.optString("password"));
                                            editor.apply();

                                            Intent intent = new Intent(LogIn.this,Allowedsection.class);
                                            startActivity(intent);
                                            finish();
                                        }


                                    }else{
                                        // A refused login shows the server's Message text and
                                        // clears only the password, so the username can be reused.
                                        new ErrorAlert(LogIn.this, jsonObject.optString("Message"));
                                        edittxt_password.setText("");

                                    }

                                } catch (Exception e) {
                                    // Malformed JSON or any other failure while handling the reply
                                    // ends the same way, with a generic alert and a cleared
                                    // password.
                                    new ErrorAlert(LogIn.this, "Error");
                                    edittxt_password.setText("");
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // As with a reply, the error alert appears only while the dialog is still
                    // showing, so a cancelled login stays silent.
                    if (progress.isShowing()) {
                        progress.dismiss();
                        new ErrorAlert(LogIn.this, "Error");
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    try {
                        Log.e(edittxt_username.getText().toString() + "  " + deviceid + "  " + IMEINumber+ "   " + actualConnectedToNetwork+ "   " + versionName, "versionname");
                        params.put("UserName", edittxt_username.getText().toString()) ;
                        params.put("password", edittxt_password.getText().toString());
                        params.put("deviceid", deviceid);
                        params.put("IMEI", IMEINumber);
                        params.put("IpAddress", actualConnectedToNetwork);
                        params.put("status","0");
                        params.put("type","0");
                        params.put("AppVersion", versionName);
                        params.put("api_key", getResources().getString(R.string.apikey));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    return params;
                }
            };
            // Uses socketTimeout as the initial timeout together with Volley's default retry count
            // and backoff multiplier.
            RetryPolicy mRetryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strRequest.setRetryPolicy(mRetryPolicy);
            strRequest.setTag(TAG);
            MySingleton.getInstance().addToRequestQueue(strRequest, TAG);
            progress.show();
        } catch (final Exception e) {
            // Reached when building or queuing the request throws; the alert appears first, then
            // the dialog is closed and the exception reported.
            new ErrorAlert(LogIn.this, "Error");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo log = new DeviceInfo(getApplicationContext(), e.toString(), "LogIn,residence warden");
                        log.getTelephony();
                        log.sendData();
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the dialog and cancelling tagged requests here keeps a reply from acting on a
        // screen the user has left; the null check covers the case where onCreate asked for the
        // permission and never created the dialog.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            MySingleton.getInstance().cancelPendingRequests(TAG);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Replaces the default back action with a confirmation. Yes opens the home screen in a
            // new task, which moves the app to the background without finishing this activity; No
            // or a tap outside just closes the dialog.
            new android.app.AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("Do you want to Exit?")
                    .setCancelable(true)
                    .setNegativeButton("No", null)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory( Intent.CATEGORY_HOME );
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                        }
                    })
                    .create()
                    .show();
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo log = new DeviceInfo(getApplicationContext(), e.toString(), "LogIn,on backpressed");
                        log.getTelephony();
                        log.sendData();
                    }
                }
            });
        }
    }



    /**
     * Picks an address in three steps: the Wi-Fi address when Wi-Fi is connected, then the first
     * non-loopback IPv4 address from the network interfaces, and finally 127.0.0.1.
     * TextUtils.isEmpty treats null and empty alike, so a null from either helper moves on to the
     * next step.
     */
    private String getDeviceIpAddress() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi != null && mWifi.isConnected()) {
                actualConnectedToNetwork = getWifiIp();
            }
        }
        if (TextUtils.isEmpty(actualConnectedToNetwork)) {
            actualConnectedToNetwork = getNetworkInterfaceIpAddress();
        }
        if (TextUtils.isEmpty(actualConnectedToNetwork)) {
            actualConnectedToNetwork = "127.0.0.1";
        }
        return actualConnectedToNetwork;
    }

    //getting wifi IP
    private String getWifiIp() {
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ipAddress = null;
        // Returns null when Wi-Fi is off or the manager is missing, which the caller treats as no
        // address.
        if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
            int ip = mWifiManager.getConnectionInfo().getIpAddress();
            ipAddress = ((ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF));
        }
        return ipAddress;
    }

    //getting network IP
    public String getNetworkInterfaceIpAddress() {
        try {
            // Walks every interface and its addresses in the order the platform lists them,
            // returning the first IPv4 address that is not loopback and has non-empty text. Falls
            // through to null when none is found, or when the walk throws, after reporting the
            // exception through DeviceInfo when connected.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        String ip = inetAddress.getHostAddress();
                        if (!TextUtils.isEmpty(ip)) {
                            return ip;
                        }
                    }
                }
            }
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    if (new NetworkConnection().isConnected(getApplicationContext())) {
                        DeviceInfo log = new DeviceInfo(getApplicationContext(), e.toString(), "LogIn, getNetworkInterfaceIpAddress mrthod");
                        log.getTelephony();
                        log.sendData();
                    }
                }
            });
        }
        return null;
    }

}
