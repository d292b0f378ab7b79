/*
 * Shows one crew member's page. setCrewData fills the name, rank and nationality from the local
 * CrewListEntity row whose Id matches the fragment's argument, and two POST requests then fetch
 * the photo and the service history. Each response is first written to SQLite through a DB helper
 * and then read back by setCrewImage or setCrewServiceData, which fill views found under rootView,
 * so onCreateView must have run before any response arrives. The setCrewData flag holds both
 * requests until the page first becomes visible; pull-to-refresh and onRetry repeat them. Service
 * rows are split by Category into a list, two rank slots and one vessel line.
 */
package com.dravotro.v1;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import helperClass.AppController;
import helperClass.CommonFunctions;
import helperClass.FileUploadDownload;
import helperClass.SessionManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.CrewDBHelper;
import sqlHelper.CrewServiceDBHelper;

/**
 * Crew details Fragment
 */
public class CrewDetailsFragment extends Fragment implements CommonFunctions.FragmentCallbacks {
    /**
     * Created only in setCrewData when the Id argument is positive. The image response handler
     * writes through it and setCrewImage reads through it.
     */
    CrewDBHelper mDbHelper;
    CrewServiceDBHelper mcrewServiceDBHelper;
    private ArrayList<CrewServiceModel> crewServicelistItems;
    private ListView mCrewServiceList;
    private CrewServiceAdapter adapter;
    private ProgressDialog pDialog;
    private SessionManager session;
    ViewGroup rootView;
    /**
     * Becomes true the first time the page is shown to the user and is never reset. It gates the
     * image fetch in setCrewData and the service fetch in the runnable posted from onCreateView.
     */
    private Boolean setCrewData = false;
    /**
     * Stays null until setCrewData reads a positive Id. setUserVisibleHint skips its fetches while
     * this is null.
     */
    private Integer crewID;
    CoordinatorLayout snackbarLayout;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Public and assigned only by newInstance. setCrewServiceData falls back to the activity when
     * it is null.
     */
    public Context context;

    /**
     * Only Id goes into the arguments Bundle; the context is held in a plain field and is what the
     * service adapter is built with. A fragment that the system recreates has no such field set.
     */
    public static CrewDetailsFragment newInstance(Context cnt, int Id) {
        CrewDetailsFragment f = new CrewDetailsFragment();
        f.context = cnt;
        Bundle bundle = new Bundle();
        // The key must match the getInt("Id") calls in setCrewData. A missing key reads as 0,
        // which skips the whole load.
        bundle.putInt("Id", Id);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session supplies the UserId, DeviceId and CompanyId values sent in both request
        // bodies.
        session = new SessionManager(getActivity());
        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because setCrewData, setCrewImage and setCrewServiceData look up their
        // views through it, some of them from network callbacks that run later.
        rootView = (ViewGroup) inflater.inflate(R.layout.crew_details, container, false);

        ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The up arrow is enabled only when the toolbar was actually installed as the support
        // action bar.
        if (ab != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mcrewServiceDBHelper = new CrewServiceDBHelper(getActivity());
        snackbarLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbarLayout);
        // Starts empty so that the scroll listener's size check sees 0 until server data arrives.
        crewServicelistItems = new ArrayList<>();
        mCrewServiceList = (ListView) rootView.findViewById(R.id.servicelistview);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);


        // Runs after rootView is inflated, because it writes straight into the header TextViews.
        setCrewData();

