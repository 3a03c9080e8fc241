package com.hhl.library;

/**
 * Stand-in for FlowTagLayout's OnInitSelectedPosition (not served here): an adapter implementing
 * it says which tags start selected each time the data is (re)loaded.
 */
public interface OnInitSelectedPosition {
    boolean isSelectedPosition(int position);
}
