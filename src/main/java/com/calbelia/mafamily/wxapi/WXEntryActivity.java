package com.calbelia.mafamily.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Keep this name and the wxapi package, because the WeChat SDK looks up this exact class.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
