/*
 * Defines the schema of a local SQLite file holding incident-report data: a question set
 * (chapters, questions, answer-type mapping), contacts with their groups, fields and details, an
 * admin structure, and report headers, answers and notifications. onCreate builds all twelve
 * tables on first open, and onUpgrade drops and rebuilds them, so every row is lost when the
 * version rises. Three delete methods each empty a separate group of tables and leave the rest in
 * place. None of them touches AnswersList, IncidentReportHeader or IncidentNotification.
 */
package sqlHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IncidentReportDBHelper extends SQLiteOpenHelper {


    /**
     * Lowering this value makes opening fail, because this class does not override onDowngrade and
     * the default throws.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "IncidentReport.db";


    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * CHAPTER_ID is INTEGER PRIMARY KEY, an alias of the rowid, so inserting a chapter whose ID is
     * already stored fails with a constraint error; the other tables keyed by a plain ID behave
     * the same.
     */
    private static final String SQL_CREATE_CHAPTERS_LIST =
            "CREATE TABLE ChaptersList" +
                    " (" +
                    "CHAPTER_ID INTEGER PRIMARY KEY,"+
                    "QUESTION_SET_ID INTEGER ,"+
                    "CODE TEXT,"+
                    "DESCRIPTION TEXT,"+
                    "SORT_ORDER INTEGER " +
                    " )";

    /**
     * QuestionsList uses its own _id key, so QUESTION_ID is not unique and the same question can
     * be stored more than once.
     */
    private static final String SQL_CREATE_QUESTIONS_LIST =
            "CREATE TABLE QuestionsList" +
                    " (" +
                    "_id INTEGER  PRIMARY KEY ,"+
                    "QUESTION_ID INTEGER ,"+
                    "QUESTION_SET_ID INTEGER ,"+
                    "QUESTION_CHAPTER_ID INTEGER ,"+
                    "SERIAL_NUMBER INTEGER ,"+
                    "QUESTION_STATEMENT TEXT,"+
                    "QUESTION_ANSWER_TYPE_ID INTEGER ,"+
                    "SORT_ORDER INTEGER " +
                    " )";

    private static final String SQL_CREATE_ANSWER_TYPE_MAPPPING =
            "CREATE TABLE AnswerTypeMapping" +
                    " (" +
                    "ID INTEGER PRIMARY KEY,"+
                    "QUESTION_ANSWER_TYPE_ID INTEGER ,"+
                    "QUESTION_ANSWER_ID INTEGER " +
                    " )";

    //Contact List Schema
    private static final String SQL_CREATE_CONTACTS_GROUP =
            "CREATE TABLE ContactsGroup" +
                    " (" +
                    "ID INTEGER PRIMARY KEY ,"+
                    "PARENT_ID INTEGER ,"+
                    "COUNT INTEGER ,"+
                    "CODE TEXT,"+
                    "NAME TEXT" +
                    " )";

    /**
     * AUTOINCREMENT keeps PKEY_ID above every value ever used, even after rows are deleted; the ID
     * column itself is not unique.
     */
    private static final String SQL_CREATE_CONTACTS_LIST =
            "CREATE TABLE ContactsList" +
                    " (" +
                    "PKEY_ID INTEGER PRIMARY KEY AUTOINCREMENT ,"+
                    "ID INTEGER ,"+
                    "NAME TEXT,"+
                    "TYPE_CODE TEXT,"+
                    "SUB_TITLE TEXT" +
                    " )";

    private static final String SQL_CREATE_FIELDS_LIST =
            "CREATE TABLE FieldsList" +
                    " (" +
                    "ID INTEGER PRIMARY KEY,"+
                    "FIELD_GROUP_ID INTEGER ,"+
                    "NAME TEXT,"+
                    "CODE TEXT" +
                    " )";

    /**
     * CONTACT_ID and FIELD_ID are plain integers with no foreign-key clause, so the schema does
     * not tie a detail row to a ContactsList or FieldsList row.
     */
    private static final String SQL_CREATE_CONTACT_DETAILS =
            "CREATE TABLE ContactDetails" +
                    " (" +
                    "ID INTEGER PRIMARY KEY AUTOINCREMENT ,"+
                    "CONTACT_ID INTEGER ,"+
                    "TYPE_CODE TEXT,"+
                    "FIELD_ID INTEGER ,"+
                    "VALUE TEXT,"+
                    "IS_DEFAULT TEXT" +
                    " )";

    private static final String SQL_CREATE_ADMIN_STRUCTURE =
            "CREATE TABLE AdminStructure" +
                    " (" +
                    "ID INTEGER PRIMARY KEY ,"+
                    "CODE TEXT,"+
                    "NAME TEXT,"+
                    "RECORD_TYPE TEXT,"+
                    "SORT_ORDER INTEGER ,"+
                    "APPLICABLE_OFFICE_VESSEL TEXT" +
                    " )";

    /**
     * INCIDENT_REPORT_ID and QUESTION_ID link an answer to a header and a question by value only,
     * and every answer is kept as TEXT.
     */
    private static final String SQL_CREATE_ANSWERS_LIST =
            "CREATE TABLE AnswersList" +
                    " (" +
                    "PKEY INTEGER PRIMARY KEY AUTOINCREMENT ,"+
                    "ID INTEGER ,"+
                    "INCIDENT_REPORT_ID INTEGER ,"+
                    "QUESTION_ID INTEGER ,"+
                    "QUESTION_ANSWER TEXT" +
                    " )";

    /**
     * The position is stored twice, as LATITUDE and LONGITUDE text and as separate degree, minute
     * and direction columns; nothing in this class keeps the two forms in step.
     */
    private static final String SQL_CREATE_INCIDENT_HEADER =
            "CREATE TABLE IncidentReportHeader" +
                    " (" +
                    "ID INTEGER PRIMARY KEY ,"+
                    "VESSEL_OBJECT_ID INTEGER ,"+
                    "INCIDENT_DATE TEXT,"+
                    "INCIDENT_TYPE_ID INTEGER ,"+
                    "LATITUDE TEXT,"+
                    "LONGITUDE TEXT,"+
                    "Lat_Deg TEXT,"+
                    "Lat_Min TEXT,"+
                    "Lat_Dir TEXT,"+
                    "Long_Deg TEXT,"+
                    "Long_Min TEXT,"+
                    "Long_Dir TEXT,"+
                    "INC_CREATED_BY TEXT,"+
                    "INC_CREATED_BY_ID INTEGER ,"+
                    "INCIDENT_STATUS TEXT" +
                    " )";


    private static final String SQL_CREATE_CONTACT_GROUP_MAPPING =
            "CREATE TABLE ContactsGroupMapping" +
                    " (" +
                    "ID INTEGER PRIMARY KEY ,"+
                    "REF_ROW_ID INTEGER ,"+
                    "VESSEL_OBJECT_ID INTEGER ,"+
                    "PARENT_GROUP_ID INTEGER ,"+
                    "CONTACT_GROUP_ID INTEGER ,"+
                    "CONTACT_TYPE_CODE TEXT,"+
                    "STRUCTURE TEXT" +
                    " )";

    private static final String SQL_CREATE_INCIDENT_NOTIFICATION=
            "CREATE TABLE IncidentNotification" +
                    " (" +
                    "ID INTEGER PRIMARY KEY ,"+
                    "GROUP_MAPPING_ID INTEGER ,"+
                    "REF_ROW_ID INTEGER ,"+
                    "INCIDENT_REPORT_ID INTEGER ,"+
                    "IS_SMS_PREVIOUS TEXT,"+
                    "IS_EMAIL_PREVIOUS TEXT,"+
                    "IS_SMS TEXT,"+
                    "IS_EMAIL TEXT" +
                    " )";


    /**
     * Twelve DROP statements joined by semicolons; onUpgrade splits on the semicolon, so no
     * statement may contain one of its own. IF EXISTS lets the rebuild go on when some table is
     * absent.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS ChaptersList"+
                    "; DROP TABLE IF EXISTS QuestionsList" +
                    "; DROP TABLE IF EXISTS AnswerTypeMapping" +
                    "; DROP TABLE IF EXISTS ContactsGroup" +
                    "; DROP TABLE IF EXISTS ContactsList" +
                    "; DROP TABLE IF EXISTS FieldsList" +
                    "; DROP TABLE IF EXISTS AdminStructure" +
                    "; DROP TABLE IF EXISTS ContactDetails" +
                    "; DROP TABLE IF EXISTS IncidentReportHeader" +
                    "; DROP TABLE IF EXISTS AnswersList"+
                    "; DROP TABLE IF EXISTS IncidentNotification"+
                    "; DROP TABLE IF EXISTS ContactsGroupMapping";


    public IncidentReportDBHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * SQLiteOpenHelper runs this inside its own transaction, so if one CREATE fails, no table is
     * kept. No table refers to another by foreign key, so the order of the statements does not
     * matter.
     */
    public void onCreate(SQLiteDatabase db) {


        db.execSQL(SQL_CREATE_CHAPTERS_LIST);
        db.execSQL(SQL_CREATE_QUESTIONS_LIST);
        db.execSQL(SQL_CREATE_ANSWER_TYPE_MAPPPING);
        db.execSQL(SQL_CREATE_CONTACTS_GROUP);
        db.execSQL(SQL_CREATE_CONTACTS_LIST);
        db.execSQL(SQL_CREATE_FIELDS_LIST);
        db.execSQL(SQL_CREATE_CONTACT_DETAILS);
        db.execSQL(SQL_CREATE_ADMIN_STRUCTURE);
        db.execSQL(SQL_CREATE_ANSWERS_LIST);
        db.execSQL(SQL_CREATE_INCIDENT_HEADER);
        db.execSQL(SQL_CREATE_CONTACT_GROUP_MAPPING);
        db.execSQL(SQL_CREATE_INCIDENT_NOTIFICATION);
    }

    /**
     * Each DELETE commits on its own, with no enclosing transaction, so an error partway leaves
     * the earlier tables empty and the later ones full. The database is left open for the helper's
     * next use.
     */
    public void deleteAllEntries() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(" Delete from  ChaptersList");
        db.execSQL(" Delete from  QuestionsList");
        db.execSQL(" Delete from  AnswerTypeMapping");


    }


    /**
     * Empties the five contact tables the same way; because ContactsList uses AUTOINCREMENT, its
     * new rows still get PKEY_ID values above the deleted ones.
     */
    public void deleteContactEntries() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(" Delete from  ContactsGroup");
        db.execSQL(" Delete from  ContactDetails");
        db.execSQL(" Delete from  FieldsList");
        db.execSQL(" Delete from  ContactsGroupMapping");
        db.execSQL(" Delete from  ContactsList");

    }

    public void deleteAdminStructure() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(" Delete from  AdminStructure");

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // execSQL runs one statement, so the DROP statements run one at a time.
        for (String sql : SQL_DELETE_ENTRIES.split(";")) {
            db.execSQL(sql);
        }
        // Recreate after the drops, since each CREATE TABLE would fail on a table still present.
        onCreate(db);
    }
}
