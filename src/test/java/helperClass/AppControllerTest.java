/*
 * Checks, under Robolectric, how AppController's request queue handles a repeat of a logged
 * request. A send with the same URL and the same body is refused while its log row is recent. It
 * is accepted once the log rows are backdated past AppConfig.TIME_TO_REFRESH, and again after the
 * offline snackbar deletes the row for that request name. The shared answers counter counts
 * successful responses, so waiting on it confirms which accepted sends reached the test server.
 */
package helperClass;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.CoordinatorLayout;
import android.view.ContextThemeWrapper;

import com.android.volley.Request;
import com.dravotro.v1.AppConfig;
import com.dravotro.v1.AppTestSupport;
import com.dravotro.v1.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sqlHelper.HomeDBHelper;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    /**
     * One-element array so the response lambdas built in request can increment it; it counts
     * responses across the whole test, not per request.
     */
    private final int[] answers = {0};

    /** A request as the screens build it, with the user id as the part of the body that varies. */
    private JsonUTF8Request request(String url, String userId) {
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", userId).put("DeviceId", "device-1");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The error listener is null, so only successful responses move the counter.
        return new JsonUTF8Request(Request.Method.POST, url, params, response -> answers[0]++, null);
    }

    @Test
    public void requestLogHoldsBackARepeatUntilTheBodyChangesTheIntervalPassesOrTheSnackbarDeletesIt() {
        AppTestSupport.startServer();
        final AppController app = AppController.getInstance();
        String positions = AppConfig.URL_SERVER + "VesselBridge/GetVesselPositions";

        assertTrue(app.addToRequestQueue(request(AppConfig.URL_HOME, "1")));
        assertFalse(app.addToRequestQueue(request(AppConfig.URL_HOME, "1")));
        assertTrue(app.addToRequestQueue(request(AppConfig.URL_HOME, "2")));
        assertTrue(app.addToRequestQueue(request(positions, "2")));
        assertFalse(app.addToRequestQueue(request(positions, "2")));
        // Three of the five sends were accepted, so exactly three responses are expected: home for
        // user 1, home for user 2 and positions for user 2.
        AppTestSupport.idleUntil(() -> answers[0] == 3);

        // Once the logged sends are AppConfig.TIME_TO_REFRESH old, other requests go again;
        // HomeRequest waits 20 minutes.
        SQLiteDatabase db = new HomeDBHelper(app).getWritableDatabase();
        // Sets every log row to the interval plus one second ago, so each logged send counts as
        // older than AppConfig.TIME_TO_REFRESH.
        db.execSQL("UPDATE RequestLog SET TimeStamp = ?", new Object[]{System.currentTimeMillis() - AppConfig.TIME_TO_REFRESH - 1000});
        db.close();
        assertTrue(app.addToRequestQueue(request(positions, "2")));
        // Still refused: backdating by the shared interval is not enough for the home request's
        // longer wait.
        assertFalse(app.addToRequestQueue(request(AppConfig.URL_HOME, "2")));

        // The offline snackbar deletes the log row of its request name; its Retry sends again.
        final boolean[] resent = {false};
        CoordinatorLayout layout = new CoordinatorLayout(new ContextThemeWrapper(app, R.style.AppTheme));
        CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(app, () -> resent[0] = app.addToRequestQueue(
                request(AppConfig.URL_HOME, "2")), AppConfig.NO_INTERNET, "/HomeRequest", layout);
        AppTestSupport.idleUntil(() -> layout.findViewById(android.support.design.R.id.snackbar_action) != null);
        layout.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertTrue(resent[0]);
        // Five in all: the three earlier responses, the accepted positions send after backdating,
        // and the home send made by Retry.
        AppTestSupport.idleUntil(() -> answers[0] == 5);
    }
}
