/*
 * Runs ML Kit Latin text recognition on frames passed in by VisionProcessorBase, which calls
 * detectInImage and then onSuccess or onFailure. onSuccess clears the ROI prompt and gets a fuzzy
 * MRZ record from the recognized text. It trims the record's data, parses it with MrzParser, and
 * reports the first record with a valid document number to the listener, together with a saved
 * "roi.png" bitmap and the text. The mrzDetected flag, guarded by lock, stops any later frame from
 * being reported. stop closes the recognizer after the base class stops.
 */
package com.garbezo.rosetta.lib.passport

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.garbezo.rosetta.lib.mrz.FuzzyMRZFormatFactory
import com.garbezo.rosetta.lib.mrz.MrzParser
import com.garbezo.rosetta.lib.mrz.types.MrzFormat
import com.garbezo.rosetta.lib.passport.lib.GraphicOverlay
import com.garbezo.rosetta.lib.passport.lib.ImageUtils
import com.garbezo.rosetta.lib.passport.lib.ROI
import com.garbezo.rosetta.lib.passport.lib.VisionProcessorBase
import com.garbezo.rosetta.lib.utils.StringHelper
import java.util.concurrent.locks.ReentrantLock

private const val TAG = "TextRecProcessor"

class TextRecognitionProcessor(
    private val context: Context,
    private val roi: ROI,
    private val listener: MrzListener
) : VisionProcessorBase<Text>(context, roi) {
    /**
     * Owned by this processor and closed in stop.
     */
    private val textRecognizer: TextRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    /**
     * Set when the first valid MRZ is reported. Nothing in this class resets it, so each processor
     * reports at most one result.
     */
    private var mrzDetected = false
    /**
     * Guards mrzDetected and roi.detectedText across recognition callbacks.
     */
    private val lock = ReentrantLock()

    override fun stop() {
        super.stop()
        textRecognizer.close()
    }

    override fun detectInImage(image: InputImage): Task<Text> {
        return textRecognizer.process(image)
    }

    override fun onSuccess(results: Text, image: InputImage, graphicOverlay: GraphicOverlay) {
        // The prompt is cleared on any successful recognition, even one with no text.
        if (!StringHelper.isNullOrEmpty(roi.prompt)) {
            roi.prompt = ""
        }

        // A frame with no text blocks is dropped before any MRZ lookup.
        if (results.textBlocks.size == 0) {
            return
        }
        val record = FuzzyMRZFormatFactory.getFuzzyRecord(results)
        Log.i(TAG, "onSuccess Record: $record")
        if (record?.data != null) {
            Log.i(TAG, "onSuccess data is: '${record.data}'")
        }
        if (record?.format != null) {
            Log.i(TAG, "onSuccess format is: ${record.format}")
        }
        // there is no MRZ detected in the image.
        if (record?.format == null || record?.data == null || "" == record?.data || record?.format == MrzFormat.BROKEN) {
            // Frames are dropped when the format or data is missing, the data is empty, or the
            // format is BROKEN.
            return
        }
        // Drop the last character of the recognized text.
        record.data = record.data.substring(0, record.data.length - 1);

        // Any exception thrown by MrzParser.parse is caught here and only logged, so that frame is
        // dropped.
        try {
            Log.i(TAG, "Detected Text: ${record.data}")

            val mrzRecord = MrzParser.parse(record.data, record.format)
            // The lock is taken only after parsing, so the parse itself runs unlocked.
            lock.lock()

            // Checking and setting mrzDetected under the lock means that when two frames pass
            // validation, only the first is reported.
            if (mrzRecord.validDocumentNumber && !mrzDetected) {
                try {
                    roi.detectedText = record.data
                    mrzDetected = true
                } finally {
                    // The lock is released before the listener runs, so the bitmap save and the
                    // callback happen outside it.
                    lock.unlock()
                    listener.invoke(
                        mrzRecord,
                        ImageUtils.saveBitmap(context, image.bitmapInternal, "roi.png"),
                        record.data
                    )
                }
            } else {
                // Each path releases the lock exactly once.
                lock.unlock()
            }
        } catch (e: Exception) {
            Log.i(TAG, "Parse: $e")
        }
    }

    /**
     * A failed frame is only logged; processing continues with later frames.
     */
    override fun onFailure(e: Exception) {
        Log.w(TAG, "Text detection failed.$e")
    }

    companion object {

        /**
         * Logs, at verbose level, the block, line and element counts, each element's text, its
         * bounding box and its corner points.
         */
        private fun logExtrasForTesting(text: Text?) {
            if (text != null) {
                Log.v("LogTagForTest", "Detected text has : ${text.textBlocks.size} blocks")
                text.textBlocks.forEachIndexed { i, it ->
                    val lines = it.lines
                    Log.v("LogTagForTest", String.format("Detected text block %d has %d lines", i, lines.size))
                    lines.forEachIndexed { j, line ->
                        val elements = line.elements
                        Log.v("LogTagForTest", String.format("Detected text line %d has %d elements", j, elements.size))
                        elements.forEachIndexed { k, element ->
                            Log.v("LogTagForTest", String.format("Detected text element %d says: %s", k, element.text))
                            // The !! operators here and below throw if an element has no bounding
                            // box or no corner points.
                            val frame = element.boundingBox!!
                            Log.v(
                                "LogTagForTest",
                                String.format("Detected text element %d has a bounding box: %s", k, frame.flattenToString())
                            )
                            val points = element.cornerPoints!!
                            Log.v("LogTagForTest", String.format("Expected corner point size is 4, get %d", points.size))
                            points.forEach { point ->
                                Log.v(
                                    "LogTagForTest",
                                    String.format("Corner point for element %d is located at: x - %d, y = %d", k, point.x, point.y)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
