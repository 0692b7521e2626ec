package helpers;

import android.content.ContentResolver;

import tester.TesterClient;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Sends tester feedback: the resolver reads the screenshot, the client uploads it.
public final class SegmentSource {
    public final ContentResolver resolver;
    public final TesterClient client;

    public SegmentSource(ContentResolver resolver, TesterClient client) {
        this.resolver = resolver;
        this.client = client;
    }

    /** "image/png" gives "screenshot.png"; a type without a subtype gives "screenshot". */
    public static String fileNameFor(String contentType) {
        int slash = contentType.indexOf('/');
        return slash < 0 ? "screenshot" : "screenshot." + contentType.substring(slash + 1);
    }
}
