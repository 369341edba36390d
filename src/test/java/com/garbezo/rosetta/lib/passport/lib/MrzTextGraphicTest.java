/*
 * Checks that MrzTextGraphic outlines the union of all recognized lines and draws a label above
 * it. The frame comes from TextRecognitionProcessorTest.frame and is read by the real ML Kit Latin
 * recognizer, and the test unions the lines' boxes itself. It then draws an overlay holding only
 * this graphic onto a gray bitmap of the frame's size. Finally it samples pixels at the box's
 * edges, at its centre and above it.
 */
package com.garbezo.rosetta.lib.passport.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.garbezo.rosetta.lib.passport.TextRecognitionProcessorTest;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MrzTextGraphicTest {

    private static final int BACKGROUND = Color.GRAY;

    @Test
    public void drawsOutlineAroundAllLinesAndLabelAboveForThreeLines() throws Exception {
        // A three-row TD1 zone, so the recognizer must return exactly three lines.
        Bitmap frame = TextRecognitionProcessorTest.frame("I<UTOD231458907<<<<<<<<<<<<<<<",
                "7408122F1204159UTO<<<<<<<<<<<6", "ERIKSSON<<ANNA<MARIA<<<<<<<<<<");
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        Task<Text> task = recognizer.process(InputImage.fromBitmap(frame, 0));
        TextRecognitionProcessorTest.await(task);
        recognizer.close();
        ArrayList<Text.TextBlock> blocks = new ArrayList<>(task.getResult().getTextBlocks());
        Rect box = null;
        int lines = 0;
        for (Text.TextBlock block : blocks) {
            for (Text.Line line : block.getLines()) {
                lines++;
                if (box == null) {
                    // The first box is copied, so union() grows the copy and not the Rect the line
                    // returned.
                    box = new Rect(line.getBoundingBox());
                } else {
                    box.union(line.getBoundingBox());
                }
            }
        }
        assertEquals(3, lines);

        GraphicOverlay overlay = new GraphicOverlay(RuntimeEnvironment.getApplication(), null);
        overlay.layout(0, 0, frame.getWidth(), frame.getHeight());
        // The overlay is laid out at the frame's size, told the image has that same size, and left
        // unflipped. The test then reads the drawn graphic at the recognizer's own box
        // coordinates.
        overlay.setImageSourceInfo(frame.getWidth(), frame.getHeight(), false);
        overlay.add(new MrzTextGraphic(overlay, blocks));
        Bitmap view = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        // The gray background lets white outline and label pixels be told apart from pixels
        // nothing was drawn on.
        view.eraseColor(BACKGROUND);
        overlay.draw(new Canvas(view));

        // the outline's four edges, around all three lines
        int midX = box.centerX();
        int midY = box.centerY();
        assertEquals(Color.WHITE, view.getPixel(midX, box.top));
        assertEquals(Color.WHITE, view.getPixel(midX, box.bottom));
        assertEquals(Color.WHITE, view.getPixel(box.left, midY));
        assertEquals(Color.WHITE, view.getPixel(box.right, midY));
        // The centre stays gray, because the outline is not filled.
        assertEquals(BACKGROUND, view.getPixel(midX, midY));
        // the label: a white band 3 x 62 px above the box with black text in it
        assertEquals(Color.WHITE, view.getPixel(box.left, box.top - 3 * 62 + 2));
        // The band's top edge lies between 184 and 189 px above the box. 186 - 2 px is white,
        // inside the band, and 186 + 3 px is gray, outside it.
        assertEquals(BACKGROUND, view.getPixel(box.left, box.top - 3 * 62 - 3));
        boolean text = false;
        // Scans row box.top - 20 across the box's width for any pure black pixel from the label
        // text.
        for (int x = box.left; x < box.right && !text; x++) {
            text = view.getPixel(x, box.top - 20) == Color.BLACK;
        }
        assertTrue(text);
    }
}
