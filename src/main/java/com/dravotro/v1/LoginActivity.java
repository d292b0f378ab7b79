/*
 * Signs the user in: the button handler checks both fields, then checkLogin posts the name,
 * password and the session's device id as JSON and shows a progress dialog until Volley answers.
 * When CommonEntity.TransactionStatus is "Y", the session is cleared except for the device id, the
 * profile and admin structure are stored, the login flag is set and HomeActivity replaces this
 * screen. Any other answer shows the server's message, and a request error shows the no-internet
 * text. Both listeners hide the dialog before doing anything else.
 */
package com.dravotro.v1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

import helperClass.CommonFunctions;
import helperClass.HttpsTrustManager;
import helperClass.JsonUTF8Request;
import helperClass.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.IncidentReportDAO;

/**
 * Sign-in screen. A successful login replaces the previous session with the user's profile,
 * stores the admin structure and opens HomeActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText edtUserName, edtPassword;
    private Button btnLogin;
    private ProgressDialog pDialog;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        session = new SessionManager(getApplicationContext());

        pDialog = new ProgressDialog(this);
        // Not cancelable, so back or an outside touch cannot dismiss it while a login is pending.
        pDialog.setCancelable(false);

        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed; a password of spaces passes the empty check and
                // is sent as typed.
                String userName = edtUserName.getText().toString().trim();
                String password = edtPassword.getText().toString();

                // Both fields are required before anything is sent.
                if (userName.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter the user name and password.", Toast.LENGTH_LONG).show();
                } else {
                    checkLogin(userName, password);
                }
            }
        });
    }

    /**
     * Posts the credentials with the session's device id. The login is sent on its own queue, not
     * through AppController, so the same credentials can be sent again at once.
     */
    private void checkLogin(String userName, String password) {
        pDialog.setMessage("Logging in ...");
        showDialog();

        JSONObject params = new JSONObject();
        try {
            params.put("UserName", userName);
            params.put("Password", password);
            params.put("DeviceId", String.valueOf(session.getDeviceID()));
        } catch (JSONException e) {
            // A failure here is only logged; the request is still sent with whatever fields were
            // put.
            e.printStackTrace();
        }

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        HttpsTrustManager.installPlatformTrustManager();

        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.POST, AppConfig.URL_LOGIN, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                hideDialog();
                CommonFunctions commonFunctions = new CommonFunctions(getApplicationContext());
                // A missing CommonEntity counts as a failed login, since the status then reads as
                // "N".
                if (commonFunctions.isTranscationStatus(jObj)) {
                    try {
                        // The device id belongs to the device, not to the previous user, so it is
                        // kept across the clear.
                        String deviceId = session.getDeviceID();
                        session.clearSessionVariables();
                        session.setDeviceID(deviceId);

                        // ProfileModel stores the user, the selected owner and the profile image
                        // in the session.
                        JSONObject userProfile = jObj.getJSONObject("UserProfile");
                        // The constructor is called only for what it stores in the session; the
                        // object is not kept.
                        new ProfileModel(getApplicationContext(),
                                userProfile.getString("Id"),
                                userProfile.getString("Name"),
                                userProfile.getString("Image"),
                                userProfile.getString("SelectedOwnerID"));

                        IncidentReportDAO incidentReportDAO = new IncidentReportDAO(getApplicationContext());
                        incidentReportDAO.insertAdminStructure(jObj);

                        // Reached only after every profile field was read, so a partial answer
                        // never marks the user as logged in.
                        session.setLogin(true);
                        // Makes the dashboard load the home data on its first resume.
                        session.setIsAppUpdated(true);

                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so back from
                        // HomeActivity does not return here.
                        finish();
                    } catch (JSONException e) {
                        // A missing UserProfile field lands here after the session was already
                        // cleared: the user stays on this screen with the old session gone and no
                        // login flag.
                        e.printStackTrace();
                    }
                } else {
                    // getCommonEntityMessage returns "" when there is no message, which shows an
                    // empty toast.
                    Toast.makeText(getApplicationContext(), CommonFunctions.getCommonEntityMessage(jObj), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                hideDialog();
                // Every Volley error, server errors included, is shown as the no-internet text.
                Toast.makeText(getApplicationContext(), AppConfig.NO_INTERNET, Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(strReq);
    }

    /**
     * The isShowing guard lets callers show the dialog without checking its state first.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismissing only a shown dialog keeps a second hide from acting on a closed dialog.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
