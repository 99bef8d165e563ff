/*
 * Click listener that scrolls the helper's RecyclerView to the top; helper must be set first.
 */
package com.base.framework.helper;

import android.view.View;

class BackToTopClickListener implements View.OnClickListener {
    public RecyclerBackTopHelper helper;

    @Override
    public void onClick(View view) {
        helper.backToTop();
    }
}
