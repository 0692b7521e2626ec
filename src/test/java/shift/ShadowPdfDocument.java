/*
 * Robolectric shadow of PdfDocument that replaces its native calls. Creating a document and
 * starting a page return the fixed handle 1, finishing a page and closing do nothing, and writing
 * emits a short ASCII text with a PDF header, the page count and an EOF marker. Tests can then
 * check how many pages were written.
 */
package shift;

import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Robolectric lacks PdfDocument's native writer: this one writes a PDF header and the page count. */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Robolectric injects the PdfDocument being shadowed here, so nativeWriteTo can count its
     * pages.
     */
    @RealObject
    private PdfDocument document;

    @Implementation
    protected long nativeCreateDocument() {
        return 1L;
    }

    @Implementation
    protected static long nativeStartPage(long document, int pageWidth, int pageHeight,
            int left, int top, int right, int bottom) {
        return 1L;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        // The chunk buffer is not used; the whole output is this one ASCII string.
        out.write(("%PDF-1.4\n% pages: " + this.document.getPages().size() + "\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void nativeClose(long document) {
    }
}
