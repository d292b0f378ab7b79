/*
 * Keeps a local crew list in its own SQLite file, Crew.db, with a single CrewListEntity table.
 * setCrewSQLite replaces the whole table from a JSON array, and setCrewImageSQLite later rewrites
 * the image name and URL of rows with a given crew Id. Any change of stored version, up or down,
 * drops and recreates the table and loses its rows.
 */
package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrewDBHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Crew.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * _id is INTEGER PRIMARY KEY, so SQLite fills it with the row id on insert; the server's Id is
     * plain TEXT with no unique constraint, and Timestamp gets the insert time in milliseconds.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE CrewListEntity (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "Id" + TEXT_TYPE + COMMA_SEP +
                    "Name" + TEXT_TYPE + COMMA_SEP +
                    "Rank" + TEXT_TYPE + COMMA_SEP +
                    "Nationality" + TEXT_TYPE + COMMA_SEP +
                    "ImageName" + TEXT_TYPE + COMMA_SEP +
                    "ImageUrl" + TEXT_TYPE + COMMA_SEP +
                    "Timestamp" + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS CrewListEntity";
    private static final String SQL_DELETE_ALL_ENTRIES =
            "Delete from  CrewListEntity";

    public CrewDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws on a downgrade; routing it to onUpgrade
        // wipes and recreates the table instead.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Replaces the whole crew list. The delete and the inserts form one transaction, so a missing
     * key or field keeps the stored list.
     */
    public void setCrewSQLite(JSONObject jObj, Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {

            db.execSQL(SQL_DELETE_ALL_ENTRIES);
            // A JSON null value skips the loop, but the delete above still commits and leaves the
            // table empty; a missing key throws and rolls the delete back.
            if (!jObj.get("CrewListEntity").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("CrewListEntity");
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);

                    ContentValues values = new ContentValues();

                    values.put("Id", jsonObject.getString("Id").toString());
                    values.put("Name", jsonObject.getString("Name").toString());
                    values.put("Rank", jsonObject.getString("Rank").toString());
                    values.put("Nationality", jsonObject.getString("Nationality").toString());
                    values.put("ImageName", jsonObject.getString("ImageName").toString());
                    values.put("ImageUrl", jsonObject.getString("ImageUrl").toString());
                    // The clock is read for each row, so rows from one call can differ by a few
                    // milliseconds.
                    values.put("Timestamp", System.currentTimeMillis());

                    db.insert("CrewListEntity", "", values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Only the first element of ImageListEntity is used, and an empty array, a null value or a
     * missing key changes nothing. The update runs without a transaction and touches every row
     * whose Id equals CrewID, which may be none.
     */
    public void setCrewImageSQLite(JSONObject jObj, String CrewID) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (!jObj.get("ImageListEntity").equals(null)) {
                JSONArray jsonArray = jObj.getJSONArray("ImageListEntity");
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    ContentValues values = new ContentValues();
                    values.put("ImageName", jsonObject.getString("ImageName").toString());
                    values.put("ImageUrl", jsonObject.getString("ImageUrl").toString());
                    db.update("CrewListEntity", values, "Id=?", new String[]{CrewID});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
