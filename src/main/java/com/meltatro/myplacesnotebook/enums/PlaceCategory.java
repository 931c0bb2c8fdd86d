package com.meltatro.myplacesnotebook.enums;

/**
 * Set of categories that group places of various types
 */
public enum PlaceCategory {

    SHOP("shop"),
    EATDRINK("eatdrink"),
    NIGHTLIFE("nightlife"),
    ATTRACTION("attraction"),
    SPORTHEALTH("sporthealth"),
    OTHER("other");

    /**
     * Each category keeps its own lower-case key rather than deriving it from name().
     */
    private String mValue;

    private PlaceCategory(String value){
        mValue = value;
    }
}
