/*
 * Stores a contact directory sent by the server in the local incident-report SQLite database and
 * reads it back as group lists, contact lists, contact details and per-report notification
 * choices. The no-argument insertContactDetails posts the user and device ids with Volley. On
 * reply, it clears the contact tables through deleteContactEntries and refills them by passing the
 * same JSON object to one insert method per table. Queries join ContactsGroup,
 * ContactsGroupMapping, ContactsList, ContactDetails, FieldsList and AdminStructure. The
 * notification query also joins IncidentNotification, whose rows insertOrUpdateNotificationDetails
 * writes for each report and mapping.
 */
package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravotro.v1.AppConfig;

import helperClass.AppController;
import helperClass.SessionManager;

import incidentreport.ContactsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDirectoryDAO {

    private static final String COMMA_SEP = ",";
    /**
     * Shared by every query and insert here; each method opens its own database handle from it,
     * and most close that handle before returning.
     */
    IncidentReportDBHelper incidentReportDBHelper;
    /**
     * Supplies the vessel object id used by the unfiltered group and notification queries.
     */
    SessionManager sessionManager;
    Context mContext;

    public ContactDirectoryDAO(Context context) {
        incidentReportDBHelper = new IncidentReportDBHelper(context);
        sessionManager = new SessionManager(context);
        mContext = context;
    }

    /**
     * Copies each element of the AdminStructure array into the AdminStructure table as one row,
     * with every field stored as the string that JSONObject.getString returns, numbers included.
     * The download callback in this class does not call it.
     */
    public void insertAdminStructure(JSONObject jObj) {

        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            // JSONObject.get throws when the key is absent, which the catch swallows; a JSON null
            // value equals null under JSONObject.NULL.equals, so in both cases the table is left
            // untouched.
            if (!jObj.get("AdminStructure").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("AdminStructure");
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);

                    ContentValues values = new ContentValues();
                    values.put("ID", jsonObject.getString("ID").toString());
                    values.put("CODE", jsonObject.getString("CODE").toString());
                    values.put("NAME", jsonObject.getString("NAME").toString());
                    values.put("RECORD_TYPE", jsonObject.getString("RECORD_TYPE").toString());
                    values.put("SORT_ORDER", jsonObject.getString("SORT_ORDER").toString());
                    values.put("APPLICABLE_OFFICE_VESSEL", jsonObject.getString("APPLICABLE_OFFICE_VESSEL").toString());
                    // The inserts are not wrapped in a transaction: if a later element lacks one
                    // of the fields, getString throws, the loop stops, and the rows already
                    // inserted stay. A failed insert returns -1 instead of throwing, so that row
                    // is skipped without notice.
                    db.insert("AdminStructure", "", values);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Same pattern for ContactsGroup; COUNT arrives as a string here and is read back with getInt
     * by fetchAllContactGroups.
     */
    public void insertContactsGroup(JSONObject jObj) {

        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            if (!jObj.get("ContactsGroup").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("ContactsGroup");
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);

                    ContentValues values = new ContentValues();
                    values.put("ID", jsonObject.getString("ID").toString());
                    values.put("CODE", jsonObject.getString("CODE").toString());
                    values.put("NAME", jsonObject.getString("NAME").toString());
                    values.put("COUNT", jsonObject.getString("COUNT").toString());
                    values.put("PARENT_ID", jsonObject.getString("PARENT_ID").toString());
                    db.insert("ContactsGroup", "", values);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * ContactsList rows are matched to mappings on both ID and TYPE_CODE in the queries below, so
     * a contact is identified by that pair.
     */
    public void insertContactsList(JSONObject jObj) {

        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            if (!jObj.get("ContactsList").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("ContactsList");
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);

                    ContentValues values = new ContentValues();
                    values.put("ID", jsonObject.getString("ID").toString());
                    values.put("NAME", jsonObject.getString("NAME").toString());
                    values.put("TYPE_CODE", jsonObject.getString("TYPE_CODE").toString());
                    values.put("SUB_TITLE", jsonObject.getString("SUB_TITLE").toString());
                    db.insert("ContactsList", "", values);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * FieldsList links a contact detail (FIELD_ID) to an AdminStructure group (FIELD_GROUP_ID),
     * whose CODE decides whether a value counts as phone or mail in fetchNotifyContactList.
     */
    public void insertFieldsList(JSONObject jObj) {

        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            if (!jObj.get("FieldsList").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("FieldsList");
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                    ContentValues values = new ContentValues();
                    values.put("ID", jsonObject.getString("ID").toString());
                    values.put("CODE", jsonObject.getString("CODE").toString());
                    values.put("NAME", jsonObject.getString("NAME").toString());
                    values.put("FIELD_GROUP_ID", jsonObject.getString("FIELD_GROUP_ID").toString());
                    db.insert("FieldsList", "", values);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Only rows with IS_DEFAULT equal to 'Y' take part in the notification query, while
     * fetchContactDetails shows every row of a contact.
     */
    public void insertContactDetails(JSONObject jObj) {

        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            if (!jObj.get("ContactDetails").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("ContactDetails");
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                    ContentValues values = new ContentValues();
                    values.put("CONTACT_ID", jsonObject.getString("CONTACT_ID").toString());
                    values.put("TYPE_CODE", jsonObject.getString("TYPE_CODE").toString());
                    values.put("FIELD_ID", jsonObject.getString("FIELD_ID").toString());
                    values.put("VALUE", jsonObject.getString("VALUE").toString());
                    values.put("IS_DEFAULT", jsonObject.getString("IS_DEFAULT").toString());
                    db.insert("ContactDetails", "", values);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Delegates to a fresh IncidentReportDBHelper built from the stored context; in a refresh it
     * must run before the inserts, since none of them removes existing rows.
     */
    public void deleteContactEntries() {
        IncidentReportDBHelper incidentDBHelper = new IncidentReportDBHelper(mContext);
        incidentDBHelper.deleteContactEntries();
    }

    /**
     * Each mapping places a contact (REF_ROW_ID with CONTACT_TYPE_CODE) under a group. The queries
     * below join on PARENT_GROUP_ID in some places and on CONTACT_GROUP_ID in others, and
     * VESSEL_OBJECT_ID limits unfiltered results to the current vessel or to mappings without one.
     */
    public void insertContactsGroupMapping(JSONObject jObj) {

        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            if (!jObj.get("ContactsGroupMapping").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("ContactsGroupMapping");
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                    ContentValues values = new ContentValues();
                    values.put("ID", jsonObject.getString("ID").toString());
                    values.put("VESSEL_OBJECT_ID", jsonObject.getString("VESSEL_OBJECT_ID").toString());
                    values.put("REF_ROW_ID", jsonObject.getString("REF_ROW_ID").toString());
                    values.put("PARENT_GROUP_ID", jsonObject.getString("PARENT_GROUP_ID").toString());
                    values.put("CONTACT_GROUP_ID", jsonObject.getString("CONTACT_GROUP_ID").toString());
                    values.put("CONTACT_TYPE_CODE", jsonObject.getString("CONTACT_TYPE_CODE").toString());
                    values.put("STRUCTURE", jsonObject.getString("STRUCTURE").toString());
                    db.insert("ContactsGroupMapping", "", values);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    //To fetch list of contact group from db
    public ArrayList<ContactsModel> fetchContactGroups(String filter) {
        // Returns groups reached through a mapping's PARENT_GROUP_ID, sorted by name, one entry
        // per group; on any exception the list built so far is returned. filter must not be null,
        // since isEmpty is called on it.
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        String selectQuery;
        Cursor cursor = null;
        ArrayList<ContactsModel> contactGroupArrayList = new ArrayList<>();
        String whereclause = "";
        String[] selectionArgs = null;
        if (filter.isEmpty()) {
            // SQL's AND binds before OR, so this keeps rows where either PARENT_ID is -1 and the
            // mapping has no vessel id, or the mapping's vessel id equals the session's.
            whereclause = " WHERE CON_GROUP.PARENT_ID=-1 AND IFNULL(CON_GROUP_MAP.VESSEL_OBJECT_ID,'') = '' OR  CON_GROUP_MAP.VESSEL_OBJECT_ID=" + sessionManager.getVslObjID();
        } else {
            whereclause = " WHERE ( CON_GROUP_MAP.STRUCTURE LIKE ? OR CON_LIST.NAME LIKE ? OR CON_LIST.SUB_TITLE LIKE ?)";
            // The filter goes in as bound arguments, so it needs no quoting; for filter "port"
            // each of the three LIKE tests gets "%port%", which matches the text anywhere in the
            // column, ignoring ASCII case as SQLite's LIKE does by default.
            String pattern = "%" + filter + "%";
            selectionArgs = new String[]{pattern, pattern, pattern};
        }
        try {
            selectQuery = "SELECT DISTINCT  CON_GROUP.ID, CON_GROUP.NAME FROM ContactsGroup CON_GROUP " +
                    " INNER JOIN ContactsGroupMapping CON_GROUP_MAP " +
                    " ON CON_GROUP.ID= CON_GROUP_MAP.PARENT_GROUP_ID" +
                    " LEFT JOIN ContactsList CON_LIST " +
                    " ON CON_GROUP_MAP.REF_ROW_ID= CON_LIST.ID" + whereclause + " ORDER BY CON_GROUP.NAME";
            // selectionArgs stays null when the where clause has no placeholders.
            cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {
                do {
                    ContactsModel obj = new ContactsModel(cursor.getInt(cursor
                            .getColumnIndexOrThrow("ID")),
                            cursor.getString(cursor
                                    .getColumnIndexOrThrow("NAME")));
                    contactGroupArrayList.add(obj);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return contactGroupArrayList;
    }

    //To fetch list of contact group from db
    public ArrayList<ContactsModel> fetchAllContactGroups(String filter) {
        // Unlike fetchContactGroups, groups are joined on CONTACT_GROUP_ID with LEFT JOINs and
        // carry COUNT, so with an empty filter every stored group is returned, even one without
        // mappings.
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        String selectQuery;
        Cursor cursor = null;
        ArrayList<ContactsModel> contactGroupArrayList = new ArrayList<>();
        String whereclause = "";
        String[] selectionArgs = null;
        if (filter.isEmpty()) {
            whereclause = "";
        } else {
            // Because the LIKE tests read columns from the left-joined tables, a filter drops
            // groups that have no matching mapping or contact.
            whereclause = " WHERE ( CON_GROUP_MAP.STRUCTURE LIKE ? OR CON_LIST.NAME LIKE ? OR CON_LIST.SUB_TITLE LIKE ?)";
            String pattern = "%" + filter + "%";
            selectionArgs = new String[]{pattern, pattern, pattern};
        }
        try {
            // The search condition needs the mappings and contacts of each group; DISTINCT keeps
            // one row per group.
            selectQuery = "SELECT DISTINCT  CON_GROUP.ID, CON_GROUP.NAME,  CON_GROUP.COUNT FROM ContactsGroup CON_GROUP " +
                    " LEFT JOIN ContactsGroupMapping CON_GROUP_MAP " +
                    " ON CON_GROUP.ID= CON_GROUP_MAP.CONTACT_GROUP_ID" +
                    " LEFT JOIN ContactsList CON_LIST " +
                    " ON CON_LIST.ID= CON_GROUP_MAP.REF_ROW_ID AND CON_GROUP_MAP.CONTACT_TYPE_CODE = CON_LIST.TYPE_CODE" +
                    whereclause + " ORDER BY CON_GROUP.NAME";
            cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {
                do {
                    // Uses the three-argument ContactsModel constructor; COUNT was stored from a
                    // JSON string and getInt converts it, giving 0 for non-numeric text.
                    ContactsModel obj = new ContactsModel(cursor.getInt(cursor
                            .getColumnIndexOrThrow("ID")),
                            cursor.getString(cursor
                                    .getColumnIndexOrThrow("NAME")),
                            cursor.getInt(cursor
                                    .getColumnIndexOrThrow("COUNT")));
                    contactGroupArrayList.add(obj);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return contactGroupArrayList;
    }

    //To fetch list of contact lists from db
    public Cursor fetchContactList(int contactGroupId) {
        // Returns an open cursor and leaves the database open so the caller can read it; the
        // caller must close the cursor, and null comes back on an exception.
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        String selectQuery;

        Cursor cursor = null;

        try {
            // contactGroupId 0 makes the first test read "0 =0", which holds for every row, so all
            // contacts are listed; for 5 it reads "5 =0 OR CON_GROUP_MAP.CONTACT_GROUP_ID=5",
            // keeping only that group's contacts.
            selectQuery = "SELECT DISTINCT CON.ID, CON.NAME, CON.SUB_TITLE, CON.TYPE_CODE FROM ContactsGroupMapping CON_GROUP_MAP " +
                    " INNER JOIN ContactsList CON " +
                    " ON CON.ID= CON_GROUP_MAP.REF_ROW_ID AND CON_GROUP_MAP.CONTACT_TYPE_CODE = CON.TYPE_CODE" +
                    " WHERE  " + contactGroupId + " =0 OR   CON_GROUP_MAP.CONTACT_GROUP_ID=" + contactGroupId +
                    " ORDER BY CON.NAME";
            cursor = db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor fetchNotifyContactList(int headerId, String filter) {
        // Lists group mappings with their contact, the contact's default detail and this report's
        // notification flags. It has no catch, so a query error reaches the caller.
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        String selectQuery;
        String whereclause = "";
        String[] selectionArgs = null;

        // Without a filter, rows are limited to mappings with no vessel id or with the session's
        // vessel id.
        if (filter.isEmpty()) {
            whereclause = " WHERE IFNULL(CON_GROUP_MAP.VESSEL_OBJECT_ID,'') = '' OR CON_GROUP_MAP.VESSEL_OBJECT_ID=" + sessionManager.getVslObjID();
        } else {
            // A filter matches contact name, subtitle or parent group name instead, with no vessel
            // limit.
            whereclause = " WHERE (CON.NAME LIKE ? OR CON.SUB_TITLE LIKE ? OR CON_GROUP.NAME LIKE ?)";
            String pattern = "%" + filter + "%";
            selectionArgs = new String[]{pattern, pattern, pattern};
        }
        // IS_SMS and IS_EMAIL read 'Y' if either the previous or the current flag is 'Y'.
        // SMS_DISABLE is 'N' only when the default detail belongs to the PH field group, has a
        // non-empty value and SMS was not previously sent; any other case, including a contact
        // already sent an SMS, gives 'Y'. EMAIL_DISABLE does the same with MAIL. The
        // IncidentNotification join is limited to headerId, so flags from other reports never
        // show, and a contact with several default details gives one row per value.
        selectQuery = "SELECT DISTINCT " +
                " CON_GROUP_MAP.ID AS GROUP_MAPPING_ID , " +
                "CON_GROUP_MAP.REF_ROW_ID AS REF_ROW_ID , " +
                "CON.NAME AS CONTACT_NAME , " +
                "CON.SUB_TITLE AS DESIGNATION , " +
                "CON.TYPE_CODE AS TYPE_CODE , " +
                "CON_DET.VALUE AS VALUE , " +
                "NOTI.IS_SMS_PREVIOUS AS SMS_PREVIOUS , " +
                "NOTI.IS_EMAIL_PREVIOUS AS EMAIL_PREVIOUS , " +
                "CASE WHEN (NOTI.IS_SMS_PREVIOUS = 'Y' OR NOTI.IS_SMS = 'Y' ) THEN 'Y'  ELSE 'N'  END IS_SMS, " +
                "CASE WHEN (NOTI.IS_EMAIL_PREVIOUS = 'Y' OR NOTI.IS_EMAIL = 'Y' ) THEN 'Y' ELSE 'N'  END IS_EMAIL, " +
                "CASE WHEN (ADMIN.CODE= 'PH' AND IFNULL(CON_DET.VALUE,'') <>'' AND  IFNULL(NOTI.IS_SMS_PREVIOUS,'N') = 'N') THEN 'N' ELSE 'Y' END SMS_DISABLE, " +
                "CASE WHEN (ADMIN.CODE= 'MAIL' AND IFNULL(CON_DET.VALUE,'') <>'' AND  IFNULL(NOTI.IS_EMAIL_PREVIOUS,'N') = 'N')  THEN 'N' ELSE 'Y' END EMAIL_DISABLE, " +
                "CON_GROUP_MAP.PARENT_GROUP_ID AS PARENT_GROUP_ID " +
                " FROM ContactsGroupMapping CON_GROUP_MAP " +
                " LEFT JOIN IncidentNotification NOTI " +
                " ON CON_GROUP_MAP.ID = NOTI.GROUP_MAPPING_ID AND INCIDENT_REPORT_ID = " + headerId +
                " LEFT JOIN ContactsList CON " +
                " ON CON.ID= CON_GROUP_MAP.REF_ROW_ID AND CON_GROUP_MAP.CONTACT_TYPE_CODE = CON. TYPE_CODE" +
                " LEFT JOIN ContactDetails CON_DET " +
                " ON CON_DET.CONTACT_ID= CON.ID AND CON_DET.TYPE_CODE= CON.TYPE_CODE AND CON_DET.IS_DEFAULT = 'Y'" +
                " LEFT JOIN FieldsList FIELD_LIST " +
                " ON FIELD_LIST.ID= CON_DET.FIELD_ID" +
                " LEFT JOIN AdminStructure ADMIN " +
                " ON ADMIN.ID= FIELD_LIST.FIELD_GROUP_ID AND (ADMIN.CODE='PH' OR ADMIN.CODE='MAIL')" +
                " LEFT JOIN ContactsGroup CON_GROUP " +
                " ON CON_GROUP.ID= CON_GROUP_MAP.PARENT_GROUP_ID" + whereclause +
                " ORDER BY CON_GROUP_MAP.PARENT_GROUP_ID, CON.NAME, CON_GROUP_MAP.ID, CON_GROUP_MAP.VESSEL_OBJECT_ID";
        // Rows come grouped by PARENT_GROUP_ID, as NotifyFragment.createChildList needs. The caller
        // closes the cursor.
        return db.rawQuery(selectQuery, selectionArgs);
    }

    /**
     * Returns an open cursor over every detail of one contact and type code, sorted by its field
     * group's SORT_ORDER; the _id column holds contactId, so all rows share one _id. typeCode is
     * bound as an argument, and a null typeCode becomes the text "null". The caller closes the
     * cursor; null comes back on an exception.
     */
    public Cursor fetchContactDetails(int contactId, String typeCode) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        String selectQuery;
        Cursor cursor = null;

        try {
            selectQuery = "SELECT " + contactId
                    + " _id,  CON.VALUE, CON.IS_DEFAULT, FGL.CODE, FL.NAME FROM ContactDetails CON " +
                    " LEFT JOIN FieldsList FL " +
                    " ON FL.ID= CON.FIELD_ID" +
                    " LEFT JOIN AdminStructure FGL " +
                    " ON FGL.ID= FL.FIELD_GROUP_ID" +
                    " WHERE CON.CONTACT_ID=" + contactId + " AND CON.TYPE_CODE = ?" +
                    " ORDER BY FGL.SORT_ORDER";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(typeCode)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Delegates to IncidentReportDBHelper.deleteAllEntries through a new helper instance.
     */
    public void deleteAllEntries() {
        IncidentReportDBHelper incidentDBHelper = new IncidentReportDBHelper(mContext);
        incidentDBHelper.deleteAllEntries();
    }

    /**
     * Looks for an IncidentNotification row with this headerId and the model's mapping id, updates
     * it if found and inserts one otherwise, so repeated calls for the same pair add no rows. Both
     * branches write 'N' to the previous flags, so afterwards the disable columns of
     * fetchNotifyContactList depend only on the contact's default detail.
     */
    public void insertOrUpdateNotificationDetails(int headerId, ContactsModel contactsModel) {

        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();

        String selectQuery = " SELECT INCIDENT_REPORT_ID FROM IncidentNotification WHERE GROUP_MAPPING_ID = " + contactsModel.getContactGroupMappingId() + " AND INCIDENT_REPORT_ID = " + headerId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();

            values.put("IS_SMS_PREVIOUS", "N");
            values.put("IS_EMAIL_PREVIOUS", "N");

            values.put("IS_SMS", contactsModel.getIsSms());
            values.put("IS_EMAIL", contactsModel.getIsEmail());

            // The update matches the same pair as the lookup; REF_ROW_ID is set only when the row
            // is inserted.
            db.update("IncidentNotification", values, "INCIDENT_REPORT_ID=?  AND GROUP_MAPPING_ID=? ", new String[]{String.valueOf(headerId), String.valueOf(contactsModel.getContactGroupMappingId())});
        } else {
            ContentValues values = new ContentValues();

            values.put("INCIDENT_REPORT_ID", Integer.valueOf(headerId));
            values.put("REF_ROW_ID", Integer.valueOf(contactsModel.getRefRowId()));
            values.put("GROUP_MAPPING_ID", Integer.valueOf(contactsModel.getContactGroupMappingId()));

            values.put("IS_SMS_PREVIOUS", "N");
            values.put("IS_EMAIL_PREVIOUS", "N");

            values.put("IS_SMS", contactsModel.getIsSms());
            values.put("IS_EMAIL", contactsModel.getIsEmail());
            db.insert("IncidentNotification", "", values);
        }
        cursor.close();
    }

    /**
     * This overload takes no arguments and refreshes the directory from the server; the request
     * runs asynchronously, so the method returns before any data is stored.
     */
    public void insertContactDetails() {
        SessionManager sessionManager = new SessionManager(mContext);
        JSONObject params = new JSONObject();
        try {
            // The user id is sent as a string, and the device id as the session returns it.
            params.put("UserId", String.valueOf(sessionManager.getUserID()));
            params.put("DeviceId", sessionManager.getDeviceID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("url", AppConfig.URL_FETCH_CONTACTS);
        Log.d("params", params.toString());
        // The app's one request queue.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.POST, AppConfig.URL_FETCH_CONTACTS,
                params,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jObj) {
                        try {
                            // Order matters: deleteContactEntries clears old rows first so the
                            // inserts do not duplicate them. Each insert catches its own
                            // exceptions, so a missing or malformed section leaves that table with
                            // whatever rows it got, and the following sections still load.
                            // insertAdminStructure is not called here.
                            deleteContactEntries();
                            insertContactsGroup(jObj);

                            insertContactsList(jObj);

                            insertFieldsList(jObj);

                            insertContactDetails(jObj);
                            insertContactsGroupMapping(jObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            // On a network or server error nothing is deleted, so the stored directory stays as it
            // was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The first attempt may wait up to 250000 ms, and one retry is allowed; Volley adds
        // timeout times multiplier on each retry, so with 1.0 the retry waits up to 500000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, 1, 1.0f));
        requestQueue.add(strReq);
    }
}
