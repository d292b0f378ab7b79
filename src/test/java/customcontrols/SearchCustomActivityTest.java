/*
 * Robolectric tests of the search screen and of how the dashboard reacts to its result, with
 * helpers that PortNameActivityTest also uses. pick runs the whole round trip. It taps the
 * dashboard's search box, builds SearchCustomActivity from the recorded intent, types and waits
 * for the list to shrink, then taps a row and hands the screen's result back to home. map, titles
 * and waitForFleet read the dashboard's markers, and rows flattens the list into strings. The
 * tests check vessel, owner and port picks on the dashboard, then the screen's grouping,
 * filtering, taps and vessels-only mode.
 */
package customcontrols;

import static com.dravotro.v1.AppTestSupport.idleUntil;
import static com.dravotro.v1.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;
import com.dravotro.v1.SearchResultsModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import helperClass.SessionManager;

import sqlHelper.HomeDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchCustomActivityTest {

    /**
     * Taps the dashboard's search box, types text into the search screen it starts, picks the row
     * titled title and hands the screen's result back to the dashboard as Android does.
     */
    public static void pick(HomeActivity home, String text, String title) {
        home.findViewById(R.id.search).performClick();
        // The search screen is only recorded, with its request, so it is built from that intent on
        // the next line.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        SearchCustomActivity search = Robolectric.buildActivity(SearchCustomActivity.class, started.intent).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter() != null);
        final int all = list.getAdapter().getCount();
        ((EditText) search.findViewById(R.id.edtSearch)).setText(text);
        // Waits until the filter has dropped at least one row, so text must exclude something or
        // this wait cannot succeed.
        idleUntil(() -> list.getAdapter().getCount() < all);
        // title must be among the filtered rows.
        int row = rows(list).indexOf(title);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(search.isFinishing());
        // The result reaches home as onActivityResult, matched to its request by the started
        // intent.
        shadowOf(home).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** The list's rows: a heading as "#" + its title, another row as its title. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SearchResultsModel row = (SearchResultsModel) list.getAdapter().getItem(i);
            rows.add((row.getIsHeading() ? "#" : "") + row.getTitle());
        }
        return rows;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static GoogleMap map(HomeActivity home) {
        Fragment dashboard = home.getSupportFragmentManager().findFragmentByTag("DashboardFragment");
        // A one-element array lets the lambda hand the map out.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) dashboard.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null);
        return map[0];
    }

    /** Waits, as a user does, until the dashboard shows the signed-in owner's vessels. */
    public static void waitForFleet(HomeActivity home) {
        final GoogleMap map = map(home);
        // titles gives the sorted set's string form, so this compares the exact set of marker
        // titles.
        idleUntil(() -> titles(map).equals("[V1001, V1002, V1003]"));
    }

    static String titles(GoogleMap map) {
        TreeSet<String> titles = new TreeSet<String>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles.toString();
    }

    @Test
    public void dashboardFollowsThePickedVesselOwnerAndPort() {
        final HomeActivity home = signIn().get();
        waitForFleet(home);
        final View popup = home.findViewById(R.id.container_popup);

        pick(home, "wind", "Harbour Wind");
        idleUntil(() -> popup.getVisibility() == View.VISIBLE);
        assertEquals("Harbour Wind", text(popup, R.id.lblVessel));
        // Picking a vessel stores its object id in the session as well as opening its popup.
        assertEquals("1002", new SessionManager(home).getVslObjID());

        pick(home, "bluefin", "Bluefin Maritime");
        final GoogleMap map = map(home);
        // Picking an owner replaces the markers with that owner's vessels, makes 102 the session's
        // owner and writes the owner's name into the search box.
        idleUntil(() -> titles(map).equals("[V2001, V2002, V2003]"));
        assertEquals("102", new SessionManager(home).getOwnerID());
        assertEquals("Bluefin Maritime", text(home.findViewById(R.id.search_custom), R.id.search));

        // Greece is no port name, so Piraeus matches by country; the map then keeps only the
        // port's marker.
        pick(home, "greece", "Piraeus");
        idleUntil(() -> popup.getVisibility() == View.VISIBLE && popup.findViewById(R.id.lblPort) != null);
        assertEquals("Piraeus", text(popup, R.id.lblPort));
        assertEquals("[P71]", titles(map));
    }

    @Test
    public void rowsAreGroupedUnderHeadingsAndFilteredByTypedText() {
        final HomeActivity home = signIn().get();
        waitForFleet(home);
        // Waits until all 9 ports are stored, so the search screen below lists them.
        idleUntil(() -> DatabaseUtils.queryNumEntries(new HomeDBHelper(home).getReadableDatabase(), "PortsList") == 9);
        // Without extras every group is shown, each under its heading.
        SearchCustomActivity search = Robolectric.buildActivity(SearchCustomActivity.class).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.listView);
        EditText edit = (EditText) search.findViewById(R.id.edtSearch);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("Search by Owner/Vessel/Port", edit.getHint().toString());
        List<String> all = rows(list);
        // Headings at 0, 4 and 14 and 24 rows in all give 3 owners, 9 vessels and 9 ports under 3
        // headings.
        assertEquals(Arrays.asList(0, 4, 14, 24), Arrays.asList(all.indexOf("#Owners"), all.indexOf("#Vessels"),
                all.indexOf("#Ports"), all.size()));

        // Owners match by name, vessels by their own or their owner's name, ports by name or
        // country, in any case; matching rows keep their groups' order.
        edit.setText("CORAL");
        idleUntil(() -> list.getAdapter().getCount() < 24);
        // Upper-case CORAL finds the Coral owner and its three vessels.
        assertEquals(Arrays.asList("#Owners", "Coral Bay Tankers", "#Vessels", "Coral Spirit", "Coral Breeze",
                "Coral Venture"), rows(list).subList(0, 6));
        assertFalse(rows(list).contains("Harbour Star"));
        edit.setText("india");
        // Polling on a row that india must remove shows the new filter has run.
        idleUntil(() -> !rows(list).contains("Coral Spirit"));
        List<String> india = rows(list);
        // Other headings are dropped before comparing, so only the port matches and their heading
        // are checked.
        india.removeIf(row -> row.startsWith("#") && !row.equals("#Ports"));
        assertEquals(Arrays.asList("#Ports", "Mumbai", "Chennai"), india);

        // A heading ignores a tap; a port row returns its type, id and name.
        int heading = rows(list).indexOf("#Ports");
        int chennai = rows(list).indexOf("Chennai");
        list.performItemClick(list.getAdapter().getView(heading, null, list), heading, heading);
        // A tapped heading leaves the screen open.
        assertFalse(search.isFinishing());
        list.performItemClick(list.getAdapter().getView(chennai, null, list), chennai, chennai);
        Intent result = shadowOf(search).getResultIntent();
        // A port result carries PORT, the port's id 42 and its name in the three extras.
        assertEquals(Arrays.asList("PORT", 42, "Chennai"), Arrays.asList(result.getStringExtra(SearchCustomActivity.TAG_RECORD_TYPE),
                result.getIntExtra(SearchCustomActivity.TAG_RECORD_ID, 0), result.getStringExtra(SearchCustomActivity.TAG_RECORD_NAME)));

        // Opened for vessels only (as the crew list and the incident report do): no headings.
        Intent vesselsOnly = new Intent().putExtra(SearchCustomActivity.TAG_OWNER_SHOW, false)
                .putExtra(SearchCustomActivity.TAG_VESSEL_HEADING_SHOW, false).putExtra(SearchCustomActivity.TAG_PORT_SHOW, false);
        search = Robolectric.buildActivity(SearchCustomActivity.class, vesselsOnly).setup().get();
        final ListView vessels = (ListView) search.findViewById(R.id.listView);
        idleUntil(() -> vessels.getAdapter() != null);
        ((EditText) search.findViewById(R.id.edtSearch)).setText("harbour p");
        // Without headings or other groups the full list is the 9 vessels, so fewer than 9 means
        // the filter has run.
        idleUntil(() -> vessels.getAdapter().getCount() < 9);
        // The space is part of the text, so harbour p matches Harbour Pearl but not Harbour Star
        // or Harbour Wind.
        assertEquals(Arrays.asList("Harbour Pearl"), rows(vessels));
        // The hint also narrows to vessels.
        assertEquals("Search by Vessel", ((EditText) search.findViewById(R.id.edtSearch)).getHint().toString());
    }
}
