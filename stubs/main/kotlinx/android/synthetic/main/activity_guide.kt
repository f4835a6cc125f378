// Stand-in for the view properties that Kotlin Android Extensions generated (its plug-in no longer runs).
package kotlinx.android.synthetic.main.activity_guide

import android.app.Activity
import cn.bingoogolapple.bgabanner.BGABanner
import com.dalvoza.xiaozishe.R
import com.hprt.lib_base.widget.CountDownTextView

val Activity.banner_guide: BGABanner get() = findViewById<BGABanner>(R.id.banner_guide)!!
val Activity.countDownTextView: CountDownTextView get() = findViewById<CountDownTextView>(R.id.countDownTextView)!!
