/*
 * Stores and reads the mapping from logical key indexes to real indexes through one DBHelper. Each
 * public method opens the database from the helper, runs one statement or query, and closes the
 * database itself, so the helper opens a fresh connection on the next call. addKey first calls the
 * matching query method, which also opens and closes, and then writes. Single-row lookups return
 * null both when no row matches and on SQLiteException.
 */
package com.dorvovan.oaf.apiv3.device.pinpad.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.pinpad.db.bean.KeyBean;
import com.dorvovan.oaf.apiv3.device.pinpad.db.bean.WKeyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 密钥持久化管理类
 */
public class DBUtils {
    private static final String TAG = "DBUtils";
    /**
     * Owns the connection; each DBUtils instance creates its own helper and so its own cached
     * connection.
     */
    private DBHelper helper;

    public DBUtils () {
        helper = new DBHelper();
    }

    /**
     * Releases the helper's cached connection if one is still open.
     */
    public void close() {
        helper.close();
    }

    /**
     * Upserts a master-key row keyed by mkeyIndex: an existing row with that index is updated in
     * place, otherwise a row is inserted, so mkeyIndex stays unique as long as writes go through
     * here. Saving index 3 twice leaves one row holding the second call's values.
     */
    public void addKey(KeyBean bean) {
        boolean isUpdate = queryBymKeyIndex(bean.getmKeyIndex()) != null;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mkeyIndex", bean.getmKeyIndex());
        values.put("mkeyRealIndex", bean.getmKeyRealIndex());
        values.put("takRealIndex", bean.getTakRealIndex());
        values.put("tpkRealIndex", bean.getTpkRealIndex());
        values.put("tdkRealIndex", bean.getTdkRealIndex());
        values.put("tekRealIndex", bean.getTekRealIndex());
        values.put("isTmsKey", bean.getIsTmsKey());
        if (isUpdate) {
            db.update("mkey", values, "mkeyIndex=?", new String[]{bean.getmKeyIndex() + ""});
        } else {
            db.insert("mkey", null, values);
        }
        // This closes the helper's cached database; the next getter call sees it closed and opens
        // a new one.
        db.close();
    }

    /**
     * Same upsert for work keys keyed by wkeyIndex; the update clause matches that column because
     * SQLite column names are case-insensitive.
     */
    public void addKey(WKeyBean bean) {
        boolean isUpdate = queryBywKeyIndex(bean.getwKeyIndex()) != null;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("wkeyIndex", bean.getwKeyIndex());
        values.put("wkeyRealIndex", bean.getwKeyRealIndex());
        if (isUpdate) {
            db.update("wkey", values, "wKeyIndex=?", new String[]{bean.getwKeyIndex() + ""});
        } else {
            db.insert("wkey", null, values);
        }
        db.close();
    }

    /**
     * Returns the first row for mkeyIndex as a KeyBean, or null when none exists or the query
     * throws SQLiteException. The index is bound as a string parameter, and the bean's mKeyIndex
     * comes from the argument rather than from the row.
     */
    public KeyBean queryBymKeyIndex(int mkeyIndex) {
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM mkey WHERE mkeyIndex=?",
                    new String[]{mkeyIndex + ""});
            KeyBean mKeyBean = null;
            // moveToFirst is false on an empty result, which leaves the bean null, and addKey
            // treats that as a new insert.
            if (cursor.moveToFirst()) {
                mKeyBean = new KeyBean();
                mKeyBean.setmKeyIndex(mkeyIndex);
                mKeyBean.setmKeyRealIndex(cursor.getInt(cursor.getColumnIndex("mkeyRealIndex")));
                mKeyBean.setTakRealIndex(cursor.getInt(cursor.getColumnIndex("takRealIndex")));
                mKeyBean.setTpkRealIndex(cursor.getInt(cursor.getColumnIndex("tpkRealIndex")));
                mKeyBean.setTdkRealIndex(cursor.getInt(cursor.getColumnIndex("tdkRealIndex")));
                mKeyBean.setTekRealIndex(cursor.getInt(cursor.getColumnIndex("tekRealIndex")));
                mKeyBean.setIsTmsKey(cursor.getInt(cursor.getColumnIndex("isTmsKey")));
            }
            cursor.close();
            db.close();
            return mKeyBean;
        } catch (SQLiteException e) {
            LogUtils.error("SQLiteException");
            db.close();
            return null;
        }
    }

    /**
     * Builds a KeyBean for every mkey row. An empty table gives an empty list, but an
     * SQLiteException gives null, so callers must handle both.
     */
    public List<KeyBean> queryAllMkey() {
        List<KeyBean> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM mkey", null);
            KeyBean keyBean;
            while (cursor.moveToNext()) {
                keyBean = new KeyBean();
                int mkeyIndex = cursor.getInt(cursor.getColumnIndex("mkeyIndex"));
                keyBean.setmKeyIndex(mkeyIndex);
                keyBean.setmKeyRealIndex(cursor.getInt(cursor.getColumnIndex("mkeyRealIndex")));
                keyBean.setTakRealIndex(cursor.getInt(cursor.getColumnIndex("takRealIndex")));
                keyBean.setTpkRealIndex(cursor.getInt(cursor.getColumnIndex("tpkRealIndex")));
                keyBean.setTdkRealIndex(cursor.getInt(cursor.getColumnIndex("tdkRealIndex")));
                keyBean.setTekRealIndex(cursor.getInt(cursor.getColumnIndex("tekRealIndex")));
                keyBean.setIsTmsKey(cursor.getInt(cursor.getColumnIndex("isTmsKey")));
                list.add(keyBean);
            }
            cursor.close();
            db.close();
            return list;
        } catch (SQLiteException e) {
            LogUtils.error("SQLiteException");
            db.close();
            return null;
        }
    }

    /**
     * Work-key counterpart of queryBymKeyIndex: null if no row matches or on SQLiteException,
     * otherwise a bean with the argument index and the stored real index.
     */
    public WKeyBean queryBywKeyIndex(int wkeyIndex) {
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM wkey WHERE wkeyIndex=?",
                    new String[]{wkeyIndex + ""});
            WKeyBean wKeyBean = null;
            if (cursor.moveToFirst()) {
                wKeyBean = new WKeyBean();
                wKeyBean.setwKeyIndex(wkeyIndex);
                wKeyBean.setwKeyRealIndex(cursor.getInt(cursor.getColumnIndex("wkeyRealIndex")));
            }
            cursor.close();
            db.close();
            return wKeyBean;
        }catch (SQLiteException e) {
            LogUtils.error("SQLiteException");
            db.close();
            return null;
        }
    }

    /**
     * Removes master-key rows with this index and returns how many were deleted, 0 when none
     * matched; work-key rows are left as they are.
     */
    public int deleteBymKeyIndex(int mkeyIndex) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int action = db.delete("mkey", "mkeyIndex=?", new String[]{mkeyIndex + ""});
        db.close();
        return action;
    }

    /**
     * Empties both tables. DELETE does not reset the AUTOINCREMENT counters, so new pid values
     * keep rising.
     */
    public void deleteKey() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DELETE FROM mkey");
        db.execSQL("DELETE FROM wkey");
        db.close();
    }
}
