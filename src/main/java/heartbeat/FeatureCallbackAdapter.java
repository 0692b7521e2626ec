/*
 * Implements many callback interfaces in one class and picks each method's behavior from kind,
 * casting target to the type that behavior needs. It reads a sign-in flag from preferences, writes
 * a byte array to a stream, returns target as a fixed factory instance, chains Tasks that need an
 * activity, and saves a feedback screenshot. It also computes a cached release id for the
 * installed APK, routes provided values into a DistributionProxy, handles the screen capture
 * consent result, and forwards task results to functions. Each kind must be paired with a target
 * of the matching type, or the cast throws ClassCastException.
 */
package heartbeat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.firebase.appdistribution.FirebaseAppDistribution;

import capture.CaptureState;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.ScreenCaptureService;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import androidx.core.content.ContextCompat;

import components.Factory;

import container.ComponentSource;

import kotlin.jvm.functions.Function1;

import devmode.DevModeDetector;

import errors.DistributionException;

import executors.DirectExecutor;

import java.util.Objects;

import distribution.ActivityCallback;
import impl.ActivityTaskRunner;
import distribution.SignInStorageReader;
import impl.ReleaseIdentifier;
import impl.ScreenshotStore;
import distribution.SignInStorage;
import distribution.Operation;
import j2.Computation;

import deferred.ProviderHandler;
import deferred.ValueProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.referral.MultiTaskHandler;
import app.referral.OfferCaptureLambda;

import app.shift.ShiftMetaUtils;

import proxy.DistributionProxy;

import kotlin.jvm.internal.Intrinsics;

import settings.AppSettings;

public final class FeatureCallbackAdapter implements Factory, OnSuccessListener, SuccessContinuation, SignInStorageReader, Operation, Computation, ProviderHandler, ActivityResultCallback {
	public final int kind;
	public final Object target;

	@Override // impl.PreferenceReader
	public final Object read(SharedPreferences sharedPreferences) {
		((SignInStorage) this.target).context.getClass();
		// Dev mode reads a separate preference key, so the two flags are tracked apart; a missing
		// key reads as false.
		boolean isSignInEnabled = sharedPreferences.getBoolean(DevModeDetector.isEnabled() ? "firebase_app_distribution_signin_dev_mode" : "firebase_app_distribution_signin", false);
		return isSignInEnabled;
	}

	@Override // impl.StreamWriter
	public final void writeTo(OutputStream outputStream) throws IOException {
		// Writes the whole target array, which must be a byte[].
		outputStream.write((byte[]) this.target);
	}

	@Override // components.InstanceFactory
	public final Object create(ComponentSource container) {
		// Every kind returns target itself as a fixed
		// instance.
		switch (this.kind) {
			default:
				return this.target;
		}
	}

