package com.dalvoza.host.data.network.api

class Api {
    companion object {
        // Domain-Name header value carried by the HSY requests
        const val HSY_DOMAIN_NAME: String = "HSY"
        /**
         * A plain val rather than const, so callers read it at run time instead of having it
         * inlined.
         */
        val APP_HSY_DOMAIN: String = "https://mall.example"

        /**
         * The mall's address: the system property xzs.baseUrl where it is set, else APP_HSY_DOMAIN.
         */
        fun getBaseUrl(): String = System.getProperty("xzs.baseUrl") ?: APP_HSY_DOMAIN
    }
}
