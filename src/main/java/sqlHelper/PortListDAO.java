/*
 * Stores port-vessel lists in the database of VesselDetailsDBHelper and reads them back joined to
 * vessel and owner names. insertPortVesselsList replaces the stored rows of one TYPE with the
 * PortVessels array of a JSON reply. getPortVesselList attaches the HomeDb file to look up vessel
 * names, filters by port, FLAG and TYPE, and returns date-ordered VesselModel objects. Both
 * methods close the database before returning.
 */
package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravotro.v1.VesselModel;

import helperClass.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortListDAO {

    /**
     * Replaced by a new helper on each getPortVesselList call, so later inserts go through the
     * latest instance.
     */
    VesselDetailsDBHelper vesselDetailsDBHelper;
    Context mContext;
    SessionManager sessionManager;


    public PortListDAO(Context context) {

        vesselDetailsDBHelper = new VesselDetailsDBHelper(context);
        mContext = context;
        sessionManager = new SessionManager(mContext);
    }


    /**
     * Each item must carry all seven fields read below, or getString throws. Each item gets a
     * fresh ContentValues, so no value carries over between rows, and rows of other TYPE values
     * are not touched.
     */
    public void insertPortVesselsList(JSONObject jObj, String type) {
        SQLiteDatabase db = vesselDetailsDBHelper.getWritableDatabase();

        // The delete and the inserts form one transaction, so if parsing fails partway this type
        // keeps the rows stored before.
        db.beginTransaction();
        // Deleting all entries of PortVessels of the given type.
        db.execSQL(" Delete from  PortVessels where TYPE = ?", new Object[]{String.valueOf(type)});
        try {
            if (!jObj.get("PortVessels").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("PortVessels");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("PortId", jsonObject1.getString("PortId").toString());
                    values.put("ObjectId", jsonObject1.getString("ObjectId").toString());
                    values.put("OwnerId", jsonObject1.getString("OwnerId").toString());
                    values.put("CountryId", jsonObject1.getString("CountryId").toString());
                    values.put("Next_Port_ETA", jsonObject1.getString("Next_Port_ETA").toString());
                    values.put("ATS", jsonObject1.getString("ATS").toString());
                    values.put("FLAG", jsonObject1.getString("FLAG").toString());
                    values.put("TYPE", type);
                    // insert returns -1 instead of throwing, so a failed row is skipped and the
                    // transaction still commits.
                    db.insert("PortVessels", "", values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            db.endTransaction();
            db.close();
        }

    }

    // get PortVesselLists with join of HomeDB database
    public ArrayList<VesselModel> getPortVesselList(String flag, int portId, String type) {

        vesselDetailsDBHelper = new VesselDetailsDBHelper(mContext);
        SQLiteDatabase db = vesselDetailsDBHelper.getReadableDatabase();
        ArrayList<VesselModel> portVesselList = new ArrayList<VesselModel>();
        // With flag "IN", both DATE and the sort use Next_Port_ETA; any other flag uses ATS.
        // portId is an int, so concatenating it adds only digits. The LEFT JOINs keep port rows
        // that have no matching vessel, with NULL name and owner. OwnersListEntity is unqualified,
        // so SQLite looks in the main database before HomeDb.
        String selectQuery = "SELECT DISTINCT " +
                " CASE WHEN ?= 'IN' THEN PORT.Next_Port_ETA" +
                " ELSE PORT.ATS END AS DATE , VESS.ObjectId AS VESSEL_OBJECT_ID," +
                "  VESS.OwnerId AS VESSEL_OWNER_ID," +
                "  OWN.Name AS VESSEL_OWNER_NAME," +
                " VESS.Name AS VESSEL_NAME " +
                " FROM PortVessels PORT " +
                " LEFT JOIN HomeDb.VesselsListEntity VESS " +
                " ON VESS.ObjectId= PORT.ObjectId AND VESS.OwnerId=PORT.OwnerId" +
                " LEFT JOIN OwnersListEntity OWN " +
                " ON VESS.OwnerId = OWN.Id" +
                " WHERE PORT.PortId=" + portId + " AND PORT.FLAG = ?" +
                " AND PORT.TYPE = ? ORDER BY" +
                " CASE WHEN ? = 'IN' THEN PORT.Next_Port_ETA" +
                " ELSE PORT.ATS END ASC ";
        // Must match the four placeholders in order: DATE choice, FLAG filter, TYPE, ORDER BY
        // choice; e.g. flag "IN" and type "X" give {"IN", "IN", "X", "IN"}.
        String[] selectArgs = new String[]{String.valueOf(flag), String.valueOf(flag), String.valueOf(type), String.valueOf(flag)};

        Cursor cursor = null;
        try {
            // A failed attach is caught below, and the method then returns an empty list.
            db.execSQL("attach database ? as HomeDb", new String[]{mContext.getDatabasePath("HomeDb").getPath()});
            cursor = db.rawQuery(selectQuery, selectArgs);
            // moveToFirst is false when there are no rows, so an empty result yields an empty
            // list, never null.
            if (cursor.moveToFirst()) {
                do {
                    portVesselList.add(new VesselModel(cursor.getString(cursor.getColumnIndexOrThrow("VESSEL_NAME")),
                            cursor.getString(cursor.getColumnIndexOrThrow("VESSEL_OBJECT_ID")),
                            cursor.getString(cursor.getColumnIndexOrThrow("VESSEL_OWNER_ID")),
                            cursor.getString(cursor.getColumnIndexOrThrow("VESSEL_OWNER_NAME")),
                            cursor.getString(cursor.getColumnIndexOrThrow("DATE"))));
                } while (cursor.moveToNext());
            }

        }catch (Exception e){
            // A missing column or failed read ends the loop; the rows read so far are still
            // returned.
            e.printStackTrace();
        }finally {
            // Closing the database also drops the HomeDb attachment.
            if (cursor != null)
                cursor.close();
            // Without this close, the next call's ATTACH would fail because the HomeDb alias would
            // still be in use.
            db.close();
        }
        return portVesselList;
    }


}
