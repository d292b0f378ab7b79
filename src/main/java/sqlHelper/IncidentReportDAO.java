/*
 * Keeps a local SQLite store of vessel incident reports. It holds reference tables (chapters,
 * questions, answer-type mapping, admin structure) and, for each incident, a header, its answers
 * and its notification rows. Server JSON is written in by the insert methods, and several of them
 * clear their target table first. insertIncidentReportDetails posts the user and device ids with
 * Volley; when the response arrives it wipes the tables and reloads the reference lists and all
 * headers. The read methods return lists, maps, cursors or JSONArrays built from joined queries,
 * and some attach the separate HomeDb or VesselPositionDb files for vessel names, owners and
 * positions. An incident starts as a header with status 'A', then gets empty answer rows for a
 * chapter, which are filled one at a time.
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravotro.v1.AppConfig;
import com.dravotro.v1.VesselModel;

import helperClass.AppController;
import helperClass.SessionManager;

import incidentreport.ContactsModel;
import incidentreport.IdNameObject;
import incidentreport.QuestionAnswerModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentReportDAO {
    Context mContext;
    /**
     * Every method takes its SQLiteDatabase from this helper through getWritableDatabase or
     * getReadableDatabase, so no handle is kept between calls.
     */
    IncidentReportDBHelper incidentReportDBHelper;
    /**
     * Supplies the user and device ids that are sent to the server and returned by
     * getUserDataJson.
     */
    SessionManager sessionManager;
    private static final String COMMA_SEP = ",";
    /**
     * Written by getJsonArray and by the get*Json and getUserDataJson methods. Each call assigns a
     * new JSONArray, so arrays already returned are not changed later, but the field only refers
     * to the latest one.
     */
    JSONArray resultSet;
    /**
     * The same context builds the database helper and the session, and mContext keeps it for
     * resolving database file paths when HomeDb or VesselPositionDb is attached.
     */
    public IncidentReportDAO(Context context) {
        incidentReportDBHelper = new IncidentReportDBHelper(context);
        mContext = context;
        sessionManager = new SessionManager(mContext);

    }

    /*Different method used to insert data
   * 1.insertChaptersList     --- This is used to insert Chapters list
   * 2.insertQuestionsList    --- This is used to insert Questions list
   * 3.insertAnswerMapping    --- This is used to insert answer type mapping
   * 4.insertIncidentHeaderData --- This is used to insert Incident Header details
   * 5.insertAnswerList         -- This is used to insert Answer list
   * 6.insertNotificationData    -- This is used to insert notification data
   */

    public void insertChaptersList(JSONObject jObj) {
        // Appends one ChaptersList row per element of the ChaptersList array and deletes nothing
        // first. The Volley response handler calls deleteAllEntries before this, so repeated loads
        // do not pile up there.
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            // jObj.get throws if the key is absent, which ends in the catch with nothing inserted.
            // An explicit JSON null equals null under org.json's NULL.equals, so that case is
            // skipped without an exception.
            if (!jObj.get("ChaptersList").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("ChaptersList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    // getString turns numeric JSON values into their text form. A missing key
                    // throws mid-loop, and rows inserted before it stay, since no transaction
                    // wraps the loop.
                    values.put("CHAPTER_ID",
                            jsonObject1.getString("CHAPTER_ID").toString());
                    values.put("QUESTION_SET_ID",
                            jsonObject1.getString("QUESTION_SET_ID").toString());
                    values.put("CODE",
                            jsonObject1.getString("CODE").toString());
                    values.put("DESCRIPTION",
                            jsonObject1.getString("DESCRIPTION").toString());
                    values.put("SORT_ORDER",
                            jsonObject1.getString("SORT_ORDER").toString());
                    // --- Insert the new row, returning the primary key value of the new row

                    db.insert("ChaptersList", "", values);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Closing in finally runs after success and after a caught error alike, so every call
            // opens the database anew.
            db.close();
        }

    }

    /**
     * Same pattern as insertChaptersList, for the QuestionsList array. QUESTION_CHAPTER_ID ties
     * each question to a chapter, and insertAnswerList and fetchQuestionAnswerDetails filter on
     * that column.
     */
    public void insertQuestionsList(JSONObject jObj) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            if (!jObj.get("QuestionsList").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("QuestionsList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("QUESTION_ID",
                            jsonObject1.getString("QUESTION_ID").toString());
                    values.put("QUESTION_SET_ID",
                            jsonObject1.getString("QUESTION_SET_ID").toString());
                    values.put("QUESTION_CHAPTER_ID",
                            jsonObject1.getString("QUESTION_CHAPTER_ID").toString());
                    values.put("SERIAL_NUMBER",
                            jsonObject1.getString("SERIAL_NUMBER").toString());
                    values.put("QUESTION_STATEMENT",
                            jsonObject1.getString("QUESTION_STATEMENT").toString());
                    values.put("QUESTION_ANSWER_TYPE_ID",
                            jsonObject1.getString("QUESTION_ANSWER_TYPE_ID").toString());
                    values.put("SORT_ORDER",
                            jsonObject1.getString("SORT_ORDER").toString());
                    // --- Insert the new row, returning the primary key value of the new row
                    db.insert("QuestionsList", "", values);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            db.close();
        }

    }

    /**
     * Same pattern again for AnswerTypeMapping: each row pairs a question answer type id with a
     * question answer id under its own ID.
     */
    public void insertAnswerMapping(JSONObject jObj) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            if (!jObj.get("AnswerTypeMapping").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("AnswerTypeMapping");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("ID",
                            jsonObject1.getString("ID").toString());
                    values.put("QUESTION_ANSWER_TYPE_ID",
                            jsonObject1.getString("QUESTION_ANSWER_TYPE_ID").toString());
                    values.put("QUESTION_ANSWER_ID",
                            jsonObject1.getString("QUESTION_ANSWER_ID").toString());
                    // --- Insert the new row, returning the primary key value of the new row
                    db.insert("AnswerTypeMapping", "", values);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            db.close();
        }

    }

    // ---Inserting the Admin Structure Details
    public void insertAdminStructure(JSONObject jObj) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            // ---Delete if existing admin structure
            incidentReportDBHelper.deleteAdminStructure();
            if (!jObj.get("AdminStructure").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("AdminStructure");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("ID",
                            jsonObject1.getString("ID").toString());
                    values.put("CODE",
                            jsonObject1.getString("CODE").toString());
                    values.put("NAME",
                            jsonObject1.getString("NAME").toString());
                    values.put("RECORD_TYPE",
                            jsonObject1.getString("RECORD_TYPE").toString());
                    values.put("SORT_ORDER",
                            jsonObject1.getString("SORT_ORDER").toString());
                    values.put("APPLICABLE_OFFICE_VESSEL",
                            jsonObject1.getString("APPLICABLE_OFFICE_VESSEL").toString());
                    // --- Insert the new row, returning the primary key value of the new row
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
     * Builds the chapter choice list from ChaptersList, with the chapter id as id and DESCRIPTION
     * as the label.
     */
    public ArrayList<IdNameObject> fetchChaptersList() {

        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<IdNameObject> chaptersList = new ArrayList<>();
        try {

            // Fields to select  Columns
            String[] projection2 =
                    {
                            "CHAPTER_ID",

                            "QUESTION_SET_ID",

                            "CODE",

                            "DESCRIPTION",

                            "SORT_ORDER"
                    };
            // --- Execute the query

            cursor = db.query(
                    "ChaptersList",  // --- the table to query
                    projection2,            // --- The columns to return
                    null,   // --- The columns for the WHERE clause
                    null,       // --- The values for the WHERE clause
                    null,           // --- Don't group the rows
                    null,            // --- Don't filter by row groups
                    null,               // -- The sort order
                    null    // -- Limit

            );

            // The placeholder with id 0 and text Select Any is added before reading, so the list
            // holds at least one item even when the table is empty or the query throws. No ORDER
            // BY is given, so SORT_ORDER does not set the order of the entries after it.
            chaptersList.add(new IdNameObject(0, "Select Any"));
            if (cursor.moveToFirst()) {
                do {

                    // Only CHAPTER_ID, read as an int, and DESCRIPTION are used; the other
                    // selected columns are ignored.
                    chaptersList.
                            add(new IdNameObject(cursor.
                                    getInt(cursor.getColumnIndexOrThrow("CHAPTER_ID")),
                                    cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return chaptersList;
    }

    public void deleteAllEntries() {
        // Builds a second helper from mContext instead of using the field; that helper's
        // deleteAllEntries does the actual clearing.
        IncidentReportDBHelper incidentReportDBHelper = new IncidentReportDBHelper(mContext);
        incidentReportDBHelper.deleteAllEntries();
    }

    /**
     * Returns a cursor already moved to its first row, or left before it when the vessel has no
     * incidents, or null if the query throws. The database is not closed here so that the caller
     * can still read the cursor, and the caller closes it.
     */
    public Cursor fetchIncidentHeaderDetails(String vslObjID) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The LEFT JOIN keeps incidents whose type id matches no chapter, and those rows carry
            // a null DESCRIPTION. Ordering by INCIDENT_STATUS sorts the status codes as text, so
            // all rows with one status sit together.
            String selectQuery = "SELECT " +
                    "INC.ID, " +
                    "INC.INCIDENT_DATE, " +
                    "INC.INCIDENT_TYPE_ID, " +
                    "INC.VESSEL_OBJECT_ID, " +
                    "INC.LATITUDE, " +
                    "INC.LONGITUDE, " +
                    "INC.Lat_Deg, " +
                    "INC.Lat_Min, " +
                    "INC.Lat_Dir, " +
                    "INC.Long_Deg, " +
                    "INC.Long_Min, " +
                    "INC.Long_Dir, " +
                    "INC.INCIDENT_STATUS, " +
                    "INC.INC_CREATED_BY_ID, " +
                    "CHAP.DESCRIPTION " +
                    "FROM IncidentReportHeader INC " +
                    " LEFT JOIN ChaptersList CHAP " +
                    " ON INC.INCIDENT_TYPE_ID= CHAP.CHAPTER_ID " +
                    "WHERE INC.VESSEL_OBJECT_ID=?" +
                    " ORDER BY INC.INCIDENT_STATUS";
            // A String argument goes to String.valueOf(Object), so a null vessel id is bound as
            // the text null and matches no real id.
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(vslObjID)});
            cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Looks up a single header by id and also returns INC_CREATED_BY, which
     * fetchIncidentHeaderDetails lacks. The id is written into the SQL text instead of being
     * bound. It gives back a positioned cursor, an empty one when no header has that id, or null
     * on error.
     */
    public Cursor fetchHeaderDetails(int headerId) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " +
                    "INC.ID, " +
                    "INC.INCIDENT_DATE, " +
                    "INC.INCIDENT_TYPE_ID, " +
                    "INC.INC_CREATED_BY_ID, " +
                    "INC.INC_CREATED_BY, " +
                    "INC.VESSEL_OBJECT_ID, " +
                    "INC.Lat_Deg, " +
                    "INC.Lat_Min, " +
                    "INC.Lat_Dir, " +
                    "INC.Long_Deg, " +
                    "INC.Long_Min, " +
                    "INC.Long_Dir, " +
                    "INC.INCIDENT_STATUS, " +
                    "CHAP.DESCRIPTION " +
                    "FROM IncidentReportHeader INC " +
                    " LEFT JOIN ChaptersList CHAP " +
                    " ON INC.INCIDENT_TYPE_ID= CHAP.CHAPTER_ID " +
                    "WHERE INC.ID=" + headerId;
            cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor fetchIncidentHistory() {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        Cursor cursor = null;
        try {

            // INC.ID is selected twice, once under the name _id, which is the column name
            // Android's CursorAdapter expects. The INNER JOIN drops incidents whose vessel is not
            // in HomeDb's VesselsListEntity. The status filter leaves out 'A' headers, so only
            // non-active incidents are listed.
            String selectQuery = "SELECT DISTINCT " +
                    " INC.ID _id , " +
                    "INC.ID, " +
                    "INC.INCIDENT_DATE, " +
                    "INC.INCIDENT_TYPE_ID, " +
                    "INC.INC_CREATED_BY, " +
                    "INC.INC_CREATED_BY_ID, " +
                    "INC.Lat_Deg, " +
                    "INC.Lat_Min, " +
                    "INC.Lat_Dir, " +
                    "INC.Long_Deg, " +
                    "INC.Long_Min, " +
                    "INC.Long_Dir, " +
                    "INC.VESSEL_OBJECT_ID, " +
                    "INC.INCIDENT_STATUS, " +
                    "CHAP.DESCRIPTION, " +
                    "VSL.Name " +
                    "FROM IncidentReportHeader INC " +
                    " LEFT JOIN ChaptersList CHAP " +
                    " ON INC.INCIDENT_TYPE_ID= CHAP.CHAPTER_ID " +
                    "INNER JOIN HomeDb.VesselsListEntity VSL " +
                    " ON INC.VESSEL_OBJECT_ID= VSL.ObjectId " +
                    "WHERE  INC.INCIDENT_STATUS <> 'A' " +
                    " ORDER BY INC.INCIDENT_STATUS";
            // Attaching under the schema name HomeDb lets the query address its table as
            // HomeDb.VesselsListEntity. The file path is resolved from the app's database
            // directory by name.
            db.execSQL("attach database ? as HomeDb", new String[]{mContext.getDatabasePath("HomeDb").getPath()});
            cursor = db.
                    rawQuery(
                            selectQuery,
                            null);
            // moveToFirst positions the returned cursor. It returns false and leaves the cursor
            // before the first row when no incident matches. It also reads the rows into the
            // cursor's window, so HomeDb can be detached again.
            cursor.moveToFirst();
            // Detaching frees the HomeDb name. SQLite rejects a second attach under a name already
            // in use, and the next call here or in fetchIncidentSummaryDetails makes exactly that
            // attach.
            db.execSQL("detach database HomeDb");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns one model per question of the chapter, each paired with this incident's answer when
     * an AnswersList row exists. The incident test sits in the join condition, not in WHERE, so
     * unanswered questions still appear with a null answer. SQLite cursors read the null ANS_ID as
     * 0. Example: chapter 3 has questions 10 and 11, and incident 5 has an answer row only for 10.
     * The result is two models, and question 11 has answer id 0 and a null answer.
     */
    public ArrayList<QuestionAnswerModel> fetchQuestionAnswerDetails(int headerId, int chapterId) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        ArrayList<QuestionAnswerModel> questionListItems = new ArrayList<>();
        try {
            String selectQuery = " SELECT " +
                    " QUE._id, " +
                    "QUE.QUESTION_ID, " +
                    "QUE.QUESTION_STATEMENT, " +
                    "ANS.QUESTION_ANSWER, " +
                    "ANS.ID ANS_ID " +
                    "FROM QuestionsList QUE " +
                    " LEFT JOIN AnswersList ANS " +
                    " ON QUE.QUESTION_ID= ANS.QUESTION_ID " +
                    "AND INCIDENT_REPORT_ID = " + headerId +
                    " WHERE QUE.QUESTION_CHAPTER_ID = " + chapterId;
            Cursor cursor = db.
                    rawQuery(
                            selectQuery,
                            null);
            if (cursor.moveToFirst()) {
                do {

                    questionListItems.add(new QuestionAnswerModel(
                            headerId,
                            cursor.getInt(cursor.getColumnIndexOrThrow("QUESTION_ID")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("ANS_ID")),
                            cursor.getString(cursor.getColumnIndexOrThrow("QUESTION_STATEMENT")),
                            cursor.getString(cursor.getColumnIndexOrThrow("QUESTION_ANSWER"))
                    ));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return questionListItems;
    }

    // Updates the header field selected by type, only for the active incident of the vessel
    public void updateIncidentHeaderData(String type, String value, String vslObjId, int headerId) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {


            ContentValues contentValues = new ContentValues();
            // type must be one of these exact upper-case keys, because equals is case-sensitive. A
            // null type throws into the catch.
            if (type.equals("DATE")) {
                contentValues.put("INCIDENT_DATE", value);
            } else if (type.equals("INCIDENT_TYPE")) {
                contentValues.put("INCIDENT_TYPE_ID", value);
            } else if (type.equals("LAT_DEG")) {
                contentValues.put("Lat_Deg", value);
            } else if (type.equals("LAT_MIN")) {
                contentValues.put("Lat_Min", value);
            } else if (type.equals("LAT_DIR")) {
                contentValues.put("Lat_Dir", value);
            } else if (type.equals("LONG_DEG")) {
                contentValues.put("Long_Deg", value);
            } else if (type.equals("LONG_MIN")) {
                contentValues.put("Long_Min", value);
            } else if (type.equals("LONG_DIR")) {
                contentValues.put("Long_Dir", value);
            }
            // An unknown type leaves contentValues empty, and this check then skips the update
            // instead of sending an update with no columns.
            if (contentValues.size() > 0) {
                // All three conditions must hold: status 'A', the given vessel and the given
                // header id, so a header that is no longer active is left untouched.
                // String.valueOf('A') gives the one-letter string A to bind.
                db.update("IncidentReportHeader",
                        contentValues,
                        "INCIDENT_STATUS = ? AND " +
                                "VESSEL_OBJECT_ID = ? AND " +
                                "ID = ? ",
                        new String[]{String.valueOf('A'), vslObjId, String.valueOf(headerId)});

            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    // Checks whether the vessel has an active incident
    public boolean hasActiveIncident(String vslObjId) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        String query = " SELECT " +
                "ID" + " " +
                "FROM IncidentReportHeader" +
                " WHERE VESSEL_OBJECT_ID = ?" +
                " AND INCIDENT_STATUS = 'A'";
        Cursor cursor = db.
                rawQuery(
                        query,
                        new String[]{String.valueOf(vslObjId)});
        // moveToFirst is true exactly when at least one active header exists for the vessel, and
        // that is the whole answer; no column is read.
        boolean active = cursor.moveToFirst();
        cursor.close();
        return active;
    }

    // Inserts an active header only when the vessel has no active incident yet
    public void insertIncidentReportHeader(String vslObjID, String currentDate) {
        // An empty vessel id skips the insert, and a null id throws here because isEmpty is called
        // on it.
        if (!vslObjID.isEmpty()) {
            SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
            try {
                // INSERT … SELECT with a WHERE on a COUNT subquery yields one row only when the
                // vessel has no 'A' header, so the check and the insert are one statement.
                // Example: if the vessel already has one active header, the count is 1, the SELECT
                // yields nothing and no row is added. If the count is 0, one header with status
                // 'A' and the given date is added.
                String insertQuery = "Insert into " +
                        "IncidentReportHeader" + " " +
                        "( " +
                        "VESSEL_OBJECT_ID" + ", " +
                        "INCIDENT_DATE" + ", " +
                        "INCIDENT_STATUS" +
                        " ) " +
                        " Select " +
                        "?" + "," +
                        "?" + ", " +
                        "'" + "A" + "' " +
                        "WHERE " +
                        "( SELECT   COUNT(ID)" + " FROM IncidentReportHeader" +
                        " where " +
                        "VESSEL_OBJECT_ID" + "=?" +
                        " AND INCIDENT_STATUS ='A')=" + "0";

                // The three placeholders are bound in order: the vessel id to insert, the date,
                // and the vessel id again for the subquery.
                db.execSQL(insertQuery, new Object[]{vslObjID, currentDate, vslObjID});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }


    // Replaces the answer rows of the incident with empty rows for the chapter's questions
    public void insertAnswerList(int headerId, int ChapterID) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        // The delete runs before the try, so an error here reaches the caller. It removes every
        // answer of the incident whatever chapter it belonged to, so seeding a new chapter
        // discards answers given under the previous one.
        db.execSQL(
                " Delete from " +
                        " AnswersList" + " " +
                        "WHERE INCIDENT_REPORT_ID=" + headerId);
        try {
            // The SELECT yields one row per question in the chapter, each with the constant header
            // id and QUESTION_ANSWER left to the column default for updateAnswer to fill later.
            // The aliases header and quest have no effect on the insert. Example: chapter 4 with
            // questions 20 and 21 gives two rows for the incident.
            String insertQuery = "Insert into " +
                    "AnswersList" + " " +
                    "( " +
                    "INCIDENT_REPORT_ID" + ", " +
                    "QUESTION_ID" +
                    " ) " +
                    " Select " +
                    headerId + " header" + " ," +
                    "QUESTION_ID" + " quest " +
                    " from " +
                    "QuestionsList" +
                    " where QUESTION_CHAPTER_ID =" + ChapterID;

            db.execSQL(insertQuery);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Sets the answer text of one question on one incident. update never adds rows, so nothing
     * changes unless insertAnswerList has created the row.
     */
    public void updateAnswer(int headerId, int questionId, String answer) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("QUESTION_ANSWER",answer);
        db.update("AnswersList",
                contentValues,
                "QUESTION_ID" + "=? AND "+"INCIDENT_REPORT_ID" + "=?",
                new String[]{String.valueOf(questionId),String.valueOf(headerId)});
    }

    /**
     * Builds an ordered label-to-value map. Six fixed entries come from the first row, then one
     * entry per answer row, keyed by the question statement. An incident whose vessel is missing
     * from HomeDb's VesselsListEntity yields an empty map because of the INNER JOIN. reportedBy is
     * stored as given and is not read from the database.
     */
    public LinkedHashMap<String, String> fetchIncidentSummaryDetails(int headerId, String reportedBy) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        LinkedHashMap<String, String> summaryList = new LinkedHashMap<>();
        try {
            // The header columns repeat on every joined answer row, which is why the fixed entries
            // are read once before the loop. DISTINCT only merges rows that are identical in every
            // selected column.
            String selectQuery = " SELECT DISTINCT " +
                    " HEA.INCIDENT_DATE AS Date , " +
                    "HEA.Lat_Deg AS Lat_Deg , " +
                    "HEA.Lat_Min AS Lat_Min , " +
                    "HEA.Lat_Dir AS Lat_Dir , " +
                    "HEA.Long_Deg AS Long_Deg , " +
                    "HEA.Long_Min AS Long_Min , " +
                    "HEA.Long_Dir AS Long_Dir , " +
                    "CHAP.DESCRIPTION AS IncidentType , " +
                    "QUE.QUESTION_STATEMENT AS QuesStat , " +
                    "ANS.QUESTION_ANSWER AS Answer , " +
                    "VSL.Name" +
                    " FROM IncidentReportHeader HEA " +
                    " INNER JOIN HomeDb.VesselsListEntity VSL " +
                    " ON HEA.VESSEL_OBJECT_ID= VSL.ObjectId " +
                    "LEFT JOIN ChaptersList CHAP " +
                    " ON CHAP.CHAPTER_ID= HEA.INCIDENT_TYPE_ID " +
                    "LEFT JOIN AnswersList ANS " +
                    " ON ANS.INCIDENT_REPORT_ID= HEA.ID " +
                    "LEFT JOIN QuestionsList QUE " +
                    " ON QUE.QUESTION_ID= ANS.QUESTION_ID " +
                    "WHERE HEA.ID = " + headerId;
            // HomeDb has to be attached for the HomeDb.VesselsListEntity join, and it is detached
            // again after the cursor is closed.
            db.execSQL("attach database ? as HomeDb", new String[]{mContext.getDatabasePath("HomeDb").getPath()});
            Cursor cursor = db.
                    rawQuery(
                            selectQuery,
                            null);
            if (cursor.moveToFirst()) {
                // Each coordinate is built as degrees, the degree sign, minutes, an apostrophe and
                // the direction: 12, 30 and N become 12°30'N. A null part shows up as the text
                // null through string concatenation.
                String latitude = cursor.getString(cursor.getColumnIndexOrThrow("Lat_Deg"))
                        + "\u00B0" + cursor.getString(cursor.getColumnIndexOrThrow("Lat_Min")) + "'" +
                        cursor.getString(cursor.getColumnIndexOrThrow("Lat_Dir"));
                String longitude = cursor.getString(cursor.getColumnIndexOrThrow("Long_Deg"))
                        + "\u00B0" + cursor.getString(cursor.getColumnIndexOrThrow("Long_Min")) + "'" +
                        cursor.getString(cursor.getColumnIndexOrThrow("Long_Dir"));
                summaryList.put("Vessel Name", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                summaryList.put("Date Of Incident", cursor.getString(cursor.getColumnIndexOrThrow("Date")));
                summaryList.put("Type Of Incident", cursor.getString(cursor.getColumnIndexOrThrow("IncidentType")));
                summaryList.put("Latitude", latitude);
                summaryList.put("Longitude", longitude);
                summaryList.put("Reported By", reportedBy);
                do {
                    // Keys are question statements, so two questions with the same wording share
                    // one entry and the later answer wins. An incident with no answer rows adds
                    // one entry with a null key and a null value from the LEFT JOINs.
                    summaryList.put(cursor.getString(cursor.getColumnIndexOrThrow("QuesStat")),
                            cursor.getString(cursor.getColumnIndexOrThrow("Answer")));

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.execSQL("detach database HomeDb");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return summaryList;
    }

    // Checks whether the incident has at least one non-empty answer
    public boolean hasAnswers(int headerId) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        boolean result = false;
        try {
            // IFNULL turns a null answer into an empty string, so null and empty both count as
            // unanswered. limit 1 stops at the first match, since only existence matters.
            String query = " SELECT " +
                    "ID" + " " +
                    "FROM AnswersList" +
                    " WHERE INCIDENT_REPORT_ID = " + headerId +
                    " AND IFNULL(QUESTION_ANSWER,'')<>''" +
                    "  limit 1 ";

            Cursor cursor = db.
                    rawQuery(
                            query,
                            null);


            result = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Removes the incident's answers and notification rows but keeps its header;
     * deleteIncidentData also removes the header.
     */
    public void deleteAnswerAndNotifyList(int headerId) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        db.execSQL(
                " Delete from " +
                        " AnswersList" + " " +
                        "WHERE INCIDENT_REPORT_ID=" + headerId);
        db.execSQL(
                " Delete from " +
                        " IncidentNotification" + " " +
                        "WHERE INCIDENT_REPORT_ID=" + headerId);
    }

    // Contacts to be notified; a previously sent flag takes precedence over the current one
    public ArrayList<ContactsModel> fetchNotificationSummaryDetails(int headerId) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        ArrayList<ContactsModel> contactsList = new ArrayList<>();
        try {
            // Each CASE returns the current flag when the previous flag is 'N' and the previous
            // flag otherwise. Example: previous 'Y' with current 'N' gives 'Y', and previous 'N'
            // with current 'Y' gives 'Y'. A null previous flag fails the test and returns that
            // null. The unary plus before the column does nothing in SQLite. The WHERE keeps a row
            // when any of the four flags is 'Y'.
            String selectQuery = "SELECT DISTINCT " +
                    "CON.NAME AS CONTACT_NAME , " +
                    "CON.SUB_TITLE AS DESIGNATION , " +
                    "CON.TYPE_CODE, " +
                    "NOTI.REF_ROW_ID AS REF_ROW_ID , " +
                    "CASE WHEN (NOTI.IS_SMS_PREVIOUS = 'N') " +
                    "THEN +  NOTI.IS_SMS " +
                    "ELSE  NOTI.IS_SMS_PREVIOUS END" +
                    " AS IS_SMS, " +
                    "CASE WHEN (NOTI.IS_EMAIL_PREVIOUS = 'N') " +
                    "THEN +  NOTI.IS_EMAIL " +
                    "ELSE  NOTI.IS_EMAIL_PREVIOUS END" +
                    " AS IS_EMAIL " +
                    "FROM IncidentNotification NOTI " +
                    " INNER JOIN ContactsGroupMapping CON_GROUP_MAP " +
                    " ON CON_GROUP_MAP.ID= NOTI.GROUP_MAPPING_ID " +
                    "INNER JOIN ContactsList CON " +
                    " ON CON.ID= CON_GROUP_MAP.REF_ROW_ID AND " +
                    "CON_GROUP_MAP.CONTACT_TYPE_CODE = CON. TYPE_CODE " +
                    "WHERE NOTI.INCIDENT_REPORT_ID = " + headerId +
                    " AND(( NOTI.IS_SMS = 'Y' OR  NOTI.IS_EMAIL = 'Y' ) " +
                    "OR ( NOTI.IS_SMS_PREVIOUS = 'Y' OR  NOTI.IS_EMAIL_PREVIOUS = 'Y' ))";
            // The chain runs from notification to group mapping to contact. A contact joins only
            // when both its ID equals the mapping's REF_ROW_ID and its TYPE_CODE equals the
            // mapping's CONTACT_TYPE_CODE, so an id shared across contact types does not cross
            // over.
            Cursor cursor = db.
                    rawQuery(
                            selectQuery,
                            null);
            if (cursor.moveToFirst()) {
                do {
                    // The arguments go in this order: contact name, designation, SMS flag,
                    // reference row id, email flag.
                    contactsList.add(new ContactsModel(
                            cursor.getString(cursor.getColumnIndexOrThrow("CONTACT_NAME")),
                            cursor.getString(cursor.getColumnIndexOrThrow("DESIGNATION")),
                            cursor.getString(cursor.getColumnIndexOrThrow("IS_SMS")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("REF_ROW_ID")),
                            cursor.getString(cursor.getColumnIndexOrThrow("IS_EMAIL"))
                    ));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactsList;
    }

    // Converts all cursor rows to JSON objects, null values become empty strings; closes the cursor
    public JSONArray getJsonArray(Cursor cursor) {
        resultSet = new JSONArray();
        // Starting with moveToFirst ignores wherever the cursor was left. On an empty cursor
        // isAfterLast is already true, so the loop never runs and an empty array is returned.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                String columnName = cursor.getColumnName(i);
                // A put that throws skips only that column, and the row is still added with the
                // columns that succeeded.
                try {
                    if (columnName != null) {
                        // Every value is read with getString, so numbers become JSON strings. A
                        // null becomes an empty string so that every object carries every column
                        // name.
                        if (cursor.getString(i) != null) {
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                        } else {
                            rowObject.put(cursor.getColumnName(i), "");
                        }
                    }
                } catch (Exception e) {

                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        cursor.close();
        return resultSet;
    }

    /*-------Methods used to get json data
    * 1.getHeaderDataJson         --- Header data of the incident
    * 2.getQuesAnsJson            --- Answers of the incident
    * 3.getNotifyListJson         --- Notification list of the incident
    */
    public JSONArray getHeaderDataJson(int headerId) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        String selectQuery = "SELECT " +
                "HEAD.ID, " +
                "HEAD.VESSEL_OBJECT_ID, " +
                "HEAD.INCIDENT_TYPE_ID, " +
                "HEAD.INCIDENT_DATE, " +
                "HEAD.INCIDENT_STATUS, " +
                "HEAD.Lat_Deg, " +
                "HEAD.Lat_Min, " +
                "HEAD.Lat_Dir, " +
                "HEAD.Long_Deg, " +
                "HEAD.Long_Min, " +
                "HEAD.Long_Dir " +
                "FROM IncidentReportHeader HEAD " +
                " WHERE HEAD.ID = " + headerId;

        Cursor cursor = db.
                rawQuery(
                        selectQuery,
                        null);
        resultSet = new JSONArray();
        resultSet = getJsonArray(cursor);
        return resultSet;
    }

    public JSONArray getQuesAnsJson(int headerId) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        // Rows come only from AnswersList for this incident. The header join adds no columns and,
        // being a LEFT JOIN, removes no rows, so the answers are returned whatever the header's
        // status.
        String selectQuery = "SELECT " +
                "ANS.ID, " +
                "ANS.INCIDENT_REPORT_ID, " +
                "ANS.QUESTION_ID, " +
                "ANS.QUESTION_ANSWER " +
                "FROM AnswersList ANS " +
                " LEFT JOIN IncidentReportHeader HEAD " +
                " ON HEAD.ID = ANS.INCIDENT_REPORT_ID " +
                "AND HEAD.INCIDENT_STATUS = 'A' " +
                "WHERE ANS.INCIDENT_REPORT_ID = " + headerId;

        Cursor cursor = db.
                rawQuery(
                        selectQuery,
                        null);
        resultSet = new JSONArray();
        resultSet = getJsonArray(cursor);
        return resultSet;
    }

    public JSONArray getNotifyListJson(int headerId) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        // This CASE is the reverse of the one in fetchNotificationSummaryDetails: a previous 'Y'
        // wins, otherwise the current flag is sent. Example: previous 'Y' with current 'N' sends
        // 'Y'; previous 'N' with current 'Y' sends 'Y'. A null previous flag falls back to the
        // current flag. Rows whose four flags are all something other than 'Y' are filtered out.
        String selectQuery = "SELECT " +
                "NOTI.ID, " +
                "NOTI.INCIDENT_REPORT_ID, " +
                "NOTI.GROUP_MAPPING_ID, " +
                "CASE WHEN (NOTI.IS_SMS_PREVIOUS = 'Y') " +
                "THEN +  NOTI.IS_SMS_PREVIOUS " +
                "ELSE  NOTI.IS_SMS END" +
                " AS IS_SMS, " +
                "CASE WHEN (NOTI.IS_EMAIL_PREVIOUS = 'Y') " +
                "THEN +  NOTI.IS_EMAIL_PREVIOUS " +
                "ELSE  NOTI.IS_EMAIL END" +
                " AS IS_EMAIL " +
                "FROM IncidentNotification NOTI " +
                " WHERE NOTI.INCIDENT_REPORT_ID = " + headerId +
                " AND ((NOTI.IS_SMS = 'Y' OR NOTI.IS_SMS_PREVIOUS = 'Y')" +
                " OR (NOTI.IS_EMAIL = 'Y' OR NOTI.IS_EMAIL_PREVIOUS = 'Y'))";


        Cursor cursor = db.
                rawQuery(
                        selectQuery,
                        null);
        resultSet = new JSONArray();
        resultSet = getJsonArray(cursor);
        return resultSet;
    }

    /**
     * Wraps the session's user and device ids, both turned into strings, in a one-element array,
     * the same pair that insertIncidentReportDetails posts.
     */
    public JSONArray getUserDataJson() {
        resultSet = new JSONArray();
        JSONObject userJson = new JSONObject();
        try {
            userJson.put("UserId", String.valueOf(sessionManager.getUserID()));
            userJson.put("DeviceId", String.valueOf(sessionManager.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultSet.put(userJson);
            return resultSet;
    }

    /*-------Insert methods for data from the server
    * 1.insertIncidentHeaderData  ---  Method used to insert header data from server
    * 2.insertQuesAnsData         ---  Method used to insert Question and answers data from server
    * 3.insertNotificationData    ---  Method used to insert notification data from server
    */

    // headerId 0 replaces all headers, otherwise only the given one
    public ArrayList<String> insertIncidentHeaderData(JSONObject jObj, int headerId) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        ArrayList<String> incidentData = new ArrayList<>();
        // The delete runs before the try, so an error here reaches the caller instead of being
        // printed. With 0 every header goes, otherwise only the row with that ID.
        if (headerId == 0) {
            db.execSQL(
                    " Delete from " +
                            " IncidentReportHeader");
        } else {
            db.execSQL(
                    " Delete from " + " IncidentReportHeader" + " " +
                            "WHERE ID=" + headerId);
        }
        try {
            // A missing ReportHD key throws into the catch after the delete has already run, which
            // leaves the deleted headers gone.
            if (!jObj.get("ReportHD").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("ReportHD");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();

                    values.put("ID",
                            jsonObject1.getString("ID").toString());

                    values.put("VESSEL_OBJECT_ID",
                            jsonObject1.getString("VESSEL_OBJECT_ID").toString());
                    values.put("INCIDENT_DATE",
                            jsonObject1.getString("INCIDENT_DATE").toString());
                    values.put("INCIDENT_TYPE_ID",
                            jsonObject1.getString("INCIDENT_TYPE_ID").toString());
                    values.put("LATITUDE",
                            jsonObject1.getString("LATITUDE").toString());
                    values.put("LONGITUDE",
                            jsonObject1.getString("LONGITUDE").toString());
                    values.put("Lat_Deg",
                            jsonObject1.getString("Lat_Deg").toString());
                    values.put("Lat_Min",
                            jsonObject1.getString("Lat_Min").toString());
                    values.put("Lat_Dir",
                            jsonObject1.getString("Lat_Dir").toString());
                    values.put("Long_Deg",
                            jsonObject1.getString("Long_Deg").toString());
                    values.put("Long_Min",
                            jsonObject1.getString("Long_Min").toString());
                    values.put("Long_Dir",
                            jsonObject1.getString("Long_Dir").toString());
                    values.put("INCIDENT_STATUS",
                            jsonObject1.getString("INCIDENT_STATUS").toString());
                    values.put("INC_CREATED_BY",
                            jsonObject1.getString("INC_CREATED_BY").toString());
                    values.put("INC_CREATED_BY_ID",
                            jsonObject1.getString("INC_CREATED_BY_ID").toString());

                    // --- Insert the new row, returning the primary key value of the new row
                    db.insert("IncidentReportHeader", "", values);

                    // add at indexes 0, 1 and 2 puts each header's values at the front. First
                    // header: [id1, by-id1, by1]. Second header: [id2, by-id2, by2, id1, by-id1,
                    // by1]. So the first three slots always belong to the last header in the
                    // array, and the list has three entries per header.
                    incidentData.add(0, jsonObject1.getString("ID").toString());
                    incidentData.add(1, jsonObject1.getString("INC_CREATED_BY_ID").toString());
                    incidentData.add(2, jsonObject1.getString("INC_CREATED_BY").toString());

                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            db.close();
        }
        return incidentData;
    }

    public void insertQuesAnsData(JSONObject jObj) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        // Clears AnswersList for all incidents, not just those in the response, so afterwards the
        // table holds only what ReportDT delivered. The delete sits outside the try.
        db.execSQL(
                " Delete from " +
                        " AnswersList");
        try {
            if (!jObj.get("ReportDT").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("ReportDT");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("ID",
                            jsonObject1.getString("ID").toString());
                    values.put("INCIDENT_REPORT_ID",
                            jsonObject1.getString("INCIDENT_REPORT_ID").toString());
                    values.put("QUESTION_ID",
                            jsonObject1.getString("QUESTION_ID").toString());
                    values.put("QUESTION_ANSWER",
                            jsonObject1.getString("QUESTION_ANSWER").toString());

                    // --- Insert the new row, returning the primary key value of the new row
                    db.insert("AnswersList", "", values);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            db.close();
        }

    }


    // Server flags are kept as the previous values; the current flags start as 'N'
    public void insertNotificationData(JSONObject jObj) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        db.execSQL(
                " Delete from " +
                        " IncidentNotification");
        try {
            if (!jObj.get("ReportGroupMapping").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("ReportGroupMapping");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("ID",
                            jsonObject1.getString("ID").toString());
                    values.put("INCIDENT_REPORT_ID",
                            jsonObject1.getString("INCIDENT_REPORT_ID").toString());
                    values.put("REF_ROW_ID",
                            jsonObject1.getString("REF_ROW_ID").toString());
                    values.put("GROUP_MAPPING_ID",
                            jsonObject1.getString("GROUP_MAPPING_ID").toString());
                    // Example: a server row with IS_SMS 'Y' and IS_EMAIL 'N' is stored with
                    // IS_SMS_PREVIOUS 'Y', IS_EMAIL_PREVIOUS 'N', IS_SMS 'N' and IS_EMAIL 'N'.
                    // Both read queries then report SMS as 'Y' through the previous flag.
                    values.put("IS_SMS_PREVIOUS",
                            jsonObject1.getString("IS_SMS").toString());
                    values.put("IS_EMAIL_PREVIOUS",
                            jsonObject1.getString("IS_EMAIL").toString());
                    values.put("IS_SMS", "N");
                    values.put("IS_EMAIL", "N");
                    // --- Insert the new row, returning the primary key value of the new row
                    db.insert("IncidentNotification", "", values);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            db.close();
        }

    }

    // headerId 0 deletes the data of all incidents
    public void deleteIncidentData(int headerId) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            // headerId is written into the SQL as a constant comparison. For 0 the condition reads
            // 0=0 or INCIDENT_REPORT_ID=0 and matches every row. For 7 it reads 7=0 or
            // INCIDENT_REPORT_ID=7. Notifications and answers are removed before the header they
            // refer to.
            db.execSQL(" Delete from  " +
                    "IncidentNotification" + " " +
                    "WHERE " + headerId + "=0 or INCIDENT_REPORT_ID=" + headerId);
            db.execSQL(" Delete from  " +
                    "AnswersList" + " " +
                    "WHERE " + headerId + "=0 or INCIDENT_REPORT_ID=" + headerId);
            db.execSQL(" Delete from  " +
                    "IncidentReportHeader" + " " +
                    "WHERE " + headerId + "=0 or ID=" + headerId);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            db.close();
        }

    }

    /**
     * Posts the session's user and device ids to the questionnaire endpoint. Volley sends the
     * request in the background, so this method returns before any data is stored, and the tables
     * change only when onResponse runs.
     */
    public void insertIncidentReportDetails() {
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", String.valueOf(sessionManager.getUserID()));
            params.put("DeviceId", String.valueOf(sessionManager.getDeviceID()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        Log.d("url", AppConfig.URL_FETCH_QUESTIONAIRE);
        Log.d("params", params.toString());
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_FETCH_QUESTIONAIRE,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                try {
                    // The order matters. All entries are wiped first, then the chapter, question
                    // and answer-type lists are loaded, then headers are loaded with id 0 so that
                    // every header is replaced. The list inserts catch their own errors, so a
                    // failure in one still lets the next run.
                    deleteAllEntries();
                    insertChaptersList(jObj);
                    insertQuestionsList(jObj);
                    insertAnswerMapping(jObj);
                    insertIncidentHeaderData(jObj, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged. Nothing is deleted before a successful response, so the
                // local tables keep their previous contents.
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
            }
        });

        // Allows 250000 ms per attempt, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);

    }

    /**
     * Reads positions for one vessel from VesselPositionDb, attached for this query. The table
     * name has no schema prefix, and SQLite resolves it by searching temp, then main, then
     * attached databases in attach order.
     */
    public ArrayList<VesselModel> getLatitudeAndLongitude(String vslObjID) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        ArrayList<VesselModel> vesselDetails = new ArrayList<>();
        String selectQuery = " SELECT  VesselObjectId" +
                ",Lat_Deg" +
                ",Lat_Min" +
                ",Lat_Dir" +
                ",Long_Deg" +
                ",Long_Min" +
                ",Long_Dir" +
                " FROM VesselPositionsEntity" +
                " WHERE VesselObjectId = ?";
        db.execSQL("attach database ? as VesselPositionDb", new String[]{mContext.getDatabasePath("VesselPositionDb").getPath()});
        Cursor cursor = db.
                rawQuery(
                        selectQuery,
                        new String[]{String.valueOf(vslObjID)});

        if(cursor.moveToFirst()) {
            do {
                // Each matching row becomes a VesselModel built from the six coordinate parts as
                // strings.
                vesselDetails.add(new VesselModel(
                        cursor.getString(cursor.getColumnIndexOrThrow("Lat_Deg")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Lat_Min")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Lat_Dir")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Long_Deg")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Long_Min")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Long_Dir"))));

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Detaching frees the VesselPositionDb name so that the next call can attach it again.
        db.execSQL("detach database VesselPositionDb");
        return vesselDetails;
    }

    /**
     * Looks up the vessel's OwnerId in HomeDb, resolving the unprefixed VesselsListEntity the same
     * way as above. Each matching row becomes a VesselModel built from the vessel id as text, an
     * empty string, the owner id and another empty string.
     */
    public ArrayList<VesselModel> getOwnerId(int vslObjId) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        ArrayList<VesselModel> vesselDetails = new ArrayList<>();
        String selectQuery = " SELECT  OwnerId" +
                " FROM VesselsListEntity" +
                " WHERE ObjectId = " + vslObjId;
        db.execSQL("attach database ? as HomeDb", new String[]{mContext.getDatabasePath("HomeDb").getPath()});
        Cursor cursor = db.
                rawQuery(
                        selectQuery,
                        null);
        if(cursor.moveToFirst()) {
            do {
                vesselDetails.add(new VesselModel(
                        String.valueOf(vslObjId),
                        "",
                        cursor.getString(cursor.getColumnIndexOrThrow("OwnerId")),
                        ""));

            } while (cursor.moveToNext());
        }
        db.close();
        return vesselDetails;
    }

    /**
     * Moves answer and notification rows from one incident id to another and leaves the header row
     * unchanged. Example: with old id 3 and new id 15, every AnswersList and IncidentNotification
     * row with INCIDENT_REPORT_ID 3 then carries 15.
     */
    public void updateHeaderId(int oldHeaderId, int newHeaderId){
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("INCIDENT_REPORT_ID",newHeaderId);
        db.update("AnswersList",contentValues,"INCIDENT_REPORT_ID"+"=? ",
                new String[]{String.valueOf(oldHeaderId)});
        db.update("IncidentNotification",contentValues,"INCIDENT_REPORT_ID"+"=? ",
                new String[]{String.valueOf(oldHeaderId)});
    }

    /**
     * Returns the headers of one vessel created by one user, whatever their status. The vessel id
     * is bound and the user id is written into the SQL text. The cursor is returned positioned, or
     * null on error, like fetchHeaderDetails.
     */
    public Cursor fetchHeaderDetailsOfVessel(String vslObjID, int userID) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " +
                    "INC.ID, " +
                    "INC.INCIDENT_DATE, " +
                    "INC.INCIDENT_TYPE_ID, " +
                    "INC.INC_CREATED_BY_ID, " +
                    "INC.INC_CREATED_BY, " +
                    "INC.VESSEL_OBJECT_ID, " +
                    "INC.Lat_Deg, " +
                    "INC.Lat_Min, " +
                    "INC.Lat_Dir, " +
                    "INC.Long_Deg, " +
                    "INC.Long_Min, " +
                    "INC.Long_Dir, " +
                    "INC.INCIDENT_STATUS, " +
                    "CHAP.DESCRIPTION " +
                    "FROM IncidentReportHeader INC " +
                    " LEFT JOIN ChaptersList CHAP " +
                    " ON INC.INCIDENT_TYPE_ID= CHAP.CHAPTER_ID " +
                    "WHERE INC.VESSEL_OBJECT_ID=?" +
                    " AND INC.INC_CREATED_BY_ID=" + userID;
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(vslObjID)});
            cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public void fetchUserName() {

    }

}
