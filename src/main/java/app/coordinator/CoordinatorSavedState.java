/*
 * Saves child view states in a SparseArray keyed by view id. It flattens the array into a Parcel
 * as a count, an id array and a parallel parcelable array, and the Parcel constructor reads them
 * back in that same order.
 */
package app.coordinator;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import parcels.ParcelableFactory;
import viewstate.SavedStateBase;

/**
 * Saved state holding the states of the child views, keyed by view id.
 */
public final class CoordinatorSavedState extends SavedStateBase {
    public static final Parcelable.Creator<CoordinatorSavedState> CREATOR = new ParcelableFactory(9);

    public SparseArray childStates;

    public CoordinatorSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // The read order (count, ids, states) must mirror writeToParcel; the ids array is sized
        // from the count so readIntArray meets a matching length.
        final int size = source.readInt();
        int[] ids = new int[size];
        source.readIntArray(ids);
        Parcelable[] childStates = source.readParcelableArray(loader);
        this.childStates = new SparseArray(size);
        for (int i = 0; i < size; i++) {
            this.childStates.append(ids[i], childStates[i]);
        }
    }

    public CoordinatorSavedState(Parcelable source) {
        super(source);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null map, as left by the Parcelable constructor, is written as size 0 followed by two
        // empty arrays.
        final int size = childStates != null ? childStates.size() : 0;
        dest.writeInt(size);
        int[] ids = new int[size];
        Parcelable[] childStates = new Parcelable[size];
        for (int i = 0; i < size; i++) {
            ids[i] = this.childStates.keyAt(i);
            childStates[i] = (Parcelable) this.childStates.valueAt(i);
        }
        dest.writeIntArray(ids);
        dest.writeParcelableArray(childStates, flags);
    }
}
