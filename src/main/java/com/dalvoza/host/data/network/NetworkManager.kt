package com.dalvoza.host.data.network

import com.dalvoza.host.data.network.api.Api
import com.dalvoza.host.data.network.api.HSYService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkManager private constructor() {

    /**
     * Built on each call, so that a change of Api.getBaseUrl()'s setting takes effect.
     */
    fun versionApi(): HSYService = Retrofit.Builder()
        .baseUrl(Api.getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(HSYService::class.java)

    companion object {
        private val instance = NetworkManager()
        fun getInstance() = instance
    }
}
