/*
 * Turns a sticky-header grid view into a nested-scrolling child, so that a nested-scrolling parent
 * above it can join in its scrolls and flings. Every NestedScrollingChild method hands off to one
 * NestedScrollingChildHelper bound to this view. Each constructor switches nested scrolling on
 * through that helper. The view also keeps the last scroll state reported to onScrollStateChanged
 * so callers can read it with getScrollState. Any exception thrown by the superclass onScroll is
 * logged and dropped rather than passed on.
 */
package com.brilevex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.brilevex.common.utils.Log;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class MyStickyGridHeadersGridView extends StickyGridHeadersGridView implements NestedScrollingChild{
	/**
	 * Starts as idle and changes only in onScrollStateChanged, so it holds the most recent state
	 * the list reported.
	 */
	public int scrollstate = SCROLL_STATE_IDLE; 
	public MyStickyGridHeadersGridView(Context context) {
		super(context);
		// The helper field is set before this line runs, because Java runs field initializers
		// right after super() returns.
		setNestedScrollingEnabled(true);
	}
	
	public MyStickyGridHeadersGridView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        setNestedScrollingEnabled(true);
    }  

    public MyStickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {  
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(true);
    }  
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    	  // Any Exception from the superclass scroll handling is logged and dropped, so the list
    	  // keeps scrolling instead of passing the exception on to the caller.
    	  try {
              super.onScroll(
				view, firstVisibleItem, visibleItemCount, totalItemCount);
          } catch (Exception e) {
              Log.e("Exception", "onScroll: Exception e =" +e);
          }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Stored after the superclass has handled the change, so getScrollState matches what the
        // list has just processed.
        scrollstate = scrollState;
    }
    
    public int getScrollState() {
		return scrollstate;
	}
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Adds no behaviour and only passes the event to the superclass.
		return super.dispatchTouchEvent(ev);
	}
    
    /**
     * Holds the nested-scroll state: whether it is enabled and which parent is taking part. Every
     * NestedScrollingChild method below delegates to it.
     */
    private final NestedScrollingChildHelper mScrollingChildHelper = new NestedScrollingChildHelper(this);
	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
        mScrollingChildHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return mScrollingChildHelper.isNestedScrollingEnabled();
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return mScrollingChildHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		mScrollingChildHelper.stopNestedScroll();
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return mScrollingChildHelper.hasNestedScrollingParent();
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
			int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return mScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
			int[] offsetInWindow) {
		// The helper writes the distances the parent used into consumed and the view's change in
		// window position into offsetInWindow.
		return mScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY,
			boolean consumed) {
		return mScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return mScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

}
