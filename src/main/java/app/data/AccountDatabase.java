/*
 * A process-wide SQLiteOpenHelper singleton over accounts.db, at version 1. getInstance keeps the
 * application context, so the helper outlives any activity that asked for it. onCreate runs when
 * the file is first opened, and createDatabase forces that. query and executeQuery bind their
 * arguments to ? placeholders in order, and the caller must close the returned Cursor.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: logged-in accounts and each account's favorite users (fav.status holds
 * the owning account's user id).
 */
public class AccountDatabase extends SQLiteOpenHelper {

    /**
     * Built lazily under the class lock in getInstance, so concurrent first calls share one
     * helper.
     */
    private static AccountDatabase instance;

    private AccountDatabase(Context context) {
        super(context, "accounts.db", null, 1);
    }

    public static synchronized AccountDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AccountDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets the statements run against a file that already has the tables.
        db.execSQL("create table if not exists accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT, username TEXT, dp TEXT, sessionid TEXT)");
        db.execSQL("create table if not exists fav (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT, username TEXT, dp TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the database, creating its tables on first use. */
    public void createDatabase() {
        getWritableDatabase();
    }

    public Cursor query(String sql, String... args) {
        return getReadableDatabase().rawQuery(sql, args);
    }

    /** Returns the new fav row's id. */
    public long insertFavorite(ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row could not be written.
        return getWritableDatabase().insert("fav", null, values);
    }

    public void executeQuery(String sql, Object... args) {
        getWritableDatabase().execSQL(sql, args);
    }
}
