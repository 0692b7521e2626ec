/*
 * Overlay entry for a text alert with an id, a title and a body; AdviceCardView2 renders it as an
 * info card. Equality compares all three fields, using a null-safe check for title and body.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;

public final class AlertItem extends OverlayItem {
    public final long alertId;
    public final String body;
    public final String title;

    public AlertItem(long id, String title, String body) {
        this.alertId = id;
        this.title = title;
        this.body = body;
    }

    @Override
    public long getId() {
        return this.alertId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlertItem)) {
            return false;
        }
        AlertItem alertItem = (AlertItem) obj;
        if (this.alertId != alertItem.alertId || !Intrinsics.areEqual(this.title, alertItem.title) || !Intrinsics.areEqual(this.body, alertItem.body)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Built from the same three fields that equals compares, so equal alerts share a hash.
        return this.body.hashCode() + HashUtils.combine(Long.hashCode(this.alertId) * 31, 31, this.title);
    }

    public String toString() {
        return "Alert(id=" + this.alertId + ", title=" + this.title + ", body=" + this.body + ")";
    }
}
