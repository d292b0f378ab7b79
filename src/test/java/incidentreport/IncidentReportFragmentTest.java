/*
 * Exercises the incident report screen from end to end under Robolectric and supplies helpers that
 * the summary and notify tests reuse. openForVessel reaches the form as a user does: it signs in,
 * waits for the chapter sync, finds the vessel's map marker, taps it and the popup's incident
 * button, and waits until the form's swipe container is disabled. The tests then check several
 * things. Edits on the form land in the draft header and answer rows, and the history lists
 * submitted reports and routes a click by who owns the report. Each vessel keeps one draft,
 * position and summary lookups can be repeated on one DAO, and an upgrade empties the tables.
 */
package incidentreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravotro.v1.AppTestSupport;
import com.dravotro.v1.DashboardFragment;
import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;
import com.dravotro.v1.VesselModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sqlHelper.IncidentReportDAO;
import sqlHelper.IncidentReportDBHelper;

@RunWith(RobolectricTestRunner.class)
public class IncidentReportFragmentTest {

    /**
     * Signs in, taps the vessel's marker so the dashboard selects it, and taps the popup's
     * incident button; returns the report screen once its history has loaded.
     */
    static IncidentReportFragment openForVessel(String vesselId) {
        final HomeActivity home = AppTestSupport.signIn().get();
        final IncidentReportDAO dao = new IncidentReportDAO(home);
        AppTestSupport.idleUntil(() -> dao.fetchChaptersList().size() > 1);
        DashboardFragment dashboard = (DashboardFragment) fragment(home, "DashboardFragment");
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) dashboard.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Markers are titled "V" plus the vessel id, so this wait covers both the map callback and
        // the markers having been placed.
        AppTestSupport.idleUntil(() -> map[0] != null && marker(map[0], "V" + vesselId) != null);
        map[0].performMarkerClick(marker(map[0], "V" + vesselId));
        final View popup = dashboard.getView().findViewById(R.id.container_popup);
        AppTestSupport.idleUntil(() -> popup.getVisibility() == View.VISIBLE);
        popup.findViewById(R.id.btnIncident).performClick();
        AppTestSupport.idleUntil(() -> fragment(home, "IncidentReportFragment") != null);
        final IncidentReportFragment form = (IncidentReportFragment) fragment(home, "IncidentReportFragment");
        // The javadoc's "history has loaded" is detected as the swipe container turning disabled;
        // the extra idle lets pending layout finish before rows are read.
        AppTestSupport.idleUntil(() -> !form.getView().findViewById(R.id.swipeContainer).isEnabled());
        AppTestSupport.idleFor(300);
        return form;
    }

    static Fragment fragment(HomeActivity home, String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /** Chooses the incident type by name in the form's spinner, as a user does. */
    static void chooseType(IncidentReportFragment form, String name) {
        Spinner type = (Spinner) form.getView().findViewById(R.id.spnIncidentType);
        // Does not stop at the first match, so with duplicate names the last matching position
        // ends up selected; an unknown name leaves the selection as it was.
        for (int i = 0; i < type.getCount(); i++) {
            if (name.equals(type.getItemAtPosition(i).toString())) {
                type.setSelection(i);
            }
        }
        AppTestSupport.idleFor(300);
    }

    /** Scrolls the list to the position and returns its row view. */
    static View row(ListView list, int position) {
        // setSelection scrolls the position into view; child views exist only for visible rows, so
        // the index is offset by the first visible position.
        list.setSelection(position);
        AppTestSupport.idleFor(200);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The texts of the views with these ids, joined by spaces. */
    static String text(View parent, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(texts.length() > 0 ? " " : "").append(((TextView) parent.findViewById(id)).getText());
        }
        return texts.toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search: the view itself if it matches, otherwise the first match among its
        // descendants in child order, or null when there is none.
        T found = type.isInstance(view) ? type.cast(view) : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }

    /** The named columns of the cursor's current row, joined by spaces. */
    static String columns(Cursor row, String... names) {
        StringBuilder values = new StringBuilder();
        for (String name : names) {
            // getColumnIndexOrThrow makes a misspelled column name fail the test with an exception
            // instead of reading index -1.
            values.append(values.length() > 0 ? " " : "").append(row.getString(row.getColumnIndexOrThrow(name)));
        }
        return values.toString();
    }

    @Test
    public void draftOfTheSelectedVesselStoresItsAnswersAndHistoryOpensReports() {
        IncidentReportFragment form = openForVessel("1002");
        IncidentReportDAO dao = new IncidentReportDAO(form.getActivity());
        Cursor draft = dao.fetchIncidentHeaderDetails("1002");
        // Opening the form leaves exactly one draft header for the vessel.
        assertEquals(1, draft.getCount());
        int draftId = form.headerId;
        // The fragment's headerId is the draft's row ID, and A is the status of an unsubmitted
        // draft.
        assertEquals(draftId + " A", columns(draft, "ID", "INCIDENT_STATUS"));

        chooseType(form, "Collision");
        ListView questions = (ListView) form.getView().findViewById(R.id.lstQuesAns);
        // The adapter count includes two rows that are not questions, so Collision brings four
        // questions.
        assertEquals(4, questions.getAdapter().getCount() - 2);
        assertEquals("Name of the other vessel or object struck", text(row(questions, 1), R.id.txtQuestion));
        ((EditText) row(questions, 1).findViewById(R.id.edtAnswer)).setText("Tug Sea Lion");

        form.getView().findViewById(R.id.edtDate).performClick();
        AppTestSupport.idleFor(300);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 means June, matching the "12-Jun-2025" checked
        // below.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2025, 5, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) form.getView().findViewById(R.id.edtLatMinutes)).setText("20");
        ((Spinner) form.getView().findViewById(R.id.spnLatDir)).setSelection(1);
        // The idle lets the pending edits reach the draft header before it is read back from the
        // database.
        AppTestSupport.idleFor(300);

        Cursor stored = dao.fetchHeaderDetails(draftId);
        // Only the date part is asserted, since the picker sets the date and not the time.
        assertTrue(columns(stored, "INCIDENT_DATE").startsWith("12-Jun-2025 "));
        // Latitude minutes 20 and direction S, the second spinner entry, come from the edits
        // above; the other position values were not edited here.
        assertEquals("Collision 1 20 S 103 50 E", columns(stored, "DESCRIPTION",
                "Lat_Deg", "Lat_Min", "Lat_Dir", "Long_Deg", "Long_Min", "Long_Dir"));
        assertEquals("Tug Sea Lion", dao.fetchQuestionAnswerDetails(draftId, 1).get(0).getAnswer());

        // The history lists the submitted reports only; the user's own opens in the form. Its rows
        // are all shown; a click passes the row's report ID, as a key press on a selected row does.
        ListView history = (ListView) form.getView().findViewById(R.id.lstIncidentHistory);
        List<String> ids = new ArrayList<>();
        Cursor rows = ((IncidentHeaderListCursorAdapter) history.getAdapter()).getCursor();
        for (int i = 0; i < history.getCount(); i++) {
            rows.moveToPosition(i);
            ids.add(columns(rows, "ID"));
        }
        // containsAll rather than equality, so other submitted reports may also appear in the
        // history.
        assertTrue(ids.containsAll(Arrays.asList("5001", "5002", "5003")));
        assertFalse(ids.contains(String.valueOf(draftId)));
        int own = ids.indexOf("5001");
        history.performItemClick(history.getChildAt(own), own, 5001);
        // Loading a submitted report disables the type spinner, which is the sign that the load
        // has finished.
        AppTestSupport.idleUntil(() -> !form.getView().findViewById(R.id.spnIncidentType).isEnabled());
        AppTestSupport.idleFor(300);
        assertEquals(5001, form.headerId);
        assertEquals("12-Jun-2025 21:40", text(form.getView(), R.id.edtDate));
        assertEquals("Fishing boat, unnamed", text(row(questions, 1), R.id.edtAnswer));

        // Another user's report opens in the summary.
        int other = ids.indexOf("5002");
        history.performItemClick(history.getChildAt(other), other, 5002);
        AppTestSupport.idleUntil(() -> fragment((HomeActivity) form.getActivity(), "SummaryFragment") != null);
        Fragment summary = fragment((HomeActivity) form.getActivity(), "SummaryFragment");
        // The summary receives the clicked report through its "HeaderId" argument.
        assertEquals(5002, summary.getArguments().getInt("HeaderId"));
    }

    @Test
    public void oneDraftPerVessel() {
        IncidentReportDAO dao = new IncidentReportDAO(RuntimeEnvironment.getApplication());
        // The second insert for vessel 1002 is expected to leave the first draft as it was, date
        // included, adding no row.
        dao.insertIncidentReportHeader("1002", "01-Jun-2025 10:00");
        dao.insertIncidentReportHeader("1002", "02-Jun-2025 11:00");
        dao.insertIncidentReportHeader("1003", "03-Jun-2025 12:00");
        Cursor first = dao.fetchIncidentHeaderDetails("1002");
        Cursor other = dao.fetchIncidentHeaderDetails("1003");
        assertEquals("1 1", first.getCount() + " " + other.getCount());
        assertEquals("01-Jun-2025 10:00 A", columns(first, "INCIDENT_DATE", "INCIDENT_STATUS"));
        assertEquals("03-Jun-2025 12:00 A", columns(other, "INCIDENT_DATE", "INCIDENT_STATUS"));
        // Column 0 is read as the row ID; the two vessels' drafts must have different IDs.
        assertTrue(other.getInt(0) != first.getInt(0));
    }

    @Test
    public void positionAndSummaryLookupsRepeatOnOneConnection() {
        HomeActivity home = AppTestSupport.signIn().get();
        final IncidentReportDAO dao = new IncidentReportDAO(home);
        AppTestSupport.idleUntil(() -> dao.fetchChaptersList().size() > 1);
        // Runs the lookup twice, so a second call on the same DAO must also succeed and return the
        // same position.
        for (int i = 0; i < 2; i++) {
            VesselModel position = dao.getLatitudeAndLongitude("1001").get(0);
            assertEquals("2 30 N", position.getLat_Deg() + " " + position.getLat_Min() + " " + position.getLat_dir());
        }
        // The history and the summary both read the vessel's name from HomeDb.
        dao.fetchIncidentHistory().close();
        assertEquals("Harbour Star", dao.fetchIncidentSummaryDetails(5001, "Demo User").get("Vessel Name"));
    }

    @Test
    public void upgradeDropsAndRecreatesTheTables() {
        IncidentReportDAO dao = new IncidentReportDAO(RuntimeEnvironment.getApplication());
        dao.insertIncidentReportHeader("1002", "01-Jun-2025 10:00");
        IncidentReportDBHelper helper = new IncidentReportDBHelper(RuntimeEnvironment.getApplication());
        // Called directly with versions 1 and 2; the draft inserted above is expected to be gone
        // afterwards.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(0, dao.fetchIncidentHeaderDetails("1002").getCount());
    }
}
