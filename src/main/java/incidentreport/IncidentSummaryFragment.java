/*
 * Shows a read-only summary of one incident report, with its answers and the contacts to notify,
 * and lets the user submit a report that has not been sent. onCreateView reads HeaderId, isDirect
 * and fromNotifyFragment from the arguments and builds the views and helpers. It then posts a
 * runnable that picks the mode, sets reportedBy and calls showSummary. Submit asks for
 * confirmation, then buildJson collects arrays from IncidentReportDAO and submitJsonData POSTs
 * them with Volley. On success, submitJsonData stores the server's header locally and replaces
 * this screen with IncidentReportFragment.
 */
package incidentreport;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravotro.v1.AppConfig;
import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;

import helperClass.AppController;
import helperClass.CommonFunctions;
import helperClass.SessionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.IncidentReportDAO;
import sqlHelper.VesselPositionsDBHelper;

public class IncidentSummaryFragment extends Fragment {
    View view;
    CommonFunctions commonFunctions;
    SessionManager sessionManager;
    ProgressDialog progressDialog;
    ListView lstSummary, lstNotify;
    Button btnSubmit;
    IncidentReportDAO incidentReportDAO;
    /**
     * Local id of the report header used for every DAO lookup and stored back after submission; 0
     * when the arguments carry no HeaderId.
     */
    int headerId;
    ImageView imgEdit;
    ArrayList<String> incidentData;
    IncidentSummaryAdapter incidentSummaryAdapter;
    /**
     * Passed to fetchIncidentSummaryDetails; it comes either from the stored header's
     * INC_CREATED_BY or from the logged-in user's name.
     */
    String reportedBy;
    private SwipeRefreshLayout swipeContainer;
    VesselPositionsDBHelper vesselPositionsDBHelper;
    /**
     * Together these choose the display mode in the posted runnable; isDirect alone also chooses
     * the payload shape in buildJson and the endpoint in submitJsonData.
     */
    boolean isDirect = false, fromNotifyFragment = false;
    LinearLayout linNotifySummary;
    NotificationSummaryAdapter notificationSummaryAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.incident_summary, container, false);

        // newInstance passes an empty bundle, so extras is non-null but getInt and getBoolean
        // return their defaults of 0 and false.
        Bundle extras = getArguments();

        if (extras != null) {
            headerId = extras.getInt("HeaderId");
            isDirect = extras.getBoolean("isDirect");
            fromNotifyFragment = extras.getBoolean("fromNotifyFragment");
        }

        ((ImageView) view.findViewById(R.id.imgBackground)).setAlpha(20);
        lstSummary = (ListView) view.findViewById(R.id.lstSummary);
        imgEdit = (ImageView) view.findViewById(R.id.imgEdit);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // The runnable is posted rather than run inline, so it runs after onCreateView returns. By
        // then incidentReportDAO, sessionManager, btnSubmit and the footer views assigned below
        // exist; running it now would dereference null fields.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
                // Example: isDirect true and fromNotifyFragment false means an already submitted
                // report, so the author comes from the stored header and edit and submit are
                // hidden. Any other combination uses the current user's name and shows both
                // controls.
                if (isDirect && !fromNotifyFragment) {
                    Cursor cursor = incidentReportDAO.fetchHeaderDetails(headerId);
                    // The cursor is read without a move call, so fetchHeaderDetails must return it
                    // already positioned on the header row.
                    reportedBy = cursor.getString(cursor.getColumnIndexOrThrow("INC_CREATED_BY"));
                    cursor.close();
                    setButtonsVisibility("SUBMITTED");
                    showSummary();
                } else {
                    setButtonsVisibility("FROMNOTIFICATION");
                    reportedBy = sessionManager.getUserName();
                    showSummary();
                }
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        incidentReportDAO = new IncidentReportDAO(getActivity());
        commonFunctions = new CommonFunctions(getActivity());
        sessionManager = new SessionManager(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        vesselPositionsDBHelper = new VesselPositionsDBHelper(getActivity());

        // The footer holds the notify list and the submit button; it is added here, before
        // showSummary calls setAdapter in the posted runnable, and false makes it non-selectable.
        final ViewGroup footerView = (ViewGroup) inflater.inflate(R.layout.incident_summary_footer, lstSummary, false);
        linNotifySummary = (LinearLayout) footerView.findViewById(R.id.linNotifySummary);
        lstNotify = (ListView) footerView.findViewById(R.id.lstNotify);
        btnSubmit = (Button) footerView.findViewById(R.id.btnSubmit);
        lstSummary.addFooterView(footerView, null, false);
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the report editor with positionCode IR and both flags false;
                // addToBackStack lets Back return to this summary.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                IncidentReportFragment incidentReportFragment = new IncidentReportFragment();
                Bundle args = new Bundle();
                args.putString("positionCode", "IR");
                args.putBoolean("isDirect", false);
                args.putBoolean("isDelete", false);
                incidentReportFragment.setArguments(args);
                fragmentManager.beginTransaction().replace(R.id.container, incidentReportFragment,
                        "IncidentReportFragment").addToBackStack(null).commit();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the YES button reaches buildJson; NO and dismissing the dialog submit
                // nothing.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Submit Report");
                alert.setMessage("Do you want to proceed with report submission?");
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buildJson();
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
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).onSectionAttached("IR");
    }

    private void showSummary() {
        LinkedHashMap<String, String> summaryList = incidentReportDAO.fetchIncidentSummaryDetails(headerId, reportedBy);
        ArrayList<ContactsModel> notificationSummaryList = incidentReportDAO.fetchNotificationSummaryDetails(headerId);

        // Merge SMS/e-mail flags of entries for the same contact and drop the partial duplicates
        for (int i = 0; i < notificationSummaryList.size(); i++) {
            for (int j = 0; j < notificationSummaryList.size(); j++) {
                ContactsModel cm1 = notificationSummaryList.get(i);
                ContactsModel cm2 = notificationSummaryList.get(j);
                // Example: A (refRowId 5, sms Y, email N) and B (5, N, Y). With i on A, comparing
                // A with itself sets nothing new. Comparing with B sets A's email to Y, and since
                // A is now Y/Y and B has an N, B is removed, leaving one A with both flags. A
                // self-comparison never removes an entry, because reaching the check needs cm1,
                // which is then cm2, to have both flags Y.
                if (cm1.getRefRowId() == cm2.getRefRowId()) {
                    if (cm2.getIsSms().equals("Y")) {
                        cm1.setIsSms("Y");
                    }
                    if (cm2.getIsEmail().equals("Y")) {
                        cm1.setIsEmail("Y");
                    }
                    if (cm1.getIsSms().equals("Y") && cm1.getIsEmail().equals("Y")) {
                        if (cm2.getIsSms().equals("N") || cm2.getIsEmail().equals("N")) {
                            // Removing index j shifts later entries left, so j steps back to
                            // compare the entry moved into its place. Entries where both flags
                            // stay "N" are never merged or dropped.
                            notificationSummaryList.remove(j--);
                        }
                    }
                }
            }
        }

        incidentSummaryAdapter = new IncidentSummaryAdapter(getActivity(), summaryList);
        lstSummary.setAdapter(incidentSummaryAdapter);
        // With no contacts the whole notify block in the footer is hidden; otherwise its list gets
        // its own adapter.
        if (notificationSummaryList.size() == 0) {
            linNotifySummary.setVisibility(View.GONE);
        } else {
            notificationSummaryAdapter = new NotificationSummaryAdapter(getActivity(), notificationSummaryList);
            lstNotify.setAdapter(notificationSummaryAdapter);
            CommonFunctions.setDynamicHeight(lstNotify);
        }
        // Swipe is disabled after the first load, so pulling down never reloads; the summary is
        // built once per view creation.
        swipeContainer.setRefreshing(false);
        swipeContainer.setEnabled(false);
    }

    /**
     * With org.json, put with a null value removes the key, so in direct mode the payload carries
     * no ReportDT at all even though the answers were fetched.
     */
    private void buildJson() {
        JSONObject obj = new JSONObject();
        JSONArray userData = incidentReportDAO.getUserDataJson();
        JSONArray incidentHeaderData = incidentReportDAO.getHeaderDataJson(headerId);
        JSONArray quesAnsList = incidentReportDAO.getQuesAnsJson(headerId);
        JSONArray notifyList = incidentReportDAO.getNotifyListJson(headerId);
        try {
            if (isDirect) {
                obj.put("UserIdentify", userData);
                obj.put("ReportHD", incidentHeaderData);
                obj.put("ReportDT", null);
                obj.put("ReportGroupMapping", notifyList);
            } else {
                obj.put("UserIdentify", userData);
                obj.put("ReportHD", incidentHeaderData);
                obj.put("ReportDT", quesAnsList);
                obj.put("ReportGroupMapping", notifyList);
            }
            // Called inside the try, so a JSONException from any put skips the request entirely
            // and only prints the stack trace, with no message to the user.
            submitJsonData(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE keeps the controls' space in the layout; a status other than the two handled
     * leaves visibility unchanged.
     */
    private void setButtonsVisibility(String status) {
        if (status.equals("SUBMITTED")) {
            imgEdit.setVisibility(View.INVISIBLE);
            btnSubmit.setVisibility(View.INVISIBLE);
        } else if (status.equals("FROMNOTIFICATION")) {
            imgEdit.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
        }
    }

    private void submitJsonData(JSONObject obj) {
        // Not cancelable, so the user is blocked until the success or error listener dismisses it.
        progressDialog.setMessage("Submitting...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        String postUrl = "";
        // isDirect sends to the notification endpoint; otherwise the full report submission
        // endpoint is used.
        if (isDirect) {
            postUrl = AppConfig.URL_SEND_REPORT_NOTIFICATION;
        } else {
            postUrl = AppConfig.URL_SUBMIT_INCIDENT_REPORT;
        }
        android.util.Log.d("url", postUrl);
        android.util.Log.d("params", obj.toString());
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, postUrl, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jObj) {
                        try {
                            if (commonFunctions.isTranscationStatus(jObj)) {
                                sessionManager.setIsAppUpdated(true);
                                // The first returned element is parsed as the server's header id;
                                // a non-numeric value throws NumberFormatException into the catch
                                // below, which skips the dialog and navigation but still closes
                                // the progress dialog.
                                ArrayList<String> incidentHeader = incidentReportDAO.insertIncidentHeaderData(jObj, headerId);
                                if (incidentHeader.size() > 0) {
                                    // Replaces the local header id with the server's id and
                                    // records it against the current vessel from the session.
                                    incidentReportDAO.updateHeaderId(headerId, Integer.parseInt(incidentHeader.get(0)));
                                    vesselPositionsDBHelper.updateVesselPosition(sessionManager.getVslObjID(),
                                            incidentHeader.get(0));
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Submission Report");
                                    builder.setIcon(android.R.drawable.ic_dialog_info);
                                    builder.setMessage("Incident report submitted successfully")
                                            .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            setButtonsVisibility("SUBMITTED");
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            // popBackStack removes the summary's back-stack entry,
                                            // and the editor replaces the container without a new
                                            // entry, so Back no longer returns to this summary.
                                            fragmentManager.popBackStack();
                                            IncidentReportFragment incidentReportFragment = new IncidentReportFragment();
                                            fragmentManager.beginTransaction().replace(R.id.container, incidentReportFragment,
                                                    "IncidentReportFragment").commit();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    // When the response yields no header rows, the screen still
                                    // returns to the editor, but nothing is stored locally and no
                                    // dialog is shown.
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    fragmentManager.popBackStack();
                                    IncidentReportFragment incidentReportFragment = new IncidentReportFragment();
                                    fragmentManager.beginTransaction().replace(R.id.container, incidentReportFragment,
                                            "IncidentReportFragment").commit();
                                }
                            } else {
                                // A failed transaction status shows the server's message and
                                // leaves the user on this screen to try again.
                                Toast.makeText(getActivity(), CommonFunctions.getCommonEntityMessage(jObj), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so success, failure status and any exception
                        // all close the progress dialog.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors close the dialog and tell the user the report was not sent.
                progressDialog.dismiss();
                // Every VolleyError, including timeouts and HTTP error statuses, shows the same
                // no-internet message.
                Toast.makeText(getActivity(), AppConfig.NO_INTERNET, Toast.LENGTH_LONG).show();
            }
        });
        // Timeout 250000 ms with one retry. Volley's DefaultRetryPolicy grows the timeout by the
        // multiplier, so the retry waits 500000 ms, for about 750 s in the worst case, and a
        // timed-out POST is sent a second time.
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, 1, 1.0f));

        requestQueue.add(strReq);
    }

    /**
     * The arguments are empty, so headerId is 0 and both flags are false, which selects the
     * editable, submit-enabled mode.
     */
    public static IncidentSummaryFragment newInstance() {
        IncidentSummaryFragment fragment = new IncidentSummaryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item from the activity's options menu while this fragment shows;
        // setHasOptionsMenu(true) in onCreate is what makes this callback run.
        menu.clear();
    }
}
