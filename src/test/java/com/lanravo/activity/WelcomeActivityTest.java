/*
 * Tests of the sign-in flow run by WelcomeActivity: launch from the game, the sign-in form, saved
 * accounts, startup errors, a stored grant with no user, and back handling. setUp resets SDK
 * state, writes the game id and production meta-data, and starts the stub with alice/pw-a and
 * bob/pw-b. Accounts a test saves through addAccounts decide what opening does: one signs in
 * directly in production, two show a picker, and a stale password leads to the welcome fragment or
 * the sign-in error dialog. Helpers read the fragment in contents_container, fill and submit the
 * form, fetch the latest alert dialog after idling, and wait for the activity to finish towards
 * home.
 */
package com.lanravo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.WelcomeFragment;
import com.lanravo.server.LanravoServerStub;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.util.GameSetting;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private LanravoServerStub server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Production is true for every test unless one overrides it, as the sandbox test does
        // before opening.
        TestSupport.setMetadata("lanravo_game_id", "42");
        TestSupport.setMetadata("lanravo_production", "true");
        server = TestSupport.startServer();
        server.addAccount("alice", "pw-a", "user-1");
        server.addAccount("bob", "pw-b", "user-2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WelcomeActivity open(Intent intent) {
        // Idles after setup so dialogs and fragment changes posted during start-up are in place
        // before the test reads them.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private WelcomeActivity open() {
        return open(new Intent(TestSupport.context(), WelcomeActivity.class));
    }

    private static Fragment shown(WelcomeActivity activity) {
        // Null when nothing has been placed in the container, as while the startup-error and
        // connection-error dialogs are shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contents_container);
    }

    private static void addAccounts(String... namesAndPasswords) {
        // Arguments come in name, password pairs; an odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndPasswords.length; i += 2) {
            AccountAuthController.getInstance(TestSupport.context()).addAccount(namesAndPasswords[i], namesAndPasswords[i + 1]);
        }
    }

    private static View signIn(WelcomeActivity activity, String username, String password) {
        // Assumes the shown fragment holds the sign-in fields; the view is returned so callers can
        // look up the error text in it.
        View view = shown(activity).getView();
        ((EditText) view.findViewById(R.id.skz_sign_in_username)).setText(username);
        ((EditText) view.findViewById(R.id.skz_sign_in_password)).setText(password);
        view.findViewById(R.id.skz_sign_in_btn).performClick();
        return view;
    }

    private void waitForHome(WelcomeActivity activity) throws Exception {
        // Finishing is the signal; waitFor's idling also lets the answer to the sign-in request be
        // handled, and the next started activity must then be home.
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static AlertDialog dialog() {
        TestSupport.idle();
        // Idles first so a dialog posted by the previous step is the latest one when it is read.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestSupport.idle();
    }

    private static void waitForSignInError(WelcomeActivity activity) throws Exception {
        String title = activity.getString(R.string.skz_sign_in_error_title);
        // The titles are compared by value, so the wait ends only once the latest dialog is the
        // sign-in error and not the picker before it.
        TestSupport.waitFor(() -> title.equals(String.valueOf(shadowOf(dialog()).getTitle())));
    }

    @Test
    public void signInFromWelcomeReachesHome() throws Exception {
        // A setting the stub hands out at sign-in; the test then expects it stored under
        // HEARTBEAT_SECONDS.
        server.setSetting("heartbeat_seconds", "30");
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Play with nobody signed in is expected to start WelcomeActivity, and that intent is used
        // to open it.
        game.findViewById(ExampleGameActivity.PLAY_BUTTON_ID).performClick();
        TestSupport.idle();
        WelcomeActivity activity = open(shadowOf(game).getNextStartedActivity());

        shown(activity).getView().findViewById(R.id.skz_welcome_sign_in_btn).performClick();
        TestSupport.idle();
        signIn(activity, "alice", "pw-a");
        waitForHome(activity);

        assertEquals("user-1", LanravoUserPreferences.instance(activity).getUser().getId());
        assertNotNull(LanravoPreferences.instance(activity).getGrant());
        assertEquals("30", LanravoPreferences.instance(activity).getSetting(GameSetting.HEARTBEAT_SECONDS));
        // A successful form sign-in also saves the credential with the account controller.
        assertEquals("pw-a", AccountAuthController.getInstance(activity).getUserCredential("alice"));
    }

    @Test
    public void wrongCredentialsShowTheSignInError() throws Exception {
        WelcomeActivity activity = open();
        // Goes straight to the sign-in form instead of through the welcome button.
        activity.setFragment(new SignInFragment());
        TestSupport.idle();
        View error = signIn(activity, "alice", "wrong").findViewById(R.id.skz_sign_in_error);
        // The error is a view inside the form, not a dialog; the activity stays open and no user
        // is stored.
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());
        assertNull(LanravoUserPreferences.instance(activity).getUser());
    }

    @Test
    public void startupErrorsAreListedAndOkLeaves() {
        Intent intent = new Intent(TestSupport.context(), WelcomeActivity.class)
                .putStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS, new ArrayList<>(Arrays.asList("no game id", "no key")));
        WelcomeActivity activity = open(intent);
        AlertDialog dialog = dialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The errors are joined by a newline and a space, so "no game id" and "no key" read as "no
        // game id\n no key", and no fragment is placed while the dialog is up.
        assertTrue(message, message.contains("no game id\n no key"));
        assertNull(shown(activity));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneAccountSignsInWithItsCredential() throws Exception {
        // With one saved account in production, opening signs in with it and no picker is shown.
        addAccounts("bob", "pw-b");
        waitForHome(open());
        assertEquals("user-2", LanravoUserPreferences.instance(TestSupport.context()).getUser().getId());
    }

    @Test
    public void oneAccountFailingFallsBackToWelcome() throws Exception {
        addAccounts("bob", "stale");
        WelcomeActivity activity = open();
        // A stale password for the only account ends on the welcome fragment with the activity
        // still open.
        TestSupport.waitFor(() -> shown(activity) instanceof WelcomeFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickerSignsInThePick() throws Exception {
        addAccounts("alice", "pw-a", "bob", "pw-b");
        WelcomeActivity activity = open();
        AlertDialog picker = dialog();
        // Picker items follow the order the accounts were saved, so item 1 is bob and signs in
        // user-2.
        assertEquals(Arrays.asList("alice", "bob"), Arrays.asList(shadowOf(picker).getItems()));
        shadowOf(picker).clickOnItem(1);
        waitForHome(activity);
        assertEquals("user-2", LanravoUserPreferences.instance(activity).getUser().getId());
    }

    @Test
    public void sandboxPickFailureOffersManualSignIn() throws Exception {
        // In sandbox even a single saved account is offered through the picker; after the failed
        // pick, the error dialog's positive button leads to the sign-in form.
        TestSupport.setMetadata("lanravo_production", "false");
        addAccounts("alice", "stale");
        WelcomeActivity activity = open();
        shadowOf(dialog()).clickOnItem(0);
        waitForSignInError(activity);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(activity) instanceof SignInFragment);
    }

    @Test
    public void pickFailureOffersPasswordReset() throws Exception {
        addAccounts("alice", "stale", "bob", "pw-b");
        WelcomeActivity activity = open();
        shadowOf(dialog()).clickOnItem(0);
        waitForSignInError(activity);
        // In production the error dialog's negative button leads to a password-reset dialog whose
        // view is an edit field; its positive button sends the reset.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);

        AlertDialog forgot = dialog();
        ((EditText) shadowOf(forgot).getView()).setText("alice");
        click(forgot, DialogInterface.BUTTON_POSITIVE);
        String sent = activity.getString(R.string.skz_password_reset_sent);
        TestSupport.waitFor(() -> sent.equals(String.valueOf(shadowOf(dialog()).getMessage())));
        // The reset is the last request the stub recorded, with the username quoted in its JSON
        // body.
        LanravoServerStub.Received reset = server.getReceived().get(server.getReceived().size() - 1);
        assertEquals("/password_resets", reset.path);
        assertTrue(reset.body, reset.body.contains("\"alice\""));
    }

    @Test
    public void noPickResetsFtueAndShowsWelcome() {
        addAccounts("alice", "pw-a", "bob", "pw-b");
        // Cancelling the picker clears the seen-FTUE flag set here and shows the welcome fragment.
        LanravoUserPreferences.instance(TestSupport.context()).setSeenFTUE(true);
        WelcomeActivity activity = open();
        dialog().cancel();
        TestSupport.idle();
        assertFalse(LanravoUserPreferences.instance(activity).hasSeenFTUE());
        assertTrue(shown(activity) instanceof WelcomeFragment);
    }

    @Test
    public void storedGrantWithoutUserShowsConnectionErrorAndOkChecksAgain() {
        // A grant with no stored user gives the connection error dialog and no fragment; a user is
        // stored before OK is pressed, and the welcome fragment is then expected.
        LanravoPreferences.instance(TestSupport.context()).setGrant("grant-1");
        WelcomeActivity activity = open();
        AlertDialog error = dialog();
        assertEquals(activity.getString(R.string.skz_connection_error_title), shadowOf(error).getTitle().toString());
        assertNull(shown(activity));
        TestSupport.signIn("user-1", "alice");
        click(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(activity) instanceof WelcomeFragment);
    }

    @Test
    public void backLeavesAfter300msUnlessFtueBackIsHidden() {
        WelcomeActivity activity = open();
        // Right after opening, back does not finish even after a full second of the main looper
        // clock.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());

        // With the fragment from newInstance(true), back finishes after exactly 300 ms: 299 ms of
        // idling is not enough, the extra 1 ms is.
        activity.setFragment(WelcomeFragment.newInstance(true));
        TestSupport.idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
    }
}
