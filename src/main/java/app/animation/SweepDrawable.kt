/*
 * Draws a rounded-corner rectangular stroke inside the bounds, coloured by a sweep gradient that
 * turns once every duration milliseconds. The Drawable hands bounds changes, drawing and
 * start/stop to a lazily made inner ring, which owns the path, paint and start time. While
 * running, each draw posts a delayed invalidate of itself, so frames keep coming until stop
 * unschedules that task.
 */
package app.animation

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.CornerPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.SweepGradient
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * 边缘流光效果的图片绘制
 */
class SweepDrawable(
    val strokeWidth: Float,
    val cornerRadius: Float,
    val duration: Long,
    val colors: IntArray
) : Drawable(), Animatable {
  private val ringLazy = lazy { SweepRing() }
  private val ring: SweepRing get() = ringLazy.value

  /**
   * Degrees turned per millisecond; duration must be positive, since the ring also takes elapsed
   * time modulo it. For a duration of 2000 this gives 0.18.
   */
  private val sweepAngle: Float get() = 360f/duration

  override fun setAlpha(alpha: Int) {}

  override fun setColorFilter(colorFilter: ColorFilter?) {}

  override fun getOpacity() = PixelFormat.TRANSLUCENT

  override fun draw(canvas: Canvas) {
    // Drawing time is subtracted from the delay, and the coerce keeps it at least 1 ms, so a 20 ms
    // draw waits 1 ms rather than a negative delay.
    val start = System.currentTimeMillis()
    ring.drawRing(canvas)
    val spend = System.currentTimeMillis() - start
    // aim for about one frame (16 ms) between redraws, minus the time spent drawing
    if (isRunning) scheduleSelf(invalidateTask, SystemClock.uptimeMillis() + (16 - spend).coerceAtLeast(1))
  }

  private val invalidateTask = Runnable { invalidateSelf() }

  override fun isRunning() = ring.isRunning

  override fun start() {
    if (!isRunning) ring.start()
  }

  override fun stop() {
    if (isRunning) {
      ring.stop()
    }
    // Unscheduled even when already stopped, so a frame posted earlier cannot fire after stop.
    unscheduleSelf(invalidateTask)
  }

  override fun onBoundsChange(bounds: Rect) {
    super.onBoundsChange(bounds)
    ring.updateBounds(bounds)
  }

  // 动画画环
  private inner class SweepRing : Animatable {
    private lateinit var path: Path
    private var startTime = 0L
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = Rect()
    /**
     * Replaced by sweepAngle on every bounds update; before that, drawRing draws nothing, so this
     * starting value is never shown.
     */
    private var sweepScale = 2f

    val rotation: Float
      get() {
        // With duration 2000 and 2500 ms elapsed, the turn is 500 ms in, which times 0.18 gives 90
        // degrees.
        val timeInTurn = elapsedTime % duration
        return timeInTurn * sweepScale
      }

    private fun SweepRing.rotateShader(angle: Float) {
      val shader = paint.shader ?: return
      val localMatrix = Matrix().also(shader::getLocalMatrix)
      // setRotate replaces the matrix just read rather than adding to it, so each frame's angle is
      // absolute and rotations do not pile up.
      localMatrix.setRotate(angle, bounds.centerX().toFloat(), bounds.centerY().toFloat())
      shader.setLocalMatrix(localMatrix)
    }

    private val elapsedTime get() = SystemClock.uptimeMillis() - startTime

    fun drawRing(canvas: Canvas) {
      // The path exists only after updateBounds, so any draw before the first bounds change is
      // skipped.
      if (!::path.isInitialized) return
      canvas.save()
      rotateShader(rotation)
      canvas.drawPath(path, paint)
      canvas.restore()
    }

    fun updateBounds(bound: Rect) {
      bounds.set(bound)
      path = Path()
      // The stroke is centred on the path, so insetting by half its width keeps it inside the
      // bounds; a width of 6 insets each side by 3.
      val inset = (strokeWidth/2).toInt()
      bounds.inset(inset, inset)

      path.moveTo(bounds.left.toFloat(), bounds.top.toFloat())
      path.lineTo(bounds.right.toFloat(), bounds.top.toFloat())
      path.lineTo(bounds.right.toFloat(), bounds.bottom.toFloat())
      path.lineTo(bounds.left.toFloat(), bounds.bottom.toFloat())
      path.close()
      val shader = SweepGradient(bounds.centerX().toFloat(), bounds.centerY().toFloat(), colors, null)
      paint.shader = shader
      paint.pathEffect = CornerPathEffect(cornerRadius)
      paint.style = Paint.Style.STROKE
      paint.strokeWidth = strokeWidth
      sweepScale = sweepAngle
    }

    /**
     * A start time of zero marks the ring as stopped; start records the current uptime in its
     * place.
     */
    override fun isRunning() = startTime > 0

    override fun start() {
      startTime = SystemClock.uptimeMillis()
    }

    override fun stop() {
      startTime = 0
    }
  }
}
