/*
 * Shows one vessel's details in a list under a collapsing image header. The vessel id, owner id
 * and owner name come from the launching intent. A POST to the vessel-details endpoint saves its
 * reply into SQLite through the two DB helpers, and the list is then rebuilt from the database
 * rather than from the reply itself. After that, a second request fetches the vessel image, which
 * is also saved and then read back from the database into the header. Scrolling the list calls
 * onScrollChanged, which moves the image, overlay, background and title together and scales the
 * title.
 */
package com.dravotro.v1;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import helperClass.AppController;
import helperClass.CommonFunctions;
import helperClass.FileUploadDownload;
import helperClass.SessionManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.HomeDBHelper;
import sqlHelper.VesselDetailsDBHelper;

public class VesselDetailsActivity extends AppCompatActivity
        implements ObservableScrollViewCallbacks, CommonFunctions.FragmentCallbacks {

    /**
     * Upper bound on the extra title scale above 1, so the title is drawn between 1.0x (collapsed)
     * and 1.3x (fully expanded).
     */
    private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
    private View mListBackgroundView;
    private View mToolbarView;

    HomeDBHelper mhomeDBHelper;
    VesselDetailsDBHelper mvesselDetailsDBHelper;
    private TextView mTitleView;
    private View mOverlayView;
    private ObservableListView mVesselDetailsList;

    private ArrayList<VesselDetailsModel> VesselDetails;
    private VesselDetailsAdapter adapter;
    LayoutInflater inflater;

    private int mFlexibleSpaceShowFabOffset;
    private int mActionBarSize;
    /**
     * Pixel height of the header area, used both for the spacer row at the top of the list and for
     * all scroll-position maths.
     */
    private int mFlexibleSpaceImageHeight;

    CoordinatorLayout snackbarLayout;

    /**
     * Both ids are sent in every request body and used as keys in the SQLite queries below.
     */
    String vesselObjectId;
    String ownerId;
    /**
     * Shown as the final "Owner Name" row and also handed to the adapter.
     */
    String ownerName;

    private ProgressDialog pDialog;
    private SessionManager session;

    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.vessel_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // These sizes must be read before the spacer header is built, because its height comes
        // from mFlexibleSpaceImageHeight.
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_vessel_image_height);
        mFlexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);
        mActionBarSize = getActionBarSize();

        mImageView = (ImageView) findViewById(R.id.linVesselImage);

        mOverlayView = findViewById(R.id.overlay);
        mvesselDetailsDBHelper = new VesselDetailsDBHelper(getApplicationContext());
        mVesselDetailsList = (ObservableListView) findViewById(R.id.listViewVslDetails);
        snackbarLayout = (CoordinatorLayout) findViewById(R.id.snackbarLayout);

        mVesselDetailsList.setScrollViewCallbacks(this);

        // Session manager
        session = new SessionManager(getApplicationContext());
        // Cannot be cancelled by the user, so it stays up until hideDialog runs on a response or
        // an error.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        mhomeDBHelper = new HomeDBHelper(getApplicationContext());

        //PUT VESSELID IN VARABLE
        try {
            // If there are no extras or a key is absent, the exception is swallowed and the ids
            // stay null. In setVesselImage, String.valueOf then turns a null id into the text
            // "null".
            Bundle bundle = getIntent().getExtras();
            vesselObjectId = bundle.getString("VESSEL_ID");
            ownerId = bundle.getString("OWNER_ID");
            ownerName = bundle.getString("OWNER_NAME");
        }
        catch (Exception ex)
        {

        }

        // Starts loading. If the request cannot be queued, the adapter is set right here, before
        // the spacer header below is added.
        fetchVesselDetails();
        // Empty spacer row as tall as the header image, so the first real row starts just below
        // the image while the list scrolls underneath it.
        final View paddingView = new View(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mFlexibleSpaceImageHeight);
        paddingView.setLayoutParams(lp);

        paddingView.setClickable(true);

        mVesselDetailsList.addHeaderView(paddingView);

        mTitleView = (TextView) findViewById(R.id.txtVslName);
        // The title text comes from the already-stored vessel list for this vessel and owner, not
        // from the details request.
        mTitleView.setText(mhomeDBHelper.getVesselName(vesselObjectId, ownerId));

        // Clears the toolbar's own title, because txtVslName serves as the visible title.
        setTitle(null);

        mToolbarView = findViewById(R.id.toolbar);
        mListBackgroundView = findViewById(R.id.list_background);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vessel_details, menu);
        return true;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Every scroll change recomputes the whole header layout from the absolute scrollY alone,
        // so no state carries over between calls.
        updateFlexibleSpaceText(scrollY);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }


    private void updateFlexibleSpaceText(final int scrollY) {
        // Set on every call; the fully collapsed branch at the end clears it again.
        mTitleView.setBackgroundResource(R.drawable.fade_overlay);

        // Translate overlay and image
        float flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;
        // Negative limit: the overlay slides up no further than the point where its bottom meets
        // the action bar's bottom. Both translations below are clamped to the range
        // [minOverlayTransitionY, 0].
        int minOverlayTransitionY = mActionBarSize - mOverlayView.getHeight();
        ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
        // Integer half of the scroll gives the image a parallax effect, moving it at half the
        // list's speed.
        ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));

        // Translate list background
        ViewHelper.setTranslationY(mListBackgroundView, Math.max(0, -scrollY + mFlexibleSpaceImageHeight));

        // Change alpha of overlay
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));

        // Scale title text
        int adjustedScrollY = (int) ScrollUtils.getFloat(scrollY, 0, mFlexibleSpaceImageHeight);
        // The ratio falls from 1 to 0 as the scroll grows, then is clamped to [0, 0.3]. With a
        // 240px image and a 56px bar, flexibleRange is 184. At scrollY 92 the ratio is 0.5, which
        // clamps to 0.3, giving a scale of 1.3. At scrollY 184 or more the scale is 1.
        float scale = 1 + ScrollUtils.getFloat((flexibleRange - adjustedScrollY) / flexibleRange, 0, MAX_TEXT_SCALE_DELTA);
        setPivotXToTitle();
        // A zero pivotY makes the title grow downward from its top edge.
        ViewHelper.setPivotY(mTitleView, 0);
        ViewHelper.setScaleX(mTitleView, scale);
        ViewHelper.setScaleY(mTitleView, scale);

        // Translate title text
        int maxTitleTranslationY = mFlexibleSpaceImageHeight - (int) (mTitleView.getHeight() * scale);
        // Falls linearly to 0 as the scroll reaches flexibleRange. Continuing the example with a
        // 50px title at scale 1.3 (65px): the maximum is 175, so at scrollY 92 the title sits at
        // 175 * 92 / 184, which is 87px.
        int titleTranslationY = (int) (maxTitleTranslationY * (flexibleRange - adjustedScrollY) / flexibleRange);


        // While the title is still below the bar, it follows the computed offset, and an enlarged
        // title gets the overlay toolbar background. Once the title is fully collapsed (scale 1),
        // the toolbar switches to the theme colour and the title loses its fade background.
        if (titleTranslationY > 0) {
            ViewHelper.setTranslationY(mTitleView, titleTranslationY);

            if (scale > 1) {
                mToolbarView.setBackgroundResource(R.drawable.toolbar_overlay);

            }
        } else if (scale == 1) {
            mToolbarView.setBackgroundResource(R.color.theme_primary);
            mTitleView.setBackgroundResource(0);
            ViewHelper.setTranslationY(mTitleView, 0);

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setPivotXToTitle() {
        // On API 17 and later with a right-to-left layout, the pivot moves to the content's right
        // edge so the title scales from the right. Otherwise it scales from the left edge.
        Configuration config = getResources().getConfiguration();
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
                && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            ViewHelper.setPivotX(mTitleView, findViewById(android.R.id.content).getWidth());
        } else {
            ViewHelper.setPivotX(mTitleView, 0);
        }
    }

    private int getActionBarSize() {
        // Resolves the actionBarSize theme attribute into pixels, returning -1 if it has no
        // dimension. The TypedArray must be recycled after use.
        TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrActionBarSize = 0;
        TypedArray a = obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
        a.recycle();
        return actionBarSize;
    }

    //fetch vessel image.
    private void fetchVesselImage() {
        // Request body: user and device from the session, CompanyId set to ownerId, the vessel id,
        // and OperationType "VSL".
        JSONObject params = new JSONObject();
        try {

            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("DeviceId", String.valueOf(session.getDeviceID()));
            params.put("CompanyId", ownerId);
            params.put("VslObjId", vesselObjectId);
            params.put("OperationType", "VSL");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("params",params.toString());
        Log.d("url",AppConfig.URL_SERVER + "HomeBridge/FetchImage");

        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER + "HomeBridge/FetchImage", params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObj) {
                CommonFunctions commonFunctions = new CommonFunctions(getApplicationContext());
                // Only a reply that passes the transaction-status check is stored and shown. Any
                // other reply leaves the header image as it was.
                if (commonFunctions.isTranscationStatus(jObj)) {
                    //process response
                    try {
                        mhomeDBHelper = new HomeDBHelper(getApplicationContext());
                        // The image is saved first, and setVesselImage then reads it back from the
                        // database rather than using the reply directly.
                        mhomeDBHelper.setVesselImageSQLite(jObj,vesselObjectId,ownerId);
                        setVesselImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());

                String keys = "HomeBridge/FetchImage";
                // Keeps the text from the last "/" onward, here "/FetchImage", which is passed to
                // the snackbar helper as the request key.
                String url = keys.substring(keys.lastIndexOf("/"));


                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getApplicationContext(), VesselDetailsActivity.this,
                        " You are currently offline.", url, snackbarLayout);
            }
        });

        // Adding request to volley request queue
        if (!AppController.getInstance().addToRequestQueue(strReq)) {
            // When the queue refuses the request, the header shows whatever image is already
            // stored.
            setVesselImage();
        }


    }

    private void fetchVesselDetails() {
        // The message is set now, but the dialog appears only once the request has actually been
        // queued.
        pDialog.setMessage("Loading..");
        JSONObject params = new JSONObject();
        try {

            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("DeviceId", String.valueOf(session.getDeviceID()));
            params.put("CompanyId", ownerId);
            params.put("VslObjId", vesselObjectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("params",params.toString());
        Log.d("url",AppConfig.URL_SERVER + "VesselBridge/VesselDetails");
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER + "VesselBridge/VesselDetails", params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObj) {
                //process response
                try {
                    // Order matters: details and port rows ("V") are saved, the list is rebuilt
                    // from the database, and only then is the image requested. Any exception is
                    // caught, so hideDialog still runs.
                    mvesselDetailsDBHelper.setVesselDetailsSQLite(jObj);
                    mvesselDetailsDBHelper.setVesselPortDetailsSQLite(jObj, "V");
                    setVesselDetails();
                    fetchVesselImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                // On a network error the list is still built from previously stored rows, but no
                // image request is made on this path.
                setVesselDetails();
                hideDialog();
                String keys = "VesselBridge/VesselDetails";
                String url = keys.substring(keys.lastIndexOf("/"));

                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getApplicationContext(), VesselDetailsActivity.this,
                        "You are currently offline.", url, snackbarLayout);
            }
        });

        // Adding request to volley request queue
        if (AppController.getInstance().addToRequestQueue(strReq)) {
            // If the request is not queued, no dialog is shown. The list is built from stored
            // data, and the image fetch runs (which may itself fall back to the stored image).
            showDialog();
        } else {
            setVesselDetails();
            fetchVesselImage();
        }
    }

    private  void setVesselImage() {
        // Looks up the stored vessel row by both ObjectId and OwnerId as bound arguments and uses
        // only the first match.
        mhomeDBHelper = new HomeDBHelper(getApplicationContext());
        SQLiteDatabase db = mhomeDBHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                "Name",
                "ImageName",
                "ImageUrl"
        };

        // Ids are passed as bound arguments
        String whereClause = "ObjectId = ? AND OwnerId=?";
        String[] whereArgs = {String.valueOf(vesselObjectId), String.valueOf(ownerId)};

        Cursor cursor = db.query(
                "VesselsListEntity",   // The table to query
                projection,             // The columns to return
                whereClause,
                whereArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null  // The sort order
        );

        cursor.moveToFirst();
        if (cursor.moveToFirst()) {

            // An image is loaded only if ImageName is non-null, non-empty (matches("") is true
            // only for "") and not the literal text "null". Otherwise the header keeps its current
            // image.
            if(cursor.getString(cursor.getColumnIndexOrThrow("ImageName"))!=null && !cursor.getString(cursor.getColumnIndexOrThrow("ImageName")).matches("") && !cursor.getString(cursor.getColumnIndexOrThrow("ImageName")).equals("null")) {

                String imgPath=cursor.getString(cursor.getColumnIndexOrThrow("ImageUrl"));

                FileUploadDownload objEncode=new FileUploadDownload(getApplicationContext(),cursor.getString(cursor.getColumnIndexOrThrow("ImageName")));
                // The string returned by decodeFile is used as the file path for the bitmap.
                imgPath=objEncode.decodeFile(imgPath);
                File imageFile=new File(imgPath,"");
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // BitmapFactory returns null when the file cannot be decoded, and
                // setImageBitmap(null) then clears the image.
                final Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);

                new BitmapDrawable(bitmap);

                mImageView.setImageBitmap(bitmap);

            }

        }
        // Closed on both branches, whether or not a row matched.
        cursor.close();

    }

    private void setVesselDetails() {
        // Rebuilds the list model from scratch on every call, so later calls (retry, error)
        // replace the earlier list and adapter.
        mvesselDetailsDBHelper = new VesselDetailsDBHelper(getApplicationContext());
        SQLiteDatabase db = mvesselDetailsDBHelper.getReadableDatabase();

        // Port entries are filtered by vessel id; they feed the voyage progress row.
        ArrayList<VesselPortDetailsModel> portList = mvesselDetailsDBHelper.getVesselPortDetails(vesselObjectId);

        String[] projection = {
                "_id",
                "Code",
                "Label",
                "Value"
        };
        // Only the empty-string test filters this query: every VesselDetailsEntity row whose Value
        // isn't '' becomes a list row.
        String whereClause = "Value <> '' ";
        Cursor cursor = db.query(
                "VesselDetailsEntity",   // The table to query
                projection,             // The columns to return
                whereClause,                                // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        cursor.moveToFirst();

        VesselDetails = new ArrayList<>();

        // The voyage row is added only when there are at least two port entries. It is tagged
        // "PROGRESS", which the adapter looks for at position 0.
        if (portList.size() >= 2) {
            VesselDetails.add(new VesselDetailsModel(portList, "PROGRESS"));
        }

        if (cursor.moveToFirst()) {
            do {
                VesselDetails.add(new VesselDetailsModel(cursor.getString(cursor.getColumnIndexOrThrow("Code")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Label")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Value"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The owner row is always appended last, even when the query returns no rows.
        VesselDetails.add(new VesselDetailsModel("Owner Name", "Owner Name", ownerName));
        adapter = new VesselDetailsAdapter(this, VesselDetails, ownerName);
        mVesselDetailsList.setAdapter(adapter);

    }

    private void showDialog() {
        // Both guards make repeated show or hide calls harmless, since the success, error and
        // fallback paths can each trigger them.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onRetry() {
        fetchVesselDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                backToActivity();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press (repeat count 0) closes the screen; auto-repeats from a held
        // key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            backToActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both the up arrow and the back key end here, simply finishing this activity.
     */
    private void backToActivity() {

        finish();
    }
}
