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
     * True when a list's last visible position calls for its next page. While the list scrolls
     * down (dy > 0), any position at or past the threshold does, so a fast fling cannot skip it;
     * after a layout (dy == 0), only the threshold itself does, so a cleared, short or finished
     * list does not ask for pages again and again.
     */
    public static boolean reachesLoadMore(int lastVisiblePosition, int threshold, int dy) {
        return dy > 0 ? lastVisiblePosition >= threshold : lastVisiblePosition == threshold;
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
