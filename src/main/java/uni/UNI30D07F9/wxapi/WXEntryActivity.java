/*
 * Declares an activity that adds no members and inherits all behavior from AbsWXCallbackActivity.
 */
package uni.UNI30D07F9.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
