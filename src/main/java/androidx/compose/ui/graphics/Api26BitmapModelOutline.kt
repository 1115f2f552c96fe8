package androidx.compose.ui.graphics

import java.lang.reflect.Parameter

/**
 * One-call pass-throughs to platform types. Unlike Api26Bitmap, this object has no RequiresApi
 * annotation, so callers must check the API level before calling any member.
 */
object Api26BitmapModelOutline {
    /**
     * The exponent g of the parametric curve.
     */
    fun getTransferParamG(obj: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return obj.g
    }

    /**
     * Evaluates an EOTF or OETF from getRgbEotf or getRgbOetf. For sRGB, both 0.0 and 1.0 map to
     * themselves.
     */
    fun applyOperator(obj: java.util.function.DoubleUnaryOperator, arg1: Double): Double {
        return obj.applyAsDouble(arg1)
    }

    /**
     * arg1 is a component index, from 0 up to the space's component count.
     */
    fun getMinComponentValue(obj: android.graphics.ColorSpace, arg1: Int): Float {
        return obj.getMinValue(arg1)
    }

    /**
     * If arg2 is null, no theme is used to resolve the color.
     */
    fun getResourceColor(obj: android.content.res.Resources, arg1: Int, arg2: android.content.res.Resources.Theme?): Int {
        return obj.getColor(arg1, arg2)
    }

    /**
     * The value follows the declaration order of ColorSpace.Named.
     */
    fun namedOrdinal(obj: android.graphics.ColorSpace.Named): Int {
        return obj.ordinal
    }

    fun getRgbId(obj: android.graphics.ColorSpace.Rgb): Int {
        return obj.getId()
    }

    fun getSpaceId(obj: android.graphics.ColorSpace): Int {
        return obj.getId()
    }

    /**
     * Returns the index of the first added child. With 3 existing children, adding 2 returns 3,
     * and the new children are then created with newViewChild(3) and newViewChild(4).
     */
    fun addViewChildCount(obj: android.view.ViewStructure, arg1: Int): Int {
        return obj.addChildCount(arg1)
    }

    /**
     * Bitmaps with this config cannot be the target of a software Canvas.
     */
    fun hardwareBitmapConfig(): android.graphics.Bitmap.Config {
        return android.graphics.Bitmap.Config.HARDWARE
    }

    fun createBitmapWithMetrics(obj1: android.util.DisplayMetrics?, arg1: Int, arg2: Int, arg3: android.graphics.Bitmap.Config, arg4: Boolean, obj2: android.graphics.ColorSpace?): android.graphics.Bitmap {
        return android.graphics.Bitmap.createBitmap(obj1, arg1, arg2, arg3, arg4, obj2)
    }

