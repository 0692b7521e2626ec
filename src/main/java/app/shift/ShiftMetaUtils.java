/*
 * Static helpers for an Android app, plus four abstract reflection methods that subclasses
 * implement. Shift entries are stored one JSON object per line in "shift_meta.jsonl" under the app
 * files directory. loadEntries reads them into a map keyed by shift start; findEntry, saveEntry
 * and updateEntry build on it, and every save rewrites the whole file through writeText. The other
 * helpers convert between org.json values and Java maps and lists, read and write UTF-8 files,
 * resolve themed colours and drawables, store the theme mode, combine coroutine contexts and
 * encode QR codes. getDynamiteClassLoader is the only one that keeps static state, and it guards
 * that state with the class lock.
 */
package app.shift;

import shift.LineFormatter;
import shift.ShiftEntry;
import shift.SortComparator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import errors.DistributionException;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Abstract only for the four reflection methods at the end. Every other member is static and can
 * be called without an instance.
 */
public abstract class ShiftMetaUtils {
    /**
     * Cached result of getDynamiteClassLoader. A null value makes the next call try again.
     */
    public static ClassLoader dynamiteClassLoader;
    /**
     * The thread found or started by getDynamiteClassLoader. Once set, later calls skip the
     * thread-group search.
     */
    public static Thread dynamiteLoaderThread;

    /**
     * Reads and parses the whole file on each call. The map is keyed by boxed Long, so the
     * primitive is boxed to match. Returns null when no stored line has this start.
     */
    public static ShiftEntry findEntry(Context context, long shiftStart) {
        Intrinsics.checkNotNullParameter(context, "context");
        return (ShiftEntry) loadEntries(context).get(Long.valueOf(shiftStart));
    }

    public static void walkParentViews(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        if (inputConnection != null && editorInfo.hintText == null) {
            ViewParent parent = textView.getParent();
            while (parent instanceof View) {
                parent = parent.getParent();
            }
        }
    }

