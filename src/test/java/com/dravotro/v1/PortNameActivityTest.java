/*
 * One Robolectric test that follows a port from the dashboard's search to its detail screen and on
 * to a vessel. It picks Singapore through SearchCustomActivityTest's helpers and reads the port
 * popup. It then builds PortNameActivity from the intent the Details button recorded and walks its
 * tabs. page finds a pager fragment by its POSITION argument and waits for its delayed load to set
 * the list's adapter, and names reads VesselModel rows from an adapter. The last part builds the
 * screen again and destroys it before those loads run.
 */
package com.dravotro.v1;

import static com.dravotro.v1.AppTestSupport.idleFor;
import static com.dravotro.v1.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import customcontrols.SearchCustomActivityTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PortNameActivityTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((VesselModel) list.getAdapter().getItem(i)).getVesselName());
        }
        return names;
    }

    /** The list of the pager page at position, once its delayed load has run. */
    private static ListView page(PortNameActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Null entries are skipped; pages are told apart by their POSITION argument, not by
            // their order in the manager.
            if (fragment != null && fragment.getArguments().getInt("POSITION") == position) {
                final ListView list = ((PortNameFragment) fragment).vesselList;
                idleUntil(() -> list.getAdapter() != null);
                return list;
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void portPopupAndDetailsListTheInboundInPortAndOutboundVessels() {
        HomeActivity home = AppTestSupport.signIn().get();
        SearchCustomActivityTest.waitForFleet(home);
        // Lowercase text still finds Singapore, since the search ignores case.
        SearchCustomActivityTest.pick(home, "singapore", "Singapore");
        final View popup = home.findViewById(R.id.container_popup);
        idleUntil(() -> popup.findViewById(R.id.vesselList) != null
                && popup.findViewById(R.id.vesselList).getVisibility() == View.VISIBLE);
        // The count label matches the two vessels listed below it.
        assertEquals("2", text(popup, R.id.lblCount));
        assertEquals(Arrays.asList("Harbour Star", "Coral Venture"), names((ListView) popup.findViewById(R.id.vesselList)));

        popup.findViewById(R.id.btnAddDet1).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        // Robolectric only records the started activity, so the screen is built here from that
        // intent.
        PortNameActivity port = Robolectric.buildActivity(PortNameActivity.class, details).setup().get();
        assertEquals("Singapore", port.getTitle().toString());
        TabLayout tabs = (TabLayout) port.findViewById(R.id.sliding_tabs);
        List<String> counts = new ArrayList<String>();
        List<List<String>> lists = new ArrayList<List<String>>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            counts.add(text(tab, R.id.txtTitle) + " " + text(tab, R.id.txtNumber));
            // Selecting each tab before reading its page lets the pager create it; page then waits
            // for its load.
            tabs.getTabAt(i).select();
            idleFor(100);
            lists.add(names(page(port, i)));
        }
        assertEquals(Arrays.asList("Inbound 2", "In Port 1", "Outbound 1"), counts);
        // Inbound matches the popup's list, and the three tab numbers match each page's length.
        assertEquals(Arrays.asList(Arrays.asList("Harbour Star", "Coral Venture"), Arrays.asList("Harbour Wind"),
                Arrays.asList("Coral Spirit")), lists);

        ListView outbound = page(port, 2);
        // Row 0 of the Outbound page is Coral Spirit.
        outbound.performItemClick(outbound.getAdapter().getView(0, null, outbound), 0, 0);
        Intent vessel = shadowOf(port).getNextStartedActivity();
        assertEquals(VesselDetailsActivity.class.getName(), vessel.getComponent().getClassName());
        // The extras carry Coral Spirit's vessel id with its own owner, 103, not the signed-in
        // owner 101.
        assertEquals(Arrays.asList("3001", "103", "Coral Bay Tankers"), Arrays.asList(vessel.getStringExtra("VESSEL_ID"),
                vessel.getStringExtra("OWNER_ID"), vessel.getStringExtra("OWNER_NAME")));

        // Closed before its pages' delayed loads run, the screen goes quietly.
        ActivityController<PortNameActivity> closed = Robolectric.buildActivity(PortNameActivity.class, details).setup();
        idleFor(100);
        // The test passes if nothing throws after destroy; the idles run queued work before and
        // after it.
        closed.pause().stop().destroy();
        idleFor(300);
    }
}
