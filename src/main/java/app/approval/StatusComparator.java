/*
 * Comparator for JSONObject rows that maps each row's status string to a rank from 0 to 3 and
 * compares the ranks. A missing status and any unknown value share the last rank. Rows of equal
 * rank compare as 0, so a stable sort keeps their original order.
 */
package app.approval;

import app.punch.UiHelpers;

import java.util.Comparator;

import org.json.JSONObject;

// Orders rows by attendance status: absent / not_in, then late, then incomplete, then the rest.
public final class StatusComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        String statusA = UiHelpers.stringOrNull((JSONObject) left, "status");

        Comparable compA;
        if (statusA != null) {
            switch (statusA) {
                case "not_in":
                case "absent": compA = Integer.valueOf(0); break;
                case "late": compA = Integer.valueOf(1); break;
                case "incomplete": compA = Integer.valueOf(2); break;
                default: compA = Integer.valueOf(3); break;
            }
        } else {
            compA = Integer.valueOf(3);
        }

        String statusB = UiHelpers.stringOrNull((JSONObject) right, "status");
        Integer compB;
        if (statusB != null) {
            switch (statusB) {
                case "not_in":
                case "absent": compB = 0; break;
                case "late": compB = 1; break;
                case "incomplete": compB = 2; break;
                default: compB = 3; break;
            }
        } else {
            compB = Integer.valueOf(3);
        }

        // For example, late (1) against absent (0) gives a positive result, so the absent row
        // sorts first. The equality test works on the boxed ranks because Integer.valueOf caches
        // small values.
        return (compA == compB ? 0 : (compA == null ? -1 : (compB == null ? 1 : compA.compareTo(compB))));
    }
}
