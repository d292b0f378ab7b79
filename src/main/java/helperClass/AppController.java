package helperClass;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dravotro.v1.MenuListContract;
import com.dravotro.v1.OwnerListContract;
import com.dravotro.v1.RequestLogContract;

import sqlHelper.HomeDBHelper;

/**
 * The application object: it keeps the one Volley queue of the app and tracks which activities
 * are shown through MyLifecycleHandler.
 */
public class AppController extends Application {

    private RequestQueue mRequestQueue;

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    /**
     * Queues the request unless the same request name (the URL from its last "/") was sent with the
     * same body within the refresh interval: 20 minutes for HomeRequest, AppConfig.TIME_TO_REFRESH
     * for the others. Returns false when the request was not queued, so that the caller shows what
     * it stored from the last answer; otherwise the request is logged and true is returned.
     */
    public <T> boolean addToRequestQueue(Request<T> req) {
        String requestName = req.getUrl().substring(req.getUrl().lastIndexOf("/"));
        String parameters = "";
        try {
            parameters = new String(req.getBody());
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }

        long timeToRefresh = requestName.equals("/HomeRequest")
                ? OwnerListContract.OwnerList.TIME_TO_REFRESH_HOME_REQUEST
                : MenuListContract.MenuList.TIME_TO_REFRESH;

        HomeDBHelper homeDBHelper = new HomeDBHelper(this);
        SQLiteDatabase db = homeDBHelper.getReadableDatabase();
        Cursor cursor = db.query(
                RequestLogContract.RequestLog.TABLE_NAME,
                new String[]{RequestLogContract.RequestLog.COLUMN_NAME_PARAMETERS,
                        RequestLogContract.RequestLog.COLUMN_NAME_TIME_STAMP},
                RequestLogContract.RequestLog.COLUMN_NAME_URL + " = ?",
                new String[]{requestName},
                null,
                null,
                null
        );
        boolean isRecentlySent = false;
        if (cursor.moveToFirst()) {
            String loggedParameters = cursor.getString(cursor.getColumnIndexOrThrow(RequestLogContract.RequestLog.COLUMN_NAME_PARAMETERS));
            long loggedTime = cursor.getLong(cursor.getColumnIndexOrThrow(RequestLogContract.RequestLog.COLUMN_NAME_TIME_STAMP));
            isRecentlySent = parameters.equals(loggedParameters)
                    && System.currentTimeMillis() - loggedTime < timeToRefresh;
        }
        cursor.close();
        db.close();

        if (isRecentlySent) {
            return false;
        }

        homeDBHelper.insertRequestLog(requestName, parameters);
        getRequestQueue().add(req);
        return true;
    }
}
