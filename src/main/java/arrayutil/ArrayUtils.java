/*
 * Linear membership tests over arrays that return true on the first match: ints are compared with
 * ==, other elements through ObjectComparer.equal.
 */
package arrayutil;

import connection.client.ObjectComparer;

public final class ArrayUtils {

    public static boolean containsInt(int[] arr, int targetValue) {
        if (arr == null) {
            return false;
        }
        for (int s : arr) {
            if (s == targetValue) {
                return true;
            }
        }
        return false;
    }

    public static <T> boolean contains(T[] arr, T arrData) {

        // A null array counts as length 0, so the loop is skipped and the result is false.
        int arrLength = arr != null ? arr.length : 0;

        int i = 0;
        while (i < arrLength) {
            if (!ObjectComparer.equal(arr[i], arrData)) {
                i++;
            } else if (i >= 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;

    }

}
