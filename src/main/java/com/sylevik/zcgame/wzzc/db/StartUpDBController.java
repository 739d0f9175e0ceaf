/*
 * Maps GameInfoBean objects to and from rows of the startup_info table. A StartUpHelper is created
 * in the constructor, and both database handles are opened from it straight away.
 * findStartUpGameList reads every row into new beans by column index. save upserts a row by
 * game_id, and delete removes it. StartUpManager is the caller, and it keeps a cached list beside
 * these calls.
 */
package com.sylevik.zcgame.wzzc.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylevik.zcgame.wzzc.db.beans.GameInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the startup_info table; both database handles are opened once here and kept
 * until close.
 */
public class StartUpDBController implements StartUpDBIm {

    private final StartUpHelper dbHelper;
    private final SQLiteDatabase writableDatabase;
    private final SQLiteDatabase readableDatabase;

    public StartUpDBController(Context context){
        dbHelper=new StartUpHelper(context);
        writableDatabase=dbHelper.getWritableDatabase();
        // Opening the handles here makes the helper create the table on first use, inside the
        // constructor.
        readableDatabase=dbHelper.getReadableDatabase();
    }

    public void close(){
        dbHelper.close();
    }

    @Override
    public List<GameInfoBean> findStartUpGameList() {
        // game_id is a varchar, so the descending order is by text: "9" comes before "10".
        Cursor cursor=readableDatabase.query(StartUpHelper.TABLE_NAME_STARTUP_INFO,STARTUP_INFO_COLUMNS,null,null,null,null,STARTUP_INFO_COLUMNS[0]+" desc");
        List<GameInfoBean> list=new ArrayList<GameInfoBean>();
        GameInfoBean startGameBean=null;
        while(cursor.moveToNext()){
            startGameBean=new GameInfoBean();
            list.add(startGameBean);
            // The bean is added before it is filled; the list holds the same object, so it ends up
            // filled either way.
            inflateStartGameBean(cursor,startGameBean);
        }
        cursor.close();
        return list;
    }

    private void inflateStartGameBean(Cursor cursor,GameInfoBean startGameBean){
        // Indexes 0 to 5 follow the order of STARTUP_INFO_COLUMNS, which the query passes as its
        // projection.
        startGameBean.setGame_id(cursor.getString(0));
        startGameBean.setGame_name(cursor.getString(1));
        startGameBean.setGame_logo(cursor.getString(2));
        startGameBean.setPackage_name(cursor.getString(3));
        startGameBean.setShow_tags(cursor.getString(4));
        startGameBean.setRemark(cursor.getString(5));
        startGameBean.setShow_status();
    }

    @Override
    public void save(GameInfoBean startGameBean) {
        // Values bind in the column order of SQL_UPDATE_STARTUP_INFO; every column is NOT NULL, so
        // a null field makes execSQL throw.
        writableDatabase.execSQL(SQL_UPDATE_STARTUP_INFO,new Object[]{startGameBean.getGame_id(),startGameBean.getGame_name(),startGameBean.getGame_logo(),
                startGameBean.getPackage_name(),startGameBean.getShow_tags(),startGameBean.getRemark()});
    }

    @Override
    public void delete(String game_id) {
        // A null id becomes the text "null", which matches no real id.
        writableDatabase.delete(StartUpHelper.TABLE_NAME_STARTUP_INFO,STARTUP_INFO_COLUMNS[0] + "=?", new String[]{String.valueOf(game_id)});
    }

    //startup_info 表的所有字段
    public static final String[] STARTUP_INFO_COLUMNS = new String[] {"game_id","game_name","game_logo","package","show_tags_name",
            "remark"};

    /**
     * REPLACE relies on the game_id primary key: saving an existing id overwrites that row instead
     * of adding a second one.
     */
    public final static String SQL_UPDATE_STARTUP_INFO=String.format("REPLACE INTO %s (game_id,game_name,game_logo,package,show_tags_name,remark) VALUES(?,?,?,?,?,?);",StartUpHelper.TABLE_NAME_STARTUP_INFO);


}
