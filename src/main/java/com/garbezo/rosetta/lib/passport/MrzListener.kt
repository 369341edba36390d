/*
 * A single-method callback, so Kotlin callers can pass a lambda for the first accepted MRZ read.
 */
package com.garbezo.rosetta.lib.passport

import com.garbezo.rosetta.lib.mrz.MrzRecord

/**
 * Gets the first MRZ read whose document number validates: its record, the path of the frame saved
 * as roi.png (null if it could not be saved), and the MRZ text (rows joined with '\n').
 */
fun interface MrzListener {
    fun invoke(mrz: MrzRecord, imagePath: String?, text: String)
}
