/*
 * Shows QMUI message dialogs: a plain notice with one button that closes it, and an update prompt
 * built from a server version response. The update prompt reads forceUpdate to decide whether a
 * postpone button is added and whether the dialog can be cancelled. Its update button works out a
 * download URL and file name and hands them to DownloadUtils, which downloads the package and then
 * installs it.
 */
package com.dalvoza.host.utils

import android.app.Activity
import com.blankj.utilcode.util.FileUtils
import com.dalvoza.host.data.model.BaseEntity
import com.dalvoza.host.data.model.VersionEntity
import com.dalvoza.host.data.network.api.Api
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class DialogUtils {
    companion object {
        fun showMsg(act: Activity, message: String) {
            QMUIDialog.MessageDialogBuilder(act)
                .setMessage(message)
                .addAction("确定") { dialog, _ -> dialog.dismiss() }
                .show()
        }

        /**
         * A forceUpdate of 1 marks a mandatory update, and any other value is optional. For a
         * mandatory update the postpone button is left out, so the update button is the only one.
         */
        fun UpdateDialog(act: Activity, bve: BaseEntity<VersionEntity>) {
            val upBuilder = QMUIDialog.MessageDialogBuilder(act).setTitle("发现新版本").setMessage(bve.message)
            if (bve.data.forceUpdate != 1) {
                upBuilder.addAction("暂不更新") { dialog, _ -> dialog.dismiss() }
            }
            upBuilder.addAction("立即更新") { dialog, _ ->
                dialog.dismiss()
                // A downUrl containing "http" anywhere is used as is. Otherwise Api.getBaseUrl()
                // is put in front of it, so a path such as /apk/a.apk becomes base URL plus
                // /apk/a.apk. In both cases the file name comes from downUrl.
                if (bve.data.downUrl.contains("http"))
                    DownloadUtils(act).downloadAPK(bve.data.downUrl, FileUtils.getFileName(bve.data.downUrl))
                else
                    DownloadUtils(act).downloadAPK(Api.getBaseUrl() + bve.data.downUrl, FileUtils.getFileName(bve.data.downUrl))
            }
            val upDialog = upBuilder.create()
            // The cancel flags go on the created dialog before show(), so back press and outside
            // touches cannot close a forced update.
            if (bve.data.forceUpdate == 1) {
                upDialog.setCancelable(false)
                upDialog.setCanceledOnTouchOutside(false)
            }
            upDialog.show()
        }
    }
}
