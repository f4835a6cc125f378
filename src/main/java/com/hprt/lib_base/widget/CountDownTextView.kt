package com.hprt.lib_base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import java.util.concurrent.TimeUnit

/**
 * A text that counts down: "prefix + count + suffix" each unit, then the normal text and the
 * finish listener.
 */
class CountDownTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    fun interface OnCountDownFinishListener {
        fun onFinish()
    }

    private var normalText = ""
    private var prefix = ""
    private var suffix = ""
    private var keepOnDetach = true
    private var ignoreTapsWhileCounting = false
    private var formatTime = false
    private var unit = TimeUnit.SECONDS
    private var listener: OnCountDownFinishListener? = null
    /** The count shown while counting, 0 in its last unit; -1 when no count-down runs. */
    private var left = -1L

    private val tick = object : Runnable {
        override fun run() {
            if (left <= 0) {
                left = -1
                text = normalText
                listener?.onFinish()
                return
            }
            text = prefix + (if (formatTime) String.format("%02d:%02d", left / 60, left % 60) else left) + suffix
            left--
            postDelayed(this, unit.toMillis(1))
        }
    }

    /** The text shown when no count-down runs. */
    fun setNormalText(text: String) = apply { normalText = text; if (left < 0) setText(text) }

    /** The text around the count while counting. */
    fun setCountDownText(prefix: String, suffix: String) = apply { this.prefix = prefix; this.suffix = suffix }

    /** Whether counting goes on after the view leaves the window; false stops it there. */
    fun setKeepCountingOnDetach(keep: Boolean) = apply { keepOnDetach = keep }

    /** Whether taps are ignored while counting. */
    fun setIgnoreTapsWhileCounting(ignoreTaps: Boolean) = apply { ignoreTapsWhileCounting = ignoreTaps }

    /** Whether the count shows as mm:ss instead of a plain number. */
    fun setShowFormatTime(format: Boolean) = apply { formatTime = format }

    fun setTimeUnit(unit: TimeUnit) = apply { this.unit = unit }

    fun setOnCountDownFinishListener(listener: OnCountDownFinishListener) = apply { this.listener = listener }

    /** Starts counting down from count units. */
    fun startCountDown(count: Long) {
        removeCallbacks(tick)
        left = count
        tick.run()
    }

    override fun performClick(): Boolean = !(ignoreTapsWhileCounting && left >= 0) && super.performClick()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!keepOnDetach) {
            removeCallbacks(tick)
            left = -1
        }
    }
}
