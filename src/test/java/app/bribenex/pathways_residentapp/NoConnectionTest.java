/*
 * Removes the active network and walks through three actions that would call the server: logging
 * in, submitting a leave and confirming a leave at the gate. Each must show a connection message
 * and leave local data and the test server unchanged. The three parts share one preference store
 * and one server, so order matters: the login has to fail before loggedInAsWarden1 seeds a
 * session, or the empty UserID check would not hold.
 */
package app.bribenex.pathways_residentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import app.bribenex.pathways_residentapp.ACTIVITIES.LeaveForm;
import app.bribenex.pathways_residentapp.ACTIVITIES.LogIn;
import app.bribenex.pathways_residentapp.ACTIVITIES.ViewStudentData;
import app.bribenex.pathways_residentapp.CONSTANTS.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoConnectionTest extends AppTestBase {

    @Test
    public void offlineActionsSayWhyAndSendNothing() {
        // A null active network makes every later connectivity check in the test report no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Activity login = Robolectric.buildActivity(LogIn.class).setup().get();
        ((EditText) login.findViewById(R.id.edittxt_username)).setText("warden1");
        ((EditText) login.findViewById(R.id.edittxt_password)).setText("Warden@123");
        login.findViewById(R.id.card_loginButton).performClick();
        assertTrue(shows(login, "Please check your Internet connection!"));
        // The failed login stores no UserID.
        assertEquals("", prefs().getString("UserID", ""));

        loggedInAsWarden1();
        prefs().edit().putString("statusss", "1").putInt("studentid", 5).putString("namee", "Rohan Gupta").apply();
        Activity form = Robolectric.buildActivity(LeaveForm.class).setup().get();
        form.findViewById(R.id.submit).performClick();
        // The leave form's wording differs from the login screen's ("network" rather than
        // "Internet").
        assertTrue(shows(form, "Please check your network connection"));
        DbHelper db = db();
        // The pending table stays empty, so an offline submit writes nothing locally.
        assertTrue(db.getfinaldata().isEmpty());
        db.close();

        Intent card = new Intent(app, ViewStudentData.class).putExtra("statuss", "1").putExtra("requestid", "101");
        Activity student = Robolectric.buildActivity(ViewStudentData.class, card).setup().get();
        student.findViewById(R.id.yessend).performClick();
        assertTrue(shows(student, "Please check your network connection"));
        // Leave 101 belongs to student 1, whose status stays "1", and no error report reaches the
        // server.
        assertEquals("1", server.leaveStatus("1"));
        assertTrue(server.errorReports().isEmpty());
    }
}
