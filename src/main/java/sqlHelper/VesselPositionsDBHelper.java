package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns the "VesselPositionDb" file, which holds the single VesselPositionsEntity table.
 * HomeDBHelper and IncidentReportDAO attach this file under the same name, so DATABASE_NAME must
 * stay as it is.
 */
public class VesselPositionsDBHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "VesselPositionDb";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * _id is the rowid alias. VesselObjectId and IncidentId are integers; the other values are
     * kept as the server sends them. IncidentId 0 means the vessel has no open incident report.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE VesselPositionsEntity (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "VesselObjectId" + INT_TYPE + COMMA_SEP +
                    "Latitude" + TEXT_TYPE + COMMA_SEP +
                    "Longitude" + TEXT_TYPE + COMMA_SEP +
                    "Lat_Deg" + TEXT_TYPE + COMMA_SEP +
                    "Lat_Min" + TEXT_TYPE + COMMA_SEP +
                    "Lat_Dir" + TEXT_TYPE + COMMA_SEP +
                    "Long_Deg" + TEXT_TYPE + COMMA_SEP +
                    "Long_Min" + TEXT_TYPE + COMMA_SEP +
                    "Long_Dir" + TEXT_TYPE + COMMA_SEP +
                    "PositionDateTime" + TEXT_TYPE + COMMA_SEP +
                    "Speed" + TEXT_TYPE + COMMA_SEP +
                    "AverageSpeed" + TEXT_TYPE + COMMA_SEP +
                    "NextPort" + TEXT_TYPE + COMMA_SEP +
                    "ETA" + TEXT_TYPE + COMMA_SEP +
                    "Heading" + TEXT_TYPE + COMMA_SEP +
                    "IncidentId" + INT_TYPE +
                    " )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS VesselPositionsEntity";
    private static final String SQL_DELETE_ALL_ENTRIES =
            "Delete from  VesselPositionsEntity";

    public VesselPositionsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Any version change drops the table; the positions come back with the next home or positions
     * request.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Replaces all positions with the VesselPositionsEntity array of the answer. Rows are deleted
     * before parsing; a JSON null array leaves the table empty, and a missing key ends in the catch.
     */
    public void setPositionsListSQLite(JSONObject jObj) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            db.execSQL(SQL_DELETE_ALL_ENTRIES);
            if (!jObj.get("VesselPositionsEntity").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("VesselPositionsEntity");
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);

                    ContentValues values = new ContentValues();

                    values.put("VesselObjectId", jsonObject.getString("VesselObjectId").toString());
                    values.put("Latitude", jsonObject.getString("Latitude").toString());
                    values.put("Longitude", jsonObject.getString("Longitude").toString());
                    values.put("Lat_Deg", jsonObject.getString("Lat_Deg").toString());
                    values.put("Lat_Min", jsonObject.getString("Lat_Min").toString());
                    values.put("Lat_Dir", jsonObject.getString("Lat_Dir").toString());
                    values.put("Long_Deg", jsonObject.getString("Long_Deg").toString());
                    values.put("Long_Min", jsonObject.getString("Long_Min").toString());
                    values.put("Long_Dir", jsonObject.getString("Long_Dir").toString());
                    values.put("PositionDateTime", jsonObject.getString("PositionDateTime").toString());
                    values.put("Speed", jsonObject.getString("Speed").toString());
                    values.put("AverageSpeed", jsonObject.getString("AverageSpeed").toString());
                    values.put("NextPort", jsonObject.getString("NextPort").toString());
                    values.put("ETA", jsonObject.getString("ETA").toString());
                    values.put("Heading", jsonObject.getString("Heading").toString());
                    values.put("IncidentId", jsonObject.getString("IncidentId").toString());

                    db.insert("VesselPositionsEntity", "", values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Stores the id of the vessel's submitted incident report, so the map shows the vessel as
     * having an incident. A vessel with no stored position is not changed.
     */
    public void updateVesselPosition(String vesselObjectId, String incidentId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("IncidentId", incidentId);
            db.update("VesselPositionsEntity", values, "VesselObjectId=?", new String[]{vesselObjectId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
