// Stand-in for ML Kit's Latin-script recognizer options: the default options select Tesseract's
// English model in the stand-in TextRecognizer.
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions("eng");

    private final String language;

    private TextRecognizerOptions(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
