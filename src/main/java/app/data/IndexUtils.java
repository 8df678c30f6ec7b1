/*
 * Serves leading slices of a fixed 1-to-12 table.
 */
package app.data;

public final class IndexUtils {


    public static final int[] values = new int[]{1, 2, 3, 4, 5, 6, 7,8,9,10,11,12};


    public static int[] copyOf(int to) {
        int[] result = new int[to];
        // copyOf(3) yields {1, 2, 3}; a to above 12 makes arraycopy throw.
        System.arraycopy(values, 0, result, 0, to);
        return result;
    }


    public static int previous(int index) {
        return index != 0 ? index - 1 : (Integer) null;
    }
}
