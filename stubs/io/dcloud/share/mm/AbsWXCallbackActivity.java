/*
 * Stand-in for the uni-app runtime's WeChat callback activity (not served): it takes the intent
 * WeChat opened it with and finishes.
 */
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
