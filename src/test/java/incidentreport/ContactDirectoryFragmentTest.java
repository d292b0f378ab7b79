/*
 * Drives the contact directory screen through a signed-in HomeActivity. The test waits for the
 * dashboard sync to fill three contact groups and opens the directory from the navigation drawer.
 * It then checks the group list, search filtering, drilling down from group to contacts to one
 * contact's details, and backing out one level at a time. The helpers read whatever fragment sits
 * in the container and assert that it is still ContactDirectoryFragment, so every level is
 * expected to stay in that one fragment. rows flattens each list row to its visible texts, so one
 * check works for group, contact and detail rows.
 */
package incidentreport;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotro.v1.AppTestSupport;
import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sqlHelper.ContactDirectoryDAO;

@RunWith(RobolectricTestRunner.class)
public class ContactDirectoryFragmentTest {

    @Test
    public void groupsSearchContactsAndDetailsWithBack() {
        HomeActivity home = AppTestSupport.signIn().get();
        // The dashboard's sync fills the local directory.
        final ContactDirectoryDAO dao = new ContactDirectoryDAO(home);
        // Waits on the database, not the UI, so the drawer entry is opened only once all three
        // groups exist; the empty filter asks for every group.
        AppTestSupport.idleUntil(() -> dao.fetchAllContactGroups("").size() == 3);
        home.onNavigationDrawerItemSelected("CD");
        AppTestSupport.idleFor(500);

        // Group rows show the name and contact count; their detail text is not visible, so only
        // two parts appear.
        assertEquals(Arrays.asList("Company Office|3", "Emergency Response Team|3", "Fleet Superintendents|3"), rows(home));
        // A contact's surname finds her group; a vessel name finds the superintendents' group.
        EditText search = (EditText) shown(home).findViewById(R.id.edtSearch);
        search.setText("Harbour Star");
        assertEquals(Arrays.asList("Fleet Superintendents|3"), rows(home));
        search.setText("Lund");
        assertEquals(Arrays.asList("Company Office|3"), rows(home));

        click(home, 0);
        assertEquals("Company Office", title(home));
        assertEquals(Arrays.asList("Alice Brennan|Operations Manager", "Arjun Mehta|Technical Manager",
                "Beatrice Lund|HSEQ Manager"), rows(home));
        // Position 2 is Beatrice Lund, the third contact in the list checked above.
        click(home, 2);
        assertEquals("Beatrice Lund", title(home));
        assertEquals(Arrays.asList("E-mail|beatrice.lund@example.com", "Office address|1 Harbour Road, Singapore"), rows(home));

        home.onBackPressed();
        AppTestSupport.idleFor(300);
        assertEquals("Company Office", title(home));
        home.onBackPressed();
        AppTestSupport.idleFor(300);
        // After the second back the group level is shown again: the search box is visible and the
        // list starts with the first group.
        assertEquals(View.VISIBLE, shown(home).findViewById(R.id.edtSearch).getVisibility());
        assertEquals("Company Office|3", rows(home).get(0));
    }

    private static View shown(HomeActivity home) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(ContactDirectoryFragment.class, fragment.getClass());
        return fragment.getView();
    }

    private static String title(HomeActivity home) {
        return ((TextView) shown(home).findViewById(R.id.txtTitle)).getText().toString();
    }

    private static void click(HomeActivity home, int position) {
        ListView list = (ListView) shown(home).findViewById(R.id.lstContacts);
        // Builds a fresh row view for the position and passes the position as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTestSupport.idleFor(300);
    }

    /** Each row as its visible texts joined by "|". */
    private static List<String> rows(HomeActivity home) {
        ListView list = (ListView) shown(home).findViewById(R.id.lstContacts);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : new int[]{R.id.txtName, R.id.txtDetail, R.id.txtCount}) {
                TextView view = (TextView) row.findViewById(id);
                // Only visible views count, so a row type that hides its detail or count adds no
                // empty part and no extra separator.
                if (view.getVisibility() == View.VISIBLE) {
                    text.append(text.length() > 0 ? "|" : "").append(view.getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
