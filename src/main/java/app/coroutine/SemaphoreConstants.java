package app.coroutine;

import g.n0_2;

public abstract class SemaphoreConstants {
    public static final int MAX_SPIN_CYCLES;
    public static final n0_2 PERMIT;
    public static final n0_2 TAKEN;
    public static final n0_2 BROKEN;
    public static final n0_2 CANCELLED;
    /**
     * Slot count of every SemaphoreSegment; a segment's cancelled-slot counter is compared against
     * this exact value.
     */
    public static final int SEGMENT_SIZE;

    static {
        MAX_SPIN_CYCLES = w1.a_2.w0("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 0, 0, 12);
        PERMIT = new n0_2(24, "PERMIT");
        TAKEN = new n0_2(24, "TAKEN");
        BROKEN = new n0_2(24, "BROKEN");
        CANCELLED = new n0_2(24, "CANCELLED");
        SEGMENT_SIZE = w1.a_2.w0("kotlinx.coroutines.semaphore.segmentSize", 16, 0, 0, 12);
    }
}
