/*
 * Draws one growing, fading circle per frame, sized and faded by the time since start modulo
 * duration, so the pulse repeats while running. Setters apply from the next frame, and start and
 * stop flip isRunning and redraw, which starts or ends the self-scheduling frame loop in onDraw.
 */
package com.yy.appbase.ui.widget.waveview

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Waves spreading out from the centre while started (a speaker's voice): each circle grows from
 * the initial radius to the view's edge over the duration, fading as it goes.
 */
class WaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var duration = 2000L
    private var initialRadius = 0f
    private var interpolator: TimeInterpolator = LinearInterpolator()
    private var startTime = 0L
    var isRunning = false
        private set

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setStyle(style: Paint.Style) {
        paint.style = style
    }

    fun setColor(color: Int) {
        paint.color = color
    }

    fun setInterpolator(interpolator: TimeInterpolator) {
        this.interpolator = interpolator
    }

    fun setInitialRadius(radius: Float) {
        initialRadius = radius
    }

    fun setInitialRadius(radius: Int) {
        initialRadius = radius.toFloat()
    }

    fun start() {
        // A repeated start keeps the first start time, so the pulse does not jump back.
        if (!isRunning) {
            isRunning = true
            startTime = System.currentTimeMillis()
            invalidate()
        }
    }

    fun stop() {
        isRunning = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Returning here schedules no next frame, which ends the loop; a duration of zero would
        // make the remainder below throw.
        if (!isRunning || duration <= 0) return
        val maxRadius = minOf(width, height) / 2f
        // Duration 2000 with 2500 ms elapsed gives 500 / 2000 = 0.25; with linear timing, radius 0
        // and a 200×100 view, the radius is 12.5 and alpha 255 becomes 191.
        val fraction = ((System.currentTimeMillis() - startTime) % duration).toFloat() / duration
        val radius = initialRadius + (maxRadius - initialRadius) * interpolator.getInterpolation(fraction)
        val alpha = paint.alpha
        paint.alpha = (alpha * (1 - fraction)).toInt()
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
        // Restoring the alpha keeps the fade from compounding frame after frame.
        paint.alpha = alpha
        postInvalidateDelayed(16)
    }
}
