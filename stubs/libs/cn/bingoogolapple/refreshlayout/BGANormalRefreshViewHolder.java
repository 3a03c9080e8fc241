package cn.bingoogolapple.refreshlayout;

import android.content.Context;

/** Stand-in for BGARefreshLayout's BGANormalRefreshViewHolder (not served here). */
public class BGANormalRefreshViewHolder extends BGARefreshViewHolder {
    public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }
}
