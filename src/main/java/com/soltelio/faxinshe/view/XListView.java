/*
 * Shows the pull-to-refresh header by setting the layout height of its container, from 0 (hidden)
 * up to wherever the drag reaches. A three-state machine sets the header's hint and progress bar.
 * onTouchEvent turns finger movement into that height and starts a refresh on release past
 * headerHeight; reaching the end or tapping the footer goes through startLoadMore. pullRefreshing
 * blocks any new refresh or load and pullLoading blocks a new load, until the owner calls the
 * matching stop method.
 */
package com.soltelio.faxinshe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltelio.faxinshe.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * Dragging the list down at its top opens the header ("下拉刷新", past its full height "松开刷新");
 * releasing it there starts a refresh ("正在刷新") and calls {@link IXListViewListener#onRefresh()}.
 * When loading more is enabled, a tap on the footer or scrolling to the end calls
 * {@link IXListViewListener#onLoadMore()}. The owner ends both with stopRefresh()/stopLoadMore().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this, so a 90 px drag opens the header by 50 px.
     */
    private static final float DRAG_RATIO = 1.8f;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    /**
     * -1 means no gesture is being tracked; it is reset on every up or cancel.
     */
    private float lastY = -1;
    private IXListViewListener listener;

    private LinearLayout headerView;
    private View headerContainer;
    private View headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private ProgressBar headerProgress;
    /**
     * The header's full height in pixels: the threshold between the normal and ready states, and
     * the height held during a refresh.
     */
    private int headerHeight;
    private int headerState = STATE_NORMAL;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing;

    private View footerView;
    private View footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;
    /**
     * Keeps addFooterView to a single call even when setAdapter runs more than once.
     */
    private boolean footerAdded;
    private boolean enablePullLoad;
    private boolean pullLoading;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        headerView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
        headerContainer = headerView.findViewById(R.id.xlistview_header_container);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
        // Taken from the declared layout height, so the header content must have a fixed pixel
        // height in its layout; wrap_content would give a negative value here.
        headerHeight = headerContent.getLayoutParams().height;
        setHeaderVisibleHeight(0);
        addHeaderView(headerView, null, false);

        footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
        // Stays hidden until setPullLoadEnable(true). A tap on it goes through the same guards as
        // the scroll trigger.
        footerContent.setVisibility(View.GONE);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer goes last, after any header views the owner added
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            // Enabling also clears a load in progress and resets the footer to its idle text.
            pullLoading = false;
            setFooterState(false);
            footerContent.setVisibility(View.VISIBLE);
        } else {
            footerContent.setVisibility(View.GONE);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running; the header then closes at once, with no
        // animation.
        if (pullRefreshing) {
            pullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            setHeaderVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            setFooterState(false);
        }
    }

    /** Shown under the header hint, e.g. the time of the last refresh. */
    public void setRefreshTime(String time) {
        headerTime.setText(time);
        headerTime.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If a gesture arrives without a DOWN, its first event seeds lastY so the first delta is
        // 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Acts only at the top of the list, when the header is already open or the finger
                // is pulling down; once the header is open, upward moves shrink it through the
                // same line.
                if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // With headerHeight 60, a 126 px drag adds 70 px, which is above 60, so the
                    // state turns ready.
                    setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / DRAG_RATIO));
                    setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
                    // Pins the list to its first row so the movement grows the header instead of
                    // scrolling the rows.
                    setSelection(0);
                }
                break;
            default:
                // ACTION_UP / ACTION_CANCEL
                lastY = -1;
                if (!pullRefreshing && getHeaderVisibleHeight() > 0) {
                    // When released past the full height, the header snaps to headerHeight and
                    // stays there until stopRefresh; a shorter pull collapses it.
                    if (enablePullRefresh && getHeaderVisibleHeight() > headerHeight) {
                        pullRefreshing = true;
                        setHeaderState(STATE_REFRESHING);
                        setHeaderVisibleHeight(headerHeight);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // scrolled to the end by the user: load the next page
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getLastVisiblePosition() >= getAdapter().getCount() - 1) {
            // getAdapter and the positions both count the header and the footer. With 10 rows the
            // count is 12, so the trigger fires once position 11, the footer, is visible.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void startLoadMore() {
        if (!enablePullLoad || pullLoading || pullRefreshing) {
            return;
        }
        // pullLoading is set before the listener runs, so a stopLoadMore called inside onLoadMore
        // still ends the load.
        pullLoading = true;
        setFooterState(true);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setFooterState(boolean loading) {
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        footerHint.setText(loading ? "正在加载…" : "加载更多");
    }

    private void setHeaderState(int state) {
        // Skips repeated states so that move events don't reset the text on every frame.
        if (state == headerState) {
            return;
        }
        headerState = state;
        headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
        if (state == STATE_READY) {
            headerHint.setText("松开刷新");
        } else if (state == STATE_REFRESHING) {
            headerHint.setText("正在刷新");
        } else {
            headerHint.setText("下拉刷新");
        }
    }

    private int getHeaderVisibleHeight() {
        return headerContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        // Clamped at 0, so an upward drag past closed leaves the header hidden instead of giving a
        // negative height.
        lp.height = Math.max(0, height);
        headerContainer.setLayoutParams(lp);
    }

    /** Callbacks of the header (refresh) and footer (load more). */
    public static interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
