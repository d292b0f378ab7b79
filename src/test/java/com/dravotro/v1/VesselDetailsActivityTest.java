/*
 * Robolectric tests of the vessel details screen and its adapter. The first test builds the screen
 * while AppConfig.URL_SERVER points at a closed local port and checks the offline snackbar. It
 * then restores the address and taps Retry to load the full list and image. The second test builds
 * VesselDetailsAdapter directly: progressRow wraps port models in one PROGRESS model and renders
 * row 0, port formats a time as yyyy-MM-dd HH:mm, and text takes either a View or an Activity.
 */
package com.dravotro.v1;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VesselDetailsActivityTest {

    /** Offline first (server address at a closed port), Retry, then the vessel's details. */
    @Test
    public void failedRequestRetriesAndShowsDetailsProgressOwnerAndImage() throws Exception {
        AppTestSupport.signIn();
        AppTestSupport.idleFor(1000);
        String server = AppConfig.URL_SERVER;
        // Port 0 makes the system pick a free port; closing it at once leaves a port with nothing
        // listening, so requests fail to connect.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        AppConfig.URL_SERVER = "http://127.0.0.1:" + socket.getLocalPort() + "/vtmobileservicebridge/api/";
        VesselDetailsActivity activity;
        View retry;
        try {
            // The extras PortNameFragment and the dashboard's vessel popup send.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VesselDetailsActivity.class)
                    .putExtra("VESSEL_ID", "1001").putExtra("OWNER_ID", "101").putExtra("OWNER_NAME", "Harbourline Shipping");
            activity = Robolectric.buildActivity(VesselDetailsActivity.class, intent).setup().get();
            final View snackbarLayout = activity.findViewById(R.id.snackbarLayout);
            AppTestSupport.idleUntil(() -> snackbarLayout.findViewById(android.support.design.R.id.snackbar_action) != null);
            assertEquals(AppConfig.NO_INTERNET, text(snackbarLayout, android.support.design.R.id.snackbar_text));
            retry = snackbarLayout.findViewById(android.support.design.R.id.snackbar_action);
        } finally {
            // Restored in finally, so other tests see the working address even if the wait fails,
            // and Retry below reaches it.
            AppConfig.URL_SERVER = server;
        }
        final ListView list = (ListView) activity.findViewById(R.id.listViewVslDetails);
        final ImageView image = (ImageView) activity.findViewById(R.id.linVesselImage);
        assertEquals(2, list.getAdapter().getCount()); // header and the owner row
        retry.performClick();
        // Retry has worked once the list has 11 rows and the image is an 8-pixel-wide bitmap.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 11 && bitmapWidth(image.getDrawable()) == 8);

        assertEquals("Harbour Star", text(activity, R.id.txtVslName));
        // With the header at 0, row 1 is the progress row and rows 2 to 10 are name-value rows
        // ending with the owner, 11 in all.
        ListAdapter rows = list.getAdapter(); // row 0 is the header
        View progress = rows.getView(1, null, list);
        assertEquals("Chennai ATS:09-Jun-2025 Singapore ETA:15-Jun-2025", text(progress, R.id.txtPrePort) + " "
                + text(progress, R.id.txtAtd) + " " + text(progress, R.id.txtNextPort) + " " + text(progress, R.id.txtEta));
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
        assertEquals("Vessel Type: Container Ship", row(rows, list, 2));
        assertEquals("Length Overall (m): 260", row(rows, list, 9));
        assertEquals("Owner Name: Harbourline Shipping", row(rows, list, 10));
    }

    /** The progress row: elapsed whole days since departure over departure-to-ETA days. */
    @Test
    public void progressRowFollowsDepartureEtaAndNow() {
        // One day in milliseconds, 86,400,000; the times below are all built around a single now.
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        // Departed 4.5 days ago, due in 5.5 days: 4 whole days of 10.
        assertEquals(40, progressOf(port("A", now - 4 * day - day / 2, "PRE"), port("B", now + 5 * day + day / 2, "FUR")));
        // No departure date: an empty bar, and ATS N/A.
        View noAtd = progressRow(new VesselPortDetailsModel("A", "", "PRE"), port("B", now + day, "FUR"));
        assertEquals(0, ((ProgressBar) noAtd.findViewById(R.id.progressBar)).getProgress());
        assertEquals("ATS : N/A", text(noAtd, R.id.txtAtd));
        // Without a next port the voyage part is collapsed.
        View noNext = progressRow(port("A", now - day, "PRE"));
        // The bottom layout keeps a height of 0 when the list has only the previous port.
        assertEquals(0, noNext.findViewById(R.id.layoutBottom).getLayoutParams().height);
    }

    private static VesselPortDetailsModel port(String name, long time, String flag) {
        // Seconds are dropped, so each time is up to a minute earlier than the one given.
        return new VesselPortDetailsModel(name, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)), flag);
    }

    private static View progressRow(VesselPortDetailsModel... ports) {
        ArrayList<VesselDetailsModel> models = new ArrayList<>();
        models.add(new VesselDetailsModel(new ArrayList<>(Arrays.asList(ports)), "PROGRESS"));
        // No parent is passed; Owner is the owner name the adapter is given.
        return new VesselDetailsAdapter(RuntimeEnvironment.getApplication(), models, "Owner").getView(0, null, null);
    }

    private static int progressOf(VesselPortDetailsModel... ports) {
        return ((ProgressBar) progressRow(ports).findViewById(R.id.progressBar)).getProgress();
    }

    private static String row(ListAdapter rows, ListView list, int position) {
        View row = rows.getView(position, null, list);
        // Joins a detail row's label and value as name: value.
        return text(row, R.id.lblName) + ": " + text(row, R.id.lblValue);
    }

    private static int bitmapWidth(Drawable drawable) {
        // -1 for anything that is not a bitmap, so the wait keeps going until the image has
        // loaded.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    private static String text(Object parent, int id) {
        // Any parent that is neither a View nor an Activity fails the cast.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
