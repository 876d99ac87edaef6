/*
 * Robolectric tests of the Allowedsection screen, run against the school server that AppTestBase
 * seeds. Each test writes login preferences and opens the activity through an ActivityController.
 * It then pumps the main looper until the Volley reply has been bound, and checks rows, search
 * filtering, menu items, dialogs, started intents, preferences, the local student table and the
 * state the server records. NFC tests send a mock Tag to the running activity as a new intent.
 * Update tests call the store loader's onPostExecute directly, because its AsyncTask never runs
 * here.
 */
package app.bribenex.pathways_residentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import app.bribenex.pathways_residentapp.ACTIVITIES.Allowedsection;
import app.bribenex.pathways_residentapp.ACTIVITIES.ChangePassword;
import app.bribenex.pathways_residentapp.ACTIVITIES.DownloadDataClass;
import app.bribenex.pathways_residentapp.ACTIVITIES.LeaveForm;
import app.bribenex.pathways_residentapp.ACTIVITIES.LogIn;
import app.bribenex.pathways_residentapp.ACTIVITIES.TobeDropReportActivity;
import app.bribenex.pathways_residentapp.ACTIVITIES.ViewStudentData;
import app.bribenex.pathways_residentapp.CONSTANTS.DbHelper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

public class AllowedsectionTest extends AppTestBase {

    /**
     * Kept as a field so that tests can drive the lifecycle and deliver new intents after opening.
     */
    private ActivityController<Allowedsection> controller;

    private Allowedsection open() {
        // setup() runs create, start and resume, so the screen's first requests have already been
        // sent when this returns.
        controller = Robolectric.buildActivity(Allowedsection.class).setup();
        return controller.get();
    }

    /** Opens warden1's list and waits for the four seeded open leaves. */
    private Allowedsection openList() {
        loggedInAsWarden1();
        Allowedsection screen = open();
        // Waiting on the count text, rather than reading rows at once, makes sure the reply has
        // been bound to the list; "4" is the number of open leaves seeded for user 1.
        waitFor("the leave list", () -> "4".equals(text(screen, R.id.countt)));
        return screen;
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static List<View> rows(Activity screen) {
        // The RecyclerView only creates row views when it is measured and laid out, so it is laid
        // out at a fixed tall size to give every seeded row a view.
        return laidOut((RecyclerView) screen.findViewById(R.id.recyclerView), 1080, 5000);
    }

    static View row(Activity screen, String name) {
        for (View row : rows(screen)) {
            if (text(row, R.id.namee).equals(name)) {
                return row;
            }
        }
        // A missing row fails the test with the name it looked for, instead of a null pointer
        // later.
        throw new AssertionError("no row for " + name);
    }

    private static boolean visible(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsOpenLeavesWithDates() {
        Allowedsection screen = openList();
        View aarav = row(screen, "Aarav Sharma");
        assertEquals("SCH1001", text(aarav, R.id.scholarnumber));
        // The dates are compared with the server's own record rather than with literals, so the
        // test holds whatever dates the seed produces.
        assertEquals(server.openLeave("1").get("FromDate"), text(aarav, R.id.from));
        assertEquals(server.openLeave("1").get("ToDate"), text(aarav, R.id.todatee));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_image).getVisibility());
    }

