package helperClass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravotro.v1.ProfileModel;
import com.dravotro.v1.RequestLogContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.HomeDBHelper;

/**
 * Helpers shared by the screens: reading the CommonEntity of a server answer, the offline
 * snackbar, list heights, sizes, bitmaps and dates.
 */
public class CommonFunctions {

    /**
     * Implemented by the screens that show the offline snackbar; its Retry action calls onRetry.
     */
    public interface FragmentCallbacks {
        void onRetry();
    }

    /**
     * The form in which dates are shown and in which the incident header stores its date.
     */
    private static final String DISPLAY_DATE_TIME_FORMAT = "dd-MMM-yyyy HH:mm";
    private static final String DISPLAY_DATE_FORMAT = "dd-MMM-yyyy";
    /**
     * The form of the server's dates; seconds, when present, are ignored.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private Context _context;

    public CommonFunctions(Context context) {
        this._context = context;
    }

    /**
     * True when the answer's CommonEntity.TransactionStatus is "Y"; a missing CommonEntity reads
     * as "N".
     */
    public boolean isTranscationStatus(JSONObject jObj) {
        return getCommonEntityValue(jObj, "TransactionStatus", "N").equals("Y");
    }

    /**
     * True when the answer's CommonEntity.IsAuthenticatedUser is "Y"; a missing CommonEntity reads
     * as "N".
     */
    public boolean isAutenticateUser(JSONObject jObj) {
        return getCommonEntityValue(jObj, "IsAuthenticatedUser", "N").equals("Y");
    }

    /**
     * The answer's CommonEntity.Message, or "" when there is none.
     */
    public static String getCommonEntityMessage(JSONObject jObj) {
        return getCommonEntityValue(jObj, "Message", "");
    }

    private static String getCommonEntityValue(JSONObject jObj, String key, String defaultValue) {
        JSONObject commonEntity = jObj.optJSONObject("CommonEntity");
        if (commonEntity == null) {
            return defaultValue;
        }
        return commonEntity.optString(key, defaultValue);
    }

    /**
     * Stores the Base64 profile image as the signed-in user's file (user id + "profile.png") and
     * returns the file's path.
     */
    public String setProfileImage(String image) {
        SessionManager session = new SessionManager(_context);
        FileUploadDownload objFile = new FileUploadDownload(_context, session.getUserID() + "profile.png");
        return objFile.decodeFile(image);
    }

    /**
     * Makes the HomeRequest answer's SelectedOwnerID the session's owner, with its stored name.
     */
    public static void setSelectedOwner(Context context, JSONObject jObj) {
        try {
            new ProfileModel(context, jObj.getString("SelectedOwnerID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the request log row of the request name (the "/Name" tail of its URL), so that a
     * retry is sent again, and shows the message in an indefinite snackbar whose Retry action
     * calls onRetry.
     */
    public static void showSnackBarWithActionAndDeleteRequestLog(Context context, final FragmentCallbacks fragmentCallbacks,
                                                                 String message, String requestName, CoordinatorLayout coordinatorLayout) {
        HomeDBHelper homeDBHelper = new HomeDBHelper(context);
        SQLiteDatabase db = homeDBHelper.getWritableDatabase();
        db.delete(RequestLogContract.RequestLog.TABLE_NAME,
                RequestLogContract.RequestLog.COLUMN_NAME_URL + " = ?", new String[]{requestName});
        db.close();

        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragmentCallbacks.onRetry();
                    }
                });
        snackbar.show();
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, so that a list inside a
     * scrolling page shows every row. A list without adapter is left as it is.
     */
    public static void setDynamicHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured at the list's width once it is laid out, so that wrapped text counts.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static int getdipsToPixels(Context context, int dips) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Returns a copy of the bitmap turned clockwise by the given degrees (a vessel's heading).
     */
    public static Bitmap rotate(float degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Rounds to two decimals.
     */
    public static double roundDecimal(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Now, in the display form dd-MMM-yyyy HH:mm.
     */
    public static String getCurrentDateWithTime() {
        return convertDateToString(new Date());
    }

    /**
     * The date in the display form dd-MMM-yyyy HH:mm.
     */
    public static String convertDateToString(Date date) {
        return new SimpleDateFormat(DISPLAY_DATE_TIME_FORMAT, Locale.US).format(date);
    }

    /**
     * The latest date an incident may be given: now.
     */
    public static Date getMaxDateForIncident() {
        return new Date();
    }

    /**
     * Turns a server date (yyyy-MM-dd HH:mm[:ss]) into its date only, dd-MMM-yyyy. Text that does
     * not parse comes back as it was.
     */
    public static String getFormatttedDate(String date) {
        return formatServerDate(date, DISPLAY_DATE_FORMAT);
    }

    /**
     * Turns a server date (yyyy-MM-dd HH:mm[:ss]) into dd-MMM-yyyy HH:mm. Text that does not parse
     * comes back as it was.
     */
    public static String getFormattedDateWithoutSeconds(String date) {
        return formatServerDate(date, DISPLAY_DATE_TIME_FORMAT);
    }

    private static String formatServerDate(String date, String outputFormat) {
        try {
            Date parsedDate = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date);
            return new SimpleDateFormat(outputFormat, Locale.US).format(parsedDate);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Whole days from the first date to the second, 0 when either is null.
     */
    public static int getDaysDifference(Date fromDate, Date toDate) {
        if (fromDate == null || toDate == null) {
            return 0;
        }
        return (int) TimeUnit.MILLISECONDS.toDays(toDate.getTime() - fromDate.getTime());
    }

    /**
     * The share of elapsed days in total days as 0..100; 0 when there are no total days.
     */
    public static int calculateProgressPercentage(int totalDays, int elapsedDays) {
        if (totalDays <= 0) {
            return 0;
        }
        int percent = elapsedDays * 100 / totalDays;
        return Math.max(0, Math.min(100, percent));
    }
}
