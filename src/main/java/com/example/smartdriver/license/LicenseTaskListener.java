package com.example.smartdriver.license;

import callbacks.Callback0;
import callbacks.Callback1;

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

import holder.RepositoryHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import node.BlankNode;
import node.DataNode;
import node.IndexedDataNode;

import query.QueryKey;

import snapshot.ValueQuery;
import snapshot.ValueSnapshot;

import sync.DataRepository;
import sync.QueryTag;
import sync.SyncEngine;
import sync.SyncOperation;

import tester.TesterClient;
import tester.TesterJob;
import tester.UploadHttpClient;

import convert.MathUtils;

/**
 * One listener class serving three unrelated callbacks; what each field holds depends on which
 * callback is invoked, so the casts in each method fix the types the constructor arguments must
 * have.
 */
public final class LicenseTaskListener implements OnFailureListener, TesterJob, OnCompleteListener {
    public final Object appId;
    public final Object context;
    public final Object fileName;
    public final Object payload;
    public final Object service;

    /**
     * Arguments map in order to service, context, appId, fileName, payload; note the second goes
     * to context and the third to appId.
     */
    public LicenseTaskListener(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        this.service = obj;
        this.context = obj2;
        this.appId = obj3;
        this.fileName = obj4;
        this.payload = obj5;
    }

    /**
     * Upload form for run: uploadContext lands in context and name in appId, the reverse of their
     * parameter order.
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
        String path = String.format("upload/v1alpha/%s:uploadArtifact?type=SCREENSHOT", formatArgs);
        UploadHttpClient http = client.http;
        HashMap headers = new HashMap();
        ContentResolver contentResolver = http.context.getContentResolver();
        // Sends the screenshot as a single raw body, with the file name carried in a header
        // instead of a multipart part.
        headers.put("X-Goog-Upload-Protocol", "raw");
        headers.put("X-Goog-Upload-File-Name", (String) this.fileName);
        http.sendUpload("Uploading screenshot", path, token, (String) this.context, headers, new MultiTaskHandler(11, contentResolver, (Uri) this.payload));
        return name;
    }

    @Override
    public void onComplete(Task task) {
        RepositoryHolder holder = (RepositoryHolder) this.service;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.context;
        // The source may already be settled, and setting a result twice on a TaskCompletionSource
        // throws, so a late completion is ignored.
        if (!taskCompletionSource.getTask().isComplete()) {
            if (!task.isSuccessful()) {
                // A failed fetch still completes with the cached snapshot when it holds a value.
                ValueSnapshot cached = (ValueSnapshot) this.appId;
                if (cached.hasValue()) {
                    taskCompletionSource.setResult(cached);
                } else {
                    Exception exception = task.getException();
                    // A failed task must carry an exception; a null one throws here instead of
                    // settling the source with null.
                    Objects.requireNonNull(exception);
                    taskCompletionSource.setException(exception);
                }
            } else {
                DataNode node = MathUtils.toNode(task.getResult(), BlankNode.EMPTY);
                ValueQuery query = (ValueQuery) this.fileName;
                QueryKey key = query.key();
                DataRepository repository = (DataRepository) holder.repository;
                // The fetching flag for this key stays set only while the fetched node is applied
                // and the result is produced.
                repository.setFetching(key, true);
                List events;
                // A query covering all data overwrites the whole path; any other query is applied
                // as a tagged write limited to that query.
                if (key.params.coversAll()) {
                    events = repository.syncEngine.applyOverwrite(key.path, node);
                } else {
                    SyncEngine engine = repository.syncEngine;
                    QueryTag tag = engine.tagFor(key);
                    SyncOperation operation = new SyncOperation(engine, tag, key.path, node, 1);
                    events = (List) engine.storage.runTransaction(operation);
                }
                ((DataRepository) this.payload).postEvents(events);
                taskCompletionSource.setResult(new ValueSnapshot(new ValueQuery(query.repository, query.path), new IndexedDataNode(node, query.key().params.index)));
                repository.setFetching(key, false);
            }
        }
    }

    @Override
    public void onFailure(Exception exc) {
        FirebaseLicenseService.onRequestFailure(
            (Callback1) this.service,
            (Context) this.context,
            (String) this.appId,
            (String) this.fileName,
            (Callback0) this.payload,
            exc);
    }
}
