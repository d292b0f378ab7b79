/*
 * Shows a map of the selected owner's vessels and, on demand, a selected vessel's track, its
 * coming ports and a popup with vessel or port details. Volley responses are written to local
 * SQLite helpers, and markers, popup texts and port tabs are read back from those stores rather
 * than taken from the JSON directly. The current selection lives partly in SessionManager (vessel
 * id, owner id and several flags) and partly in mPortID, where zero means vessel mode and a
 * positive value means port mode; most methods branch on it. A selection from a search result, a
 * cluster click or a port tab goes through setInfoWindow, a camera move and changeCameraPost to
 * showInfoWindowMarker, which fills and shows the popup. While the view exists, a main-thread
 * handler loop keeps that popup pinned above the tracked marker.
 */
package com.dravotro.v1;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.GridBasedAlgorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;

import customcontrols.SearchCustomActivity;

import helperClass.AppController;
import helperClass.CommonFunctions;
import helperClass.HttpsTrustManager;
import helperClass.MapClusterItem;
import helperClass.MapWrapperLayout;
import helperClass.OwnIconRendered;
import helperClass.SearchCustomControl;
import helperClass.SessionManager;

import incidentreport.IncidentSummaryFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.ContactDirectoryDAO;
import sqlHelper.HomeDBHelper;
import sqlHelper.IncidentReportDAO;
import sqlHelper.PortListDAO;
import sqlHelper.VesselDetailsDBHelper;
import sqlHelper.VesselPositionsDBHelper;

/**
 * Implements CommonFunctions.FragmentCallbacks so the offline snackbar shown after a failed
 * request can call back into onRetry.
 */
public class DashboardFragment extends Fragment implements CommonFunctions.FragmentCallbacks {
    static int size = 0;
    static ObjectAnimator animator = new ObjectAnimator();

    private FragmentManager fragman;
    private GoogleMap map;

    private Button infoShowTrack1;
    private Button btnIncidentIR;
    private Button infoAddDet1;
    /**
     * Set to true by showInfoWindowMarker and back to false by hideVesselInfo; the map click
     * listener reads it to decide whether a tap closes the popup or turns clustering back on.
     */
    private boolean isInfoClick = false;
    /**
     * Replaced with a new instance by setUpClusterer and setPortMarker, so items added in
     * showFuturePorts or removePorts always go to whichever manager is current at that moment.
     */
    private ClusterManager<MapClusterItem> mClusterManager;

    private SupportMapFragment mapFragment;


    PortListDAO portListDAO;
    IncidentReportDAO incidentReportDAO;
    ContactDirectoryDAO contactDirectoryDAO;

    LinearLayout linMoreDetails;
    private ProgressDialog pDialog;
    private HomeDBHelper mHomeHelper;
    PolylineOptions polylineOptions;
    Polyline polyline;
    /**
     * Created here so the isRunning checks in hideVesselInfo and the response handlers work before
     * circleAnimated has ever run; circleAnimated later replaces it with a new animator per pulse.
     */
    ValueAnimator vAnimator = new ValueAnimator();
    /**
     * The vessel whose details the popup last showed; showInfoWindowMarker compares it with the
     * session vessel id to tell a newly chosen vessel from a repeat click, and showFuturePorts
     * copies its position into the first port tab.
     */
    VesselModel objVessel;
    private VesselDetailsDBHelper mVesselDetailsDbHelper;
    View view;

    private static final String ARG_POSITION = "positionCode";
    private String mPosition;

    LinearLayout futurePorts;
    FuturePortAdapter futurePortAdapter;
    ArrayList<PortModel> futurePortList;

    TabLayout tabLayout;
    private ViewPager viewPager;

    private VesselPositionsDBHelper mDbHelper;
    /**
     * Becomes true in onCreate when a positive notificationId was passed, and is cleared after the
     * first map-ready callback opens that incident report, so a later map re-initialisation does
     * not open it again.
     */
    Boolean fromNotification = false;