    /**
     * Clears the destination to transparent, whatever the source is.
     */
    fun clearBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.CLEAR
    }

    fun createBlendModeColorFilter(arg0: Int, obj: android.graphics.BlendMode?): android.graphics.BlendModeColorFilter {
        return android.graphics.BlendModeColorFilter(arg0, obj)
    }

    fun srgbNamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.SRGB
    }

    /**
     * Null when the space's transfer functions are not parametric. Otherwise the curve is Y = (aX
     * + b)^g + e for X >= d, and Y = cX + f below d.
     */
    fun getRgbTransferParameters(obj: android.graphics.ColorSpace.Rgb): android.graphics.ColorSpace.Rgb.TransferParameters? {
        return obj.getTransferParameters()
    }

    /**
     * Throws ClassCastException for any non-Rgb space; check with isRgbColorSpace first.
     */
    fun castToRgb(obj: Object): android.graphics.ColorSpace.Rgb {
        return obj as android.graphics.ColorSpace.Rgb
    }

    fun getBitmapColorSpace(obj: android.graphics.Bitmap): android.graphics.ColorSpace? {
        return obj.getColorSpace()
    }

    fun getColorSpaceByNamed(obj: android.graphics.ColorSpace.Named): android.graphics.ColorSpace {
        return android.graphics.ColorSpace.get(obj)
    }

    /**
     * Areas outside the shader's bounds are drawn as transparent.
     */
    fun decalTileMode(): android.graphics.Shader.TileMode {
        return android.graphics.Shader.TileMode.DECAL
    }

    fun newViewChild(obj: android.view.ViewStructure, arg1: Int): android.view.ViewStructure {
        return obj.newChild(arg1)
    }

    fun getViewAutofillId(obj: android.view.ViewStructure): android.view.autofill.AutofillId? {
        return obj.getAutofillId()
    }

    /**
     * Throws ClassCastException if obj is not that type. The parameter is non-null, so callers
     * must check for null first.
     */
    fun castToAutofillCallback(obj: Object): android.view.autofill.AutofillManager.AutofillCallback {
        return obj as android.view.autofill.AutofillManager.AutofillCallback
    }

    /**
     * The argument usually comes from getSystemServiceOf, which can return null. That null must be
     * handled before this cast.
     */
    fun castToAutofillManager(obj: Object): android.view.autofill.AutofillManager {
        return obj as android.view.autofill.AutofillManager
    }

    fun castToAutofillValue(obj: Object): android.view.autofill.AutofillValue {
        return obj as android.view.autofill.AutofillValue
    }

    /**
     * AutofillValue throws IllegalStateException for values that are not text, so check
     * isAutofillText first.
     */
    fun getAutofillTextValue(obj: android.view.autofill.AutofillValue): CharSequence? {
        return obj.getTextValue()
    }

    fun autofillManagerClass(): Class<android.view.autofill.AutofillManager> {
        return android.view.autofill.AutofillManager::class.java
    }

    /**
     * Returns null when no service exists for the given class.
     */
    fun getSystemServiceOf(obj: android.content.Context, obj2: Class<*>): Any? {
        return obj.getSystemService(obj2)
    }

    fun getRgbName(obj: android.graphics.ColorSpace.Rgb): String {
        return obj.getName()
    }

    fun getRgbEotf(obj: android.graphics.ColorSpace.Rgb): java.util.function.DoubleUnaryOperator {
        return obj.getEotf()
    }

    fun noOp() {
    }

    /**
     * Pair this with disableCanvasZ once the drawing that needs Z ordering is done.
     */
    fun enableCanvasZ(obj: android.graphics.Canvas) {
        obj.enableZ()
    }

    fun setRippleRadius(obj: android.graphics.drawable.RippleDrawable, arg1: Int) {
        obj.setRadius(arg1)
    }

    fun setViewImportantForAutofill(obj: android.view.View, arg1: Int) {
        obj.setImportantForAutofill(arg1)
    }

    fun setViewAutofillType(obj: android.view.ViewStructure, arg1: Int) {
        obj.setAutofillType(arg1)
    }

    /**
     * The arguments are, in order: left, top, scrollX, scrollY, width, height.
     */
    fun setViewDimens(obj: android.view.ViewStructure, arg1: Int, arg2: Int, arg3: Int, arg4: Int, arg5: Int, arg6: Int) {
        obj.setDimens(arg1, arg2, arg3, arg4, arg5, arg6)
    }

    /**
     * The arguments are, in order: resource id, package name, type name, entry name.
     */
    fun setViewId(obj: android.view.ViewStructure, arg1: Int, arg2: String?, arg3: String?, arg4: String?) {
        obj.setId(arg1, arg2, arg3, arg4)
    }

    /**
     * arg1 is the parent's autofill id and arg2 is the virtual child id.
     */
    fun setViewAutofillId(obj: android.view.ViewStructure, arg1: android.view.autofill.AutofillId?, arg2: Int) {
        obj.setAutofillId(arg1, arg2)
    }

    fun setViewAutofillHints(obj: android.view.ViewStructure, arg1: Array<String?>?) {
        obj.setAutofillHints(arg1)
    }

    /**
     * arg1 selects the inset types and arg2 is the duration in milliseconds. The listener is told
     * when control is ready or cancelled.
     */
    fun controlInsetsAnimation(obj: android.view.WindowInsetsController, arg1: Int, arg2: Long, arg3: android.view.animation.Interpolator?, arg4: android.os.CancellationSignal?, arg5: android.view.WindowInsetsAnimationControlListener) {
        obj.controlWindowInsetsAnimation(arg1, arg2, arg3, arg4, arg5)
    }

    fun notifyAutofillViewExited(obj: android.view.autofill.AutofillManager, arg1: android.view.View?, arg2: Int) {
        obj.notifyViewExited(arg1, arg2)
    }

    /**
     * Pair this with notifyAutofillViewExited using the same view and virtual id. arg3 gives the
     * child's bounds.
     */
    fun notifyAutofillViewEntered(obj: android.view.autofill.AutofillManager, arg1: android.view.View?, arg2: Int, arg3: android.graphics.Rect?) {
        obj.notifyViewEntered(arg1, arg2, arg3)
    }

    /**
     * Pass the same callback instance that was registered with registerAutofillCallback.
     */
    fun unregisterAutofillCallback(obj1: android.view.autofill.AutofillManager, obj2: android.view.autofill.AutofillManager.AutofillCallback?) {
        obj1.unregisterCallback(obj2)
    }

    fun isAutofillText(obj: android.view.autofill.AutofillValue): Boolean {
        return obj.isText()
    }

    fun isRgbColorSpace(obj: Object): Boolean {
        return obj is android.graphics.ColorSpace.Rgb
    }

    /**
     * The x and y chromaticity of the white point, as 2 floats.
     */
    fun getRgbWhitePoint(obj: android.graphics.ColorSpace.Rgb): FloatArray {
        return obj.getWhitePoint()
    }

    /**
     * Parameter names read as arg0, arg1 and so on, unless the class was compiled with parameter
     * metadata.
     */
    fun getMethodParameters(obj: java.lang.reflect.Method): Array<Parameter> {
        return obj.getParameters()
    }

    fun getTransferParamA(obj: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return obj.a
    }

    fun getMaxComponentValue(obj: android.graphics.ColorSpace, arg1: Int): Float {
        return obj.getMaxValue(arg1)
    }

    /**
     * Uses 8 bytes per pixel, so a 100 x 100 bitmap takes 80,000 bytes.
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

    fun getRgbOetf(obj: android.graphics.ColorSpace.Rgb): java.util.function.DoubleUnaryOperator {
        return obj.getOetf()
    }

    fun noOp2() {
    }

    fun disableCanvasZ(obj: android.graphics.Canvas) {
        obj.disableZ()
    }

    fun registerAutofillCallback(obj1: android.view.autofill.AutofillManager, obj2: android.view.autofill.AutofillManager.AutofillCallback?) {
        obj1.registerCallback(obj2)
    }

    fun isAutofillList(obj: android.view.autofill.AutofillValue): Boolean {
        return obj.isList()
    }

    /**
     * The x and y chromaticity of the red, green and blue primaries, as 6 floats.
     */
    fun getRgbPrimaries(obj: android.graphics.ColorSpace.Rgb): FloatArray {
        return obj.getPrimaries()
    }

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

    fun xorBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.XOR
    }

    fun plusBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.PLUS
    }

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

    fun getTransferParamB(obj: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return obj.b
    }

    fun dstAtopBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.DST_ATOP
    }

    fun acesCgNamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.ACESCG
    }

    fun isAutofillDate(obj: android.view.autofill.AutofillValue): Boolean {
        return obj.isDate()
    }

    /**
     * A 3x3 matrix from RGB to XYZ, stored column-major in 9 floats.
     */
    fun getRgbTransform(obj: android.graphics.ColorSpace.Rgb): FloatArray {
        return obj.getTransform()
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

    fun getTransferParamC(obj: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return obj.c
    }

    fun luminosityBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.LUMINOSITY
    }

    fun adobeRgbNamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.ADOBE_RGB
    }

    fun isAutofillToggle(obj: android.view.autofill.AutofillValue): Boolean {
        return obj.isToggle()
    }

    fun getTransferParamD(obj: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return obj.d
    }

    fun srcOverBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.SRC_OVER
    }

    fun bt2020NamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.BT2020
    }

    fun getTransferParamE(obj: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return obj.e
    }

    /**
     * Keeps the destination and ignores the source.
     */
    fun dstBlendMode(): android.graphics.BlendMode {
        return android.graphics.BlendMode.DST
    }

    fun ntsc1953NamedColorSpace(): android.graphics.ColorSpace.Named {
        return android.graphics.ColorSpace.Named.NTSC_1953
    }

    fun getTransferParamF(obj: android.graphics.ColorSpace.Rgb.TransferParameters): Double {
        return obj.f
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
