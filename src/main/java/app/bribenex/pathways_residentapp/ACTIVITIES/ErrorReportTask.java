/*
 * Runnable that dismisses the progress dialog of the Allowedsection it was given and, when a
 * connection exists, passes the exception text to DeviceInfo under the "Allowedsection,login"
 * label.
 */
package app.bribenex.pathways_residentapp.ACTIVITIES;

import app.bribenex.pathways_residentapp.CONSTANTS.DeviceInfo;
import app.bribenex.pathways_residentapp.CONSTANTS.NetworkConnection;

class ErrorReportTask implements Runnable {

    Exception e;

    ErrorReportTask(Allowedsection activity, Exception e) {
        this.activity = activity;
        this.e = e;
    }
    Allowedsection activity;
    @Override
    public void run() {
        // The dialog is dismissed before the connection check, so it closes even when offline and
        // nothing is reported.
        activity.progress.dismiss();

        if (new NetworkConnection()
                .isConnected(activity
                        .getApplicationContext())) {
            // Error Catching
            DeviceInfo info = new DeviceInfo(
                    activity
                            .getApplicationContext(), e.toString(),
                    "Allowedsection,login");
            info.getTelephony();
            info.sendData();
        }
    }
}
