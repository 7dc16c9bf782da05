/*
 * Abstract SQLiteOpenHelper base that each table class extends by naming one table and supplying
 * its create statement; the shared methods then query, insert, update and delete against that one
 * table. The constructor opens a writable database at once and keeps it in db, which the data
 * methods use directly, while the transaction helpers and inTransaction check it for null first.
 * Table creation in onCreate happens only for the database named user_db.sqlite, and only for the
 * instance's own table. Several subclasses share user_db.sqlite, so the base onUpgrade runs for
 * whichever of them opens the file first at a higher version.
 */
package com.beldario.appid1679.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class DbManager extends SQLiteOpenHelper {

    String LOG_TAG = "DbManager";
    /**
     * Version handed to SQLiteOpenHelper by the two-argument constructor.
     */
    static final int MY_DB_VER = 1;
    Context context;
    /**
     * Set in the constructor and set to null by closeDatabase; initDatabase does not reopen it
     * once it is null.
     */
    SQLiteDatabase db = null;
    String dbName = "";

    /**
     * insert holds the read lock, which several threads may hold at the same time.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();


    /**
     * getWritableDatabase makes SQLiteOpenHelper create or upgrade the file right here, so
     * onCreate or onUpgrade run during construction; dbName is assigned before that call because
     * onCreate reads it.
     */
    public DbManager(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        this.dbName = dbName;
        Log.d(LOG_TAG, "constructor called");
        this.context = context;
        db = getWritableDatabase();
    }

    public DbManager(Context context, String dbName) {
        this(context, dbName, MY_DB_VER);
    }

    /**
     * Looks up sqlite_master for any entry whose tbl_name equals getTableName(), so an index or
     * trigger on the table also counts; a null database gives false.
     */
    private boolean isTableExistsWithoutCreating(SQLiteDatabase checkDb) {
        boolean res = false;
        if (checkDb != null) {
            Cursor cur = checkDb.rawQuery(
                    "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'",
                    null);
            if (cur != null) {
                if (cur.getCount() > 0) {
                    res = true;
                    cur.close();
                } else {
                    cur.close();
                }
            }
        }
        return res;
    }

    /**
     * The transaction helpers forward to db and do nothing when it is closed; writes go between
     * beginTransaction and endTransaction, and without setTransactionSuccessful in between,
     * endTransaction rolls the work back.
     */
    public void beginTransaction() {
        if (db != null) {
            db.beginTransaction();
        }
    }

    /**
     * After this, the transaction helpers become no-ops, and the data methods have no handle to
     * use.
     */
    public void closeDatabase() {
        if (db != null) {
            Log.d(LOG_TAG, "Закрыли DB");
            db.close();
            db = null;
        }
    }

    /**
     * Copies assets/<lang>/main.sqlite into the app's database directory, taken from the path of
     * user_db.sqlite, as main.sqlite. The language is the locale's code when it is one of the nine
     * listed, otherwise en: a de locale reads de/main.sqlite, a pl locale reads en/main.sqlite. An
     * IOException is logged and swallowed, so the caller gets no sign of failure.
     */
    public void copyDatabaseFromAsset() {
        FileOutputStream myOutput = null;
        try {
            String filePathPrefix = context.getDatabasePath("user_db.sqlite").getParent();
            String dirName = "en/";
            if ((Locale.getDefault().getLanguage().equals("ru"))
                    || (Locale.getDefault().getLanguage().equals("de"))
                    || (Locale.getDefault().getLanguage().equals("fr"))
                    || (Locale.getDefault().getLanguage().equals("es"))
                    || (Locale.getDefault().getLanguage().equals("pt"))
                    || (Locale.getDefault().getLanguage().equals("it"))
                    || (Locale.getDefault().getLanguage().equals("ja"))
                    || (Locale.getDefault().getLanguage().equals("zh"))
                    || (Locale.getDefault().getLanguage().equals("ko")))
                dirName = Locale.getDefault().getLanguage() + "/";

            InputStream myInput = context.getAssets().open(dirName + "main.sqlite");
            String outputFileName = filePathPrefix + "/main.sqlite";
            Log.d(LOG_TAG, "outputFileName= " + outputFileName);
            myOutput = new FileOutputStream(outputFileName);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the copy loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            Log.d(LOG_TAG, "IOException");
        }
    }

    /**
     * Создание таблиц
     */
    public boolean createTable() {
        // Runs the create statement with no existence check, so SQLite throws if the table is
        // already there, unless the statement says IF NOT EXISTS; false means only that the
        // database was closed.
        boolean result = false;
        if (db == null) {
            Log.d(LOG_TAG, "DB IS NULL!!!!");
        } else {
            db.execSQL(getCreateTable());
            result = true;
        }

        return result;
    }

    /**
     * Same sqlite_master lookup as isTableExists, but it creates through onCreate, so for
     * databases other than user_db.sqlite a missing table stays missing.
     */
    public void createTableIfNotExists() {
        Cursor cur = db.rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.close();
                return; // таблица уже существует
            } else {
                cur.close();
            }
        }
        onCreate(db);

    }

    /**
     * Удаление записи в таблице.
     */
    public int delete() {
        // A null selection removes every row of the table.
        return delete(null, null);
    }

    public int delete(String selection, String[] selectionArgs) {
        return db.delete(getTableName(), selection, selectionArgs);
    }

    public void endTransaction() {
        if (db != null) {
            db.endTransaction();
        }
    }

    /**
     * SQL-запрос создания таблицы.
     *
     */
    public abstract String getCreateTable();

    /**
     * Удаление таблицы
     */
    public String getDropTable() {
        // Only builds the statement; nothing in this class executes it.
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    public String getSqliteVersion() {
        // A throwaway in-memory database answers the version query without touching db or any
        // file; the query yields one row, whose value becomes the result.
        SQLiteDatabase myDb = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
        String stmt = "select sqlite_version() AS sqlite_version";
        Cursor cursor = myDb.rawQuery(stmt, null);
        String ret = "";
        while (cursor.moveToNext())
            ret += cursor.getString(0);
        cursor.close();
        myDb.close();
        return ret;
    }

    /**
     * Получить название таблицы.
     *
     */
    public abstract String getTableName();

    public int getVersion() {
        // The user_version stored in the file, which SQLiteOpenHelper set to the constructor's
        // version when it opened it.
        return db.getVersion();
    }

    public boolean inTransaction() {
        return (db == null) ? false : db.inTransaction();
    }

    /**
     * Only refreshes a handle that is still open; after closeDatabase has set db to null, this
     * does nothing.
     */
    public void initDatabase() {
        if (db != null) {
            db = getWritableDatabase();
        }
    }

    /**
     * Вставка записи в таблицу.
     */
    public long insert(ContentValues cv) {
        return insert(cv, null);
    }

    /**
     * Returns the new row id, or -1 when the insert fails; exceptions are logged rather than
     * thrown. nullHack is SQLiteDatabase's nullColumnHack, which an insert of empty ContentValues
     * needs.
     */
    public long insert(ContentValues cv, String nullHack) {
        long res = -1;
        // The unlock sits in finally, so an exception cannot leave the lock held.
        readLock.lock();
        try {
            res = db.insert(getTableName(), nullHack, cv);
        } catch (SQLiteException e) {
            Log.d(LOG_TAG, "SQLiteException= " + e);
        } catch (Exception e) {
            Log.d(LOG_TAG, "1 Exception= " + e);
        } finally {
            readLock.unlock();
        }
        return res;
    }

    /**
     * Проверка существования таблицы
     */
    public boolean isTableExists() {
        // Besides checking, this calls onCreate when the lookup finds nothing and still returns
        // false then, so true means the table existed before the call; with db null it returns
        // false and changes nothing.
        boolean res = false;
        if (db != null) {
            Cursor cur = db.rawQuery(
                    "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);
            if (cur != null) {
                if (cur.getCount() > 0) {
                    res = true;
                    cur.close();
                    return res;
                } else {
                    cur.close();
                }
            }
            onCreate(db);
        }
        return res;
    }

    public boolean isTableExistsWithoutCreating() {
        return isTableExistsWithoutCreating(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only for a file with no version yet, and it creates just
        // this instance's table; other tables sharing user_db.sqlite need a later
        // createTableIfNotExists, isTableExists or createTable call to appear.
        if (dbName.equals("user_db.sqlite"))
            db.execSQL(getCreateTable());
        else
            return;
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Subclasses that do not override this drop coupons on any upgrade from a version below 4,
        // whatever their own table is. Example: opening at version 5 over a file at 3 drops
        // coupons; over a file at 4, nothing changes.
        Log.d(LOG_TAG, "onUpgrade() called. Old version = " + oldVersion + ", new version = " + newVersion);

        Log.d(LOG_TAG, "Удалим старую таблицу с купонами");
        if (oldVersion < 4) {
            db.execSQL("DROP TABLE IF EXISTS coupons");
        }
    }

    /**
     * Получить результаты запроса SELECT.
     */
    public SparseArray<HashMap<String, String>> select(String[] columns) {
        return select(columns, null, null, null, null, null, null);
    }

    public SparseArray<HashMap<String, String>> select(String[] columns, String orderBy) {
        return select(columns, null, null, null, null, orderBy, null);
    }

    public SparseArray<HashMap<String, String>> select(String[] columns, String where, String[] whereArgs) {
        return select(columns, where, whereArgs, null, null, null, null);
    }

    public SparseArray<HashMap<String, String>> select(String[] columns, String where, String[] whereArgs,
            String orderBy) {
        return select(columns, where, whereArgs, null, null, orderBy, null);
    }

    /**
     * Builds one HashMap per row, keyed by the requested names, stored in a SparseArray under 0,
     * 1, 2 in cursor order; every value is read with getString, so numbers come back as text.
     * Example: columns {"name","map_id"} over two rows gives {0: {name, map_id}, 1: {name,
     * map_id}}. columns must not be null, as the loop reads its length. On SQLiteException or
     * IllegalArgumentException it logs and returns the rows gathered so far.
     */
    public SparseArray<HashMap<String, String>> select(String[] columns, String where, String[] whereArgs,
            String groupBy, String having, String orderBy, String limit) {
        SparseArray<HashMap<String, String>> res = new SparseArray<HashMap<String, String>>();
        try {
            Cursor cursor = db.query(getTableName(), columns, where, whereArgs, groupBy, having, orderBy, limit);
            if (cursor != null) {
                int i = 0;
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<String, String>();
                        for (int x = 0; x < columns.length; x++) {
                            map.put(columns[x], cursor.getString(cursor.getColumnIndex(columns[x])));
                        }
                        res.put(i, map);
                        i++;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            Log.d(LOG_TAG, "SQLiteException select");
        } catch (IllegalArgumentException e) {
            Log.d(LOG_TAG, "IllegalArgumentException select");
        }
        return res;
    }

    public Cursor selectCursor(String[] columns) {
        return selectCursor(columns, null);
    }

    /**
     * Returns an open cursor over every row; closing it is up to the caller.
     */
    public Cursor selectCursor(String[] columns, String orderBy) {
        return db.query(getTableName(), columns, null, null, null, null, orderBy, null);
    }

    public void setTransactionSuccessful() {
        if (db != null) {
            db.setTransactionSuccessful();
        }
    }

    /**
     * Overwrites user_version, which SQLiteOpenHelper compares with its requested version on the
     * next open to decide whether onUpgrade runs.
     */
    public void setVersion(int version) {
        db.setVersion(version);
    }

    /**
     * Обновить таблицу.
     */
    public void update(ContentValues cv, String where, String[] whereArgs) {
        // Any exception, including a constraint failure, is logged and swallowed, and the
        // affected-row count is dropped.
        try {
            db.update(getTableName(), cv, where, whereArgs);
        } catch (Exception e) {
            Log.d(LOG_TAG, "2 Exception= " + e);
        }
    }
}
