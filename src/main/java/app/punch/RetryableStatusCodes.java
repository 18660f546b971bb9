package app.punch;

import java.util.Set;

/**
 * HTTP 408, 425 and 429 are the status codes marked as retryable.
 */
public abstract class RetryableStatusCodes {
    public static final Set CODES = w1.a_2.s0(new Integer[]{408, 425, 429});
}
