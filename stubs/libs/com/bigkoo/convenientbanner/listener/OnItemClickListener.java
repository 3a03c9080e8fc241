package com.bigkoo.convenientbanner.listener;

/** Stand-in for ConvenientBanner's OnItemClickListener (not served here). */
public interface OnItemClickListener {
    /** position: index of the tapped page in the list given to setPages. */
    void onItemClick(int position);
}
