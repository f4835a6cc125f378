/*
 * Tests the version repository and the web screen against a local mall server under Robolectric.
 * GetVersion reports a newer release or an error. Ad settings and images are then cached into
 * preferences and files, and UploadPic replaces the images only for a greater ad version. Each
 * test clears the preferences, points the base URL at the server, and grants the permissions and
 * free space that the download library checks.
 */
package com.dalvoza.host

import android.Manifest.permission.*
import android.os.Looper.getMainLooper
import com.blankj.utilcode.util.SPUtils
import com.dalvoza.host.data.VersionRepository
import com.dalvoza.host.data.network.NetworkManager
import com.dalvoza.host.ui.web.WebActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hprt.lib_base.data.Resource
import host.MallServer
import kotlinx.android.synthetic.main.activity_web.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class VersionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mall = MallServer()
    private val sp = SPUtils.getInstance()
    /**
     * This is a getter, so each use calls getInstance again with the current application and
     * network manager.
     */
    private val repo get() = VersionRepository.getInstance(app, NetworkManager.getInstance())
    private val asked = mapOf("versionCode" to "1")

    @Before
    fun setUp() {
        sp.clear()
        // The base URL is set before any request; NetworkManager builds its client on each call,
        // so the change takes effect.
        System.setProperty("xzs.baseUrl", mall.url)
        // the host's part that Aria checks: granted permissions and free space
        shadowOf(app).grantPermissions(INTERNET, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // The root filesystem is registered with free blocks, so a free-space check before
        // downloading passes.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000)
    }

    @After
    fun stop() = mall.stop()

    /**
     * Reads the current release JSON and applies edit, then gives the server a temporary copy,
     * leaving the shared file unchanged.
     */
    private fun release(edit: JsonObject.() -> Unit) {
        val json = JsonParser().parse(mall.release.readText()).asJsonObject.apply(edit)
        mall.release = File.createTempFile("release", ".json").apply { writeText(json.toString()) }
    }

    /**
     * Sets a string field inside the release's data object.
     */
    private fun JsonObject.data(key: String, value: String) = getAsJsonObject("data").addProperty(key, value)

    /**
     * Polls until the saved path names a file with the served bytes, then asserts, so a timeout
     * fails with a byte comparison.
     */
    private fun assertDownloaded(key: String, name: String) {
        val served = File("stubs/mall/files/$name").readBytes()
        waitFor { File(sp.getString(key)).run { isFile && readBytes().contentEquals(served) } }
        assertArrayEquals(served, File(sp.getString(key)).readBytes())
    }

    @Test
    fun newerReleaseSucceedsAndNewAdImagesAreCached() {
        val seen = settled(repo.GetVersion(asked))
        // The values arrive as one loading value followed by one success.
        assertEquals(listOf(2, 0), seen.map { it.status })
        assertEquals("1. 商城首页改版\n2. 修复已知问题", seen[1].data!!.message)
        // Caching happens after the result, so the test waits for the ad version to be stored
        // before it reads the other keys.
        waitFor { sp.getString("com.dalvoza.xiaozisheadImgVer") == "1" }
        assertEquals(2, sp.getInt("com.dalvoza.xiaozisheadSize"))
        assertEquals("#5A1E8C", sp.getString("com.dalvoza.xiaozisheloadingFontColor"))
        // The startup image and each ad, in list order, are saved as files whose paths are kept
        // under startupImg, adImg0 and adImg1.
        assertDownloaded("com.dalvoza.xiaozishestartupImg", "startup.png")
        assertDownloaded("com.dalvoza.xiaozisheadImg0", "ad1.png")
        assertDownloaded("com.dalvoza.xiaozisheadImg1", "ad2.png")
    }

    @Test
    fun currentVersionIsAnErrorAndSameAdVersionOrBlankColourChangeNothing() {
        // The same ad version is already saved and the reply's colour is blank, so neither the
        // images nor the saved colour may change.
        sp.put("com.dalvoza.xiaozisheadImgVer", "1")
        sp.put("com.dalvoza.xiaozisheloadingFontColor", "#111111")
        release { data("loadingFontColor", " ") }
        // Version 2 is not older than the release, so the server answers code 1 and the repository
        // reports an error carrying its message.
        assertEquals(Resource.error<Any>("已是最新版本", null), settled(repo.GetVersion(mapOf("versionCode" to "2"))).last())
        Thread.sleep(500) // caching follows the result on the same thread
        assertFalse(sp.contains("com.dalvoza.xiaozishestartupImg"))
        assertEquals("#111111", sp.getString("com.dalvoza.xiaozisheloadingFontColor"))
    }

    @Test
    fun unreachableMallFailsToLoad() {
        // Nothing answers at this base URL, so the call ends in the generic load-failed error.
        System.setProperty("xzs.baseUrl", "http://127.0.0.1:1")
        assertEquals(Resource.error<Any>("加载失败", null), settled(repo.GetVersion(asked)).last())
    }

    @Test
    fun uploadPicReplacesImagesOnlyForAGreaterVersion() {
        val err = System.err
        // stderr is captured to check that a non-integer ad version is handled without a
        // NumberFormatException trace.
        val printed = ByteArrayOutputStream().also { System.setErr(PrintStream(it)) }
        sp.put("com.dalvoza.xiaozisheadImgVer", "5")
        // With 5 saved, 3 is lower and 6.1 is not a plain integer, so neither may start downloads.
        for (ver in listOf("3", "6.1")) {
            release { data("adImgVer", ver) }
            settled(repo.UploadPic(asked))
        }
        Thread.sleep(500)
        // stderr is restored before asserting, so later output is visible again.
        System.setErr(err)
        assertFalse(printed.toString().contains("NumberFormatException"))
        assertFalse(sp.contains("com.dalvoza.xiaozishestartupImg"))
        // 6 is greater than the saved 5, so the images are fetched and the new version saved.
        release { data("adImgVer", "6") }
        settled(repo.UploadPic(asked))
        waitFor { sp.getString("com.dalvoza.xiaozisheadImgVer") == "6" }
        assertDownloaded("com.dalvoza.xiaozishestartupImg", "startup.png")
    }

    @Test
    fun webScreenShowsTheMallAndOffersOnlyANewerVersion() {
        val current = mall.release
        // With the release lowered to version 1, the installed app is not older, so the server
        // answers code 1 and no dialog appears.
        release { addProperty("versionCode", 1) }
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        // The page loads from the same base URL as the version check.
        assertEquals(mall.url, shadowOf(web.web).lastLoadedUrl)
        // The test waits for the request and gives the reply time to arrive, then flushes the main
        // looper before checking that no dialog appeared.
        waitFor { mall.server.requestCount == 1 }
        Thread.sleep(500)
        shadowOf(getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())

        // The unedited release is newer, so the second web screen opens the update dialog with its
        // notes.
        mall.release = current
        Robolectric.buildActivity(WebActivity::class.java).setup()
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals(listOf("发现新版本", "1. 商城首页改版\n2. 修复已知问题", "暂不更新", "立即更新"), ShadowDialog.getLatestDialog().texts())
    }
}
