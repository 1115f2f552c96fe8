/*
 * Wraps Android platform calls for color spaces, blend modes, bitmaps, canvas Z ordering, ripples,
 * window insets animation, reflection and autofill as one-line functions that return the platform
 * result unchanged. The object holds no state, so calls need no order beyond the pairs the
 * platform expects: addViewChildCount before newViewChild, registerAutofillCallback before
 * unregisterAutofillCallback, enableCanvasZ before disableCanvasZ. The cast helpers throw
 * ClassCastException on a mismatched argument, so a type test such as isRgbColorSpace comes first.
 * For color work, a Named getter feeds getColorSpaceByNamed, whose result can go through castToRgb
 * to the Rgb accessors and applyOperator.
 */
package androidx.compose.ui.graphics

import java.lang.reflect.Parameter

object Api26BitmapModelOutline {
    /**
     * Rgb transfer parameters describe the curve y = (a*x + b)^g + e for x >= d and y = c*x + f
     * below d, so g is the exponent. For sRGB (a = 1/1.055, b = 0.055/1.055, c = 1/12.92, d =
     * 0.04045, g = 2.4, e = f = 0), x = 0.5 gives ((0.5 + 0.055)/1.055)^2.4, about 0.214.
     */
    fun getTransferParamG(transferParameters: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return transferParameters.g
    }

    /**
     * Evaluates a transfer function from getRgbEotf or getRgbOetf at one value; the sRGB EOTF maps
     * 0.5 to about 0.214, and its OETF maps 0.214 back to about 0.5.
     */
    fun applyOperator(transferFunction: java.util.function.DoubleUnaryOperator, operand: Double): Double {
        return transferFunction.applyAsDouble(operand)
    }

    /**
     * component is a component index, from 0 up to the space's component count.
     */
    fun getMinComponentValue(colorSpace: android.graphics.ColorSpace, component: Int): Float {
        return colorSpace.getMinValue(component)
    }

    /**
     * If theme is null, no theme is used to resolve the color.
     */
    fun getResourceColor(resources: android.content.res.Resources, id: Int, theme: android.content.res.Resources.Theme?): Int {
        // Returns the packed ARGB color int; the platform throws Resources.NotFoundException when
        // id names no resource.
        return resources.getColor(id, theme)
    }

    /**
     * Gives the enum position, so SRGB, declared first, yields 0; for named spaces this equals the
     * id that getSpaceId returns.
     */
    fun namedOrdinal(named: android.graphics.ColorSpace.Named): Int {
        return named.ordinal
    }

    fun getRgbId(rgb: android.graphics.ColorSpace.Rgb): Int {
        return rgb.getId()
    }

    /**
     * A negative id marks a space built by a public constructor rather than one of the Named
     * spaces.
     */
    fun getSpaceId(colorSpace: android.graphics.ColorSpace): Int {
        return colorSpace.getId()
    }

    /**
     * Returns the index where the added children start, which is the first index to pass to
     * newViewChild: with 2 children already present, adding 3 returns 2 and the new children take
     * indices 2, 3 and 4.
     */
    fun addViewChildCount(structure: android.view.ViewStructure, num: Int): Int {
        return structure.addChildCount(num)
    }

    /**
     * HARDWARE bitmaps keep their pixels in graphics memory only, are immutable and cannot be
     * drawn into with a software Canvas.
     */
    fun hardwareBitmapConfig(): android.graphics.Bitmap.Config {
        return android.graphics.Bitmap.Config.HARDWARE
    }

    /**
     * With a null display the density is not taken from a display; a width or height of zero or
     * less makes the platform throw IllegalArgumentException.
     */
    fun createBitmapWithMetrics(display: android.util.DisplayMetrics?, width: Int, height: Int, config: android.graphics.Bitmap.Config, hasAlpha: Boolean, colorSpace: android.graphics.ColorSpace?): android.graphics.Bitmap {
        return android.graphics.Bitmap.createBitmap(display, width, height, config, hasAlpha, colorSpace)
    }

