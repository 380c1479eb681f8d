/*
 * Stand-in for the push SDK's config store (not served): the members its config tasks call. Each
 * value is written under its key into the SDK's config table of the task's database.
 */
package com.igexin.push.core.c;

import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.util.EncryptUtils;

public class l {
    private static final l instance = new l();

    private l() {
    }

    public static l a() {
        return instance;
    }

    static void access$4900(l owner, SQLiteDatabase db, int key, String value) {
        owner.save(db, key, value);
    }

    static void access$6200(l owner, SQLiteDatabase db, int key, byte[] value) {
        owner.save(db, key, value);
    }

    static byte[] access$6900(l owner, String text) {
        return EncryptUtils.getBytesEncrypted(text.getBytes());
    }

    /** What the SDK does once the version values are stored lies outside these tasks. */
    void h() {
    }

    private void save(SQLiteDatabase db, int key, Object value) {
        db.execSQL("CREATE TABLE IF NOT EXISTS config (id INTEGER PRIMARY KEY, value)");
        db.execSQL("REPLACE INTO config (id, value) VALUES (?, ?)", new Object[]{key, value});
    }
}
