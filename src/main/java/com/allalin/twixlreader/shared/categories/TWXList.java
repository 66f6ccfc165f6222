/*
 * Returns a list's last element; null comes back for a null list, an empty list or a null last
 * element.
 */
package com.allalin.twixlreader.shared.categories;

import java.util.List;

public final class TWXList {

    private TWXList() {
    }

    public static <T> T getLast(List<T> list) {
        return (list == null || list.isEmpty()) ? null : list.get(list.size() - 1);
    }
}
