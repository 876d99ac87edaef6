/*
 * Shows a swipe-dismissable Alerter banner titled ERROR with the caller's message, a dark
 * background and a warning icon; the constructor stores both arguments and displays the banner at
 * once, so no further call is needed.
 */
package app.bribenex.pathways_residentapp.CONSTANTS;

import android.app.Activity;

import app.bribenex.pathways_residentapp.R;

import com.tapadoo.alerter.Alerter;

public class ErrorAlert {
    private Activity activity;
    private String Errormsg;
    public ErrorAlert(Activity activity, String msgToShow){
        this.activity = activity;
        this.Errormsg = msgToShow;
        showErrorALert();
    }
    private void showErrorALert(){
        // Any Exception from building or showing the banner is caught and dropped, so it never
        // leaves the constructor.
        try {
            Alerter.create(this.activity)
                    .setTitle("ERROR")
                    .setText(Errormsg)
                    .setBackgroundColorRes(R.color.DarkBlack)
                    .setIcon(R.drawable.ic_error_warning)
                    .enableSwipeToDismiss()
                    .show();
        }
        catch (Exception e){}
    }
}