    @Test
    public void rowIconsAndColoursFollowStatus() {
        // The four seeded leaves each sit in a different stage: given, confirmed, picked up and
        // dropped back. The checks pin which cancel/edit icons show and which background colour
        // marks pickup or drop for each stage.
        Allowedsection screen = openList();
        int red = screen.getResources().getColor(R.color.red);
        int green = screen.getResources().getColor(R.color.green);
        View given = row(screen, "Aarav Sharma");
        assertTrue(visible(given, R.id.delete) && visible(given, R.id.editimage));
        assertFalse(visible(given, R.id.deletee) || visible(given, R.id.residentparentsallowed));
        assertEquals(red, ((ColorDrawable) given.findViewById(R.id.familypickup).getBackground()).getColor());
        View confirmed = row(screen, "Diya Patel");
        assertTrue(visible(confirmed, R.id.delete) && visible(confirmed, R.id.editimage));
        View pickedUp = row(screen, "Kabir Singh");
        assertTrue(visible(pickedUp, R.id.deletee) && visible(pickedUp, R.id.editimage));
        assertEquals(green, ((ColorDrawable) pickedUp.findViewById(R.id.familypickup).getBackground()).getColor());
        View droppedBack = row(screen, "Meera Iyer");
        assertTrue(visible(droppedBack, R.id.deletee) && visible(droppedBack, R.id.editimagee));
        assertTrue(visible(droppedBack, R.id.residentparentsallowed));
        assertEquals(screen.getResources().getColor(R.color.headingg),
                ((ColorDrawable) droppedBack.findViewById(R.id.familydrop).getBackground()).getColor());
    }

