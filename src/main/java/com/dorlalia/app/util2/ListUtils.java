package com.dorlalia.app.util2;

import java.util.List;

/**
 * Null-safe list checks. A null list counts as empty, with size 0 and no valid index.
 */
public class ListUtils {

    public static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static int sizeOf(List<?> list) {
        return size(list);
    }

    public static int count(List<?> list) {
        return size(list);
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }

    public static boolean hasItems(List<?> list) {
        return !isEmpty(list);
    }

    /**
     * True when get(index) would not throw: 0 <= index < size.
     */
    public static boolean isValidIndex(List<?> list, int index) {
        return index >= 0 && index < size(list);
    }

    public static boolean isIndexValid(List<?> list, int index) {
        return isValidIndex(list, index);
    }

    public static boolean hasIndex(List<?> list, int index) {
        return isValidIndex(list, index);
    }

    /**
     * One entry a line, e.g. ["a", "b"] gives "a\nb". Returns "" for a null or empty list.
     */
    public static String join(List<String> list) {
        if (isEmpty(list)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append("\n");
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }
}
