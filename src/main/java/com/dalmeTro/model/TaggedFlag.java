/*
 * Holds a label and a selected flag, both set in the constructor and readable as public fields or
 * through getters.
 */
package com.dalmeTro.model;

/**
 * Pairs a label with a selection state.
 */
public class TaggedFlag {

    public String label;
    public boolean selected;
    public TaggedFlag(String label,boolean selected)
    {
        this.label = label;
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }
}
