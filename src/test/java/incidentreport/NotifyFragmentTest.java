/*
 * Checks the notify screen for a Grounding draft on vessel 1002. It covers the vessel name, the
 * list of groups each followed by its contacts, and the count of contacts to be notified. It also
 * covers the refusal of SMS for a contact with no phone number, the flags stored per group
 * mapping, and search by vessel name. openNotify and stored are shared with the summary test;
 * stored reads back the notification rows that the DAO returns for a report.
 */
package incidentreport;

import static incidentreport.IncidentReportFragmentTest.row;
import static incidentreport.IncidentReportFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravotro.v1.AppTestSupport;
import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sqlHelper.IncidentReportDAO;

@RunWith(RobolectricTestRunner.class)
public class NotifyFragmentTest {

    /** Taps the form's Notify button and returns the notify screen. */
    static NotifyFragment openNotify(IncidentReportFragment form) {
        final HomeActivity home = (HomeActivity) form.getActivity();
        form.getView().findViewById(R.id.btnNotify).performClick();
        AppTestSupport.idleUntil(() -> IncidentReportFragmentTest.fragment(home, "NotifyFragment") != null);
        // The extra idle lets the list fill after the fragment is found.
        AppTestSupport.idleFor(300);
        return (NotifyFragment) IncidentReportFragmentTest.fragment(home, "NotifyFragment");
    }

    /** The notification rows stored for the report, as "mapping:SMS email" flags. */
    static String stored(int headerId) throws Exception {
        JSONArray rows = new IncidentReportDAO(RuntimeEnvironment.getApplication()).getNotifyListJson(headerId);
        StringBuilder flags = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            flags.append(row.getString("GROUP_MAPPING_ID")).append(':')
                    .append(row.getString("IS_SMS")).append(row.getString("IS_EMAIL")).append(' ');
        }
        // Each row becomes "mapping:" plus its SMS and e-mail flags and a space; trim drops the
        // last space, and an empty array gives an empty string.
        return flags.toString().trim();
    }

    @Test
    public void notifyListsGroupsAndContactsAndStoresTheirToggles() throws Exception {
        IncidentReportFragment form = IncidentReportFragmentTest.openForVessel("1002");
        IncidentReportFragmentTest.chooseType(form, "Grounding");
        NotifyFragment notify = openNotify(form);
        View screen = notify.getView();
        ListView list = (ListView) screen.findViewById(R.id.lstNotify);
        assertEquals("Harbour Wind", text(screen, R.id.txtVesselName));
        assertEquals("0", text(screen, R.id.txtNotifyNumber));
        // Ten rows: each group's header plus its contacts, 4 + 4 + 2 for groups of three, three
        // and one.
        assertEquals(10, list.getCount());
        // Group rows join the name with the bracketed count from txtNumber; contact rows use
        // txtName.
        assertEquals("Company Office (3)", text(row(list, 0), R.id.txtGroupName, R.id.txtNumber));
        assertEquals("Beatrice Lund", text(row(list, 3), R.id.txtName));
        assertEquals("Emergency Response Team (3)", text(row(list, 4), R.id.txtGroupName, R.id.txtNumber));
        assertEquals("Fleet Superintendents (1)", text(row(list, 8), R.id.txtGroupName, R.id.txtNumber));
        assertEquals("Erik Holm", text(row(list, 9), R.id.txtName));

        // The group's e-mail reaches its three contacts; one contact's SMS adds a fourth.
        row(list, 0).findViewById(R.id.imgEmail).performClick();
        assertEquals("3", text(screen, R.id.txtNotifyNumber));
        // Row 5 is the first contact of Emergency Response Team, outside the e-mailed group, so
        // the count rises to four.
        row(list, 5).findViewById(R.id.imgSms).performClick();
        assertEquals("4", text(screen, R.id.txtNotifyNumber));

        // Beatrice Lund has no phone number: her SMS can't be chosen.
        row(list, 3).findViewById(R.id.imgSms).performClick();
        assertEquals("Phone number not available", ShadowToast.getTextOfLatestToast());
        assertEquals("4", text(screen, R.id.txtNotifyNumber));
        // Four rows: three e-mail only and one SMS only, with no row added for the refused SMS.
        assertEquals("1:NY 2:NY 3:NY 4:YN", stored(form.headerId));

        // A vessel's name finds its superintendents' group, though none of their names match it.
        ((EditText) screen.findViewById(R.id.edtSearch)).setText("Pearl");
        AppTestSupport.idleFor(300);
        assertEquals(1, list.getCount());
        // The number in brackets reflects the contacts that match the search, and none of them do.
        assertEquals("Fleet Superintendents (0)", text(row(list, 0), R.id.txtGroupName, R.id.txtNumber));
    }
}
