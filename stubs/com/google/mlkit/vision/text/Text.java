// Stands in for ML Kit's com.google.mlkit.vision.text.Text (com.google.mlkit:text-recognition): recognised text as
// blocks, lines and elements (words) with their bounding boxes in image pixels, filled from tesseract's layout.
package com.google.mlkit.vision.text;

import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * ML Kit's Text also gives the whole text, each block's text and box, and the languages; this stub
 * keeps only blocks of lines.
 */
public class Text {

    private final List<TextBlock> textBlocks;

    Text(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final List<Line> lines;

        TextBlock(List<Line> lines) {
            this.lines = lines;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final String text;
        private final Rect boundingBox;
        private final List<Element> elements;

        Line(String text, Rect boundingBox, List<Element> elements) {
            this.text = text;
            this.boundingBox = boundingBox;
            this.elements = elements;
        }

        public String getText() {
            return text;
        }

        @Nullable
        public Rect getBoundingBox() {
            return boundingBox;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {
        private final String text;
        private final Rect boundingBox;

        Element(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        @Nullable
        public Rect getBoundingBox() {
            return boundingBox;
        }

        /** The box's corners clockwise from top-left (tesseract gives upright boxes only). */
        @Nullable
        public Point[] getCornerPoints() {
            Rect b = boundingBox;
            return new Point[]{new Point(b.left, b.top), new Point(b.right, b.top),
                    new Point(b.right, b.bottom), new Point(b.left, b.bottom)};
        }
    }
}
