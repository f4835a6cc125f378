/*
 * Tests the update and message dialogs and the APK download under Robolectric. Each test builds a
 * dialog through DialogUtils, reads its visible texts in order and taps buttons by label. It then
 * inspects the requests queued in the shadow DownloadManager. The last test sets a download's
 * outcome by hand and broadcasts completion, then checks for the installer intent or the failure
 * toast.
 */
package com.dalvoza.host

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvoza.host.data.model.AdImgUrls
import com.dalvoza.host.data.model.BaseEntity
import com.dalvoza.host.data.model.VersionEntity
import com.dalvoza.host.utils.DialogUtils
import com.dalvoza.host.utils.DownloadUtils
import com.dalvoza.host.wxapi.WXEntryActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The texts a dialog shows, in order. */
fun texts(v: View): List<String> = when {
    // Hidden and gone views are skipped, so a button absent from a forced update also drops out of
    // the list.
    v.visibility != View.VISIBLE -> listOf()
    // Zero-width spaces are stripped and empty texts dropped, so invisible padding characters
    // don't disturb comparisons.
    v is TextView -> listOf(v.text.toString().replace("\u200B", "")).filter { it.isNotEmpty() }
    // Children are walked depth first in index order, which gives the texts in layout order.
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> listOf()
}

/**
 * Starting from the decor view includes the title, message and buttons alike.
 */
fun Dialog.texts() = texts(window!!.decorView)

@RunWith(RobolectricTestRunner::class)
class DialogDownloadTest {
    // setup drives the activity through create, start and resume, giving a live context to show
    // dialogs on.
    private val act = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
    private val manager = act.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    private fun update(force: Int, downUrl: String): Dialog {
        // The reply has code 0 and the notes as its message; the dialog under test is the latest
        // one Robolectric saw shown.
        DialogUtils.UpdateDialog(act, BaseEntity(0, "修复已知问题", VersionEntity(force, downUrl, null, "1", AdImgUrls("", listOf()))))
        return ShadowDialog.getLatestDialog()
    }

    private fun tap(d: Dialog, label: String) {
        // The helper finds views whose text contains the label, clicks the first, then idles the
        // main looper so posted work such as a dismiss runs.
        val found = ArrayList<View>()
        d.window!!.decorView.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT)
        found[0].performClick()
        shadowOf(getMainLooper()).idle()
    }

    // The newest request sits at index requestCount - 1, which is 0 after a single enqueue.
    private fun lastRequest() = shadowOf(shadowOf(manager).getRequest(shadowOf(manager).requestCount - 1L))

    @Test
    fun optionalUpdateCanWaitAndDownloadsRelativeUrlFromTheMall() {
        // The relative download path in the reply is joined to this base URL.
        System.setProperty("xzs.baseUrl", "http://127.0.0.1:8080")
        val d = update(0, "/apk/xzs.apk")
        assertEquals(listOf("发现新版本", "修复已知问题", "暂不更新", "立即更新"), d.texts())
        // The optional update can be cancelled; the forced one below cannot.
        assertTrue(shadowOf(d).isCancelable)
        tap(d, "暂不更新")
        assertFalse(d.isShowing)
        // Choosing to wait queues no download.
        assertEquals(0, shadowOf(manager).requestCount)

        val again = update(0, "/apk/xzs.apk")
        tap(again, "立即更新")
        assertFalse(again.isShowing)
        assertEquals("http://127.0.0.1:8080/apk/xzs.apk", lastRequest().uri.toString())
        // The file goes to the public Download folder under the URL's file name.
        assertTrue(lastRequest().destination.toString().endsWith("/Download/xzs.apk"))
    }

    @Test
    fun forcedUpdateCannotBeCancelledAndDownloadsAbsoluteUrl() {
        // An absolute downUrl is requested as it stands, without the base URL.
        val d = update(1, "http://127.0.0.1:9/x/new.apk")
        // Force 1 removes the wait button, leaving the title, the notes and the update button.
        assertEquals(listOf("发现新版本", "修复已知问题", "立即更新"), d.texts())
        assertFalse(shadowOf(d).isCancelable)
        tap(d, "立即更新")
        assertEquals("http://127.0.0.1:9/x/new.apk", lastRequest().uri.toString())
    }

    @Test
    fun messageIsDismissedByOk() {
        DialogUtils.showMsg(act, "已保存")
        val d = ShadowDialog.getLatestDialog()
        assertEquals(listOf("已保存", "确定"), d.texts())
        tap(d, "确定")
        assertFalse(d.isShowing)
    }

    @Test
    fun finishedDownloadOpensInstallerAndFailedOneToasts() {
        // as on a device, the public Downloads folder lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // The shadow manager never downloads anything, so the request's status is set by hand
        // after it is queued.
        DownloadUtils(act).downloadAPK("http://127.0.0.1:9/xzs.apk", "xzs.apk")
        lastRequest().status = DownloadManager.STATUS_SUCCESSFUL
        // The completion broadcast reaches the receiver that the download set up; idling the main
        // looper delivers it.
        act.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        shadowOf(getMainLooper()).idle()
        val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer is given a content URI from the app's file provider, not a file path.
        assertEquals("content://com.dalvoza.xiaozishe.provider/download/xzs.apk", install.data.toString())

        DownloadUtils(act).downloadAPK("http://127.0.0.1:9/xzs.apk", "xzs.apk")
        lastRequest().status = DownloadManager.STATUS_FAILED
        act.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        shadowOf(getMainLooper()).idle()
        // A failed status gives a toast with the failure text and no installer.
        assertEquals(listOf("下载失败"), texts(ShadowToast.getLatestToast().view!!))
    }
}
