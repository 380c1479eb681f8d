/*
 * Stand-in for the push SDK's database task (not served): whoever runs it sets d, the database
 * the task writes to, and calls a(), the work.
 */
package com.igexin.push.b;

import android.database.sqlite.SQLiteDatabase;

public abstract class d {
    public SQLiteDatabase d;

    public abstract void a();
}
