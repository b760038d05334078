package app.observe;

import androidx.activity.i_2;

import app.checks.Checks;
import app.symbols.Marker;

/**
 * Holds a single value. Setting a value equal to the current one changes nothing.
 */
public final class ConflatedState<T> extends android.support.v4.media.b_2 implements MutableHolder<T> {

    public int sequence; // serializes updates, value update is in process when sequence is odd
    /**
     * Volatile so that getValue can read it without taking the lock.
     */
    private volatile Object _state;

    public ConflatedState(Object initialValue) {
        _state = initialValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(T value) {
        // Null is stored as a marker, which getValue maps back to null.
        if (value == null) {
            value = (T) i_2.r;
        }
        int curSequence;
        update: {
            synchronized (this) {
                // An equal value returns without touching sequence.
                if (!Checks.areEqual(_state, value)) {
                    _state = value;
                    curSequence = sequence;
                    if ((curSequence & 1) == 0) { // even sequence means quiescent state (no ongoing update)
                        curSequence++; // make it odd
                        sequence = curSequence;
                        break update;
                    }
                    // update is already in process, notify it, and return
                    curSequence += 2; // change sequence to notify, keep it odd
                    sequence = curSequence;
                }
                return;
            }
        }
        // Spin while there are updates pending
        while (true) {
            synchronized (this) {
                int latestSequence = sequence;
                // A concurrent setValue adds 2 while this thread is outside the lock. For example,
                // holding 1 and then seeing 3 forces a retry, and the next pass sees 3 and sets 4.
                if (latestSequence == curSequence) { // check if a new update arrived
                    curSequence++; // make sequence even again
                    sequence = curSequence;
                    break; // done updating
                }
                curSequence = latestSequence; // retry update
            }
        }
    }

    @Override
    public boolean test(T value) {
        setValue(value);
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getValue() {
        // The null marker is turned back into null.
        Marker nullMarker = i_2.r;
        Object state = _state;
        return state == nullMarker ? null : (T) state;
    }
}
