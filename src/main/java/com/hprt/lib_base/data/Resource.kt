/*
 * Wraps a result with a status code, optional data and a message; the factory methods fix the code
 * for each kind of result.
 */
package com.hprt.lib_base.data

/**
 * status: 0 success, 1 error, 2 loading.
 */
data class Resource<T>(val status: Int, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T?) = Resource(0, data, null)
        /**
         * An error keeps its data argument, so a failed load can still carry earlier contents.
         */
        fun <T> error(message: String?, data: T?) = Resource(1, data, message)
        fun <T> loading(data: T?) = Resource(2, data, null)
    }
}
