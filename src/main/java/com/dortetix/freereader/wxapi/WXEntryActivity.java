/*
 * Adds nothing; all behaviour comes from the inherited WXCallbackActivity.
 */
package com.dortetix.freereader.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
