/*
 * Collects static helpers for several jobs. One group reads fields of a length-prefixed Parcel
 * format: each reader decodes a field header, returns null for a zero-size field, and after
 * reading moves the position to the field's declared end, so any unread bytes are skipped. A
 * second group keeps the vehicle list, the active vehicle id and cost settings in the
 * SharedPreferences file "smartdriver_costs_prefs". A third computes worked time and remaining
 * driving time from WORK and REST time segments. The class also declares view-drag callbacks that
 * subclasses implement.
 */
package app.costs;

import shift.TimeSegment;
import shift.SegmentKind;
import shift.TvdeLimit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.collections.EmptyList;
import kotlin.LazyKt;
import kotlin.Lazy;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

import versions.VersionSource;

import app.costs2.VehicleRecord;

import app.referral.MultiTaskHandler;

import heartbeat.FeatureCallbackAdapter;

import settings.AppSettings;

import components.ComponentDef;
import components.ComponentDefBuilder;
import components.DependencySpec;

import platform.VersionInfo;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.provider.FontRequest;
import androidx.core.util.Preconditions;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import com.example.smartdriver.R;
import com.example.smartdriver.overlay.OverlayService;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CostStoreHelper {
    /**
     * Meant to run after every field of an object is read: the position must land exactly on the
     * end offset returned by validateObjectHeader, otherwise a ParseException reports the
     * mismatch.
     */
    public static void checkParcelEnd(int i, Parcel parcel) {
        if (parcel.dataPosition() != i) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + i, parcel);
        }
    }

    public static final EnumEntries enumEntries(Enum[] enumArr) {
        return EnumEntriesKt.enumEntries(enumArr);
    }

    /**
     * Builds a VersionInfo component with type 1 that declares Context as a required dependency
     * and leaves creation to a MultiTaskHandler holding str and versionSource. versionComponent,
     * by contrast, wraps a VersionInfo built up front.
     */
    public static ComponentDef contextVersionComponent(String str, VersionSource versionSource) {
        ComponentDefBuilder builder = ComponentDef.builder(VersionInfo.class);
        builder.type = 1;
        builder.add(DependencySpec.required(Context.class));
        builder.factory = new MultiTaskHandler(1, str, versionSource);
        return builder.build();
    }

    public static Drawable getDrawable(Context context, int i) {
        return AppCompatDrawableManager.get().getDrawable(context, i);
    }

    /**
     * Returns the intercepted form of a ContinuationImpl when it provides one. Any other
     * continuation, or an impl whose intercepted() is null, is returned unchanged.
     */
    public static Continuation intercepted(Continuation continuation) {
        ContinuationImpl impl;
        if (continuation instanceof ContinuationImpl) {
            impl = (ContinuationImpl) continuation;
        } else {
            impl = null;
        }
        if (impl != null) {
            Continuation interceptedContinuation = impl.intercepted();
            if (interceptedContinuation != null) {
                continuation = interceptedContinuation;
            }
        }
        return continuation;
    }

    public static boolean hasInputType(EditText editText) {
        // An input type of 0 is InputType.TYPE_NULL, so this is false only for fields with no
        // input type set.
        return editText.getInputType() != 0;
    }

    /**
     * The iterator serves as both receiver and completion of the coroutine that function2 starts.
     */
    public static Iterator createContinuation(Function2 function2) {
        return SequencesKt.iterator(function2);
    }

    /**
     * The setting is stored as a float with a default of 18 and widened to double here. The other
     * cost getters read the same file the same way.
     */
    public static double getKmPerHour(Context context) {
        return (double) context.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getFloat("kmPerHour", 18.0f);
    }

    public static Lazy lazy(Function0 initializer) {
        return LazyKt.lazy(initializer);
    }

    /**
     * str must be as long as str2 or exactly one char longer; any other gap throws. Chars
     * alternate and start with str, so "abc" and "12" give "a1b2c", and the extra char of str ends
     * the result.
     */
    public static String interleave(String str, String str2) {
        int length = str.length() - str2.length();
        if (length < 0 || length > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder sb = new StringBuilder(str2.length() + str.length());
        int i = 0;
        while (i < str.length()) {
            sb.append(str.charAt(i));
            if (str2.length() > i) {
                sb.append(str2.charAt(i));
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * Returns six view bounds in a fixed order: primary, secondary, fab, menu, market card, panel.
     * While OverlayService.instance is null it returns an empty list, so callers must not rely on
     * the list size.
     */
    public static List getOverlayBounds() {
        OverlayService overlayService = OverlayService.instance;
        return overlayService != null
                ? ArraysKt.asList(new Rect[]{
                        overlayService.getViewBounds(overlayService.primaryView),
                        overlayService.getViewBounds(overlayService.secondaryView),
                        overlayService.getViewBounds(overlayService.fab),
                        overlayService.getViewBounds(overlayService.menuView),
                        overlayService.getViewBounds(overlayService.marketCard),
                        overlayService.getViewBounds(overlayService.panel)})
                : EmptyList.INSTANCE;
    }

    public static boolean readBoolean(int i, Parcel parcel) {
        // Booleans take a full 4-byte int in this format, so the header must declare exactly 4
        // bytes. Any nonzero int reads as true.
        checkExactSize(parcel, i, 4);
        return parcel.readInt() != 0;
    }

    public static byte readByte(int i, Parcel parcel) {
        // Bytes are also stored as 4-byte ints; the cast keeps only the low 8 bits.
        checkExactSize(parcel, i, 4);
        return (byte) parcel.readInt();
    }

    public static double readDouble(int i, Parcel parcel) {
        checkExactSize(parcel, i, 8);
        return parcel.readDouble();
    }

    public static Double readDoubleObject(int i, Parcel parcel) {
        // The boxed readers return null for a zero-size field, which is how an absent value is
        // encoded. A present value must be exactly 8 bytes.
        int size = getFieldSize(i, parcel);
        if (size == 0) {
            return null;
        }
        checkSize(parcel, size, 8);
        return Double.valueOf(parcel.readDouble());
    }

    public static float readFloat(int i, Parcel parcel) {
        checkExactSize(parcel, i, 4);
        return parcel.readFloat();
    }

    public static Float readFloatObject(int i, Parcel parcel) {
        int size = getFieldSize(i, parcel);
        if (size == 0) {
            return null;
        }
        checkSize(parcel, size, 4);
        return Float.valueOf(parcel.readFloat());
    }

    public static IBinder readBinder(int i, Parcel parcel) {
        // The start position is taken after the header is decoded, so start + size is the end of
        // the field's payload.
        int size = getFieldSize(i, parcel);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        IBinder readStrongBinder = parcel.readStrongBinder();
        parcel.setDataPosition(dataPosition + size);
        return readStrongBinder;
    }

    /**
     * Scans the stored list for the vehicle whose id equals the saved active id. If none matches,
     * because no id is saved or the vehicle was removed, it falls back to the first vehicle. It is
     * null only when the list is empty.
     */
    public static VehicleRecord getActiveVehicle(Context context) {
        Object obj;
        List vehicles = loadVehicles(context);
        String activeId = getActiveVehicleId(context);
        Iterator it = vehicles.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (Intrinsics.areEqual(((VehicleRecord) obj).id, activeId)) {
                break;
            }
        }
        VehicleRecord vehicleRecord = (VehicleRecord) obj;
        return vehicleRecord == null ? (VehicleRecord) CollectionsKt.firstOrNull(vehicles) : vehicleRecord;
    }

    public static int readInt(int i, Parcel parcel) {
        checkExactSize(parcel, i, 4);
        return parcel.readInt();
    }

    /**
     * A null return means no active vehicle has been chosen. setActiveVehicleId removes the key
     * rather than storing null.
     */
    public static String getActiveVehicleId(Context context) {
        return context.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getString("activeVehicle", null);
    }

    public static Integer readIntegerObject(int i, Parcel parcel) {
        int size = getFieldSize(i, parcel);
        if (size == 0) {
            return null;
        }
        checkSize(parcel, size, 4);
        return Integer.valueOf(parcel.readInt());
    }

    /**
     * A transform, when given, decides the text. Otherwise a null or CharSequence element is
     * appended as-is, where null becomes "null". A Character is appended as one char, and anything
     * else is appended through String.valueOf.
     */
    public static void appendElement(StringBuilder sb, Object element, Function1 transform) throws IOException {
        if (transform != null) {
            sb.append((CharSequence) transform.invoke(element));
        } else if (element == null || element instanceof CharSequence) {
            sb.append((CharSequence) element);
        } else if (element instanceof Character) {
            sb.append(((Character) element).charValue());
        } else {
            sb.append((CharSequence) String.valueOf(element));
        }
    }

    public static long readLong(int i, Parcel parcel) {
        checkExactSize(parcel, i, 8);
        return parcel.readLong();
    }

    /**
     * For anonymous classes getSimpleName is empty, so the name falls back to the part of the full
     * class name after the last dot. The output is the name, '{' and the hex identity hash, with
     * no closing brace appended.
     */
    public static void appendIdentity(Object obj, StringBuilder sb) {
        if (obj == null) {
            sb.append("null");
        } else {
            String simpleName = obj.getClass().getSimpleName();
            if (simpleName.length() <= 0) {
                simpleName = obj.getClass().getName();
                int lastIndexOf = simpleName.lastIndexOf('.');
                if (lastIndexOf > 0) {
                    simpleName = simpleName.substring(lastIndexOf + 1);
                }
            }
            sb.append(simpleName);
            sb.append('{');
            sb.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    public static Long readLongObject(int i, Parcel parcel) {
        int size = getFieldSize(i, parcel);
        if (size == 0) {
            return null;
        }
        checkSize(parcel, size, 8);
        return Long.valueOf(parcel.readLong());
    }

    public static Bitmap decodeSampledBitmap(ContentResolver resolver, Uri uri) throws IOException {
        int sampleSize = 1;
        int outWidth;
        int outHeight;
        Size imageSize;
        // The first pass sets inJustDecodeBounds, so only the dimensions are read and no pixels
        // are decoded. The stream is then consumed, which is why a second stream is opened for the
        // real decode.
        try (InputStream stream = resolver.openInputStream(uri)) {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, boundsOptions);
            outWidth = boundsOptions.outWidth;
            outHeight = boundsOptions.outHeight;
            imageSize = new Size(outWidth, outHeight);
        }
        Log.d("ImageUtils", "Read screenshot image size: " + imageSize);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Halve the sample size while the halved width stays at least 600 px
        if (outHeight > -1 || outWidth > 600) {
            int halfHeight = outHeight / 2;
            int halfWidth = outWidth / 2;
            // For an image 2400 px wide, halfWidth is 1200, so sampleSize goes 1→2→4. The loop
            // stops at 1200/4 = 300, which is below 600, so the bitmap is decoded at a quarter of
            // each dimension.
            while (halfHeight / sampleSize >= -1 && halfWidth / sampleSize >= 600) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        try (InputStream stream = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(stream, null, options);
        }
    }

    /**
     * Reads the JSON array stored under "vehicles". Entries that AppSettings.parseVehicle rejects
     * with null are dropped. A missing key, or JSON that fails to parse, yields the shared empty
     * list after a warning is logged, so one bad entry type can hide the whole list.
     */
    public static List loadVehicles(Context context) {
        String string = context.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getString("vehicles", null);
        List emptyList = EmptyList.INSTANCE;
        if (string == null) {
            return emptyList;
        }
        try {
            JSONArray jSONArray = new JSONArray(string);
            IntRange indices = RangesKt.until(0, jSONArray.length());
            ArrayList arrayList = new ArrayList();
            IntIterator it = indices.iterator();
            while (it.hasNext()) {
                JSONObject jSONObject = jSONArray.getJSONObject(it.nextInt());
                VehicleRecord vehicleRecord = AppSettings.parseVehicle(jSONObject);
                if (vehicleRecord != null) {
                    arrayList.add(vehicleRecord);
                }
            }
            return arrayList;
        } catch (Exception e) {
            Log.w("CostStore", "Lista de veículos ilegível: " + e.getMessage());
            return emptyList;
        }
    }

    /**
     * The high 16 bits of a field header hold the payload size. When they are all ones (0xFFFF),
     * the real size follows as a separate int. For example, header 0x00080003 gives size 8 without
     * reading anything more.
     */
    public static int getFieldSize(int i, Parcel parcel) {
        if ((i & -65536) != -65536) {
            return (char) (i >> 16);
        }
        return parcel.readInt();
    }

    /**
     * Writes every vehicle as one JSON object, storing fuel type and fixed period by enum name and
     * adding "insp" only when an inspection date exists. It then keeps the active id valid: the id
     * stays if a listed vehicle still has it; otherwise the first vehicle becomes active, and an
     * empty list clears the key. Any exception, including the checked JSONException, is rethrown
     * unchecked.
     */
    public static void saveVehicles(Context context, ArrayList arrayList) {
        try {
            JSONArray jSONArray = new JSONArray();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                VehicleRecord vehicleRecord = (VehicleRecord) it.next();
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("id", vehicleRecord.id);
                jSONObject.put("name", vehicleRecord.name);
                jSONObject.put("plate", vehicleRecord.plate);
                jSONObject.put("fuel", vehicleRecord.fuel.name());
                jSONObject.put("cons", vehicleRecord.consumption);
                jSONObject.put("price", vehicleRecord.fuelPrice);
                jSONObject.put("fixed", vehicleRecord.fixedCost);
                jSONObject.put("period", vehicleRecord.fixedPeriod.name());
                jSONObject.put("extras", vehicleRecord.monthlyExtras);
                Number inspection = vehicleRecord.inspectionUntil;
                if (inspection != null) {
                    jSONObject.put("insp", inspection.longValue());
                }
                jSONArray.put(jSONObject);
            }
            SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).edit();
            edit.putString("vehicles", jSONArray.toString());
            edit.apply();
            // This read happens after the list is saved, while the stored active id may still
            // point to a deleted vehicle.
            String activeId = getActiveVehicleId(context);
            // Keep the active vehicle if it is still in the list
            if (!arrayList.isEmpty()) {
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    if (Intrinsics.areEqual(((VehicleRecord) it2.next()).id, activeId)) {
                        return;
                    }
                }
            }
            VehicleRecord first = (VehicleRecord) CollectionsKt.firstOrNull((List) arrayList);
            setActiveVehicleId(context, first != null ? first.id : null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Accepts half-open ranges where 0 ≤ fromIndex ≤ toIndex ≤ size. Bounds outside the array
     * throw IndexOutOfBoundsException, and a reversed range throws IllegalArgumentException.
     */
    public static void checkRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /**
     * apply() writes the change in the background, but a later read in this process already sees
     * the new value.
     */
    public static void setActiveVehicleId(Context context, String str) {
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).edit();
        if (str == null) {
            edit.remove("activeVehicle");
        } else {
            edit.putString("activeVehicle", str);
        }
        edit.apply();
    }

    /**
     * Returns 0 when granted, -1 when the permission is denied, and -2 when the permission is held
     * but its app op is not allowed. Permissions with no app op are granted as soon as the
     * permission check passes.
     */
    public static int checkSelfPermission(Context context, String str) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(str, myPid, myUid) == -1) {
            return -1;
        }
        String op = AppOpsManagerCompat.permissionToOp(str);
        if (op == null) {
            return 0;
        }
        // With no package name, the first package sharing this uid is used. A uid with no packages
        // counts as denied.
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        }
        int currentUid = android.os.Process.myUid();
        String currentPackageName = context.getPackageName();
        if (currentUid == myUid && Objects.equals(currentPackageName, packageName)) {
            AppOpsManager manager = context.getSystemService(AppOpsManager.class);
            // The op is checked for the calling uid first. Only if that passes is it checked again
            // for this app's own op package, so both must be allowed to return 0.
            int mode = manager.checkOpNoThrow(op, Binder.getCallingUid(), packageName);
            if (mode == 0) {
                mode = manager.checkOpNoThrow(op, myUid, context.getOpPackageName());
            }
            if (mode == 0) {
                return 0;
            }
            return -2;
        } else if (AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName) == 0) {
            return 0;
        } else {
            return -2;
        }
    }

    public static void skipField(int i, Parcel parcel) {
        // Moves past a field without decoding it, using the size from its header. With the 0xFFFF
        // form, getFieldSize also consumes the size int first.
        int size = getFieldSize(i, parcel);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /**
     * Both percentages default to 0 when never set, so cost deductions are zero until the user
     * configures them.
     */
    public static double getCommissionPct(Context context) {
        return (double) context.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getFloat("commissionPct", 0.0f);
    }

    public static double getTaxReservePct(Context context) {
        return (double) context.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getFloat("taxReservePct", 0.0f);
    }

    /**
     * Null sorts before any non-null value, and two nulls, or the same instance twice, compare
     * equal without calling compareTo.
     */
    public static int compareNullable(Comparable first, Comparable second) {
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }

    /**
     * Builds the key from Calendar YEAR and DAY_OF_YEAR, joined by a hyphen with no padding, so it
     * changes at local midnight and repeats only in the same day of the same year.
     */
    public static String getDayKey() {
        Calendar instance = Calendar.getInstance();
        return instance.get(1) + "-" + instance.get(6);
    }

    /**
     * Looks for a content provider that handles the emoji font action and belongs to a system app,
     * and builds a font request carrying that provider's signing certificates. It returns null
     * when no such provider exists or its package cannot be found.
     */
    public static FontRequestEmojiCompatConfig createEmojiConfig(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Preconditions.checkNotNull(packageManager, "Package manager required to locate emoji font provider");
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        List<ResolveInfo> queryIntentContentProviders = packageManager.queryIntentContentProviders(intent, 0);
        ProviderInfo providerInfo = null;
        for (ResolveInfo next : queryIntentContentProviders) {
            ProviderInfo candidate = next.providerInfo;
            if (candidate != null) {
                ApplicationInfo applicationInfo = candidate.applicationInfo;
                // Flag bit 1 is ApplicationInfo.FLAG_SYSTEM, so providers from user-installed apps
                // are skipped and the first system one wins.
                if ((applicationInfo == null || (applicationInfo.flags & 1) != 1) ? false : true) {
                    providerInfo = next.providerInfo;
                    if (providerInfo != null) {
                        break;
                    }
                }
            }
        }
        FontRequest fontQuery = null;
        if (providerInfo != null) {
            try {
                String str = providerInfo.authority;
                String str2 = providerInfo.packageName;
                // Flag 64 is GET_SIGNATURES. The certificates are wrapped as one certificate set
                // inside the singleton list that FontRequest expects.
                Signature[] signatureArr = packageManager.getPackageInfo(str2, 64).signatures;
                ArrayList arrayList = new ArrayList();
                for (Signature signature : signatureArr) {
                    arrayList.add(signature.toByteArray());
                }
                fontQuery = new FontRequest(str, str2, "emojicompat-emoji-font", Collections.singletonList(arrayList));
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
                fontQuery = null;
            }
        }
        if (fontQuery == null) {
            return null;
        }
        return new FontRequestEmojiCompatConfig(context, fontQuery);
    }

    /**
     * Unlike contextVersionComponent, the VersionInfo here is built immediately from the two
     * strings, and the factory hands back that one instance with no dependencies declared.
     */
    public static ComponentDef versionComponent(String str, String str2) {
        VersionInfo versionInfo = new VersionInfo(str, str2);
        ComponentDefBuilder builder = ComponentDef.builder(VersionInfo.class);
        builder.type = 1;
        builder.factory = new FeatureCallbackAdapter(versionInfo, 17);
        return builder.build();
    }

    /**
     * 86400000 ms is 24 h, 39600000 ms is 11 h and 36000000 ms is 10 h. Work is counted from the
     * end of the latest finished rest of at least 11 h, or over the last 24 h when there is none.
     * The remaining time is 10 h minus that work, floored at 0. For example, a rest ending at
     * 08:00 followed by work from 08:00 to 12:00 and 13:00 to 16:00 gives, at 16:00, 7 h worked
     * and 3 h left.
     */
    public static TvdeLimit computeDrivingLimit(List list, long now) {
        long lastDayWork = sumWorkTime(list, now - 86400000L, now);
        ArrayList longRests = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            TimeSegment timeSegment = (TimeSegment) next;
            // A rest still running (to > now) does not count, even if it is already long enough.
            if (timeSegment.state == SegmentKind.REST && timeSegment.to <= now && timeSegment.getDuration() >= 39600000L) {
                longRests.add(next);
            }
        }
        // Pick the long rest that ended most recently
        Iterator restIt = longRests.iterator();
        Object latest;
        if (!restIt.hasNext()) {
            latest = null;
        } else {
            latest = restIt.next();
            if (restIt.hasNext()) {
                long latestEnd = ((TimeSegment) latest).to;
                do {
                    Object candidate = restIt.next();
                    long candidateEnd = ((TimeSegment) candidate).to;
                    if (latestEnd < candidateEnd) {
                        latest = candidate;
                        latestEnd = candidateEnd;
                    }
                } while (restIt.hasNext());
            }
        }
        TimeSegment lastRest = (TimeSegment) latest;
        Long restEnd = lastRest != null ? Long.valueOf(lastRest.to) : null;
        long worked = restEnd != null ? sumWorkTime(list, restEnd.longValue(), now) : lastDayWork;
        // The result carries the worked time, the remaining time, the rest end (null when no
        // qualifying rest exists) and the 24-hour total, which is kept even when the rest-based
        // figure is used.
        return new TvdeLimit(worked, RangesKt.coerceAtLeast(36000000L - worked, 0L), restEnd, lastDayWork);
    }

    /**
     * The value is stored as the byte array of the unscaled BigInteger followed by an int scale.
     * For example, bytes for 12345 with scale 2 give 123.45.
     */
    public static BigDecimal readBigDecimal(int i, Parcel parcel) {
        int size = getFieldSize(i, parcel);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        byte[] unscaled = parcel.createByteArray();
        int scale = parcel.readInt();
        parcel.setDataPosition(dataPosition + size);
        return new BigDecimal(new BigInteger(unscaled), scale);
    }

    /**
     * Reads the object's leading header and returns the absolute offset where the object ends, to
     * be passed later to checkParcelEnd. The low 16 bits must match the fixed object-header id.
     * The end must not wrap around past int range and must lie within the parcel's data.
     */
    public static int validateObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = getFieldSize(header, parcel);
        int start = parcel.dataPosition();
        if ((char) header != '\u4f45') {
            throw new SafeParcelReader.ParseException("Expected object header. Got 0x".concat(String.valueOf(Integer.toHexString(header))), parcel);
        }
        int end = size + start;
        if (end < start || end > parcel.dataSize()) {
            throw new SafeParcelReader.ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    public static Bundle readBundle(int i, Parcel parcel) {
        int size = getFieldSize(i, parcel);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Bundle bundle = parcel.readBundle();
        parcel.setDataPosition(dataPosition + size);
        return bundle;
    }

    public static byte[] readByteArray(int i, Parcel parcel) {
        int size = getFieldSize(i, parcel);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        byte[] bytes = parcel.createByteArray();
        parcel.setDataPosition(dataPosition + size);
        return bytes;
    }

    /**
     * The default is 40 hours when unset.
     */
    public static double getWeeklyHours(Context context) {
        return (double) context.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getFloat("weeklyHours", 40.0f);
    }

    public static int[] readIntArray(int i, Parcel parcel) {
        int size = getFieldSize(i, parcel);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        int[] values = parcel.createIntArray();
        parcel.setDataPosition(dataPosition + size);
        return values;
    }

    /**
     * Each WORK segment is clipped to the window from..to, and segments outside it add 0 because
     * negative overlaps are floored. For example, work from 09:00 to 12:00 with a window from
     * 10:00 to 11:00 adds 1 h. Times are epoch milliseconds, as computeDrivingLimit passes them.
     */
    public static long sumWorkTime(List list, long from, long to) {
        ArrayList workSegments = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((TimeSegment) next).state == SegmentKind.WORK) {
                workSegments.add(next);
            }
        }
        long total = 0;
        for (TimeSegment timeSegment : (ArrayList<TimeSegment>) workSegments) {
            long start = Math.max(timeSegment.from, from);
            total += RangesKt.coerceAtLeast(Math.min(timeSegment.to, to) - start, 0L);
        }
        return total;
    }

    /**
     * The Creator reads the nested object. Resetting the position to the field end afterwards
     * keeps the outer reader aligned even if the Creator reads fewer bytes than the header
     * declared.
     */
    public static Parcelable readParcelable(Parcel parcel, int i, Parcelable.Creator creator) {
        int size = getFieldSize(i, parcel);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Parcelable parcelable = (Parcelable) creator.createFromParcel(parcel);
        parcel.setDataPosition(dataPosition + size);
        return parcelable;
    }

    /**
     * Takes the extreme x and y of all points. It then maps that box through the matrix, when one
     * is given, and rounds it to integer coordinates. With an empty list the extremes keep their
     * starting MIN/MAX values.
     */
    public static Rect boundingRect(List list, Matrix matrix) {
        int maxX = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (Point point : (List<Point>) list) {
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minY = Math.min(minY, point.y);
            maxY = Math.max(maxY, point.y);
        }
        RectF rectF = new RectF(minX, minY, maxX, maxY);
        if (matrix != null) {
            matrix.mapRect(rectF);
        }
        Rect rect = new Rect();
        rectF.round(rect);
        return rect;
    }

    public static String readString(int i, Parcel parcel) {
        int size = getFieldSize(i, parcel);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(dataPosition + size);
        return value;
    }

    public static String[] readStringArray(int i, Parcel parcel) {
        int size = getFieldSize(i, parcel);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String[] values = parcel.createStringArray();
        parcel.setDataPosition(dataPosition + size);
        return values;
    }

    public static ArrayList readStringList(int i, Parcel parcel) {
        int size = getFieldSize(i, parcel);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList<String> list = parcel.createStringArrayList();
        parcel.setDataPosition(dataPosition + size);
        return list;
    }

    /**
     * Unlike checkExactSize, this takes a size already decoded by the caller, so a boxed reader
     * can first test for 0 (absent) and only then require the exact width.
     */
    public static void checkSize(Parcel parcel, int size, int expected) {
        if (size != expected) {
            String hex = Integer.toHexString(size);
            String message = new StringBuilder("Expected size ").append(expected).append(" got ").append(size)
                    .append(" (0x").append(hex).append(")").toString();
            throw new SafeParcelReader.ParseException(message, parcel);
        }
    }

    public static Object[] readTypedArray(Parcel parcel, int i, Parcelable.Creator creator) {
        int size = getFieldSize(i, parcel);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Object[] values = parcel.createTypedArray(creator);
        parcel.setDataPosition(dataPosition + size);
        return values;
    }

    /**
     * Decodes the header itself, so it consumes a trailing size int when the 0xFFFF form is used,
     * and it requires the declared size to equal the fixed width of the type.
     */
    public static void checkExactSize(Parcel parcel, int i, int expected) {
        int size = getFieldSize(i, parcel);
        if (size != expected) {
            String hex = Integer.toHexString(size);
            String message = new StringBuilder("Expected size ").append(expected).append(" got ").append(size)
                    .append(" (0x").append(hex).append(")").toString();
            throw new SafeParcelReader.ParseException(message, parcel);
        }
    }

    public static ArrayList readTypedList(Parcel parcel, int i, Parcelable.Creator creator) {
        int size = getFieldSize(i, parcel);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList list = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(dataPosition + size);
        return list;
    }

    /**
     * Negative durations count as 0, and seconds are truncated. For example, 125 minutes uses the
     * hours-and-minutes string with 2 and 5, while 45 minutes uses the minutes-only string.
     */
    public static String formatDuration(Context context, long durationMs) {
        long totalMinutes = RangesKt.coerceAtLeast(durationMs, 0L) / 60000L;
        long minutesPerHour = 60;
        long hours = totalMinutes / minutesPerHour;
        String string;
        if (hours > 0L) {
            string = context.getString(R.string.duration_hours_minutes, Long.valueOf(hours), Long.valueOf(totalMinutes % minutesPerHour));
        } else {
            string = context.getString(R.string.duration_minutes, Long.valueOf(totalMinutes));
        }
        return string;
    }

    /**
     * The base class returns 0 here and getDefaultValue also returns 0, while onViewEvent does
     * nothing. Subclasses override only the ones they need; the abstract callbacks below must
     * always be implemented.
     */
    public int measureView(View view) {
        return 0;
    }

    public int getDefaultValue() {
        return 0;
    }

    public void onViewEvent(View view, int i) {
    }

    public abstract void onStateChanged(int state);

    public abstract void onViewPositionChanged(View view, int x, int y);

    public abstract void onViewReleased(View view, float xVelocity, float yVelocity);

    public abstract void setPrimaryFlag(boolean enabled);

    /**
     * Receives the proposed left edge for the dragged view and returns the left edge to use;
     * clampVertical does the same for the top edge.
     */
    public abstract int clampHorizontal(View view, int left);

    public abstract void setSecondaryFlag(boolean enabled);

    public abstract int clampVertical(View view, int top);

    /**
     * Returns whether the view under the given pointer may be captured for dragging.
     */
    public abstract boolean tryCaptureView(View view, int pointerId);

    /**
     * Generic erasure turns the cast into a no-op, so a checked Throwable escapes without being
     * declared. The RuntimeException return type only lets callers write "throw sneakyThrow(e)" so
     * the compiler treats the path as ending; the method never actually returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
