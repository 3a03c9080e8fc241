package com.hhl.library;

import android.view.View;

/** Stand-in for FlowTagLayout's OnTagClickListener (not served here): a tag was tapped. */
public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
