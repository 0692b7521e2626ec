package distribution;

import java.io.IOException;
import java.io.OutputStream;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Writes the body of an upload request.
public interface Operation {
    void writeTo(OutputStream out) throws IOException;
}
