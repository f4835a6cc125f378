/*
 * Empty subclass: all WeChat callback handling comes from Umeng's WXCallbackActivity unchanged.
 */
package com.dalvoza.host.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
