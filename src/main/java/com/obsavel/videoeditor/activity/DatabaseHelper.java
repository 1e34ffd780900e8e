/*
 * Manages the SQLite database named uniplayer at schema version 2. It creates four tables,
 * rebuilds three of them on upgrade, and stores and reads back a single installation string.
 * saveInstallation and loadInstallation each open the shared handle and close it when done, so the
 * handle is closed after either call.
 */
package com.obsavel.videoeditor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    Context context;
    /**
     * Shared writable handle, null while closed. openDatabase and closeDatabase keep that rule, so
     * a closed handle is never reused.
     */
    public SQLiteDatabase database = null;
    public final String likesTableName = "table_likes";
    public final String installationTableName = "installation";

    public DatabaseHelper(Context context) {
        super(context, "uniplayer", null, 2);
        this.context = context;
    }

    public void openDatabase() {
        if (null == this.database) {
            this.database = this.getWritableDatabase();
        }
    }

    public void closeDatabase() {
        if (null != this.database) {
            this.database.close();
            this.database = null;
        }
    }

    /**
     * 创建视频信息缓存数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String videoInfoCache = "CREATE TABLE  IF NOT EXISTS videoInfoCache(_id INTEGER PRIMARY KEY autoincrement,video_name INTEGER,video_size INTEGER,video_duration TEXT,video_scale TEXT,thumbnail_url TEXT,video_framerate TEXT,video_bitrate TEXT)";
        db.execSQL(videoInfoCache);

        String privateList = "CREATE TABLE  IF NOT EXISTS privateList(_id INTEGER PRIMARY KEY autoincrement,video_name INTEGER,video_size INTEGER,video_namereal TEXT,video_path TEXT,thumbnail_url TEXT,mime_type TEXT)";
        db.execSQL(privateList);
        
        // The likes table is created without IF NOT EXISTS. This step relies on that table being
        // absent.
        db.execSQL(this.getCreateLikesTableSql());
        db.execSQL(this.getCreateInstallationSql());
    }

    /**
     * Drops the cache, private list and likes tables, losing their rows, then recreates all of
     * them through onCreate. The installation table is not dropped, and it survives because
     * onCreate only creates it if it is missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DROP_videoInfoCache = "drop table if exists videoInfoCache";
        db.execSQL(DROP_videoInfoCache);

        String DROP_privateList = "drop table if exists privateList";
        db.execSQL(DROP_privateList);
        
        db.execSQL(this.getDropLikesTableSql());
        onCreate(db);
    }
    
    /**
     * Dropping and recreating the table before the insert leaves at most one row, holding the
     * latest value. Null input returns without touching the database. Errors are printed, and the
     * handle is closed in every case.
     */
    public void saveInstallation(String installation) {
        if(installation == null){
            return;
        }
        
        this.openDatabase();
        try {
            this.database.execSQL(this.getDropInstallationSql());
            this.database.execSQL(this.getCreateInstallationSql());
            
            ContentValues values = new ContentValues();
            values.put("installation", installation);
            this.database.insert(installationTableName, null, values);                    
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
        }
    }
    
    /**
     * Returns the installation column of the first row, or null when the table is empty or the
     * query throws. The cursor and the handle are closed on every path, including the early
     * return.
     */
    public String loadInstallation() {        
        this.openDatabase();
        Cursor cursor = null;        
        try {
            cursor = database.query(installationTableName, null, null, null, null, null, null);  
            if(cursor.moveToNext()){                         
                String installation = cursor.getString(cursor.getColumnIndex("installation"));
                return installation;
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
            this.closeDatabase();
        }
        
        return null;
    }
    
    private String getDropLikesTableSql(){
        return "drop table if exists " + this.likesTableName;
    }
    
    private String getCreateLikesTableSql(){
        return "create table " + this.likesTableName + "(id integer primary key autoincrement,videourl text,likestate integer,userid text,videoowner text)";
    }
    
    private String getDropInstallationSql(){
        return "drop table if exists " + this.installationTableName;
    }
    
    private String getCreateInstallationSql(){
        return "create table if not exists " + this.installationTableName + "(id integer primary key autoincrement,installation text)";
    }
}
