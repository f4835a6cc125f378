/*
 * Tests the launch flow under Robolectric. The splash screen shows a bundled or saved image and
 * then opens the guide. The guide shows saved ads with a countdown or skip button, then opens the
 * web screen. A last test checks that the WeChat entry activities start. Each test clears the
 * preferences first, advances the main looper's clock and reads started activities from the shadow
 * application.
 */
package com.dalvoza.host

import android.content.ComponentName
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.dalvoza.host.ui.SplashActivity
import com.dalvoza.host.ui.banner.GuideActivity
import com.dalvoza.host.ui.web.WebActivity
import com.dalvoza.xiaozishe.R
import kotlinx.android.synthetic.main.activity_guide.*
import kotlinx.android.synthetic.main.activity_splash.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashGuideTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Ad counts and image paths live in these preferences, so without clearing them one test's
     * values would leak into the next.
     */
    @Before
    fun clear() = SPUtils.getInstance().clear()

    /**
     * Advancing the clock runs delayed posts that fall due within ms, which is how the splash and
     * countdown timings are checked.
     */
    private fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each call takes the next started activity, so a second call returns a later start or null.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun splashShowsBundledImageThenOpensGuide() {
        val act = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(R.drawable.ic_splash_xzs, shadowOf(act.iv.drawable).createdFromResId)
        // Nothing has started at 1000 ms but the guide has by 1600 ms, so the splash delay lies
        // between the two.
        idle(1000)
        assertNull(started())
        idle(600)
        assertEquals(GuideActivity::class.java.name, started())
        // The splash finishes itself when it hands over to the guide.
        assertTrue(act.isFinishing)
    }

    @Test
    fun splashShowsSavedStartupImage() {
        // Preference keys are a fixed prefix followed by the field name, startupImg here; the
        // value is an image file on disk.
        SPUtils.getInstance().put("com.dalvoza.xiaozishestartupImg", File("stubs/mall/files/startup.png").absolutePath)
        val act = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The saved image appears asynchronously, so the test waits for a drawable.
        waitFor { act.iv.drawable != null }
        // Any drawable other than the bundled resource shows the saved file was used.
        assertNotEquals(R.drawable.ic_splash_xzs, shadowOf(act.iv.drawable).createdFromResId)
    }

    @Test
    fun splashRelaunchedFromLauncherWhileRunningJustFinishes() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(SplashActivity::class.java, launch)
        // A launcher intent on an activity that is not the task root models a relaunch while the
        // app is already running.
        shadowOf(controller.get()).setIsTaskRoot(false)
        assertTrue(controller.setup().get().isFinishing)
        idle(2000)
        // Such a splash finishes during setup and starts nothing, even after 2 s.
        assertNull(started())
    }

    @Test
    fun guideWithoutAdsOpensWebAtOnce() {
        // With no adSize saved, the guide finishes during setup and opens the web screen at once.
        assertTrue(Robolectric.buildActivity(GuideActivity::class.java).setup().get().isFinishing)
        assertEquals(WebActivity::class.java.name, started())
    }

    @Test
    fun guideWithOneAdCountsDownOrOpensWebOnTap() {
        // One saved ad turns on the counting skip button, which starts at 5 s.
        SPUtils.getInstance().put("com.dalvoza.xiaozisheadSize", 1)
        val act = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        assertEquals("跳过 | 5s", act.countDownTextView.text.toString())
        idle(1000)
        assertEquals("跳过 | 4s", act.countDownTextView.text.toString())
        // The ticks at 1, 2, 3 and 4 s show 4 down to 1, and the tick at 5 s finds the count at 0
        // and finishes. So nothing has started at 4.5 s, and by 5.1 s the web screen has started
        // and the plain text is back.
        idle(3500)
        assertNull(started())
        idle(600)
        assertEquals(WebActivity::class.java.name, started())
        assertEquals("跳过", act.countDownTextView.text.toString())

        val tapped = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // A tap while counting skips the wait and opens the web screen at once.
        tapped.countDownTextView.performClick()
        assertEquals(WebActivity::class.java.name, started())
    }

    @Test
    fun guideWithManyAdsShowsThemWithSkipAndEnterOnLastPage() {
        // Two ads with saved image paths fill the banner, and the skip text shows no count.
        SPUtils.getInstance().put("com.dalvoza.xiaozisheadSize", 2)
        SPUtils.getInstance().put("com.dalvoza.xiaozisheadImg0", "/a.png")
        SPUtils.getInstance().put("com.dalvoza.xiaozisheadImg1", "/b.png")
        val act = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        assertEquals(2, act.banner_guide.itemCount)
        assertEquals("跳过", act.countDownTextView.text.toString())
        val enter = act.findViewById<View>(R.id.btn_guide_enter)!!
        assertEquals(View.GONE, enter.visibility)
        // Jumping to the last page without animation makes the enter button appear.
        act.banner_guide.viewPager.setCurrentItem(1, false)
        assertEquals(View.VISIBLE, enter.visibility)
        enter.performClick()
        assertEquals(WebActivity::class.java.name, started())

        // The skip button on the first page also opens the web screen.
        Robolectric.buildActivity(GuideActivity::class.java).setup().get().countDownTextView.performClick()
        assertEquals(WebActivity::class.java.name, started())
    }

    @Test
    fun wechatEntriesAreExportedAndStart() {
        // Each of the three WeChat entry classes must be exported so another app can start it, and
        // must stay open after setup.
        for (c in listOf(com.dalvoza.host.wxapi.WXEntryActivity::class.java,
            com.dalvoza.xiaozishe.wxapi.WXEntryActivity::class.java, com.dalvoza.yjt.wxapi.WXEntryActivity::class.java)) {
            assertTrue(app.packageManager.getActivityInfo(ComponentName(app, c), 0).exported)
            assertFalse(Robolectric.buildActivity(c).setup().get().isFinishing)
        }
    }
}
