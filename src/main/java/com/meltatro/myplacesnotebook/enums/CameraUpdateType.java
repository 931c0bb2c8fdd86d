package com.meltatro.myplacesnotebook.enums;

/**
 * Set of values defining various types of CameraUpdates to be applied
 * on the GoogleMap object
 */
public enum CameraUpdateType {

    DONT_MOVE(1),
    MOVE(2),
    ANIMATE(3);

    /**
     * Each constant carries its own fixed number, so reordering the constants does not change the
     * numbers.
     */
    private int mValue;

    private CameraUpdateType(int value) {
        mValue = value;
    }

}
