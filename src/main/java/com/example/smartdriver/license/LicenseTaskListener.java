package com.example.smartdriver.license;

import app.referral.MultiTaskHandler;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

import tester.TesterClient;
import tester.TesterJob;
import tester.UploadHttpClient;

/**
 * The screenshot upload of a tester's feedback, run for the signed-in tester. (The first commit's
 * form also held a Realtime Database fetch listener and a licence failure callback; their
 * library internals and lambda are not in the build.)
 */
public final class LicenseTaskListener implements TesterJob {
    public final Object appId;
    public final Object context;
    public final Object fileName;
    public final Object payload;
    public final Object service;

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
}
