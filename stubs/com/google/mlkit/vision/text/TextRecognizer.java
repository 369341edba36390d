// Stands in for ML Kit's com.google.mlkit.vision.text.TextRecognizer (com.google.mlkit:text-recognition), whose OCR is
// an Android-only native library: this one hands the frame's pixels to Debian's tesseract (packages tesseract-ocr,
// tesseract-ocr-eng) through tess4j, on one background thread per recognizer, and answers with a gms Task.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI.TessBaseAPI;
import net.sourceforge.tess4j.ITessAPI.TessOcrEngineMode;
import net.sourceforge.tess4j.ITessAPI.TessPageIterator;
import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel;
import net.sourceforge.tess4j.ITessAPI.TessPageSegMode;
import net.sourceforge.tess4j.ITessAPI.TessResultIterator;
import net.sourceforge.tess4j.TessAPI;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextRecognizer implements Closeable {

    /** Debian's tessdata; without a loadable language tesseract crashes the JVM, so init is checked. */
    private static final String DATAPATH = "/usr/share/tesseract-ocr/5/tessdata";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private TessAPI api;
    private TessBaseAPI handle;

    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        return Tasks.call(executor, () -> recognize(bitmap));
    }

    @Override
    public void close() {
        executor.execute(() -> {
            if (handle != null) {
                api.TessBaseAPIEnd(handle);
                api.TessBaseAPIDelete(handle);
                handle = null;
            }
        });
        executor.shutdown();
    }

    private Text recognize(Bitmap bitmap) {
        if (handle == null) {
            api = TessAPI.INSTANCE;
            TessBaseAPI h = api.TessBaseAPICreate();
            // Only English is loaded, whatever the options say, while ML Kit's Latin recognizer
            // reads text in any Latin-script language.
            if (api.TessBaseAPIInit2(h, DATAPATH, "eng", TessOcrEngineMode.OEM_LSTM_ONLY) != 0) {
                api.TessBaseAPIDelete(h);
                throw new IllegalStateException("tesseract cannot load eng from " + DATAPATH);
            }
            api.TessBaseAPISetPageSegMode(h, TessPageSegMode.PSM_AUTO);
            handle = h;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // 8-bit gray, composited over white: a transparent background would otherwise read as black
        ByteBuffer gray = ByteBuffer.allocateDirect(w * h);
        for (int p : pixels) {
            int a = p >>> 24;
            int lum = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
            gray.put((byte) (lum * a / 255 + 255 - a));
        }
        gray.flip();
        api.TessBaseAPISetImage(handle, gray, w, h, 1, w);
        api.TessBaseAPISetSourceResolution(handle, 300);
        List<Text.TextBlock> blocks = new ArrayList<>();
        if (api.TessBaseAPIRecognize(handle, null) != 0) {
            throw new IllegalStateException("tesseract recognition failed");
        }
        TessResultIterator ri = api.TessBaseAPIGetIterator(handle);
        if (ri == null) {
            return new Text(blocks);
        }
        TessPageIterator pi = api.TessResultIteratorGetPageIterator(ri);
        api.TessPageIteratorBegin(pi);
        List<Text.Line> lines = null;
        List<Text.Element> elements = null;
        do {
            String word = text(ri, TessPageIteratorLevel.RIL_WORD);
            if (word == null || word.isEmpty()) {
                continue;
            }
            if (lines == null || api.TessPageIteratorIsAtBeginningOf(pi, TessPageIteratorLevel.RIL_BLOCK) != 0) {
                lines = new ArrayList<>();
                blocks.add(new Text.TextBlock(lines));
            }
            if (elements == null || api.TessPageIteratorIsAtBeginningOf(pi, TessPageIteratorLevel.RIL_TEXTLINE) != 0) {
                elements = new ArrayList<>();
                lines.add(new Text.Line(text(ri, TessPageIteratorLevel.RIL_TEXTLINE),
                        box(pi, TessPageIteratorLevel.RIL_TEXTLINE), elements));
            }
            elements.add(new Text.Element(word, box(pi, TessPageIteratorLevel.RIL_WORD)));
        } while (api.TessPageIteratorNext(pi, TessPageIteratorLevel.RIL_WORD) != 0);
        api.TessResultIteratorDelete(ri);
        return new Text(blocks);
    }

    private String text(TessResultIterator ri, int level) {
        Pointer p = api.TessResultIteratorGetUTF8Text(ri, level);
        if (p == null) {
            return null;
        }
        String s = p.getString(0, StandardCharsets.UTF_8.name()).trim();
        api.TessDeleteText(p);
        return s;
    }

    private Rect box(TessPageIterator pi, int level) {
        IntBuffer l = IntBuffer.allocate(1), t = IntBuffer.allocate(1), r = IntBuffer.allocate(1), b = IntBuffer.allocate(1);
        api.TessPageIteratorBoundingBox(pi, level, l, t, r, b);
        return new Rect(l.get(0), t.get(0), r.get(0), b.get(0));
    }
}
