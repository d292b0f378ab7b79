/*
 * Full-screen search picker that lists owner, vessel and port results from the local database and
 * narrows them as the user types. The calling intent's extras choose which result kinds are shown.
 * Tapping a non-heading row copies the chosen owner and vessel into the shared SessionManager,
 * then returns the record type, id and display name to the caller through setResult before the
 * activity closes.
 */
package customcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravotro.v1.R;
import com.dravotro.v1.SearchResultsAdapter;
import com.dravotro.v1.SearchResultsModel;

import helperClass.SessionManager;

import sqlHelper.HomeDBHelper;

public class SearchCustomActivity extends Activity {

    /**
     * Public request-code constant; this class never reads it itself.
     */
    public final static int SET_SEARCH_RESULT = 200;
    public static String TAG_RECORD_TYPE = "TAG_RECORD_TYPE";
    public static String TAG_RECORD_ID = "TAG_RECORD_ID";
    public static String TAG_RECORD_NAME = "TAG_RECORD_NAME";
    public static String TAG_OWNER_SHOW = "TAG_OWNER_SHOW";
    /**
     * The key string differs from the constant's name, so callers must pass this constant rather
     * than a typed literal.
     */
    public static String TAG_VESSEL_HEADING_SHOW = "TAG_VESSEL_HEAD_SHOW";
    public static String TAG_PORT_SHOW = "TAG_PORT_SHOW";

    /**
     * All three default to true when no extras are given. With extras, Bundle.getBoolean returns
     * false for any key that is absent.
     */
    Boolean isOwnerShow = true, isVesselHeadShow = true, isPortShow = true;

    private EditText edtSearch;
    private LinearLayout llButton;
    private ListView mSearchList;
    HomeDBHelper mDbHelper;
    SessionManager session;

    ImageView imgBackArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_cutom_activity);

        session = new SessionManager(this);

        Bundle b = getIntent().getExtras();

        edtSearch = (EditText) findViewById(R.id.edtSearch);

        mSearchList = (ListView) findViewById(R.id.listView);
        imgBackArrow = (ImageView) findViewById(R.id.imgBackArrow);


        if (b != null) {
            isOwnerShow = b.getBoolean(TAG_OWNER_SHOW);
            isVesselHeadShow = b.getBoolean(TAG_VESSEL_HEADING_SHOW);
            isPortShow = b.getBoolean(TAG_PORT_SHOW);

        }

        // The combined hint is set only when owners and ports are both shown. Otherwise the
        // layout's own hint stays.
        if (isOwnerShow && isPortShow)
            edtSearch.setHint("Search by Owner/Vessel/Port");

        // The first list load runs 50 ms later on the main thread with an empty filter, and that
        // is when the adapter the text watcher relies on is attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSearchList("");
            }
        }, 50);


        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResultsModel objSearch = (SearchResultsModel) parent.getAdapter().getItem(position);
                // Heading rows only group results, so a tap on one does nothing.
                if (!objSearch.getIsHeading()) {
                    // Comparing the owner id as a string means a null id becomes "null". Owner
                    // fields are rewritten only when the owner really differs from the session's.
                    if (!String.valueOf(objSearch.getOwnerID()).equals(session.getOwnerID())) {
                        session.setOwnerID(objSearch.getOwnerID() == null ? "" : String.valueOf(objSearch.getOwnerID()));
                        // Choosing a port does not count as an owner change, while any other
                        // record type does.
                        session.setIsOwnerChanged(!objSearch.getRecordType().equals("PORT"));
                        session.setOwnerName((objSearch.getOwnerID() == null || objSearch.getOwnerID() <= 0) ? "" : String.valueOf(objSearch.getOwner()));
                    }

                    // An id of null or 0 clears the session vessel. When the id is non-zero, the
                    // vessel is stored if the owner changed or the id is positive, so a negative
                    // id with an unchanged owner leaves the session vessel as it was.
                    if (objSearch.getVesselObjID() == null || objSearch.getVesselObjID() == 0) {
                        session.setVslObjID("");
                        session.setIsVesselPopUp(false);
                        session.setVslName("");
                    } else if (session.getIsOwnerChanged() || (objSearch.getVesselObjID() != null && objSearch.getVesselObjID() > 0)) {
                        session.setIsVesselPopUp(true);
                        session.setVslObjID(String.valueOf(objSearch.getVesselObjID()));
                        session.setVslName(String.valueOf(objSearch.getVessel()));
                    }
                    Intent intent = new Intent();
                    intent.putExtra(SearchCustomActivity.TAG_RECORD_TYPE, objSearch.getRecordType());
                    intent.putExtra(SearchCustomActivity.TAG_RECORD_ID, objSearch.getRecordTypeID());
                    // Vessel rows return their Title2 as the display name, and all other types
                    // return Title.
                    intent.putExtra(SearchCustomActivity.TAG_RECORD_NAME, objSearch.getRecordType().equals("VSL") ? objSearch.getTitle2() : objSearch.getTitle());
                    setResult(RESULT_OK, intent);
                    if (Build.VERSION.SDK_INT >= 21)
                        finishAfterTransition();
                    else
                        finish();

                    // finish only schedules closing, so the window token is still valid here for
                    // hiding the keyboard.
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) (SearchCustomActivity.this).getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                }
            }
        });

        imgBackArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                ((SearchResultsAdapter) mSearchList.getAdapter()).getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


    }

    /**
     * Builds a new database helper on each call and replaces the list's adapter with the results
     * for the given filter and show flags.
     */
    private void setSearchList(String filter) {
        mDbHelper = new HomeDBHelper(this);
        SearchResultsAdapter adapter = new SearchResultsAdapter(this, mDbHelper.getSearchResults(filter, isOwnerShow, isVesselHeadShow, isPortShow));
        mSearchList.setTextFilterEnabled(true);
        mSearchList.setAdapter(adapter);
    }

}
