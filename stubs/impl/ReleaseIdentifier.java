package impl;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Identifies the installed build by a hash of its APK, cached per APK path and modification time.
public final class ReleaseIdentifier {
    public final Context context;
    public final ConcurrentHashMap<String, String> hashCache = new ConcurrentHashMap<>();

    public ReleaseIdentifier(Context context) {
        this.context = context;
    }

    public static byte[] toByteArray(List<Byte> bytes) {
        byte[] array = new byte[bytes.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = bytes.get(i);
        }
        return array;
    }
}
