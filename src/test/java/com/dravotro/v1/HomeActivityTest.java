/*
 * Robolectric tests of the home screen's drawer, its launch from a notification and its logout.
 * openDrawer, tap and shown let a test drive the drawer as a user would and read the fragment that
 * fills R.id.container. tap idles 500 ms after each click so the fragment change runs before the
 * next assertion. The logout test briefly redirects System.out to read the server's call log,
 * restoring it in a finally block.
 */
package com.dravotro.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import helperClass.SessionManager;

import incidentreport.ContactDirectoryFragment;
import incidentreport.IncidentReportFragment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Opens the drawer as a swipe does (the drawer's list is rebuilt on open) and returns its list. */
    private static ListView openDrawer(HomeActivity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The false argument opens the drawer without animation, so the list can be read straight
        // away.
        return (ListView) home.findViewById(R.id.lstMenu);
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void tap(ListView menu, int position) {
        // No row view is passed; the position doubles as the row id.
        menu.performItemClick(null, position, position);
        AppTestSupport.idleFor(500);
    }

    @Test
    public void drawerListsTheRightsAndSwitchesScreens() {
        HomeActivity home = AppTestSupport.signIn().get();
        ListView menu = openDrawer(home);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            rows.add(String.valueOf(menu.getItemAtPosition(i)));
        }
        // The seed hides ACC and PMS for this user.
        assertEquals(Arrays.asList("Vessel Tracker", "Crew", "Incident Report", "Contact Directory", "Logout"), rows);
        // Before any tap the dashboard fills the container.
        assertTrue(shown(home) instanceof DashboardFragment);

        tap(menu, 1);
        assertTrue(shown(home) instanceof CrewListFragment);
        tap(menu, 2);
        assertTrue(shown(home) instanceof IncidentReportFragment);
        tap(menu, 3);
        assertTrue(shown(home) instanceof ContactDirectoryFragment);

        // Back undoes the latest screen change, from Contact Directory to Incident Report, and the
        // drawer's checked row follows it to position 2.
        home.onBackPressed();
        AppTestSupport.idleFor(300);
        assertTrue(shown(home) instanceof IncidentReportFragment);
        assertEquals(2, menu.getCheckedItemPosition());
        home.onBackPressed();
        AppTestSupport.idleFor(300);
        assertTrue(shown(home) instanceof CrewListFragment);
        // A second Back returns to Crew, and the action bar title goes back with it.
        assertEquals("Crew", String.valueOf(home.getSupportActionBar().getTitle()));

        tap(menu, 0);
        assertTrue(shown(home) instanceof DashboardFragment);
        // Tapping Vessel Tracker returns to the dashboard, and the activity stays open.
        assertFalse(home.isFinishing());
    }

    @Test
    public void notificationOpensItsReport() {
        AppTestSupport.signIn();
        // Extras without the id open the dashboard; a result before any screen is shown is dropped.
        HomeActivity plain = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("from", "launcher")).setup().get();
        plain.onActivityResult(9000, Activity.RESULT_OK, null);
        // After the dropped result the plain launch still ends on the dashboard.
        AppTestSupport.idleUntil(() -> shown(plain) instanceof DashboardFragment);
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("notificationId", "5001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The form's fields are read through getView, so the wait also needs the fragment's view;
        // the fixed idle after it lets the form fill in.
        AppTestSupport.idleUntil(() -> shown(home) instanceof IncidentReportFragment
                && shown(home).getView() != null);
        AppTestSupport.idleFor(500);
        // Report 5001 is demo's own, so it opens in the form, filled from the server's report.
        assertEquals("12-Jun-2025 21:40", ((EditText) shown(home).getView().findViewById(R.id.edtDate)).getText().toString());
        assertEquals("Collision", String.valueOf(((Spinner) shown(home).getView().findViewById(R.id.spnIncidentType)).getSelectedItem()));
    }

    @Test
    public void logoutAsksThenSignsOut() {
        HomeActivity home = AppTestSupport.signIn().get();
        ListView menu = openDrawer(home);
        // Logout is the last row, so count - 1 finds it whatever rows the rights show above it.
        tap(menu, menu.getCount() - 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog only asks; until it is confirmed the session stays signed in.
        assertTrue(new SessionManager(home).isLoggedIn());

        // The stand-in server logs each call it answers on System.out.
        final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        // The real stream is kept so the finally block can restore it even if the wait below
        // fails.
        PrintStream out = System.out;
        System.setOut(new PrintStream(serverLog, true));
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.idleUntil(() -> serverLog.toString().contains("POST HomeBridge/LogoutVesselTracker -> 200"));
        } finally {
            System.setOut(out);
        }
        // Confirming closes home, clears the session and starts LoginActivity.
        assertTrue(home.isFinishing());
        assertFalse(new SessionManager(home).isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
