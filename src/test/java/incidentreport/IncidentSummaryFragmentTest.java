/*
 * Follows an incident report from the form through the notify screen to the summary and
 * submission, reusing the helpers of the form and notify tests. The first test fills a Collision
 * draft for vessel 1003 and picks contacts. It then checks the summary's answer lines and contact
 * icons, confirms both dialogs after Submit, and expects a new form whose history shows the report
 * as submitted under a higher ID. The second test opens vessel 1001's submitted report 5001 and
 * checks one thing: the notifications already sent, the choices made now, and an extra row for a
 * second mapping of the same contact all combine per contact in the summary.
 */
package incidentreport;

import static incidentreport.IncidentReportFragmentTest.fragment;
import static incidentreport.IncidentReportFragmentTest.row;
import static incidentreport.IncidentReportFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravotro.v1.AppTestSupport;
import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sqlHelper.ContactDirectoryDAO;

@RunWith(RobolectricTestRunner.class)
public class IncidentSummaryFragmentTest {

    /** Taps the notify screen's Next button and returns the summary once it is shown. */
    static IncidentSummaryFragment openSummary(NotifyFragment notify) {
        final HomeActivity home = (HomeActivity) notify.getActivity();
        notify.getView().findViewById(R.id.btnNext).performClick();
        AppTestSupport.idleUntil(() -> fragment(home, "SummaryFragment") != null);
        final IncidentSummaryFragment summary = (IncidentSummaryFragment) fragment(home, "SummaryFragment");
        // The summary's swipe container turning disabled marks its content as loaded.
        AppTestSupport.idleUntil(() -> !summary.getView().findViewById(R.id.swipeContainer).isEnabled());
        return summary;
    }

