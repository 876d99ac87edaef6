/*
 * Tests sign-in starting from the launcher activity named in the manifest, so the first screen a
 * user sees is checked as well as the login logic. Each test fills the username and password
 * fields and clicks the login card, then checks the prompt shown, the stored preferences or the
 * activity started next. A normal password leads to the leave list; warden2's initial password
 * "password" leads to the change-password screen.
 */
package app.bribenex.pathways_residentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.bribenex.pathways_residentapp.ACTIVITIES.Allowedsection;
import app.bribenex.pathways_residentapp.ACTIVITIES.ChangePassword;
import app.bribenex.pathways_residentapp.ACTIVITIES.LogIn;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogInTest extends AppTestBase {

    /** The host starts the manifest's launcher activity. */
    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        // Resolves the launcher through the package manager and builds it with that same intent,
        // as the system would when the app is started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is known only by name at this point, so the cast to an Activity class is
        // unchecked.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    private Activity submit(String user, String password) throws Exception {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.edittxt_username)).setText(user);
        ((EditText) login.findViewById(R.id.edittxt_password)).setText(password);
        login.findViewById(R.id.card_loginButton).performClick();
        return login;
    }

    @Test
    public void launcherShowsLogInAndAsksForEmptyFields() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LogIn);
        // Empty fields are checked in order: with both empty the username prompt shows, and with
        // only the username filled the password prompt shows.
        login.findViewById(R.id.card_loginButton).performClick();
        assertTrue(shows(login, "Please enter username"));

        ((EditText) login.findViewById(R.id.edittxt_username)).setText("warden1");
        login.findViewById(R.id.card_loginButton).performClick();
        assertTrue(shows(login, "Please enter password"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndClearsIt() throws Exception {
        Activity login = submit("warden1", "nope");
        waitForText(login, "Invalid username or password");
        // A refused login empties the password field and stores no UserID.
        assertEquals("", ((EditText) login.findViewById(R.id.edittxt_password)).getText().toString());
        assertTrue(prefs().getString("UserID", "").isEmpty());
    }

    @Test
    public void rightPasswordStoresLoginAndOpensLeaveList() throws Exception {
        Activity login = submit("warden1", "Warden@123");
        waitFor("login to finish", login::isFinishing);
        assertEquals(Allowedsection.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("1", prefs().getString("UserID", ""));
        assertEquals("Warden", prefs().getString("UserType", ""));
        // The stored loginidd must be one that the test server reports as an active login.
        assertTrue(server.loginActive(prefs().getString("loginidd", "")));
        // A regular login never writes statuspassword, unlike the first-password case below.
        assertFalse(prefs().contains("statuspassword"));
    }

    @Test
    public void firstPasswordLeadsToChangePassword() throws Exception {
        Activity login = submit("warden2", "password");
        waitFor("login to finish", login::isFinishing);
        assertEquals(ChangePassword.class.getName(), nextStarted(login).getComponent().getClassName());
        // statuspassword "1" is the value ChangePassword treats as a forced change, whose back
        // press returns to LogIn.
        assertEquals("1", prefs().getString("statuspassword", ""));
        assertEquals("2", prefs().getString("UserID", ""));
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        Activity login = launch();
        // Back asks for confirmation in a dialog instead of leaving straight away.
        login.onBackPressed();
        assertEquals("Do you want to Exit?", alertMessage(latestAlert()));
    }
}
