/*
 * Adds no code; WeChat callback handling is inherited entirely from WXCallbackActivity.
 */
package com.dalvoza.xiaozishe.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
