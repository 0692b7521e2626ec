/*
 * Runs heartbeat work on an executor while holding the controller's lock. Kind 0 drains every
 * stored heartbeat and returns it as an encoded payload string. Any other kind stores one
 * heartbeat for the current time and user agent.
 */
package heartbeat;

import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import useragent.LibraryVersionRegistry;
import useragent.UserAgentSource;

public final class HeartBeatWorker implements Callable {
	public final int kind;
	public final HeartBeatController controller;

	@Override // java.util.concurrent.Callable
	public final Object call() throws IOException, JSONException {
		switch (this.kind) {
			case 0:
				HeartBeatController heartBeatController = this.controller;
				// Both branches lock the controller, so a heartbeat recorded by this class cannot
				// land between this branch's read and its delete.
				synchronized (heartBeatController) {
					HeartBeatStorage heartBeatStorage = (HeartBeatStorage) heartBeatController.storage.get();
					ArrayList c = heartBeatStorage.getAllHeartBeats();
					// Storage is emptied right after it is read, so the next drain starts from
					// heartbeats stored after this one.
					heartBeatStorage.deleteAll();
					JSONArray jSONArray = new JSONArray();
					for (int i = 0; i < c.size(); i++) {
						HeartBeatResult heartBeatResult = (HeartBeatResult) c.get(i);
						JSONObject jSONObject = new JSONObject();
						jSONObject.put("agent", heartBeatResult.userAgent);
						// Each entry looks like {"agent": userAgent, "dates": [...]}, and all
						// entries sit under "heartbeats" next to "version": "2".
						jSONObject.put("dates", new JSONArray(heartBeatResult.usedDates));
						jSONArray.put(jSONObject);
					}
					JSONObject jSONObject2 = new JSONObject();
					jSONObject2.put("heartbeats", jSONArray);
					jSONObject2.put("version", "2");
					// Payload is gzipped JSON, Base64 encoded (flags 11: URL-safe, no padding, no wrap)
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					// The gzip stream writes into the Base64 stream, which writes into the buffer.
					// Try-with-resources closes gzip first, then Base64, flushing the gzip trailer
					// and the final Base64 bytes before the buffer is read.
					try (Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11);
							OutputStream gZIPOutputStream = new GZIPOutputStream(base64OutputStream)) {
						gZIPOutputStream.write(jSONObject2.toString().getBytes("UTF-8"));
					}
					// Base64 output is ASCII, so reading it as UTF-8 gives the same characters.
					return byteArrayOutputStream.toString("UTF-8");
				}
			default:
				HeartBeatController heartBeatController2 = this.controller;
				synchronized (heartBeatController2) {
					HeartBeatStorage heartBeatStorage2 = (HeartBeatStorage) heartBeatController2.storage.get();
					long currentTimeMillis = System.currentTimeMillis();
					UserAgentSource userAgentSource = (UserAgentSource) heartBeatController2.provider.get();
					LibraryVersionRegistry registry = userAgentSource.registry;
					Set unmodifiableCollection;
					HashSet hashSet = (HashSet) registry.versions;
					// The registry's set is wrapped while holding that set's lock.
					synchronized (hashSet) {
						unmodifiableCollection = Collections.unmodifiableSet(hashSet);
					}
					String str2 = userAgentSource.userAgent;
					// With registered versions, the agent becomes userAgent, a space, then the
					// formatted set; with none, it stays the bare userAgent.
					if (!unmodifiableCollection.isEmpty()) {
						StringBuilder sb = new StringBuilder(str2);
						sb.append(' ');
						HashSet hashSet2 = (HashSet) registry.versions;
						synchronized (hashSet2) {
							unmodifiableCollection = Collections.unmodifiableSet(hashSet2);
						}
						str2 = sb.append(UserAgentSource.format(unmodifiableCollection)).toString();
					}
					// One entry is stored per call, stamped with the current wall-clock time.
					heartBeatStorage2.storeHeartBeat(str2, currentTimeMillis);
				}
				// The recording branch has no result, so the Callable yields null.
				return null;
		}
	}

	public HeartBeatWorker(HeartBeatController heartBeatController, int i) {
		this.kind = i;
		this.controller = heartBeatController;
	}
}
