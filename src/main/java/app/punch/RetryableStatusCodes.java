/*
 * Fixed set of the HTTP statuses 408, 425 and 429, which callers can test with contains.
 */
package app.punch;

import java.util.Set;
import kotlin.collections.SetsKt;

public abstract class RetryableStatusCodes {
    public static final Set CODES = SetsKt.setOf(new Integer[]{408, 425, 429});
}