        // post runs the block after the view is attached, so the spinner can show. The service
        // fetch happens here only if the page was already visible before the view existed;
        // otherwise setUserVisibleHint starts it later.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true); // Here is where you'll show the spinner
                if (setCrewData) {
                    fetchCrewService();
                }
            }
        });

        // The refresh spinner cycles through these four colors.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // A pull loads the page again; the fetchCrewService response or error stops the spinner.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchCrewImage();
                fetchCrewService();
            }
        });

        // Final so that the scroll listener can capture it; it shows the title of the topmost
        // visible service row.
        final TextView txtValue = (TextView) rootView.findViewById(R.id.txtSubTitle);

        mCrewServiceList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (crewServicelistItems.size() > 0) {
                    // firstVisibleItem indexes crewServicelistItems directly. This works because
                    // setCrewServiceData builds the adapter from this same list object, in the
                    // same order.
                    txtValue.setText(crewServicelistItems.get(firstVisibleItem).getTitle());
                }
            }
        });

        // Called again in setCrewServiceData once the adapter holds rows.
        CommonFunctions.setDynamicHeight(mCrewServiceList);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only on the first time the page becomes visible. Later visibility changes do not
        // refetch; only pull-to-refresh and onRetry do.
        if (isVisibleToUser && !setCrewData) {
            setCrewData = true;
            // crewID is still null when the pager sets this hint before onCreateView has run. In
            // that case setCrewData and the posted runnable start the fetches once the view
            // exists.
            if (crewID != null) {
                fetchCrewImage();
                fetchCrewService();
            }
        }
    }

    //Fetch the Crew List data from the Database.
    private void setCrewData() {
        // A missing or non-positive Id leaves crewID and mDbHelper null and the header views
        // untouched.
        if (getArguments().getInt("Id") > 0) {
            crewID = getArguments().getInt("Id");
            mDbHelper = new CrewDBHelper(getActivity());
            // True here only when the page became visible before its view was created. The image
            // fetch starts here because setUserVisibleHint skipped it while crewID was null.
            if (setCrewData) {
                fetchCrewImage();
            }
            // Gets the data repository in read mode
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            // Define a projection that specifies which columns from the database you will actually use after this query.
            String[] projection = {
                    "_id",
                    "Id",
                    "Name",
                    "Rank",
                    "Nationality",
            };

            // Which row to read, based on the ID
            String selection = "Id=?";
            // The id is bound as a selection argument rather than spliced into the SQL text.
            String[] selectionArgs = {String.valueOf(crewID)};

            Cursor cursor = db.query(
                    "CrewListEntity",   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );
            cursor.moveToFirst();

            // Every matching row writes into the same three views, so the last row's values stay.
            // With no row, the views keep their layout text.
            if (cursor.moveToFirst()) {
                do {
                    ((TextView) rootView.findViewById(R.id.txtUserName)).setText(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                    ((TextView) rootView.findViewById(R.id.txtRank)).setText(cursor.getString(cursor.getColumnIndexOrThrow("Rank")));
                    ((TextView) rootView.findViewById(R.id.txtLocation)).setText(cursor.getString(cursor.getColumnIndexOrThrow("Nationality")));
                } while (cursor.moveToNext());
            }
            cursor.close();

        }

    }

    //Server call for fetching images.
    private void fetchCrewImage() {
        // Uses the app-wide Volley queue from AppController, so responses come back on the main
        // thread, where the views are touched.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("DeviceId", String.valueOf(session.getDeviceID()));
            // All three values are sent as strings. A null crewID is sent as the text "null".
            params.put("EmpId", String.valueOf(crewID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER + "CrewBridge/FetchCrewImage", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                try {
                    // The image reaches the screen only through SQLite: the response is stored for
                    // this crew id, then setCrewImage reads it back. Any exception is printed and
                    // the current image is left as it was.
                    mDbHelper.setCrewImageSQLite(jObj, String.valueOf(crewID));
                    setCrewImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                // The substring from the last '/' keeps the slash. For "CrewBridge/FetchCrewImage"
                // the lastIndexOf is 10, so url becomes "/FetchCrewImage".
                String url = "CrewBridge/FetchCrewImage".substring("CrewBridge/FetchCrewImage".lastIndexOf("/"));
                // Passes this fragment as the FragmentCallbacks, whose onRetry repeats both
                // fetches.
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(snackbarLayout.getContext(), CrewDetailsFragment.this, AppConfig.NO_INTERNET, url, snackbarLayout);
            }
        });
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The policy set just above gives a 250000 ms initial timeout, with Volley's default retry
        // count and backoff multiplier.
        requestQueue.add(strReq);

    }

    //Decode the image string and set the Profile picture.
    private void setCrewImage() {

        // Gets the data repository in read mode
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Define a projection that specifies which columns from the database you will actually use after this query.
        String[] projection = {
                "ImageName",
                "ImageUrl",
        };

        // Filter results by the crew ID
        String selection = "Id = " + crewID;

        // The image view lives in rootView, so this method must run after onCreateView.
        CircleImageView imgCrew = (CircleImageView) rootView.findViewById(R.id.crew_image);
        Cursor cursor = db.query(
                "CrewListEntity",   // The table to query
                projection,             // The columns to return
                selection,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        cursor.moveToFirst();

        // If there is no row for crewID, the image view keeps whatever it showed before.
        if (cursor.moveToFirst()) {
            // ImageUrl counts as absent when it is SQL NULL, empty, or the literal text "null";
            // each of these shows the no_image drawable.
            if (cursor.getString(cursor.getColumnIndexOrThrow("ImageUrl")) != null && !cursor.getString(cursor.getColumnIndexOrThrow("ImageUrl")).matches("") && !cursor.getString(cursor.getColumnIndexOrThrow("ImageUrl")).equals("null")) {
                String imgPath = cursor.getString(cursor.getColumnIndexOrThrow("ImageUrl"));

                // The helper is built with the stored ImageName. Its decodeFile result is used
                // below as the path of the file to load.
                FileUploadDownload objEncode = new FileUploadDownload(getActivity(), cursor.getString(cursor.getColumnIndexOrThrow("ImageName")));
                imgPath = objEncode.decodeFile(imgPath);

                File image1 = new File(imgPath, "");

                BitmapFactory.Options bmOptions1 = new BitmapFactory.Options();

                // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                // decoded, and that null is handed straight to the view.
                Bitmap bitmap1 = BitmapFactory.decodeFile(image1.getAbsolutePath(), bmOptions1);
                imgCrew.setImageBitmap(bitmap1);
            } else {
                imgCrew.setImageResource(R.drawable.no_image);
            }

        }
        cursor.close();
    }

    //Server call for fetching Crew service list.
    private void fetchCrewService() {

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        JSONObject params = new JSONObject();
        try {
            // Same identity fields as fetchCrewImage, plus CompanyId, which is put as returned by
            // getOwnerID rather than converted with String.valueOf.
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("DeviceId", String.valueOf(session.getDeviceID()));
            params.put("CompanyId", session.getOwnerID());
            params.put("EmpId", String.valueOf(crewID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER + "CrewBridge/CrewDetails", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                try {
                    // A fresh helper is built from the current activity before the response is
                    // stored under this crew id.
                    mcrewServiceDBHelper = new CrewServiceDBHelper(getActivity());
                    mcrewServiceDBHelper.setCrewServiceSQLite(jObj, String.valueOf(crewID));
                    // Reads back what was just stored and rebuilds the list and the rank and
                    // vessel views.
                    setCrewServiceData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether storing succeeded or threw, so the spinner always stops after a
                // response; the error path below stops it too.
                swipeContainer.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                swipeContainer.setRefreshing(false);
                // Same trimming as in fetchCrewImage: "CrewBridge/CrewDetails" becomes
                // "/CrewDetails".
                String url = "CrewBridge/CrewDetails".substring("CrewBridge/CrewDetails".lastIndexOf("/"));
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(snackbarLayout.getContext(), CrewDetailsFragment.this, AppConfig.NO_INTERNET, url, snackbarLayout);
            }
        });
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    //Fetch list items and set data.
    private void setCrewServiceData() {
        // These six fixed views are filled from RNK and VSL rows rather than from the list.
        TextView txtRank1 = (TextView) rootView.findViewById(R.id.txtRank1);
        TextView txtDuration1 = (TextView) rootView.findViewById(R.id.txtDuration1);
        TextView txtRank2 = (TextView) rootView.findViewById(R.id.txtRank2);
        TextView txtDuration2 = (TextView) rootView.findViewById(R.id.txtDuration2);
        TextView txtVesselType = (TextView) rootView.findViewById(R.id.txtVesselType);
        TextView txtVesselDuration = (TextView) rootView.findViewById(R.id.txtVesselDuration);
        mcrewServiceDBHelper = new CrewServiceDBHelper(getActivity());
        SQLiteDatabase db = mcrewServiceDBHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database you will actually use after this query.
        String[] projection = {
                "ID",
                "Company",
                "Rank_Name",
                "Vessel_Name",
                "Vessel_Sub_Type",
                "Duration",
                "Title",
                "IsTitle",
                "Category"
        };
        // There is no WHERE clause, so every row in ExperienceEntity is read. Which crew the rows
        // belong to depends on what setCrewServiceSQLite stored.
        Cursor cursor = db.query(
                "ExperienceEntity",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null     // The sort order
        );
        // A new list object on each call. The scroll listener reads the field, so it sees the new
        // rows.
        crewServicelistItems = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                // matches with a plain literal amounts to whole-string equality here. Rows with
                // category SSC or SSOC become list items, in query order.
                if (cursor.getString(cursor.getColumnIndexOrThrow("Category")).matches("SSC") || cursor.getString(cursor.getColumnIndexOrThrow("Category")).matches("SSOC")) {
                    crewServicelistItems.add(new CrewServiceModel(cursor.getString(cursor.getColumnIndexOrThrow("ID")),
                            cursor.getString(cursor.getColumnIndexOrThrow("Company")),
                            cursor.getString(cursor.getColumnIndexOrThrow("Rank_Name")),
                            cursor.getString(cursor.getColumnIndexOrThrow("Vessel_Name")),
                            cursor.getString(cursor.getColumnIndexOrThrow("Vessel_Sub_Type")),
                            cursor.getString(cursor.getColumnIndexOrThrow("Duration")),
                            cursor.getString(cursor.getColumnIndexOrThrow("Title")),
                            cursor.getString(cursor.getColumnIndexOrThrow("IsTitle")),
                            cursor.getString(cursor.getColumnIndexOrThrow("Category"))));
                } else if (cursor.getString(cursor.getColumnIndexOrThrow("Category")).matches("RNK")) {
                    // The first RNK row fills slot 1 and the second fills slot 2; any further RNK
                    // rows are dropped. Emptiness is read from the views themselves, so slots
                    // filled by an earlier call keep their text.
                    if (String.valueOf(txtRank1.getText()).isEmpty()) {
                        txtRank1.setText(cursor.getString(cursor.getColumnIndexOrThrow("Rank_Name")));
                        txtDuration1.setText(cursor.getString(cursor.getColumnIndexOrThrow("Duration")));
                    } else if (String.valueOf(txtRank2.getText()).isEmpty()) {
                        txtRank2.setText(cursor.getString(cursor.getColumnIndexOrThrow("Rank_Name")));
                        txtDuration2.setText(cursor.getString(cursor.getColumnIndexOrThrow("Duration")));
                    }
                } else if (cursor.getString(cursor.getColumnIndexOrThrow("Category")).matches("VSL")) {
                    // Every VSL row overwrites these two views, so the last one in query order is
                    // shown.
                    txtVesselType.setText(cursor.getString(cursor.getColumnIndexOrThrow("Vessel_Sub_Type")));
                    txtVesselDuration.setText(cursor.getString(cursor.getColumnIndexOrThrow("Duration")));
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        mCrewServiceList = (ListView) rootView.findViewById(R.id.servicelistview);
        // Built from the context field that newInstance set, or from the activity when the system
        // recreated the fragment without it.
        adapter = new CrewServiceAdapter(context != null ? context : getActivity(), crewServicelistItems);
        mCrewServiceList.setAdapter(adapter);
        // Measures the list again now that the adapter holds the new rows.
        CommonFunctions.setDynamicHeight(mCrewServiceList);
    }

    //Display progress bar
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    //Hide progress bar
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onRetry() {
        // The two requests are independent, so their responses may arrive in either order.
        fetchCrewImage();
        fetchCrewService();
    }
}
