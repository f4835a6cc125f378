/*
 * Requests version data from the server and returns it as LiveData that first holds a loading
 * Resource, then a success or error Resource. On each response it also updates SPUtils
 * preferences: a loading font colour and, when the ad image version is new, local file paths for a
 * startup image and a list of ad images, whose downloads are queued with Aria into the app's files
 * directory. Both request methods share the same preference keys, and the stored ad image version
 * is written last so the next call compares against it. Instances come only from getInstance,
 * which keeps the first one created.
 */
package com.dalvoza.host.data

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.arialyy.aria.core.Aria
import com.base.app.executor.ExecutorUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.hprt.lib_base.data.Resource
import com.dalvoza.host.data.model.BaseEntity
import com.dalvoza.host.data.model.VersionEntity
import com.dalvoza.host.data.network.NetworkManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor is private, so the context and network passed to the first getInstance call stay
 * held by the companion's instance field.
 */
class VersionRepository private constructor(val context: Context, private val network: NetworkManager) {

    /**
     * Returns at once; the map is passed unchanged as the request's parameters, and the result
     * arrives later through postValue.
     */
    fun GetVersion(map: Map<String, String>): LiveData<Resource<BaseEntity<VersionEntity>>> {

        // setValue runs synchronously here, so this method must be called on the main thread, as
        // LiveData requires.
        return MutableLiveData<Resource<BaseEntity<VersionEntity>>>().apply {
            // initial state until the request completes
            setValue(Resource.loading(null))
            // Callbacks may run off the main thread, so every result below uses postValue.
            ExecutorUtils.networkIO().execute {
                network.versionApi().GetVersion(map).enqueue(object : Callback<BaseEntity<VersionEntity>> {
                    override fun onFailure(call: Call<BaseEntity<VersionEntity>>, t: Throwable) {
                        postValue(Resource.error("加载失败", null))
                    }

                    override fun onResponse(call: Call<BaseEntity<VersionEntity>>, response: Response<BaseEntity<VersionEntity>>) {

                        // A null body makes the safe call yield null, which is not 0, so it takes
                        // the else branch and posts an error with an empty message.
                        if (response.body()?.code == 0) {
                            response.body()?.let { postValue(Resource.success(it)) }
                        } else {
                            postValue(Resource.error(StringUtils.null2Length0(response.body()?.message), null))
                        }
                        // These side effects run after the result is posted, whatever the code.
                        // Any exception, including a null body or a missing data or adImgUrls
                        // hitting a !!, is only printed, so observers are unaffected.
                        try {
                            val fontColor = response.body()!!.data.loadingFontColor
                            if (!fontColor.isNullOrBlank()) {
                                // A blank colour is skipped, so the previously stored colour stays
                                // in place.
                                SPUtils.getInstance().put("com.dalvoza.xiaozisheloadingFontColor", response.body()!!.data.loadingFontColor)
                            }
                            val newAHVer = response.body()!!.data.adImgVer
                            if (!newAHVer.isNullOrBlank()) {
                                // An unset key reads as an empty string, so the first non-blank
                                // version always differs. Any difference triggers downloads, even
                                // to a lower version: stored "3" and new "2" still refresh.
                                val oldADVer = SPUtils.getInstance().getString("com.dalvoza.xiaozisheadImgVer")
                                if (response.body()!!.data.adImgVer != oldADVer) { //创建
                                    val startupImg = response.body()!!.data.adImgUrls.startupImg
                                    val adImgList = response.body()!!.data.adImgUrls.adImgList
                                    val path = context.filesDir.absolutePath
                                    if (FileUtils.createOrExistsDir(path)) LogUtils.d(path)
                                    // For example, a URL ending in a.png gives filesDir +
                                    // "/com.dalvoza.xiaozishe_a.png".
                                    val str =   path + "/com.dalvoza.xiaozishe_" + FileUtils.getFileName(startupImg)
                                    // The path is saved right after the download is queued,
                                    // without waiting for the file to exist.
                                    Aria.download(context).load(startupImg).setFilePath(str).create()
                                    SPUtils.getInstance().put("com.dalvoza.xiaozishestartupImg", str)

                                    for (i in adImgList.indices) {
                                        // The index prefix keeps paths distinct when two URLs
                                        // share a file name, for example
                                        // "0_com.dalvoza.xiaozishe_b.png".
                                        val str2 = path + "/" + i + "_com.dalvoza.xiaozishe_" + FileUtils.getFileName(adImgList[i])
                                        Aria.download(context).load(adImgList[i]).setFilePath(str2).create()
                                        // Keys run from adImg0 to adImg(n-1). Keys left over from
                                        // a longer earlier list are not removed, so readers should
                                        // rely on adSize.
                                        SPUtils.getInstance().put("com.dalvoza.xiaozisheadImg" + i, str2)
                                    }
                                    SPUtils.getInstance().put("com.dalvoza.xiaozisheadSize", adImgList.size)
                                    // The version is saved only after every path is stored. If
                                    // anything above throws, the old version remains and the next
                                    // call tries again.
                                    SPUtils.getInstance().put("com.dalvoza.xiaozisheadImgVer", response.body()!!.data.adImgVer)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
    }

    /**
     * Makes the same request with the same LiveData flow as GetVersion, but stores no font colour,
     * stops on a null body, compares versions as numbers and has no try/catch.
     */
    fun UploadPic(map: Map<String, String>): LiveData<Resource<BaseEntity<VersionEntity>>> {

        return MutableLiveData<Resource<BaseEntity<VersionEntity>>>().apply {
            // initial state until the request completes
            setValue(Resource.loading(null))
            ExecutorUtils.networkIO().execute {
                network.versionApi().GetVersion(map).enqueue(object : Callback<BaseEntity<VersionEntity>> {
                    override fun onFailure(call: Call<BaseEntity<VersionEntity>>, t: Throwable) {
                        postValue(Resource.error("加载失败", null))
                    }

                    override fun onResponse(call: Call<BaseEntity<VersionEntity>>, response: Response<BaseEntity<VersionEntity>>) {

                        if (response.body()?.code == 0) {
                            response.body()?.let { postValue(Resource.success(it)) }
                        } else {
                            postValue(Resource.error(StringUtils.null2Length0(response.body()?.message), null))
                        }
                        // Stops after the error is posted, so a null body never reaches the !!
                        // calls below.
                        if (response.body() == null) return
                        val newAHVer = response.body()!!.data.adImgVer
                        if (!newAHVer.isNullOrBlank()) {
                            // Missing or non-numeric text counts as 0. Stored "3" with new "5"
                            // downloads, new "2" or "abc" does not, and an empty stored value with
                            // new "1" downloads.
                            val oldADVer = SPUtils.getInstance().getString("com.dalvoza.xiaozisheadImgVer").toLongOrNull() ?: 0L
                            if ((response.body()!!.data.adImgVer.toLongOrNull() ?: 0L) > oldADVer) { //创建

                                val startupImg = response.body()!!.data.adImgUrls.startupImg
                                val adImgList = response.body()!!.data.adImgUrls.adImgList
                                val path = context.filesDir.absolutePath
                                if (FileUtils.createOrExistsDir(path)) LogUtils.d(path)
                                val str =   path + "/com.dalvoza.xiaozishe_" + FileUtils.getFileName(startupImg)
                                Aria.download(context).load(startupImg).setFilePath(str).create()
                                SPUtils.getInstance().put("com.dalvoza.xiaozishestartupImg", str)

                                for (i in adImgList.indices) {
                                    val str2 = path + "/" + i + "_com.dalvoza.xiaozishe_" + FileUtils.getFileName(adImgList[i])
                                    Aria.download(context).load(adImgList[i]).setFilePath(str2).create()
                                    SPUtils.getInstance().put("com.dalvoza.xiaozisheadImg" + i, str2)
                                }
                                SPUtils.getInstance().put("com.dalvoza.xiaozisheadSize", adImgList.size)
                                SPUtils.getInstance().put("com.dalvoza.xiaozisheadImgVer", response.body()!!.data.adImgVer)

                            }
                        }
                    }
                })
            }
        }
    }

    companion object {
        private var instance: VersionRepository? = null
        /**
         * Only the first call's arguments are used; later calls return the existing instance and
         * ignore theirs.
         */
        fun getInstance(context: Context, network: NetworkManager): VersionRepository {
            // The check is repeated inside the lock, so a thread that waited there finds the
            // instance already set and does not build a second one.
            return instance ?: synchronized(VersionRepository::class.java) {
                return instance ?: VersionRepository(context, network).also { instance = it }
            }
        }
    }
}
