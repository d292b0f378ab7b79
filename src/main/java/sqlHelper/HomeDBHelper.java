/*
 * Keeps a local SQLite copy of the vessel, owner, menu-rights, country and port lists received as
 * JSON, and a log of request URLs, and reads them back for the search, vessel detail and menu
 * screens. Each writer clears a table and refills it from a JSON array, mostly inside one
 * transaction so that a parse failure leaves the old rows in place. The readers join these tables,
 * and some attach the separate VesselPositionDb or VesselDetailsDb files by path to join across
 * them. Two methods open and close the database through DatabaseManager, while the others open it
 * through this helper and close it themselves. Schema changes follow DATABASE_VERSION through
 * onUpgrade, which picks a rebuild path from the stored old version.
 */
package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dravotro.v1.PortModel;
import com.dravotro.v1.SearchResultsModel;
import com.dravotro.v1.VesselModel;

import helperClass.DatabaseManager;
import helperClass.NameValueModel;
import helperClass.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDBHelper extends SQLiteOpenHelper {
	
	
	
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. Only 1 and 2 get
   * targeted rebuilds there, and every other old version runs onCreate.
   */
  public static final int DATABASE_VERSION = 3;
  /**
   * Used to find the files of the attached databases by name and to build the second helper in
   * getFuturePortDetails.
   */
  private Context context;
  /**
   * Receives the app-updated flag after a table rebuild, and supplies the vessel object id for the
   * future-ports query.
   */
  private SessionManager session;

  public static final String DATABASE_NAME = "HomeDb";  


  /**
   * Each type fragment starts with a space, so "Name" + TEXT_TYPE yields "Name TEXT" in the
   * generated DDL.
   */
  private static final String TEXT_TYPE = " TEXT";
  private static final String INT_TYPE = " INTEGER";
  private static final String DOUBLE_TYPE = " REAL";
  private static final String COMMA_SEP = ",";
  /**
   * _id is an INTEGER PRIMARY KEY that SQLite fills, because no insert supplies it. Lookups and
   * updates identify a vessel by the ObjectId and OwnerId pair. ImageName and ImageUrl stay null
   * until setVesselImageSQLite writes them.
   */
  private static final String SQL_VESSEL_CREATE_ENTRIES =
          "CREATE TABLE VesselsListEntity (" +
                  "_id INTEGER PRIMARY KEY," + 
		  "ObjectId" + INT_TYPE + COMMA_SEP +
		  "Name" + TEXT_TYPE + COMMA_SEP +
		  "OwnerId" + INT_TYPE + COMMA_SEP +
		  "ImageName" + TEXT_TYPE + COMMA_SEP +
		  "ImageUrl" + TEXT_TYPE + COMMA_SEP +
		  "Timestamp" + TEXT_TYPE + " )";
  
  /**
   * Empties the table but keeps its schema, unlike the DROP below, which is used only when
   * rebuilding.
   */
  private static final String SQL_VESSEL_DELETE_ALL_ENTRIES =
		    "Delete from  VesselsListEntity";
  private static final String SQL_VESSEL_DELETE_ENTRIES =
	        "DROP TABLE IF EXISTS VesselsListEntity";
  
  /*Owner Users*/
  private static final String SQL_OWNER_CREATE_ENTRIES =
          "CREATE TABLE OwnersListEntity ("+
          "_id INTEGER PRIMARY KEY," +
		  "Id"+ INT_TYPE + COMMA_SEP +
		  "Code" + TEXT_TYPE + COMMA_SEP +
		  "Name" + INT_TYPE + " )";
  
  private static final String SQL_OWNER_DELETE_ALL_ENTRIES =
		    "Delete from  OwnersListEntity";
  private static final String SQL_OWNER_DELETE_ENTRIES =
	        "DROP TABLE IF EXISTS OwnersListEntity";

	  /*Permission Users*/
  private static final String SQL_PERMISSION_CREATE_ENTRIES =
	          "CREATE TABLE MenuRightsEntity ("+
	          "_id INTEGER PRIMARY KEY," +
			  "MenuCode"+ INT_TYPE + COMMA_SEP +
			  "MenuVisible" + TEXT_TYPE + COMMA_SEP +
			  "Timestamp" + TEXT_TYPE + " )";
  private static final String SQL_PERMISSION_DELETE_ALL_ENTRIES =
			    "Delete from  MenuRightsEntity";
  private static final String SQL_PERMISSION_DELETE_ENTRIES =
		        "DROP TABLE IF EXISTS MenuRightsEntity";
  /**
   * Id is the rowid and is taken from the JSON, so ids must be unique within one list. Text ids
   * bound by insertCountryList are stored as integers through the column's integer affinity.
   */
  private static final String SQL_CREATE_COUNTRY_LIST =
	          "CREATE TABLE CountryList ("+
	          "Id INTEGER PRIMARY KEY," +
			  "Code TEXT" + COMMA_SEP +
			  "Name TEXT )";
  /**
   * CountryId is matched against CountryList.Id in the port search. Latitude and Longitude are
   * TEXT, but getFuturePortDetails reads them with getDouble, which lets SQLite convert the text.
   */
  private static final String SQL_CREATE_PORTS_LIST =
	          "CREATE TABLE PortsList ("+
	          "Id INTEGER PRIMARY KEY," +
			  "Code INTEGER "+ COMMA_SEP +
			  "Name TEXT" + COMMA_SEP +
			  "CountryId INTEGER "+ COMMA_SEP +
			  "Latitude TEXT"+ COMMA_SEP +
			  "Longitude TEXT )";
  private static final String SQL_DELETE_COUNTRY_ENTRIES =
		  "DROP TABLE IF EXISTS CountryList";
  private static final String SQL_DELETE_PORT_ENTRIES =
		  "DROP TABLE IF EXISTS PortsList";

  /**
   * insertRequestLog deletes any row with the same URL before inserting, so each URL has at most
   * one row, holding its latest parameters and time.
   */
  private static final String SQL_CREATE_REQUEST_LOG =
	          "CREATE TABLE RequestLog ("+
	          "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
			  "URL TEXT"+ COMMA_SEP +
			  "Parameters TEXT" + COMMA_SEP +
			  "TimeStamp TEXT )";
  private static final String SQL_DELETE_REQUEST_LOG =
		  "DROP TABLE IF EXISTS RequestLog";

  

  /**
   * Opening the file is left to the first get*Database call. Each construction also builds a new
   * SessionManager and passes this helper to DatabaseManager.initializeInstance, whose open and
   * close calls the home-details and search methods use.
   */
  public HomeDBHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.context=context;
    session=new SessionManager(context);
    DatabaseManager.initializeInstance(this);
  }


  /**
   * SQLiteOpenHelper calls this only when the file has no schema yet, and it creates all six
   * tables.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(SQL_VESSEL_CREATE_ENTRIES);
    db.execSQL(SQL_OWNER_CREATE_ENTRIES);
    db.execSQL(SQL_PERMISSION_CREATE_ENTRIES);
    db.execSQL(SQL_CREATE_COUNTRY_LIST);
    db.execSQL(SQL_CREATE_PORTS_LIST);
    db.execSQL(SQL_CREATE_REQUEST_LOG);
  }
  
 /**
  * Creates MenuRightsEntity alone. The upgrade from version 1 calls it right after dropping that
  * table.
  */
 public void onCreateUserPermission(SQLiteDatabase db) {
	 db.execSQL(SQL_PERMISSION_CREATE_ENTRIES);
 }

  /**
   * A stored version of 1 rebuilds MenuRightsEntity, CountryList, PortsList and RequestLog,
   * keeping the vessel and owner rows. A stored version of 2 rebuilds only the last three. Any
   * other old version, including one routed here by onDowngrade, runs onCreate.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if(oldVersion == 1) {
    	db.execSQL(SQL_PERMISSION_DELETE_ENTRIES);
        onCreateUserPermission(db);
		CreatePortCountryAndRequestLog(db);
    }
	else if(oldVersion == 2) {
		CreatePortCountryAndRequestLog(db);
	}
    else {
    	onCreate(db) ;
    }

  }

	/**
	 * The drops come first, so these three tables are recreated empty whether or not they already
	 * existed. The session flag is set only after all six statements succeed.
	 */
	public void CreatePortCountryAndRequestLog(SQLiteDatabase db) {
		db.execSQL(SQL_DELETE_COUNTRY_ENTRIES);
		db.execSQL(SQL_DELETE_PORT_ENTRIES);
		db.execSQL(SQL_DELETE_REQUEST_LOG);
		db.execSQL(SQL_CREATE_COUNTRY_LIST);
		db.execSQL(SQL_CREATE_PORTS_LIST);
		db.execSQL(SQL_CREATE_REQUEST_LOG);
		session.setIsAppUpdated(true);
	}

  /**
   * Treats a downgrade like an upgrade from the same old version, so for example 4 down to 3
   * reaches the onCreate branch.
   */
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    onUpgrade(db, oldVersion, newVersion);
  }
     
    /**
     * Replaces the vessel, owner and menu-rights tables from the three arrays of one response. The
     * database comes from DatabaseManager and is handed back to it in finally.
     */
    public void setHomeDetailsSQLite(JSONObject jObj) {
    	SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    	try {
    		// The deletes run inside the transaction, so a failed parse rolls them back with the
    		// inserts and keeps the vessel, owner and rights tables as they were.
    		db.beginTransaction();
    		db.execSQL(SQL_VESSEL_DELETE_ALL_ENTRIES);
    		db.execSQL(SQL_OWNER_DELETE_ALL_ENTRIES);
			db.execSQL(SQL_PERMISSION_DELETE_ALL_ENTRIES);
			// jObj.get throws JSONException when the key is absent, which skips the commit so
			// the deletes and every insert below roll back. A key holding JSON null equals(null), so only that
			// section is skipped.
			if (!jObj.get("OwnersListEntity").equals(null)) {	
	     		// getJSONArray throws when the value is present but not an array. The catch below
	     		// then drops the whole transaction.
	     		JSONArray jsonArray = jObj.getJSONArray("OwnersListEntity");
		  		for(int i=0; i<jsonArray.length(); i++){
		  			JSONObject jsonObject1 = jsonArray.getJSONObject(i);
		  		
					ContentValues values1 = new ContentValues();
					// The values are stored as strings, and the integer affinity of the Id column
					// converts numeric text such as "7" to 7.
					values1.put("Id", jsonObject1.getString("Id").toString());
					values1.put("Code", jsonObject1.getString("Code").toString());
					values1.put("Name", jsonObject1.getString("Name").toString());
					db.insert("OwnersListEntity", "", values1);	 	    		
		  		}
			}
			if (!jObj.get("VesselsListEntity").equals(null)) {	
	     		JSONArray jsonArray = jObj.getJSONArray("VesselsListEntity");
		  		for(int i=0; i<jsonArray.length(); i++){
		  			JSONObject jsonObject1 = jsonArray.getJSONObject(i);
		  		
					// Only ObjectId, Name, OwnerId and Timestamp are set, so the image columns of
					// a refreshed vessel start null again until setVesselImageSQLite runs.
					ContentValues values1 = new ContentValues();
					values1.put("ObjectId", jsonObject1.getString("ObjectId").toString());
					values1.put("Name", jsonObject1.getString("Name").toString());													
				    values1.put("OwnerId", jsonObject1.getString("OwnerId").toString());
				    // The local insert time in milliseconds, not a value from the response.
				    values1.put("Timestamp", System.currentTimeMillis());																	
					db.insert("VesselsListEntity", "", values1);	 	    		
		  		}
			}
			if (!jObj.get("MenuRightsEntity").equals(null)) {
				JSONArray jsonArray = jObj.getJSONArray("MenuRightsEntity");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);

					ContentValues values1 = new ContentValues();
					values1.put("MenuCode", jsonObject1.getString("MenuCode").toString());
					values1.put("MenuVisible", jsonObject1.getString("MenuVisible").toString());
					values1.put("Timestamp", System.currentTimeMillis());
					db.insert("MenuRightsEntity", "", values1);
				}
			}
    		db.setTransactionSuccessful();
    		
        }
        catch (Exception e) {
        	// Any exception, including an SQLite error, ends here without
        	// setTransactionSuccessful, so endTransaction rolls everything back.
        	e.printStackTrace();
        }
        finally {
            // endTransaction must run before the database is handed back, whether the transaction
            // is committed or rolled back.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        } 	
    }

	public void insertCountryList(JSONObject jObj){
		// Unlike setHomeDetailsSQLite, this uses the helper's own connection and closes it at the
		// end.
		SQLiteDatabase db = this.getWritableDatabase();
		String insert_Query = "insert into CountryList( Id, Code, Name)  values (?, ?, ?);";
			db.beginTransaction();
		// The delete runs inside the transaction, so it is undone together with the inserts when
		// the commit is skipped.
		db.execSQL(" Delete from  CountryList");
			// One compiled statement is reused for every row; each row only rebinds its three
			// parameters.
			final SQLiteStatement stmt = db.compileStatement(insert_Query);

		try {
			if (!jObj.get("CountryList").equals(null)) {
				JSONArray jsonArray = jObj.getJSONArray("CountryList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					// All three values are bound as text, and an Id that is a JSON number arrives
					// as its string form through getString.
					stmt.bindString(1, jsonObject1.getString("Id").toString());
					stmt.bindString(2, jsonObject1.getString("Code").toString());
					stmt.bindString(3, jsonObject1.getString("Name").toString());
					stmt.execute();
					// Clears the bindings so no value from one row can carry over to the next.
					stmt.clearBindings();

				}
			}
			// The commit is reached only without a JSONException, which rolls back the delete and
			// the rows inserted before it.
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Commits if setTransactionSuccessful was reached, and otherwise restores the previous
		// country rows.
		db.endTransaction();
		stmt.close();
		db.close();
	}

	public void insertPortsList(JSONObject jObj){
		// Same delete-and-refill pattern as insertCountryList, with six bound columns.
		SQLiteDatabase db = this.getWritableDatabase();
		String insert_Query = "insert into PortsList( Id, Code, Name, CountryId, Latitude, Longitude) values (?, ?, ?, ?, ?, ?);";
		db.beginTransaction();
		db.execSQL(" Delete from  PortsList");
		final SQLiteStatement stmt = db.compileStatement(insert_Query);

		try {
			// An absent PortsList key throws JSONException here, which skips the commit, so the
			// previous ports stay in place.
			if (!jObj.get("PortsList").equals(null)) {
				JSONArray jsonArray = jObj.getJSONArray("PortsList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					stmt.bindString(1, jsonObject1.getString("Id").toString());
					stmt.bindString(2, jsonObject1.getString("Code").toString());
					stmt.bindString(3, jsonObject1.getString("Name").toString());
					stmt.bindString(4, jsonObject1.getString("CountryId").toString());
					stmt.bindString(5, jsonObject1.getString("Latitude").toString());
					stmt.bindString(6, jsonObject1.getString("Longitude").toString());
					stmt.execute();
					stmt.clearBindings();

				}
			}
			// Reached only after every row has been bound and executed.
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		}


		// The transaction must end before the statement and the connection are closed.
		db.endTransaction();
		stmt.close();
		db.close();
	}

	/**
	 * Refreshes only the menu rights, with the same row mapping as the MenuRightsEntity block of
	 * setHomeDetailsSQLite.
	 */
	public void setUserRightsSQLite(JSONObject jObj) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {

			// The delete and the inserts commit together, so a parse error keeps the old list.
			db.execSQL(SQL_PERMISSION_DELETE_ALL_ENTRIES);
			if (!jObj.get("MenuRightsEntity").equals(null)) {
				JSONArray jsonArray = jObj.getJSONArray("MenuRightsEntity");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);

					ContentValues values1 = new ContentValues();
					values1.put("MenuCode", jsonObject1.getString("MenuCode").toString());
					values1.put("MenuVisible", jsonObject1.getString("MenuVisible").toString());
					// The local insert time, the same as in setHomeDetailsSQLite.
					values1.put("Timestamp", System.currentTimeMillis());
					db.insert("MenuRightsEntity", "", values1);
				}
			}
			db.setTransactionSuccessful();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {

			db.endTransaction();
			db.close();
		}
	}

    /*
     ********************************************************
     * setVesselImageSQLite
	 * Updates the vessel's image name and URL in the DB
     ********************************************************
     */
	public void setVesselImageSQLite(JSONObject jObj, String vesselObjectId, String ownerId) {	
    	// Runs without a transaction because it makes at most one update. Only the first element
    	// of ImageListEntity is used, and any later elements are ignored.
    	SQLiteDatabase db = this.getWritableDatabase();
    	try {	    
	        			
			if (!jObj.get("ImageListEntity").equals(null)) {	
	     		JSONArray jsonArray = jObj.getJSONArray("ImageListEntity");
		  		// An empty array leaves the vessel row unchanged.
		  		if(jsonArray.length() > 0){
		  			JSONObject jsonObject1 = jsonArray.getJSONObject(0);
		  		
			  		ContentValues values1 = new ContentValues();
			  		values1.put("ImageName", jsonObject1.getString("ImageName").toString());												
			  		values1.put("ImageUrl", jsonObject1.getString("ImageUrl").toString());	
			  		
			  		// The string arguments compare correctly with the INTEGER columns, because
			  		// SQLite applies numeric affinity to a bound value compared with an integer
			  		// column. When no row matches, nothing changes.
			  		db.update("VesselsListEntity", values1, "ObjectId=? AND OwnerId=?", new String[] { vesselObjectId, ownerId });
		  		}
    		}
    	
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        finally {
            db.close();
        } 	
    }



	/*
     * Retrieve the vessel info from the DB
	 * Input : VesselObjectId and OwnerId
     */
	public VesselModel getVesselInfo(String Vessel_Object_ID, String Owner_ID)
	{
			// This default model is returned unchanged when no row matches.
			VesselModel objVessel = new VesselModel();
		    // The INNER JOINs mean that a vessel without an owner row or without a position row
		    // returns nothing. The vessel name is aliased VSL_NAME, so "Name" refers only to the
		    // owner's name.
		    String selectQuery = "SELECT VSL.ObjectId, VSL.Name VSL_NAME, VSL.OwnerId, OWN.Name, VSL_POS.Latitude, VSL_POS.Longitude,"
		    		+ " VSL_POS.Lat_Deg, VSL_POS.Lat_Min, VSL_POS.Lat_Dir,"
		    		+ " VSL_POS.Long_Deg, VSL_POS.Long_Min, VSL_POS.Long_Dir,"
		    		+ " VSL_POS.PositionDateTime, VSL_POS.Speed, VSL_POS.AverageSpeed,"
		    		+ " VSL_POS.NextPort, VSL_POS.ETA, VSL_POS.Heading"
		    		+ " FROM VesselsListEntity VSL"
					+ " INNER JOIN OwnersListEntity OWN "
					+ " ON VSL.OwnerId= OWN.Id"
		    		+ " INNER JOIN VesselPositionDb.VesselPositionsEntity VSL_POS "
					+ " ON VSL.ObjectId= VSL_POS.VesselObjectId"
					+ " where VSL.ObjectId=? AND VSL.OwnerId=?";
	
		    SQLiteDatabase db = this.getReadableDatabase();
			// Attaching by path makes the tables of the VesselPositionDb file reachable under that
			// schema name on this connection.
			db.execSQL("attach database ? as VesselPositionDb", new String[] { context.getDatabasePath("VesselPositionDb").getPath() });
		    Cursor cursor = db.rawQuery(selectQuery, new String[] { Vessel_Object_ID, Owner_ID });
		    
		    if (cursor.moveToFirst()) {
		        do {
		        	// Each row replaces objVessel, so when several position rows match, the last
		        	// row read wins.
		        	objVessel = new VesselModel(cursor.getString(cursor.getColumnIndexOrThrow( "ObjectId")),
		        								cursor.getString(cursor.getColumnIndexOrThrow( "VSL_NAME")),
		        								cursor.getString(cursor.getColumnIndexOrThrow( "OwnerId")), 
		        								cursor.getString(cursor.getColumnIndexOrThrow("Name")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("PositionDateTime")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("Latitude")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("Longitude")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("Lat_Deg")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("Lat_Min")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("Lat_Dir")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("Long_Deg")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("Long_Min")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("Long_Dir")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("Speed")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("AverageSpeed")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("Heading")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("NextPort")),
		        								cursor.getString(cursor.getColumnIndexOrThrow("ETA"))
		        								);
		           
		        } while (cursor.moveToNext());
		    }
		    cursor.close();
		    db.close();
			return objVessel;
	}

	/*
	 * Retrieve the owner/vessel/port search results from the DB for the search screen
     * InputParam : search filter String
	 */
	public ArrayList<SearchResultsModel> getSearchResults(String Filter, Boolean isOwnerShow, boolean isVesselHeadingShow, boolean isPortShow)
	{
			// Results are returned as one flat list: owners, then vessels, then ports, each group
			// led by a header entry whose third argument is true.
			ArrayList<SearchResultsModel> objSearch = new ArrayList<SearchResultsModel>();
			// Obtained from DatabaseManager and handed back in finally, like the database in
			// setHomeDetailsSQLite.
			SQLiteDatabase db = DatabaseManager.getInstance().openReadDatabase();
		
		    String selectQuery ="";
		    // Wraps the filter for substring matching. For example, "ab" becomes "%ab%", which
		    // matches "Cabot". SQLite LIKE ignores ASCII case by default.
		    String likeFilter = "%" + Filter + "%";
			Cursor cursor = null;
		    try {
				///////////////////////////////////////////
				/////////////////Owners////////////////////
				///////////////////////////////////////////

				if (isOwnerShow) {
					selectQuery = " SELECT  OWN.Id, OWN.Name"
							+ " FROM OwnersListEntity OWN "
							+ " where OWN.Name like ? ;";
					cursor = db.rawQuery(selectQuery, new String[]{likeFilter});

					if (cursor.moveToFirst()) {
						// The header is added only when at least one owner matched, so an empty
						// group shows no heading.
						objSearch.add(new SearchResultsModel("Owners", "", true, 0, 0));
						do {
							objSearch.add(new SearchResultsModel(cursor.getString(cursor.getColumnIndexOrThrow("Name")),
									"", false, 0,
									Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("Id"))),
									cursor.getString(cursor.getColumnIndexOrThrow("Name")),""
							));

						} while (cursor.moveToNext());
					}
					cursor.close();
				}

				//////////////////////////////////////////	
				//////////////////Vessels/////////////////
				//////////////////////////////////////////
				selectQuery = "SELECT VSL.ObjectId, VSL.Name VSL_NAME, VSL.OwnerId, OWN.Name FROM VesselsListEntity VSL"
						+ " INNER JOIN OwnersListEntity OWN "
						+ " ON VSL.OwnerId= OWN.Id"
						+ " where VSL.Name like ? "
						+ "   OR OWN.Name like ? ;";

				cursor = db.rawQuery(selectQuery, new String[]{likeFilter, likeFilter});
				if (cursor.moveToFirst()) {
					if(isVesselHeadingShow)
						objSearch.add(new SearchResultsModel("Vessels", "", true, 0, 0));
					do {
						objSearch.add(new SearchResultsModel(cursor.getString(cursor.getColumnIndexOrThrow("VSL_NAME")),
								cursor.getString(cursor.getColumnIndexOrThrow("Name")), false,
								Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("ObjectId"))),
								Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("OwnerId"))),
								cursor.getString(cursor.getColumnIndexOrThrow("Name")),
								cursor.getString(cursor.getColumnIndexOrThrow("VSL_NAME"))
						));
					} while (cursor.moveToNext());


				}
				cursor.close();

				//////////////////////////////////////////
				//////////////////Ports////////////////////
				//////////////////////////////////////////
				if (isPortShow) {
					// Attaches the VesselDetailsDb file under that name on this connection before
					// the port query runs.
					db.execSQL("attach database ? as VesselDetailsDb", new String[]{context.getDatabasePath("VesselDetailsDb").getPath()});
					// A port matches by its code, its name or its country's name. The INNER JOIN
					// drops ports whose CountryId has no country row.
					selectQuery = " SELECT  PORT.Id, PORT.Name, COUNTRY.Name COUNTRY"
							+ " FROM PortsList PORT "
							+ " INNER JOIN CountryList COUNTRY "
							+ " ON PORT.CountryId= COUNTRY.Id"
							+ " where PORT.Code like ? "
							+ "OR PORT.Name like ? "
							+ "OR COUNTRY.Name like ? ;";
					cursor = db.rawQuery(selectQuery, new String[]{likeFilter, likeFilter, likeFilter});

					if (cursor.moveToFirst()) {
						objSearch.add(new SearchResultsModel("Ports", "", true, 0, 0));
						do {
							objSearch.add(new SearchResultsModel(cursor.getString(cursor.getColumnIndexOrThrow("Name")),
									cursor.getString(cursor.getColumnIndexOrThrow("COUNTRY")), false,
									Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("Id")))
							));

						} while (cursor.moveToNext());
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		    finally {
				// Closes whichever cursor was opened last if an exception skipped its own close. A
				// cursor that is already closed is left alone.
				if(cursor!=null) {
					if (!cursor.isClosed())
						cursor.close();
				}
		    	DatabaseManager.getInstance().closeDatabase();
			}
		    return objSearch;
	}
	/*
        * returns vessel name by objectid and ownerid
        */
	public String getVesselName(String vesselObjID,String ownerId)
	{
		// Returns "" when no vessel matches, where getOwnerName returns null instead.
		String Name;
		String selectQuery = "SELECT Name FROM VesselsListEntity where ObjectId=? AND OwnerId=? ;";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { vesselObjID, ownerId });
		if (cursor.moveToFirst()) {
			Name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
		}
		else
		{
			cursor.close();
			db.close();
			return "";
		}
		cursor.close();
		db.close();

		return Name;
	}
	/*
        * returns the menu code which visible is Y
        */
	public ArrayList<NameValueModel> getMenuList()
	{
		ArrayList<NameValueModel> menuCode = new ArrayList<NameValueModel>();
		// Only rows whose MenuVisible text is exactly 'Y' are returned, so a value like "y" or
		// "Yes" hides the menu.
		String selectQuery = "SELECT MenuCode FROM MenuRightsEntity where MenuVisible='Y';";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				menuCode.add(new NameValueModel(cursor.getString(cursor.getColumnIndexOrThrow("MenuCode"))));

			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return menuCode;
	}
	/*
        * insert request/response log time stamp
        */
	public void insertRequestLog(String url, String parameters)
	{
		// The delete and the insert are not in one transaction.
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(" Delete from  RequestLog WHERE URL = ?", new Object[]{url});
		ContentValues values = new ContentValues();
		values.put("URL", url);
		values.put("Parameters", parameters);
		values.put("TimeStamp", System.currentTimeMillis());
		db.insert("RequestLog", "", values);
		db.close();
	}

	public String getOwnerName(String ownerId) {
		// Stays null when the owner id has no row.
		String Name = null;
		String selectQuery = "SELECT Name FROM OwnersListEntity where Id=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { ownerId });
		if (cursor.moveToFirst()) {
			Name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
		}
		cursor.close();
		db.close();

		return Name;

	}

	/*
	 * Returns the ArrayList<PortModel> details for the vessel ID
	 */
	public ArrayList<PortModel> getFuturePortDetails()
	{
		// The query runs on a separate helper instance, whose connection is closed at the end.
		ArrayList<PortModel> futurePortsList = new ArrayList<PortModel>();
		HomeDBHelper homeDBHelper=new HomeDBHelper(context);
		SQLiteDatabase db = homeDBHelper.getReadableDatabase();
		// The WHERE clause on VESS columns removes the unmatched rows of the LEFT JOIN, so only
		// ports linked to the vessel come back. Rows are sorted by Next_Port_ETA as stored.
		String selectQuery =
				" SELECT   PORT.Name AS PORT_NAME ,"
						+ " PORT.Latitude AS LATITUDE , PORT.Longitude AS LONGITUDE , PORT.Id AS PORT_ID , VESS.Next_Port_ETA AS DATE"
						+ " FROM PortsList PORT "
						+ " LEFT JOIN VesselDetailsDb.PortVessels VESS "
						+ " ON VESS.PortId= PORT.Id"
						+ " WHERE VESS.ObjectId = ?"
						+ " AND VESS.FLAG = 'FUR' "
						+ " AND VESS.TYPE = 'P' "
						+ " ORDER BY VESS.Next_Port_ETA ASC ";

		db.execSQL("attach database ? as VesselDetailsDb", new String[] { context.getDatabasePath("VesselDetailsDb").getPath() });
		// The vessel id comes from the session rather than from a parameter.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(session.getVslObjID()) });

		if (cursor.moveToFirst()) {
			// The placeholder entry is added only when at least one port row exists, so an empty
			// result stays an empty list.
			futurePortsList.add(new PortModel(0,"Current Position",0.0,0.0,""));
			do {
				futurePortsList.add(new PortModel(cursor.getInt(cursor.getColumnIndexOrThrow("PORT_ID")),
						cursor.getString(cursor.getColumnIndexOrThrow("PORT_NAME")),
						Double.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("LATITUDE"))),
						Double.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("LONGITUDE"))),
						cursor.getString(cursor.getColumnIndexOrThrow("DATE"))
				));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return futurePortsList;
	}

	public String getPortName(int portId){
		String portName = "";

		SQLiteDatabase db = this.getReadableDatabase();
		String[] projection = {
				"Name"
		};

		// The id is an int, so the concatenated clause is always numeric. For example, 42 gives
		// "Id =  42".
		String selection = "Id =  " +  portId;


		Cursor cursor = db.query(
				"PortsList",  // The table to query
				projection,            // The array of columns to return (pass null to get all)
				selection,              // The columns for the WHERE clause
				null,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				null               // The sort order
		);

		// With no matching port there is no current row, and "" is returned.
		if (cursor.moveToFirst())
			portName = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
		cursor.close();
		// Returns "" when no port has that id.
		return portName;
	}

}
