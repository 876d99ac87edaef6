/*
 * Shows a swipe-dismissable Alerter banner titled NETWORK with fixed text asking the user to check
 * their connection; the constructor displays it immediately, so only the activity is passed in.
 */
package app.bribenex.pathways_residentapp.CONSTANTS;

import android.app.Activity;

import app.bribenex.pathways_residentapp.R;

import com.tapadoo.alerter.Alerter;

public class NoNetworkAlert {
    private Activity activity;
    public NoNetworkAlert(Activity activity){
        this.activity = activity;
        showNonetworkALert();
    }
    private void showNonetworkALert(){
        // Any Exception from Alerter is caught and ignored, so construction completes even if the
        // banner cannot be shown.
        try{
            Alerter.create(this.activity)
                    .setTitle("NETWORK")
                    .setText("Please check your Internet connection!")
                    .setBackgroundColorRes(R.color.DarkBlack)
                    .setIcon(R.drawable.ic_nonetwork)
                    .enableSwipeToDismiss()
                    .show();
        }
        catch (Exception e){}
    }
}
