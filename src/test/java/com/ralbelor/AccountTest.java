/*
 * Drives the account screens end to end under Robolectric, against the servers started in setUp.
 * Each test opens Dashboard, Login, CreateAccount or Recommendation and clicks through their
 * dialogs. It waits with UiWait for the background calls, then checks toasts, dialogs, started
 * intents and the session kept by UserSession. The helpers at the end open the login screen and
 * type into fields. They also log in straight through ServerApi when a test only needs a session
 * to exist.
 */
package com.ralbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbelor.base.DialogCreator;
import com.ralbelor.model.ZlContentProvider;
import com.ralbelor.server.ServerApi;
import com.ralbelor.server.SignonForm;
import com.ralbelor.server.SignonResponse;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/**
 * Accounts against the single sign-on stand-in: log in (e-mail or Facebook), create an account, log out, the session
 * check of Dashboard and writing a recommendation. The login button of Dashboard is hidden by
 * ZlContentProvider.USER_ENABLED_FLAG, but keeps its text and listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The context handed to UserSession and ServerApi, so the tests read the same session the
     * activities write.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so the servers answer before any activity below is built.
        StubServers.start();
        // the platform creates the provider when the process starts, before any table class is loaded
        ZlContentProvider.enableNotification();
    }

    @Test
    public void logInWithEmailShowsTheEmailOnDashboard() {
        Login login = openLogin();
        typeLogin(login, "ann.lee@example.com", "horseshoe");
        // The login runs in the background, so the test waits until Login finishes rather than for
        // a fixed time.
        UiWait.until(login::isFinishing);

        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        // The intent Login started is replayed to build the Dashboard it asked for, whose button
        // then shows the stored e-mail.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("ann.lee@example.com", loginButton(dashboard).getText().toString());
        // The stored user id is the one the server's login answer gave.
        assertEquals("u1", UserSession.getUserSessionInfo(mApp).userId);
    }

    @Test
    public void wrongPasswordAndUnknownAccountGiveTheirDialogs() {
        Login login = openLogin();
        AlertDialog loginDialog = typeLogin(login, "ann.lee@example.com", "horses");
        // A failed login opens a new alert dialog. Waiting until the latest differs from the login
        // dialog keeps the test from reading the login dialog's own message.
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != loginDialog);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid password.", shadowOf(error).getMessage().toString());

        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // OK opens the login dialog again
        // Runs the work the click posted, so the login dialog is open again before the second
        // account is typed.
        ShadowLooper.idleMainLooper();
        typeLogin(login, "nobody@example.com", "horseshoe");
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != loginDialog);
        assertEquals("Account not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither failure leaves a session id behind.
        assertNull(UserSession.getUserSessionInfo(mApp).sessionId);
    }

    @Test
    public void logInWithFacebook() {
        Login login = openLogin();
        // This button logs in without a typed account. No dialog marks the end, so the test waits
        // for a valid stored session.
        login.findViewById(R.id.btn_fbconnect).performClick();
        UiWait.until(() -> UserSession.getUserSessionInfo(mApp).isSessionValid());

        assertEquals("fb.user@example.com", UserSession.getUserSessionInfo(mApp).userEmail);
        // On success Login starts Dashboard, as it does for the e-mail login.
        assertEquals(Dashboard.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createAccountChecksTheFieldsThenLogsIn() {
        Login login = openLogin();
        login.findViewById(R.id.btn_create_account).performClick();
        CreateAccount create = Robolectric.buildActivity(CreateAccount.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(create, R.id.EditTextFirstName, "Rita");
        type(create, R.id.EditTextLastName, "Moss");
        type(create, R.id.EditTextEmail, "rita.moss@example.com");
        type(create, R.id.EditTextChoosePassword, "bluff");
        type(create, R.id.EditTextConfirmPassword, "bluff");
        create.findViewById(R.id.btn_create_account).performClick();
        // A five-character password trips the length check before any request. Only the too-short
        // error shows, the mismatch error stays hidden and no dialog opens.
        assertEquals(View.VISIBLE, create.findViewById(R.id.error_password_too_short).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.error_password_mismatch).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // an e-mail already registered is refused, and the button lets the user try again with another
        type(create, R.id.EditTextEmail, "ann.lee@example.com");
        // A longer matching pair passes the local checks, so this time the request reaches the
        // server.
        type(create, R.id.EditTextChoosePassword, "bluffs1");
        type(create, R.id.EditTextConfirmPassword, "bluffs1");
        create.findViewById(R.id.btn_create_account).performClick();
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(create.getString(R.string.create_account_email_exists), shadowOf(refused).getMessage().toString());
        assertTrue(create.findViewById(R.id.btn_create_account).isEnabled());

        // Only the e-mail changes; both password fields keep the value that passed.
        type(create, R.id.EditTextEmail, "rita.moss@example.com");
        create.findViewById(R.id.btn_create_account).performClick();
        // The refusal stays the latest dialog until the new answer arrives, so the wait is for any
        // other dialog.
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        AlertDialog created = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account created", shadowOf(created).getTitle().toString());
        created.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // logs in with the new account
        ShadowLooper.idleMainLooper();
        // Logging in with the new account shows one more dialog. Its positive button ends the flow
        // and starts Dashboard.
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != created);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The create screen itself, not Login, starts Dashboard here.
        assertEquals(Dashboard.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertEquals("rita.moss@example.com", UserSession.getUserSessionInfo(mApp).userEmail);
    }

    @Test
    public void logOutAfterConfirmingRemovesTheSession() throws Exception {
        // The session is made straight through ServerApi, so the screen test starts already logged
        // in.
        String sessionId = logIn("tom.ray@example.com", "riverfront");
        // Dashboard reads the stored session on start and shows its e-mail on the login button.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        Button button = loginButton(dashboard);
        assertEquals("tom.ray@example.com", button.getText().toString());

        // While logged in, the button asks to confirm logging out instead of opening Login.
        button.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log out tom.ray@example.com?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The text changes back only after the server call ends, hence the wait.
        UiWait.until(() -> button.getText().toString().equals("Log in"));

        assertNull(UserSession.getUserSessionInfo(mApp).sessionId);
        // The server no longer knows the old id: validating it answers 404.
        assertEquals(404, ServerApi.validateSession(mApp, sessionId).getResponseCode());
    }

    @Test
    public void sessionCheckOnDashboardStartDropsARefusedSession() {
        // a session the server no longer knows (it ended while the app was away)
        UserSession.setUserSession(mApp, "0a1b2c3d4e5f", "u1", "ann.lee@example.com");

        // Building Dashboard runs its session check. The server refuses the id, so the session is
        // cleared and the button reads Log in.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();

        assertEquals("Log in", loginButton(dashboard).getText().toString());
        assertNull(UserSession.getUserSessionInfo(mApp).sessionId);
    }

    @Test
    public void writeRecommendationPostsItAndTheListRefreshesOnTheBroadcast() throws Exception {
        String sessionId = logIn("ann.lee@example.com", "horseshoe");
        // Reuses the search-and-tap helper of BusinessDetailTest to reach a listing with no
        // recommendations yet.
        BusinessDetail detail = BusinessDetailTest.openDetail("Restaurants", "Route 66 Cafe");
        detail.findViewById(R.id.detail_recommendations).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        Recommendation recs = Robolectric.buildActivity(Recommendation.class, opened).setup().get();
        ListView list = (ListView) recs.findViewById(android.R.id.list);
        // The progress bar hides when the fetch has ended, which is when the empty list can be
        // trusted.
        UiWait.until(() -> recs.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(0, list.getCount());

        // the write button is hidden by USER_ENABLED_FLAG: open its dialog as Recommendation.onClick does
        Dialog dialog = DialogCreator.createWriteRecommendationDialog(recs, opened.getStringExtra("listingId"),
                "Route 66 Cafe", opened.getStringExtra("pageUrl"), (ProgressBar) recs.findViewById(R.id.progress));
        dialog.show();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Great pie.");
        // posted and read back on a device outside UTC: its date says just now
        TimeZone zone = TimeZone.getDefault();
        // Changed only around the post and the refresh. A date read as local time instead of UTC
        // would be hours away from now, not under a minute.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The broadcast after posting makes the list reload; the single row is the new
            // recommendation.
            UiWait.until(() -> list.getChildCount() == 1);
        } finally {
            // Restored in finally, so a failed wait doesn't leave later tests in another zone.
            TimeZone.setDefault(zone);
        }

        assertEquals("Recommendation posted.", ShadowToast.getTextOfLatestToast());
        // The row shows the account holder's name rather than the e-mail used to log in.
        assertEquals("Ann Lee", ((TextView) list.getChildAt(0).findViewById(R.id.txt_reviewer)).getText().toString());
        assertEquals("Great pie.", ((TextView) list.getChildAt(0).findViewById(R.id.txt_review)).getText().toString());
        assertEquals("less than a minute ago",
                ((TextView) list.getChildAt(0).findViewById(R.id.txt_date)).getText().toString());
        // the calls with the api key and session id in their address keep both out of the log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log message is the failure text, showing which line held the session id or the
            // api key.
            assertFalse(item.msg,
                    item.msg.contains(sessionId) || item.msg.contains(mApp.getString(R.string.sso_api_key)));
        }
    }

    /**
     * Login.launch needs an activity to start from, so a Dashboard is built first; the intent it
     * fired builds the Login under test.
     */
    private Login openLogin() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        Login.launch(dashboard);
        return Robolectric.buildActivity(Login.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    /** Opens the e-mail login dialog, types the account and presses Log in. */
    private static AlertDialog typeLogin(Login login, String email, String password) {
        // The e-mail connect button opens the login dialog, which is then the latest alert dialog.
        login.findViewById(R.id.btn_zlconnect).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.dialog_login_email)).setText(email);
        ((TextView) dialog.findViewById(R.id.dialog_login_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs only what the click posted; the server's answer comes later and each caller waits
        // for it.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** Logs in through the app's call and stores the session as AccountUtils does; returns the session id. */
    private String logIn(String email, String password) throws Exception {
        // The fields go into the XML body in the order they are put.
        SignonForm.LoginForm form = new SignonForm.LoginForm();
        form.put("email", email);
        form.put("password", password);
        SignonResponse.UserDetailsResponse res = ServerApi.login(mApp, form);
        // Stores the session as the app would, without opening any screen.
        UserSession.setUserSession(mApp, res.sessionId, res.userId, res.email);
        return res.sessionId;
    }

    private static Button loginButton(Activity activity) {
        // The action-bar button whose text is Log in or the logged-in e-mail, which the tests
        // compare.
        return (Button) activity.findViewById(R.id.btn_actionbar_login);
    }

    /**
     * Replaces the field's whole text, so retyping an e-mail doesn't append to the old one.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
