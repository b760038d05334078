package app.observe;

import app.checks.Checks;
import app.overflow.OverflowPolicy;
import app.resume.Resumable;
import app.signal.Signal;
import app.slots.SlotSupport;

/**
 * Ring buffer.
 *
 * When the buffer is full the oldest item is evicted to free up space for the new one.
 */
public class RingBuffer<T> extends android.support.v4.media.b_2 implements Predicate<T> {
    /**
     * The array length is always a power of two (it starts at 2 and doubles), so index & (length -
     * 1) acts as a modulo.
     */
    public Object[] buffer;
    public long head;
    public long tail;

    /**
     * Number of buffered elements.
     */
    public int size;

    /**
     * Number of elements pending in the buffer
     */
    public int pendingCount;

    public final int capacity;
    public final int limit;

    public RingBuffer(int capacity, int limit, OverflowPolicy overflow) {
        this.capacity = capacity;
        this.limit = limit;
    }

    /* Index of the first element in the sequence */
    public final long lowestIndex() {
        return Math.min(tail, head);
    }

    /**
     * Copies capacity1 elements from lowestIndex on, keeping each element's absolute index under
     * the new mask. For example, indices 5 and 6 sit in slots 1 and 0 of a length-2 array and move
     * to slots 1 and 2 of a length-4 array. A capacity2 of 0 or less means the doubling overflowed
     * int.
     */
    public final Object[] resizeBuffer(Object[] buffer, int capacity1, int capacity2) {
        if (capacity2 <= 0) {
            throw new IllegalStateException("Buffer size overflow");
        }
        Object[] newBuffer = new Object[capacity2];
        // The field is replaced before the copy. Callers must use the returned array.
        this.buffer = newBuffer;
        if (buffer == null) {
            return newBuffer;
        }
        long tail = lowestIndex();
        for (int i = 0; i < capacity1; i++) {
            int element = (int) (i + tail);
            newBuffer[element & (capacity2 - 1)] = buffer[element & (buffer.length - 1)];
        }
        return newBuffer;
    }

    @Override
    public boolean test(T value) {
        Resumable[] resumes = SlotSupport.NO_RESUMES; // emitter jobs to resume
        synchronized (this) {
            // With capacity 0 the value is dropped but still reported as accepted.
            if (capacity != 0) {
                // add the value to the buffer
                addLast(value);
                // check our capacity constraints
                if (++size > capacity) {
                    // Size has just gone one past capacity. Evicting the oldest element brings it
                    // back to capacity.
                    dropOldest();
                }
                // tail becomes the index just past the newest element.
                tail = lowestIndex() + size;
            }
        }
        // Resumption happens outside the lock.
        for (Resumable resume : resumes) {
            if (resume != null) {
                resume.resume(Signal.VALUE);
            }
        }
        return true;
    }

    /**
     * Clears the oldest slot and moves both indices past it.
     */
    public final void dropOldest() {
        Object[] buffer = this.buffer;
        Checks.checkNotNull(buffer);
        // Clears the evicted slot so the array holds no reference to the element.
        buffer[(int) lowestIndex() & (buffer.length - 1)] = null;
        size--;
        // Both indices are raised to at least the new lowest index, so neither one points at the
        // freed slot.
        long newHead = lowestIndex() + 1L;
        if (head < newHead) {
            head = newHead;
        }
        if (tail < newHead) {
            tail = newHead;
        }
    }

    public final void addLast(Object element) {
        // Pending elements occupy the slots after the buffered ones, so the new element goes after
        // both.
        int tail1 = size + pendingCount;
        Object[] buffer = this.buffer;
        if (buffer == null) {
            buffer = resizeBuffer(null, 0, 2);
        } else if (tail1 >= buffer.length) {
            // Grows once the next slot would reach the array length. Doubling keeps the length a
            // power of two.
            buffer = resizeBuffer(buffer, tail1, buffer.length * 2);
        }
        buffer[(int) (lowestIndex() + tail1) & (buffer.length - 1)] = element;
    }
}
