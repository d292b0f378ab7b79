/*
 * Drives the crew screens end to end under Robolectric. The first test signs in through
 * AppTestSupport, opens the crew list, and picks a vessel through SearchCustomActivity. It then
 * opens a member in CrewDetailsSliderActivity and checks the member's service rows. After that it
 * checks a pull-to-refresh, a rebuild from saved state, and a close while requests are still
 * pending. The second test calls CrewServiceDBHelper directly and reads its ExperienceEntity table
 * back. The private helpers find the shown pager page, read view texts and count Volley dispatcher
 * threads.
 */
package com.dravotro.v1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;

import com.android.volley.NetworkDispatcher;

import customcontrols.SearchCustomActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import sqlHelper.CrewServiceDBHelper;

@RunWith(RobolectricTestRunner.class)
public class CrewListFragmentTest {

    /** The crew screen's vessel box picks Harbour Star; its crew lists; a member opens the pager on them. */
    @Test
    public void crewOfSelectedVesselOpensMemberDetails() throws IOException {
        final HomeActivity home = AppTestSupport.signIn().get();
        // The "CW" drawer item adds the crew list fragment later on the main looper, so the test
        // waits until the fragment can be found by its tag.
        home.onNavigationDrawerItemSelected("CW");
        AppTestSupport.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("CrewListFragment") != null);
        View screen = home.getSupportFragmentManager().findFragmentByTag("CrewListFragment").getView();

        screen.findViewById(R.id.search).performClick();
        // Robolectric records the activity started for a result but does not run it. The test
        // builds SearchCustomActivity from the recorded intent and hands its result back to home
        // with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        SearchCustomActivity search = Robolectric.buildActivity(SearchCustomActivity.class, pick.intent).setup().get();
        final ListView results = (ListView) search.findViewById(R.id.listView);
        AppTestSupport.idleUntil(() -> results.getAdapter() != null);
        // The loop has no bound, so Harbour Star must be among the search results.
        int vessel = 0;
        while (!"Harbour Star".equals(((SearchResultsModel) results.getAdapter().getItem(vessel)).getTitle())) {
            vessel++;
        }
        results.performItemClick(null, vessel, vessel);
        shadowOf(home).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        final ListView crew = (ListView) screen.findViewById(R.id.crewlistview);
        // The crew answer arrives through Volley on the main looper, so the test waits until the
        // adapter holds all three members.
        AppTestSupport.idleUntil(() -> crew.getAdapter() != null && crew.getAdapter().getCount() == 3);
        assertEquals("Rajesh Kumar", text(crew.getAdapter().getView(0, null, crew), R.id.txtNameValue));
        assertEquals("Nikos Papadakis", text(crew.getAdapter().getView(2, null, crew), R.id.txtNameValue));

        // Clicking position 1 opens the pager on that member, which is checked by getCurrentItem
        // returning 1.
        crew.performItemClick(null, 1, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<CrewDetailsSliderActivity> pager = Robolectric.buildActivity(CrewDetailsSliderActivity.class, open).setup();
        assertEquals(1, ((ViewPager) pager.get().findViewById(R.id.pager)).getCurrentItem());
        final View shown = shownPage(pager.get());
        final ListView service = (ListView) shown.findViewById(R.id.servicelistview);
        // bitmapWidth gives -1 for any drawable that is not a bitmap. The wait therefore lasts
        // until crew_image holds an 8-pixel-wide bitmap and the service list has an adapter.
        AppTestSupport.idleUntil(() -> service.getAdapter() != null
                && bitmapWidth(((ImageView) shown.findViewById(R.id.crew_image)).getDrawable()) == 8);
        assertEquals("Miguel Santos, Chief Engineer, Filipino", text(shown, R.id.txtUserName) + ", "
                + text(shown, R.id.txtRank) + ", " + text(shown, R.id.txtLocation));
        assertEquals("Chief Engineer 0 Y 8 M, Second Engineer 3 Y 4 M", text(shown, R.id.txtRank1) + " "
                + text(shown, R.id.txtDuration1) + ", " + text(shown, R.id.txtRank2) + " " + text(shown, R.id.txtDuration2));
        // Title and rows of service with the company, then with other companies.
        ListAdapter rows = service.getAdapter();
        // Row 3 is the subtitle for other companies, and rows 1 and 4 are service rows read by
        // serviceRow.
        assertEquals(5, rows.getCount());
        assertEquals("Harbourline Shipping Harbour Star (Container Ship) 0 Y 8 M", serviceRow(rows.getView(1, null, service)));
        assertEquals("Sea Service with Other Companies", text(rows.getView(3, null, service), R.id.txtSubTitle));
        assertEquals("Polar Line Carriers Polar Crest (Container Ship) 1 Y 11 M", serviceRow(rows.getView(4, null, service)));

        // A pull on the page loads it again, on the app's one request queue, and stops the spinner.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) shown.findViewById(R.id.swipeContainer);
        // Another request queue would start its own NetworkDispatcher threads. An unchanged count
        // after the refresh shows that the page reused the app's queue.
        long dispatchers = volleyThreads();
        pull(swipe);
        // A new adapter object, different from rows, shows that the list was rebuilt from the
        // second answer.
        AppTestSupport.idleUntil(() -> !swipe.isRefreshing() && service.getAdapter() != rows);
        assertEquals(dispatchers, volleyThreads());
        // Rotated, the system rebuilds the pages without newInstance; the shown one lists the service again.
        Bundle state = new Bundle();
        // The saved Bundle goes to setup(state), so the fragment manager restores the pages itself
        // rather than through the activity creating them.
        pager.pause().saveInstanceState(state).stop().destroy();
        ActivityController<CrewDetailsSliderActivity> rotated = Robolectric.buildActivity(CrewDetailsSliderActivity.class, open).setup(state);
        View page = shownPage(rotated.get());
        final ListView again = (ListView) page.findViewById(R.id.servicelistview);
        AppTestSupport.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 5);
        assertEquals("Sea Service with Other Companies", text(again.getAdapter().getView(3, null, again), R.id.txtSubTitle));

