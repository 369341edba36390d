/*
 * Holds one crop rectangle and its on-screen text; the bounds are fixed, while prompt and
 * detectedText change as reading goes on.
 */
package com.garbezo.rosetta.lib.passport.lib

/**
 * The region of interest: the part of each camera frame that is read, as fractions of the frame's
 * width and height, the prompt shown over it until text is first recognised, and the MRZ text once
 * one has been read.
 */
class ROI(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    var prompt: String?
) {
    var detectedText: String? = null
}
