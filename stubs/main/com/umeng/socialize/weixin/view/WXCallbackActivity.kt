// Stand-in for Umeng's WeChat callback activity (its share SDK is not served): a plain Activity.
package com.umeng.socialize.weixin.view

import android.app.Activity

open class WXCallbackActivity : Activity()
