/*
 * Ranks every pair of modes as equal; Collections.sort is stable, so sorting with this keeps input
 * order.
 */
package com.galterel.heating.events;

import com.galterel.heating.dto.Mode;

import java.util.Comparator;

public final class ModeComparator implements Comparator<Mode> {

    @Override
    public int compare(Mode lhs, Mode rhs) {
        return 0;
    }
}
