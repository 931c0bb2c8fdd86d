/*
 * Holds only a static helper that turns a distance number into display text; the caller adds the
 * unit.
 */
package com.meltatro.myplacesnotebook.util;

import java.text.DecimalFormat;

/**
 * Formats distances for display
 */
public final class DistanceFormat {

    private DistanceFormat() {
    }

    /**
     * The distance with at most two decimals and no trailing zeros: 2.5 gives "2.5", 1.5534 gives
     * "1.55" and 12.0 gives "12".
     */
    public static String format(double distance) {
        return new DecimalFormat("0.##").format(distance);
    }
}
