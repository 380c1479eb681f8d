/*
 * Checks that WXEntryActivity, started with a VIEW intent that carries a code extra, keeps that
 * intent and is already finishing.
 */
package uni.UNI30D07F9.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void opensWithItsIntentAndFinishes() {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("code", "42");
        // Only create() runs, so isFinishing shows that finish was called during onCreate.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertEquals("42", activity.getIntent().getStringExtra("code"));
        assertTrue(activity.isFinishing());
    }
}
