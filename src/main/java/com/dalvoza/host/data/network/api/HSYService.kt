/*
 * Declares a Retrofit call that posts query parameters to the mall's version-check endpoint and
 * returns a BaseEntity wrapping a VersionEntity.
 */
package com.dalvoza.host.data.network.api

import com.dalvoza.host.data.model.BaseEntity
import com.dalvoza.host.data.model.VersionEntity
import retrofit2.Call
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface HSYService {
    @Headers("Domain-Name: " + Api.Companion.HSY_DOMAIN_NAME)
    @POST("/AppApi/Update/GetVersion")
    fun GetVersion(@QueryMap map: Map<String, String>): Call<BaseEntity<VersionEntity>>
}