    fun clearBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.CLEAR
    }

    fun createBlendModeColorFilter(color: Int, mode: android.graphics.BlendMode?): android.graphics.BlendModeColorFilter {
        // The filter blends the constant ARGB color, as source, onto the drawn content, as
        // destination, using mode.
        return android.graphics.BlendModeColorFilter(color, mode)
    }

    fun srgbNamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.SRGB
    }

    /**
     * Null means the space's transfer functions are not the parametric curve, so only getRgbEotf
     * and getRgbOetf describe them.
     */
    fun getRgbTransferParameters(rgb: android.graphics.ColorSpace.Rgb): android.graphics.ColorSpace.Rgb.TransferParameters? {
        return rgb.getTransferParameters()
    }

    /**
     * Check isRgbColorSpace first: CIE_LAB and CIE_XYZ spaces are not Rgb and make this cast throw
     * ClassCastException.
     */
    fun castToRgb(colorSpace: Object): android.graphics.ColorSpace.Rgb {
        return colorSpace as android.graphics.ColorSpace.Rgb
    }

    /**
     * Null means the bitmap has no known color space; composeColorSpace in Api26Bitmap maps that
     * case to sRGB.
     */
    fun getBitmapColorSpace(bitmap: android.graphics.Bitmap): android.graphics.ColorSpace? {
        return bitmap.getColorSpace()
    }

    fun getColorSpaceByNamed(name: android.graphics.ColorSpace.Named): android.graphics.ColorSpace {
        return android.graphics.ColorSpace.get(name)
    }

    fun decalTileMode(): android.graphics.Shader.TileMode {
        return android.graphics.Shader.TileMode.DECAL
    }

    fun newViewChild(structure: android.view.ViewStructure, index: Int): android.view.ViewStructure {
        return structure.newChild(index)
    }

    fun getViewAutofillId(structure: android.view.ViewStructure): android.view.autofill.AutofillId? {
        return structure.getAutofillId()
    }

    /**
     * Throws ClassCastException if callback is not that type. The parameter is non-null, so callers
     * must check for null first.
     */
    fun castToAutofillCallback(callback: Object): android.view.autofill.AutofillManager.AutofillCallback {
        return callback as android.view.autofill.AutofillManager.AutofillCallback
    }

    /**
     * getSystemServiceOf with autofillManagerClass() produces the argument, but it can return null
     * while this parameter is non-null, so that result must be null-checked before the cast.
     */
    fun castToAutofillManager(service: Object): android.view.autofill.AutofillManager {
        return service as android.view.autofill.AutofillManager
    }

    fun castToAutofillValue(value: Object): android.view.autofill.AutofillValue {
        return value as android.view.autofill.AutofillValue
    }

    /**
     * The platform throws IllegalStateException unless isAutofillText is true for value.
     */
    fun getAutofillTextValue(value: android.view.autofill.AutofillValue): CharSequence? {
        return value.getTextValue()
    }

    fun autofillManagerClass(): Class<android.view.autofill.AutofillManager> {
        return android.view.autofill.AutofillManager::class.java
    }

    /**
     * Returns null when serviceClass is not a system service available from this context.
     */
    fun getSystemServiceOf(context: android.content.Context, serviceClass: Class<*>): Any? {
        return context.getSystemService(serviceClass)
    }

    fun getRgbName(rgb: android.graphics.ColorSpace.Rgb): String {
        return rgb.getName()
    }

    /**
     * The EOTF converts encoded values to linear ones; getRgbOetf returns the inverse, from linear
     * to encoded.
     */
    fun getRgbEotf(rgb: android.graphics.ColorSpace.Rgb): java.util.function.DoubleUnaryOperator {
        return rgb.getEotf()
    }

    fun noOp() {
    }

    /**
     * With Z enabled, render nodes drawn into the canvas are reordered by elevation and
     * translationZ and cast shadows; disableCanvasZ turns this off again after those draws.
     */
    fun enableCanvasZ(canvas: android.graphics.Canvas) {
        canvas.enableZ()
    }

    /**
     * radius is in pixels; RippleDrawable.RADIUS_AUTO asks the drawable to size the ripple from
     * its bounds.
     */
    fun setRippleRadius(drawable: android.graphics.drawable.RippleDrawable, radius: Int) {
        drawable.setRadius(radius)
    }

    fun setViewImportantForAutofill(view: android.view.View, mode: Int) {
        view.setImportantForAutofill(mode)
    }

    fun setViewAutofillType(structure: android.view.ViewStructure, type: Int) {
        structure.setAutofillType(type)
    }

    /**
     * left and top are relative to the parent node, and scrollX and scrollY give the node's scroll
     * offset.
     */
    fun setViewDimens(structure: android.view.ViewStructure, left: Int, top: Int, scrollX: Int, scrollY: Int, width: Int, height: Int) {
        structure.setDimens(left, top, scrollX, scrollY, width, height)
    }

    fun setViewId(structure: android.view.ViewStructure, id: Int, packageName: String?, typeName: String?, entryName: String?) {
        structure.setId(id, packageName, typeName, entryName)
    }

    /**
     * parentId is the parent's autofill id and virtualId is the virtual child id.
     */
    fun setViewAutofillId(structure: android.view.ViewStructure, parentId: android.view.autofill.AutofillId?, virtualId: Int) {
        structure.setAutofillId(parentId, virtualId)
    }

    fun setViewAutofillHints(structure: android.view.ViewStructure, hints: Array<String?>?) {
        structure.setAutofillHints(hints)
    }

    /**
     * types selects the inset types and durationMillis is the duration in milliseconds. The listener is told
     * when control is ready or cancelled.
     */
    fun controlInsetsAnimation(controller: android.view.WindowInsetsController, types: Int, durationMillis: Long, interpolator: android.view.animation.Interpolator?, cancellationSignal: android.os.CancellationSignal?, listener: android.view.WindowInsetsAnimationControlListener) {
        // A durationMillis of -1 means the animation has no predetermined length.
        controller.controlWindowInsetsAnimation(types, durationMillis, interpolator, cancellationSignal, listener)
    }

    fun notifyAutofillViewExited(autofillManager: android.view.autofill.AutofillManager, view: android.view.View?, virtualId: Int) {
        autofillManager.notifyViewExited(view, virtualId)
    }

    /**
     * Pair this with notifyAutofillViewExited using the same view and virtual id. absBounds gives the
     * child's bounds.
     */
    fun notifyAutofillViewEntered(autofillManager: android.view.autofill.AutofillManager, view: android.view.View?, virtualId: Int, absBounds: android.graphics.Rect?) {
        autofillManager.notifyViewEntered(view, virtualId, absBounds)
    }

    /**
     * Pass the same callback that registerAutofillCallback added.
     */
    fun unregisterAutofillCallback(autofillManager: android.view.autofill.AutofillManager, callback: android.view.autofill.AutofillManager.AutofillCallback?) {
        autofillManager.unregisterCallback(callback)
    }

    /**
     * An AutofillValue holds exactly one kind, so exactly one of isAutofillText, isAutofillToggle,
     * isAutofillList and isAutofillDate is true for it.
     */
    fun isAutofillText(value: android.view.autofill.AutofillValue): Boolean {
        return value.isText()
    }

    fun isRgbColorSpace(colorSpace: Object): Boolean {
        return colorSpace is android.graphics.ColorSpace.Rgb
    }

    /**
     * Returns the white point as two floats, its CIE xy chromaticity.
     */
    fun getRgbWhitePoint(rgb: android.graphics.ColorSpace.Rgb): FloatArray {
        return rgb.getWhitePoint()
    }

    fun getMethodParameters(method: java.lang.reflect.Method): Array<Parameter> {
        return method.getParameters()
    }

    fun getTransferParamA(transferParameters: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return transferParameters.a
    }

    /**
     * For an Rgb space such as sRGB the range is 0 to 1; CIE_LAB gives 0 to 100 for L and -128 to
     * 128 for a and b.
     */
    fun getMaxComponentValue(colorSpace: android.graphics.ColorSpace, component: Int): Float {
        return colorSpace.getMaxValue(component)
    }

    /**
     * RGBA_F16 stores four half floats, 8 bytes per pixel, so a 100 by 100 bitmap needs 80,000
     * bytes.
     */
    fun rgbaF16BitmapConfig(): android.graphics.Bitmap.Config {
        return android.graphics.Bitmap.Config.RGBA_F16
    }

    fun colorBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.COLOR
    }

    fun bt709NamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.BT709
    }

    fun getRgbOetf(rgb: android.graphics.ColorSpace.Rgb): java.util.function.DoubleUnaryOperator {
        return rgb.getOetf()
    }

    fun noOp2() {
    }

    fun disableCanvasZ(canvas: android.graphics.Canvas) {
        canvas.disableZ()
    }

    fun registerAutofillCallback(autofillManager: android.view.autofill.AutofillManager, callback: android.view.autofill.AutofillManager.AutofillCallback?) {
        autofillManager.registerCallback(callback)
    }

    fun isAutofillList(value: android.view.autofill.AutofillValue): Boolean {
        return value.isList()
    }

    /**
     * Returns six floats, the xy chromaticities of red, green and blue in that order.
     */
    fun getRgbPrimaries(rgb: android.graphics.ColorSpace.Rgb): FloatArray {
        return rgb.getPrimaries()
    }

    /**
     * DST_OUT keeps the destination where the source is transparent: result = dst * (1 - source
     * alpha), so a half-opaque source halves the destination.
     */
    fun dstOutBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.DST_OUT
    }

    fun dciP3NamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.DCI_P3
    }

    fun colorBurnBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.COLOR_BURN
    }

    fun srcAtopBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.SRC_ATOP
    }

    /**
     * XOR keeps each side only where the other is transparent: result = src * (1 - dst alpha) +
     * dst * (1 - src alpha).
     */
    fun xorBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.XOR
    }

    /**
     * PLUS adds source and destination and clamps at 1, so channels of 0.7 and 0.6 give 1.
     */
    fun plusBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.PLUS
    }

    /**
     * MODULATE multiplies each premultiplied channel, so 0.5 times 0.8 gives 0.4.
     */
    fun modulateBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.MODULATE
    }

    fun screenBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.SCREEN
    }

    fun overlayBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.OVERLAY
    }

    fun darkenBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.DARKEN
    }

    fun lightenBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.LIGHTEN
    }

    fun getTransferParamB(transferParameters: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return transferParameters.b
    }

    fun dstAtopBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.DST_ATOP
    }

    fun acesCgNamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.ACESCG
    }

    fun isAutofillDate(value: android.view.autofill.AutofillValue): Boolean {
        return value.isDate()
    }

    /**
     * Returns nine floats, the column-major 3x3 matrix taking linear RGB of this space to CIE XYZ.
     */
    fun getRgbTransform(rgb: android.graphics.ColorSpace.Rgb): FloatArray {
        return rgb.getTransform()
    }

    fun colorDodgeBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.COLOR_DODGE
    }

    fun srcBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.SRC
    }

    fun hardLightBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.HARD_LIGHT
    }

    fun softLightBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.SOFT_LIGHT
    }

    fun differenceBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.DIFFERENCE
    }

    fun exclusionBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.EXCLUSION
    }

    fun multiplyBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.MULTIPLY
    }

    fun hueBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.HUE
    }

    fun saturationBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.SATURATION
    }

    fun getTransferParamC(transferParameters: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return transferParameters.c
    }

    fun luminosityBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.LUMINOSITY
    }

    fun adobeRgbNamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.ADOBE_RGB
    }

    fun isAutofillToggle(value: android.view.autofill.AutofillValue): Boolean {
        return value.isToggle()
    }

    /**
     * d is the threshold between the linear segment c*x + f and the power segment; for sRGB it is
     * 0.04045.
     */
    fun getTransferParamD(transferParameters: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return transferParameters.d
    }

    /**
     * SRC_OVER is the usual paint default: result = src + dst * (1 - src alpha). A premultiplied
     * half-opaque red (0.5, 0, 0, 0.5) over opaque blue gives (0.5, 0, 0.5, 1).
     */
    fun srcOverBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.SRC_OVER
    }

    fun bt2020NamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.BT2020
    }

    fun getTransferParamE(transferParameters: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return transferParameters.e
    }

    fun dstBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.DST
    }

    fun ntsc1953NamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.NTSC_1953
    }

    fun getTransferParamF(transferParameters: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return transferParameters.f
    }

    fun dstOverBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.DST_OVER
    }

    fun proPhotoRgbNamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.PRO_PHOTO_RGB
    }

    fun srcInBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.SRC_IN
    }

    fun cieLabNamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.CIE_LAB
    }

    fun dstInBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.DST_IN
    }

    fun cieXyzNamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.CIE_XYZ
    }

    fun srcOutBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.SRC_OUT
    }

    fun acesNamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.ACES
    }
}
