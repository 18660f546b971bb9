/*
 * A one-argument function that renders a byte as two lowercase hex digits. Both shared instances
 * format the same way, and invoke narrows any Number to a byte before formatting.
 */
package app.punch;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class HexByteFormatter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final HexByteFormatter BYTE_HEX = new HexByteFormatter(0);
    public static final HexByteFormatter BYTE_HEX_PADDED = new HexByteFormatter(1);
    public final int kind;

    public HexByteFormatter(int kind) {
        super(1);
        this.kind = kind;
    }

    public final String format(byte value) {
        switch (this.kind) {
            case 0:
                // With a Byte argument, %02x prints the unsigned value, so -1 gives "ff" and 10
                // gives "0a".
                String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(...)");
                return format;
            default:
                String format2 = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1));
                Intrinsics.checkNotNullExpressionValue(format2, "format(...)");
                return format2;
        }
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.kind) {
            case 0:
                // byteValue truncates wider numbers, so 300 becomes 44 and is printed as "2c".
                return format(((Number) p1).byteValue());
            default:
                return format(((Number) p1).byteValue());
        }
    }
}
