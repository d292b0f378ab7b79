/*
 * Serves as the logged-in home screen. When the session is not logged in it opens LoginActivity
 * and finishes. Otherwise it sets up the navigation drawer and swaps content fragments into the
 * container as drawer items are chosen. getFragment builds each fragment and also sets the shared
 * tag field, which names the transaction, the back stack entry and the fragment that later
 * receives activity results. Fragments call back through onSectionAttached to set the title,
 * through setIncidentHeaderId, and through setMenuList, which can load vessel positions and user
 * rights from the server into SQLite before the drawer menu is rebuilt.
 */
package com.dravotro.v1;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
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

import helperClass.AppController;
import helperClass.FileUploadDownload;
import helperClass.JsonUTF8Request;
import helperClass.MyLifecycleHandler;
import helperClass.SessionManager;

import incidentreport.ContactDirectoryFragment;
import incidentreport.IncidentReportFragment;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.HomeDBHelper;
import sqlHelper.VesselPositionsDBHelper;

public class HomeActivity extends AppCompatActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Title shown by restoreActionBar; onSectionAttached replaces it according to the section that
     * attached.
     */
    private CharSequence mTitle;
    private ProgressDialog pDialog;
    /**
     * Tag of the fragment most recently built by getFragment. It is reused as the back stack name
     * and as the lookup key in onActivityResult, so it must always match the fragment now in the
     * container.
     */
    private String tag="";
    private SessionManager session;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Notification id read from the launch extras and handed to the dashboard fragment;
     * onSectionAttached resets it to 0 so that later dashboards are built without it.
     */
    private int notificationID=0;
    /**
     * Header id that fragments set through setIncidentHeaderId; it is passed to the next incident
     * report fragment that getFragment creates.
     */
    private int incidentHeaderId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(getApplicationContext());

        // Not cancelable, so the user cannot dismiss the loading dialog while
        // fetchOwnerVesselPosition is waiting for the server.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // use US English as the default locale
        Locale.setDefault(new Locale("en", "US"));

        // Without a login the layout is never set; the activity starts the login screen and
        // finishes instead.
        if(session.isLoggedIn()) {
            if(savedInstanceState == null) {

                // The extras are read only on a fresh start with Play services available; after a
                // restore or a failed check, notificationID stays 0.
                if (checkPlayServices()) {
                    if (savedInstanceState == null) {
                        if(getIntent().getExtras()!=null) {
                            Bundle b = getIntent().getExtras();
                            // An empty or missing extra maps to 0; any other value must parse as an int.
                            notificationID=b.getString("notificationId", "").isEmpty()?0:Integer.valueOf(b.getString("notificationId"));
                        }
                    }
                }
            }

            setContentView(R.layout.home);

            mNavigationDrawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            mTitle = getTitle();

            // Connects the drawer fragment to the drawer layout so it can report selections
            // through the NavigationDrawerCallbacks interface.
            mNavigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout));
        }else{
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

    }



    @Override
    protected void onStart() {
        super.onStart();
        // move the stored profile image to the user's image path
        FileUploadDownload objFile = new FileUploadDownload(this,session.getUserID()+"profile.png");
        objFile.moveProfile(session.getUserImagePath());
    }

    @Override
    public void onNavigationDrawerItemSelected(final String positionCode) {

        // The selection is handled 200 ms later through a Handler on the current thread. The codes
        // VT, CW, IR and CD swap fragments, LG asks to log out, and any other code does nothing
        // here.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                FragmentManager fragmentManager = getSupportFragmentManager();
                if(positionCode.equals("VT") ||
                        positionCode.equals("CW") ||
                        positionCode.equals("IR") ||
                        positionCode.equals("CD")) {

                    // Marks the chosen item in the drawer before the fragment swap, so the drawer
                    // selection and the content stay in step.
                    mNavigationDrawerFragment.setBackMenuSelection(positionCode);
                    // Java evaluates getFragment(positionCode) before the tag argument, so replace
                    // and addToBackStack both receive the tag that getFragment just set. For "CW",
                    // both get "CrewListFragment".
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, getFragment(positionCode), tag)
                            .addToBackStack(tag)
                            .commit();

                }else if(positionCode.equals("LG")){
                    // Logout is confirmed first; YES calls logout and NO only closes the dialog.
                    AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this, R.style.MyAlertDialogStyle);
                    alert.setTitle("Logout");
                    alert.setMessage(R.string.proceedMsg);
                    alert.setIcon(android.R.drawable.ic_dialog_alert);

                    alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                            dialog.dismiss();
                        }
                    });
                    alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        }, 200);

    }

    /**
     * Returns true only when Play services report SUCCESS. For an error the user can fix, it shows
     * the Play services error dialog with request code 9000; for any other error it finishes the
     * activity. Both error cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(HomeActivity.this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, HomeActivity.this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Maps a section code to an entry of nav_drawer_items; for example "IR" selects index 5. Index
     * 4 is never used here, and an unknown code leaves the title unchanged.
     */
    public void onSectionAttached(String positionCode) {

        notificationID=0;
        switch (positionCode){
            case "VT":
                mTitle =  getResources().getStringArray(R.array.nav_drawer_items)[0];
                break;
            case "ACC":
                mTitle =  getResources().getStringArray(R.array.nav_drawer_items)[1];
                break;
            case "PMS":
                mTitle =  getResources().getStringArray(R.array.nav_drawer_items)[2];
                break;
            case "CW":
                mTitle =  getResources().getStringArray(R.array.nav_drawer_items)[3];
                break;
            case "IR":
                mTitle =  getResources().getStringArray(R.array.nav_drawer_items)[5];
                break;
            case "CD":
                mTitle =  getResources().getStringArray(R.array.nav_drawer_items)[6];
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 0 is RESULT_CANCELED, so cancelled results are not forwarded to the fragment under the
        // current tag, nor is any result while no fragment is there.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (resultCode != 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Applies the stored mTitle to the action bar with standard navigation mode and the title
     * shown.
     */
    public void restoreActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    public void setIncidentHeaderId(int headerId){
        incidentHeaderId=headerId;
    }
    /**
     * When the drawer is closed, the dashboard menu is inflated and the section title is restored;
     * when it is open, the superclass result is returned instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result=true;
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.dashboard, menu);
            restoreActionBar();

        }else
            result=super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    /**
     * Returns null for any code other than the four handled here and leaves tag unchanged in that
     * case, so callers must pass only VT, CW, IR or CD.
     */
    private Fragment getFragment(String positionCode){
        Fragment fragment=null;

        switch (positionCode){
            case "VT":
                fragment=DashboardFragment.newInstance(positionCode,notificationID);
                tag = "DashboardFragment";
                break;
            case "CW":
                fragment=CrewListFragment.newInstance(positionCode);
                tag = "CrewListFragment";
                break;
            case "IR":
                fragment=IncidentReportFragment.newInstance(positionCode,incidentHeaderId);
                tag = "IncidentReportFragment";
                break;
            case "CD":
                fragment=ContactDirectoryFragment.newInstance(positionCode,"FROM_MENU");
                tag = "ContactDirectoryFragment";
                break;
        }

        return fragment;
    }

    /**
     * Reverses the tag mapping in getFragment, turning a back stack entry name back into a drawer
     * code; an unknown tag gives "".
     */
    private String getMenuCode(String tag){
        String menuCode = "";

        switch (tag){
            case "DashboardFragment":
                menuCode = "VT";
                break;
            case "CrewListFragment":
                menuCode = "CW";
                break;
            case "IncidentReportFragment":
                menuCode = "IR";
                break;
            case "ContactDirectoryFragment":
                menuCode = "CD";
                break;
        }

        return menuCode;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is flagged as app-updated when the lifecycle handler reports that the app is
        // not in the foreground. Each resume also resets the window title to the first drawer
        // item.
        if (!MyLifecycleHandler.isApplicationInForeground()) {
            session.setIsAppUpdated(true);
        }

        setTitle(getResources().getStringArray(R.array.nav_drawer_items)[0]);
    }

    @Override
    public void onBackPressed() {
        // When the action bar shows the first drawer item's title, back finishes the activity at
        // once.
        if(String.valueOf(getSupportActionBar().getTitle()).equals(getResources().getStringArray(R.array.nav_drawer_items)[0])){
            finish();
        }else{
            FragmentManager fm = getSupportFragmentManager();
            // The entry at count - 2 is the one that becomes visible after the pop, and its name
            // gives the drawer item to select again. For a stack of DashboardFragment then
            // CrewListFragment (count 2), index 0 gives "VT". With one entry or none, back
            // finishes the activity.
            if(fm.getBackStackEntryCount() > 1){
                String name = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName();
                if(name!=null && !name.isEmpty()) {
                    mNavigationDrawerFragment.setBackMenuSelection(getMenuCode(name));
                }
                fm.popBackStack();
            }else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flags the session as app-updated whenever the activity is destroyed.
        session.setIsAppUpdated(true);
    }

    /**
     * Sends UserId and DeviceId to the logout URL but does not wait for the reply: the login
     * screen is opened, the session is marked logged out and the activity finishes straight away.
     * The reply only sets the logout flag again. A failure shows a toast through the application
     * context, which stays valid after this activity has finished.
     */
    private void logout(){
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("DeviceId", String.valueOf(session.getDeviceID()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.POST, AppConfig.URL_LOGOUT, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                session.setLogin(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), AppConfig.NO_INTERNET, Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(strReq);

        Intent myIntent = new Intent(this, LoginActivity.class);
        startActivity(myIntent);
        session.setLogin(false);
        finish();
    }

    /**
     * Either refreshes the drawer menu directly or first fetches fresh positions and rights, and
     * then refreshes it once the fetch returns.
     */
    public void setMenuList(Boolean isFetchOwnerDetails, Boolean isHome){

        if(isFetchOwnerDetails){
            fetchOwnerVesselPosition(isHome);
        }else{
            mNavigationDrawerFragment.setMenuSlider(isHome);
        }
    }

    /**
     * Shows the loading dialog and posts UserId, CompanyId and DeviceId. On success it stores the
     * positions, then the user rights, and then rebuilds the drawer menu. If any of these steps
     * throws, the later steps are skipped and the exception is printed, but the dialog is still
     * hidden. On a network error it hides the dialog and shows a toast.
     */
    private void fetchOwnerVesselPosition(final Boolean isHome) {

        pDialog.setMessage("Loading..");
        showDialog();

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(session.getUserID()));
            params.put("CompanyId", session.getOwnerID());
            params.put("DeviceId", String.valueOf(session.getDeviceID()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest strReq = new JsonObjectRequest( Request.Method.POST, (AppConfig.URL_SERVER + "VesselBridge/GetVesselPositions" ), params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObj) {
                try {

                    VesselPositionsDBHelper mDbHelper = new VesselPositionsDBHelper(HomeActivity.this);
                    mDbHelper.setPositionsListSQLite(jObj);

                    HomeDBHelper mHomeHelper = new HomeDBHelper(HomeActivity.this);
                    mHomeHelper.setUserRightsSQLite(jObj);

                    mNavigationDrawerFragment.setMenuSlider(isHome);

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
                Toast.makeText(HomeActivity.this, AppConfig.NO_INTERNET, Toast.LENGTH_LONG).show();

            }
        });
        // Allows 250000 ms (250 s) per attempt, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);

    }

    /**
     * Checks isShowing so that a dialog that is already visible is not shown again, and one that
     * is already hidden is not dismissed in hideDialog.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
