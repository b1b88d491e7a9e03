/*
 * Moves the first element the predicate accepts to the list's front in place, keeping the rest in
 * order; a list without one stays unchanged.
 */
package com.pelnolor.client.gui;

import java.util.List;
import java.util.function.Predicate;

public final class RowOrder {

    private RowOrder() {}

    public static <T> void leadWith(List<T> pictures, Predicate<T> isRoad) {
        for (int i = 0; i < pictures.size(); i++) {
            if (isRoad.test(pictures.get(i))) {
                if (i > 0) pictures.add(0, pictures.remove(i));
                return;
            }
        }
    }
}
