package net.pelvavo.windowshot

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.PixelCopy
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.ByteArrayOutputStream

/**
 * WindowShot — capture the current Activity's window to a base64 JPEG.
 *
 * The foreground Activity is looked up on every call. The window is copied at
 * full size with PixelCopy, scaled down to at most MAX_WIDTH pixels wide
 * (keeping the aspect ratio) and encoded with the requested JPEG quality.
 * Resolves null when there is no Activity, the window has no size yet, or the
 * copy fails.
 */
class WindowShotModule : Module() {
  private val MAX_WIDTH = 640

  override fun definition() = ModuleDefinition {
    Name("WindowShot")

    AsyncFunction("captureBase64") { quality: Int, promise: Promise ->
      val activity = appContext.currentActivity
      if (activity == null) {
        promise.resolve(null)
        return@AsyncFunction
      }
      val window = activity.window
      val decor = window.decorView
      val fullW = decor.width
      val fullH = decor.height
      // A decor view that is not yet laid out has zero size, and a bitmap cannot be created from
      // it.
      if (fullW <= 0 || fullH <= 0) {
        promise.resolve(null)
        return@AsyncFunction
      }
      val bmp = Bitmap.createBitmap(fullW, fullH, Bitmap.Config.ARGB_8888)
      PixelCopy.request(
        window,
        bmp,
        PixelCopy.OnPixelCopyFinishedListener { result ->
          if (result == PixelCopy.SUCCESS) {
            val out = ByteArrayOutputStream()
            // Windows already at or below MAX_WIDTH are never upscaled.
            val target = if (fullW > MAX_WIDTH) MAX_WIDTH else fullW
            val scaled = if (target == fullW) {
              bmp
            } else {
              // Long math avoids Int overflow. 1080x2400 becomes 640x1422. Height stays at least 1
              // for very wide windows.
              val h = ((fullH.toLong() * target) / fullW).toInt().coerceAtLeast(1)
              Bitmap.createScaledBitmap(bmp, target, h, true)
            }
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
            // Only the scaled copy is recycled here. The full bitmap is recycled after both
            // branches.
            if (scaled !== bmp) {
              scaled.recycle()
            }
            promise.resolve(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
          } else {
            promise.resolve(null)
          }
          bmp.recycle()
        },
        Handler(Looper.getMainLooper())
      )
    }
  }
}
