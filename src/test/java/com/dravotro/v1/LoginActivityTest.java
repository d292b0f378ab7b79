/*
 * Robolectric tests of sign-in. Without a session the home screen sends the user to LoginActivity,
 * and AppTestSupport.signIn leaves the session's user and owner set. The form refuses empty fields
 * before sending anything, while a wrong password shows the server's message.
 */
package com.dravotro.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import helperClass.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signedOutHomeOpensLogin() {
        // Only create() runs, and with no session the redirect to login is already started by
        // then.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInOpensHomeWithTheSessionsUserAndOwner() {
        HomeActivity home = AppTestSupport.signIn().get();
        final SessionManager session = new SessionManager(home);
        // The owner's name comes with the dashboard's home data.
        AppTestSupport.idleUntil(() -> "Harbourline Shipping".equals(session.getOwnerName()));
        assertTrue(session.isLoggedIn());
        assertEquals(1, session.getUserID());
        assertEquals("Demo User", session.getUserName());
        assertEquals("101", session.getOwnerID());
        assertFalse(home.isFinishing());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment);
    }

    @Test
    public void emptyFieldIsRefusedAndWrongPasswordShowsTheServersMessage() {
        // No signIn here, so the server is started directly for the login request.
        AppTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(AppTestSupport.USER);
        // Only the user name is filled above; the password stays empty for the first tap.
        EditText password = (EditText) login.findViewById(R.id.edtPassword);

        login.findViewById(R.id.btnLogin).performClick();
        AppTestSupport.idleFor(500);
        assertEquals("Please enter the user name and password.", ShadowToast.getTextOfLatestToast());
        // Nothing was sent: the "Logging in" dialog never showed.
        assertNull(ShadowDialog.getLatestDialog());

        password.setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // The toast comes after the server replies, so this polls rather than idling a fixed time.
        AppTestSupport.idleUntil(() -> "Invalid user name or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login leaves the screen open and the session signed out.
        assertFalse(new SessionManager(login).isLoggedIn());
    }
}
