/*
 * Builds Android bitmaps with a given config, alpha flag and color space, and reads a bitmap's
 * color space back as a Compose ColorSpace. Both members are marked for API 26 (O) and above, so
 * callers must check the SDK level before calling them.
 */
package androidx.compose.ui.graphics

import android.graphics.Bitmap
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.ui.graphics.colorspace.ColorSpace
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import kotlin.jvm.JvmStatic

/**
 * This exists to make sure that the API requirements for this are met
 */
@RequiresApi(Build.VERSION_CODES.O)
internal object Api26Bitmap {

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    internal fun createBitmap(
        width: Int,
        height: Int,
        bitmapConfig: ImageBitmapConfig,
        hasAlpha: Boolean,
        colorSpace: ColorSpace
    ): Bitmap {
        return Bitmap.createBitmap(
            null,
            width,
            height,
            bitmapConfig.toBitmapConfig(),
            hasAlpha,
            colorSpace.toAndroidColorSpace()
        )
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic
    internal fun Bitmap.composeColorSpace(): ColorSpace {
        // A bitmap that reports no color space yields sRGB.
        return colorSpace?.let {
            it.toComposeColorSpace()
        } ?: ColorSpaces.Srgb
    }
}
