/*
 * Defines the schema of the key-index database. Two tables map a logical master-key or work-key
 * index to a real index, and master-key rows also hold real indexes for four more key slots plus a
 * flag. OpenHelper calls onCreate for a new file (stored version 0) and onUpgrade when the stored
 * version is below 2.
 */
package com.dorvovan.oaf.apiv3.device.pinpad.db;

import android.database.sqlite.SQLiteDatabase;

public class DBHelper extends OpenHelper {
    public DBHelper() {
        super("/private/config","keystore.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS mkey(" +
                "pid INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "mkeyIndex INTEGER NOT NULL,"+
                "mkeyRealIndex INTEGER NOT NULL,"+
                "isTmsKey INTEGER DEFAULT 0,"+
                "takRealIndex INTEGER DEFAULT 0,"+
                "tpkRealIndex INTEGER DEFAULT 0,"+
                "tdkRealIndex INTEGER DEFAULT 0,"+
                "tekRealIndex INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS wkey(" +
                "pid INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "wkeyIndex INTEGER NOT NULL,"+
                "wkeyRealIndex INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        if (version != newVersion) {
            // A version-1 database lacks the tekRealIndex column; adding it with default 0 gives
            // existing rows the same value a new row gets when the column is left out.
            if(version == 1){
                db.execSQL("ALTER TABLE mkey"+
                        " ADD COLUMN tekRealIndex INTEGER DEFAULT 0");
            }
                db.setVersion(newVersion);
        }
    }
}
