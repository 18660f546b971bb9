/*
 * Holds a single integer constant, ZERO, set to 0 in the static initializer. The same initializer
 * also builds a list of two strings when the class loads.
 */
package app.onboarding;

import kotlin.collections.CollectionsKt;

public abstract class Labels {
    public static final int ZERO;

    static {
        ZERO = 0;
        // สร้างรายการข้อความตอนโหลดคลาส (ผลลัพธ์ไม่ได้เก็บไว้)
        CollectionsKt.listOf(new String[]{"\u0e41\u0e01\u0e49\u0e40\u0e27\u0e25\u0e32\u0e43\u0e2b\u0e49\u0e25\u0e39\u0e01\u0e19\u0e49\u0e2d\u0e07\u0e44\u0e14\u0e49\u0e08\u0e32\u0e01\u0e21\u0e37\u0e2d\u0e16\u0e37\u0e2d\u0e42\u0e14\u0e22\u0e15\u0e23\u0e07", // แก้เวลาให้ลูกน้อง
                "\u0e14\u0e39\u0e1b\u0e23\u0e30\u0e27\u0e31\u0e15\u0e34\u0e43\u0e1a\u0e17\u0e35\u0e48\u0e15\u0e31\u0e14\u0e2a\u0e34\u0e19\u0e44\u0e1b\u0e41\u0e25\u0e49\u0e27"});
    }
}
