package com.garbezo.rosetta.lib.passport.lib

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.google.mlkit.vision.text.Text
import kotlin.math.max
import kotlin.math.min

/**
 * Graphic instance for rendering TextBlock position, size, and ROI within an associated graphic
 * overlay view.
 */
class MrzTextGraphic(
    overlay: GraphicOverlay?,
    private val blocks: ArrayList<Text.TextBlock>
) : GraphicOverlay.Graphic(overlay) {

    private val rectPaint: Paint = Paint()
    private val textPaint: Paint = Paint()
    private val labelPaint: Paint = Paint()

    companion object {
        private const val MARKER_COLOR = Color.WHITE
        private const val TEXT_COLOR = Color.BLACK
        private const val TEXT_SIZE = 54.0f
        private const val STROKE_WIDTH = 4.0f
        private const val TAG = "TextGraphic"
    }

    init {
        rectPaint.color = MARKER_COLOR
        rectPaint.style = Paint.Style.STROKE
        rectPaint.strokeWidth = STROKE_WIDTH
        textPaint.color = TEXT_COLOR
        textPaint.textSize = TEXT_SIZE

        labelPaint.color = MARKER_COLOR
        labelPaint.style = Paint.Style.FILL

        // Redraw the overlay, as this graphic has been added.
        postInvalidate()
    }

    /**
     * Draws the text block annotations for position, size, and raw value on the supplied canvas.
     */
    override fun draw(canvas: Canvas) {
        // Calculate the "average" bounding box of all the lines.
        var lineCount = 0
        var maxTextWidth = 0f
        var text = ""
        // A value of -1 marks an edge as not yet set, so the first line seeds each edge and later
        // lines are merged into it.
        val avgBoundingBox = RectF(-1f, -1f, -1f, -1f)

        blocks.forEach { eachBlock ->
            eachBlock.lines.forEach { eachLine ->
                // The text may have multiple lines.
                lineCount += 1
                // Measured text width is kept separately so the label background fits the widest
                // line.
                text += "${eachLine.text}\n"
                // Measure the width of the text.
                val width = textPaint.measureText(eachLine.text)
                maxTextWidth = if (width > maxTextWidth) width else maxTextWidth
                val newBox = RectF(eachLine.boundingBox)
                val left = translateX(newBox.left)
                val right = translateX(newBox.right)
                // Taking min and max keeps left no greater than right, whatever order translateX
                // returns them in.
                newBox.left = min(left, right)
                if (avgBoundingBox.left != -1f) {
                    avgBoundingBox.left = min(avgBoundingBox.left, newBox.left)
                } else {
                    avgBoundingBox.left = newBox.left
                }
                newBox.right = max(left, right)
                if (avgBoundingBox.right != -1f) {
                    avgBoundingBox.right = max(avgBoundingBox.right, newBox.right)
                } else {
                    avgBoundingBox.right = newBox.right
                }
                // y grows downwards: the merged box runs from the smallest top to the largest bottom.
                newBox.top = translateY(newBox.top)
                if (avgBoundingBox.top != -1f) {
                    avgBoundingBox.top = min(avgBoundingBox.top, newBox.top)
                } else {
                    avgBoundingBox.top = newBox.top
                }
                newBox.bottom = translateY(newBox.bottom)
                if (avgBoundingBox.bottom != -1f) {
                    avgBoundingBox.bottom = max(avgBoundingBox.bottom, newBox.bottom)
                } else {
                    avgBoundingBox.bottom = newBox.bottom
                }
            }
        }
        // Draws the bounding box.
        canvas.drawRect(
            avgBoundingBox,
            rectPaint
        )

        // The label is drawn only for up to three lines. Each line reserves 62 px above the box,
        // so two lines give a 124 px band. The band reaches from 4 px left of the box to 8 px past
        // the widest text.
        if (lineCount <= 3) {
            canvas.drawRect(
                avgBoundingBox.left - 4,
                avgBoundingBox.top - (lineCount * 62),
                avgBoundingBox.left + maxTextWidth + 8,
                avgBoundingBox.top,
                labelPaint
            )

            // Each line is drawn in its own 62 px row, the last one just above the box.
            text.trimEnd('\n').split("\n").forEachIndexed { i, line ->
                canvas.drawText(line, avgBoundingBox.left, avgBoundingBox.top - 4 - (lineCount - 1 - i) * 62, textPaint)
            }
        }
    }
}
