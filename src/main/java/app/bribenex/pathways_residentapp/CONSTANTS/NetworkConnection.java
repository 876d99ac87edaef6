/*
 * Reports whether the active network is connected, through the connectivity service; a missing
 * service or no active network counts as not connected.
 */
package app.bribenex.pathways_residentapp.CONSTANTS;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnection {
    /**
     * True only while an active network is connected.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
