/*
 * Scrolls a RecyclerView back to its first item and tracks how far it has scrolled down, to show
 * or hide a back-to-top view. backToTop passes the stored recyclerView and smoothScroll to
 * scrollToTop, which finds the first visible position for the layout manager in use and hands it
 * to scrollBackTo. scrollBackTo chooses an instant jump, a plain smooth scroll, or a jump followed
 * by a smooth scroll. BackTopOnScrollListener keeps the running scrolledY that scrollBackTo reads,
 * so it only works when registered on the same RecyclerView and given a backTopView.
 */
package com.base.framework.helper;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerBackTopHelper {
    public RecyclerView recyclerView;
    public BackTopOnScrollListener scrollListener;
    public boolean smoothScroll;
    public OnBackToTopListener backToTopListener;

    public void backToTop() {
        scrollToTop(this.recyclerView, this.smoothScroll);
    }

    public void scrollToTop(RecyclerView recyclerView, boolean smoothScroll) {
        // A null view does nothing, and the listener is not notified.
        if (recyclerView == null) return;

        // The listener is notified before any scrolling, even when the exception fallback runs
        // later.
        if (backToTopListener != null)
            backToTopListener.onBackToTop();

        try {
            // -1 remains for a missing or other layout manager, which scrollBackTo handles as an
            // instant jump plus reset.
            int firstVisibleItemPosition = -1;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so the next branch would also match
            // it; both call the same method.
            if (layoutManager instanceof GridLayoutManager) {
                firstVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // One position per span comes back; only the first span's is used, and an empty
                // result gives 0.
                int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                firstVisibleItemPosition = lastPositions != null && lastPositions.length >= 1 ? lastPositions[0] : 0;
            }

            // Positions 0 to 22 always scroll smoothly; farther positions follow the smoothScroll
            // flag.
            scrollBackTo(recyclerView, firstVisibleItemPosition, 22, smoothScroll);
        } catch (Exception e) {
            e.printStackTrace();
            recyclerView.scrollToPosition(0);
        }

    }

    public final void scrollBackTo(RecyclerView recyclerView, int pos, int threshold, boolean smooth) {

        // A negative position means the position is unknown, so the view jumps and the counter and
        // view are cleared at once.
        if (pos < 0) {
            recyclerView.scrollToPosition(0);
            if (scrollListener != null) scrollListener.reset();

        } else if (pos <= threshold) {
            // Smooth scrolling is used here whatever the smooth flag says; scrolledY is left for
            // the listener to reset once idle at the top.
            recyclerView.smoothScrollToPosition(0);

        } else {

            if (smooth) {
                // Example: a list 1000 px tall gives a cap of 1500. If scrolledY is 5000, the view
                // first jumps by -3500, so only 1500 px remain before smoothScrollToPosition.
                int maxDistance = (int) (recyclerView.getHeight() * 1.5);
                int scrollY = 0;
                // Example: with scrolledY 1200 and a cap of 1500 there is no jump, and the whole
                // distance is scrolled smoothly.
                if (scrollListener != null && scrollListener.scrolledY > maxDistance) {
                    scrollY = -scrollListener.scrolledY + maxDistance;
                }
                if (scrollY != 0) recyclerView.scrollBy(0, scrollY);
                recyclerView.smoothScrollToPosition(0);
            } else {
                // reset zeroes scrolledY and hides the view at once, matching a list now at item
                // 0.
                recyclerView.scrollToPosition(0);
                if (scrollListener != null) scrollListener.reset();
            }
        }
    }


    /**
     * Sums vertical deltas into scrolledY and shows backTopView once the sum reaches 800.
     */
    public static class BackTopOnScrollListener extends RecyclerView.OnScrollListener {
        public View backTopView;
        public int scrolledY;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateVisibility();

            // State 0 is RecyclerView's idle state; idle and unable to scroll up means at the top,
            // so any drift in the sum is cleared.
            if (newState == 0 && !recyclerView.canScrollVertically(-1))
                reset();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
            super.onScrolled(recyclerView, deltaX, deltaY);
            // deltaY is positive when scrolling down and negative when scrolling up.
            scrolledY = scrolledY + deltaY;
            updateVisibility();

        }

        public final void updateVisibility() {
            // Example: scrolledY 799 hides the view and 800 shows it.
            if (scrolledY < 800)
                backTopView.setVisibility(View.GONE);
            else backTopView.setVisibility(View.VISIBLE);
        }

        public final void reset() {
            scrolledY = 0;
            backTopView.setVisibility(View.GONE);
        }
    }

    /**
     * 回到顶部监听
     */
    public interface OnBackToTopListener {
        void onBackToTop();
    }

}
