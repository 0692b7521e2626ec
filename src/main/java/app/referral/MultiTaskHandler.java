/*
 * Bundles many unrelated one-shot callbacks into one class: a constructor stores an integer kind
 * plus two context objects, and most callback methods switch on kind to decide how to cast first
 * and second and what to do. The paths cover streaming content, launching browser or store
 * activities, component factories, ID-token listener registration, task completion for referral,
 * payment and screen capture, and chaining distribution and feedback tasks. writeTo, onFailure and
 * run ignore kind entirely. A kind paired with the wrong method or wrong objects fails with
 * ClassCastException at a cast.
 */
package app.referral;

import helpers.SegmentSource;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Trace;
import android.util.Log;

import androidx.core.content.ContextCompat;

import appcore.AppHandle;

import authinternal.AuthProvider;
import authinternal.RefreshScheduler;
import authinternal.TokenRefresher;

import com.example.smartdriver.ScreenCaptureService;
import com.example.smartdriver.license.LicenseTaskListener;
import com.example.smartdriver.utils.OfferData;
import com.example.smartdriver.utils.OfferPipeline;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.appdistribution.AppDistributionRelease;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import components.ComponentDef;
import components.Factory;

import container.ComponentSource;

import deferred.ProviderHandler;
import deferred.ValueProvider;

import distribution.ActivityCallback;
import distribution.BundleUpdater;
import distribution.Operation;
import distribution.ProgressContinuation;
import distribution.Registry;
import distribution.ReleaseQuery;
import distribution.ReleaseRecord;
import distribution.Routine;
import distribution.SignInManager;
import distribution.TesterAppInfo;
import distribution.UpdateForwarder;
import distribution.UpdatePresenter;
import distribution.UpdateProgress;
import distribution.UpdateTask;

import errors.DistributionException;

import executors.DirectExecutor;

import idtoken.IdTokenCallback;

import listeners.TokenListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import payment.api.PaymentClient;
import platform.AuthToken;
import platform.VersionInfo;
import shift.ActionRunnable;
import shift.SubscriptionPaymentCallback;
import tester.TesterClient;
import util.Results;
import versions.VersionSource;

