/*
 * Runs each task against one in-memory SQLite database and reads the config table back by id. Most
 * ids must hold the value encrypted with EncryptUtils, while id 2 holds the plain string from g.A.
 * A second pass with al must overwrite ids 1 and 20 with the new g.t and g.u.
 */
package com.igexin.push.core.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.b.d;
import com.igexin.push.core.g;
import com.igexin.push.util.EncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTasksTest {
    /**
     * Passing null creates an in-memory database, shared by every run call in a test.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    @Test
    public void eachTaskStoresItsKeyAndValue() {
        l owner = l.a();
        g.A = "cid-1";
        g.t = 7;
        g.u = "2.3.0";
        run(new aa(owner, "v22"), new z(owner, "v23"), new y(owner, "v30"), new x(owner, "v31"),
                new ag(owner, false, "off"), new ag(owner, true, "on"), new aj(owner));
        // Pairs of id and expected plaintext; the values for ids 1 and 20 match g.t and g.u set
        // above.
        String[] expected = {"22", "v22", "23", "v23", "30", "v30", "31", "v31", "49", "off", "50", "on", "1", "7", "20", "2.3.0"};
        for (int i = 0; i < expected.length; i += 2) {
            assertArrayEquals(expected[i], EncryptUtils.getBytesEncrypted(expected[i + 1].getBytes()), stored(expected[i]).getBlob(0));
        }
        assertEquals("cid-1", stored("2").getString(0));

        g.t = 8;
        g.u = "2.4.0";
        run(new al(owner));
        assertArrayEquals(EncryptUtils.getBytesEncrypted("8".getBytes()), stored("1").getBlob(0));
        assertArrayEquals(EncryptUtils.getBytesEncrypted("2.4.0".getBytes()), stored("20").getBlob(0));
    }

    /**
     * Each task gets the database in its field d before a() runs, in the order given.
     */
    private void run(d... tasks) {
        for (d task : tasks) {
            task.d = db;
            task.a();
        }
    }

    private Cursor stored(String key) {
        Cursor cursor = db.rawQuery("SELECT value FROM config WHERE id = ?", new String[]{key});
        // Exactly one row per id, so al writing ids 1 and 20 again must replace the rows written
        // earlier rather than add new ones.
        assertEquals(key, 1, cursor.getCount());
        cursor.moveToFirst();
        return cursor;
    }
}
