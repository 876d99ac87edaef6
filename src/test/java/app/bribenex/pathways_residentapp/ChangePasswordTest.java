/*
 * Drives the password-change screen under Robolectric against the test server. Each test seeds
 * shared preferences the way a login would, fills the three password fields and clicks submit,
 * then checks the message shown, the activity started next or the password the server holds. The
 * statuspassword preference chooses the path: "1" marks a forced change after a first login and
 * "0" a change opened from the leave list. A successful change empties UserID and statuspassword,
 * and back from the forced path empties statuspassword.
 */
package app.bribenex.pathways_residentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import app.bribenex.pathways_residentapp.ACTIVITIES.Allowedsection;
import app.bribenex.pathways_residentapp.ACTIVITIES.ChangePassword;
import app.bribenex.pathways_residentapp.ACTIVITIES.LogIn;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangePasswordTest extends AppTestBase {

    /** What warden2's first login leaves behind. */
    private Activity open(String statuspassword) {
        // The preferences are written before buildActivity so they are already in place when the
        // activity's setup runs.
        prefs().edit().putString("UserID", "2").putString("Username", "warden2").putString("UserType", "Warden")
                .putString("password", "password").putString("statuspassword", statuspassword).apply();
        return Robolectric.buildActivity(ChangePassword.class).setup().get();
    }

    private static void fill(Activity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.previouspassword)).setText(old);
        ((EditText) screen.findViewById(R.id.newpasseord)).setText(fresh);
        ((EditText) screen.findViewById(R.id.confirmpassword)).setText(confirm);
        // The click runs the screen's validation on whatever text is in the fields; tests call
        // this helper repeatedly on one activity, and each call overwrites all three fields.
        screen.findViewById(R.id.submittt).performClick();
    }

    @Test
    public void validationNamesEachProblem() {
        // Only the first failing check shows, in field order: an empty old password, then the new
        // password's length (Ab@1234 has seven characters), then its character classes (Abcdefg1
        // has no symbol), then the same two checks on the confirmation (abcd@1234 is long enough
        // but has no uppercase).
        Activity screen = open("1");
        fill(screen, "", "Abcd@123", "Abcd@123");
        assertTrue(shows(screen, "Please enter old password"));
        fill(screen, "password", "Ab@1234", "Ab@1234");
        assertTrue(shows(screen, "Please enter atleast 8 digit new password must contain 1 uppercase, 1 lower case, 1 digit"));
        fill(screen, "password", "Abcdefg1", "Abcdefg1");
        assertTrue(shows(screen, "Not a valid new Password!!! Password must contain 1 uppercase, 1 lower case, 1 digit"));
        fill(screen, "password", "Abcd@123", "Ab@1234");
        assertTrue(shows(screen, "Please enter  atleast 8 digit confirm password must contain 1 uppercase, 1 lower case, 1 digit"));
        fill(screen, "password", "Abcd@123", "abcd@1234");
        assertTrue(shows(screen, "Not a valid confirm new Password!!! Password must contain 1 uppercase, 1 lower case, 1 digit"));
    }

    @Test
    public void passwordNeedsEveryClassOfCharacter() {
        // Each false case takes one class away from the passing Abcd@123: no uppercase, no
        // lowercase, no digit, no symbol.
        assertTrue(ChangePassword.checkpasswordString("Abcd@123"));
        assertFalse(ChangePassword.checkpasswordString("abcd@123"));
        assertFalse(ChangePassword.checkpasswordString("ABCD@123"));
        assertFalse(ChangePassword.checkpasswordString("Abcd@efg"));
        assertFalse(ChangePassword.checkpasswordString("Abcde123"));
    }

    @Test
    public void wrongOldPasswordShowsServerMessage() {
        Activity screen = open("1");
        fill(screen, "wrong", "Abcd@123", "Abcd@123");
        waitForText(screen, "Old password is incorrect");
        // The server still holds the original password, so a rejected change leaves the account as
        // it was.
        assertTrue(server.passwordMatches("warden2", "password"));
    }

    @Test
    public void eightCharacterPasswordIsChangedAndLogsInNextTime() {
        Activity screen = open("1");
        fill(screen, "password", "Abcd@123", "Abcd@123");
        waitFor("change to finish", screen::isFinishing);
        assertEquals(LogIn.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The default "x" separates a missing key from one set to an empty string: the change
        // leaves both keys present but empty.
        assertEquals("", prefs().getString("UserID", "x"));
        assertEquals("", prefs().getString("statuspassword", "x"));

        // Logging in with the new password shows the server took the change and that the account
        // no longer goes to the change screen.
        Activity login = Robolectric.buildActivity(LogIn.class).setup().get();
        ((EditText) login.findViewById(R.id.edittxt_username)).setText("warden2");
        ((EditText) login.findViewById(R.id.edittxt_password)).setText("Abcd@123");
        login.findViewById(R.id.card_loginButton).performClick();
        waitFor("login to finish", login::isFinishing);
        assertEquals(Allowedsection.class.getName(), nextStarted(login).getComponent().getClassName());
        assertFalse(server.passwordMatches("warden2", "password"));
    }

    @Test
    public void backGoesWhereThePasswordChangeCameFrom() {
        // The same screen returns to different places: opened from the menu ("0"), back opens
        // Allowedsection; opened after a first login ("1"), back opens LogIn and empties
        // statuspassword.
        Activity fromMenu = open("0");
        fromMenu.onBackPressed();
        assertEquals(Allowedsection.class.getName(), nextStarted(fromMenu).getComponent().getClassName());

        Activity fromFirstLogin = open("1");
        fromFirstLogin.onBackPressed();
        assertEquals(LogIn.class.getName(), nextStarted(fromFirstLogin).getComponent().getClassName());
        assertEquals("", prefs().getString("statuspassword", "x"));
    }
}
