// Stand-in for a device, run as the README says: starts the mall stand-in, then the manifest's launcher
// activity under Robolectric as a user would, twice (a first and a second launch), lets the clock run and
// prints each screen reached and each dialog.
package host

import android.Manifest.permission.*
import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

/**
 * Each launch runs 80 steps of 100 ms on Robolectric's main-looper clock, about 8 s in all. In
 * each step it builds any activity started in the step before and prints any new dialog. Each
 * screen's visible texts, images and web page are printed 8 steps (800 ms) after it appears.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val app = RuntimeEnvironment.getApplication()

    private fun describe(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> listOf()
        v is WebView -> listOf("web page " + shadowOf(v).lastLoadedUrl)
        v is TextView -> if (v.text.isEmpty()) listOf() else listOf("text \"${v.text}\"")
        v is ImageView -> listOf(v.drawable?.let { d -> shadowOf(d).createdFromResId.takeIf { it > 0 }
            ?.let { "image " + app.resources.getResourceEntryName(it) } ?: "image ${d.intrinsicWidth}x${d.intrinsicHeight}" } ?: "empty image")
        v is ViewGroup -> (0 until v.childCount).flatMap { describe(v.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun start() {
        val mall = MallServer()
        System.setProperty("xzs.baseUrl", mall.url)
        shadowOf(app).grantPermissions(INTERNET, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        ShadowStatFs.registerStats("/", 100000, 100000, 100000)
        for (launch in 1..2) {
            println("== launch $launch")
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var dialog = ShadowDialog.getLatestDialog()
            var act: Activity? = null
            var shownAt = 0
            for (step in 0 until 80) {
                intent?.let {
                    @Suppress("UNCHECKED_CAST")
                    act = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
                    shownAt = step
                    println("screen " + act!!.javaClass.simpleName)
                }
                if (step == shownAt + 8 && !act!!.isFinishing) println("  shows " + describe(act!!.window.decorView))
                Thread.sleep(30)
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
                intent = shadowOf(app).nextStartedActivity
                ShadowDialog.getLatestDialog()?.takeIf { it != dialog }?.let {
                    dialog = it
                    println("dialog " + describe(it.window!!.decorView))
                }
            }
        }
        mall.stop()
    }
}
