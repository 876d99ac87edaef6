/*
 * Base class for the Robolectric tests. Before each test it prepares the server, grants
 * READ_PHONE_STATE and swaps the AsyncTask executor for one that drops tasks. It also registers
 * Picasso's provider and clears DbHelper's static instance by reflection. Subclasses then use its
 * helpers for login preferences, the local database and student records. Other helpers pump the
 * main looper until a condition holds, read the visible text, handle dialogs and pop started
 * activities.
 */
package app.bribenex.pathways_residentapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bribenex.pathways_residentapp.CONSTANTS.DbHelper;
import app.bribenex.pathways_residentapp.HELPERS.StudentDetailsS;

import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import school.SchoolServer;

/**
 * Starts the stand-in school server once and reseeds it, and does the host's part for each test:
 * READ_PHONE_STATE granted at install, Picasso's provider created, a fresh local database. The
 * store lookup (an AsyncTask) is held so that nothing leaves this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SchoolServer server;
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        server = SchoolServer.start();
        server.reseed();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The executor accepts each runnable and never runs it, so AsyncTask results arrive only
        // when a test invokes them itself.
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Nulling the private static field makes the next getInstance build a new helper for this
        // test's application, rather than reuse one from an earlier test.
        Field instance = DbHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected SharedPreferences prefs() {
        // Tests seed and inspect login state through this preferences file.
        return app.getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    /** The preferences a successful login of warden1 leaves behind. */
    protected void loggedInAsWarden1() {
        prefs().edit().putString("UserID", "1").putString("Username", "warden1")
                .putString("UserType", "Warden").putString("LastLoginID", "1").apply();
    }

    protected DbHelper db() {
        // Returns the helper already opened; callers close it and call open() again for later
        // reads.
        DbHelper db = DbHelper.getInstance(app);
        db.open();
        return db;
    }

    /** A downloaded student as the local table holds it. */
    protected static StudentDetailsS student(int id, String name, String className, int status) {
        StudentDetailsS s = new StudentDetailsS();
        s.setId(id);
        s.setStudentImage("http://127.0.0.1:8931/photos/" + id + ".jpg");
        s.setName(name);
        s.setRoll_no("SCH" + id);
        s.setClass_name(className);
        s.setFatherName("Father " + id);
        s.setfromdate("");
        s.settodate("");
        s.setpermissiongivenby("0");
        // The string and int status are set from the same value, so both fields agree.
        s.setcurrentstatus(String.valueOf(status));
        s.setStatus(status);
        s.setoutguard(21);
        s.setsavedate("17/12/2026");
        s.setfinaldate("17/12/2026");
        s.setfinaltime("10:00:00");
        return s;
    }

    /** Runs the main looper until the condition holds; Volley answers arrive there. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 15 s wall-clock limit. Each round idles the main looper so that posted Volley replies
        // are delivered, checks the condition, then sleeps 20 ms to let network threads move on.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws an AssertionError naming the awaited condition.
        fail("timed out waiting for " + what);
    }

    /** Every text shown in the view tree, banners added to the window included. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible is skipped together with its subtree, so hidden text never
        // counts as shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the view out at the given size, as the window would, and returns its children. */
    protected static List<View> laidOut(ViewGroup view, int width, int height) {
        // EXACTLY specs force this size whatever the layout params are; the following layout pass
        // is what makes a RecyclerView create its row views.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            children.add(view.getChildAt(i));
        }
        return children;
    }

    protected static boolean shows(Activity activity, String text) {
        // Matches a whole text exactly, not a substring.
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    protected static void waitForText(Activity activity, String text) {
        waitFor("\"" + text + "\" on screen", () -> shows(activity, text));
    }

    protected static boolean progressShowing() {
        // All shown dialogs are searched, because the progress dialog need not be the latest one.
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing());
    }

    protected static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click runs anything the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String alertMessage(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        // Removes and returns the oldest started intent, so repeated calls walk through starts in
        // order; null when there are none.
        return shadowOf(activity).getNextStartedActivity();
    }
}
