package app.coroutine;

import g.n0_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

import r2.s_2;

/**
 * Holds SEGMENT_SIZE slots, and d() reports the same constant, so the array length and the
 * reported size always agree.
 */
public final class SemaphoreSegment extends s_2 {
    public final AtomicReferenceArray slots;

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
        this.slots = new AtomicReferenceArray(SemaphoreConstants.SEGMENT_SIZE);
    }

    @Override // r2.s_2
    public final int d() {
        return SemaphoreConstants.SEGMENT_SIZE;
    }

    @Override // r2.s_2
    public final void e(int index) {
        // The marker is written before counting, so the slot already reads CANCELLED when b()
        // runs.
        n0_2 cancelled = SemaphoreConstants.CANCELLED;
        this.slots.set(index, cancelled);
        // once every slot is cancelled the segment can be removed
        if (s_2.e.incrementAndGet(this) == SemaphoreConstants.SEGMENT_SIZE) {
            b();
        }
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.d + ", hashCode=" + hashCode() + ']';
    }
}
