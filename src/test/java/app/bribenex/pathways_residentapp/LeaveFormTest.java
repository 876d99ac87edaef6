/*
 * Exercises the leave form. Each test seeds the preferences that the student list, the menu or an
 * edit would leave, builds the form, picks a reason and dates, submits, and then checks the reply
 * dialog, the local pending table and the leave records on the test server. statusss selects the
 * mode: "1" gives leave to one student, "2" gives it to everyone in school and "3" edits an
 * existing leave. A single-student submission is written to the pending table before the reply
 * arrives, and that table is empty again once the success dialog is acknowledged.
 */
package app.bribenex.pathways_residentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.bribenex.pathways_residentapp.ACTIVITIES.Allowedsection;
import app.bribenex.pathways_residentapp.ACTIVITIES.LeaveForm;
import app.bribenex.pathways_residentapp.ACTIVITIES.TobeDropReportActivity;
import app.bribenex.pathways_residentapp.CONSTANTS.DbHelper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LeaveFormTest extends AppTestBase {
    /**
     * Matches the dd/MM/yyyy text in which leave dates appear on screen and on the server, so
     * picked days can be compared as strings.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** LeaveForm as TobeDropReportActivity's tap opens it for one student. */
    private LeaveForm openFor(int studentId, String name) {
        loggedInAsWarden1();
        // The roll number is built as R plus the ID, and remarkss starts empty so that no earlier
        // remark is carried into the form.
        prefs().edit().putString("statusss", "1").putInt("studentid", studentId).putString("namee", name)
                .putString("studentrollnumber", "R" + studentId).putString("remarkss", "").apply();
        return open();
    }

    private LeaveForm open() {
        LeaveForm form = Robolectric.buildActivity(LeaveForm.class).setup().get();
        Spinner reasons = form.findViewById(R.id.reasonspinenr);
        // The reasons arrive after setup, so the wait ends only when the spinner has an adapter;
        // without it a caller could select from an empty spinner.
        waitFor("the leave reasons", () -> reasons.getAdapter() != null);
        return form;
    }

    private static void pick(LeaveForm form, int field, LocalDate day) {
        // The framework's clock is Robolectric's and stands still; the app bounds the picker by the
        // real one. A minute's lead keeps the framework from falling behind while the dialog is built.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60000);
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero while LocalDate's count from one, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date-set callback, so the chosen day is in the field
        // before the caller submits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String answer() {
        // DatePickerDialog and ProgressDialog are both AlertDialog subclasses, so both are ruled
        // out; otherwise the wait would stop at the picker or the spinner instead of the server's
        // reply.
        waitFor("the server's answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof DatePickerDialog)
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return alertMessage(latestAlert());
    }

    private int pendingRows() {
        // Opens a fresh helper for each count and closes it afterwards, so repeated calls leave no
        // handle open.
        DbHelper db = db();
        int n = db.getfinaldata().size();
        db.close();
        return n;
    }

    @Test
    public void reasonOtherAsksForText() {
        LeaveForm form = openFor(5, "Rohan Gupta");
        Spinner reasons = form.findViewById(R.id.reasonspinenr);
        // Position 0 is the prompt and position 4 is "Other", the one choice that reveals the
        // free-text reason layout; switching to an ordinary reason hides it again as GONE.
        assertEquals("Select Reason", reasons.getItemAtPosition(0));
        assertEquals(5, reasons.getCount());
        reasons.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Other", reasons.getSelectedItem());
        assertEquals(View.VISIBLE, form.findViewById(R.id.reasonlayout).getVisibility());
        reasons.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, form.findViewById(R.id.reasonlayout).getVisibility());
    }

    @Test
    public void givingLeaveToOneStudent() {
        LeaveForm form = openFor(5, "Rohan Gupta");
        ((Spinner) form.findViewById(R.id.reasonspinenr)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.reason)).setText("Sister's wedding");
        // Only the end date is picked; the from-date keeps the value the form starts with.
        LocalDate to = LocalDate.now().plusDays(3);
        pick(form, R.id.toname, to);
        form.findViewById(R.id.submit).performClick();
        // The leave is already in the pending table before the reply; acknowledging the success
        // dialog empties the table and returns to the student list.
        assertEquals(1, pendingRows());

        assertTrue(answer().startsWith("Leave given to Rohan Gupta"));
        clickPositive(latestAlert());
        assertEquals(0, pendingRows());
        assertEquals(TobeDropReportActivity.class.getName(), nextStarted(form).getComponent().getClassName());
        // After success the server holds status "1" for student 5, with the picked end date and
        // the typed remark on the open leave.
        assertEquals("1", server.leaveStatus("5"));
        assertEquals(to.format(DAY), server.openLeave("5").get("ToDate"));
        assertEquals("Sister's wedding", server.openLeave("5").get("Remark"));
    }

    @Test
    public void toDateBeforeFromDateIsRefused() {
        LeaveForm form = openFor(5, "Rohan Gupta");
        // A from-date two days ahead with the default end date makes the range run backwards, so
        // the form refuses with a toast; nothing is written locally and the server has no leave
        // for the student.
        pick(form, R.id.fromdate, LocalDate.now().plusDays(2));
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please select valid date", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pendingRows());
        assertNull(server.leaveStatus("5"));
    }

    @Test
    public void refusedLeaveShowsServerMessage() {
        // Student 3 already has leave with status "2" on the test server, so the server refuses
        // with its own message, no pending row is left and the status is unchanged.
        LeaveForm form = openFor(3, "Kabir Singh");
        ((Spinner) form.findViewById(R.id.reasonspinenr)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.submit).performClick();
        waitForText(form, "Kabir Singh is already on leave");
        assertEquals(0, pendingRows());
        assertEquals("2", server.leaveStatus("3"));
    }

    @Test
    public void unreadableRepliesToGiveAndUpdateAreReported() {
        LeaveForm form = openFor(5, "Rohan Gupta");
        ((Spinner) form.findViewById(R.id.reasonspinenr)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Stages an HTML page as the next reply to the give-leave service so the reply cannot be
        // parsed; the form must show "Error" and dismiss its progress dialog rather than leave it
        // showing.
        server.replyOnce("Give_Leave_Permission_v3", "<html>Service Unavailable</html>");
        form.findViewById(R.id.submit).performClick();
        waitForText(form, "Error");
        assertFalse(progressShowing());
        // Pending rows are cleared before the edit half so they cannot affect it.
        db().deletesenddata();

        // Edit mode takes its dates from the server's open leave for student 3, together with the
        // currentstatusss and editstatus values the leave list supplies.
        prefs().edit().putString("statusss", "3").putInt("studentid", 3).putString("namee", "Kabir Singh")
                .putString("fromdatee1", server.openLeave("3").get("FromDate"))
                .putString("todatee1", server.openLeave("3").get("ToDate"))
                .putString("currentstatusss", "2").putString("editstatus", "103").apply();
        LeaveForm edit = open();
        server.replyOnce("Update_Leave_Request_v2", "<html>Service Unavailable</html>");
        edit.findViewById(R.id.submit).performClick();
        waitForText(edit, "Error");
        assertFalse(progressShowing());
    }

    @Test
    public void leaveForAllFromTheMenu() {
        loggedInAsWarden1();
        // Leave for everyone uses student ID 0 and an empty name; the server gives it to each of
        // the four students in school (IDs 5 to 8), and the form returns to Allowedsection instead
        // of the student list.
        prefs().edit().putString("statusss", "2").putInt("studentid", 0).putString("namee", "")
                .putString("studentrollnumber", "").putString("remarkss", "").apply();
        LeaveForm form = open();
        ((Spinner) form.findViewById(R.id.reasonspinenr)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.submit).performClick();
        assertTrue(answer().startsWith("Leave given to 4 students"));
        clickPositive(latestAlert());
        assertEquals(Allowedsection.class.getName(), nextStarted(form).getComponent().getClassName());
        for (String id : new String[] {"5", "6", "7", "8"}) {
            assertEquals("1", server.leaveStatus(id));
        }
    }

    @Test
    public void editingAPickedUpLeaveUpdatesItsEndDate() {
        loggedInAsWarden1();
        prefs().edit().putString("statusss", "3").putInt("studentid", 3).putString("namee", "Kabir Singh")
                .putString("fromdatee1", server.openLeave("3").get("FromDate"))
                .putString("todatee1", server.openLeave("3").get("ToDate"))
                .putString("remarkss", "Family function").putString("currentstatusss", "2")
                .putString("editstatus", "103").apply();
        LeaveForm form = open();
        LocalDate to = LocalDate.now().plusDays(5);
        pick(form, R.id.toname, to);
        form.findViewById(R.id.submit).performClick();
        // The reply names the new end date in dd/MM/yyyy.
        assertEquals("Leave of Kabir Singh extended till " + to.format(DAY), answer());
        clickPositive(latestAlert());
        assertEquals(Allowedsection.class.getName(), nextStarted(form).getComponent().getClassName());

        Allowedsection list = Robolectric.buildActivity(Allowedsection.class).setup().get();
        // Waiting for a count of 4 shows the list has reloaded from the server before that
        // student's row is read.
        waitFor("the reloaded list", () -> "4".equals(text(list.getWindow().getDecorView(), R.id.countt)));
        assertEquals(to.format(DAY), text(AllowedsectionTest.row(list, "Kabir Singh"), R.id.todatee));
    }
}
