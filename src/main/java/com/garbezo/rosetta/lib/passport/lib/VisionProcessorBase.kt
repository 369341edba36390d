/*
 * Subclasses supply detectInImage, onSuccess and onFailure; processBitmap does the cropping,
 * gating and thread hand-off around them. The isProcessing flag is claimed by compareAndSet before
 * a frame is read and released only in the final continuation, so at most one detection is in
 * flight at a time.
 */
package com.garbezo.rosetta.lib.passport.lib

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs a detector on camera frames, one at a time: each frame is cropped to the region of interest
 * and handed to detectInImage; the result goes to onSuccess on the main thread (the overlay cleared
 * before and redrawn after), an error to onFailure. Frames that arrive while one is being read, or
 * after stop(), are dropped.
 */
abstract class VisionProcessorBase<T>(context: Context, private val region: ROI) {

    @Volatile
    private var isShutdown = false
    private val isProcessing = AtomicBoolean(false)

    /** The main thread, until stop(): results that arrive later are not handed on. */
    private val executor = Executor { command ->
        if (!isShutdown) {
            // isShutdown is checked again on the main thread because stop() may run between
            // posting the command and running it.
            TaskExecutors.MAIN_THREAD.execute { if (!isShutdown) command.run() }
        }
    }

    /**
     * Reads one frame. Returns a task that completes once the result has been handed on, or null
     * when the frame is dropped.
     */
    fun processBitmap(bitmap: Bitmap, graphicOverlay: GraphicOverlay): Task<Void?>? {
        if (isShutdown || !isProcessing.compareAndSet(false, true)) {
            return null
        }
        // Example: a 1000 × 800 frame with region 0.1, 0.6, 0.9, 0.9 gives x 100, y 480 and an 800
        // × 240 crop.
        val x = (bitmap.width * region.left).toInt()
        val y = (bitmap.height * region.top).toInt()
        val cropped = Bitmap.createBitmap(
            bitmap, x, y, (bitmap.width * region.right).toInt() - x, (bitmap.height * region.bottom).toInt() - y
        )
        // Rotation 0 tells the detector that the crop is already upright.
        val image = InputImage.fromBitmap(cropped, 0)
        return detectInImage(image)
            .addOnSuccessListener(executor) { results: T ->
                graphicOverlay.clear()
                onSuccess(results, image, graphicOverlay)
                graphicOverlay.postInvalidate()
            }
            .addOnFailureListener(executor) { e: Exception -> onFailure(e) }
            .continueWith<Void?>(executor) {
                // Runs after success and after failure alike, freeing the flag for the next frame;
                // once stopped, the executor drops this step too, but processBitmap takes no
                // further frames by then.
                isProcessing.set(false)
                null
            }
    }

    open fun stop() {
        isShutdown = true
    }

    protected abstract fun detectInImage(image: InputImage): Task<T>

    protected abstract fun onSuccess(results: T, image: InputImage, graphicOverlay: GraphicOverlay)

    protected abstract fun onFailure(e: Exception)
}
