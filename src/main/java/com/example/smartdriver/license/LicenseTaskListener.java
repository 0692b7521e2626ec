/*
 * Holds five untyped slots that three roles read differently. As a TesterJob it uploads a
 * screenshot through a TesterClient; as a completion listener it settles a TaskCompletionSource;
 * as a failure listener it hands the slots to FirebaseLicenseService.onRequestFailure. Each role
 * casts the slots when used, so the constructor and arguments must match the role the instance
 * fills.
 */
package com.example.smartdriver.license;

import callbacks.Callback0;
import callbacks.Callback1;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.referral.MultiTaskHandler;
import settings.AppSettings;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import com.google.firebase.database.DataSnapshot;

import tester.TesterClient;
import tester.TesterJob;
import tester.UploadHttpClient;

public final class LicenseTaskListener implements OnFailureListener, TesterJob, OnCompleteListener {
    public final Object appId;
    public final Object context;
    public final Object fileName;
    public final Object payload;
    public final Object service;

    /**
     * For completion use, obj2 must be the TaskCompletionSource and obj3 the cached DataSnapshot;
     * for failure use, the arguments are a Function1, a Context, two Strings and a Function0, in
     * that order.
     */
    public LicenseTaskListener(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        this.service = obj;
        this.context = obj2;
        this.appId = obj3;
        this.fileName = obj4;
        this.payload = obj5;
    }

    /**
     * Argument order differs from the slot order: name goes to appId and the upload context string
     * to context, and run reads both back.
     */
    public LicenseTaskListener(TesterClient client, String name, String uploadFileName, String uploadContext, Uri uri) {
        this.service = client;
        this.appId = name;
        this.fileName = uploadFileName;
        this.context = uploadContext;
        this.payload = uri;
    }

    @Override
    public Object run(String id, String token) {
        TesterClient client = (TesterClient) this.service;
        String name = (String) this.appId;
        Log.v("TesterApiClient", "Uploading screenshot for feedback: " + name);
        Object[] formatArgs = {name};
        // With name "abc", the path becomes "upload/v1alpha/abc:uploadArtifact?type=SCREENSHOT".
        String path = String.format("upload/v1alpha/%s:uploadArtifact?type=SCREENSHOT", formatArgs);
        UploadHttpClient http = client.http;
        HashMap headers = new HashMap();
        ContentResolver contentResolver = http.context.getContentResolver();
        headers.put("X-Goog-Upload-Protocol", "raw");
        headers.put("X-Goog-Upload-File-Name", (String) this.fileName);
        http.sendUpload("Uploading screenshot", path, token, (String) this.context, headers, new MultiTaskHandler(11, contentResolver, (Uri) this.payload));
        return name;
    }

    @Override
    public void onComplete(Task task) {
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.context;
        // A source that has already completed is left alone, since setResult or setException on a
        // finished TaskCompletionSource throws IllegalStateException.
        if (!taskCompletionSource.getTask().isComplete()) {
            if (!task.isSuccessful()) {
                // A failed fetch still completes with the cached snapshot when it holds a value.
                DataSnapshot cached = (DataSnapshot) this.appId;
                if (cached.exists()) {
                    taskCompletionSource.setResult(cached);
                } else {
                    Exception exception = task.getException();
                    // If the failed task carries no exception, this throws NullPointerException
                    // inside the listener and the source stays unset.
                    Objects.requireNonNull(exception);
                    taskCompletionSource.setException(exception);
                }
            }
            // A successful fetch is left out: applying it needs the database's sync engine, which
            // the Realtime Database stand-in does not have.
        }
    }

    @Override
    public void onFailure(Exception exc) {
        FirebaseLicenseService.onRequestFailure(
            (Function1) this.service,
            (Context) this.context,
            (String) this.appId,
            (String) this.fileName,
            (Function0) this.payload,
            exc);
    }
}
