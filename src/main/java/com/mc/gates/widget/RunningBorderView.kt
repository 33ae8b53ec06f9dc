/*
 * Shows an animated multi-colour border as this view's background. A SweepDrawable is built once
 * at construction. The attach, layout and visibility callbacks then start or stop it through one
 * shared check.
 */
package com.mc.gates.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.animation.SweepDrawable

class RunningBorderView @JvmOverloads constructor(context: Context , attrs: AttributeSet? = null , defStyleAttr: Int = 0) : View(
    context , attrs , defStyleAttr
) {
    private lateinit var boardDrawable: SweepDrawable

    init {
        // 4 dp in pixels, used for both the stroke and the corner radius; at density 2.0 this is 8
        // px.
        val strokeWidth = resources.displayMetrics.density * 4f
        // The first and last colours are equal, so the gradient's two ends match.
        boardDrawable = SweepDrawable(
            cornerRadius = strokeWidth ,
            strokeWidth = strokeWidth ,
            duration = 1000L ,
            colors = intArrayOf(0xFFF44336.toInt() , 0xFFFF9800.toInt() , 0xFFFFEB3B.toInt() , 0xFF4CAF50.toInt() , 0xFF00BCD4.toInt() , 0xff3f51b5.toInt() , 0xFF5E35B1.toInt() , 0xFFF44336.toInt())
        )
        setBackgroundDrawable(boardDrawable);
    }

    private fun updateAnimation() {
        // The size check matters because onAttachedToWindow can run before the first layout, while
        // width and height are still 0; onLayout repeats the check once a size exists.
        val start = visibility == View.VISIBLE && isAttachedToWindow && width > 0 && height > 0
        if (start) boardDrawable.start() else boardDrawable.stop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // isAttachedToWindow is still true during this call
        boardDrawable.stop()
    }

    override fun onLayout(changed: Boolean , left: Int , top: Int , right: Int , bottom: Int) {
        super.onLayout(changed , left , top , right , bottom)
        updateAnimation()
    }

    /**
     * It reads this view's own visibility property, not the visibility argument or changedView.
     */
    override fun onVisibilityChanged(changedView: View , visibility: Int) {
        super.onVisibilityChanged(changedView , visibility)
        updateAnimation()
    }
}
