/*
 * The payload of the version check holds the update flag, the download link, the loading-text
 * colour and the ad image links.
 */
package com.dalvoza.host.data.model

data class VersionEntity(
    val forceUpdate: Int,
    val downUrl: String,
    val loadingFontColor: String?,
    val adImgVer: String,
    val adImgUrls: AdImgUrls
)

data class AdImgUrls(val startupImg: String, val adImgList: List<String>)
