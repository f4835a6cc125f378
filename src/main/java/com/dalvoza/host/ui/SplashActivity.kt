/*
 * Shows a splash image, then opens GuideActivity after 1.5 seconds and closes itself. The image is
 * a startup image saved in SPUtils if one exists, or else a bundled drawable. When the launcher
 * relaunches the app into a task that is already running, the screen closes without scheduling
 * anything, and onDestroy drops any pending switch.
 */
package com.dalvoza.host.ui

import android.content.Context
import android.content.Intent
import android.os.Handler
import com.blankj.utilcode.util.SPUtils
import com.hprt.lib_base.activity.BaseActivity
import com.dalvoza.host.app.GlideApp
import com.dalvoza.host.ui.banner.GuideActivity
import com.dalvoza.xiaozishe.R
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {
    private val handler = Handler()

    override fun getAct(): Context {
        return this
    }

    override fun initData() {

    }

    override fun getContentView(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        // The image is set before the relaunch check, so even an instance that finishes at once
        // below still loads it.
        if(SPUtils.getInstance().contains("com.dalvoza.xiaozishestartupImg")){
            GlideApp
                .with(this)
                .load(SPUtils.getInstance().getString("com.dalvoza.xiaozishestartupImg"))
                .centerCrop()
                .into(iv)
        }else{
            iv.setImageResource(R.drawable.ic_splash_xzs)
        }

        // Started again from the launcher while the app is already running: just close this screen
        if (!isTaskRoot) {
            val mainIntent = intent
            if (mainIntent != null) {
                val action = mainIntent.action
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN == action
                ) {
                    finish()
                    return
                }
            }
        }

        handler.postDelayed({
            startActivity(Intent(this@SplashActivity, GuideActivity::class.java))
            finish()
        }, 1500)
    }

    override fun onDestroy() {
        // A null token removes every pending message, so the delayed GuideActivity start cannot
        // fire after this screen is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
