/*
 * Keeps points of interest in one SQLite table and maps them to and from POI objects. Write
 * methods build ContentValues from POI getters and close their handle. Insert and update then
 * re-read the highest-ID row through selectLatestPoi. Read methods run raw SQL, walk the cursor
 * from its first row and turn each row into a POI through setPoiFromCursor. That method reads
 * columns by position, so the CREATE statement's column order and setPoiFromCursor must change
 * together. Deletion is either a 'Y' flag or a real row delete, and the full listing and nearby
 * queries skip flagged rows.
 */
package com.belnelio.streetstormgeospot;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Single-table store for POIs; every public method opens its own database handle and closes it
 * before returning.
 */
public class SQLiteHelper extends SQLiteOpenHelper
{
    // database infos
    private static final int    DATABASE_VERSION = 1;
    private static final String DATABASE_TABLE   = "STREETSTORM_POIS";

    // Database information
    private static final String DATABASE_NAME    = "STREETSTORMGEOSPOT_DATABASE";

    /**
     * REGISTER_DATE, IS_UPLOADED and IS_DELETED are never written by insertPoi, so new rows take
     * these defaults: DATE('NOW') stores only the UTC date as "YYYY-MM-DD", and both flags start
     * as 'N'; the code only ever writes 'Y' or 'N' to the flags.
     */
    private static final String DATABASE_CREATE_SQL =
            "CREATE TABLE " + DATABASE_TABLE
            + "("
            + "    ID             INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "    TYPE           TEXT,"
            + "    LAT            DOUBLE,"
            + "    LON            DOUBLE,"
            + "    HEADING        INTEGER,"
            + "    REGISTER_SPEED INTEGER,"
            + "    SPEED_LIMIT    INTEGER,"
            + "    USER           TEXT,"
            + "    USER_PHONE     TEXT,"
            + "    MEMO           TEXT,"
            + "    REGISTER_DATE  DATETIME default (DATE('NOW')),"
            + "    IS_UPLOADED    VARCHAR(1) not null default 'N',"
            + "    IS_DELETED     VARCHAR(1) not null default 'N'"
            + ")"
            ;

    private static final String DATABASE_DROP_SQL   = "DROP TABLE IF EXISTS " + DATABASE_TABLE;

    // Constructor
    public SQLiteHelper(Context context)
    {
        // A null CursorFactory selects the default cursors; raising DATABASE_VERSION makes the
        // next open call onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DATABASE_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(newVersion>oldVersion)
        {
            // Upgrading drops and recreates the table, so every stored POI is lost, including rows
            // still marked IS_UPLOADED = 'N'.
            db.execSQL(DATABASE_DROP_SQL);
            onCreate(db);
        }
    }

    // POI 입력
    public POI insertPoi(POI poi){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // ID is left out so AUTOINCREMENT assigns it, and REGISTER_DATE and the two flags take
        // their column defaults.
        values.put("TYPE", poi.getType());
        values.put("LAT", poi.getLat());
        values.put("LON", poi.getLon());
        values.put("HEADING", poi.getHeading());
        values.put("REGISTER_SPEED", poi.getRegisterSpeed());
        values.put("SPEED_LIMIT", poi.getSpeedLimit());
        values.put("USER", poi.getUser());
        values.put("USER_PHONE", poi.getUserPhone());
        values.put("MEMO", poi.getMemo());

        // 쿼리 수행 Inserting Row
        db.insert(DATABASE_TABLE, null, values);
        db.close();

        // The row with the highest ID is read back to return the generated ID and the default
        // columns; db.insert reports failure by returning -1 rather than throwing, and in that
        // case the previous newest row comes back.
        return selectLatestPoi();
    }

