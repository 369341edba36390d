// Stands in for ML Kit's com.google.mlkit.vision.text.latin.TextRecognizerOptions (com.google.mlkit:text-recognition):
// the Latin-script options; the tesseract stand-in reads them as "English".
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    /**
     * There is no Builder here, unlike ML Kit, so DEFAULT_OPTIONS is the only instance.
     */
    private TextRecognizerOptions() {
    }
}
