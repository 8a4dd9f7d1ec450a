/*
 * Manages one lazily opened SQLite connection for a database file in a fixed directory, creates or
 * migrates its schema through subclass callbacks, and hands the same connection to later callers.
 * getWritableDatabase and getReadableDatabase lock the instance and delegate to getDatabaseLocked.
 * That method reopens when the cached connection was closed, runs onConfigure, then runs onCreate,
 * onUpgrade or onDowngrade in one transaction when the stored version differs, and finally runs
 * onOpen. getDatabasePath creates the directory and file with owner-only permissions before SQLite
 * opens the file.
 */
package com.dorvovan.oaf.apiv3.device.pinpad.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public abstract class OpenHelper {
    private static final String TAG = OpenHelper.class.getSimpleName();
    private static final boolean DEBUG_STRICT_READONLY = false;
    private final String mDbPath;
    private final String mName;
    private final int mNewVersion;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final DatabaseErrorHandler mErrorHandler;
    /**
     * Cached connection shared by both getters; it is reset to null when found closed or on
     * close().
     */
    private SQLiteDatabase mDatabase;
    /**
     * True while getDatabaseLocked is opening or migrating, so a re-entrant getter call from a
     * callback, or close(), throws instead of seeing a half-set-up database.
     */
    private boolean mIsInitializing;
    private boolean mEnableWriteAheadLogging;

    public OpenHelper(String dbPath, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(dbPath, name, factory, version, null);
    }

    /**
     * Versions below 1 are rejected because 0 is the stored version of a new, empty file and
     * triggers onCreate; DBHelper passes 2.
     */
    public OpenHelper(String dbPath, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        if(version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        } else {
            this.mDbPath = dbPath;
            this.mName = name;
            this.mFactory = factory;
            this.mNewVersion = version;
            this.mErrorHandler = errorHandler;
        }
    }

    public String getDatabaseName() {
        return this.mName;
    }

    /**
     * Switches WAL at once only on an open, writable cached connection; otherwise it just records
     * the flag, which getDatabaseLocked reads when it next opens the file.
     */
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        synchronized(this) {
            if(this.mEnableWriteAheadLogging != enabled) {
                if(this.mDatabase != null && this.mDatabase.isOpen() && !this.mDatabase.isReadOnly()) {
                    if(enabled) {
                        this.mDatabase.enableWriteAheadLogging();
                    } else {
                        this.mDatabase.disableWriteAheadLogging();
                    }
                }

                this.mEnableWriteAheadLogging = enabled;
            }
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        synchronized(this) {
            return this.getDatabaseLocked(true);
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        synchronized(this) {
            return this.getDatabaseLocked(false);
        }
    }

    /**
     * Caller must hold the instance lock. The cached connection is returned when it is open and
     * either read access was asked for or it is already writable; a closed cached connection is
     * dropped and reopened.
     */
    private SQLiteDatabase getDatabaseLocked(boolean writable) {
        if(this.mDatabase != null) {
            if(!this.mDatabase.isOpen()) {
                this.mDatabase = null;
            } else if(!writable || !this.mDatabase.isReadOnly()) {
                return this.mDatabase;
            }
        }

        // Reached with the flag set only when onConfigure, onCreate, onUpgrade, onDowngrade or
        // onOpen asks for the database again.
        if(this.mIsInitializing) {
            throw new IllegalStateException("getDatabase called recursively");
        } else {

            SQLiteDatabase db = mDatabase;
            try {
                mIsInitializing = true;
                // db is non-null here only when the cached connection is open but read-only and
                // write access was asked for. It is switched to read-write through a reflective
                // call, and a failure is only logged.
                if (db != null) {
                    if (writable && db.isReadOnly()) {
                        try {
                            Method reopenReadWrite = db.getClass().getMethod("reopenReadWrite");
                            if (reopenReadWrite != null) {
                                reopenReadWrite.invoke(db);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "An exception occurred while performing: reopenReadWrite "+e.getCause());
                        }
                    }
                } else {
                    // A null name gives a temporary in-memory database.
                    if (mName == null) {
                        db = SQLiteDatabase.create(null);
                    } else {
                        try {
                            db = openOrCreateDatabase(mName, mEnableWriteAheadLogging ? Context.MODE_ENABLE_WRITE_AHEAD_LOGGING : 0, mFactory, mErrorHandler);
                        } catch (SQLiteException ex) {
                            // Only a read request may fall back to a read-only open; a write
                            // request rethrows the error.
                            if (writable) {
                                throw ex;
                            }
                            Log.e(TAG, "Couldn't open " + mName
                                    + " for writing (will try read-only):", ex);
                            final String path = getDatabasePath(mName).getPath();
                            db = SQLiteDatabase.openDatabase(path, mFactory,
                                    SQLiteDatabase.OPEN_READONLY, mErrorHandler);
                        }
                    }
                }

                onConfigure(db);

                // The stored version picks the setup step: 0 runs onCreate, lower than mNewVersion
                // runs onUpgrade, and higher runs onDowngrade. DBHelper opening a version-1 file
                // calls onUpgrade(db, 1, 2); if a callback throws, the transaction rolls back both
                // schema and version.
                final int version = db.getVersion();
                if (version != mNewVersion) {
                    // Schema changes need write access, so a read-only connection with a differing
                    // version fails here.
                    if (db.isReadOnly()) {
                        throw new SQLiteException("Can't upgrade read-only database from version " +
                                db.getVersion() + " to " + mNewVersion + ": " + mName);
                    }

                    db.beginTransaction();
                    try {
                        if (version == 0) {
                            onCreate(db);
                        } else {
                            if (version > mNewVersion) {
                                onDowngrade(db, version, mNewVersion);
                            } else {
                                onUpgrade(db, version, mNewVersion);
                            }
                        }
                        // Stamping the new version in the same transaction makes the next open
                        // skip setup.
                        db.setVersion(mNewVersion);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }

                onOpen(db);
                if (db.isReadOnly()) {
                    Log.w(TAG, "Opened " + mName + " in read-only mode");
                }
                // The connection is cached only after every callback has succeeded.
                mDatabase = db;
                return db;
            } finally {
                mIsInitializing = false;
                // If an exception left db uncached, it is closed here; on success db equals
                // mDatabase and stays open.
                if (db != null && db != mDatabase) {
                    db.close();
                }
            }
        }
    }

    /**
     * Synchronized like the getters, so the cached connection cannot be closed while another
     * thread is opening it.
     */
    public synchronized void close() {
        if(this.mIsInitializing) {
            throw new IllegalStateException("Closed during initialization");
        } else {
            if(this.mDatabase != null && this.mDatabase.isOpen()) {
                this.mDatabase.close();
                this.mDatabase = null;
            }
        }
    }

    /**
     * Hook run on every new open before the version check; does nothing by default.
     */
    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Throws by default, which aborts the setup transaction and leaves the file at its stored
     * version.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can\'t downgrade database from version " + oldVersion + " to " + newVersion);
    }

    /**
     * Hook run after setup on every new open; does nothing by default.
     */
    public void onOpen(SQLiteDatabase db) {
    }

    /**
     * Builds dbPath/name and creates missing directories. A missing file is created empty, read,
     * write and execute are cleared for everyone, and read and write are granted back to the owner
     * only. Returns null if the file could not be created, for example after an IOException.
     */
    public File getDatabasePath(String name) {
        String filePath = this.mDbPath + File.separator + name;
        boolean fileReady = false;
        File paths = new File(this.mDbPath);
        if(!paths.exists()) {
            paths.mkdirs();
        }

        File dbFile = new File(filePath);
        if(dbFile.exists()) {
            fileReady = true;
        } else {
            try {
                fileReady = dbFile.createNewFile();
                dbFile.setReadable(false, false);
                dbFile.setWritable(false, false);
                dbFile.setExecutable(false, false);
                dbFile.setReadable(true, true);
                dbFile.setWritable(true, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileReady?dbFile:null;
    }

    /**
     * Both overloads open or create the file returned by getDatabasePath, with no cursor factory.
     */
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name), null);
    }

    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name), null);
    }
}
