/*
 * Records a heartbeat off the calling thread. sendHeartbeat checks for registered components and
 * an unlocked user, then runs a kind 1 HeartBeatWorker on the executor, which stores the current
 * user agent and time through the storage provider.
 */
package heartbeat;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.Executor;

import os.UserUnlockCheck;

public final class HeartBeatController implements HeartBeatReporter, HeartBeatStatus {
	public final Context context;
	public final Executor executor;
	public final Set components;
	public final inject.ValueProvider provider;
	public final ComponentProvider storage;

	public final void sendHeartbeat() {
		// With an empty component set or a locked user, nothing is recorded.
		if (this.components.size() <= 0) {
			Tasks.forResult(null);
			return;
		}
		if (!UserUnlockCheck.isUnlocked(this.context)) {
			Tasks.forResult(null);
			return;
		}
		Tasks.call(this.executor, new HeartBeatWorker(this, 1));
	}

	public HeartBeatController(Context context, String str, Set set, inject.ValueProvider valueProvider, Executor executor) {
		// Storage is held as a kind 0 provider, so a HeartBeatStorage is built from context and
		// str only when a worker asks for it.
		ComponentProvider componentProvider = new ComponentProvider(0, context, str);
		this.storage = componentProvider;
		this.components = set;
		this.executor = executor;
		this.provider = valueProvider;
		this.context = context;
	}
}