    /**
     * Only the JSONException is wrapped in IOException, so callers handle a single checked type.
     * Nested objects and arrays become HashMaps and ArrayLists through jsonObjectToMap, and JSON
     * null becomes Java null.
     */
    public static HashMap parseJsonMap(String json) throws IOException {
        try {
            return jsonObjectToMap(new JSONObject(json));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Joins segments with "/" and adds no leading slash: ["a","b"] gives "a/b". An empty list
     * gives "/". With splitPath, "/a//b/" becomes [a, b] and then "a/b".
     */
    public static String joinPath(List list) {
        if (list.isEmpty()) {
            return "/";
        }
        StringBuilder sb = new StringBuilder();
        Iterator it = list.iterator();
        boolean first = true;
        while (it.hasNext()) {
            String str = (String) it.next();
            if (first) {
                first = false;
            } else {
                sb.append("/");
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Uses the default Element.plus rule, with this element as the left-hand context.
     */
    public static CoroutineContext plusContext(CoroutineContext.Element element, CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return CoroutineContext.DefaultImpls.plus(element, context);
    }

    /**
     * Read-modify-write of the whole file. The entry replaces any stored entry with the same
     * shiftStart.
     */
    public static void saveEntry(Context context, ShiftEntry shiftEntry) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(shiftEntry, "entry");
        // Copies into a mutable map, because loadEntries may return a read-only emptyMap or toMap
        // result.
        LinkedHashMap entries = new LinkedHashMap(loadEntries(context));
        entries.put(Long.valueOf(shiftEntry.shiftStart), shiftEntry);
        // Sorted, then capped at 400 entries.
        List kept = CollectionsKt.takeLast(CollectionsKt.sortedWith((Iterable) entries.values(), new SortComparator(2)), 400);
        try {
            // Entries are joined with an empty separator, and limit -1 means no truncation.
            // loadEntries reads the file back line by line, so the formatter's output must put
            // each entry on its own line.
            writeText(new File(context.getFilesDir(), "shift_meta.jsonl"), CollectionsKt.joinToString(kept, "", "", "", -1, "...", LineFormatter.entryLineFormatter));
        } catch (Exception e) {
            Log.w("ShiftMeta", "Não foi possível guardar a folha de rosto do turno: " + e.getMessage());
        }
    }

    /**
     * A missing file throws from the FileInputStream constructor before the try block. An empty
     * file gives an empty list.
     */
    public static ArrayList readLines(File file) throws IOException {
        Charset charset = StandardCharsets.UTF_8;
        Intrinsics.checkNotNullParameter(charset, "charset");
        ArrayList lines = new ArrayList();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        try {
            Iterator it = TextStreamsKt.lineSequence(reader).iterator();
            while (it.hasNext()) {
                lines.add(it.next());
            }
        } catch (Throwable t) {
            // Closes the reader with the failure attached as context, then rethrows the original.
            CloseableKt.closeFinally(reader, t);
            throw t;
        }
        CloseableKt.closeFinally(reader, null);
        return lines;
    }

    /**
     * Same read-then-close pattern as readLines, but the whole file is read as one string.
     */
    public static String readFileText(File file) {
        try {
            Charset charset = StandardCharsets.UTF_8;
            Intrinsics.checkNotNullParameter(file, "<this>");
            Intrinsics.checkNotNullParameter(charset, "charset");
            InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
            String text;
            try {
                text = TextStreamsKt.readText(reader);
            } catch (Throwable t) {
                CloseableKt.closeFinally(reader, t);
                throw t;
            }
            CloseableKt.closeFinally(reader, null);
            return text;
        } catch (Throwable undeclared) {
            // Rethrows any failure, including a checked IOException, unchanged and without a
            // throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Scalars are handled directly and anything else goes through JSONStringer. Only JSONException
     * is turned into IOException.
     */
    public static String toJsonString(Object obj) throws IOException {
        if (obj == null) {
            return "null";
        }
        if (obj instanceof String) {
            // quote adds the surrounding quotes and escapes characters that JSON requires
            // escaping.
            return JSONObject.quote((String) obj);
        }
        if (obj instanceof Number) {
            try {
                // numberToString rejects NaN and infinities with JSONException, which becomes the
                // IOException below.
                return JSONObject.numberToString((Number) obj);
            } catch (JSONException e) {
                throw new IOException("Could not serialize number", e);
            }
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue() ? "true" : "false";
        } else {
            try {
                JSONStringer jSONStringer = new JSONStringer();
                writeJsonValue(obj, jSONStringer);
                return jSONStringer.toString();
            } catch (JSONException e) {
                throw new IOException("Failed to serialize JSON", e);
            }
        }
    }

    /**
     * Recurses depth-first, so nested maps and collections become nested objects and arrays. Map
     * keys must be Strings; any other key type fails the cast with ClassCastException.
     */
    public static void writeJsonValue(Object obj, JSONStringer jSONStringer) throws JSONException {
        if (obj instanceof Map) {
            jSONStringer.object();
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                jSONStringer.key((String) entry.getKey());
                writeJsonValue(entry.getValue(), jSONStringer);
            }
            jSONStringer.endObject();
        } else if (obj instanceof Collection) {
            jSONStringer.array();
            for (Object item : (Collection) obj) {
                writeJsonValue(item, jSONStringer);
            }
            jSONStringer.endArray();
        } else {
            // Leaves null, numbers, strings, booleans and org.json values to JSONStringer.value.
            jSONStringer.value(obj);
        }
    }

    /**
     * Stores the mode first, so getThemeMode already returns it, then applies it at once. apply()
     * writes the preference to disk in the background.
     */
    public static final void setThemeMode(Context context, String mode) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(mode, "mode");
        context.getSharedPreferences("SmartDriverSettings", 0).edit().putString("appThemeMode", mode).apply();
        applyNightMode(mode);
    }

    /**
     * A negative height throws IllegalArgumentException. Only extra spacing is added, with
     * multiplier 1.0. Example: font height 40 and request 48 add 8 px, request 30 adds -10, and
     * request 40 makes no call.
     */
    public static void setLineSpacingPx(TextView textView, int lineHeightPx) {
        androidx.core.util.Preconditions.checkArgumentNonnegative(lineHeightPx);
        int fontHeight = textView.getPaint().getFontMetricsInt(null);
        if (lineHeightPx != fontHeight) {
            textView.setLineSpacing(lineHeightPx - fontHeight, 1.0f);
        }
    }

    /**
     * Does nothing unless the elevation overlay is enabled. Sums the elevation of every View
     * ancestor and sets it as the parent absolute elevation only when it differs.
     */
    public static void applyParentOffset(View view, MaterialShapeDrawable drawable) {
        if (drawable.isElevationOverlayEnabled()) {
            ViewParent parent = view.getParent();
            float offset = 0.0f;
            while (parent instanceof View) {
                View parentView = (View) parent;
                // Example: parents with elevations 2 and 4 give an offset of 6.
                offset += ViewCompat.getElevation(parentView);
                parent = parentView.getParent();
            }
            // Comparing first means the drawable is only updated when the sum has changed.
            if (drawable.getParentAbsoluteElevation() != offset) {
                drawable.setParentAbsoluteElevation(offset);
            }
        }
    }

    /**
     * Creates the coroutine and starts it through its interceptor, resuming with Unit as the first
     * value.
     */
    public static void runSuspendBlock(Function2 block, Object receiver, Continuation completion) {
        try {
            IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)).resumeWith(Unit.INSTANCE);
        } catch (Throwable t) {
            // If creating or starting throws synchronously, completion still receives the failure,
            // and the caller also gets the exception.
            completion.resumeWith(ResultKt.createFailure(t));
            throw t;
        }
    }

    /**
     * Limit -1 keeps trailing empty pieces, which the isEmpty check then drops with leading and
     * doubled slashes. "/" and "" both give an empty list.
     */
    public static ArrayList splitPath(String path) {
        ArrayList arrayList = new ArrayList();
        for (String str : path.split("/", -1)) {
            if (!str.isEmpty()) {
                arrayList.add(str);
            }
        }
        return arrayList;
    }

    /**
     * Works with jsonObjectToMap for nested data: objects become HashMaps, arrays become
     * ArrayLists in index order, JSONObject.NULL becomes null, and strings, numbers and booleans
     * are returned unchanged.
     */
    public static Object jsonToJava(Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            return jsonObjectToMap((JSONObject) obj);
        }
        if (obj instanceof JSONArray) {
            JSONArray jSONArray = (JSONArray) obj;
            ArrayList arrayList = new ArrayList(jSONArray.length());
            for (int i = 0; i < jSONArray.length(); i++) {
                arrayList.add(jsonToJava(jSONArray.get(i)));
            }
            return arrayList;
        } else if (obj.equals(JSONObject.NULL)) {
            return null;
        } else {
            return obj;
        }
    }

    /**
     * Sized to the key count. A HashMap does not keep the JSON key order.
     */
    public static HashMap jsonObjectToMap(JSONObject jSONObject) throws JSONException {
        HashMap hashMap = new HashMap(jSONObject.length());
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            hashMap.put(next, jsonToJava(jSONObject.get(next)));
        }
        return hashMap;
    }

