/*
 * Saved view state that carries a map of named Bundles in addition to the parent state.
 * writeToParcel writes the parent state, then a count, an array of keys and an array of Bundles.
 * The parcel constructor reads them back in that same order, so the two must change together.
 * CREATOR rebuilds instances with or without a class loader.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.c_2;

import collection.IndexedMap;
import savedstate.BaseSavedState;

public class ExtendableSavedState extends BaseSavedState {
    /**
     * Both create paths go through the parcel constructor; the one-argument path passes a null
     * class loader.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new ExtendableSavedState(parcel, (ClassLoader) null, (Accessor) null);
        }

        @Override
        public Object[] newArray(int size) {
            return new ExtendableSavedState[size];
        }

        @Override // android.os.Parcelable.ClassLoaderCreator
        public Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ExtendableSavedState(parcel, classLoader, (Accessor) null);
        }
    };
    /**
     * Keys and Bundles are kept at matching indexes, which writeToParcel reads with keyAt and
     * valueAt.
     */
    public final IndexedMap<String, Bundle> states;

    /**
     * Its only use here is as a parameter type of the parcel constructor, and every call shown
     * passes null.
     */
    private static class Accessor {
        Accessor() {
        }
    }

    public ExtendableSavedState(Parcel parcel, ClassLoader classLoader, Accessor accessor) {
        super(parcel, classLoader);
        int count = parcel.readInt();
        // Both arrays are sized to the count before reading because readStringArray and
        // readTypedArray fill an existing array whose length must match the one written.
        String[] keys = new String[count];
        parcel.readStringArray(keys);
        Bundle[] bundles = new Bundle[count];
        parcel.readTypedArray(bundles, Bundle.CREATOR);
        this.states = new IndexedMap<>(count);
        for (int i = 0; i < count; i++) {
            this.states.put(keys[i], bundles[i]);
        }
    }

    @Override // savedstate.BaseSavedState
    public void writeToParcel(Parcel parcel, int flags) {
        // The parent state goes first, ahead of the count, because the parcel constructor passes
        // the parcel to its super constructor before it reads the count.
        parcel.writeParcelable(this.superState, flags);
        int size = this.states.size;
        parcel.writeInt(size);
        String[] keys = new String[size];
        Bundle[] bundles = new Bundle[size];
        // Example: states {"a"→b1, "b"→b2} is written as 2, then ["a","b"], then [b1,b2].
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            bundles[i] = this.states.valueAt(i);
        }
        parcel.writeStringArray(keys);
        parcel.writeTypedArray(bundles, 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = c_2.r("ExtendableSavedState{");
        // The identity hash in hex tells instances apart in logs.
        builder.append(Integer.toHexString(System.identityHashCode(this)));
        builder.append(" states=");
        builder.append(this.states);
        builder.append("}");
        return builder.toString();
    }
}
