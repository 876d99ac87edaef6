/*
 * Shows a swipe-dismissable Alerter banner titled INFO in the primary colour with a notification
 * icon; the constructor stores the activity and text and displays the banner at once.
 */
package app.bribenex.pathways_residentapp.CONSTANTS;

import android.app.Activity;

import app.bribenex.pathways_residentapp.R;

import com.tapadoo.alerter.Alerter;

public class InfoAlert {
    private Activity activity;
    private String Errormsg;
    public InfoAlert(Activity activity, String Errormsg){
        this.activity = activity;
        this.Errormsg = Errormsg;
        showInfoALert();
    }
    private void showInfoALert(){
        // Any Exception raised while building or showing the banner is caught and dropped, so a
        // display failure does not reach the caller.
        try {
            Alerter.create(this.activity)
                    .setTitle("INFO")
                    .setText(Errormsg)
                    .setBackgroundColorRes(R.color.colorPrimary)
                    .setIcon(R.drawable.alerter_ic_notifications)
                    .enableSwipeToDismiss()
                    .show();
        }
        catch (Exception e){}

    }
}
