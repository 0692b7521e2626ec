/*
 * Pairs a user agent string with the list of dates it was used on. Equality, hashing and the text
 * form are all based on both fields.
 */
package heartbeat;

import java.util.ArrayList;

public final class HeartBeatResult {
	public final String userAgent;
	public final ArrayList usedDates;

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof HeartBeatResult)) {
			return false;
		}
		HeartBeatResult heartBeatResult = (HeartBeatResult) obj;
		if (this.userAgent.equals(heartBeatResult.userAgent) && this.usedDates.equals(heartBeatResult.usedDates)) {
			return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Mixing both field hashes keeps hashCode consistent with equals: equal results give equal
		// hashes.
		return ((this.userAgent.hashCode() ^ 1000003) * 1000003) ^ this.usedDates.hashCode();
	}

	@Override
	public final String toString() {
		return "HeartBeatResult{userAgent=" + this.userAgent + ", usedDates=" + this.usedDates + "}";
	}

	public HeartBeatResult(String str, ArrayList arrayList) {
		// A null user agent is rejected at construction; the date list is not checked.
		if (str != null) {
			this.userAgent = str;
			this.usedDates = arrayList;
			return;
		}
		throw new NullPointerException("Null userAgent");
	}
}