    // POI 업데이트
    public POI updatePoi(POI poi){
        SQLiteDatabase db = this.getWritableDatabase();

        // Only the payload columns are written, matched on poi.getId(), so REGISTER_DATE and both
        // flags keep their values; if no row has that ID nothing changes.
        ContentValues values = new ContentValues();
        values.put("TYPE", poi.getType());
        values.put("LAT", poi.getLat());
        values.put("LON", poi.getLon());
        values.put("HEADING", poi.getHeading());
        values.put("REGISTER_SPEED", poi.getRegisterSpeed());
        values.put("SPEED_LIMIT", poi.getSpeedLimit());
        values.put("USER", poi.getUser());
        values.put("USER_PHONE", poi.getUserPhone());
        values.put("MEMO", poi.getMemo());

        // 쿼리 수행 updating Row
        db.update(DATABASE_TABLE, values, "id" + " = ?", new String[] { String.valueOf(poi.getId()) });
        db.close();

        return selectLatestPoi();
    }

    // 완전 POI 삭제
    public void deletePoiPermanent(int id){
        // The row is removed outright, so selectPoiWithId afterwards returns a blank POI, unlike
        // after deletePoi.
        SQLiteDatabase db = this.getWritableDatabase();

        // Deleting row
        db.delete(DATABASE_TABLE, "id" + " = ?", new String[] { String.valueOf(id) });
        db.close();
    }

    // POI 삭제 flag 만 업데이트
    public void deletePoi(int id){
        SQLiteDatabase db = this.getWritableDatabase();

        //DB 입력 쿼리 "IS_DELETED"
        ContentValues values = new ContentValues();
        // Soft delete: selectAllPois and selectNearPois skip the row, but selectPoiWithId and
        // selectPoisWithEachDate still return it.
        values.put("IS_DELETED", "Y");

        // 쿼리 수행 updating Row
        db.update(DATABASE_TABLE, values, "id" + " = ?", new String[] { String.valueOf(id) });
        db.close();
    }

    // POI 업로드 status 업데이트
    public void updatePoiAsUploadedStatus(int id){
        SQLiteDatabase db = this.getWritableDatabase();

        //DB 입력 쿼리 "IS_UPLOADED"
        ContentValues values = new ContentValues();
        // updatePoiAsCancelUploadedStatus writes 'N' back to this same column; setPoiFromCursor
        // reads it into isUploaded.
        values.put("IS_UPLOADED", "Y");

        // 쿼리 수행 updating Row
        db.update(DATABASE_TABLE, values, "id" + " = ?", new String[] { String.valueOf(id) });
        db.close();
    }

    // POI 업로드 status 업데이트
    public void updatePoiAsCancelUploadedStatus(int id){
        SQLiteDatabase db = this.getWritableDatabase();

        //DB 입력 쿼리 "IS_UPLOADED"
        ContentValues values = new ContentValues();
        values.put("IS_UPLOADED", "N");

        // 쿼리 수행 updating Row
        db.update(DATABASE_TABLE, values, "id" + " = ?", new String[] { String.valueOf(id) });
        db.close();
    }

    // 가장 최신 POI 가져오기
    public POI selectLatestPoi(){
        POI poi = new POI();
        // ORDER BY ID DESC LIMIT 1 yields the most recently inserted row; on an empty table
        // moveToFirst fails and the blank POI from new POI() is returned rather than null.
        String selectLatestPoiQuery = "SELECT * FROM " + DATABASE_TABLE + " ORDER BY ID DESC LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectLatestPoiQuery, null);

        if (cursor.moveToFirst()) {
            poi = setPoiFromCursor(cursor);
        }

        cursor.close();
        db.close();

        return poi;
    }

    // 해당하는 Id 값 POI 가져오기
    public POI selectPoiWithId(int id){
        POI poi = new POI();
        // id is an int, so the concatenated text is only digits; with no match the blank POI is
        // returned.
        String selectPoiWithIdQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE ID = " + id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectPoiWithIdQuery, null);

        if (cursor.moveToFirst()) {
            poi = setPoiFromCursor(cursor);
        }

        cursor.close();
        db.close();

        return poi;
    }

