/*
 * Covers the local student store and the two screens built on it. DbHelper's tables are checked
 * directly, TobeDropReportActivity's grid is filled from rows inserted beforehand, and
 * DownloadDataClass runs against the test server, which holds eight students. The download screen
 * first shows the server's count; the button then fetches every student into pathwaysallstudentss,
 * replacing rows already there, and updates the downloaded and pending counts. When there are more
 * local rows than the server has, the pending count goes negative and the difference is reported
 * to the server.
 */
package app.bribenex.pathways_residentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import app.bribenex.pathways_residentapp.ACTIVITIES.Allowedsection;
import app.bribenex.pathways_residentapp.ACTIVITIES.DownloadDataClass;
import app.bribenex.pathways_residentapp.ACTIVITIES.LeaveForm;
import app.bribenex.pathways_residentapp.ACTIVITIES.TobeDropReportActivity;
import app.bribenex.pathways_residentapp.CONSTANTS.DbHelper;
import app.bribenex.pathways_residentapp.HELPERS.StudentDetailsS;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Downloading the students (DownloadDataClass) and the local list built from them (TobeDropReportActivity). */
public class StudentListsTest extends AppTestBase {

    @Test
    public void studentTableKeepsEveryFieldAndFiltersOnStatus() {
        DbHelper db = db();
        db.insertdata(student(5, "Rohan Gupta", "IX-A", 0));
        db.insertdata(student(6, "Ananya Reddy", "IX-B", 4));
        db.insertdata(student(1, "Aarav Sharma", "X-A", 1));
        List<StudentDetailsS> inSchool = db.getalldata();
        assertEquals(2, inSchool.size());
        StudentDetailsS back = inSchool.get(0);
        assertEquals(5, back.getId());
        assertEquals("Rohan Gupta", back.getName());
        // The student() fixture derives fields from the ID: 5 gives roll SCH5, father name "Father
        // 5" and photos/5.jpg, with outguard 21 and time 10:00:00.
        assertEquals("SCH5", back.getRoll_no());
        assertEquals("IX-A", back.getClass_name());
        assertEquals("Father 5", back.getFatherName());
        assertEquals("http://127.0.0.1:8931/photos/5.jpg", back.getStudentImage());
        assertEquals(21, back.getoutguard());
        assertEquals("10:00:00", back.getfinaltime());

        // insertpathwaysfinaldata writes a pending leave row whose reason comes back through
        // getRoute_no; deletesenddata empties that table.
        db.insertpathwaysfinaldata(5, "1", "SCH5", "Rohan Gupta", "1", "17/12/2026 9:00:00 AM", "Medical", "17/12/2026", "19/12/2026");
        StudentDetailsS pending = db.getfinaldata().get(0);
        assertEquals(5, pending.getId());
        assertEquals(1, pending.getStatus());
        assertEquals("Medical", pending.getRoute_no());
        assertEquals("17/12/2026", pending.getfromdate());
        assertEquals("19/12/2026", pending.gettodate());
        db.deletesenddata();
        assertTrue(db.getfinaldata().isEmpty());
        db.close();
    }

    @Test
    public void studentRowsAreFoundUpdatedAndDeletedByTheirColumns() {
        DbHelper db = db();
        // Here the class argument is a number so that selectstudentbyclass(7) and
        // deletestudentbyclass(7) have a row to match; after updateStudentStatus to "4" the row
        // still counts in getalldata.
        db.insertdata(student(5, "Rohan Gupta", "7", 0));
        db.updateStudentStatus(5, "4");
        db.insertdata(student(6, "Ananya Reddy", "8", 0));
        assertEquals(2, db.getalldata().size());
        try (Cursor rohan = db.getStudentByRollNumber("SCH5")) {
            assertEquals(1, rohan.getCount());
        }
        db.updateStudentImage("http://127.0.0.1:8931/photos/new.jpg", "6");
        // Index 1 is the second inserted row, student 6, whose image URL was just replaced.
        assertEquals("http://127.0.0.1:8931/photos/new.jpg", db.getalldata().get(1).getStudentImage());
        try (Cursor seventh = db.selectstudentbyclass(7)) {
            assertEquals(1, seventh.getCount());
        }
        // deletestudentbyclass returns the number of rows it removed, one here.
        assertEquals(1, db.deletestudentbyclass(7));
        db.deletedata();
        assertEquals(0, db.getStudentIds().getCount());
    }

