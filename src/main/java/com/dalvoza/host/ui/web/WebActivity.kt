/*
 * Shows the mall site in a WebView and asks the version repository, through a view model, whether
 * a newer release exists. When one does, it offers an update dialog. BaseActivity calls initView
 * before initData, so the page starts loading before the version check goes out.
 */
package com.dalvoza.host.ui.web

import android.content.Context
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.AppUtils
import com.hprt.lib_base.activity.BaseActivity
import com.dalvoza.host.data.network.api.Api
import com.dalvoza.host.utils.DialogUtils
import com.dalvoza.host.utils.InjectorUtil
import com.dalvoza.xiaozishe.R
import com.yy.ktmes.ui.packingcodecopy.WebViewModel
import kotlinx.android.synthetic.main.activity_web.*

/**
 * The mall site; on opening, the installed version is checked and a newer one offered.
 */
class WebActivity : BaseActivity() {

    override fun getAct(): Context {
        return this
    }

    override fun getContentView(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        web.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        web.webViewClient = WebViewClient()
        // The base URL is read at this moment; the tests point it at a local server through the
        // xzs.baseUrl property.
        web.loadUrl(Api.getBaseUrl())
    }

    override fun initData() {
        // The factory gives the view model the version repository, and ViewModelProvider keeps one
        // view model per activity.
        ViewModelProvider(this, InjectorUtil.getWebFactory(this)).get(WebViewModel::class.java)
            .getVersion(mapOf("versionCode" to AppUtils.getAppVersionCode().toString()))
            .observe(this) {
                // Status 0 is success, and a success must carry data here; loading and error
                // values show nothing.
                if (it.status == 0) DialogUtils.UpdateDialog(this, it.data!!)
            }
    }
}
