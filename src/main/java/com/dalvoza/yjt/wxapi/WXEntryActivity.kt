/*
 * Declares no members, so Umeng's WXCallbackActivity handles every WeChat callback here.
 */
package com.dalvoza.yjt.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