public final class MultiTaskHandler implements OnCompleteListener, Factory, ActivityCallback, SuccessContinuation, OnSuccessListener, Operation, Routine, ProviderHandler, OnFailureListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiTaskHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Shortcut for the kind 0 token path in onComplete, where first receives failures and second
     * receives the token.
     */
    public MultiTaskHandler(Function1 resultCallback, Function1 tokenCallback) {
        this.kind = 0;
        this.first = resultCallback;
        this.second = tokenCallback;
    }

    // copies the content behind the URI into the given stream
    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // first must be the ContentResolver and second the Uri; the input stream is closed by
        // try-with-resources, while the output stream stays open for the caller.
        try (InputStream inputStream = ((ContentResolver) this.first).openInputStream((Uri) this.second)) {
            byte[] buffer = new byte[8192];
            while (true) {
                // read returns the count actually filled, which can be fewer than 8192, so only
                // that many bytes are written; -1 marks the end of the content.
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        }
    }

    @Override
    public void onActivity(Activity activity) {
        // Kind 4 opens the URL held in second through a VIEW intent; every other kind starts
        // tester sign-in in a browser, with second placed in the installations segment of the URL.
        switch (this.kind) {
            case 4:
                BundleUpdater updater = (BundleUpdater) this.first;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse((String) this.second));
                intent.addFlags(268435456);
                Log.i("AabUpdater", "Redirecting to play");
                activity.startActivity(intent);
                // Progress is reported and redirected set only after startActivity returns, so a
                // launch that throws leaves the update task untouched.
                UpdateProgress progress = new UpdateProgress(-1L, -1L, 7);
                UpdateTask updateTask = updater.updateTask;
                updateTask.updateProgress(progress);
                updater.redirected = true;
                return;
            default:
                SignInManager signInManager = (SignInManager) this.first;
                Context context = signInManager.context;
                String appId = signInManager.settings.appId;
                String appName;
                try {
                    // A failure reading the label falls back to an empty name, so the sign-in URL
                    // is still built and opened.
                    appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                } catch (Exception e) {
                    Log.e("TesterSignInManager", "Unable to retrieve App name", e);
                    appName = "";
                }
                String packageName = context.getPackageName();
                // The URL embeds the settings app id, the value in second, the app label and the
                // package name.
                Uri parse = Uri.parse(new StringBuilder("https://appdistribution.firebase.google.com/pub/testerapps/").append(appId).append("/installations/")
                        .append((String) this.second).append("/buildalerts?appName=").append(appName)
                        .append("&packageName=").append(packageName).append("&newRedirectScheme=true").toString());
                Log.i("TesterSignInManager", "Opening sign in flow in browser at " + parse);
                Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage("com.android.chrome");
                // Custom Tabs are used only when Chrome resolves the Custom Tabs service; with no
                // match or a null list, a plain VIEW intent goes to any handler for the URL.
                List<ResolveInfo> queryIntentServices = context.getPackageManager().queryIntentServices(serviceIntent, 0);
                if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                    Intent customTabIntent = new Intent("android.intent.action.VIEW");
                    // A freshly built intent has no extras, so this branch always runs and a null
                    // binder is stored under the session key.
                    if (!customTabIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                        Bundle bundle = new Bundle();
                        bundle.putBinder("android.support.customtabs.extra.SESSION", null);
                        customTabIntent.putExtras(bundle);
                    }
                    customTabIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                    customTabIntent.putExtras(new Bundle());
                    customTabIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
                    customTabIntent.addFlags(268435456);
                    customTabIntent.setData(parse);
                    ContextCompat.startActivity(activity, customTabIntent, null);
                } else {
                    Intent browserIntent = new Intent("android.intent.action.VIEW", parse);
                    browserIntent.addFlags(268435456);
                    activity.startActivity(browserIntent);
                }
                // signInStarted is set on both the Custom Tabs and plain browser paths, after the
                // activity launch.
                signInManager.signInStarted = true;
                return;
        }
    }

    @Override
    public Object create(ComponentSource source) {
        // Kind 1 builds a VersionInfo labeled with first from a value read off the Context; any
        // other kind delegates to the ComponentDef in second inside a trace section named by
        // first.
        switch (this.kind) {
            case 1:
                Context context = (Context) source.get(Context.class);
                String value;
                // The VersionSource kind picks the value: 3 gives targetSdkVersion as text, e.g.
                // "34", 4 gives minSdkVersion, 5 gives a form-factor tag, and anything else gives
                // the installer package passed through safeValue, or an empty string when none is
                // recorded.
                switch (((VersionSource) this.second).kind) {
                    case 3: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        value = applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
                        break;
                    }
                    case 4: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        value = applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";
                        break;
                    }
                    case 5:
                        // Features are checked in the order tv, watch, auto, embedded, so the
                        // first match wins; a device with none of them yields an empty string.
                        value = context.getPackageManager().hasSystemFeature("android.hardware.type.television") ? "tv"
                                : context.getPackageManager().hasSystemFeature("android.hardware.type.watch") ? "watch"
                                : context.getPackageManager().hasSystemFeature("android.hardware.type.automotive") ? "auto"
                                : context.getPackageManager().hasSystemFeature("android.hardware.type.embedded") ? "embedded" : "";
                        break;
                    default: {
                        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        value = installerPackageName != null ? FirebaseCommonRegistrar.safeValue(installerPackageName) : "";
                        break;
                    }
                }
                return new VersionInfo((String) this.first, value);
            default:
                String sectionName = (String) this.first;
                ComponentDef entry = (ComponentDef) this.second;
                try {
                    // endSection in finally closes the trace section even when the wrapped factory
                    // throws, keeping begin and end calls paired.
                    Trace.beginSection(sectionName);
                    return entry.factory.create(source);
                } finally {
                    Trace.endSection();
                }
        }
    }

    @Override
    public void handle(ValueProvider provider) {
        // Kind 13 fans the provider out to two handlers, first then second; other kinds register
        // an ID-token listener on FirebaseAuth and keep its refresh scheduler in step with the
        // listener count.
        switch (this.kind) {
            case 13:
                ((ProviderHandler) this.first).handle(provider);
                ((ProviderHandler) this.second).handle(provider);
                return;
            default:
                ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) this.first;
                IdTokenCallback callback = (IdTokenCallback) this.second;
                AuthProvider authProvider = (AuthProvider) provider.get();
                TokenListener tokenListener = new TokenListener(executor, callback);
                FirebaseAuth firebaseAuth = (FirebaseAuth) authProvider;
                // The listener is added before the size is read below, so the count already
                // includes it.
                firebaseAuth.c.add(tokenListener);
                RefreshScheduler scheduler;
                // The scheduler is created lazily under the FirebaseAuth monitor so concurrent
                // callers share one instance; checkNotNull fails fast if the app handle is
                // missing.
                synchronized (firebaseAuth) {
                    if (firebaseAuth.r == null) {
                        AppHandle app = firebaseAuth.a;
                        com.google.android.gms.common.internal.Preconditions.checkNotNull(app);
                        firebaseAuth.r = new RefreshScheduler(app);
                    }
                    scheduler = firebaseAuth.r;
                }
                int size = firebaseAuth.c.size();
                // Only transitions act: going from zero recorded listeners to some schedules a
                // refresh unless suspended, and dropping to zero cancels the pending refresh task.
                // E.g. the first listener gives size 1 with listenerCount 0, so listenerCount
                // becomes 1 and a refresh is scheduled.
                if (size > 0 && scheduler.listenerCount == 0) {
                    scheduler.listenerCount = size;
                    if (scheduler.listenerCount > 0 && !scheduler.suspended) {
                        scheduler.refresher.schedule();
                    }
                } else if (size == 0 && scheduler.listenerCount != 0) {
                    TokenRefresher refresher = scheduler.refresher;
                    refresher.handler.removeCallbacks(refresher.refreshTask);
                }
                scheduler.listenerCount = size;
                return;
        }
    }

    @Override
    public void onComplete(Task task) {
        // token is shared by the two token paths and stays null when the task failed or carried no
        // result.
        String token = null;
        switch (this.kind) {
            case 0:
                Function1 resultCallback = (Function1) this.first;
                Function1 tokenCallback = (Function1) this.second;
                // Kind 0: only a successful task with a non-blank token reaches the token
                // callback, run on the ReferralApi executor via DispatchRunnable; a failed task, a
                // null token or a blank one such as "  " sends an authentication_failed failure to
                // the result callback instead.
                GetTokenResult reportSummary = task.isSuccessful() ? (GetTokenResult) task.getResult() : null;
                if (reportSummary != null) {
                    token = reportSummary.getToken();
                }
                if (task.isSuccessful() && token != null && !StringsKt.isBlank(token)) {
                    DispatchRunnable action = new DispatchRunnable(token, tokenCallback);
                    ReferralApi.INSTANCE.getExecutor().execute(action);
                } else {
                    Object failure = ResultKt.createFailure(new IllegalStateException("authentication_failed"));
                    ((Function1) resultCallback).invoke(Results.box(failure));
                }
                return;
            case 3:
                // Kind 3 hands the pipeline in first the bitmap in second together with the
                // finished task.
                OfferPipeline.onTaskComplete((OfferPipeline) this.first, (Bitmap) this.second, task);
                return;
            case 16:
                Bitmap bitmap = (Bitmap) this.first;
                ScreenCaptureService screenCaptureService = (ScreenCaptureService) this.second;
                try {
                    // Kind 16 recycles the bitmap unless already recycled and swallows any
                    // exception from that, so the capture flag is still cleared afterward,
                    // whatever the task outcome.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                }
                screenCaptureService.captureInProgress.set(false);
                return;
            case 17:
                Ref.BooleanRef booleanRef = (Ref.BooleanRef) this.first;
                ScreenCaptureService captureService = (ScreenCaptureService) this.second;
                // Kind 17 clears the capture flag only when the shared boolean in first is still
                // false.
                if (!booleanRef.element) {
                    captureService.captureInProgress.set(false);
                }
                return;
            default:
                SubscriptionPaymentCallback callback = (SubscriptionPaymentCallback) this.first;
                String request = (String) this.second;
                // The default kind mirrors kind 0 for a payment request: a usable token runs an
                // ActionRunnable with the request from second on the PaymentClient executor,
                // otherwise the callback in first receives an authentication_failed failure.
                GetTokenResult summary = task.isSuccessful() ? (GetTokenResult) task.getResult() : null;
                if (summary != null) {
                    token = summary.getToken();
                }
                if (task.isSuccessful() && token != null && !StringsKt.isBlank(token)) {
                    ActionRunnable action = new ActionRunnable(request, token, callback, 15);
                    PaymentClient.executor.execute(action);
                } else {
                    Object failure = ResultKt.createFailure(new IllegalStateException("authentication_failed"));
                    callback.invoke(Results.box(failure));
                }
                return;
        }
    }

    @Override
    public void onFailure(Exception exception) {
        // When the task fails, the offer in second is still passed to validateAndSaveOffer on the
        // service in first.
        ScreenCaptureService screenCaptureService = (ScreenCaptureService) this.first;
        OfferData offerData = (OfferData) this.second;
        screenCaptureService.validateAndSaveOffer(offerData);
    }

    @Override
    public void onSuccess(Object obj) {
        // Kind 7 converts the ReleaseRecord result and shows it on the Activity in second; other
        // kinds run the continuation in second and forward the outcome of the task it returns to
        // the UpdateTask in first.
        switch (this.kind) {
            case 7:
                ReleaseRecord releaseRecord = (ReleaseRecord) obj;
                UpdatePresenter presenter = (UpdatePresenter) this.first;
                AppDistributionRelease releaseInfo = releaseRecord.toRelease();
                presenter.present((Activity) this.second, releaseInfo);
                return;
            default:
                UpdateTask targetTask = (UpdateTask) this.first;
                ProgressContinuation continuation = (ProgressContinuation) this.second;
                try {
                    // Any Throwable from the continuation or from attaching the forwarders fails
                    // the target task with a wrapped DistributionException instead of propagating.
                    UpdateTask nextTask = continuation.then(obj);
                    DirectExecutor directExecutor = DirectExecutor.INSTANCE;
                    nextTask.addListener(directExecutor, new UpdateForwarder(targetTask, 2));
                    nextTask.addOnSuccessListener(directExecutor, new UpdateForwarder(targetTask, 3)).addOnFailureListener(directExecutor, new UpdateForwarder(targetTask, 1));
                } catch (Throwable th) {
                    targetTask.fail(DistributionException.wrap(th));
                }
                return;
        }
    }

    @Override
    public Object run() {
        return ((Registry) this.first).resolve((Class) this.second);
    }

    @Override
    public Task then(Object obj) throws DistributionException {
        // Kind 5 uploads feedback text with an optional screenshot, kind 6 presents the release in
        // second on the Activity it receives, and other kinds turn two combined results into a
        // release query.
        switch (this.kind) {
            case 5:
                String str = (String) obj;
                SegmentSource segmentSource = (SegmentSource) this.first;
                Uri uri = (Uri) this.second;
                if (uri == null) {
                    // With no screenshot URI the text is returned unchanged as a completed task
                    // and nothing is submitted.
                    return Tasks.forResult(str);
                }
                // Only file and content schemes are accepted; any other scheme becomes a failed
                // task rather than a thrown exception.
                if (!uri.getScheme().equals("file") && !uri.getScheme().equals("content")) {
                    return Tasks.forException(new DistributionException(String.format("Screenshot URI '%s' was not a content or file URI. Not starting feedback.", uri), 1));
                }
                boolean isFile = uri.getScheme().equals("file");
                ContentResolver resolver = (ContentResolver) segmentSource.resolver;
                String contentType = null;
                if (isFile) {
                    String lastPathSegment = uri.getLastPathSegment();
                    // File URIs get a type from the extension, which endsWith matches
                    // case-sensitively: "shot.png" yields image/png, while "shot.JPG" matches
                    // nothing and falls to the PNG default below.
                    if (lastPathSegment.endsWith(".jpg") || lastPathSegment.endsWith(".jpeg")) {
                        contentType = "image/jpeg";
                    } else if (lastPathSegment.endsWith(".png")) {
                        contentType = "image/png";
                    }
                } else if (uri.getScheme().equals("content")) {
                    contentType = resolver.getType(uri);
                }
                if (contentType == null) {
                    Log.w("FeedbackSender", String.format("Could not get content type for URI %s. Assuming PNG.", uri));
                    contentType = "image/png";
                }
                String fileName;
                if (uri.getScheme().equals("file")) {
                    fileName = uri.getLastPathSegment();
                } else {
                    // Content URIs take the display name from the first row; a null cursor or any
                    // query error falls back to a name derived from the content type.
                    try (Cursor cursor = resolver.query(uri, new String[]{"_display_name"}, null, null, null)) {
                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndex("_display_name");
                            cursor.moveToFirst();
                            fileName = cursor.getString(columnIndex);
                        } else {
                            Log.w("FeedbackSender", String.format("Unable to get filename from URI '%s', using content type", uri));
                            fileName = SegmentSource.fileNameFor(contentType);
                        }
                    } catch (Exception e) {
                        Log.e("FeedbackSender", String.format("Error getting filename from URI '%s', using content type", uri), e);
                        fileName = SegmentSource.fileNameFor(contentType);
                    }
                }
                TesterClient client = (TesterClient) segmentSource.client;
                return client.submit(new LicenseTaskListener(client, str, fileName, contentType, uri));
            case 6:
                return ((UpdatePresenter) this.first).present((Activity) obj, (AppDistributionRelease) this.second);
            default:
                List list = (List) obj;
                TesterClient apiClient = (TesterClient) this.first;
                // The list must hold exactly two results, a String then an AuthToken; any other
                // size throws a DistributionException.
                if (list.size() != 2) {
                    throw new DistributionException("Expected 2 task results, got " + list.size(), 1);
                }
                String first = (String) list.get(0);
                AuthToken authToken = (AuthToken) list.get(1);
                ReleaseQuery query = new ReleaseQuery((TesterAppInfo) this.second, first, authToken);
                // The query runs on the client's executor through Tasks.call, so the returned task
                // completes with the query's result.
                return Tasks.call(apiClient.executor, query);
        }
    }
}
