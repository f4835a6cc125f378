// Stand-in for the mall server, on 127.0.0.1: answers the version check from its release data
// (stubs/mall/release.json) and serves stubs/mall/files (the site's page, the ad images, the APK).
package host

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress

class MallServer(var release: File = File("stubs/mall/release.json")) : Dispatcher() {
    private val files = File("stubs/mall/files")
    val server = MockWebServer().also { it.dispatcher = this; it.start(InetAddress.getByName("127.0.0.1"), 0) }
    val url = server.url("/").toString().trimEnd('/')

    override fun dispatch(request: RecordedRequest): MockResponse {
        println("mall: ${request.method} ${request.path}")
        val path = request.requestUrl.encodedPath()
        if (path == "/AppApi/Update/GetVersion") return version(request)
        val file = File(files, if (path == "/") "index.html" else path)
        if (!file.isFile) return MockResponse().setResponseCode(404)
        val bytes = file.readBytes()
        // Aria asks for ranges and wants 206 with Content-Range, or it drops the finished file
        val range = Regex("bytes=(\\d+)-(\\d*)").find(request.getHeader("Range") ?: "")
            ?: return MockResponse().setBody(Buffer().write(bytes))
        val from = range.groupValues[1].toInt()
        val to = range.groupValues[2].toIntOrNull() ?: (bytes.size - 1)
        return MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes $from-$to/${bytes.size}")
            .setBody(Buffer().write(bytes, from, to - from + 1))
    }

    /** code 0 and the release notes when the asked version is older than the release, else 1. */
    private fun version(request: RecordedRequest): MockResponse {
        val rel = JsonParser().parse(release.readText()).asJsonObject
        val data = rel.getAsJsonObject("data")
        val urls = data.getAsJsonObject("adImgUrls")
        val base = url + "/"
        urls.addProperty("startupImg", base + urls["startupImg"].asString)
        urls.add("adImgList", JsonArray().also { list -> urls["adImgList"].asJsonArray.forEach { list.add(base + it.asString) } })
        val newer = (request.requestUrl.queryParameter("versionCode")?.toIntOrNull() ?: 0) < rel["versionCode"].asInt
        val body = JsonObject()
        body.addProperty("code", if (newer) 0 else 1)
        body.addProperty("message", if (newer) rel["notes"].asString else "已是最新版本")
        body.add("data", data)
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())
    }

    fun stop() = server.shutdown()
}
