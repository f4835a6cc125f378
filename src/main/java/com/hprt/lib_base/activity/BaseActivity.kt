/*
 * A template activity: onCreate sets the subclass's layout, then calls initView and then initData,
 * so views exist before data work starts.
 */
package com.hprt.lib_base.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getAct(): Context

    abstract fun initData()

    abstract fun getContentView(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentView())
        initView()
        initData()
    }
}
