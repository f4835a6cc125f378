/*
 * Uses the stored ad-image count to decide whether to show a guide banner or go straight to
 * WebActivity. When there are images, it fills a BGABanner from per-index SPUtils keys, loads them
 * through Glide with a fallback drawable, and sets up a countdown skip view. The exit paths all go
 * through gotoApp: having zero images, tapping skip, the countdown ending with one image, or
 * pressing the banner's enter button.
 */
package com.dalvoza.host.ui.banner

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.BGALocalImageSize
import com.blankj.utilcode.util.SPUtils
import com.hprt.lib_base.activity.BaseActivity
import com.hprt.lib_base.widget.CountDownTextView
import com.dalvoza.host.app.GlideApp
import com.dalvoza.host.ui.web.WebActivity
import com.dalvoza.xiaozishe.R
import kotlinx.android.synthetic.main.activity_guide.*
import java.util.concurrent.TimeUnit

class GuideActivity : BaseActivity() {

    override fun getAct(): Context {
        return this
    }

    override fun initData() {

    }

    override fun getContentView(): Int {
        return R.layout.activity_guide
    }

    override fun initView() {
        // Number of stored ad images; without any the guide is skipped
        var pos = SPUtils.getInstance().getInt("com.dalvoza.xiaozisheadSize", 0)
        if(pos == 0){
            gotoApp()
            return
        }
        else if(pos == 1){
            // A single image gets a 5-second countdown, and the guide closes when it ends or when
            // this view is tapped.
            countDownTextView.setNormalText("跳过")
                .setCountDownText("跳过 | ", "s")
                .setKeepCountingOnDetach(false)
                .setIgnoreTapsWhileCounting(false)
                .setShowFormatTime(false)
                .setTimeUnit(TimeUnit.SECONDS)
                .setOnCountDownFinishListener(object : CountDownTextView.OnCountDownFinishListener{
                    override fun onFinish() {
                        gotoApp()
                    }
                }).setOnClickListener {
                    gotoApp()
                }

            countDownTextView.startCountDown(5)
        }
        else {
            // With two or more images the finish listener is empty, so only a tap on this view or
            // the enter button leaves the guide.
            countDownTextView.setNormalText("跳过")
                .setCountDownText("跳过 | ", "s")
                .setKeepCountingOnDetach(false)
                .setIgnoreTapsWhileCounting(false)
                .setShowFormatTime(false)
                .setTimeUnit(TimeUnit.SECONDS)
                .setOnCountDownFinishListener(CountDownTextView.OnCountDownFinishListener { })
                .setOnClickListener {
                    gotoApp()
                }

            countDownTextView.startCountDown(0)
        }

        BGALocalImageSize(720, 1280, 320f, 640f)

        // Each page's image source s is loaded with Glide, and the placeholder and error drawable
        // stand in until it loads or if it fails.
        banner_guide
            .setAdapter(BGABanner.Adapter<ImageView, String> { banner, view, s, i ->
                GlideApp
                    .with(this@GuideActivity)
                    .load(s)
                    .placeholder(R.drawable.ic_splash_hsy)
                    .error(R.drawable.ic_splash_hsy)
                    .centerCrop()
                    .dontAnimate()
                    .into(view)
            })

        // Set before setData: bga-banner 2.1.7 shows the enter button on the last page only when its
        // view is known as the data is set.
        banner_guide
            .setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, 0, object : cn.bingoogolapple.bgabanner.BGABanner.GuideDelegate{
                override fun onClickEnterOrSkip() {
                    gotoApp()
                }

            })

        // Each key is the prefix plus the index, so a count of 3 reads adImg0, adImg1 and adImg2
        // in that order, and the list keeps that order for the banner.
        var tmpImgs = ArrayList<String>(pos)
        for (it in 0 until pos) {
            tmpImgs.add(SPUtils.getInstance().getString("com.dalvoza.xiaozisheadImg" + it) )
        }
        banner_guide.setData(
            tmpImgs, listOf(
                "", "", ""
            ))
    }

    /**
     * Finishing after the start removes the guide from the back stack, so Back from WebActivity
     * does not return here.
     */
    fun gotoApp(){
        startActivity(Intent(this, WebActivity::class.java))
        finish()
    }

    var images: ArrayList<String> = ArrayList()
}
