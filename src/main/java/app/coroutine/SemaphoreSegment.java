package app.coroutine;

import kotlinx.coroutines.internal.Symbol;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.Segment;

/**
 * Holds SEGMENT_SIZE slots, and getNumberOfSlots() reports the same constant, so the array length
 * and the reported size always agree.
 */
public final class SemaphoreSegment extends Segment<SemaphoreSegment> {
    public final AtomicReferenceArray slots;

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
        this.slots = new AtomicReferenceArray(SemaphoreConstants.SEGMENT_SIZE);
    }

    @Override // Segment
    public final int getNumberOfSlots() {
        return SemaphoreConstants.SEGMENT_SIZE;
    }

    @Override // Segment
    public final void onCancellation(int index, Throwable cause, CoroutineContext context) {
        // The marker is written before counting, so the slot already reads CANCELLED when
        // onSlotCleaned() runs.
        Symbol cancelled = SemaphoreConstants.CANCELLED;
        this.slots.set(index, cancelled);
        // once every slot is cancelled the segment can be removed
        onSlotCleaned();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + ']';
    }
}
