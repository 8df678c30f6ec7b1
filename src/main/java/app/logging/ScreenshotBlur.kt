package app.logging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View

/**
 * Needs a laid-out view: a zero width or height makes createBitmap throw. The result is a separate
 * bitmap of at most 350 px on its longer side.
 */
fun View.takeBlurredScreenshot(): Bitmap {
    val view = this
    val context: Context = view.context

    // 1) Render view to bitmap
    val screenshot = Bitmap.createBitmap(
        view.width, view.height, Bitmap.Config.ARGB_8888
    )
    view.draw(Canvas(screenshot))

    // Crop the status bar
    val resources = context.resources
    val statusBarId = resources.getIdentifier(
        "status_bar_height",
        "dimen",
        "android"
    )
    // getIdentifier returns 0 when the resource is absent, so then nothing is cropped.
    val statusBarHeight = if (statusBarId > 0) {
        context.resources.getDimensionPixelSize(statusBarId)
    } else 0
    val cropped = Bitmap.createBitmap(
        screenshot,
        0,  // x
        statusBarHeight,  // y
        screenshot.width,  // width
        screenshot.height - statusBarHeight   // height
    )

    // 2) Set blur radius
    val radius = 20f

    // 3) Perform blur
    val renderScript = RenderScript.create(context)
    // U8_4 matches ARGB_8888, four bytes per pixel.
    val blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))

    val input = Allocation.createFromBitmap(renderScript, cropped)
    // The output has memory of its own, so the blur never reads pixels it has already written;
    // copyTo writes the blurred pixels back into cropped.
    val output = Allocation.createTyped(renderScript, input.type)

    blurScript.setRadius(radius)
    blurScript.setInput(input)
    blurScript.forEach(output)
    output.copyTo(cropped)
    input.destroy()
    output.destroy()
    blurScript.destroy()
    renderScript.destroy()

    // Scale down so the longer side is 350 px, keeping the aspect ratio
    val maxDim = 350
    val outW: Int
    val outH: Int
    if (cropped.width > cropped.height) {
        outW = maxDim
        // Float math keeps the ratio: 1080x1920 gives outH 350, outW 350*1080/1920 = 196.875,
        // truncated to 196.
        outH = (maxDim.toFloat() * cropped.height / cropped.width).toInt()
    } else {
        outH = maxDim
        outW = (maxDim.toFloat() * cropped.width / cropped.height).toInt()
    }

    return Bitmap.createScaledBitmap(
        cropped,
        outW,
        outH,
        false
    )
}
