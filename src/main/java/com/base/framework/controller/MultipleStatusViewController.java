/*
 * Swaps one view in and out of the content view's slot in its parent. showLoading, showEmpty and
 * showError fetch their builder layout through statusView, which inflates it once and caches it by
 * layout id, and then pass it to show. currentView records which view holds the slot, so each swap
 * starts from whatever is there now rather than from the content view. The Builder collects the
 * context, layout ids, message and retry ids and the retry Runnable, and build ties them to one
 * content view.
 */
package com.base.framework.controller;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import com.base.framework.R;

/**
 * 多状态切换: a loading, empty or error layout takes the content view's place in its parent (same
 * index and layout params) until showContent puts the content back.
 */
public class MultipleStatusViewController {
    public final View contentView;
    public final Builder builder;
    public View currentView;
    /** Status views by layout id, inflated on first use. */
    public final SparseArray<View> statusViews = new SparseArray<>();

    public MultipleStatusViewController(View contentView, Builder builder) {
        this.contentView = contentView;
        this.builder = builder;
        // The content view starts in the slot, so the first show finds it as the child to replace.
        this.currentView = contentView;
    }

    public void showContent() {
        show(contentView);
    }

    public void showLoading() {
        show(statusView(builder.loadingLayout));
    }

    public void showEmpty() {
        show(statusView(builder.emptyLayout));
    }

    /**
     * The message goes into the error layout's errorMsgId text, with icon (0 for none) above it.
     */
    public void showError(@DrawableRes int icon, String msg) {
        View view = statusView(builder.errorLayout);
        // A zero errorLayout gives a null view here, and show then ignores it; a layout without
        // the errorMsgId view leaves the text unset but is still shown.
        TextView msgView = view == null ? null : view.findViewById(builder.errorMsgId);
        if (msgView != null) {
            msgView.setText(msg);
            // The icon goes above the text; icon 0 sets no drawable on any side.
            msgView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        show(view);
    }

    public final View statusView(@LayoutRes int layoutId) {
        // Layout id 0 means the status was never configured, so the caller gets null instead of an
        // inflation error.
        if (layoutId == 0) return null;
        View view = statusViews.get(layoutId);
        if (view == null) {
            // Passing the parent with attach false lets the layout's own root params be read for
            // that parent type without adding the view yet; show replaces them with the content
            // view's params anyway.
            view = LayoutInflater.from(builder.context).inflate(layoutId, (ViewGroup) contentView.getParent(), false);
            // The retry view is wired in every status layout that contains errorRetryId, not only
            // the error one, but only if a listener was set before this layout's first inflation;
            // the click reads builder.retryListener when it happens.
            View retry = view.findViewById(builder.errorRetryId);
            if (retry != null && builder.retryListener != null) {
                retry.setOnClickListener(v -> builder.retryListener.run());
            }
            statusViews.put(layoutId, view);
        }
        return view;
    }

    /**
     * A status without a layout, or a content view without a parent, leaves the page as it is.
     */
    public final void show(View view) {
        // The parent comes from currentView, because after an earlier swap the content view is
        // detached and has no parent.
        ViewGroup parent = (ViewGroup) currentView.getParent();
        if (view == null || view == currentView || parent == null) return;
        int index = parent.indexOfChild(currentView);
        parent.removeViewAt(index);
        // The content view keeps its params while detached, so every status view is sized exactly
        // as the content was.
        parent.addView(view, index, contentView.getLayoutParams());
        currentView = view;
    }

    public static class Builder {
        public final Context context;
        public int loadingLayout;
        public int emptyLayout;
        public int errorLayout;
        /**
         * The ids default to the framework's own errorMsg and errorRetry views.
         */
        public int errorMsgId = R.id.errorMsg;
        public int errorRetryId = R.id.errorRetry;
        public Runnable retryListener;

        public Builder(Context context) {
            this.context = context;
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }

        public Builder setLoadingLayout(@LayoutRes int layoutId) {
            loadingLayout = layoutId;
            return this;
        }

        public Builder setEmptyLayout(@LayoutRes int layoutId) {
            emptyLayout = layoutId;
            return this;
        }

        public Builder setErrorLayout(@LayoutRes int layoutId) {
            errorLayout = layoutId;
            return this;
        }

        public Builder setErrorMsgId(int id) {
            errorMsgId = id;
            return this;
        }

        public Builder setErrorRetryId(int id) {
            errorRetryId = id;
            return this;
        }

        /** A click on the errorRetryId view runs it. */
        public Builder setRetryListener(Runnable listener) {
            retryListener = listener;
            return this;
        }

        public Builder setOnRetryListener(Runnable listener) {
            return setRetryListener(listener);
        }

        /** contentView: 需要切换的View */
        public MultipleStatusViewController build(View contentView) {
            return new MultipleStatusViewController(contentView, this);
        }
    }
}
