/*
 * Keeps downloaded students and the records saved against them in a local SQLite database,
 * normally reached through the one DbHelper that getInstance hands out. onCreate builds both
 * tables, and a raised schema version drops and rebuilds them empty. Students come in as
 * StudentDetailsS objects and are written column by column. The list readers turn rows back into
 * StudentDetailsS by column position. The Cursor-returning methods give the caller an open Cursor
 * that the caller must close.
 */
package app.bribenex.pathways_residentapp.CONSTANTS;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import app.bribenex.pathways_residentapp.HELPERS.StudentDetailsS;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper for two tables: the student table (TABLE_NAME1) and the saved-records table
 * (TABLE_NAME2). Methods that use the db field need open() to have been called first. The
 * cursor getters and the select methods fetch their own database instead.
 */
public class DbHelper extends SQLiteOpenHelper {


    /**
     * Column names of the student table; onCreate lays them out in its own order, not this
     * declaration order, and getalldata reads columns by that created position.
     */
    public final static String TABLE_NAME1 = "pathwaysallstudentss";
    public final static String KEY_ID1 = "iddd";
    public final static String TAG_studentidd = "studentid";
    public final static String TAG_getname = "namee";
    public final static String TAG_getrollnumber = "rollnumber";
    public final static String TAG_fromdate = "fromdate";
    public final static String TAG_todate = "todate";
    public final static String TAG_classname = "classnamee";
    public final static String TAG_setpermissiongivenby = "permissiongivenby";
    public final static String TAG_setguardentrydate = "guardentrydate";
    public final static String TAG_setcurrentstatus = "currentstatus";
    public final static String TAG_setentryconfirmdate = "entryconfirmdate";
    public final static String TAG_setentryguard = "entryguard";
    public final static String TAG_setoutgard = "outgard";
    public final static String TAG_setentryconfirmedby = "entryconfirmedby";
    public final static String TAG_fathername = "fathername";
    public final static String TAG_setoutguarddate = "setoutguarddate";
    public final static String TAG_setentryguardid = "entryguardid";
    public final static String TAG_studentrollnumber = "studentrollnumber";
    public final static String TAG_setpermissiondate = "permissiondate";
    public final static String TAG_setpermissiongivenuser = "permissiongivenuser";
    public final static String TAG_setentryconfirmedbyid = "entryconfirmedbyid";
    public final static String TAG_setoutguard = "outguard";
    public final static String TAG_studentimage = "studentimage";
    /**
     * Filtered on by getalldata ('0' or '4') and set by updateStudentStatus, whose SQL writes it
     * as statuss; SQLite matches column names without regard to case, so both reach this column.
     */
    public final static String TAG_setStatus = "Statuss";
    public final static String TAG_alldownloaddate = "alldownloaddate";
    public final static String TAG_alldownloadtime = "alldownloadtime";
    /**
     * Saved-records table; its columns also include TAG_studentrollnumber, which is declared among
     * the student-table names above.
     */
    public static final String TABLE_NAME2 = "pathwaysfinaldataaaa";
    public static final String KEY_ID2 = "idddddd";
    public static final String TAG_studid = "studentidd";
    public static final String TAG_Useridd = "useridd";
    public static final String TAG_namee = "namedata";
    /**
     * Declared with the saved-records names, but only the student table creates this column.
     */
    public static final String Tag_savedate = "savedate";
    public static final String TAG_finalfromdate = "finalfromdate";
    public static final String TAG_finaltodate = "finaltodate";
    public static final String TAG_statuss = "statuss";
    public static final String TAG_Remarks = "remarks";
    public static final String TAG_finalldateee = "finaldate";
    /**
     * Not final, so it must hold its value before the first DbHelper is built; the constructor
     * passes it with schema version 1.
     */
    public static String DATABASE_NAME = "AravaliPathwayss";
    /**
     * Shared handle set by open() and by the update methods; it stays null until one of them runs,
     * so the methods that use it first either throw or, where they catch, do nothing.
     */
    SQLiteDatabase db;
    /**
     * The single helper that getInstance gives out.
     */
    private static DbHelper mInstance = null;
    /**
     * Used to show a Toast when insertdata or updateStudentByRollNumber gets a -1 result.
     */
    private final Context context;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    /**
     * Creates the helper on the first call and returns that same object afterwards, so the Context
     * from the first call is the one kept and later arguments are ignored.
     */
    public static DbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DbHelper(context);
        }
        return mInstance;
    }

    /**
     * Runs once, when SQLite finds no database under DATABASE_NAME; both tables are made in one
     * pass so inserts and readers can assume both exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the positions getalldata reads: iddd is 0, studentid 1,
        // studentimage 2, and so on up to alldownloadtime at 25. Adding a column in the middle
        // shifts every later index.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME1 + " ("
                + KEY_ID1 + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + TAG_studentidd + " INTEGER,"
                + TAG_studentimage + " VARCHAR,"
                + TAG_getname + " VARCHAR,"
                + TAG_getrollnumber + " VARCHAR,"
                + TAG_classname + " VARCHAR,"
                + TAG_fathername + " VARCHAR,"
                + TAG_fromdate + " VARCHAR,"
                + TAG_todate + " VARCHAR,"
                + TAG_setpermissiongivenby + " VARCHAR,"
                + TAG_setpermissiondate + " VARCHAR,"
                + TAG_setoutgard + " VARCHAR,"
                + TAG_setoutguarddate + " VARCHAR,"
                + TAG_setentryguard + " VARCHAR,"
                + TAG_setguardentrydate + " VARCHAR,"
                + TAG_setentryconfirmedby + " VARCHAR,"
                + TAG_setentryconfirmdate + " VARCHAR,"
                + TAG_setcurrentstatus + " VARCHAR,"
                + TAG_setStatus + " VARCHAR,"
                + TAG_setpermissiongivenuser + " VARCHAR,"
                + TAG_setoutguard + " VARCHAR,"
                + TAG_setentryguardid + " VARCHAR,"
                + TAG_setentryconfirmedbyid + " VARCHAR,"
                + Tag_savedate + " VARCHAR,"
                + TAG_alldownloaddate + " VARCHAR,"
                + TAG_alldownloadtime + " VARCHAR" +
                ")";

        // getfinaldata reads this table by position too: idddddd 0, studentidd 1, useridd 2,
        // studentrollnumber 3, namedata 4, statuss 5, finaldate 6, remarks 7, finalfromdate 8,
        // finaltodate 9.
        String CREATE_TABLE1 = "CREATE TABLE " +
                TABLE_NAME2 + " ("
                + KEY_ID2 + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + TAG_studid + " INTEGER,"
                + TAG_Useridd + " VARCHAR,"
                + TAG_studentrollnumber + " VARCHAR,"
                + TAG_namee + " VARCHAR,"
                + TAG_statuss + " VARCHAR,"
                + TAG_finalldateee + " DATE,"
                + TAG_Remarks + " VARCHAR,"
                + TAG_finalfromdate + " VARCHAR,"
                + TAG_finaltodate + " VARCHAR" +
                ")";

        // SQLiteOpenHelper runs onCreate inside a transaction, so if the second CREATE fails
        // neither table is kept.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_TABLE1);
    }

    /**
     * Any rise in the version passed to super drops both tables, with every stored student and
     * saved record, and rebuilds them empty; nothing is migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME1);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME2);
        // Create tables again
        onCreate(db);
    }

    /**
     * Adds one row to the saved-records table through the db field, so open() must have run.
     * finaldatetime goes into the DATE-typed finaldate column as the given text. An exception,
     * including the NullPointerException when db is null, is printed and swallowed, and the row id
     * from insert is not checked, so the caller gets no signal of a failed save.
     */
    public void insertpathwaysfinaldata(Integer StudID, String userID, String studentrollnumber, String name, String status, String finaldatetime, String remarks, String fromdateee, String todatee) {
        try {
            ContentValues contentValues = new ContentValues();
            // A null StudID is stored as SQL NULL rather than rejected.
            contentValues.put(TAG_studid, StudID);
            contentValues.put(TAG_Useridd, userID);
            contentValues.put(TAG_studentrollnumber, studentrollnumber);
            contentValues.put(TAG_namee, name);
            contentValues.put(TAG_statuss, status);
            contentValues.put(TAG_finalldateee, finaldatetime);
            contentValues.put(TAG_Remarks, remarks);
            contentValues.put(TAG_finalfromdate, fromdateee);
            contentValues.put(TAG_finaltodate, todatee);
            db.insert(TABLE_NAME2, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies one StudentDetailsS into a new student-table row. iddd is left to AUTOINCREMENT while
     * studentid gets item.getId(). finaldate and finaltime fill alldownloaddate and
     * alldownloadtime, the columns the download getters sort on.
     */
    public void insertdata(StudentDetailsS item) {

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(TAG_studentimage, item.getStudentImage());
            contentValues.put(TAG_studentidd, item.getId());
            contentValues.put(TAG_getname, item.getName());
            contentValues.put(TAG_getrollnumber, item.getRoll_no());
            contentValues.put(TAG_classname, item.getClass_name());
            contentValues.put(TAG_fathername, item.getFatherName());
            contentValues.put(TAG_fromdate, item.getfromdate());
            contentValues.put(TAG_todate, item.gettodate());
            contentValues.put(TAG_setpermissiongivenby, item.getpermissiongivenby());
            contentValues.put(TAG_setpermissiondate, item.getpermissiondate());
            contentValues.put(TAG_setoutgard, item.getoutgard());
            contentValues.put(TAG_setoutguarddate, item.getoutguarddate());
            contentValues.put(TAG_setentryguard, item.getentryguarde());
            contentValues.put(TAG_setguardentrydate, item.getguardentrydate());
            contentValues.put(TAG_setentryconfirmedby, item.getentryconfirmedby());
            contentValues.put(TAG_setentryconfirmdate, item.getentryconfirmdate());
            contentValues.put(TAG_setcurrentstatus, item.getcurrentstatus());
            contentValues.put(TAG_setStatus, item.getStatus());
            contentValues.put(TAG_setpermissiongivenuser, item.getpermissiongivenuser());
            contentValues.put(TAG_setoutguard, item.getoutguard());
            contentValues.put(TAG_setentryguardid, item.getentryguardid());
            contentValues.put(TAG_setentryconfirmedbyid, item.getentryconfirmedbyid());
            contentValues.put(Tag_savedate, item.getsavedate());
            contentValues.put(TAG_alldownloaddate, item.getfinaldate());
            contentValues.put(TAG_alldownloadtime, item.getfinaltime());
            // insert returns -1 when SQLite rejects the row, which shows a long Toast through the
            // stored context; a thrown exception, such as from a null db, only prints its stack
            // trace.
            long result = db.insert(TABLE_NAME1, null, contentValues);
            if (result == -1) {
                Toast.makeText(context, "Data is not Successfully Saved", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the db field with the writable database; call it before insertdata,
     * insertpathwaysfinaldata, getfinaldata, getalldata and the delete methods that use db.
     */
    public synchronized void open() {
        this.db = this.getWritableDatabase();
    }

    /**
     * Empties the student table but keeps its schema; AUTOINCREMENT keeps counting from the
     * highest iddd ever used, so new rows do not restart at 1.
     */
    public void deletedata() {
        db.execSQL("DELETE FROM " + TABLE_NAME1);
    }

    /**
     * Runs the same statement as deletedata and likewise needs open() first.
     */
    public void deletedta() {
        db.execSQL("DELETE FROM " + TABLE_NAME1);
    }

    /**
     * getWritableDatabase returns the already-open database when there is one, so this only
     * reassigns db and releases nothing.
     */
    @Override
    public synchronized void close() {
        this.db = this.getWritableDatabase();
    }

    //for save data final data
    public List<StudentDetailsS> getfinaldata() {

        // Builds the list from every saved-records row through the db field, taking columns by
        // position, so index 1 is studentidd and index 9 is finaltodate. If an exception is
        // thrown, for instance because db is null, the rows gathered so far are returned, an empty
        // list when there are none.
        List<StudentDetailsS> list = new ArrayList<StudentDetailsS>();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_NAME2;
            Cursor cursor = db.rawQuery(selectQuery, null);

            // moveToFirst is false on an empty table, so the loop is skipped and an empty list
            // comes back.
            if (cursor.moveToFirst()) {
                do {
                    StudentDetailsS item = new StudentDetailsS();
                    item.setId(cursor.getInt(1));
                    item.setStatus(cursor.getInt(2));
                    item.setRoll_no(cursor.getString(3));
                    item.setName(cursor.getString(4));
                    item.setcurrentstatus(cursor.getString(5));
                    item.setfinaldate(cursor.getString(6));
                    item.setRoute_no(cursor.getString(7));
                    item.setfromdate(cursor.getString(8));
                    item.settodate(cursor.getString(9));

                    list.add(item);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns an open Cursor over each studentid, in no set order, and the caller must close it;
     * it fetches its own database, so open() is not needed.
     */
    public Cursor getStudentIds() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT " + TAG_studentidd + " FROM " + TABLE_NAME1;
        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * studentid is INTEGER, so DESC sorts numerically (10 before 9), and LIMIT 1 leaves at most
     * one row; on an empty table the Cursor has zero rows and moveToFirst returns false.
     */
    public Cursor getHighestStudentId() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT " + TAG_studentidd + " FROM " + TABLE_NAME1 + " ORDER BY " + TAG_studentidd + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * alldownloaddate is VARCHAR, so DESC compares the stored text character by character and the
     * single row returned holds the largest string.
     */
    public Cursor getLastDownloadDate() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT " + TAG_alldownloaddate + " FROM " + TABLE_NAME1 + " ORDER BY " + TAG_alldownloaddate + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }
    /**
     * Uses the same text ordering as getLastDownloadDate but on alldownloadtime; because date and
     * time come from separate sorts, the two results can belong to different rows.
     */
    public Cursor getLastDownloadTime() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT " + TAG_alldownloadtime + " FROM " + TABLE_NAME1 + " ORDER BY " + TAG_alldownloadtime + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * The roll number is bound as a ? argument, so its text is never parsed as SQL; every matching
     * row comes back, and an unknown number gives an empty Cursor.
     */
    public Cursor getStudentByRollNumber(String Rollnumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_NAME1+" where "+TAG_getrollnumber+"= ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{Rollnumber});

        return cursor;
    }

    public void updateStudentByRollNumber(StudentDetailsS item) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("dataStudentPhoto", item.getStudentImage());
            contentValues.put("dataidd", item.getId());
            contentValues.put("datanamee", item.getName());
            contentValues.put("datarollno", item.getRoll_no());
            contentValues.put("dataclassname", item.getClass_name());
            contentValues.put("datafathername", item.getFatherName());
            contentValues.put("dataaddress", item.getAddress());
            contentValues.put("dataphoneno", item.getPhoneNo());
            contentValues.put("datafatherimage", item.getFatherImage());
            contentValues.put("datamotherimage", item.getMotherImage());
            contentValues.put("datamotherphone", item.getmotherphoneno());
            contentValues.put("dataguardianphoto1", item.getguardianphoto());
            contentValues.put("dataguardiancontact1", item.getguardiancontact());
            contentValues.put("dataguardiancontact2", item.getguardiansecondcontact());
            contentValues.put("dataguardianphoto2", item.getguardiansecondphoto());
            contentValues.put("datafathertagid", item.getfathertagid());
            contentValues.put("datamothertagiddd", item.getmothertagid());
            contentValues.put("dataguardian1tagidd", item.getguardian1tagid());
            contentValues.put("dataguardian2tagidd", item.getguardian2tagid());
            contentValues.put("datainoutt", item.getVal_inout());
            contentValues.put(Tag_savedate, item.getsavedate());
            contentValues.put("datasendd", item.getdatasend());
            contentValues.put("totaldatasendd", item.gettotaldatasend());
            contentValues.put("totalsudentt", item.gettotalstudent());
            contentValues.put("classnameid", item.getclassnameid());
            contentValues.put(TAG_alldownloaddate, item.getfinaldate());
            contentValues.put(TAG_alldownloadtime, item.getfinaltime());
            try {
                long result = db.update(TABLE_NAME1, contentValues, "datarollno=?", new String[]{String.valueOf(item.getRoll_no())});
                if (result == -1) {
                    Toast.makeText(context, "Data is not Successfully Saved", Toast.LENGTH_LONG).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the status text of every student-table row with the given studentid. itemcode passes
     * through String.valueOf, so a null is stored as the four-letter text null rather than SQL
     * NULL.
     */
    @SuppressLint("LongLogTag")
    public void updateStudentStatus(final Integer studentid, final String itemcode) {

        // Reassigns the shared db field, so the db-based methods called later also run on this
        // handle.
        db = this.getWritableDatabase();

        String sql = "UPDATE  pathwaysallstudentss set statuss = ? where studentid = ?";
        db.execSQL(sql, new Object[]{String.valueOf(itemcode), studentid});
        // The helper's close() keeps the shared connection open, so db stays usable afterwards.
        close();

    }

    /**
     * Writes studentimage for rows whose studentid matches. The id arrives as text, and SQLite
     * converts text such as '12' to a number when comparing it with the INTEGER column. A null
     * image is stored as the text null through String.valueOf.
     */
    public void updateStudentImage(String studentimage, String studentiddd) {

        db = this.getWritableDatabase();

        String sql = "UPDATE  pathwaysallstudentss set studentimage = ? where studentid = ?";
        // Logs the SQL with its ? placeholders, not the bound values, at error level.
        Log.e("execute", sql);
        db.execSQL(sql, new Object[]{String.valueOf(studentimage), studentiddd});
        close();

    }


    public void updatefinalData(String studentiddd) {
        db = this.getWritableDatabase();
        String sql = "UPDATE  pathwaysfinaldataaaa set inoutt = '1' where studentidd = ?";
        Log.e("execute", sql);
        db.execSQL(sql, new Object[]{studentiddd});
        // Unlike close(), this really closes the database held in db, so the next method that
        // relies on db needs open() called again first.
        db.close();
    }



    /**
     * Empties the saved-records table through db, so open() must come first.
     */
    public void deletesenddata() {
        db.execSQL("DELETE FROM " + TABLE_NAME2);
    }


    /**
     * Lists students whose Statuss is '0' or '4', mapping all 26 columns by created position onto
     * a StudentDetailsS; it uses the db field, so open() must come first.
     */
    public List<StudentDetailsS> getalldata() {

        List<StudentDetailsS> list = new ArrayList<StudentDetailsS>();
        try {
            // The status values are quoted, so the match is on text, and a row whose status is
            // NULL is left out.
            String selectQuery = "SELECT * FROM " + TABLE_NAME1 +" where "+TAG_setStatus+" = '0' OR "+TAG_setStatus+" = '4' ";
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    StudentDetailsS item = new StudentDetailsS();
                    item.setId(cursor.getInt(1));
                    item.setStudentImage(cursor.getString(2));
                    item.setName(cursor.getString(3));
                    item.setRoll_no(cursor.getString(4));
                    item.setClass_name(cursor.getString(5));
                    item.setFatherName(cursor.getString(6));
                    item.setfromdate(cursor.getString(7));
                    item.settodate(cursor.getString(8));
                    item.setpermissiongivenby(cursor.getString(9));
                    item.setpermissiondate(cursor.getString(10));
                    item.setoutgard(cursor.getString(11));
                    item.setoutguarddate(cursor.getString(12));
                    item.setentryguard(cursor.getString(13));
                    item.setguardentrydate(cursor.getString(14));
                    item.setentryconfirmedby(cursor.getString(15));
                    item.setentryconfirmdate(cursor.getString(16));
                    item.setcurrentstatus(cursor.getString(17));
                    // Statuss and the id-like columns from 19 to 22 are read with getInt although
                    // they were created VARCHAR; SQLite converts numeric text, and non-numeric
                    // text reads as 0.
                    item.setStatus(cursor.getInt(18));
                    item.setpermissiongivenuser(cursor.getInt(19));
                    item.setoutguard(cursor.getInt(20));
                    item.setentryguardid(cursor.getInt(21));
                    item.setentryconfirmedbyid(cursor.getInt(22));
                    item.setsavedate(cursor.getString(23));
                    item.setfinaldate(cursor.getString(24));
                    item.setfinaltime(cursor.getString(25));

                    list.add(item);
                } while (cursor.moveToNext());
            }

            // An exception thrown while reading lands in the catch, and the rows gathered so far
            // are returned.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //Delete student
    public int deletestudentbyclass(int classid) {
        // Removes students whose classnamee equals classid and returns how many rows went, 0 when
        // none matched. The int is joined into the WHERE text as plain digits, so it needs no
        // binding.
        SQLiteDatabase db = this.getWritableDatabase();
        int nora = db.delete(TABLE_NAME1, TAG_classname + "=" + classid, null);
        return nora;
    }

    /**
     * Returns an open Cursor over every column of that class's students, which the caller closes;
     * an empty Cursor means no students have that id.
     */
    public Cursor selectstudentbyclass(int classid) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from pathwaysallstudentss where classnamee=" + classid, null);
        return cursor;
    }

    /**
     * Runs the same student-table DELETE as deletedata through db, so open() must come first.
     */
    public void deletestudents() {
        db.execSQL("DELETE FROM " + TABLE_NAME1);
    }


}
