// Stand-in for the view properties that Kotlin Android Extensions generated (its plug-in no longer runs).
package kotlinx.android.synthetic.main.activity_web

import android.app.Activity
import android.webkit.WebView
import com.dalvoza.xiaozishe.R

val Activity.web: WebView get() = findViewById<WebView>(R.id.web)!!
