package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Holds one crew member's experience in the single ExperienceEntity table. Category tags each row
 * as RNK, VSL, SSC or SSOC.
 */
public class CrewServiceDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops the
     * table and all its rows.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "CrewDetails.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE ExperienceEntity (" +
                    "_id INTEGER PRIMARY KEY," +
                    "ID" + TEXT_TYPE + "," +
                    "Title" + TEXT_TYPE + "," +
                    "IsTitle" + TEXT_TYPE + "," +
                    "Category" + TEXT_TYPE + "," +
                    "Company" + TEXT_TYPE + "," +
                    "Rank_Name" + TEXT_TYPE + "," +
                    "Vessel_Name" + TEXT_TYPE + "," +
                    "Vessel_Sub_Type" + TEXT_TYPE + "," +
                    "Duration" + TEXT_TYPE + "," +
                    "Timestamp" + TEXT_TYPE +
                    " )";


    private static final String SQL_DELETE_ALL_ENTRIES =
            "Delete from  ExperienceEntity";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS ExperienceEntity";


    public CrewServiceDBHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored rows are discarded, not migrated. The table comes back empty until
        // setCrewServiceSQLite writes it again.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Without this override SQLiteOpenHelper throws on a lower version. Here a downgrade also
     * drops and recreates the table.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Replaces every row in ExperienceEntity with the data in jObj and tags each row with crewID.
     */
    public void setCrewServiceSQLite(JSONObject jObj, String crewID) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            // One ContentValues is shared by every insert below. A key put for an earlier row,
            // even in an earlier section, stays in later rows until it is overwritten. The table
            // is emptied before any section is read.
            ContentValues values = new ContentValues();


            // Deleting all entries of ExperienceEntity.
            db.execSQL(SQL_DELETE_ALL_ENTRIES);


            // inserting Rank Wise Experience details

            if (!jObj.get("RankWiseEntity").equals(null)) {

                // jObj.get throws when the key is absent, which ends the whole method in the
                // catch. A JSON null value skips only this section.
                JSONArray jsonExpArray = jObj.getJSONArray("RankWiseEntity");

                for (int i = 0; i < jsonExpArray.length(); i++) {

                    JSONObject jsonObject1 = jsonExpArray.getJSONObject(i);

                    values.put("Rank_Name", jsonObject1.getString("Rank_Name").toString());
                    values.put("Duration", jsonObject1.getString("Duration").toString());

                    values.put("ID", crewID);
                    values.put("Category", "RNK");
                    // insert
                    db.insert("ExperienceEntity", "", values);

                }
            }


            // inserting Vessel Wise Experience details

            if (!jObj.get("VesselWiseEntity").equals(null)) {

                JSONArray jsonExpArray = jObj.getJSONArray("VesselWiseEntity");

                for (int i = 0; i < jsonExpArray.length(); i++) {

                    JSONObject jsonObject1 = jsonExpArray.getJSONObject(i);

                    values.put("Vessel_Sub_Type", jsonObject1.getString("Vessel_Type").toString());
                    values.put("Duration", jsonObject1.getString("Duration").toString());

                    values.put("ID", crewID);
                    values.put("Category", "VSL");
                    // insert
                    db.insert("ExperienceEntity", "", values);

                }
            }


            // inserting Sea Service With Company Experience details

            if (!jObj.get("SeaServiceCompanyEntity").equals(null)) {

                JSONArray jsonArray = jObj.getJSONArray("SeaServiceCompanyEntity");

                // The header row with IsTitle Y is written once before the company rows, even when
                // the array is empty.
                values.put("Title", "Sea Service with Company");
                values.put("IsTitle", "Y");
                values.put("ID", crewID);
                values.put("Category", "SSC");

                // insert
                db.insert("ExperienceEntity", "", values);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    values.put("Company", jsonObject1.getString("Company").toString());
                    values.put("Rank_Name", jsonObject1.getString("Rank_Name").toString());
                    values.put("Vessel_Name", jsonObject1.getString("Vessel_Name").toString());
                    values.put("Vessel_Sub_Type", jsonObject1.getString("Vessel_Sub_Type").toString());
                    values.put("Duration", jsonObject1.getString("Duration").toString());
                    // Epoch milliseconds, stored in a TEXT column.
                    values.put("Timestamp", System.currentTimeMillis());


                    // Detail rows switch IsTitle to N. Category and Title repeat the header's
                    // values.
                    values.put("Category", "SSC");
                    values.put("Title", "Sea Service with Company");
                    values.put("IsTitle", "N");
                    // insert
                    db.insert("ExperienceEntity", "", values);

                }
            }


            // inserting Sea Service With Other Company Experience details

            if (!jObj.get("SeaServiceOtherCompanyEntity").equals(null)) {

                JSONArray jsonArray = jObj.getJSONArray("SeaServiceOtherCompanyEntity");

                values.put("Title", "Sea Service with Other Companies");
                values.put("IsTitle", "Y");
                values.put("ID", crewID);
                values.put("Category", "SSOC");

                // insert
                db.insert("ExperienceEntity", "", values);


                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    values.put("Company", jsonObject1.getString("Company").toString());
                    values.put("Rank_Name", jsonObject1.getString("Rank_Name").toString());
                    values.put("Vessel_Name", jsonObject1.getString("Vessel_Name").toString());
                    values.put("Vessel_Sub_Type", jsonObject1.getString("Vessel_Sub_Type").toString());
                    values.put("Duration", jsonObject1.getString("Duration").toString());
                    values.put("Timestamp", System.currentTimeMillis());

                    values.put("Title", "Sea Service with Other Companies");
                    values.put("IsTitle", "N");
                    values.put("Category", "SSOC");
                    // insert
                    db.insert("ExperienceEntity", "", values);

                }
            }

        } catch (Exception e) {

            // Failures are logged and passed on to the caller. Rows inserted before the failure
            // stay, and the earlier delete is not undone, because no transaction wraps the work.
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // Runs after a failure too, so the database is closed on every path out of the try.
            db.close();
        }


    }
}
