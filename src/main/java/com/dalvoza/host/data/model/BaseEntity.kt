/*
 * A generic reply envelope holding a numeric code, a message and the payload.
 */
package com.dalvoza.host.data.model

data class BaseEntity<T>(val code: Int, val message: String, val data: T)
