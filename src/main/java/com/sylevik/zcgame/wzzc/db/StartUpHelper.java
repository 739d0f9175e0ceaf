/*
 * Creates and opens startup_info.db, whose one table, startup_info, stores a game per row keyed by
 * game_id. SQLiteOpenHelper runs onCreate the first time the file is opened; StartUpDBController
 * is the caller.
 */
package com.sylevik.zcgame.wzzc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StartUpHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME_STARTUP_INFO="startup_info";
    /**
     * All six columns are NOT NULL text, and game_id is the primary key that REPLACE INTO relies
     * on.
     */
    private static final String SQL_CREATE_STARTUP_TABLE=String.format("CREATE TABLE %s (game_id varchar(255) PRIMARY KEY NOT NULL,game_name varchar(255) NOT NULL,game_logo varchar(255) NOT NULL," +
            "package varchar(255) NOT NULL,show_tags_name varchar(255) NOT NULL,remark varchar(255) NOT NULL" +
            ");",TABLE_NAME_STARTUP_INFO);

    public StartUpHelper(Context context) {
        // The schema version is 1, so onUpgrade runs only after this number is raised.
        super(context, "startup_info.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_STARTUP_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
