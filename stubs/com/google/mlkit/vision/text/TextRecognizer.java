// Stand-in for ML Kit's on-device TextRecognizer, which can't run here. process() hands the
// bitmap to Tesseract (tess4j over Debian's libtesseract; the language model is read from
// $TESSDATA_PREFIX or /usr/share/tesseract-ocr/5/tessdata) on one worker thread, and returns the
// recognised blocks, lines and words with their boxes as a Text, through a play-services Task.
// OpenMP gets one thread (OMP_THREAD_LIMIT=1 unless set).
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextRecognizer implements Closeable {
    private static final TessAPI TESS = loadTesseract();

    /** The C library's setenv, to give OpenMP its thread limit before Tesseract loads it. */
    private interface CLibrary extends Library {
        int setenv(String name, String value, int overwrite);
    }

    /**
     * One OpenMP thread unless OMP_THREAD_LIMIT says otherwise: on a busy machine Tesseract's
     * spinning worker threads make a small image take minutes instead of a fraction of a second.
     */
    private static TessAPI loadTesseract() {
        try {
            Native.load("c", CLibrary.class).setenv("OMP_THREAD_LIMIT", "1", 0);
        } catch (Throwable ignored) {
        }
        return TessAPI.INSTANCE;
    }
    private final String language;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tesseract");
        t.setDaemon(true);
        return t;
    });
    /** Created and used on the worker thread only. */
    private ITessAPI.TessBaseAPI api;

    TextRecognizer(String language) {
        this.language = language;
    }

    public Task<Text> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (image.getRotationDegrees() != 0) {
            Matrix m = new Matrix();
            m.postRotate(image.getRotationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        // The pixels are read now, so the caller may recycle the bitmap as soon as the task ends.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Recognition runs on the one worker thread, so calls queue behind each other, and the
        // boxes in the result are in the pixels of the rotated bitmap.
        return Tasks.call(worker, () -> recognize(pixels, w, h));
    }

    private static String dataPath() {
        String prefix = System.getenv("TESSDATA_PREFIX");
        return prefix != null && !prefix.isEmpty() ? prefix : "/usr/share/tesseract-ocr/5/tessdata";
    }

    private Text recognize(int[] pixels, int w, int h) {
        if (api == null) {
            ITessAPI.TessBaseAPI created = TESS.TessBaseAPICreate();
            if (TESS.TessBaseAPIInit3(created, dataPath(), language) != 0) {
                TESS.TessBaseAPIDelete(created);
                throw new IllegalStateException("Tesseract: no '" + language + "' model in " + dataPath());
            }
            api = created;
        }
        // 8-bit grey, one byte a pixel.
        ByteBuffer grey = ByteBuffer.allocateDirect(w * h);
        for (int c : pixels) {
            // Luma weights from ITU-R BT.601 in thousandths, with alpha ignored: an opaque pure
            // red pixel gives 255 * 299 / 1000 = 76.
            grey.put((byte) ((((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000));
        }
        grey.flip();
        TESS.TessBaseAPISetImage(api, grey, w, h, 1, w);
        if (TESS.TessBaseAPIRecognize(api, null) != 0) throw new IllegalStateException("Tesseract: recognition failed");

        List<Text.TextBlock> blocks = new ArrayList<>();
        List<Text.Line> lines = new ArrayList<>();
        List<Text.Element> words = new ArrayList<>();
        Rect blockBox = null, lineBox = null;
        ITessAPI.TessResultIterator ri = TESS.TessBaseAPIGetIterator(api);
        if (ri != null) {
            try {
                ITessAPI.TessPageIterator pi = TESS.TessResultIteratorGetPageIterator(ri);
                do {
                    Pointer p = TESS.TessResultIteratorGetUTF8Text(ri, ITessAPI.TessPageIteratorLevel.RIL_WORD);
                    if (p == null) continue;
                    String word = p.getString(0, "UTF-8").trim();
                    TESS.TessDeleteText(p);
                    if (word.isEmpty()) continue;
                    // The first word, or a word that opens a new Tesseract block, closes the
                    // pending line and block before it, so each Line and TextBlock collects only
                    // consecutive words.
                    if (blockBox == null || TESS.TessPageIteratorIsAtBeginningOf(pi, ITessAPI.TessPageIteratorLevel.RIL_BLOCK) == ITessAPI.TRUE) {
                        endLine(lines, words, lineBox);
                        endBlock(blocks, lines, blockBox);
                        blockBox = box(pi, ITessAPI.TessPageIteratorLevel.RIL_BLOCK);
                        lineBox = null;
                    }
                    if (lineBox == null || TESS.TessPageIteratorIsAtBeginningOf(pi, ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE) == ITessAPI.TRUE) {
                        endLine(lines, words, lineBox);
                        lineBox = box(pi, ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE);
                    }
                    words.add(new Text.Element(word, box(pi, ITessAPI.TessPageIteratorLevel.RIL_WORD)));
                } while (TESS.TessResultIteratorNext(ri, ITessAPI.TessPageIteratorLevel.RIL_WORD) == ITessAPI.TRUE);
            } finally {
                TESS.TessResultIteratorDelete(ri);
            }
        }
        endLine(lines, words, lineBox);
        endBlock(blocks, lines, blockBox);
        TESS.TessBaseAPIClear(api);
        List<String> texts = new ArrayList<>();
        for (Text.TextBlock b : blocks) texts.add(b.getText());
        return new Text(String.join("\n", texts), blocks);
    }

    private static Rect box(ITessAPI.TessPageIterator pi, int level) {
        IntBuffer l = IntBuffer.allocate(1), t = IntBuffer.allocate(1), r = IntBuffer.allocate(1), b = IntBuffer.allocate(1);
        TESS.TessPageIteratorBoundingBox(pi, level, l, t, r, b);
        return new Rect(l.get(0), t.get(0), r.get(0), b.get(0));
    }

    private static void endLine(List<Text.Line> lines, List<Text.Element> words, Rect box) {
        if (words.isEmpty()) return;
        List<String> texts = new ArrayList<>();
        for (Text.Element e : words) texts.add(e.getText());
        lines.add(new Text.Line(String.join(" ", texts), box, new ArrayList<>(words)));
        words.clear();
    }

    private static void endBlock(List<Text.TextBlock> blocks, List<Text.Line> lines, Rect box) {
        if (lines.isEmpty()) return;
        List<String> texts = new ArrayList<>();
        for (Text.Line line : lines) texts.add(line.getText());
        blocks.add(new Text.TextBlock(String.join("\n", texts), box, new ArrayList<>(lines)));
        lines.clear();
    }

    @Override
    public void close() {
        // Freeing the Tesseract handle is queued behind any recognitions already submitted,
        // because the handle is used only on the worker thread.
        worker.execute(() -> {
            if (api != null) {
                TESS.TessBaseAPIEnd(api);
                TESS.TessBaseAPIDelete(api);
                api = null;
            }
        });
        worker.shutdown();
    }
}