        // Closed while its requests wait on a server that then drops them, the page takes their failure.
        final ServerSocket silent = new ServerSocket(0);
        String server = AppConfig.URL_SERVER;
        // Only requests started while URL_SERVER points here go to the silent socket. The finally
        // block restores the address for later steps and tests.
        AppConfig.URL_SERVER = "http://127.0.0.1:" + silent.getLocalPort() + "/vtmobileservicebridge/api/";
        final SwipeRefreshLayout closed = (SwipeRefreshLayout) page.findViewById(R.id.swipeContainer);
        try {
            pull(closed);
            rotated.pause().stop().destroy();
        } finally {
            AppConfig.URL_SERVER = server;
        }
        // Each accepted connection is closed at once, so Volley sees a failure. The loop ends when
        // silent.close() makes accept throw.
        new Thread(() -> {
            try {
                while (true) {
                    silent.accept().close();
                }
            } catch (IOException e) {
                // the test closed the socket
            }
        }).start();
        // The spinner stopping shows that the destroyed page still handled the failed answer.
        AppTestSupport.idleUntil(() -> !closed.isRefreshing());
        silent.close();
    }

    private static void pull(SwipeRefreshLayout swipe) {
        // The listener is read by reflection from the mListener field and called directly, because
        // no touch gesture is simulated. setRefreshing(true) first mirrors what a real pull shows.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private static View shownPage(final CrewDetailsSliderActivity slider) {
        // getFragments can be null before any fragment has been added.
        AppTestSupport.idleUntil(() -> slider.getSupportFragmentManager().getFragments() != null);
        View page = null;
        for (Fragment f : slider.getSupportFragmentManager().getFragments()) {
            // The fragment whose user-visible hint is true is the shown page. If several match,
            // the last one wins, and null is returned if none do.
            if (f != null && f.getUserVisibleHint()) {
                page = f.getView();
            }
        }
        return page;
    }

    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static String serviceRow(View row) {
        return text(row, R.id.txtCompany) + " " + text(row, R.id.txtVessel) + " " + text(row, R.id.txtDuration1);
    }

    private static int bitmapWidth(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Rank and vessel rows keep to their own fields; an answer that lacks a section keeps the stored rows. */
    @Test
    public void experienceRowsHoldTheirOwnValuesAndAFailedSaveKeepsTheOldRows() throws Exception {
        CrewServiceDBHelper helper = new CrewServiceDBHelper(RuntimeEnvironment.getApplication());
        JSONObject answer = new JSONObject("{RankWiseEntity: [{Rank_Name: 'Master', Duration: '2 Y 1 M'}],"
                + " VesselWiseEntity: [{Vessel_Type: 'Tanker', Duration: '2 Y 1 M'}],"
                + " SeaServiceCompanyEntity: [], SeaServiceOtherCompanyEntity: []}");
        // The second argument is stored as the ID of every experience row, here 7001.
        helper.setCrewServiceSQLite(answer, "7001");
        // Rank rows have a null Vessel_Sub_Type and vessel rows a null Rank_Name. The
        // concatenation in experience writes these nulls as "null".
        assertEquals("7001 RNK Master null; 7001 VSL null Tanker; ", experience(helper));
        // Without this key the second save fails. The unchanged result shows that the 7001 rows
        // survive and that no 7002 rows are written.
        answer.remove("SeaServiceOtherCompanyEntity");
        helper.setCrewServiceSQLite(answer, "7002");
        assertEquals("7001 RNK Master null; 7001 VSL null Tanker; ", experience(helper));
    }

    private static String experience(CrewServiceDBHelper helper) {
        // Ordering by _id gives rows in insertion order, so the expected string does not depend on
        // how SQLite happens to return them.
        Cursor rows = helper.getReadableDatabase().rawQuery("SELECT ID, Category, Rank_Name, Vessel_Sub_Type"
                + " FROM ExperienceEntity WHERE Category IN ('RNK', 'VSL') ORDER BY _id", null);
        StringBuilder text = new StringBuilder();
        while (rows.moveToNext()) {
            text.append(rows.getString(0) + " " + rows.getString(1) + " " + rows.getString(2) + " " + rows.getString(3) + "; ");
        }
        rows.close();
        return text.toString();
    }
}
