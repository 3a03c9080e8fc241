package com.hhl.library;

import java.util.List;

/** Stand-in for FlowTagLayout's OnTagSelectListener (not served here): the selected positions. */
public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
