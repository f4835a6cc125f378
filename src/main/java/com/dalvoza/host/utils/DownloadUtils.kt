/*
 * Downloads an APK with the system DownloadManager and opens the package installer once it
 * finishes. downloadAPK enqueues the request, stores its id and registers a receiver for
 * download-complete broadcasts. The receiver calls checkStatus, which queries that id, unregisters
 * the receiver on failure or success, and on success passes the local file to installAPK.
 * downloadManager and downloadId are set only in downloadAPK, so checkStatus depends on it having
 * run first.
 */
package com.dalvoza.host.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import java.io.File

class DownloadUtils(context: Context) {
    /**
     * Holds the id returned by enqueue, and checkStatus filters by it. A second downloadAPK call
     * on the same instance overwrites it, so only the latest download is tracked.
     */
    private var downloadId: Long = 0
    /**
     * Assigned in downloadAPK. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var downloadManager: DownloadManager
    lateinit var mContext: Context

    init {
        this.mContext = context
    }

    /**
     * 广播接收器
     */
    private val receiver = object : BroadcastReceiver() {
        // Reacts to every download-complete broadcast this registration receives and does not read
        // the id from the intent. checkStatus instead queries by downloadId.
        override fun onReceive(context: Context, intent: Intent) {
            checkStatus()
        }
    }

    fun downloadAPK(url: String, name: String) {
        //创建下载任务
        FileUtils.createOrExistsDir(Environment.DIRECTORY_DOWNLOADS)
        val request = DownloadManager.Request(Uri.parse(url))
        request.setAllowedOverRoaming(false)//漫游网络是否可以下载

        //在通知栏中显示，默认就是显示的
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setTitle("小紫社")
        request.setDescription("downloading")
        request.setVisibleInDownloadsUi(true)

        //sdcard的目录下的download文件夹
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)

        //将下载请求加入下载队列
        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        //加入下载队列后会给该任务返回一个long型的id，
        //通过该id可以取消任务，重启任务等等
        downloadId = downloadManager.enqueue(request)
        //注册广播接收者，监听下载状态
        mContext.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    /**
     * Reads only the first row for downloadId. If the query returns no row, it just closes the
     * cursor.
     */
    private fun checkStatus() {
        val query = DownloadManager.Query().setFilterById(downloadId)
        val c = downloadManager.query(query)
        if (c.moveToFirst()) {
            val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
            val fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
            lateinit var filePath: String
            // Above API level M the path is parsed from COLUMN_LOCAL_URI. On M and below it comes
            // from COLUMN_LOCAL_FILENAME.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (fileUri != null) {
                    filePath = Uri.parse(fileUri).path!!
                }
            } else {
                //Android 7.0以前
                filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))
            }
            // Paused, running and pending do nothing and leave the receiver registered, so a later
            // broadcast runs this check again.
            when (status) {
                DownloadManager.STATUS_PAUSED -> {
                }
                DownloadManager.STATUS_FAILED -> {
                    // Unregistering on a final state stops later broadcasts from reaching this
                    // instance.
                    mContext.unregisterReceiver(receiver)
                    ToastUtils.showLong("下载失败")
                }
                DownloadManager.STATUS_SUCCESSFUL -> {
                    mContext.unregisterReceiver(receiver)
                    installAPK(File(filePath))
                }
                DownloadManager.STATUS_RUNNING -> {
                }
                DownloadManager.STATUS_PENDING -> {
                }
            }
        }
        c.close()
    }

    fun installAPK(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        val apkUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(mContext.applicationContext, "com.dalvoza.xiaozishe.provider", file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            apkUri = Uri.fromFile(file)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        }
        // NEW_TASK lets startActivity work when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

}