    /** The summary's contact rows as "name SMS e-mail", Y where the row shows the icon. */
    static List<String> contacts(IncidentSummaryFragment summary) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < summary.lstNotify.getAdapter().getCount(); i++) {
            // A fresh view per position avoids the list's recycled children, so every row is read,
            // including rows off screen.
            View line = summary.lstNotify.getAdapter().getView(i, null, summary.lstNotify);
            rows.add(text(line, R.id.txtName) + " " + (line.findViewById(R.id.imgSms).getVisibility() == View.VISIBLE ? "Y" : "N")
                    + (line.findViewById(R.id.imgEmail).getVisibility() == View.VISIBLE ? "Y" : "N"));
        }
        return rows;
    }

    static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppTestSupport.idleFor(300);
    }

    @Test
    public void summaryShowsAnswersAndContactsAndSubmittedReportReturnsWithServerId() {
        IncidentReportFragment form = IncidentReportFragmentTest.openForVessel("1003");
        IncidentReportFragmentTest.chooseType(form, "Collision");
        ListView questions = (ListView) form.getView().findViewById(R.id.lstQuesAns);
        ((EditText) row(questions, 1).findViewById(R.id.edtAnswer)).setText("Tug Sea Lion");
        NotifyFragment notify = NotifyFragmentTest.openNotify(form);
        ListView list = (ListView) notify.getView().findViewById(R.id.lstNotify);
        // Row 0 is the first group and row 1 its first contact: her SMS plus the group's e-mail
        // give "Alice Brennan YY" and "NY" for the other two below.
        row(list, 1).findViewById(R.id.imgSms).performClick();
        row(list, 0).findViewById(R.id.imgEmail).performClick();

        IncidentSummaryFragment summary = openSummary(notify);
        ListView lines = (ListView) summary.getView().findViewById(R.id.lstSummary);
        // Summary lines are label and value pairs; rows 0, 2 and 6 hold the vessel name, the
        // incident type and the answer typed into the Collision question.
        assertEquals("Vessel Name Harbour Pearl", text(row(lines, 0), R.id.txtLabel, R.id.txtValue));
        assertEquals("Type Of Incident Collision", text(row(lines, 2), R.id.txtLabel, R.id.txtValue));
        assertEquals("Name of the other vessel or object struck Tug Sea Lion",
                text(row(lines, 6), R.id.txtLabel, R.id.txtValue));
        assertEquals("[Alice Brennan YY, Arjun Mehta NY, Beatrice Lund NY]", contacts(summary).toString());
        // Arjun's row, scrolled off and reused for Alice, shows her SMS icon again.
        View reused = summary.lstNotify.getAdapter().getView(1, null, summary.lstNotify);
        reused = summary.lstNotify.getAdapter().getView(0, reused, summary.lstNotify);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.imgSms).getVisibility());

        final HomeActivity home = (HomeActivity) summary.getActivity();
        summary.btnSubmit.performClick();
        AppTestSupport.idleFor(300);
        // Keeps the first dialog so the wait below can tell when a second dialog has replaced it.
        final Dialog ask = ShadowDialog.getLatestDialog();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != ask);
        // Both dialogs are confirmed with the positive button; their texts are not checked.
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        // A new form opens; its history brings the report back under the server's ID.
        AppTestSupport.idleUntil(() -> fragment(home, "IncidentReportFragment") != form
                && fragment(home, "IncidentReportFragment").getView() != null
                && !fragment(home, "IncidentReportFragment").getView().findViewById(R.id.spnIncidentType).isEnabled());
        // A new fragment instance, not the submitted form; the wait above required its type
        // spinner disabled, as when a submitted report has loaded.
        IncidentReportFragment next = (IncidentReportFragment) fragment(home, "IncidentReportFragment");
        Cursor history = ((IncidentHeaderListCursorAdapter) ((ListView) next.getView().findViewById(R.id.lstIncidentHistory)).getAdapter()).getCursor();
        List<String> rows = new ArrayList<>();
        // Reads the cursor directly from first to last, independent of which rows the list has
        // laid out.
        for (history.moveToFirst(); !history.isAfterLast(); history.moveToNext()) {
            rows.add(IncidentReportFragmentTest.columns(history, "ID", "Name", "INCIDENT_STATUS"));
        }
        // S is the submitted status; rows is passed as the message so a failure shows what the
        // history held.
        assertTrue(rows.toString(), rows.contains(next.headerId + " Harbour Pearl S"));
        // Expected above the seeded reports 5001 to 5003, so the report returns under a new ID.
        assertTrue(next.headerId > 5003);
        assertEquals("Tug Sea Lion", text(row((ListView) next.getView().findViewById(R.id.lstQuesAns), 1), R.id.edtAnswer));
    }

    @Test
    public void notificationFlagsOfSentAndChosenContactsMergeInTheSummary() {
        // Vessel 1001 has the user's submitted report 5001, sent to Alice (SMS, e-mail), Carlos
        // (SMS) and Erik (e-mail); its popup opens that report.
        IncidentReportFragment form = IncidentReportFragmentTest.openForVessel("1001");
        // The popup opens the existing report, so the wait is for headerId to reach 5001 rather
        // than for a new draft.
        AppTestSupport.idleUntil(() -> form.headerId == 5001);
        NotifyFragment notify = NotifyFragmentTest.openNotify(form);
        ListView list = (ListView) notify.getView().findViewById(R.id.lstNotify);
        // The three contacts already notified for report 5001 are counted before any change.
        assertEquals("3", text(notify.getView(), R.id.txtNotifyNumber));
        row(list, 1).findViewById(R.id.imgSms).performClick();
        row(list, 5).findViewById(R.id.imgEmail).performClick();
        assertEquals("3", text(notify.getView(), R.id.txtNotifyNumber));
        // Erik chosen for SMS under a second mapping of his (mapping 8), as a contact in two
        // groups would be.
        new ContactDirectoryDAO(form.getActivity()).insertOrUpdateNotificationDetails(5001,
                new ContactsModel(7, 8, "EMP", "Erik Holm", "", "Y", "N", "N", "N"));

        // Flags are expected to merge per contact, so Erik shows SMS from mapping 8 and e-mail
        // from his sent row.
        IncidentSummaryFragment summary = openSummary(notify);
        assertEquals("[Alice Brennan YY, Carlos Ortega YY, Erik Holm YY]", contacts(summary).toString());
    }
}