	@Override // com.google.android.gms.tasks.SuccessContinuation
	public final Task then(Object obj) throws DistributionException {
		Task forResult;
		Uri uri;
		// Kind 8 starts an activity-bound job, kinds 9 and 10 run a continuation on the activity,
		// kind 11 runs a consumer on it, and any other kind saves a screenshot.
		switch (this.kind) {
			case 8:
				String str = (String) obj;
				ActivityTaskRunner activityTaskRunner = (ActivityTaskRunner) this.target;
				activityTaskRunner.getClass();
				// The string result is bundled with the runner into a MultiTaskHandler. A kind 11
				// adapter receives it as its target and calls it once the runner's activity tasks
				// supply an activity.
				MultiTaskHandler multiTaskHandler = new MultiTaskHandler(4, activityTaskRunner, str);
				return activityTaskRunner.activityTasks.awaitActivity(null).onSuccessTask(DirectExecutor.INSTANCE, new FeatureCallbackAdapter(multiTaskHandler, 11));
			case 9:
				SuccessContinuation activityContinuation = (SuccessContinuation) this.target;
				try {
					forResult = activityContinuation.then((Activity) obj);
				} catch (Throwable th) {
					// Any throwable from the continuation becomes a failed Task holding a wrapped
					// DistributionException instead of escaping then().
					forResult = Tasks.forException(DistributionException.wrap(th));
				}
				return forResult;
			case 10:
				SuccessContinuation continuation = (SuccessContinuation) this.target;
				try {
					forResult = continuation.then((Activity) obj);
				} catch (Throwable th) {
					forResult = Tasks.forException(DistributionException.wrap(th));
				}
				return forResult;
			case 11:
				ActivityCallback activityConsumer = (ActivityCallback) this.target;
				Activity activity = (Activity) obj;
				try {
					activityConsumer.onActivity(activity);
					// A consumer that returns normally completes the Task with a null result.
					forResult = Tasks.forResult(null);
				} catch (Throwable th) {
					forResult = Tasks.forException(DistributionException.wrap(th));
				}
				return forResult;
			default:
				Bitmap bitmap = (Bitmap) obj;
				Context context = ((ScreenshotStore) this.target).context;
				// A null bitmap yields a Task with a null Uri and leaves any saved file untouched.
				if (bitmap == null) {
					uri = null;
				} else {
					context.deleteFile("com.google.firebase.appdistribution_feedback_screenshot.png");
					// Mode 0 is Context.MODE_PRIVATE, which keeps the file private to the app. The
					// stream is closed by try-with-resources, and an IOException is thrown from
					// then() as a DistributionException rather than returned as a failed Task.
					try (OutputStream bufferedOutputStream = new BufferedOutputStream(context.openFileOutput("com.google.firebase.appdistribution_feedback_screenshot.png", 0))) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
					} catch (IOException e) {
						throw new DistributionException("Failed to write screenshot to storage", 1, e);
					}
					// The Uri points at the saved file in the app's private files directory.
					uri = Uri.fromFile(context.getFileStreamPath("com.google.firebase.appdistribution_feedback_screenshot.png"));
				}
				return Tasks.forResult(uri);
		}
	}

	@Override // impl.ThrowingSupplier
	public final Object run() throws DistributionException {
		// Counts the zip entries, used only in the log line.
		long j = 0;
		ReleaseIdentifier releaseIdentifier = (ReleaseIdentifier) this.target;
		PackageInfo packageInfoOrThrow = ShiftMetaUtils.getPackageInfo(releaseIdentifier.context, 128);
		File file = new File(packageInfoOrThrow.applicationInfo.sourceDir);
		Locale locale = Locale.ENGLISH;
		// Cache key: APK path plus modification time
		String cacheKey = file.getAbsolutePath() + "." + file.lastModified();
		ConcurrentHashMap concurrentHashMap = releaseIdentifier.hashCache;
		// Hashing runs only on a cache miss. A changed APK path or modification time gives a new
		// key and therefore a fresh hash.
		if (!concurrentHashMap.containsKey(cacheKey)) {
			Log.d("ReleaseIdentifier", String.format("Calculating release id for %s (%d bytes)", file.getPath(), Long.valueOf(file.length())));
			long currentTimeMillis2 = System.currentTimeMillis();
			String hash = null;
			try {
				MessageDigest instance = MessageDigest.getInstance("SHA-256");
				ArrayList arrayList = new ArrayList();
				ZipFile zipFile = new ZipFile(file);
				try {
					// The hash covers the CRCs of all zip entries
					Enumeration<? extends ZipEntry> entries = zipFile.entries();
					while (entries.hasMoreElements()) {
						ZipEntry nextElement = entries.nextElement();
						j++;
						long crc = nextElement.getCrc();
						// Each CRC is written as 8 big-endian bytes. For example, a CRC of 0x1234
						// adds 00 00 00 00 00 00 12 34, so n entries feed 8n bytes to SHA-256 in
						// the zip's entry order.
						ByteBuffer allocate = ByteBuffer.allocate(8);
						allocate.putLong(crc);
						byte[] array = allocate.array();
						int length = array.length;
						int i = 0;
						while (i < length) {
							arrayList.add(Byte.valueOf(array[i]));
							i++;
						}
					}
				} finally {
					// The zip is closed even when reading an entry throws.
					zipFile.close();
				}
				byte[] digest = instance.digest(ReleaseIdentifier.toByteArray(arrayList));
				StringBuilder sb = new StringBuilder();
				int length2 = digest.length;
				for (int i2 = 0; i2 < length2; i2++) {
					// Each digest byte becomes two lowercase hex digits, for example 10 gives 0a
					// and -1 gives ff, so the 32-byte digest yields 64 characters.
					sb.append(String.format("%02x", Byte.valueOf(digest[i2])));
				}
				hash = sb.toString();
			} catch (IOException | NoSuchAlgorithmException e) {
				// On failure the hash stays null, so nothing is cached and the call ends in the
				// exception below.
				Log.d("ReleaseIdentifier", "id calculation failed for " + file.getPath());
			} finally {
				long currentTimeMillis = System.currentTimeMillis() - currentTimeMillis2;
				// Logs the timing whether hashing succeeded or not; on failure the hash prints as
				// null.
				Log.d("ReleaseIdentifier", String.format("Computed hash of %s (%d entries, %d ms elapsed): %s", file.getPath(), Long.valueOf(j), Long.valueOf(currentTimeMillis), hash));
			}
			if (hash != null) {
				concurrentHashMap.put(cacheKey, hash);
			}
		}
		// Reading back from the map also picks up a value cached by an earlier call under the same
		// key.
		String str4 = (String) concurrentHashMap.get(cacheKey);
		if (str4 != null && !str4.isEmpty()) {
			return str4;
		}
		// Reached when no usable hash is cached, for example when the APK could not be read.
		throw new DistributionException("Could not calculate hash of installed APK", 1);
	}

	@Override // inject.DeferredHandler
	public final void handle(ValueProvider valueProvider) {
		// Kind 18 checks that the provided value is non-null, then clears the proxy's delegate.
		// The default branch stores the provided FirebaseAppDistribution as the delegate.
		switch (this.kind) {
			case 18:
				DistributionProxy distributionProxy = (DistributionProxy) this.target;
				distributionProxy.getClass();
				Objects.requireNonNull(valueProvider.get());
				distributionProxy.delegate.set(null);
				return;
			case 19:
				Objects.requireNonNull(valueProvider.get());
				throw null;
			default:
				DistributionProxy distributionProxy2 = (DistributionProxy) this.target;
				distributionProxy2.getClass();
				// The cast throws ClassCastException if the provider yields another type.
				FirebaseAppDistribution distributionApi = (FirebaseAppDistribution) valueProvider.get();
				distributionProxy2.delegate.set(distributionApi);
				return;
		}
	}

	@Override // androidx.activity.result.ActivityResultCallback
	public final void onActivityResult(Object obj) {
		ActivityResult activityResult = (ActivityResult) obj;
		int i = MainActivity.stateCode;
		MainActivity mainActivity = (MainActivity) this.target;
		Intrinsics.checkNotNull(mainActivity, "this$0");
		// Clears the waiting flag and records the result time with elapsedRealtime, which keeps
		// counting through sleep and ignores wall-clock changes.
		mainActivity.awaitingResult = false;
		mainActivity.lastResultTime = SystemClock.elapsedRealtime();
		CaptureState captureState = CaptureState.INSTANCE;
		// compareAndSet clears the pending consent flag and logs only if the flag was still set,
		// so repeated results log at most once.
		if (CaptureState.consentPending.compareAndSet(true, false)) {
			Log.d("MediaProjectionData", "Pedido de consentimento conclu\u00eddo");
		}
		// A result code of -1 is Activity.RESULT_OK. Success also needs non-null result data,
		// because the capture service is started from it.
		if (activityResult.getResultCode() == -1) {
			Intent intent = activityResult.getData();
			if (intent != null) {
				// The grant is saved in CaptureState before the UI is updated and the service is
				// started.
				captureState.store(intent, activityResult.getResultCode());
				Toast.makeText(mainActivity, "Permiss\u00e3o concedida!", 0).show();
				mainActivity.setPermissionGranted(true);
				mainActivity.updateCaptureUi(true);
				mainActivity.onCaptureAllowed();
				// The service receives the result code and data as the extras result_code and
				// result_data. startForegroundService lets it be started as a foreground service.
				Intent intent2 = new Intent(mainActivity, ScreenCaptureService.class);
				intent2.putExtra("result_code", activityResult.getResultCode());
				intent2.putExtra("result_data", intent);
				ContextCompat.startForegroundService(mainActivity, intent2);
				return;
			}
		}
		// Reached on cancel, any other result code, or missing data: permission is marked denied
		// and capture is shown as inactive. Toast duration 0 is LENGTH_SHORT.
		Toast.makeText(mainActivity, "Permiss\u00e3o negada.", 0).show();
		mainActivity.setPermissionGranted(false);
		mainActivity.setCaptureActive(false);
		mainActivity.updateCaptureUi(false);
	}

	public FeatureCallbackAdapter(Object obj, int i) {
		this.kind = i;
		this.target = obj;
	}

	public FeatureCallbackAdapter(ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
		this.kind = 19;
		this.target = scheduledThreadPoolExecutor;
	}

	@Override // com.google.android.gms.tasks.OnSuccessListener
	public final void onSuccess(Object obj) {
		AtomicBoolean atomicBoolean;
		// Kinds 2 to 5 pass the result to a Function1. Kind 22 and any other kind pass it to an
		// OfferCaptureLambda.
		switch (this.kind) {
			case 2:
				((Function1) this.target).invoke(obj);
				return;
			case 3:
				((Function1) this.target).invoke(obj);
				return;
			case 4:
				((Function1) this.target).invoke(obj);
				return;
			case 5:
				((Function1) this.target).invoke(obj);
				return;
			case 22:
				atomicBoolean = ScreenCaptureService.running;
				((OfferCaptureLambda) this.target).invoke(obj);
				return;
			default:
				atomicBoolean = ScreenCaptureService.running;
				((OfferCaptureLambda) this.target).invoke(obj);
				return;
		}
	}
}
