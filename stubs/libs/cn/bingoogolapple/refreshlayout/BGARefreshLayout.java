/*
 * No header or footer is drawn and the content does not move while pulling, unlike the library's
 * layout, which shows its view holder's refresh header and follows the finger.
 */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for BGARefreshLayout (cn.bingoogolapple.refreshlayout), which is not served here: a
 * plain vertical container around one content child. beginRefreshing(), or pulling down by 60dp
 * while the content is at its top, calls the delegate's onBGARefreshLayoutBeginRefreshing on the
 * main thread until endRefreshing(); pulling up at the end (when the view holder enables loading
 * more) calls onBGARefreshLayoutBeginLoadingMore, which holds until endLoadingMore() when it
 * returns true.
 */
public class BGARefreshLayout extends LinearLayout {

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final float pullDistance;
    private BGARefreshLayoutDelegate delegate;
    private BGARefreshViewHolder refreshViewHolder;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private int dragDirection; // 1 pulling down, -1 pulling up, 0 none

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        this.refreshViewHolder = refreshViewHolder;
    }

    /** Starts a refresh (ignored while one is running). */
    public void beginRefreshing() {
        onMain(() -> {
            if (refreshing || delegate == null) {
                return;
            }
            refreshing = true;
            delegate.onBGARefreshLayoutBeginRefreshing(this);
        });
    }

    public void endRefreshing() {
        onMain(() -> refreshing = false);
    }

    public void endLoadingMore() {
        onMain(() -> loadingMore = false);
    }

    private void beginLoadingMore() {
        if (loadingMore || refreshing || delegate == null) {
            return;
        }
        loadingMore = true;
        if (!delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            loadingMore = false;
        }
    }

    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View content = content();
                if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
                    dragDirection = 1;
                } else if (dy < -touchSlop && refreshViewHolder != null
                        && refreshViewHolder.isLoadingMoreEnabled()
                        && (content == null || !content.canScrollVertically(1))) {
                    dragDirection = -1;
                }
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    float dy = ev.getY() - downY;
                    dragDirection = dy > touchSlop ? 1 : dy < -touchSlop ? -1 : 0;
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (dragDirection == 1 && dy >= pullDistance) {
                    beginRefreshing();
                } else if (dragDirection == -1 && -dy >= pullDistance && refreshViewHolder != null
                        && refreshViewHolder.isLoadingMoreEnabled()) {
                    // Loading more starts here only after a pull up of at least 60dp; the
                    // library's layout also starts it when a list is scrolled to its end, which
                    // this stub never does.
                    beginLoadingMore();
                }
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                return true;
            default:
                return true;
        }
    }
}
