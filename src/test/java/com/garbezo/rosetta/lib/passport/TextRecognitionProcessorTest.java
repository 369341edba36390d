/*
 * Drives TextRecognitionProcessor end to end under Robolectric with native graphics. Frames are
 * text drawn on a white bitmap; each one is passed through processBitmap and awaited by idling the
 * main looper. The listener built in setUp records each report's record, image path and text in
 * reports. The whole-frame ROI is then inspected for its detected text and prompt. Each test gets
 * a new processor, which tearDown stops. frame and await are public and static so the overlay test
 * reuses them.
 */
package com.garbezo.rosetta.lib.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;

import com.garbezo.rosetta.lib.mrz.MrzRecord;
import com.garbezo.rosetta.lib.passport.lib.GraphicOverlay;
import com.garbezo.rosetta.lib.passport.lib.ROI;
import com.google.android.gms.tasks.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRecognitionProcessorTest {

    /**
     * A two-row TD3 passport zone with valid check digits. For example, the document number
     * L898902C3 sums to 316 under the 7, 3, 1 weights, which gives check digit 6.
     */
    static final String[] TD3 = {
            "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<",
            "L898902C36UTO7408122F1204159ZE184226B<<<<<10"};

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object[]> reports = new ArrayList<>();
    private final ROI roi = new ROI(0f, 0f, 1f, 1f, "Hold the passport's MRZ in the frame");
    private TextRecognitionProcessor processor;

    /** A white frame with the rows drawn in black 32 px monospace, 240 px below its top. */
    public static Bitmap frame(String... rows) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(32);
        paint.setColor(Color.BLACK);
        // With two rows the bitmap is 1000 x 380, and the baselines fall at 272 and 322, leaving
        // 58 px below the last one.
        Bitmap bitmap = Bitmap.createBitmap(1000, 280 + 50 * rows.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < rows.length; i++) {
            canvas.drawText(rows[i], 40, 272 + 50 * i, paint);
        }
        return bitmap;
    }

    /** Runs the main looper until the task is complete. */
    public static void await(Task<?> task) throws InterruptedException {
        assertNotNull(task);
        long end = System.currentTimeMillis() + 30000;
        // Robolectric's main looper runs posted work only when idled, so without idle() any
        // callbacks posted there would never run. The 30 s limit turns a hang into a failing
        // assertion instead.
        while (!task.isComplete() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(task.isComplete());
    }

    @Before
    public void setUp() {
        processor = new TextRecognitionProcessor(context, roi,
                (mrz, imagePath, text) -> reports.add(new Object[]{mrz, imagePath, text}));
    }

    @After
    public void tearDown() {
        processor.stop();
    }

    private void read(String... rows) throws InterruptedException {
        // Blocks until the frame has been processed, so reports can be checked right after this
        // returns.
        await(processor.processBitmap(frame(rows), new GraphicOverlay(context, null)));
    }

    @Test
    public void passportFrameIsReportedOnceWithRecordTextAndImage() throws Exception {
        read(TD3);

        assertEquals(1, reports.size());
        MrzRecord mrz = (MrzRecord) reports.get(0)[0];
        assertEquals("L898902C3", mrz.documentNumber);
        assertTrue(mrz.validDocumentNumber);
        assertEquals("ERIKSSON", mrz.surname);
        assertEquals("ANNA MARIA", mrz.givenNames);
        // tesseract reads this O as 0: corrected by position
        assertEquals("UTO", mrz.nationality);
        assertEquals("740812", mrz.dateOfBirth);
        assertEquals("F", mrz.sex);
        assertEquals("120415", mrz.expirationDate);
        assertTrue(mrz.validComposite);
        assertEquals(TD3[0] + "\n" + TD3[1], reports.get(0)[2]);
        // The ROI holds the same text that was reported, and its prompt is cleared once a zone is
        // found.
        assertEquals(reports.get(0)[2], roi.getDetectedText());
        assertEquals("", roi.getPrompt());
        File image = new File((String) reports.get(0)[1]);
        // The ROI spans the whole frame, so the saved roi.png keeps the frame's 1000 px width.
        assertEquals("roi.png", image.getName());
        byte[] png = Files.readAllBytes(image.toPath());
        assertEquals(1000, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        // Reading the same zone a second time must not add a second report.
        read(TD3);
        assertEquals(1, reports.size());
    }

    @Test
    public void frameWithBadDocumentNumberOrNoMrzIsNotReportedAndNextGoodOneIs() throws Exception {
        // The check digit 6 becomes 5 while L898902C3 still sums to 316, so the number fails
        // validation and the frame must be dropped. The next frame holds no zone at all.
        read(TD3[0], TD3[1].replace("L898902C36", "L898902C35"));
        read("VISITOR PASS", "Main gate, level 2");
        assertTrue(reports.isEmpty());

        // A valid frame that follows rejected ones must still be reported.
        read(TD3);
        assertEquals(1, reports.size());
    }
}