    /**
     * Loads the current entry, or a new one built from shiftStart when none exists, passes it to
     * update and saves the result. saveEntry reloads the file before writing. The result must not
     * be null, because saveEntry checks its argument.
     */
    public static void updateEntry(Context context, long shiftStart, kotlin.jvm.functions.Function1 update) {
        Intrinsics.checkNotNullParameter(context, "context");
        ShiftEntry existing = findEntry(context, shiftStart);
        saveEntry(context, (ShiftEntry) update.invoke(existing == null ? new ShiftEntry(null, shiftStart, 126) : existing));
    }

    /**
     * FileOutputStream without append truncates an existing file or creates a new one. Failures
     * leave unchecked through sneakyThrow, like readFileText.
     */
    public static void writeBytes(File file, byte[] array) {
        try {
            Intrinsics.checkNotNullParameter(file, "<this>");
            Intrinsics.checkNotNullParameter(array, "array");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(array);
            } catch (Throwable t) {
                CloseableKt.closeFinally(fileOutputStream, t);
                throw t;
            }
            CloseableKt.closeFinally(fileOutputStream, null);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Replaces the file's contents, while appendText adds to them. Both encode with UTF-8, the
     * charset the readers use, so text round-trips.
     */
    public static void writeText(File file, String text) {
        Charset charset = StandardCharsets.UTF_8;
        Intrinsics.checkNotNullParameter(file, "<this>");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(charset, "charset");
        byte[] bytes = text.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        writeBytes(file, bytes);
    }

    // true -> 1, false -> 0, null -> -1
    public static byte booleanToByte(Boolean bool) {
        int value = -1;
        if (bool != null) {
            if (bool.booleanValue()) {
                value = 1;
            } else {
                value = 0;
            }
        }
        return (byte) value;
    }

    // Finds or starts the GmsDynamite thread and takes its context class loader.
    public static synchronized ClassLoader getDynamiteClassLoader() {
        // Once a non-null loader is cached, every later call returns it at once.
        if (dynamiteClassLoader == null) {
            Thread thread = dynamiteLoaderThread;
            ClassLoader classLoader = null;
            if (thread == null) {
                // Searches only the thread groups directly under the main looper thread's group.
                // With no such group, the thread stays null.
                ThreadGroup mainGroup = Looper.getMainLooper().getThread().getThreadGroup();
                if (mainGroup != null) {
                    // A second lock, held during the search and creation, on a class object that
                    // other code can also lock.
                    synchronized (Void.class) {
                        try {
                            int activeGroupCount = mainGroup.activeGroupCount();
                            // Arrays are sized from active counts taken just before enumerate,
                            // which fills them.
                            ThreadGroup[] threadGroupArr = new ThreadGroup[activeGroupCount];
                            mainGroup.enumerate(threadGroupArr);
                            ThreadGroup loaderGroup;
                            int i = 0;
                            while (true) {
                                if (i >= activeGroupCount) {
                                    loaderGroup = null;
                                    break;
                                }
                                loaderGroup = threadGroupArr[i];
                                if ("dynamiteLoader".equals(loaderGroup.getName())) {
                                    break;
                                }
                                i++;
                            }
                            if (loaderGroup == null) {
                                // No existing "dynamiteLoader" group under the main group, so one
                                // is created there.
                                loaderGroup = new ThreadGroup(mainGroup, "dynamiteLoader");
                            }
                            int activeCount = loaderGroup.activeCount();
                            Thread[] threadArr = new Thread[activeCount];
                            loaderGroup.enumerate(threadArr);
                            i = 0;
                            while (true) {
                                if (i >= activeCount) {
                                    thread = null;
                                    break;
                                }
                                thread = threadArr[i];
                                if ("GmsDynamite".equals(thread.getName())) {
                                    break;
                                }
                                i++;
                            }
                            if (thread == null) {
                                // The new thread has no Runnable, and its context class loader is
                                // explicitly set to null before it starts.
                                thread = new Thread(loaderGroup, "GmsDynamite");
                                thread.setContextClassLoader(null);
                                thread.start();
                            }
                        } catch (SecurityException e) {
                            // The failure is only logged. thread keeps whatever the search had
                            // reached by then, which may be null.
                            Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.getMessage());
                        }
                    }
                }
                // Stored even when null, in which case the next call searches again.
                dynamiteLoaderThread = thread;
            }
            if (thread != null) {
                synchronized (thread) {
                    try {
                        // Reads through the static field, which was just set to the same thread
                        // when the search ran in this call.
                        classLoader = dynamiteLoaderThread.getContextClassLoader();
                    } catch (SecurityException e) {
                        Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.getMessage());
                    }
                }
            }
            // A null loader is cached too, so the next call runs the lookup again.
            dynamiteClassLoader = classLoader;
        }
        return dynamiteClassLoader;
    }

    // 0 -> false, 1 -> true, anything else -> null
    public static Boolean byteToBoolean(byte value) {
        if (value != 0) {
            if (value != 1) {
                return null;
            }
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Missing file gives an empty map. A read error is logged and also returns an empty map. A line
     * that is not valid JSON is logged and skipped, so the other stored entries are still returned.
     */
    public static Map loadEntries(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File file = new File(context.getFilesDir(), "shift_meta.jsonl");
        boolean exists = file.exists();
        Map entries = MapsKt.emptyMap();
        if (!exists) {
            return entries;
        }
        try {
            ArrayList lines = readLines(file);
            ArrayList pairs = new ArrayList();
            for (String line : (ArrayList<String>) lines) {
                Pair pair;
                // Blank or unparsable lines, and lines whose "s" is absent, zero or negative, are
                // skipped instead of failing the read.
                if (!StringsKt.isBlank(line)) {
                    JSONObject jSONObject = parseLine(line);
                    // A line that does not parse gives a null object here and is then dropped,
                    // because its start counts as 0.
                    long start = jSONObject != null ? jSONObject.optLong("s", 0L) : 0L;
                    if (start > 0L) {
                        // A missing "v" becomes the empty string, not null.
                        String optString = jSONObject.optString("v", "");
                        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                        long optK0 = jSONObject.optLong("k0", -1L);
                        // -1 marks an absent key, so any negative stored value also becomes null.
                        // "k1" below uses the same rule.
                        Long k0 = optK0 < 0L ? null : Long.valueOf(optK0);
                        long optK1 = jSONObject.optLong("k1", -1L);
                        Long k1 = optK1 >= 0L ? Long.valueOf(optK1) : null;
                        // has() decides whether the value is null. optDouble then gives NaN when
                        // the stored value is not numeric.
                        Double earningsBolt = jSONObject.has("eb") ? Double.valueOf(jSONObject.optDouble("eb")) : null;
                        Double earningsUber = jSONObject.has("eu") ? Double.valueOf(jSONObject.optDouble("eu")) : null;
                        Double earningsOther = jSONObject.has("eo") ? Double.valueOf(jSONObject.optDouble("eo")) : null;
                        ShiftEntry entry = new ShiftEntry(start, optString, k0, k1, earningsBolt, earningsUber, earningsOther);
                        pair = new Pair(Long.valueOf(start), entry);
                    } else {
                        pair = null;
                    }
                } else {
                    pair = null;
                }
                if (pair != null) {
                    pairs.add(pair);
                }
            }
            // toMap keeps the last pair for a repeated key, so with two lines for the same "s" the
            // later line wins.
            entries = MapsKt.toMap(pairs);
        } catch (Exception e) {
            Log.w("ShiftMeta", "Folha de rosto dos turnos ilegível: " + e.getMessage());
        }
        return entries;
    }

    /**
     * Returns null instead of throwing, so one bad line does not abort loadEntries.
     */
    private static JSONObject parseLine(String line) {
        try {
            return new JSONObject(line);
        } catch (JSONException e) {
            Log.w("ShiftMeta", "Folha de rosto dos turnos ilegível: " + e.getMessage());
            return null;
        }
    }

    /**
     * Opens in append mode and creates the file if it is absent. Unlike writeText, failures are
     * declared and propagate as IOException.
     */
    public static void appendText(File file, String text) throws IOException {
        Charset charset = StandardCharsets.UTF_8;
        Intrinsics.checkNotNullParameter(file, "<this>");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(charset, "charset");
        byte[] bytes = text.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        FileOutputStream fileOutputStream = new FileOutputStream(file, true);
        try {
            fileOutputStream.write(bytes);
        } catch (Throwable t) {
            CloseableKt.closeFinally(fileOutputStream, t);
            throw t;
        }
        CloseableKt.closeFinally(fileOutputStream, null);
    }

    /**
     * "light" maps to 1 and "system" to -1. Anything else, including "dark" and unknown strings,
     * maps to 2. Only a change is stored; then AppCompatDelegate applies the new mode to every live
     * delegate and skips cleared references.
     */
    public static void applyNightMode(String mode) {
        int nightMode;
        if (Intrinsics.areEqual(mode, "light")) {
            nightMode = 1;
        } else if (Intrinsics.areEqual(mode, "system")) {
            nightMode = -1;
        } else {
            nightMode = 2;
        }
        // Comparing with the current default means setDefaultNightMode runs only when the mode
        // really changes.
        int current = AppCompatDelegate.getDefaultNightMode();
        if (current != nightMode) {
            if (nightMode != -1 && nightMode != 0 && nightMode != 1 && nightMode != 2 && nightMode != 3) {
                Log.d("AppCompatDelegate", "setDefaultNightMode() called with an unknown mode");
            } else if (current != nightMode) {
                AppCompatDelegate.setDefaultNightMode(nightMode);
            }
        }
    }

    /**
     * Throws if the builder was already built. After it is marked read-only, an empty builder is
     * replaced by the shared empty ListBuilder.
     */
    public static ListBuilder buildReadOnly(ListBuilder builder) {
        return (ListBuilder) builder.build();
    }

    /**
     * Throws NullPointerException with str as its message. Otherwise it returns with no effect.
     */
    public static void requireNonNull(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
    }

    /**
     * Maps 0, 90, 180 and 270 to 0 through 3. Any other value throws IllegalArgumentException,
     * including -90 and 360.
     */
    public static int degreesToRotation(int degrees) {
        if (degrees == 0) {
            return 0;
        }
        if (degrees != 90) {
            if (degrees != 180) {
                if (degrees == 270) {
                    return 3;
                }
                throw new IllegalArgumentException("Invalid rotation: " + degrees);
            }
            return 2;
        }
        return 1;
    }

    /**
     * Only type 1 gives CutCornerTreatment. 0 and every other value give RoundedCornerTreatment.
     */
    public static CornerTreatment createStrategy(int type) {
        if (type != 0) {
            if (type != 1) {
                return new RoundedCornerTreatment();
            }
            return new CutCornerTreatment();
        }
        return new RoundedCornerTreatment();
    }

    /**
     * The tag is "TransportRuntime." followed by str, and obj fills the format's single argument.
     */
    public static void logFormatted(Object obj, String str, String format) {
        Log.d("TransportRuntime.".concat(str), String.format(format, obj));
    }

    /**
     * Rebuilds an object from the bytes of a marshalled Parcel, using the given creator.
     */
    public static SafeParcelable unmarshallParcelable(byte[] bytes, Parcelable.Creator creator) {
        Preconditions.checkNotNull(creator);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it is reset to 0 before
        // the creator reads.
        parcel.setDataPosition(0);
        SafeParcelable result = (SafeParcelable) creator.createFromParcel(parcel);
        // The object is created before the parcel is recycled, so it no longer needs the parcel.
        parcel.recycle();
        return result;
    }

    /**
     * Lookup on a context that holds only this element: returns it when the keys are equal and
     * null otherwise.
     */
    public static CoroutineContext.Element getElement(CoroutineContext.Element element, CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return !Intrinsics.areEqual(element.getKey(), key) ? null : element;
    }

    /**
     * Returns "dark" when nothing is stored, the same mode that applyNightMode uses for unknown
     * strings. setThemeMode writes this key.
     */
    public static final String getThemeMode(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getSharedPreferences("SmartDriverSettings", 0).getString("appThemeMode", "dark");
        return string == null ? "dark" : string;
    }

    /**
     * A resource reference is loaded through the context first. A literal value (resource id 0),
     * or a null lookup, falls back to tintArray.getColorStateList.
     */
    public static ColorStateList resolveColorStateList(Context context, TintTypedArray tintArray, int index) {
        TypedArray typedArray = tintArray.getWrappedTypeArray();
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ContextCompat.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return tintArray.getColorStateList(index);
    }

    /**
     * Same lookup order as resolveColorStateList, but reads a plain TypedArray.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ContextCompat.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * Same pattern for drawables. Resource references are loaded through AppCompatResources, and
     * anything else falls back to the TypedArray.
     */
    public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    /**
     * Calls EmojiConsistency.getEmojiConsistencySet through reflection. A missing class or method,
     * a failed call, a null result, or any element that is not an int[] gives an empty set.
     */
    public static Set getEmojiConsistencySet() {
        try {
            Object invoke = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet", (Class<?>[]) null).invoke((Object) null, (Object[]) null);
            if (invoke == null) {
                return Collections.emptySet();
            }
            Set set = (Set) invoke;
            Iterator it = set.iterator();
            while (it.hasNext()) {
                if (!(it.next() instanceof int[])) {
                    return Collections.emptySet();
                }
            }
            return set;
        } catch (Throwable t) {
            return Collections.emptySet();
        }
    }

    /**
     * The lookup failure is rethrown as DistributionException with code 1, keeping the original as
     * the cause.
     */
    public static PackageInfo getPackageInfo(Context context, int flags) throws DistributionException {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            throw new DistributionException("Unable to find package with name " + context.getPackageName(), 1, e);
        }
    }

    /**
     * The format string is only used when the condition is false.
     */
    public static void hardAssert(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new AssertionError("hardAssert failed: ".concat(String.format(format, args)));
        }
    }

    /**
     * A null setting means nothing is enabled and gives false. Otherwise the value is split on ":"
     * and each entry is checked against this app's package name with StringsKt.contains.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String string = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
        if (string == null) {
            return false;
        }
        // Case-sensitive substring match, so an entry naming a component of this package, such as
        // "pkg/.Service", counts as enabled.
        List services = StringsKt.split(string, new String[]{":"}, false, 0);
        if (!services.isEmpty()) {
            Iterator it = services.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                String packageName = context.getPackageName();
                Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
                if (StringsKt.contains(str, packageName, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inclusive threshold: a font scale of 1.3 returns true, and 1.15 returns false.
     */
    public static boolean isLargeFont(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /**
     * The list cannot be changed. Any add or remove throws UnsupportedOperationException.
     */
    public static List singletonListOf(Object obj) {
        List singletonList = Collections.singletonList(obj);
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(element)");
        return singletonList;
    }

    /**
     * Removing the element's own key gives the empty context. Any other key leaves the element
     * unchanged.
     */
    public static CoroutineContext minusKey(CoroutineContext.Element element, CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return Intrinsics.areEqual(element.getKey(), key) ? kotlin.coroutines.EmptyCoroutineContext.INSTANCE : element;
    }

    // Encodes the payload as a QR code; rows of modules, true where dark.
    public static boolean[][] encodeMatrix(String payload) {
        Object result;
        Intrinsics.checkNotNullParameter(payload, "payload");
        // A blank payload returns null without calling the encoder.
        if (StringsKt.isBlank(payload)) {
            return null;
        }
        try {
            Map singletonMap = Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(singletonMap, "singletonMap(pair.first, pair.second)");
            // Uses error-correction level M and a UTF-8 character-set hint, so non-ASCII text is
            // encoded as UTF-8 bytes.
            result = Encoder.encode(payload, ErrorCorrectionLevel.M, singletonMap).getMatrix();
        } catch (Throwable t) {
            // Any Throwable is caught here. The check below turns a Result.Failure into null.
            result = ResultKt.createFailure(t);
        }
        ByteMatrix matrix = (ByteMatrix) (result instanceof Result.Failure ? null : result);
        if (matrix == null) {
            return null;
        }
        int height = matrix.getHeight();
        boolean[][] rows = new boolean[height][];
        for (int y = 0; y < height; y++) {
            int width = matrix.getWidth();
            // Every row takes its width from matrix.getWidth(), so all rows have the same length.
            boolean[] row = new boolean[width];
            for (int x = 0; x < width; x++) {
                // Only a cell value of 1 counts as dark. The matrix is read as (x, y), so the
                // result is indexed rows[y][x].
                row[x] = matrix.get(x, y) == 1;
            }
            rows[y] = row;
        }
        return rows;
    }

    /**
     * Abstract reflection operations that subclasses supply. None of the static helpers here call
     * them.
     */
    public abstract Method findAccessor(Class type, Field field);

    public abstract Constructor findConstructor(Class type);

    public abstract String[] getNames(Class type);

    public abstract boolean isSupported(Class type);

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens at runtime. The RuntimeException return
        // type lets callers write "throw sneakyThrow(e)" and satisfy the compiler.
        throw (T) thrown;
    }
}
