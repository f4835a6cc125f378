// Stand-in for the view properties that Kotlin Android Extensions generated (its plug-in no longer runs).
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.ImageView
import com.dalvoza.xiaozishe.R

val Activity.iv: ImageView get() = findViewById<ImageView>(R.id.iv)!!
