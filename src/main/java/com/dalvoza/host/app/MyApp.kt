/*
 * The Application stores itself in a static field at startup and initialises the utility library
 * with itself.
 */
package com.dalvoza.host.app

import android.app.Application
import com.blankj.utilcode.util.Utils

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
    }

    companion object {
        private lateinit var instance: MyApp
        /**
         * Reading this before onCreate has set instance throws, because the property is lateinit.
         */
        fun getInstance(): MyApp = instance
    }
}
