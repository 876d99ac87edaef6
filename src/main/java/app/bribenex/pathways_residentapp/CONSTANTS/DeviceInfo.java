/*
 * Gathers phone, SIM, network and build details into fields and posts them, with a caller-supplied
 * error text and screen name, to the Error_new endpoint. getTelephony must run before sendData,
 * and it fills the fields only when READ_PHONE_STATE is granted; otherwise they keep their old
 * values, null at first. sendData builds a Volley POST whose getParams runs later, when the queue
 * prepares the body, so it reads the fields as they stand at that moment. Five of the values are
 * encrypted with SimpleCrypto under SEED before sending.
 */
package app.bribenex.pathways_residentapp.CONSTANTS;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import app.bribenex.pathways_residentapp.HELPERS.SimpleCrypto;
import app.bribenex.pathways_residentapp.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class DeviceInfo {

    Context context;
    String IMEINumber;
    String SimCompanyname;
    /**
     * Sent under the voicemail key.
     */
    String screenname;
    String SIMSerialNumber;
    String SIMCountryISO;
    SharedPreferences preferences;
    String device;
    String device1;
    String softwareVersion;
    /**
     * Error description from the caller, sent unencrypted as description.
     */
    String exception;
    String subscriberID;
    String ipADDRESS;
    String voiceMailNumber;
    String mPhoneNumber;
    String networkCountryISO;
    String encryptphone, encryptSIMSerialNumber, encryptSimCompanyname, encryptSIMCountryISO, encryptbrandname;
    String model;
    String dummy = null;
    StringRequest strRequest;
    String apiurllink;
    private static final String TAG = "deviceinfo";
    /**
     * Key material for every SimpleCrypto.encrypt call in getParams; changing it changes all five
     * encrypted values sent.
     */
    public static final String SEED = "Your_seed_....";
    int socketTimeout = 30000;
    List<NameValuePair> nameValuePairs;








    /**
     * Stores only the context, the error text and the screen name; the device fields are filled
     * later by getTelephony.
     */
    public DeviceInfo(Context cn,String e, String scn) {
        context = cn;
        exception = e;
        screenname = scn;
    }


    /**
     * Reads telephony, Wi-Fi and build values into the fields. A null answer, or for operator name
     * and SIM country an empty one, is replaced with fixed fallback text.
     */
    public void getTelephony() {



        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // When the permission is denied the whole block is skipped, so a later sendData posts
        // whatever the fields already hold.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (tm.getDeviceId() != null) {
                IMEINumber = tm.getDeviceId();
            } else {
                IMEINumber = "Not found";
            }

            if (tm.getNetworkOperatorName() != null && !tm.getNetworkOperatorName().equals("")) {
                SimCompanyname = tm.getNetworkOperatorName();
            } else {
                SimCompanyname = "Not found";
            }

            //create WIFI manger
            WifiManager wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.getConnectionInfo().getRssi();

            // formatIpAddress turns the Wi-Fi int address into dotted text; with no Wi-Fi
            // connection the int is 0 and the text becomes 0.0.0.0.
            ipADDRESS  = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());



            if (tm.getLine1Number() != null) {
                mPhoneNumber = tm.getLine1Number();
            } else {
                mPhoneNumber = "Mobile number not found";
            }

            // Takes the device id again without the Not found fallback, so it can be null.
            subscriberID = tm.getDeviceId();

            if (tm.getSimSerialNumber() != null) {
                SIMSerialNumber = tm.getSimSerialNumber();
            } else {
                SIMSerialNumber = "Sim card not found";
            }

            if (tm.getNetworkCountryIso() != null) {
                networkCountryISO = tm.getNetworkCountryIso();
            } else {
                networkCountryISO = "Not found";
            }


            if (tm.getSimCountryIso() != null && !tm.getSimCountryIso().equals("")) {
                SIMCountryISO = tm.getSimCountryIso();
            } else {
                SIMCountryISO = "Not found";
            }


            try {
                // Android release and app versionName are joined by a comma and space; if the
                // package lookup throws, softwareVersion keeps its earlier value, null on the
                // first call.
                softwareVersion = Build.VERSION.RELEASE + ", " +
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                dummy = softwareVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            voiceMailNumber = tm.getVoiceMailNumber();
            // These Build values need no permission, yet they sit inside the permission check, so
            // they also stay unset when it fails.
            model = Build.MODEL;
            device = Build.MANUFACTURER;
            device1 = Build.TYPE;


            switch (tm.getPhoneType()) {

                case (TelephonyManager.PHONE_TYPE_CDMA):
                    break;
                case (TelephonyManager.PHONE_TYPE_GSM):
                    break;

                case (TelephonyManager.PHONE_TYPE_SIP):
                    break;

                case (TelephonyManager.PHONE_TYPE_NONE):
                    break;
            }
        }
    }

    /**
     * Gives the day, month and year with leading zeros, in the default time zone.
     */
    public String getCurrentDate() {
        DateFormat formate = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        String date1 = formate.format(date);
        return date1;
    }

    /**
     * Gives 12-hour time with no leading zero on the hour, such as 2:05 PM; the AM/PM text follows
     * the default locale.
     */
    public String getCurrentTime() {
        DateFormat formate1 = new SimpleDateFormat("h:mm a");
        Date date2 = new Date();
        String time = formate1.format(date2);
        return time;
    }




    /**
     * Queues one POST to BaseUrl plus Error_new and returns at once; the outcome only reaches the
     * log.
     */
    public void sendData() {
        try {
            StringRequest strRequest = new StringRequest(Request.Method.POST, context.getString(R.string.BaseUrl) + "Error_new",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The response body is passed as the log tag and the fixed text as the
                            // message.
                            Log.e(response,"responseee");
                            if (response.equalsIgnoreCase("[]")) {


                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(String.valueOf(error),"responseee");

                        }

                    }
            ) {
                // Volley calls this when it builds the form body, after sendData has returned, so
                // the fields are read at that moment.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    try {

                        // All five encrypt calls come before any put, so if one throws, the catch
                        // leaves the map empty and the request is sent with no parameters.
                        String encryptphone = SimpleCrypto.encrypt(SEED, mPhoneNumber);
                        String encryptSIMSerialNumber = SimpleCrypto.encrypt(SEED, SIMSerialNumber);
                        String encryptSimCompanyname = SimpleCrypto.encrypt(SEED, SimCompanyname);
                        String encryptSIMCountryISO = SimpleCrypto.encrypt(SEED, SIMCountryISO);
                        String encryptbrandname = SimpleCrypto.encrypt(SEED, model);


                        params.put("mobile", encryptphone);
                        // Key names do not follow the values: IMEINumber carries the SIM serial,
                        // networkCountryISO the operator name, voicemail the screen name and
                        // errorcode the manufacturer.
                        params.put("IMEINumber", encryptSIMSerialNumber);
                        params.put("description", exception);
                        params.put("softwareversion", softwareVersion);
                        params.put("voicemail", screenname);
                        params.put("errorcode", device);
                        params.put("networkCountryISO",encryptSimCompanyname);
                        params.put("SIMCountryISO", encryptSIMCountryISO);
                        params.put("brandname", encryptbrandname);
                        // Date and time are joined by space, comma, space, giving for example a
                        // dd/MM/yyyy date followed by , 2:05 PM.
                        params.put("errordate", getCurrentDate()+" , "+getCurrentTime());
                        params.put("type", "4");

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("responseee12",e.toString());
                    }

                    return params;
                }
            };

            // The initial timeout is 180000 ms, three minutes, with Volley's default retry count
            // and backoff multiplier.
            RetryPolicy policy = new DefaultRetryPolicy(180000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strRequest.setRetryPolicy(policy);
            // Each call adds to the app's one shared RequestQueue.
            RequestQueue requestQueue = MySingleton.getInstance().getRequestQueue();
            requestQueue.add(strRequest);

        } catch (Exception e) {
            // Any exception while building or queuing the request is logged, and that report is
            // dropped.
            Log.e("responseee123",e.toString());
        }
    }
}
