/*
 * Runs an incident-report form for one vessel. The form is stored in a local SQLite database
 * through IncidentReportDAO and kept in step with a server through Volley POST requests. On first
 * layout it downloads the user's incident history and saves it locally. It then either opens the
 * incident named in the arguments or finds or creates a header for the vessel in the session. The
 * header form (date, incident type, latitude, longitude) and the Notify button sit in header and
 * footer views of the question-and-answer ListView, and each header-field change is written back
 * to the local header row at once. The shared fields headerId, isEdit, isSpinnerFirst and
 * incidentHeader decide which row is written and whether changing the type clears answers, and
 * incidents created by another user go to IncidentSummaryFragment instead.
 */
package incidentreport;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravotro.v1.AppConfig;
import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;
import com.dravotro.v1.VesselModel;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import customcontrols.SearchCustomActivity;

import helperClass.AppController;
import helperClass.CommonFunctions;

import helperClass.SearchCustomControl;
import helperClass.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.ContactDirectoryDAO;
import sqlHelper.HomeDBHelper;
import sqlHelper.IncidentReportDAO;
import sqlHelper.VesselPositionsDBHelper;

public class IncidentReportFragment extends Fragment implements View.OnClickListener {
    View view;
    SimpleDateFormat df;
    Button btnNotify;
    Spinner spnIncidentType, spnLatDir, spnLongDir;
    EditText edtDate, edtLatDegrees, edtLatMinutes, edtLongDegrees, edtLongMinutes;
    /**
     * Cursor over the incident header now shown; it stays null until a header is loaded, and
     * onResume creates a new header only while it is still null. The details response reads from
     * it, so it must sit on a row by then.
     */
    Cursor incidentHeader;
    IncidentReportDAO incidentReportDAO;
    HomeDBHelper homeDBHelper;
    ContactDirectoryDAO contactDirectoryDAO;
    Calendar calendar;
    DatePickerDialog.OnDateSetListener date;
    ListView lstQuesAns, lstIncidentHistory;
    TextView txtHistoryHeader;
    SearchCustomControl mSearchCustomControl;
    LinearLayout headerLayout;
    /**
     * Id of the local header row that every field update, answer insert and notify request
     * targets. It starts from the HeaderId argument (0 when absent) and then follows whichever
     * header is loaded.
     */
    int headerId;
    /**
     * True while the form is for an editable report. When it is set and answers exist, changing
     * the incident type asks before clearing them; loadIncidentDetails clears it whenever it finds
     * a header row.
     */
    boolean isEdit;
    Boolean isDelete = false;
    /**
     * True when the fragment was opened for one specific incident, through newInstance with a
     * positive id. The history response then opens that header instead of looking one up by
     * vessel.
     */
    Boolean isDirect = false;
    QuestionAnswerListAdapter questionAnswerAdapter;
    ProgressDialog progressDialog;
    /**
     * Incident type that was selected before the latest change; the NO button of the change dialog
     * uses it to put the spinner back.
     */
    IdNameObject idNameObject;
    SessionManager sessionManager;
    ScrollView scrollView;
    ArrayList<IdNameObject> chaptersList = new ArrayList<>();
    ArrayAdapter incidentTypeAdapter;
    /**
     * While true, the next incident-type selection callback only resets this flag. It starts true
     * so the callback fired when the adapter is first set does not clear answers, and the NO
     * button sets it again before reverting the spinner in code.
     */
    Boolean isSpinnerFirst = true;
    /**
     * Vessel id the fragment last acted on. onResume compares it with the session value to notice
     * a vessel picked elsewhere.
     */
    String vesselObjID;
    AlertDialog dialog;
    private static final String ARG_POSITION = "positionCode";
    private String mPosition;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Non-cancellable progress dialog shown by showDialog while incident details download.
     */
    private ProgressDialog pDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are optional. Without them mPosition stays null, isDelete and isDirect stay
        // false and headerId stays 0. getBoolean and getInt return false and 0 for missing keys,
        // so newInstance(code, 0) also leaves isDirect false.
        if (getArguments() != null) {
            // The host must be HomeActivity; the cast on the next line throws ClassCastException
            // for any other activity.
            mPosition = getArguments().getString(ARG_POSITION);
            ((HomeActivity) getActivity()).onSectionAttached(mPosition);
            isDelete = getArguments().getBoolean("isDelete");
            isDirect = getArguments().getBoolean("isDirect");
            headerId = getArguments().getInt("HeaderId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sessionManager = new SessionManager(getActivity());
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.incident_report, container, false);
        scrollView = (ScrollView) view.findViewById(android.support.design.R.id.scrollView);
        ImageView imgBackground = (ImageView) view.findViewById(R.id.imgBackground);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        incidentReportDAO = new IncidentReportDAO(getActivity());
        contactDirectoryDAO = new ContactDirectoryDAO(getActivity());
        homeDBHelper = new HomeDBHelper(getActivity());
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // ImageView.setAlpha(int) takes 0 to 255, so 20 leaves the background image faint behind
        // the form.
        imgBackground.setAlpha(20);
        isSpinnerFirst = true;
        sessionManager = new SessionManager(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // Posting to the SwipeRefreshLayout defers the history download until the view is
        // attached, so the refresh indicator can show while it runs. Both the success and error
        // callbacks stop the indicator and disable the layout afterwards.
        swipeContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                                swipeContainer.setRefreshing(true);
                            fetchIncidentHistory();
                                }
            }
        );

        lstQuesAns = (ListView) view.findViewById(R.id.lstQuesAns);
        txtHistoryHeader = (TextView) view.findViewById(R.id.txtHistoryHeader);
        lstIncidentHistory = (ListView) view.findViewById(R.id.lstIncidentHistory);
        // Both views are inflated against lstQuesAns but not attached; addHeaderView and
        // addFooterView attach them. Passing false for isSelectable keeps them from acting as
        // clickable list items.
        ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.incident_report_header_view, lstQuesAns, false);
        ViewGroup footerView = (ViewGroup) inflater.inflate(R.layout.incident_report_footer_view, lstQuesAns, false);

        lstQuesAns.addHeaderView(headerView, null, false);
        lstQuesAns.addFooterView(footerView, null, false);


        spnIncidentType = (Spinner) headerView.findViewById(R.id.spnIncidentType);
        edtDate = (EditText) headerView.findViewById(R.id.edtDate);
        edtLatDegrees = (EditText) headerView.findViewById(R.id.edtLatDegrees);
        spnLatDir = (Spinner) headerView.findViewById(R.id.spnLatDir);
        edtLatMinutes = (EditText) headerView.findViewById(R.id.edtLatMinutes);
        edtLongDegrees = (EditText) headerView.findViewById(R.id.edtLongDegrees);
        edtLongMinutes = (EditText) headerView.findViewById(R.id.edtLongMinutes);
        spnLongDir = (Spinner) headerView.findViewById(R.id.spnLongDir);
        mSearchCustomControl = (SearchCustomControl) headerView.findViewById(R.id.search_custom);
        edtDate.setOnClickListener(this);
        // Tapping the vessel search box opens SearchCustomActivity with the owner, heading and
        // port sections turned off. On Lollipop and later the tapped view runs a shared-element
        // transition named "robot".
        mSearchCustomControl.setSearchListener(new SearchCustomControl.ISearchListner() {
            @Override
            public void onSelected(View transitionView) {
                Intent intent = new Intent(getContext(), SearchCustomActivity.class);
                intent.putExtra(SearchCustomActivity.TAG_OWNER_SHOW, false);
                intent.putExtra(SearchCustomActivity.TAG_VESSEL_HEADING_SHOW, false);
                intent.putExtra(SearchCustomActivity.TAG_PORT_SHOW, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation((Activity) getContext(), transitionView, "robot");
                    // Started from the activity, not the fragment, so the result goes to the host
                    // activity's onActivityResult. It reaches this fragment's onActivityResult
                    // only if the host passes it on.
                    getActivity().startActivityForResult(intent, SearchCustomActivity.SET_SEARCH_RESULT, options.toBundle());
                } else {
                    getActivity().startActivityForResult(intent, SearchCustomActivity.SET_SEARCH_RESULT);
                }
            }
        });

        btnNotify = (Button) footerView.findViewById(R.id.btnNotify);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.headerLayout);
        headerLayout.getBackground();

        // Remembered here so onResume can tell whether the session vessel changed while the
        // fragment was paused.
        vesselObjID = sessionManager.getVslObjID();
        // Notify stays hidden while the first incident-type entry is selected; spnClickListener
        // keeps this in step after every later selection.
        if(spnIncidentType.getSelectedItemPosition() == 0) {
            btnNotify.setVisibility(View.GONE);
        }
        else {
            btnNotify.setVisibility(View.VISIBLE);
        }

        // Listeners and the default date are set before the direction spinners are filled. The
        // details request is queued with whatever headerId came from the arguments, which is 0
        // when none was given.
        controlEventsDeclaration();
        loadDirections();
        fetchAndInsertIncidentDetails();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result is ignored. For the vessel search, the vessel is reread from the
        // session rather than from the returned extras; other request codes go to the superclass.
        if (resultCode != Activity.RESULT_CANCELED) {
            Bundle extras = data.getExtras();
            switch (requestCode) {
                case SearchCustomActivity.SET_SEARCH_RESULT: {
                    setVesselDetails();
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }
    /**
     * Looks for an existing header of the session vessel created by the current user. When a row
     * exists, its ID becomes headerId and its details are downloaded; otherwise a fresh header is
     * created and filled.
     */
    private void setVesselDetails() {
        incidentHeader = incidentReportDAO.fetchHeaderDetailsOfVessel(sessionManager.getVslObjID(), sessionManager.getUserID());
        mSearchCustomControl.setText(homeDBHelper.getVesselName(sessionManager.getVslObjID(), sessionManager.getOwnerID()));
        if (incidentHeader.moveToFirst()) {
            headerId = Integer.parseInt(incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("ID")));
            fetchAndInsertIncidentDetails();

        } else {
            insertAndLoadHeaderData();
        }
    }
    /**
     * Does nothing when no vessel is in the session. Types are loaded before the insert so the
     * spinner has a selected item when loadInicidentReportData rebuilds the answer list. isEdit is
     * set so that a later type change with existing answers asks first.
     */
    private void insertAndLoadHeaderData() {
        if (!sessionManager.getVslObjID().isEmpty()) {
            loadIncidentTypes();
            incidentReportDAO.insertIncidentReportHeader(sessionManager.getVslObjID(), CommonFunctions.getCurrentDateWithTime());
            isEdit = true;
            loadInicidentReportData(false, 0);
            loadLatitudeAndLongitude(sessionManager.getVslObjID());
        }
    }
    /**
     * Fills the position from local vessel data unless the vessel has an owner record different
     * from the session owner. In that case positions are first refreshed from the server and
     * fetchOwnerVesselPosition's response fills the fields. An empty owner list counts as
     * unchanged. Integer.parseInt throws NumberFormatException for a non-numeric id.
     */
    private void loadLatitudeAndLongitude(String vslObjID) {
        int i;
        boolean ownerChanged = false;
        ArrayList<VesselModel> vesselOwnerDetails = incidentReportDAO.getOwnerId(Integer.parseInt(vslObjID));
        for (i = 0; i < vesselOwnerDetails.size(); i++) {
            if (sessionManager.getOwnerID() != vesselOwnerDetails.get(i).getOwnerId()) {
                ownerChanged = true;
                fetchOwnerVesselPosition(Integer.parseInt(vslObjID));
                break;
            }
        }
        if (!ownerChanged) {
        ArrayList<VesselModel> vesselDetails = incidentReportDAO.getLatitudeAndLongitude(vslObjID);
            if (vesselDetails.size() > 0) {
                setLatAndLon(vesselDetails);
            }
        }
    }
    /**
     * Uses only the first row. Direction indexes follow loadDirections: 0 is N or E, 1 is S or W.
     * A null or empty direction, or any exception, selects 0, and any other text leaves the
     * current selection. The text watchers are already attached, so these setText calls also write
     * the values into the current header row.
     */
    private void setLatAndLon(ArrayList<VesselModel> vesselDetails) {
        edtLatDegrees.setText(vesselDetails.get(0).getLat_Deg());
        edtLatMinutes.setText(vesselDetails.get(0).getLat_Min());
        edtLongDegrees.setText(vesselDetails.get(0).getLong_Deg());
        edtLongMinutes.setText(vesselDetails.get(0).getLong_Min());
        try {
            String latDir = vesselDetails.get(0).getLat_dir();
            if (latDir != null && !latDir.equals(null) && !latDir.isEmpty()) {
                if (latDir.equals("N"))
                    spnLatDir.setSelection(0);
                else if (latDir.equals("S"))
                    spnLatDir.setSelection(1);
            } else
                spnLatDir.setSelection(0);
        } catch (Exception e) {
            spnLatDir.setSelection(0);
        }

        try {
            String longDir = vesselDetails.get(0).getLong_Dir();
            if (longDir != null && !longDir.equals(null) && !longDir.isEmpty()) {
                if (longDir.equals("E"))
                    spnLongDir.setSelection(0);
                else if (longDir.equals("W"))
                    spnLongDir.setSelection(1);
            } else
                spnLongDir.setSelection(0);
        } catch (Exception e) {
            spnLongDir.setSelection(0);
        }
    }
    /**
     * Requests vessel positions for the session's user, company and device. The response is saved
     * to SQLite as the positions list and the user rights, and only then is this vessel's position
     * read back and shown. Errors are only logged, which leaves the fields unchanged.
     */
    private void fetchOwnerVesselPosition(final int vslObjId) {
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(sessionManager.getUserID()));
            params.put("CompanyId", String.valueOf(sessionManager.getOwnerID()));
            params.put("DeviceId", String.valueOf(sessionManager.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER + "VesselBridge/GetVesselPositions", params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObj) {
                try {
                    //Set the Vessels position list
                    VesselPositionsDBHelper mDbHelper = new VesselPositionsDBHelper(getActivity());
                    mDbHelper.setPositionsListSQLite(jObj);

                    //Set the UserRight Variables
                    HomeDBHelper mHomeHelper = new HomeDBHelper(getActivity());
                    mHomeHelper.setUserRightsSQLite(jObj);
                    ArrayList<VesselModel> vesselDetails = incidentReportDAO.getLatitudeAndLongitude(String.valueOf(vslObjId));
                    if (vesselDetails.size() > 0) {
                        setLatAndLon(vesselDetails);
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
        // Volley initial timeout of 250000 ms, with the library's default retry count and backoff
        // multiplier; all three requests in this class use the same policy.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                250000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }
    /**
     * Locks the header fields while an incident is viewed rather than edited; enableHeaderData
     * reverses each of these calls.
     */
    private void disableHeaderData() {
        edtDate.setEnabled(false);
        spnIncidentType.setEnabled(false);
        edtLatDegrees.setEnabled(false);
        edtLatMinutes.setEnabled(false);
        spnLatDir.setEnabled(false);
        edtLongDegrees.setEnabled(false);
        edtLongMinutes.setEnabled(false);
        spnLongDir.setEnabled(false);
    }

    private void enableHeaderData() {
        edtDate.setEnabled(true);
        spnIncidentType.setEnabled(true);
        edtLatDegrees.setEnabled(true);
        edtLatMinutes.setEnabled(true);
        spnLatDir.setEnabled(true);
        edtLongDegrees.setEnabled(true);
        edtLongMinutes.setEnabled(true);
        spnLongDir.setEnabled(true);

    }

    /**
     * Sets today's date, then wires each header field to write through to the local header row as
     * it changes. These listeners are attached before any data is loaded, so values filled in by
     * code are saved as well as typed ones.
     */
    private void controlEventsDeclaration() {
        calendar = Calendar.getInstance();
        // Pattern dd-MMM-yyyy without an explicit locale, so the month abbreviation follows the
        // device's default locale.
        df = new SimpleDateFormat("dd-MMM-yyyy");
        edtDate.setText(df.format(calendar.getTime()));


        spnIncidentType.setOnItemSelectedListener(spnClickListener);

        edtLatDegrees.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable latDeg) {
                // Runs after every keystroke, so each character is saved at once. The row is found
                // by the session vessel id and by headerId at the moment of the change, so
                // headerId must already point at the right header.
                incidentReportDAO.updateIncidentHeaderData("LAT_DEG", latDeg.toString(), sessionManager.getVslObjID(), headerId);
            }
        });

        edtLatMinutes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable latMin) {
                incidentReportDAO.updateIncidentHeaderData("LAT_MIN", latMin.toString(), sessionManager.getVslObjID(), headerId);
            }
        });

        spnLatDir.setOnItemSelectedListener(spnLatDirClickListener);

        edtLongDegrees.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable longDeg) {
                incidentReportDAO.updateIncidentHeaderData("LONG_DEG", longDeg.toString(), sessionManager.getVslObjID(), headerId);
            }
        });

        edtLongMinutes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable longMin) {
                incidentReportDAO.updateIncidentHeaderData("LONG_MIN", longMin.toString(), sessionManager.getVslObjID(), headerId);
            }
        });

        spnLongDir.setOnItemSelectedListener(spnLongDirClickListener);

        btnNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A vessel must be chosen; an empty session vessel id shows a toast instead.
                // NotifyFragment gets the current headerId and isDirect and is added to the back
                // stack, so Back returns here.
                if (!sessionManager.getVslObjID().equals("")) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Bundle args = new Bundle();
                    NotifyFragment notifyFragment = new NotifyFragment();
                    args.putInt("HeaderId", headerId);
                    args.putBoolean("isDirect", isDirect);
                    notifyFragment.setArguments(args);
                    fragmentManager.beginTransaction().replace(R.id.container, notifyFragment, "NotifyFragment").addToBackStack(null).commit();
                } else {
                    Toast.makeText(getActivity(), "Please select a vessel to proceed", Toast.LENGTH_LONG).show();
                }
            }
        });

        lstIncidentHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a past incident switches to view mode. isEdit and isDirect are cleared,
                // the tapped row supplies headerId, vessel name and vessel id, and the session
                // vessel is switched to that incident's vessel before its details are downloaded.
                // The raw list position is used as the cursor position, and this list has no
                // header views.
                isEdit = false;
                isDirect = false;
                incidentHeader = ((IncidentHeaderListCursorAdapter) parent.getAdapter()).getCursor();
                incidentHeader.moveToPosition(position);
                headerId = (Integer.parseInt(incidentHeader.getString(incidentHeader.
                        getColumnIndexOrThrow("ID"))));
                mSearchCustomControl.setText(incidentHeader.getString(incidentHeader.
                        getColumnIndexOrThrow("Name")));
                sessionManager.setVslObjID(incidentHeader.getString(incidentHeader.
                        getColumnIndexOrThrow("VESSEL_OBJECT_ID")));
                vesselObjID = incidentHeader.getString(incidentHeader.
                        getColumnIndexOrThrow("VESSEL_OBJECT_ID"));
                fetchAndInsertIncidentDetails();
            }
        });

        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
    }

    // Event for Incident Type Spinner Item Click
    private AdapterView.OnItemSelectedListener spnClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Notify is hidden only while the first incident type (index 0) is selected.
            if(position == 0) {
                btnNotify.setVisibility(View.GONE);
            }
            else {
                btnNotify.setVisibility(View.VISIBLE);
            }

            // After the swallowed first callback, three cases follow. With answers while editing,
            // the user confirms before answers are cleared. With answers while viewing, the list
            // is only rebuilt for the selected type. With no answers, the header is reset to the
            // new type without asking.
            if (!isSpinnerFirst) {
                if (incidentReportDAO.hasAnswers(headerId) && isEdit) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Change Incident Type");
                    alert.setMessage("Do you want to proceed by clearing the data?");
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // YES remembers the new type as the one to revert to and deletes this
                            // header's answers and notify list. It then saves the type and inserts
                            // that type's answer rows.
                            idNameObject = (IdNameObject) spnIncidentType.getSelectedItem();
                            incidentReportDAO.deleteAnswerAndNotifyList(headerId);
                            updateFetchHeaderAnsList();
                            dialog.dismiss();
                        }
                    });

                    alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before the spinner is reverted in code, so the selection
                            // callback this causes is swallowed instead of opening the dialog
                            // again.
                            isSpinnerFirst = true;
                            spnIncidentType.setSelection(incidentTypeAdapter.getPosition(idNameObject));
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                } else if (incidentReportDAO.hasAnswers(headerId) && !isEdit) {
                    fetchQuestionAnswerList();
                } else {
                    // No answers to lose, so the same clear-and-rebuild as YES runs without a
                    // prompt.
                    idNameObject = (IdNameObject) spnIncidentType.getSelectedItem();
                    incidentReportDAO.deleteAnswerAndNotifyList(headerId);
                    updateFetchHeaderAnsList();
                }
            } else
                isSpinnerFirst = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Saves the chosen letter, N or S, as LAT_DIR. This also runs when the selection is set in
     * code, for example after loadDirections resets it to N.
     */
    private AdapterView.OnItemSelectedListener spnLatDirClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            incidentReportDAO.updateIncidentHeaderData("LAT_DIR", spnLatDir.getSelectedItem().toString(),
                    sessionManager.getVslObjID(), headerId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Saves the chosen letter, E or W, as LONG_DIR, including selections set in code.
     */
    private AdapterView.OnItemSelectedListener spnLongDirClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            incidentReportDAO.updateIncidentHeaderData("LONG_DIR", spnLongDir.getSelectedItem().toString(),
                    sessionManager.getVslObjID(), headerId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * The new type id is saved on the header before answer rows are inserted for it and the list
     * is rebuilt from them.
     */
    private void updateFetchHeaderAnsList() {
        incidentReportDAO.updateIncidentHeaderData("INCIDENT_TYPE", String.valueOf(((IdNameObject) spnIncidentType.getSelectedItem()).getId()),
                sessionManager.getVslObjID(), headerId);
        incidentReportDAO.insertAnswerList(headerId, ((IdNameObject) spnIncidentType.getSelectedItem()).getId());
        fetchQuestionAnswerList();
    }

    /**
     * Builds a new adapter for the current headerId and selected type each time rather than
     * refreshing the old one. The type spinner must have a selected item: with no adapter,
     * getSelectedItem returns null and the getId call throws.
     */
    private void fetchQuestionAnswerList() {
        questionAnswerAdapter = new QuestionAnswerListAdapter(getActivity(), headerId, scrollView,
                incidentReportDAO.fetchQuestionAnswerDetails(headerId, ((IdNameObject) spnIncidentType.getSelectedItem()).getId()));
        lstQuesAns.setAdapter(questionAnswerAdapter);
        questionAnswerAdapter.notifyDataSetChanged();
        CommonFunctions.setDynamicHeight(lstQuesAns);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for every item, so the fragment handles no menu selection itself.
        return false;
    }

    /**
     * A positive incidentHeaderId opens that incident directly. Zero or less leaves out HeaderId
     * and isDirect, so onCreate reads 0 and false. isDelete is always set to true.
     */
    public static IncidentReportFragment newInstance(String positionCode, int incidentHeaderId) {
        IncidentReportFragment fragment = new IncidentReportFragment();
        Bundle args = new Bundle();
        if (incidentHeaderId > 0) {
            args.putInt("HeaderId", incidentHeaderId);
            args.putBoolean("isDirect", true);
        }
        args.putString(ARG_POSITION, positionCode);
        args.putBoolean("isDelete", true);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The isEdit parameter hides the field of the same name. View mode loads header incidentId.
     * Edit mode loads the session vessel's header and enables the fields; with no vessel or owner
     * in the session, it only resets the type to the first entry and remembers the previous one.
     * In every case the answer list is then rebuilt for the resulting headerId and type.
     */
    private void loadInicidentReportData(boolean isEdit, int incidentId) {
        if (!isEdit) {
            incidentHeader = incidentReportDAO.fetchHeaderDetails(incidentId);
            loadIncidentDetails(incidentHeader);
        } else {
            if (!sessionManager.getVslObjID().isEmpty() && !sessionManager.getOwnerID().isEmpty()) {
                mSearchCustomControl.setText(homeDBHelper.getVesselName(sessionManager.getVslObjID(), sessionManager.getOwnerID()));
                incidentHeader = incidentReportDAO.fetchIncidentHeaderDetails(sessionManager.getVslObjID());
                enableHeaderData();
                loadIncidentDetails(incidentHeader);
            } else {
                idNameObject = (IdNameObject) spnIncidentType.getSelectedItem();
                spnIncidentType.setSelection(0);
            }
        }
        fetchQuestionAnswerList();
    }

    private void loadIncidentDetails(Cursor incidentHeader) {
        // Rebuilds the direction adapters first, so the N/S and E/W selections below apply to
        // fresh lists in the order the code expects.
        loadDirections();
        if (incidentHeader.moveToFirst()) {
            // Any found header is treated as an existing report, so isEdit is cleared here even
            // when this was reached through edit mode.
            isEdit = false;
            headerId = incidentHeader.getInt(incidentHeader.getColumnIndexOrThrow("ID"));
            edtDate.setText(incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("INCIDENT_DATE")));
            int i = 0;

            // The type is matched by comparing DESCRIPTION with each item's toString. For example,
            // if the third entry's text equals the description, index 2 is selected. No match
            // leaves the selection and idNameObject unchanged; an exception, such as a null
            // description or no adapter yet, selects the first entry.
            try {
                for (; i < incidentTypeAdapter.getCount(); i++) {
                    if (incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("DESCRIPTION"))
                            .equals(incidentTypeAdapter.getItem(i).toString())) {
                        spnIncidentType.setSelection(i);
                        idNameObject = (IdNameObject) spnIncidentType.getSelectedItem();
                        break;
                    }
                }
            } catch (Exception e) {
                spnIncidentType.setSelection(0);
                idNameObject = (IdNameObject) spnIncidentType.getSelectedItem();
            }
            edtLatDegrees.setText(incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("Lat_Deg")));
            edtLatMinutes.setText(incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("Lat_Min")));
            try {
                String latDir = incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("Lat_Dir"));
                if (latDir != null && !latDir.equals(null) && !latDir.isEmpty()) {
                    if (latDir.equals("N"))
                        spnLatDir.setSelection(0);
                    else if (latDir.equals("S"))
                        spnLatDir.setSelection(1);
                } else
                    spnLatDir.setSelection(0);
            } catch (Exception e) {
                spnLatDir.setSelection(0);
            }

            edtLongDegrees.setText(incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("Long_Deg")));
            edtLongMinutes.setText(incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("Long_Min")));
            try {
                String longDir = incidentHeader.getString(incidentHeader.getColumnIndexOrThrow("Long_Dir"));
                if (longDir != null && !longDir.equals(null) && !longDir.isEmpty()) {
                    if (longDir.equals("E"))
                        spnLongDir.setSelection(0);
                    else if (longDir.equals("W"))
                        spnLongDir.setSelection(1);
                } else
                    spnLongDir.setSelection(0);
            } catch (Exception e) {
                spnLongDir.setSelection(0);
            }
            // The session vessel follows the loaded header, so later writes and Notify use that
            // header's vessel.
            sessionManager.setVslObjID(incidentHeader.getString(incidentHeader.
                    getColumnIndexOrThrow("VESSEL_OBJECT_ID")));
        } else {
            // With no header row, the type resets to the first entry and the position comes from
            // vessel data as in loadLatitudeAndLongitude. The direction spinners keep the N and E
            // defaults set by loadDirections.
            idNameObject = (IdNameObject) spnIncidentType.getSelectedItem();
            spnIncidentType.setSelection(0);
            int i = 0;
            boolean ownerChanged = false;
            ArrayList<VesselModel> vesselOwnerDetails = incidentReportDAO.getOwnerId(Integer.parseInt(sessionManager.getVslObjID()));
            for (; i < vesselOwnerDetails.size(); i++) {
                if (sessionManager.getOwnerID() != vesselOwnerDetails.get(i).getOwnerId()) {
                    ownerChanged = true;
                    fetchOwnerVesselPosition(Integer.parseInt(sessionManager.getVslObjID()));
                    break;
                }
            }
            if (!ownerChanged) {
                    ArrayList<VesselModel> vesselDetails = incidentReportDAO.getLatitudeAndLongitude(sessionManager.getVslObjID());
                    if (vesselDetails.size() > 0) {
                        edtLatDegrees.setText(vesselDetails.get(0).getLat_Deg());
                        edtLatMinutes.setText(vesselDetails.get(0).getLat_Min());
                        edtLongDegrees.setText(vesselDetails.get(0).getLong_Deg());
                        edtLongMinutes.setText(vesselDetails.get(0).getLong_Min());
                    }
            }
        }
    }

    private void loadIncidentHistoryList(Cursor historyListCursor) {
        IncidentHeaderListCursorAdapter headerListAdapter = new IncidentHeaderListCursorAdapter(getActivity(), historyListCursor);
        lstIncidentHistory.setAdapter(headerListAdapter);
        // The history label is hidden when the list is empty and shown otherwise.
        if (lstIncidentHistory.getCount() == 0) {
            txtHistoryHeader.setVisibility(View.GONE);
        } else {
            txtHistoryHeader.setVisibility(View.VISIBLE);
        }
        CommonFunctions.setDynamicHeight(lstIncidentHistory);
    }

    /**
     * Replaces the adapter with the current chapters from the local database and selects the first
     * entry. The selection callback this causes is skipped only while isSpinnerFirst is true.
     */
    private void loadIncidentTypes() {
        chaptersList = new ArrayList<>();
        chaptersList = incidentReportDAO.fetchChaptersList();
        incidentTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, chaptersList);
        spnIncidentType.setAdapter(incidentTypeAdapter);
        spnIncidentType.setSelection(0);
    }

    /**
     * The order of these lists sets the indexes used in setLatAndLon and loadIncidentDetails:
     * index 0 is N or E, index 1 is S or W.
     */
    private void loadDirections() {
        ArrayList<String> LatDirList = new ArrayList<>();
        LatDirList.add(0, "N");
        LatDirList.add(1, "S");
        ArrayAdapter latDirAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, LatDirList);
        spnLatDir.setAdapter(latDirAdapter);
        spnLatDir.setSelection(0);

        ArrayList<String> LongDirList = new ArrayList<>();
        LongDirList.add(0, "E");
        LongDirList.add(1, "W");
        ArrayAdapter longDirAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, LongDirList);
        spnLongDir.setAdapter(longDirAdapter);
        spnLongDir.setSelection(0);
    }

    /**
     * Shows the calendar's date as dd-MMM-yyyy with US month names, and writes the DATE column
     * from CommonFunctions.getCurrentDateWithTime.
     */
    private void updateLabel() {
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edtDate.setText(sdf.format(calendar.getTime()).toString());
        incidentReportDAO.updateIncidentHeaderData("DATE", CommonFunctions.getCurrentDateWithTime(),
                sessionManager.getVslObjID(), headerId);
    }

    /**
     * Downloads the user's incident history and drives the first load of the form. The steps
     * inside the try run in order, and an exception stops the rest. In both the success and error
     * paths, the refresh indicator is stopped and the layout disabled.
     */
    private void fetchIncidentHistory() {
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(sessionManager.getUserID()));
            params.put("DeviceId", String.valueOf(sessionManager.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        Log.d("URLS", AppConfig.URL_FETCH_INCIDENT_HISTORY);
        Log.d("params", params.toString());
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_FETCH_INCIDENT_HISTORY, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObj) {
                try {
                    // Headers are stored first so the history list and the header lookups below
                    // read the downloaded rows.
                    incidentReportDAO.insertIncidentHeaderData(jObj, 0);
                    // Types are loaded before anything below reads the selected incident type.
                    loadIncidentTypes();
                    loadIncidentHistoryList(incidentReportDAO.fetchIncidentHistory());
                    // When not opened for a specific incident, the session vessel's header is
                    // found or created and edit mode is set. Otherwise the requested header is
                    // opened, its vessel becomes the session vessel, and its details are
                    // downloaded.
                    if (!isDirect) {
                        setVesselDetails();
                        isEdit = true;
                    } else {
                        incidentHeader = incidentReportDAO.fetchHeaderDetails(headerId);
                        vesselObjID = incidentHeader.getString(incidentHeader.
                                getColumnIndexOrThrow("VESSEL_OBJECT_ID"));
                        mSearchCustomControl.setText(homeDBHelper.getVesselName(vesselObjID, sessionManager.getOwnerID()));
                        sessionManager.setVslObjID(vesselObjID);
                        fetchAndInsertIncidentDetails();
                    }
                    // Runs right after either branch. The details request queued above answers
                    // later and can reload the form again when it does.
                    loadInicidentReportData(true, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                swipeContainer.setRefreshing(false);
                swipeContainer.setEnabled(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                swipeContainer.setRefreshing(false);
                swipeContainer.setEnabled(false);
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                250000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * Downloads the questions, answers and notification entries for headerId and saves both to
     * SQLite. It then uses incidentHeader to decide whether to show the incident here or hand it
     * to the summary screen. The dialog is hidden on success, on error and when an exception is
     * caught.
     */
    private void fetchAndInsertIncidentDetails() {
        pDialog.setMessage("Loading..");
        showDialog();
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(sessionManager.getUserID()));
            params.put("IncidentId", String.valueOf(headerId));
            params.put("DeviceId", String.valueOf(sessionManager.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("url", AppConfig.URL_FETCH_INCIDENT_DETAILS);
        Log.d("obj", params.toString());
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_FETCH_INCIDENT_DETAILS, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObj) {
                try {
                    incidentReportDAO.insertQuesAnsData(jObj);
                    incidentReportDAO.insertNotificationData(jObj);
                    // incidentHeader must sit on the row of the requested incident, because its
                    // INC_CREATED_BY_ID and ID are read from the current position.
                    loadSelectedVesselDetails(incidentHeader);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideDialog();
                }
                hideDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                hideDialog();
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                250000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * Picker result: the date is shown through CommonFunctions.convertDateToString, and exactly
     * that text is saved as DATE. Cancelling changes nothing.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            edtDate.setText( CommonFunctions.convertDateToString(date));
            incidentReportDAO.updateIncidentHeaderData("DATE", edtDate.getText().toString(),
                    sessionManager.getVslObjID(), headerId);
        }

        @Override
        public void onDateTimeCancel() {
        }

    };

    private SimpleDateFormat mFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm a");

    /**
     * An incident created by the current user is loaded read-only here. Any other incident
     * replaces this fragment with IncidentSummaryFragment for the cursor's ID, on the back stack.
     */
    private void loadSelectedVesselDetails(Cursor cr) {
        if (sessionManager.getUserID() == cr.getInt(cr.getColumnIndexOrThrow("INC_CREATED_BY_ID"))) {
            loadInicidentReportData(false, headerId);
            disableHeaderData();
        } else {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Bundle args = new Bundle();
            IncidentSummaryFragment incidentSummaryFragment = new IncidentSummaryFragment();
            args.putInt("HeaderId", cr.getInt(cr.getColumnIndexOrThrow("ID")));
            args.putBoolean("isDirect", true);
            incidentSummaryFragment.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.container, incidentSummaryFragment, "SummaryFragment").addToBackStack(null).commit();
        }
    }

    /**
     * Both helpers check isShowing first, so repeated calls are harmless, such as the second
     * hideDialog after a caught exception.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        // The action bar title is the sixth entry of nav_drawer_items.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                getResources().getStringArray(R.array.nav_drawer_items)[5]);
        // A new header is created only when the session vessel differs from the one last seen and
        // no header has been loaded. String.matches treats the session value as a regular
        // expression over the whole string, so for digit-only ids it acts as equality. An empty
        // previous id means no vessel was set before, so the types are loaded first.
        if (!vesselObjID.matches(sessionManager.getVslObjID()) && incidentHeader == null) {
            enableHeaderData();
            if(vesselObjID.isEmpty()) {
                loadIncidentTypes();
            }
            vesselObjID = sessionManager.getVslObjID();
            incidentReportDAO.insertIncidentReportHeader(sessionManager.getVslObjID(), CommonFunctions.getCurrentDateWithTime());
            loadInicidentReportData(true, 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu, so this screen adds no options items.
        menu.clear();
    }


    @Override
    public void onClick(View v) {

        // Only edtDate uses this click listener. The picker opens at the current time rather than
        // the field's value, and its latest allowed date comes from
        // CommonFunctions.getMaxDateForIncident.
        new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                .setListener(listener)
                .setInitialDate(new Date())
                .setMaxDate(CommonFunctions.getMaxDateForIncident())
                .build()
                .show();
    }
}
