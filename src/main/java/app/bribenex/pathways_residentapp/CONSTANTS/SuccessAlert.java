/*
 * Shows a swipe-dismissable Alerter banner titled SUCCESS with the caller's message, a green
 * background and a done icon; constructing the object displays it immediately.
 */
package app.bribenex.pathways_residentapp.CONSTANTS;

import android.app.Activity;

import app.bribenex.pathways_residentapp.R;

import com.tapadoo.alerter.Alerter;

public class SuccessAlert {

    private Activity activity;
    private String successmsg;

    public SuccessAlert(Activity activity, String msgToDisplay){
        this.activity = activity;
        this.successmsg = msgToDisplay;
        showSuccessALert();
    }

    private void showSuccessALert(){
        // Any Exception while showing is caught and dropped, so the caller gets no signal that the
        // banner failed.
        try {
            Alerter.create(this.activity)
                    .setTitle("SUCCESS")
                    .setText(successmsg)
                    .setBackgroundColorRes(R.color.green)
                    .setIcon(R.drawable.ic_done_sign)
                    .enableSwipeToDismiss()
                    .show();
        }
        catch (Exception e){}
    }
}