    @Test
    public void studentsInSchoolAreListedSearchedAndPicked() {
        loggedInAsWarden1();
        DbHelper db = db();
        db.insertdata(student(5, "Rohan Gupta", "IX-A", 0));
        db.insertdata(student(6, "Ananya Reddy", "IX-B", 4));
        db.insertdata(student(1, "Aarav Sharma", "X-A", 1));
        db.close();
        TobeDropReportActivity screen = Robolectric.buildActivity(TobeDropReportActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerView_dropstudent);
        // The grid lays students out in two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("2", text(screen.getWindow().getDecorView(), R.id.tobedrop_countt));

        EditText search = screen.findViewById(R.id.tobedrop_searchmembers);
        // Search matches the class name regardless of case, so "ix-b" finds the one IX-B student,
        // and clearing it restores both.
        search.setText("ix-b");
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.tobedrop_countt));
        View card = laidOut(grid, 1080, 3000).get(0);
        assertEquals("Ananya Reddy", text(card, R.id.txt_studentName));
        search.setText("");
        assertEquals("2", text(screen.getWindow().getDecorView(), R.id.tobedrop_countt));
        // Narrowing the list to that student again puts her in the first grid position when the
        // card taken earlier is clicked.
        search.setText("ananya");

        card.findViewById(R.id.holder_layout).performClick();
        assertEquals(LeaveForm.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The tap hands LeaveForm single-student mode "1" and the student's ID through
        // preferences.
        assertEquals("1", prefs().getString("statusss", ""));
        assertEquals(6, prefs().getInt("studentid", 0));
    }

    @Test
    public void noStudentsInSchoolShowsEmptyImageAndBackReturns() {
        loggedInAsWarden1();
        TobeDropReportActivity screen = Robolectric.buildActivity(TobeDropReportActivity.class).setup().get();
        // With no students stored, the empty image shows and the count reads 0.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_image).getVisibility());
        assertEquals("0", text(screen.getWindow().getDecorView(), R.id.tobedrop_countt));
        screen.findViewById(R.id.tobedrop_backbutton).performClick();
        assertEquals(Allowedsection.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    private DownloadDataClass openDownload() {
        loggedInAsWarden1();
        // LastLoginID starts empty; the download later stores the user's ID there.
        prefs().edit().putString("LastLoginID", "").apply();
        DownloadDataClass screen = Robolectric.buildActivity(DownloadDataClass.class).setup().get();
        // The screen is ready once the server's total of eight appears.
        waitFor("the counts", () -> "8".equals(text(screen.getWindow().getDecorView(), R.id.d_totalrecord)));
        return screen;
    }

    private static Dialog successDialog() {
        // The success dialog is recognised by its d_ok button, which other dialogs such as the
        // progress one do not have.
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.d_ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void unreadableCountReleasesTheScreen() {
        loggedInAsWarden1();
        // An unreadable count reply must still show "Error" and dismiss the progress dialog so the
        // screen stays usable.
        server.replyOnce("SendData_Warden_residence_Parent_Count", "<html>Service Unavailable</html>");
        DownloadDataClass screen = Robolectric.buildActivity(DownloadDataClass.class).setup().get();
        waitForText(screen, "Error");
        assertFalse(progressShowing());
    }

    @Test
    public void downloadFetchesEveryStudent() throws Exception {
        DownloadDataClass screen = openDownload();
        View root = screen.getWindow().getDecorView();
        assertEquals("0", text(root, R.id.d_downloadedrecord));
        assertEquals("8", text(root, R.id.d_pendingrecord));
        DbHelper db = db();
        // A leftover student 99 is inserted first; after the download only the server's eight IDs
        // remain.
        db.insertdata(student(99, "Left over", "I-A", 0));
        db.close();

        screen.findViewById(R.id.downloaddata).performClick();
        Thread.sleep(2000); // the timer ticks first at 1 s, before the answers are let in
        Dialog done = successDialog();
        assertEquals("Data Downloaded successfully", text(done.getWindow().getDecorView(), R.id.title));
        assertTrue(text(root, R.id.tv_timer).startsWith("Time in seconds:"));
        assertEquals("8", text(root, R.id.d_downloadedrecord));
        assertEquals("0", text(root, R.id.d_pendingrecord));
        try (Cursor kabir = db().getReadableDatabase().rawQuery(
                "SELECT namee, classnamee, outguard FROM pathwaysallstudentss WHERE studentid = ?", new String[] {"3"})) {
            assertTrue(kabir.moveToFirst());
            assertEquals("Kabir Singh", kabir.getString(0));
            assertEquals("X-B", kabir.getString(1));
            // outguard is read back as the text "21".
            assertEquals("21", kabir.getString(2));
        }
        db = db();
        assertEquals(8, db.getStudentIds().getCount());
        db.close();

        done.findViewById(R.id.d_ok).performClick();
        // Dismissing the dialog stores the user's ID in LastLoginID and opens Allowedsection.
        assertEquals("1", prefs().getString("LastLoginID", ""));
        assertEquals(Allowedsection.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void moreLocalRowsThanTheServerHasAreReported() throws Exception {
        DownloadDataClass screen = openDownload();
        DbHelper db = db();
        // Nine local rows against the server's eight make the pending count 8 − 9 = −1.
        for (int id = 1; id <= 9; id++) {
            db.insertdata(student(id, "Student " + id, "X-A", 0));
        }
        db.close();
        // newdata is called directly instead of through the button, which in the previous test
        // starts the timer, so a Timer is put into the private field by reflection first.
        Field timer = DownloadDataClass.class.getDeclaredField("timer");
        timer.setAccessible(true);
        timer.set(screen, new Timer());
        screen.newdata();
        successDialog();
        assertEquals("-1", text(screen.getWindow().getDecorView(), R.id.d_pendingrecord));
        // The mismatch is reported to the server once, with the local total (9) and the difference
        // (−1).
        assertEquals(1, server.downloadReports().size());
        assertEquals("9", server.downloadReports().get(0).get("DownloadedData"));
        assertEquals("-1", server.downloadReports().get(0).get("MinusDownLoad"));
        // Idling runs the main-thread work queued by the first call before the second call starts.
        shadowOf(Looper.getMainLooper()).idle();

        // A Failed status from the report service shows the server's message and dismisses the
        // progress dialog.
        server.replyOnce("Insert_MinusDownloadData_A", "{\"Status\":\"Failed\",\"Message\":\"Report not saved\"}");
        screen.newdata();
        waitForText(screen, "Report not saved");
        assertFalse(progressShowing());
    }
}