    @Test
    public void noOpenLeavesShowsEmptyImage() {
        // User 2 has no open leaves. No count changes, so the closing of the progress dialog is
        // what shows the reply has arrived.
        prefs().edit().putString("UserID", "2").putString("LastLoginID", "2").apply();
        Allowedsection screen = open();
        waitFor("the empty reply", () -> !progressShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_image).getVisibility());
        assertTrue(rows(screen).isEmpty());
    }

    @Test
    public void listEmptiedOnReloadShowsEmptyImage() {
        Allowedsection screen = openList();
        // Changing UserID and calling loadLeaveRequests directly reloads the same screen as a user
        // with no leaves, covering the move from a filled list to an empty one.
        prefs().edit().putString("UserID", "2").apply();
        screen.loadLeaveRequests();
        waitFor("the empty reload", () -> "0".equals(text(screen, R.id.countt)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_image).getVisibility());
        assertFalse(progressShowing());
    }

    @Test
    public void phoneStatePermissionIsAskedForThenTheListLoads() {
        loggedInAsWarden1();
        // With the permission denied, opening the screen must request it rather than load. The
        // test then grants it and answers with request code 1, after which the list loads.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Allowedsection screen = open();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor("the leave list", () -> "4".equals(text(controller.get(), R.id.countt)));
    }

    @Test
    public void reloadsStopWithTheScreen() {
        openList();
        // After destroy, the looper is advanced by 130 seconds so that any reload still posted
        // would run; the test passes only if no dialog appears.
        controller.pause().stop().destroy();
        ShadowDialog.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void searchFiltersByNameRollAndClass() {
        Allowedsection screen = openList();
        EditText search = screen.findViewById(R.id.searchmembers);
        // Each assertion follows setText with no waiting, so filtering runs at once. The queries
        // cover class, roll number in another case, and name, and the empty query brings back all
        // four rows.
        search.setText("x-b");
        assertEquals("1", text(screen, R.id.countt));
        assertEquals("Kabir Singh", text(rows(screen).get(0), R.id.namee));
        search.setText("sch1002");
        assertEquals("1", text(screen, R.id.countt));
        search.setText("meera");
        assertEquals("1", text(screen, R.id.countt));
        search.setText("");
        assertEquals("4", text(screen, R.id.countt));
    }

    @Test
    public void statusRefreshUpdatesDownloadedStudents() {
        DbHelper db = db();
        // Two downloaded students: id 1 has an open leave and id 5 does not. The test expects the
        // status refresh to remove id 1 and keep id 5.
        db.insertdata(student(1, "Aarav Sharma", "X-A", 0));
        db.insertdata(student(5, "Rohan Gupta", "X-A", 0));
        db.close();
        openList();
        // Each poll opens and closes the database around its read.
        waitFor("the status refresh", () -> {
            db.open();
            int left = db.getalldata().size();
            db.close();
            return left == 1;
        });
        db.open();
        assertEquals("Rohan Gupta", db.getalldata().get(0).getName());
        db.close();
    }

    private Menu menu(Allowedsection screen, int allowLeavePermission) {
        // The allow-leave setting is changed on the server before the menu is built. Item
        // visibility changes only once the reply arrives, which is why the callers wait.
        server.configure(allowLeavePermission, "0");
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void menuFollowsConfiguration() {
        Allowedsection screen = openList();
        // Setting 1 shows only the individual item, 2 only the all item, and 3 shows both.
        Menu one = menu(screen, 1);
        waitFor("configuration 1", () -> !one.findItem(R.id.allowedtoall).isVisible());
        assertTrue(one.findItem(R.id.allowedtoindivitual).isVisible());
        Menu two = menu(screen, 2);
        waitFor("configuration 2", () -> !two.findItem(R.id.allowedtoindivitual).isVisible());
        assertTrue(two.findItem(R.id.allowedtoall).isVisible());
        Menu three = menu(screen, 3);
        waitFor("configuration 3", () -> three.findItem(R.id.allowedtoall).isVisible()
                && three.findItem(R.id.allowedtoindivitual).isVisible());
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        Allowedsection screen = openList();
        Menu menu = menu(screen, 3);
        screen.onOptionsItemSelected(menu.findItem(R.id.allowedtoindivitual));
        // nextStarted removes the intent it returns, so each check sees the activity started by
        // the item just selected.
        assertEquals(TobeDropReportActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        screen.onOptionsItemSelected(menu.findItem(R.id.allowedtoall));
        assertEquals(LeaveForm.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The all-leave item stores "2" in statusss before starting LeaveForm; the edit icon
        // stores "3".
        assertEquals("2", prefs().getString("statusss", ""));
        screen.onOptionsItemSelected(menu.findItem(R.id.download));
        assertEquals(DownloadDataClass.class.getName(), nextStarted(screen).getComponent().getClassName());
        screen.onOptionsItemSelected(menu.findItem(R.id.refresh));
        assertEquals(Allowedsection.class.getName(), nextStarted(screen).getComponent().getClassName());
        screen.onOptionsItemSelected(menu.findItem(R.id.privacypolicy));
        assertEquals(Intent.ACTION_VIEW, nextStarted(screen).getAction());
        screen.onOptionsItemSelected(menu.findItem(R.id.changepassword));
        // Change password asks for confirmation first; only the positive button starts
        // ChangePassword and stores "0" in statuspassword.
        clickPositive(latestAlert());
        assertEquals(ChangePassword.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("0", prefs().getString("statuspassword", ""));
    }

    @Test
    public void cancellingAGivenLeaveSendsTheReason() {
        Allowedsection screen = openList();
        // Cancelling a given leave runs confirm, then a reason dialog, then save. The server's
        // reply is shown in an alert, and after OK the screen restarts itself and the server no
        // longer holds a status for leave 1.
        row(screen, "Aarav Sharma").findViewById(R.id.delete).performClick();
        assertEquals("Do you want to cancel the leave ?", alertMessage(latestAlert()));
        clickPositive(latestAlert());
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.quantitydeduction)).setText("Parents did not come");
        reason.findViewById(R.id.save).performClick();
        waitFor("the server's answer", () -> latestAlert() != null
                && "Leave of Aarav Sharma cancelled".equals(shadowOf(latestAlert()).getMessage()));
        clickPositive(latestAlert());
        assertEquals(Allowedsection.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertNull(server.leaveStatus("1"));

        Allowedsection reloaded = open();
        // A freshly opened screen shows three leaves, which confirms the cancel on the server's
        // side.
        waitFor("the reloaded list", () -> "3".equals(text(reloaded, R.id.countt)));
    }

    @Test
    public void cancelIsRefusedOnceTheStudentHasGone() {
        Allowedsection screen = openList();
        // A confirmed leave refuses cancelling in an alert. A picked-up leave refuses through its
        // other cancel icon with on-screen text, and the server status of leave 2 stays "6", so
        // nothing was sent.
        row(screen, "Diya Patel").findViewById(R.id.delete).performClick();
        assertEquals("The student has been picked up by his parents so now you can't cancel the leave",
                alertMessage(latestAlert()));
        row(screen, "Kabir Singh").findViewById(R.id.deletee).performClick();
        assertTrue(shows(screen, "Now you can't cancel the permission as the student has been dropped by the guard"));
        assertEquals("6", server.leaveStatus("2"));
    }

    @Test
    public void editOpensLeaveFormWithTheLeave() {
        Allowedsection screen = openList();
        row(screen, "Aarav Sharma").findViewById(R.id.editimage).performClick();
        assertEquals(LeaveForm.class.getName(), nextStarted(screen).getComponent().getClassName());
        // Edit hands the leave to LeaveForm through preferences: mode "3", student id, request id
        // and current status.
        assertEquals("3", prefs().getString("statusss", ""));
        assertEquals(1, prefs().getInt("studentid", 0));
        assertEquals("101", prefs().getString("editstatus", ""));
        assertEquals("1", prefs().getString("currentstatusss", ""));

        // A LeaveForm built afterwards reads those preferences and fills in the dates and the
        // reason of that leave.
        LeaveForm form = Robolectric.buildActivity(LeaveForm.class).setup().get();
        assertEquals(server.openLeave("1").get("FromDate"), text(form, R.id.fromdate));
        assertEquals(server.openLeave("1").get("ToDate"), text(form, R.id.toname));
        assertEquals("Home visit", text(form, R.id.reason));
    }

    @Test
    public void confirmingAReturnReloadsTheList() {
        Allowedsection screen = openList();
        // Confirming a return needs no dialog: once the server answers, the screen shows the
        // message, restarts itself and finishes.
        row(screen, "Meera Iyer").findViewById(R.id.residentparentsallowed).performClick();
        waitFor("the server's answer", screen::isFinishing);
        assertTrue(shows(screen, "Meera Iyer is back in school"));
        assertEquals(Allowedsection.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertNull(server.leaveStatus("4"));
    }

    private Allowedsection openWithNfc() {
        // Both the adapter and the system feature have to report NFC present before opening, so
        // that the screen sets up tag reading.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        return openList();
    }

    private void scan(byte[] id) throws Exception {
        // createMockTag is hidden API, reached by reflection. The tag arrives through
        // controller.newIntent, as a scan reaches an activity that is already running.
        Method mock = Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class);
        Tag tag = (Tag) mock.invoke(null, id, new int[0], new Bundle[0], 0L);
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    @Test
    public void scannedTagOpensTheStudent() throws Exception {
        Allowedsection screen = openWithNfc();
        scan(new byte[] {0x04, (byte) 0xa1, 0x0f, (byte) 0xff});
        waitFor("the student", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent student = nextStarted(screen);
        assertEquals(ViewStudentData.class.getName(), student.getComponent().getClassName());
        assertEquals("Aarav Sharma", student.getStringExtra("name"));
        assertEquals("1", student.getStringExtra("statuss"));
        assertEquals("101", student.getStringExtra("requestid"));
        // The tag id is passed on as lower-case hex, each byte followed by a space: bytes 04 A1 0F
        // FF give "04 a1 0f ff ".
        assertEquals("04 a1 0f ff ", student.getStringExtra("tagId"));

        EditText search = screen.findViewById(R.id.searchmembers);
        // After a scan the list still filters and shows its icons as before.
        search.setText("x-b");
        assertEquals("1", text(screen, R.id.countt));
        View kabir = row(screen, "Kabir Singh");
        assertTrue(visible(kabir, R.id.deletee) && visible(kabir, R.id.editimage));
    }

    @Test
    public void unknownTagShowsNoData() throws Exception {
        Allowedsection screen = openWithNfc();
        // An id that matches no student gives the "No Data found!" text and starts no activity.
        scan(new byte[] {0x01, 0x02, 0x03, 0x04});
        waitForText(screen, "No Data found!");
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void withoutNfcHardwareTheUserIsTold() {
        Allowedsection screen = openList();
        assertTrue(shows(screen, "4"));
        boolean told = false;
        // Every shown dialog is checked, because the no-NFC alert need not be the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            told |= d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null
                    && shadowOf((AlertDialog) d).getMessage().toString().equals(app.getString(R.string.no_nfc));
        }
        assertTrue(told);
    }

    @Test
    public void logoutEndsTheLoginAndClearsLocalData() {
        // Logging in through the LogIn screen gives the server a real active login, whose id is
        // read from "loginidd" and later checked as ended.
        Activity login = Robolectric.buildActivity(LogIn.class).setup().get();
        ((EditText) login.findViewById(R.id.edittxt_username)).setText("warden1");
        ((EditText) login.findViewById(R.id.edittxt_password)).setText("Warden@123");
        login.findViewById(R.id.card_loginButton).performClick();
        waitFor("login", login::isFinishing);
        String loginId = prefs().getString("loginidd", "");
        prefs().edit().putString("LastLoginID", "1").apply();
        DbHelper db = db();
        db.insertdata(student(5, "Rohan Gupta", "X-A", 0));
        db.close();

        Allowedsection screen = open();
        screen.onOptionsItemSelected(new MenuBuilder(screen).add(0, R.id.logout, 0, "logout"));
        assertEquals("Do you want to logout?", alertMessage(latestAlert()));
        clickPositive(latestAlert());
        waitFor("logout", screen::isFinishing);
        assertEquals(LogIn.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertFalse(server.loginActive(loginId));
        // The default "x" tells a removed key apart from an empty one; after logout UserID is
        // empty.
        assertEquals("", prefs().getString("UserID", "x"));
        db.open();
        assertTrue(db.getalldata().isEmpty());
        db.close();
    }

    @Test
    public void unreadableLogoutReplyKeepsTheUserLoggedIn() {
        Allowedsection screen = openList();
        // The logout endpoint answers once with HTML. The screen must show "Error", close its
        // progress dialog, stay open and keep UserID.
        server.replyOnce("logout_New", "<html>Service Unavailable</html>");
        screen.onOptionsItemSelected(new MenuBuilder(screen).add(0, R.id.logout, 0, "logout"));
        clickPositive(latestAlert());
        waitForText(screen, "Error");
        assertFalse(progressShowing());
        assertFalse(screen.isFinishing());
        assertEquals("1", prefs().getString("UserID", ""));
    }

    private static void storeVersion(Allowedsection screen, String version) throws Exception {
        // The loader is built as an inner object of the screen, and its protected onPostExecute is
        // called by reflection to deliver a store version as if the lookup had finished.
        Allowedsection.GooglePlayStoreAppVersionNameLoader loader = screen.new GooglePlayStoreAppVersionNameLoader();
        Method delivered = loader.getClass().getDeclaredMethod("onPostExecute", String.class);
        delivered.setAccessible(true);
        delivered.invoke(loader, version);
    }

    private Dialog updateNotice(Allowedsection screen, String storeVersion) throws Exception {
        // Comparing with the dialog shown before keeps an older notice from counting; the heading
        // view marks the update-notice layout.
        Dialog before = ShadowDialog.getLatestDialog();
        storeVersion(screen, storeVersion);
        waitFor("the update notice", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.heading) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerStoreVersionShowsTheUpdateNotice() throws Exception {
        Allowedsection screen = openList();
        Dialog notice = updateNotice(screen, "2.0");
        assertEquals("Update available", text(notice.getWindow().getDecorView(), R.id.heading));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.not_now_layout).getVisibility());
        // "Not now" closes the optional notice. With the second server setting at "1", the same
        // version gives a notice that hides its "Not now" row.
        notice.findViewById(R.id.not_now).performClick();
        assertFalse(notice.isShowing());

        server.configure(3, "1");
        Dialog required = updateNotice(screen, "2.0");
        assertEquals(View.GONE, required.findViewById(R.id.not_now_layout).getVisibility());
    }

    @Test
    public void olderStoreVersionAsksForNoUpdate() throws Exception {
        Allowedsection screen = openList();
        storeVersion(screen, "0.9"); // installed 1.0
        updateNotice(screen, "2.0");
        // The pause and idle let any late work from the 0.9 delivery finish, so the count of one
        // notice proves that 0.9 added none.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.heading) != null).count());
    }
}
