// Stands in for ML Kit's com.google.mlkit.vision.text.TextRecognition (com.google.mlkit:text-recognition):
// hands out a recognizer backed by Debian's tesseract instead of ML Kit's Android-only OCR.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognition {

    private TextRecognition() {
    }

    /**
     * The options are ignored here, unlike ML Kit, which picks the recognizer's script from them.
     */
    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