    // 해당 날짜에 등록된 POI 리스트
    public List<POI> selectPoisWithEachDate(Calendar calendar){
        List<POI> listPoi = new ArrayList<POI>();

        // Calendar.MONTH is zero-based; the padded "YYYY-MM-DD" is compared as text against a
        // padded "YYYY-MM-DD HH:MM:SS" value.
        String registerDate = String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // A stored date D is formatted by strftime as "D 00:00:00", which as text lies between "D
        // 00:00:00" and "D 99:99:99", so every row of that day matches; IS_DELETED is not filtered
        // here.
        String selectPoisWithEachDateQuery =
                "SELECT * FROM " + DATABASE_TABLE
                        + " WHERE strftime('%Y-%m-%d %H:%M:%S', REGISTER_DATE) between '" + registerDate +" 00:00:00' AND '" + registerDate + " 99:99:99' ORDER BY ID DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectPoisWithEachDateQuery, null);

        if (cursor.moveToFirst()) {
            do {
                POI poi = setPoiFromCursor(cursor);
                listPoi.add(poi);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return listPoi;
    }

    // POI 불러오기
    public ArrayList<POI> selectAllPois(){
        ArrayList<POI> listPoi = new ArrayList<POI>();
        String selectAllPoiQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE IS_DELETED = 'N' ORDER BY ID DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectAllPoiQuery, null);

        if (cursor.moveToFirst()) {
            do {
                POI poi = setPoiFromCursor(cursor);
                listPoi.add(poi);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return listPoi;
    }

    // POI 의 거리가 (range) 에 해당하는 POI 리스트
    public ArrayList<POI> selectNearPois(double Lat, double Lon, double range){
        ArrayList<POI> listPoi = new ArrayList<POI>();
        String selectNearPoisQuery = "SELECT * FROM " + DATABASE_TABLE + " ";
        // The filter is a square box of plus or minus range degrees on both axes, not a true
        // distance: Lat 37.5 with range 0.01 keeps LAT from about 37.49 to 37.51, and because a
        // degree of longitude shrinks with latitude the box is narrower on the ground east to
        // west.
        selectNearPoisQuery += "WHERE (LAT BETWEEN " + String.valueOf(Lat-range) + " AND " + String.valueOf(Lat+range) + ") AND";
        selectNearPoisQuery += "      (LON BETWEEN " + String.valueOf(Lon-range) + " AND " + String.valueOf(Lon+range) + ") AND";
        selectNearPoisQuery += "      IS_DELETED = 'N' ";
        selectNearPoisQuery += "ORDER BY ID DESC";
        // BETWEEN is inclusive, so points exactly on the box edge are returned.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectNearPoisQuery, null);

        if (cursor.moveToFirst()) {
            do {
                POI poi = setPoiFromCursor(cursor);
                listPoi.add(poi);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return listPoi;
    }

    // Cursor에서 POI 정보 가져오기
    public POI setPoiFromCursor(Cursor cursor){
        POI poi = new POI();
        // Indices follow the CREATE column order, from 0 for ID through 11 for IS_UPLOADED;
        // IS_DELETED at 12 is not read. This only holds for SELECT * queries on this table.
        poi.setId(cursor.getInt(0));
        poi.setType(cursor.getString(1));
        poi.setLat(cursor.getDouble(2));
        poi.setLon(cursor.getDouble(3));
        poi.setHeading(cursor.getInt(4));
        poi.setRegisterSpeed(cursor.getInt(5));
        poi.setSpeedLimit(cursor.getInt(6));
        poi.setUser(cursor.getString(7));
        poi.setUserPhone(cursor.getString(8));
        poi.setMemo(cursor.getString(9));
        poi.setRegisterDate(cursor.getString(10));
        poi.setIsUploaded(cursor.getString(11));

        return poi;
    }


}
