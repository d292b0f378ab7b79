/*
 * Robolectric tests of the dashboard's map as the demo user sees it, plus direct checks of the
 * HomeDBHelper data the map reads. tapHarbourStar is the shared first step: it signs in and
 * captures the map through getMapAsync. It then waits for exactly three vessel markers, taps V1001
 * and waits for the popup, leaving dashboard, map and popup in fields for the test body. Every
 * wait uses AppTestSupport.idleUntil, because markers, popup, track and camera moves arrive after
 * queued work rather than at once.
 */
package com.dravotro.v1;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sqlHelper.HomeDBHelper;

/** The fleet map of the dashboard: owner 101's vessels, a vessel's popup, its track and next ports. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    /**
     * Set by tapHarbourStar; JUnit builds a new instance for each test, so these start out null in
     * every test.
     */
    private DashboardFragment dashboard;
    private GoogleMap map;
    private View popup;

    /** Signs in as demo, waits for the vessel markers of the home data and taps Harbour Star's. */
    private void tapHarbourStar() {
        HomeActivity home = AppTestSupport.signIn().get();
        dashboard = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DashboardFragment");
        ((SupportMapFragment) dashboard.getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map = m);
        // getMapAsync hands the map over through its callback, so map can still be null while this
        // polls; markerTitles treats null as no markers instead of throwing.
        AppTestSupport.idleUntil(() -> markerTitles().size() == 3);
        // A sorted set makes the check ignore marker order; a fourth marker or a missing one fails
        // it.
        assertEquals(new TreeSet<String>(Arrays.asList("V1001", "V1002", "V1003")), markerTitles());
        popup = dashboard.getView().findViewById(R.id.container_popup);
        map.performMarkerClick(marker("V1001"));
        AppTestSupport.idleUntil(() -> popup.getVisibility() == View.VISIBLE);
    }

    private TreeSet<String> markerTitles() {
        TreeSet<String> titles = new TreeSet<String>();
        for (Marker marker : map == null ? new ArrayList<Marker>() : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private Marker marker(String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void fleetMapShowsTheOwnersVesselsAndATappedVesselsPopup() {
        tapHarbourStar();
        assertEquals("Harbour Star", text(popup, R.id.lblVessel));
        // The position is in degrees and minutes: 2.5 becomes 2°30'N (0.5 × 60) and 101.2 becomes
        // 101°12'E (0.2 × 60), the same point the track ends on in the next test.
        assertEquals("Lat,Long: 2\u00B030'N,101\u00B012'E", text(popup, R.id.lblPosition));
        assertEquals("Speed: 14.2 knots", text(popup, R.id.lblSpeed));
        assertEquals("Next Port: Singapore", text(popup, R.id.lblDestPort));
        assertEquals("ETA: 2025-06-15 04:00", text(popup, R.id.lblETA));
    }

    @Test
    public void showTrackDrawsTheTrackAndNextPortTabsThatMoveTheMap() {
        tapHarbourStar();
        popup.findViewById(R.id.btnShowTrack1).performClick();
        final View futurePorts = dashboard.getView().findViewById(R.id.futurePorts);
        // Waits for both the single track polyline and the next-port panel before reading either.
        AppTestSupport.idleUntil(() -> map.getPolylines().size() == 1 && futurePorts.getVisibility() == View.VISIBLE);
        List<LatLng> track = map.getPolylines().get(0).getPoints();
        assertEquals(6, track.size());
        assertEquals(new LatLng(12.8, 81.2), track.get(0));
        // The last point equals the popup's 2°30'N,101°12'E, so the track runs up to the vessel's
        // current position.
        assertEquals(new LatLng(2.5, 101.2), track.get(5));

        TabLayout tabs = (TabLayout) futurePorts.findViewById(R.id.sliding_tabs);
        List<String> ports = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ports.add(text(tabs.getTabAt(i).getCustomView(), R.id.txtFuturePortName));
        }
        assertEquals(Arrays.asList("Current Position", "Singapore", "Shanghai"), ports);

        // Clicking the custom view of tab 2 (Shanghai) both selects the tab and moves the camera,
        // as the checks after the wait confirm.
        tabs.getTabAt(2).getCustomView().performClick();
        // The port's popup shows once the camera has come to the port.
        AppTestSupport.idleUntil(() -> popup.findViewById(R.id.lblPort) != null
                && text(popup, R.id.lblPort).equals("Shanghai") && popup.getVisibility() == View.VISIBLE);
        assertEquals(6, map.getCameraPosition().zoom, 0);
        assertEquals(2, tabs.getSelectedTabPosition());
        // The camera is centred a little north of the port, so that its popup shows above it.
        LatLng target = map.getCameraPosition().target;
        assertEquals(121.49, target.longitude, 1e-6);
        // Longitude must match to 1e-6, while latitude only has to fall within 2.5 degrees of
        // 31.23, which admits the northward offset without fixing its size.
        assertEquals(31.23, target.latitude, 2.5);
    }

    /** The home data that the map reads: a failed store keeps it, owners' vessels stay apart, an unknown port. */
    @Test
    public void homeDataSurvivesAFailedStoreAndKeepsOwnersVesselsApart() throws Exception {
        HomeDBHelper homeData = new HomeDBHelper(AppTestSupport.signIn().get());
        homeData.setHomeDetailsSQLite(new JSONObject("{\"OwnersListEntity\": [], \"VesselsListEntity\": []}"));
        // The store above had empty owner and vessel lists and no MenuRightsEntity, yet Harbour
        // Star is still found, so earlier rows outlive that call.
        assertEquals("Harbour Star", homeData.getVesselName("1001", "101"));

        homeData.setHomeDetailsSQLite(new JSONObject("{\"OwnersListEntity\": [{\"Id\": \"101\", \"Code\": \"HL\", \"Name\": \"Harbourline\"},"
                + " {\"Id\": \"102\", \"Code\": \"BF\", \"Name\": \"Bluefin\"}], \"VesselsListEntity\": [{\"ObjectId\": \"1001\","
                + " \"Name\": \"Harbour Star\", \"OwnerId\": \"101\"}, {\"ObjectId\": \"1001\", \"Name\": \"Bluefin Star\", \"OwnerId\": \"102\"}],"
                + " \"MenuRightsEntity\": []}"));
        assertEquals("Harbour Star", homeData.getVesselInfo("1001", "101").getVesselName());
        // Both vessels share ObjectId 1001; only the owner id tells them apart, so each lookup
        // needs both ids.
        assertEquals("Bluefin Star", homeData.getVesselInfo("1001", "102").getVesselName());

        // An unknown port id yields an empty name, not null or an exception.
        assertEquals("", homeData.getPortName(9999));
    }
}