    /**
     * Callers build the fragment here; onCreate reads notificationId from these arguments without
     * checking for null, so the bundle set here must be present.
     */
    public static DashboardFragment newInstance(String positionCode,int notificationId) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POSITION, positionCode);
        args.putInt("notificationId",notificationId);
        fragment.setArguments(args);
        return fragment;
    }

    private SessionManager session;

    SearchView search;

    /**
     * Recomputes popupXOffset and popupYOffset after each layout pass of the popup container.
     */
    private ViewTreeObserver.OnGlobalLayoutListener infoWindowLayoutListener;
    private int popupXOffset;
    private int popupYOffset;
    /**
     * Map point the popup follows; null until showInfoWindowMarker first sets it, and reset to (0,
     * 0) rather than null whenever the popup is hidden.
     */
    private LatLng trackedPosition;
    /**
     * Layout params of the popup inside its AbsoluteLayout; PositionUpdaterRunnable rewrites their
     * x and y and reapplies them to move the popup.
     */
    private AbsoluteLayout.LayoutParams overlayLayoutParams;
    private LinearLayout infoWindowContainer;

    /**
     * Created in onViewCreated and set to null in onDestroyView; PositionUpdaterRunnable reposts
     * itself on it every frame-sized interval.
     */
    private Handler handler;
    private Runnable positionUpdaterRunnable;

    /**
     * Maps marker keys to cluster items: "V" plus the vessel object id for vessels and "P" plus
     * the port id for ports, the same keys getMarker uses to look up rendered markers.
     */
    HashMap<String, MapClusterItem> mMarkers = new HashMap<String, MapClusterItem>();
    CoordinatorLayout snackbarLayout;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        session = new SessionManager(getActivity());
        // A positive notificationId marks that the fragment was opened from a notification;
        // onMapReady then loads and shows that incident report.
        fromNotification = getArguments().getInt("notificationId")>0;
        // fetchPortsList only builds and queues a Volley request, so the worker thread ends as
        // soon as the request is added to the queue.
        new Thread(new Runnable() {
            public void run() {
                fetchPortsList();
            }
        }).start();
    }

    SearchCustomControl mSearchCustomControl;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // A view kept from an earlier onCreateView is detached from its old parent before a fresh
        // layout is inflated into the same field.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // If inflation throws InflateException the setup below is skipped and the view field,
        // possibly null or the previous view, is returned unchanged.
        try {
            view = inflater.inflate(R.layout.dashboard_fragment, container, false);
            infoWindowContainer = (LinearLayout) view.findViewById(R.id.container_popup);
            // The listener is removed again in onDestroyView; it keeps the popup size offsets
            // current for PositionUpdaterRunnable.
            infoWindowLayoutListener = new InfoWindowLayoutListener();
            infoWindowContainer.getViewTreeObserver().addOnGlobalLayoutListener(infoWindowLayoutListener);
            overlayLayoutParams = (AbsoluteLayout.LayoutParams) infoWindowContainer.getLayoutParams();
            // An empty click listener makes the popup container clickable, so taps on it are
            // consumed by the popup itself.
            infoWindowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            snackbarLayout = (CoordinatorLayout) view.findViewById(R.id.snackbarLayout);

            futurePorts = (LinearLayout) view.findViewById(R.id.futurePorts);

            viewPager = (ViewPager) view.findViewById(R.id.viewPager);
            tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
            // The port tabs start hidden; setVesselTrack slides them in only when showFuturePorts
            // finds ports beyond the first entry.
            futurePorts.setVisibility(View.INVISIBLE);

            fragman = getFragmentManager();
            pDialog = new ProgressDialog(getActivity());

            incidentReportDAO=new IncidentReportDAO(getActivity());

            // The progress dialog cannot be dismissed by the user; only hideDialog closes it once
            // a request or map load finishes.
            pDialog.setCancelable(false);
            mSearchCustomControl = (SearchCustomControl) view.findViewById(R.id.search_custom);

            // Tapping the search control opens SearchCustomActivity for a result; the result is
            // delivered with request code SET_SEARCH_RESULT and handled in onActivityResult.
            mSearchCustomControl.setSearchListener(new SearchCustomControl.ISearchListner() {
                @Override
                public void onSelected(View transitionView) {

                    Intent intent = new Intent(getContext(), SearchCustomActivity.class);

                    // On Lollipop and later the tapped view is shared into the search screen
                    // through a scene transition named "robot"; older versions start the same
                    // activity without the animation.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options =
                                ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(), transitionView, "robot");
                        (getActivity()).startActivityForResult(intent, SearchCustomActivity.SET_SEARCH_RESULT, options.toBundle());
                    } else {
                        getActivity().startActivityForResult(intent, SearchCustomActivity.SET_SEARCH_RESULT);
                    }
                }
            });

            // Shows the port name when a port is selected (mPortID above zero), otherwise the
            // owner name kept in the session.
            mSearchCustomControl.setText(mPortID > 0 ? mPortName : session.getOwnerName());

            mVesselDetailsDbHelper = new VesselDetailsDBHelper(getActivity());
            // Starts map loading; most of the marker and popup setup happens later in the
            // onMapReady callback.
            initilizeMap(); // Initialize map.

            // Builds a starting vessel model from the session when one is stored, so later
            // comparisons in showInfoWindowMarker have a previous vessel to compare against.
            if (objVessel == null && !session.getVslObjID().isEmpty()) {
                objVessel = new VesselModel(session.getVslObjID(), session.getVslName(), session.getOwnerID(), session.getOwnerName());
            }
        } catch (InflateException e) {
        }

        // Reports the navigation position to HomeActivity; the cast means this fragment only works
        // inside that activity.
        if (getArguments() != null) {
            mPosition = getArguments().getString(ARG_POSITION);
            ((HomeActivity) getActivity()).onSectionAttached(mPosition);
        }
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler is bound to the main looper because PositionUpdaterRunnable changes view
        // layout params.
        handler = new Handler(Looper.getMainLooper());
        positionUpdaterRunnable = new PositionUpdaterRunnable();
        handler.post(positionUpdaterRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onCreateView and onViewCreated, stopping the popup
        // position loop for the destroyed view.
        infoWindowContainer.getViewTreeObserver().removeGlobalOnLayoutListener(infoWindowLayoutListener);
        handler.removeCallbacks(positionUpdaterRunnable);
        handler = null;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // A result code of 0 equals Activity.RESULT_CANCELED, so a cancelled search leaves the
        // current selection untouched.
        if (resultCode == 0) return;
        switch (requestCode) {
            case SearchCustomActivity.SET_SEARCH_RESULT:
                if (resultCode == Activity.RESULT_OK) {

                    // Clustering is turned off before any new selection so the chosen marker is
                    // drawn on its own rather than folded into a cluster.
                    if (ownIconRendered != null) {
                        ownIconRendered.setMarkersToCluster(false);
                    }
                    // Resetting the port first means the owner and vessel branches below rebuild
                    // the vessel popup, since setInfoWindow picks its layout from mPortID.
                    mPortID = 0;
                    mPortName = "";
                    // A changed owner reloads all positions from the server; a vessel chosen in
                    // search drops port markers and zooms straight to it; a port record sets
                    // mPortID before setInfoWindow so the port layout is inflated.
                    if(session.getIsOwnerChanged()) {
                        setInfoWindow();
                        fetchOwnerVesselPosition();
                    }
                    else if(session.getIsVesselPopUp())
                    {
                        setInfoWindow();
                        removePorts();
                        setVesselZoom();
                    } else if (data.getExtras().getString(SearchCustomActivity.TAG_RECORD_TYPE).equals("PORT")) {
                        // mPortID must be set before setInfoWindow and setPortZoom, which both
                        // branch on it; mPortName is set after setPortZoom but is only read once
                        // the camera animation finishes.
                        mPortID = data.getExtras().getInt(SearchCustomActivity.TAG_RECORD_ID);
                        setInfoWindow();
                        setPortZoom();
                        mPortName = data.getExtras().getString(SearchCustomActivity.TAG_RECORD_NAME);
                    }
                    // Whichever branch ran, the search box shows the name of the chosen record.
                    mSearchCustomControl.setText(data.getExtras().getString(SearchCustomActivity.TAG_RECORD_NAME));
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * With true the owner's vessel positions are fetched again; with false the camera zooms to the
     * session vessel when its popup flag is set, or else zooms out one step.
     */
    public void setOwnerVesselDetails(Boolean setOwner) {

        if (setOwner) {
            fetchOwnerVesselPosition();
        } else {
            if(session.getIsVesselPopUp())
            {
                setVesselZoom();
            }
            else {
                map.animateCamera(CameraUpdateFactory.zoomOut());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Fetches the home details from the server and stores them locally
    private void fetchHomeRequest() {
        // Stores contact and incident report details first, then posts the user and device ids to
        // the home endpoint; the response refreshes local stores and rebuilds the map.
        pDialog.setMessage("Loading..");

        contactDirectoryDAO = new ContactDirectoryDAO(getActivity());
        contactDirectoryDAO.insertContactDetails();
        incidentReportDAO.insertIncidentReportDetails();

        HttpsTrustManager.installPlatformTrustManager();
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("DeviceId", String.valueOf(session.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_HOME, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                try {


                    // The same response feeds three stores: home details, vessel positions and
                    // user rights, before the selected owner is taken from it.
                    mHomeHelper = new HomeDBHelper(getActivity());
                    mHomeHelper.setHomeDetailsSQLite(jObj);

                    mDbHelper = new VesselPositionsDBHelper(getActivity());
                    mDbHelper.setPositionsListSQLite(jObj);

                    mHomeHelper.setUserRightsSQLite(jObj);

                    CommonFunctions.setSelectedOwner(getActivity(), jObj);
                    mSearchCustomControl.setText(session.getOwnerName());
                    // Clearing map makes initilizeMap request the map again, so onMapReady reruns
                    // and rebuilds markers and popup from the refreshed stores.
                    map = null;
                    initilizeMap();


                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                // Keeps the last path segment of the URL including its slash, passed to the
                // snackbar helper along with this fragment so the retry action can reach onRetry.
                String request_method_name = AppConfig.URL_HOME.substring(AppConfig.URL_HOME.lastIndexOf("/"));
                hideDialog();
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getActivity(),DashboardFragment.this,
                        " You are currently offline.",request_method_name, snackbarLayout);
            }
        });

        // The dialog is shown only when addToRequestQueue reports true; otherwise nothing waits on
        // a response.
        if (AppController.getInstance().addToRequestQueue(strReq)) {
            showDialog();
        }
    }

    /**
     * Posts the user and device ids and saves the returned country and port lists locally;
     * failures are only logged, and the request goes straight onto the Volley queue.
     */
    private void fetchPortsList() {

        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("DeviceId", session.getDeviceID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        HttpsTrustManager.installPlatformTrustManager();
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_FETCH_PORTS, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                try {

                    mHomeHelper = new HomeDBHelper(getActivity());
                    mHomeHelper.insertCountryList(jObj);
                    mHomeHelper.insertPortsList(jObj);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
            }
        });

        // DefaultRetryPolicy's first argument is the initial timeout in milliseconds, so this
        // request waits up to 250 seconds before retrying with Volley's default count and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getStringArray(R.array.nav_drawer_items)[0]);

        // When the session's app-updated flag is set, data are refreshed once, through the home
        // request or the owner positions, and the flag is cleared so later resumes skip the
        // refresh.
        if (session.getIsAppUpdated()) {
            if (!session.getIsOwnerChanged())
                fetchHomeRequest();
            else
                fetchOwnerVesselPosition();
            session.setIsAppUpdated(false);
        }

        // With no vessel, no owner and no port selected, the map and the port tabs are cleared so
        // nothing from an earlier selection stays visible.
        if (map != null) {
            if ((session.getVslObjID() == null || session.getVslObjID().isEmpty())
                    && (session.getOwnerID() == null || session.getOwnerID().isEmpty()) && mPortID == 0) {
                futurePorts.setVisibility(View.INVISIBLE);
                map.clear();
            }
        }

    }

    /**
     * Posts the user, owner (as CompanyId) and device ids, stores the returned positions and user
     * rights, then rebuilds the clusters and moves the camera.
     */
    private void fetchOwnerVesselPosition() {

        pDialog.setMessage("Loading..");

        HttpsTrustManager.installPlatformTrustManager();
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("CompanyId", String.valueOf(session.getOwnerID()));
            params.put("DeviceId", String.valueOf(session.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example of the error path below: "VesselBridge/GetVesselPositions".lastIndexOf("/") is
        // 12, so the name passed to the snackbar is "/GetVesselPositions".
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_SERVER + "VesselBridge/GetVesselPositions", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                try {

                    mDbHelper = new VesselPositionsDBHelper(getActivity());
                    mDbHelper.setPositionsListSQLite(jObj);

                    mHomeHelper = new HomeDBHelper(getActivity());
                    mHomeHelper.setUserRightsSQLite(jObj);

                    // A pulse left running from an earlier selection is stopped before the markers
                    // are rebuilt; end fires its listener, which removes the circle.
                    if (vAnimator.isRunning()) {
                        vAnimator.end();
                        vAnimator.cancel();
                    }

                    ((HomeActivity) getActivity()).setMenuList(false, true);
                    // Rebuilds the cluster manager and markers from the positions just stored.
                    setUpClusterer();
                    // With the vessel popup flag set the camera goes to the session vessel;
                    // otherwise clustering is turned back on and the camera zooms out one step.
                    if (session.getIsVesselPopUp())
                        setVesselZoom();
                    else {
                        if (ownIconRendered != null) {
                            ownIconRendered.setMarkersToCluster(true);
                        }
                        map.animateCamera(CameraUpdateFactory.zoomOut());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                hideDialog();
                String request_method_name = "VesselBridge/GetVesselPositions".substring("VesselBridge/GetVesselPositions".lastIndexOf("/"));
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getActivity(),DashboardFragment.this,
                        " You are currently offline.",request_method_name, snackbarLayout);
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // When addToRequestQueue returns false, the markers are rebuilt from the positions already
        // stored and the camera moves the same way as after a response, provided the map exists.
        if (AppController.getInstance().addToRequestQueue(strReq)) {
            showDialog();
        } else if (map != null) {
            setUpClusterer();
            if (session.getIsVesselPopUp())
                setVesselZoom();
            else {
                map.animateCamera(CameraUpdateFactory.zoomOut());
            }
        }
    }

    /**
     * Shows the loading dialog, checks Google Play services and, when no map is held yet, asks the
     * child SupportMapFragment for one asynchronously; the rest of the setup waits for onMapReady.
     */
    private void initilizeMap() {
        pDialog.setMessage("Loading..");
        showDialog();
        if (isGooglePlayServicesAvailable()) {
            if (map == null) {
                // The map fragment is looked up in the child fragment manager because it is part
                // of this fragment's own layout.
                mapFragment = (SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                        map.getUiSettings().setRotateGesturesEnabled(false);
                        map.getUiSettings().setMapToolbarEnabled(false);
                        // A changed owner triggers a fresh positions fetch and then clears the
                        // flag; otherwise the camera is moved according to the stored selection.
                        if (session.getIsOwnerChanged()) {
                            setOwnerVesselDetails(true);
                            session.setIsOwnerChanged(false);
                        } else {
                            setOwnerVesselDetails(false);
                        }
                        // Builds the cluster manager and markers for the new map;
                        // fetchOwnerVesselPosition calls it again when its response arrives.
                        setUpClusterer();

                        // Passes the map and 59 dp converted to pixels by getPixelsFromDp, for
                        // example 118 px at density 2.
                        final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) getActivity().findViewById(R.id.map_relative_layout);
                        mapWrapperLayout.init(map, getPixelsFromDp(getActivity(), 59));

                        setInfoWindow();
                        // A tap on empty map closes an open popup; with no popup open and the port
                        // tabs hidden, clustering is turned back on.
                        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng point) {
                                if (isInfoClick) {
                                    hideVesselInfo();
                                } else {
                                    if (futurePorts.getVisibility() == View.INVISIBLE) {
                                        if (ownIconRendered != null) {
                                            ownIconRendered.setMarkersToCluster(true);
                                        }
                                    }
                                }
                            }
                        });
                        if (map == null) {
                            Toast.makeText(getActivity(), "Sorry! unable to create map", Toast.LENGTH_SHORT).show();
                        }
                        hideDialog();

                        // Opens the incident report named by the notification once the map is
                        // ready; the flag is cleared so it happens only once per fragment.
                        if (fromNotification) {
                            insertIncidentReportDetails(getArguments().getInt("notificationId"));
                            fromNotification = false;
                        }
                    }
                });
            } else if (map != null) {
                // With a map already held, the map is only cleared when nothing is selected,
                // matching the check in onResume.
                if ((session.getVslObjID() == null || session.getVslObjID().isEmpty())
                        && (session.getOwnerID() == null || session.getOwnerID().isEmpty()) && mPortID == 0) {
                    futurePorts.setVisibility(View.INVISIBLE);
                    map.clear();
                    hideDialog();
                }
            }
        } else {
            // isGooglePlayServicesAvailable has already shown the Play services error dialog; this
            // adds a toast and closes the loading dialog.
            hideDialog();
            Toast.makeText(getActivity(), "No Google play Services Available, please enable google play services in settings and Login again!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the popup content for the current mode: an open popup is hidden first, the old
     * content view at index 0 is removed, and either the port or the vessel layout is inflated in
     * its place.
     */
    private void setInfoWindow() {
        if (infoWindowContainer.getVisibility() == View.VISIBLE) {
            hideVesselInfo();
        }
        if (infoWindowContainer.getChildCount() > 0) {
            infoWindowContainer.removeViewAt(0);
        }

        // Only one content view is ever kept at index 0, so the removal above and this insert swap
        // the layout rather than stacking them.
        if (mPortID > 0) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            infoWindowContainer.addView(layoutInflater.inflate(
                    R.layout.portpopup, null), 0);
        } else {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            infoWindowContainer.addView(layoutInflater.inflate(
                    R.layout.vesselinfo, null), 0);

            // The track and incident buttons exist only in the vessel layout, so their listeners
            // are attached only in vessel mode.
            infoShowTrack1 = (Button) infoWindowContainer.findViewById(R.id.btnShowTrack1);
            btnIncidentIR = (Button) infoWindowContainer.findViewById(R.id.btnIncident);
            btnIncidentIR.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Looks up the incident id of the session vessel's marker; a positive id loads
                    // that incident report from the server, otherwise the app switches to the
                    // incident report section.
                    Marker mMarker = getMarker(session.getVslObjID());
                    int headerId = mMarkers.get(mMarker.getTitle()).getIncidentId();

                    if(headerId>0)
                        insertIncidentReportDetails(headerId);
                    else
                        ((HomeActivity) getActivity()).onNavigationDrawerItemSelected("IR");
                }
            });
            // Showing the track turns clustering off, closes the popup and requests the session
            // vessel's track, which also reveals the port tabs when ports are returned.
            infoShowTrack1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (ownIconRendered != null) {
                        ownIconRendered.setMarkersToCluster(false);
                    }
                    hideVesselInfo();
                    setVesselTrack(Integer.valueOf(session.getVslObjID()), null);
                }
            });

        }

        // Both layouts contain this button; it opens the port details in port mode, or the vessel
        // details with vessel and owner from the session in vessel mode.
        infoAddDet1 = (Button) infoWindowContainer.findViewById(R.id.btnAddDet1);
        infoAddDet1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent myIntent;
                if (mPortID > 0) {
                    myIntent = new Intent(getActivity(), PortNameActivity.class);
                    myIntent.putExtra("PORT_ID", mPortID);  //Optional parameters
                    myIntent.putExtra("PORT_NAME", mPortName); //Optional parameters
                } else {
                    myIntent = new Intent(getActivity(), VesselDetailsActivity.class);
                    myIntent.putExtra("VESSEL_ID", session.getVslObjID());  //Optional parameters
                    myIntent.putExtra("OWNER_ID", session.getOwnerID()); //Optional parameters
                    myIntent.putExtra("OWNER_NAME", session.getOwnerName());

                }
                getActivity().startActivity(myIntent);
            }
        });


    }

    /**
     * Opens an incident report already stored locally: the creator goes to the incident report
     * section with the header id set, while any other user gets a read-only summary pushed on the
     * back stack.
     */
    private void showIncidentReport(int incidentID)
    {
        Cursor incidentHeader = incidentReportDAO.fetchHeaderDetails(incidentID);
        // The current user id is compared with the INC_CREATED_BY_ID column of the header row
        // returned for this incident.
        if (session.getUserID() ==incidentHeader.getInt(incidentHeader.getColumnIndexOrThrow("INC_CREATED_BY_ID"))) {
        ((HomeActivity) getActivity()).setIncidentHeaderId(incidentID);
        ((HomeActivity) getActivity()).onNavigationDrawerItemSelected("IR");
        } else {

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            final Bundle bundle = new Bundle();
            IncidentSummaryFragment incidentSummaryFragment = new IncidentSummaryFragment();
            // The summary fragment receives the header row's own ID column and isDirect true; it
            // replaces the container and can be left with the back button.
            bundle.putInt("HeaderId", incidentHeader.getInt(incidentHeader.getColumnIndexOrThrow("ID")));
            bundle.putBoolean("isDirect",true);

            incidentSummaryFragment.setArguments(bundle);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container, incidentSummaryFragment,"SummaryFragment")
                    .addToBackStack(null)
                    .commit();

        }
        // The cursor is closed on both branches once its values have been read.
        incidentHeader.close();
    }
    /**
     * First of two chained requests: it fetches the questionnaire, stores the header data under
     * incidentId, then starts fetchAndInsertIncidentDetails for the same id; failures are only
     * logged.
     */
    public void insertIncidentReportDetails(final int incidentId) {
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("DeviceId", String.valueOf(session.getDeviceID()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        HttpsTrustManager.installPlatformTrustManager();

        Log.d("url",AppConfig.URL_FETCH_QUESTIONAIRE);
        Log.d("params",params.toString());
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_FETCH_QUESTIONAIRE, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                try {

                    // The second request is started only after the header data is stored, because
                    // showIncidentReport later reads that header from the local store.
                    incidentReportDAO.insertIncidentHeaderData(jObj,incidentId);
                    fetchAndInsertIncidentDetails(incidentId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * Second request of the chain: posts the incident id, stores question, answer and notification
     * data, then opens the report; the loading dialog covers this request.
     */
    private void fetchAndInsertIncidentDetails(final int incidentId) {

        pDialog.setMessage("Loading..");
        showDialog();
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("IncidentId", String.valueOf(incidentId));
            params.put("DeviceId", String.valueOf(session.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("url", AppConfig.URL_FETCH_INCIDENT_DETAILS);
        Log.d("obj", params.toString());

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        HttpsTrustManager.installPlatformTrustManager();
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_FETCH_INCIDENT_DETAILS, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                try {

                        // showIncidentReport runs only after both inserts succeed; an exception
                        // skips it, and the dialog is closed either way.
                        incidentReportDAO.insertQuesAnsData(jObj);
                        incidentReportDAO.insertNotificationData(jObj);
                        showIncidentReport(incidentId);


                } catch (Exception e) {
                    e.printStackTrace();
                    hideDialog();
                }hideDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                hideDialog();
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * Moves the camera so the marker sits 100 dp below the screen centre, leaving room for the
     * popup above it, then shows the popup; with isforceChange false the move happens only when
     * the target differs.
     */
    private void changeCameraPost(LatLng markerLocation, boolean isforceChange) {
        // The marker is projected to screen pixels, shifted up by 100 dp, and projected back to a
        // map point that becomes the new camera target.
        Point mappoint = map.getProjection().toScreenLocation(markerLocation);
        mappoint.set(mappoint.x, mappoint.y - getPixelsFromDp(getActivity(), 100));

        // Because && binds tighter than ||, a non-forced call moves the camera only when both the
        // rounded latitude and the rounded longitude differ from the current target; otherwise the
        // popup is shown at once.
        if (isforceChange || CommonFunctions.roundDecimal(map.getProjection().fromScreenLocation(mappoint).latitude) != CommonFunctions.roundDecimal(map.getCameraPosition().target.latitude)
                && CommonFunctions.roundDecimal(map.getProjection().fromScreenLocation(mappoint).longitude) != CommonFunctions.roundDecimal(map.getCameraPosition().target.longitude)) {

            // The popup appears only after the animation finishes, so it is placed against the
            // final camera position; a cancelled animation shows no popup.
            map.animateCamera(CameraUpdateFactory
                    .newLatLng(map.getProjection().fromScreenLocation(mappoint)), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {

                    showInfoWindowMarker();
                }

                @Override
                public void onCancel() {
                }
            });

        } else {
            showInfoWindowMarker();
        }

    }

    /**
     * Jumps the camera to the origin and then animates to the destination, unless both points fall
     * in the same 0.01 degree cell, e.g. 51.237 and 51.231 both floor to 51.23.
     */
    public void animateCameraTo(LatLng orginLatLng, final LatLng destLatLng) {

        map.moveCamera(CameraUpdateFactory.newLatLng(orginLatLng));

        if (Math.floor(orginLatLng.latitude * 100) / 100 == Math.floor(destLatLng.latitude * 100) / 100
                && Math.floor(orginLatLng.longitude * 100) / 100 == Math.floor(destLatLng.longitude * 100) / 100) {

        } else {
            // Scroll gestures are off during the animation so a drag cannot interrupt it; they are
            // restored when it finishes, and on cancel all gestures are enabled.
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.animateCamera(CameraUpdateFactory.newLatLng(destLatLng), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    map.getUiSettings().setScrollGesturesEnabled(true);
                }

                @Override
                public void onCancel() {
                    map.getUiSettings().setAllGesturesEnabled(true);
                }
            });
        }

    }

    /**
     * Loads the vessel from the local store by vessel id and session owner, makes it the current
     * objVessel, and writes its name, position, speed, next port, ETA and update time into the
     * popup.
     */
    private void setVesselInfoValues(int vesselObjectID) {

        objVessel = new VesselModel();
        mHomeHelper = new HomeDBHelper(getActivity());
        objVessel = mHomeHelper.getVesselInfo(String.valueOf(vesselObjectID), session.getOwnerID());

        TextView txtLabel = (TextView) infoWindowContainer.findViewById(R.id.lblVessel);
        txtLabel.setText(objVessel.getVesselName());
        // The vessel name is also saved in the session for other screens.
        session.setVslName(objVessel.getVesselName());

        TextView txtLabel1 = (TextView) infoWindowContainer.findViewById(R.id.lblPosition);
        // Position text is built as degrees, a degree sign, minutes, an apostrophe and the
        // direction, e.g. 12°30'N,45°10'E.
        String latitude = objVessel.getLat_Deg() + "\u00B0" + objVessel.getLat_Min() + "'" + objVessel.getLat_dir();
        String longitude = objVessel.getLong_Deg() + "\u00B0" + objVessel.getLong_Min() + "'" + objVessel.getLong_Dir();
        txtLabel1.setText("Lat,Long: " + latitude + "," + longitude);

        TextView txtLabel2 = (TextView) infoWindowContainer.findViewById(R.id.lblSpeed);
        txtLabel2.setText("Speed: " + objVessel.getSpeed() + (" knots"));

        TextView txtLabel3 = (TextView) infoWindowContainer.findViewById(R.id.lblDestPort);
        // An empty or missing next port or ETA is shown as "- " rather than an empty label.
        if (objVessel.getDestPort() != null && !objVessel.getDestPort().isEmpty())
            txtLabel3.setText("Next Port: " + objVessel.getDestPort());
        else
            txtLabel3.setText("Next Port: " + "- ");

        txtLabel3 = (TextView) infoWindowContainer.findViewById(R.id.lblETA);
        if (objVessel.getETA() != null && !objVessel.getETA().isEmpty())
            txtLabel3.setText("ETA: " + objVessel.getETA());
        else
            txtLabel3.setText("ETA: " + "- ");

        txtLabel3 = (TextView) infoWindowContainer.findViewById(R.id.lblUpdated);
        txtLabel3.setText("Updated:" + objVessel.getPositionDate());

    }

    /**
     * Fills the port popup from the local port vessel list; linMoreDetails must already have been
     * found by showInfoWindowMarker, since this method only changes its visibility.
     */
    private void setPortInfoValues() {
        linMoreDetails.setVisibility(View.VISIBLE);

        ImageView imgLoader = (ImageView) infoWindowContainer.findViewById(R.id.imgLoader);
        TextView lblCount = (TextView) infoWindowContainer.findViewById(R.id.lblCount);
        ListView vesselList = (ListView) infoWindowContainer.findViewById(R.id.vesselList);
        portListDAO = new PortListDAO(getActivity());
        // Reads the locally stored vessels for this port with the same "P" tag that
        // fetchPortVesselsList uses when storing them.
        ArrayList<VesselModel> portVesselList = portListDAO.getPortVesselList("IN", mPortID, "P");
        TextView txtLoader = (TextView) infoWindowContainer.findViewById(R.id.txtLoader);

        lblCount.setText(String.valueOf(portVesselList.size()));
        PortVesselListAdapter portVesselListAdapter = new PortVesselListAdapter(getActivity(), portVesselList, true);
        vesselList.setAdapter(portVesselListAdapter);
        vesselList.setVisibility(View.VISIBLE);
        imgLoader.setVisibility(View.GONE);
        txtLoader.setVisibility(View.GONE);
        // Tapping a vessel in the port list makes it the session vessel and owner before opening
        // its details.
        vesselList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                VesselModel vesselModel = (VesselModel) parent.getAdapter()
                        .getItem(position);

                session.setVslObjID(vesselModel.getVesselObjId());
                session.setOwnerID(vesselModel.getOwnerId());

                Intent intent = new Intent(getActivity(), VesselDetailsActivity.class);
                intent.putExtra("VESSEL_ID", vesselModel.getVesselObjId());
                intent.putExtra("OWNER_ID", vesselModel.getOwnerId());
                intent.putExtra("OWNER_NAME", vesselModel.getOwnerName());

                startActivity(intent);

            }
        });
    }

    /**
     * Posts the port id with operation PORT_VSL; an authenticated response replaces the stored
     * port vessels and fills the popup, and if the request is not queued the popup is filled from
     * what is already stored.
     */
    private void fetchPortVesselsList() {

        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("DeviceId", session.getDeviceID());
            params.put("Id", String.valueOf(mPortID));
            params.put("Operation", "PORT_VSL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpsTrustManager.installPlatformTrustManager();
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_FETCH_PORT_VESSELS, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                try {
                    CommonFunctions objCommon = new CommonFunctions(getActivity());
                    if (objCommon.isAutenticateUser(jObj)) {
                        linMoreDetails.setVisibility(View.VISIBLE);
                        portListDAO = new PortListDAO(getActivity());
                        portListDAO.insertPortVesselsList(jObj, "P");
                        setPortInfoValues();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
            }
        });
        if (!AppController.getInstance().addToRequestQueue(strReq)) {
            setPortInfoValues();
        }
    }

    /**
     * Converts dp to whole pixels, rounding to the nearest pixel: 59 dp at density 1.5 gives 88.5
     * + 0.5 = 89.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Requests the vessel's track, draws it as a red geodesic line fitted to the screen, stores
     * the port details from the same response and then slides in the port tabs when there are
     * ports to show.
     */
    private void setVesselTrack(int vesselObjId, final Marker marker) {
        pDialog.setMessage("Loading..");
        HttpsTrustManager.installPlatformTrustManager();
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("CompanyId", session.getOwnerID());
            params.put("VslObjId", String.valueOf(vesselObjId));
            params.put("DeviceId", String.valueOf(session.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The bounds builder collects every point kept for the line, so the camera can fit the
        // whole track.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_SERVER + "VesselBridge/GetVesselTrack", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                LatLng latlng;
                polylineOptions = new PolylineOptions();
                polylineOptions.color(Color.RED).geodesic(true);
                polylineOptions.width(2F);
                try {
                    // org.json returns JSONObject.NULL for a JSON null and NULL.equals(null) is
                    // true, so a null track is skipped; a missing key throws and also skips the
                    // port details below.
                    if (!jObj.get("VesselTrackListEntity").equals(null)) {
                        JSONArray jsonArray = jObj.getJSONArray("VesselTrackListEntity");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            latlng = new LatLng(jsonObject1.getDouble("Latitude"), jsonObject1.getDouble("Longitude"));
                            // Skip points identical to the previous one
                            if (i == 0 || (i > 0 && (polylineOptions.getPoints().get(polylineOptions.getPoints().size() - 1).latitude != latlng.latitude || polylineOptions.getPoints().get(polylineOptions.getPoints().size() - 1).longitude != latlng.longitude))) {
                                // A point equal in both coordinates to the last kept point is
                                // dropped, so A, A, B becomes A, B; the first point is always
                                // kept.
                                polylineOptions.add(latlng);
                                builder.include(latlng);
                            }
                        }

                    }
                    // Port details are stored even for an empty track, so showFuturePorts can read
                    // them below.
                    mVesselDetailsDbHelper.setVesselPortDetailsSQLite(jObj, "P");

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // At least two distinct points are needed for a line and a bounds fit; otherwise
                // only the dialog is closed.
                if (polylineOptions.getPoints().size() > 1) {
                    LatLngBounds bounds = builder.build();
                    // Keeps the track 100 dp away from the map edges when fitting the bounds.
                    int padding = CommonFunctions.getdipsToPixels(getActivity(), 100); // offset from edges of the map in pixels
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    map.animateCamera(cu, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // The line is added only after the camera reaches the bounds, and the
                            // dialog closes at that point.
                            polyline = map.addPolyline(polylineOptions);
                            hideDialog();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    hideDialog();
                }

                // The tabs slide up only if they are hidden and showFuturePorts reports at least
                // one port after the first entry.
                if (futurePorts.getVisibility() == View.INVISIBLE) {
                    if (showFuturePorts() > 0) {
                        Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                        futurePorts.startAnimation(slideUp);
                        futurePorts.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                hideDialog();
                String request_method_name = "VesselBridge/GetVesselTrack".substring("VesselBridge/GetVesselTrack".lastIndexOf("/"));
                CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(getActivity(),DashboardFragment.this,
                        " You are currently offline.",request_method_name,snackbarLayout );
            }
        });

        if (AppController.getInstance().addToRequestQueue(strReq)) {
            showDialog();
        }
    }

    /**
     * Builds one tab per entry of the stored future port list and adds a map marker for every
     * entry except the first, returning how many ports follow the first entry.
     */
    private int showFuturePorts() {

        int size;
        // Uses the HomeDBHelper last created elsewhere in this class; the local size below shadows
        // the static field of the same name.
        futurePortList = mHomeHelper.getFuturePortDetails();
        // The result is one less than the list length: three entries return 2, one entry returns 0
        // and an empty list returns -1, so only lists with two or more entries are shown.
        size = futurePortList.size() - 1;
        if (futurePortList.size() > 1) {
            // The first entry is overwritten with the current vessel's update time and
            // coordinates, so the first tab stands for where the vessel is now.
            futurePortList.get(0).setEtaDate(objVessel.getPositionDate());
            futurePortList.get(0).setLatitude(Double.valueOf(objVessel.getLatitude()));
            futurePortList.get(0).setLongitude(Double.valueOf(objVessel.getLongitude()));
            futurePortAdapter = new FuturePortAdapter(getActivity(), fragman, futurePortList, this);
            viewPager.setAdapter(futurePortAdapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.getAdapter().notifyDataSetChanged();

            for (int i = 0; i < futurePortList.size(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(futurePortAdapter.getTabView(i, tab));

                // Index 0 is the vessel itself, already on the map, so only later entries get port
                // markers keyed "P" plus the port id.
                if(i>0) {
                    PortModel objPortModel = futurePortList.get(i);
                    MapClusterItem offsetItem = new MapClusterItem(objPortModel.getPortId(), new LatLng(objPortModel.getLatitude(), objPortModel.getLongitude()));
                    mMarkers.put("P" + String.valueOf(objPortModel.getPortId()), offsetItem);
                    mClusterManager.addItem(offsetItem);
                }

            }
            mClusterManager.cluster();
            viewPager.invalidate();
        }

        // setVesselTrack only tests this value for being above zero.
        return size;
    }

    /**
     * Removes every port marker from the clusters and from mMarkers while keeping all vessel
     * markers, then re-clusters.
     */
    private void removePorts() {
        // Installing a new grid algorithm wrapped in a pre-caching decorator gives the manager an
        // empty item set before the vessels are re-added.
        mClusterManager.setAlgorithm(new PreCachingAlgorithmDecorator<MapClusterItem>(new GridBasedAlgorithm<MapClusterItem>()));
        ArrayList<MapClusterItem> mPortMarkers = new ArrayList<MapClusterItem>();

        mClusterManager.clearItems();
        // Items reporting a positive port id are treated as ports and collected; every other item
        // is added back to the cluster manager.
        for (MapClusterItem item : mMarkers.values()) {
            if(item.getPortId()>0)
            {
                mPortMarkers.add(item);
            }
            else
            {
                mClusterManager.addItem(item);
            }
        }

        // Port items are removed in a second loop because removing from mMarkers while iterating
        // its values would throw ConcurrentModificationException; values().remove drops one entry
        // holding that item, key included.
        for(MapClusterItem item : mPortMarkers)
        {
            mMarkers.values().remove(item);
        }
        mClusterManager.cluster();

    }

    int mPortID = 0;
    String mPortName = "";

    /**
     * Selects a port: stores its id and name, rebuilds the popup as a port popup, zooms to the
     * port at level 6 and then offsets the camera and shows the popup.
     */
    public void setPortID(final PortModel objPort) {
        mPortID = objPort.getPortId();
        // A port id of zero or less clears the name, which puts the fragment back into vessel
        // mode.
        mPortName = objPort.getPortId() > 0 ? objPort.getPortName() : "";
        setInfoWindow();

        // The camera move to the port is forced once the zoom finishes, since the zoom already
        // centred the port and the popup still needs space above it.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(objPort.getLatitude(), objPort.getLongitude()), 6), new GoogleMap.CancelableCallback() {

            @Override
            public void onFinish() {

                changeCameraPost(new LatLng(objPort.getLatitude(), objPort.getLongitude()), true);

            }

            @Override
            public void onCancel() {
            }
        });


    }

    /**
     * Draws a pulsing circle around a point: a ring that grows and thickens over each cycle and is
     * removed when the animation ends.
     */
    public void circleAnimated(LatLng latLong) {
        final Circle circle = map.addCircle(new CircleOptions()
                .center(latLong)
                .strokeColor(Color.YELLOW)
                .radius(100)); // In meters

        // A new animator is created each time, so hideVesselInfo and the response handlers always
        // stop the most recent pulse.
        vAnimator = new ValueAnimator();

        // Six repeats give seven cycles of 700 ms, about 4.9 seconds in all.
        vAnimator.setRepeatCount(6);
        vAnimator.setRepeatMode(ValueAnimator.RESTART);
        // The 0 to 100 integer values are produced but the update listener reads the animated
        // fraction instead.
        vAnimator.setIntValues(0, 100);
        vAnimator.setDuration(700);
        vAnimator.setEvaluator(new IntEvaluator());
        vAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                // Radius goes from 0 to 250000 m (250 km) per cycle, replacing the 100 m set at
                // creation; stroke width goes from 1 to 8 px, both eased by the
                // accelerate-decelerate curve.
                circle.setRadius(250000 * animatedFraction);
                circle.setStrokeWidth(1 + animatedFraction * 7);

            }
        });


        // onAnimationEnd also fires when end() is called early, so stopping the pulse anywhere
        // removes the circle.
        vAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                circle.remove();
            }
        });
        vAnimator.start();
    }

    /**
     * Closes the popup and stops any pulse; the popup container stays in the layout, only hidden.
     */
    public void hideVesselInfo() {
        isInfoClick = false;
        if (infoWindowContainer.getVisibility() == View.VISIBLE)
            infoWindowContainer.setVisibility(View.INVISIBLE);
        // The popup keeps following (0, 0) while hidden because the position loop only skips a
        // null point.
        trackedPosition = new LatLng(0, 0);
        if (vAnimator.isRunning()) {
            vAnimator.end();
        }
    }

    /**
     * Reads every stored vessel position and rebuilds the vessel cluster items and mMarkers from
     * them, with a new marker renderer for the current map and cluster manager.
     */
    public void getVesselListMarkersData() {

        mDbHelper = new VesselPositionsDBHelper(getActivity());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {"_id", "VesselObjectId",
                "Latitude", "Longitude", "Heading",
                "IncidentId"
        };

        // No selection or order is given, so every row of VesselPositionsEntity becomes a marker.
        Cursor cursor = db.query("VesselPositionsEntity", projection, null, null, null, null, null);

        cursor.moveToFirst();

        // The map of marker keys is replaced, so port entries from an earlier track are dropped
        // too.
        mMarkers = new HashMap<String, MapClusterItem>();

        // A new renderer is needed because setUpClusterer has just created a new cluster manager;
        // getMarker reads markers from this renderer.
        ownIconRendered = new OwnIconRendered(getActivity(), map, mClusterManager);
        mClusterManager.setRenderer(ownIconRendered);


        if (cursor.moveToFirst()) {
            do {


                MapClusterItem offsetItem = new MapClusterItem(
                        cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("VesselObjectId")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("IncidentId")),
                        cursor.getFloat(cursor.getColumnIndexOrThrow("Heading"))
                );

                mClusterManager.addItem(offsetItem);
                // Each vessel item is keyed by "V" plus its object id, the key getMarker and
                // showInfoWindowMarker look up.
                mMarkers.put("V" + cursor.getString(cursor.getColumnIndexOrThrow("VesselObjectId")), offsetItem);

            } while (cursor.moveToNext());
            // Click handling is installed only when at least one row was read.
            setClusterEvents();

        }
        cursor.close();

    }

    /**
     * Routes marker clicks through the cluster manager and decides what a click on a cluster or on
     * a single item does.
     */
    private void setClusterEvents() {
        // The cluster manager must receive marker clicks from the map for its own cluster and item
        // listeners to fire.
        map.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<MapClusterItem> cluster) {
                hideVesselInfo();
                if (cluster.getSize() > 0) {
                    // Zooms in on the cluster by three levels rounded down over 1.5 seconds, e.g.
                    // from zoom 4.6 to floor(7.6) = 7.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
                            (float) Math.floor(map.getCameraPosition().zoom + 3f)), 1500, null);
                }

                // Returning true consumes the click so the map does not apply its own marker
                // behaviour.
                return true;
            }
        });

        // An item click closes the current popup, turns clustering off so the item is drawn alone,
        // then selects the item.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapClusterItem>() {
            @Override
            public boolean onClusterItemClick(final MapClusterItem item) {
                hideVesselInfo();
                if (ownIconRendered != null) {
                    ownIconRendered.setMarkersToCluster(false);
                }
                // Activity.runOnUiThread runs the action at once when already on the UI thread and
                // posts it otherwise.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OnClusterItemClick(item);
                    }
                });
                // Returning true stops the map from showing its default info window for the
                // marker.
                return true;
            }
        });


    }

    /**
     * Selects a clicked item: the item's port id sets the mode, the session vessel or matching
     * port tab is updated, then the popup is rebuilt and the camera offset so the popup can
     * appear.
     */
    private void OnClusterItemClick(MapClusterItem item) {
            mPortID = item.getPortId();
            // For a vessel, a vessel different from the session one drops the previous track's
            // port markers and becomes the session vessel; String.matches treats the session id as
            // a regular expression, which for an all-digit id is an exact comparison.
            if(mPortID==0) {
                // If another vessel than the current one is clicked
                if (!String.valueOf(item.getId()).matches(session.getVslObjID())) {
                    removePorts(); //Remove Ports markers if another vessel is clicked
                    session.setVslObjID(String.valueOf(item.getId()));  // Set the clicked vessel id to Vessel id session variable
                }
                else
                {
                    // select existing vessel if clicked
                    if(futurePortList!=null && futurePortList.size()>0)
                    {
                        viewPager.setCurrentItem(0);
                        TabLayout.Tab tab = tabLayout.getTabAt(0);
                        tab.select();
                    }
                }
            }
            else
            {
                // Looks up the port name with the HomeDBHelper created last elsewhere, then moves
                // the tabs to the entry whose port id matches, if any.
                mPortName =mHomeHelper.getPortName(mPortID);
                if(futurePortList!=null && futurePortList.size()>0)
                {
                    for(int i=0;i<futurePortList.size();i++)
                    {
                        if(futurePortList.get(i).getPortId()==mPortID)
                        {
                            viewPager.setCurrentItem(i);
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            tab.select();
                            break;
                        }
                    }

                }

            }
            // The popup layout is chosen after mPortID is set; the camera only moves if both
            // coordinates differ, otherwise the popup is shown straight away.
            setInfoWindow();

            changeCameraPost(item.getPosition(), false);

    }

    /**
     * Restores the normal icon of a previously selected vessel: the red vessel icon when it has an
     * incident, otherwise the ship icon, rotated to its heading.
     */
    private void removeVesselSelection(String vesselObjID)
    {
        MapClusterItem mapClusterItem = mMarkers.get("V" + vesselObjID);
        if (mapClusterItem != null && getMarker(vesselObjID) != null) {
            // The icon is changed only when both the stored item and its rendered marker exist.
            Bitmap b =BitmapFactory
                    .decodeResource(getResources(),mapClusterItem.getIncidentId()>0?R.drawable.red_vessel:R.drawable.ship_icon );
            getMarker(vesselObjID).setIcon(BitmapDescriptorFactory
                    .fromBitmap(CommonFunctions.rotate(mapClusterItem.getHeading(), b)));
        }
    }

    /**
     * Clears every marker, line and circle from the map, hides the port tabs and starts a new
     * cluster manager, then loads vessel markers when an owner is set.
     */
    private void setUpClusterer() {

        // Initialize the manager with the context and the map.
        map.clear();
        futurePorts.setVisibility(View.INVISIBLE);
        mClusterManager = new ClusterManager<MapClusterItem>(getActivity(), map);
        // The cluster manager listens to camera changes so it can re-cluster after zooms and pans.
        map.setOnCameraChangeListener(mClusterManager);
        // Without an owner the map stays empty and no click listeners are installed.
        if (session.getOwnerID() != null && !session.getOwnerID().isEmpty()) {
            getVesselListMarkersData();
        }
    }

    /**
     * Fills and shows the popup for the selected vessel or port marker, first undoing the previous
     * vessel's selection when a different vessel was chosen.
     */
    private void showInfoWindowMarker() {
        // getMarker uses the port key in port mode, so in that mode the vessel id passed here is
        // not used.
        Marker mMarker = getMarker(session.getVslObjID());
        isInfoClick = true;
        if (mMarker != null) {
            trackedPosition = mMarker.getPosition();
            if (mMarker.getTitle() != null) {
                // This comparison must run before setVesselInfoValues below replaces objVessel
                // with the newly selected vessel.
                if(objVessel==null || !session.getVslObjID().matches(objVessel.getVesselObjId())) {

                     if (polyline != null) {
                     polyline.remove();
                    }
                // Only in vessel mode are the port tabs hidden and the old vessel's icon restored;
                // selecting a port keeps the current track's tabs.
                if(mPortID==0) {
                    futurePorts.setVisibility(View.INVISIBLE);
                    if(objVessel!=null)
                        removeVesselSelection(objVessel.getVesselObjId());
                }
                    // The pulse is stopped and its listeners removed unless the vessel popup flag
                    // is set, in which case setVesselZoom's pulse keeps running.
                    if (vAnimator.isRunning() && !session.getIsVesselPopUp()) {
                        vAnimator.end();
                        vAnimator.removeAllListeners();
                    }
                }

                // In port mode the details area stays hidden until fetchPortVesselsList or
                // setPortInfoValues fills it.
                if (mPortID > 0) {
                    linMoreDetails = (LinearLayout) infoWindowContainer.findViewById(R.id.linMoreDetails);
                    linMoreDetails.setVisibility(View.INVISIBLE);

                    TextView txtLabel = (TextView) infoWindowContainer.findViewById(R.id.lblPort);
                    txtLabel.setText(mPortName);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchPortVesselsList();

                        }
                    });
                } else {
                    // Vessel marker titles hold "V" plus the object id, e.g. "V1234" gives 1234
                    // for the lookup.
                    setVesselInfoValues(Integer.parseInt(mMarker.getTitle().replace("V","")));
                    session.setIsVesselPopUp(false);
                    // The popup flag is cleared so the next selection follows the normal path, and
                    // the marker gets the selected icon, the incident variant when the vessel has
                    // an incident.
                    MapClusterItem mapClusterItem = mMarkers.get(mMarker.getTitle());
                    Bitmap b =BitmapFactory
                            .decodeResource(getResources(),mapClusterItem.getIncidentId()>0?R.drawable.inspectionselection:R.drawable.vesselselection );
                    mMarker.setIcon(BitmapDescriptorFactory
                            .fromBitmap(CommonFunctions.rotate(mapClusterItem.getHeading(), b)));
                    int headerId = mMarkers.get(mMarker.getTitle()).getIncidentId();
                    // The incident button shows only when the vessel's item has a positive
                    // incident id, matching the check in its click handler.
                    if(headerId<=0) {
                        btnIncidentIR.setVisibility(View.GONE);
                    }
                    else
                    {
                        btnIncidentIR.setVisibility(View.VISIBLE);
                        btnIncidentIR.setBackgroundResource(R.drawable.incident);
                    }
                }

            }
            // The popup becomes visible only when a marker was found; PositionUpdaterRunnable then
            // keeps it above trackedPosition.
            infoWindowContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Finds the rendered marker for the current port when mPortID is positive, otherwise for the
     * given vessel; it reads ownIconRendered without a null check, so a renderer must already
     * exist.
     */
    private Marker getMarker(String vesselObjID)
    {
        return ownIconRendered
                .getMarkers().get(mPortID > 0 ? "P" + String.valueOf(mPortID) : "V" + vesselObjID);
    }

    /**
     * Returns true only when Play services report SUCCESS; any other status shows Google's error
     * dialog first.
     */
    private boolean isGooglePlayServicesAvailable() {
        boolean isAvailable = false;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (status == ConnectionResult.SUCCESS) {
            isAvailable = true;
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 0)
                    .show();
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Zooms to the session vessel's stored position at level 6, then starts a pulse, offsets the
     * camera and shows the popup.
     */
    private void setVesselZoom(){
        mDbHelper = new VesselPositionsDBHelper(getActivity());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {"VesselObjectId",
                "Latitude", "Longitude"
        };
        // The session id is written straight into the clause, e.g. VesselObjectId=1234.
        String whereClause = "VesselObjectId" + "=" + session.getVslObjID();

        Cursor cursor = db.query("VesselPositionsEntity", projection, whereClause, null, null, null, null);

        cursor.moveToFirst();

        // Each matching row, normally one, turns clustering off and starts its own zoom animation.
        if (cursor.moveToFirst()) {
            do {

                if (ownIconRendered != null) {
                    ownIconRendered.setMarkersToCluster(false);
                }

                final LatLng latLng = new LatLng(cursor.getDouble((cursor.getColumnIndexOrThrow(("Latitude")))), cursor.getDouble((cursor.getColumnIndexOrThrow(("Longitude")))));
                // The pulse and popup wait for the zoom to finish so they are placed against the
                // final camera position.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 6), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        circleAnimated(latLng);
                        changeCameraPost(latLng, true);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Zooms to the selected port from the stored ports list, then replaces the map contents with
     * that port's marker, pulses it and shows the port popup.
     */
    private void setPortZoom() {
        mHomeHelper = new HomeDBHelper(getActivity());
        SQLiteDatabase db = mHomeHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {"Id",
                "Latitude", "Longitude"
        };
        // Compares the port Id column with mPortID, e.g. Id=42.
        String whereClause = "Id" + "=" + String.valueOf(mPortID);
        Cursor cursor = db.query("PortsList", projection, whereClause, null, null, null, null);

        cursor.moveToFirst();

        if (cursor.moveToFirst()) {
            do {

                if (ownIconRendered != null) {
                    ownIconRendered.setMarkersToCluster(false);
                }

                final double latitude = cursor.getDouble((cursor.getColumnIndexOrThrow(("Latitude"))));
                final double longitude = cursor.getDouble((cursor.getColumnIndexOrThrow(("Longitude"))));
                final LatLng latLng = new LatLng(cursor.getDouble((cursor.getColumnIndexOrThrow(("Latitude")))), cursor.getDouble((cursor.getColumnIndexOrThrow(("Longitude")))));
                // A stored position of exactly (0, 0) is treated as unknown and the camera is not
                // moved.
                if (latitude != 0 || longitude != 0) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 6), new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // The port marker is placed only after the zoom, and before the pulse,
                            // which would otherwise be removed by setPortMarker's map.clear.
                            setPortMarker(latLng);
                            circleAnimated(latLng);
                            changeCameraPost(latLng, true);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Clears the map and installs a new cluster manager and renderer holding only the selected
     * port, so getMarker can find it under "P" plus the port id.
     */
    private void setPortMarker(LatLng latlng) {
        futurePorts.setVisibility(View.INVISIBLE);
        // Clearing the map removes every vessel marker and any track, leaving the port as the only
        // item.
        map.clear();
        mClusterManager = new ClusterManager<MapClusterItem>(getActivity(), map);
        map.setOnCameraChangeListener(mClusterManager);
        ownIconRendered = new OwnIconRendered(getActivity(), map, mClusterManager);
        MapClusterItem offsetItem = new MapClusterItem(mPortID, latlng);

        // The port item is added to mMarkers next to the vessel entries that remain from earlier
        // loads.
        mMarkers.put("P" + String.valueOf(mPortID), offsetItem);

        mClusterManager.setRenderer(ownIconRendered);
        mClusterManager.addItem(offsetItem);
        setClusterEvents();
    }

    /**
     * Both helpers check isShowing first, so repeated show or hide calls from chained requests do
     * not stack or fail.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Scales a 350 base width by half the screen density plus 0.5, with 350 as the lower limit:
     * density 1 gives 350, density 3 gives 700, density 0.75 gives 306, raised to 350.
     */
    public static int getInfoWidth(Context cont) {
        float scale = cont.getResources().getDisplayMetrics().density;
        int dpWidth = (int) (350 * (scale / 2 + 0.5f));
        if (dpWidth <= 350) {
            dpWidth = 350;
        }
        return dpWidth;
    }

    /**
     * Called by the offline snackbar's action; whichever request failed, the retry re-runs
     * fetchHomeRequest.
     */
    @Override
    public void onRetry() {
        fetchHomeRequest();
    }

    /**
     * Caches the popup's half width and full height after each layout, so the popup can be centred
     * horizontally and placed fully above its marker.
     */
    private class InfoWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {


            popupXOffset = infoWindowContainer.getWidth() / 2;
            popupYOffset = infoWindowContainer.getHeight();
        }
    }

    /**
     * Moves the popup to follow its map point on every tick of the handler loop, changing the
     * layout only when the point's screen position has moved.
     */
    private class PositionUpdaterRunnable implements Runnable {
        /**
         * Starting from Integer.MIN_VALUE makes the first tick always apply a position.
         */
        private int lastXPosition = Integer.MIN_VALUE;
        private int lastYPosition = Integer.MIN_VALUE;

        @Override
        public void run() {
            // The next tick is scheduled before any work, so the loop keeps running until
            // onDestroyView removes the callbacks.
            handler.postDelayed(this, POPUP_POSITION_REFRESH_INTERVAL);
            if (map != null && trackedPosition != null) {
                Point targetPosition = map.getProjection().toScreenLocation(trackedPosition);


                // Placing the popup puts its bottom centre 15 dp above the marker: with the point
                // at y 800, a height of 300 and 15 dp converting to 30 px, y becomes 470.
                if (lastXPosition != targetPosition.x || lastYPosition != targetPosition.y) {
                    overlayLayoutParams.x = targetPosition.x - popupXOffset;
                    overlayLayoutParams.y = targetPosition.y - popupYOffset - CommonFunctions.getdipsToPixels(getActivity(), 15);
                    infoWindowContainer.setLayoutParams(overlayLayoutParams);
                    lastXPosition = targetPosition.x;
                    lastYPosition = targetPosition.y;
                }
            }
        }

    }

    /**
     * 16 ms between ticks, about 62 popup position checks per second.
     */
    private static final int POPUP_POSITION_REFRESH_INTERVAL = 16;


    /**
     * Draws the cluster markers and toggles clustering; null until getVesselListMarkersData or
     * setPortMarker creates it, which is why most callers check it before calling
     * setMarkersToCluster.
     */
    OwnIconRendered ownIconRendered;

}
