package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravotro.v1.PortContract;
import com.dravotro.v1.VesselPortDetailsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns the "VesselDetailsDb" file with the VesselDetailsEntity and PortVessels tables.
 * HomeDBHelper attaches this file under the same name, and PortListDAO reads and writes its
 * PortVessels table.
 */
public class VesselDetailsDBHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "VesselDetailsDb";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    private Context context;

    /**
     * One label and value per detail of the selected vessel; Code is the server's key for it.
     */
    private static final String SQL_CREATE_VESSEL_DETAILS =
            "CREATE TABLE VesselDetailsEntity (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "Code" + TEXT_TYPE + COMMA_SEP +
                    "Label" + TEXT_TYPE + COMMA_SEP +
                    "Value" + TEXT_TYPE +
                    " )";
    /**
     * TYPE tells who stored the rows: "P" for a vessel's track ports, "V" for the vessel details
     * screen, or the type PortListDAO is given for a port's vessels.
     */
    private static final String SQL_CREATE_PORT_VESSELS =
            "CREATE TABLE " + PortContract.PortVesselsList.TABLE_NAME + " (" +
                    PortContract.PortVesselsList._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    PortContract.PortVesselsList.COLUMN_NAME_ID + INT_TYPE + COMMA_SEP +
                    PortContract.PortVesselsList.COLUMN_NAME_PORT_ID + INT_TYPE + COMMA_SEP +
                    PortContract.PortVesselsList.COLUMN_NAME_OBJECT_ID + INT_TYPE + COMMA_SEP +
                    PortContract.PortVesselsList.COLUMN_NAME_OWNER_ID + INT_TYPE + COMMA_SEP +
                    PortContract.PortVesselsList.COLUMN_NAME_COUNTRY_ID + INT_TYPE + COMMA_SEP +
                    PortContract.PortVesselsList.COLUMN_NAME_NEXT_PORT_ETA + TEXT_TYPE + COMMA_SEP +
                    PortContract.PortVesselsList.COLUMN_NAME_ATS + TEXT_TYPE + COMMA_SEP +
                    PortContract.PortVesselsList.COLUMN_NAME_FLAG + TEXT_TYPE + COMMA_SEP +
                    PortContract.PortVesselsList.COLUMN_NAME_TYPE + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_VESSEL_DETAILS =
            "DROP TABLE IF EXISTS VesselDetailsEntity";
    private static final String SQL_DELETE_PORT_VESSELS =
            "DROP TABLE IF EXISTS " + PortContract.PortVesselsList.TABLE_NAME;
    private static final String SQL_DELETE_ALL_VESSEL_DETAILS =
            "Delete from  VesselDetailsEntity";

    public VesselDetailsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Kept for PortListDAO and for the path of HomeDb.
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_VESSEL_DETAILS);
        db.execSQL(SQL_CREATE_PORT_VESSELS);
    }

    /**
     * Any version change drops both tables; their rows come back with the next request.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_VESSEL_DETAILS);
        db.execSQL(SQL_DELETE_PORT_VESSELS);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Replaces the details with the VesselDetailsEntity array of the answer. Rows are deleted
     * before parsing; a JSON null array leaves the table empty, and a missing key ends in the catch.
     */
    public void setVesselDetailsSQLite(JSONObject jObj) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            db.execSQL(SQL_DELETE_ALL_VESSEL_DETAILS);
            if (!jObj.get("VesselDetailsEntity").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("VesselDetailsEntity");
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);

                    ContentValues values = new ContentValues();

                    values.put("Code", jsonObject.getString("Code").toString());
                    values.put("Label", jsonObject.getString("Label").toString());
                    values.put("Value", jsonObject.getString("Value").toString());

                    db.insert("VesselDetailsEntity", "", values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Replaces the PortVessels rows of the given type; PortListDAO does the work.
     */
    public void setVesselPortDetailsSQLite(JSONObject jObj, String type) {
        PortListDAO portListDAO = new PortListDAO(context);
        portListDAO.insertPortVesselsList(jObj, type);
    }

    /**
     * Returns the vessel's previous (PRE) and next (FUR) ports stored by the vessel details screen
     * (TYPE "V"), in the order they were stored. The date is ATS for PRE and Next_Port_ETA for
     * FUR, or "" when there is none. The port name comes from PortsList in HomeDb, which is
     * attached for the query and detached again. The database is left open, since the caller may
     * still be using it.
     */
    public ArrayList<VesselPortDetailsModel> getVesselPortDetails(String vesselObjectId) {
        ArrayList<VesselPortDetailsModel> portDetailsList = new ArrayList<VesselPortDetailsModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT PORT.Name AS PORT_NAME," +
                " CASE WHEN VESS.FLAG = 'PRE' THEN VESS.ATS" +
                " ELSE VESS.Next_Port_ETA END AS DATE," +
                " VESS.FLAG AS FLAG" +
                " FROM PortVessels VESS" +
                " LEFT JOIN HomeDb.PortsList PORT" +
                " ON PORT.Id = VESS.PortId" +
                " WHERE VESS.ObjectId = ?" +
                " AND VESS.TYPE = 'V'" +
                " AND VESS.FLAG IN ('PRE', 'FUR')" +
                " ORDER BY VESS._id ASC";
        Cursor cursor = null;
        try {
            db.execSQL("attach database ? as HomeDb", new String[]{context.getDatabasePath("HomeDb").getPath()});
            cursor = db.rawQuery(selectQuery, new String[]{vesselObjectId});
            if (cursor.moveToFirst()) {
                do {
                    String date = cursor.getString(cursor.getColumnIndexOrThrow("DATE"));
                    // A JSON null is stored by PortListDAO as the text "null".
                    if (date == null || date.equals("null")) {
                        date = "";
                    }
                    portDetailsList.add(new VesselPortDetailsModel(
                            cursor.getString(cursor.getColumnIndexOrThrow("PORT_NAME")),
                            date,
                            cursor.getString(cursor.getColumnIndexOrThrow("FLAG"))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            try {
                db.execSQL("detach database HomeDb");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return portDetailsList;
    }
}
