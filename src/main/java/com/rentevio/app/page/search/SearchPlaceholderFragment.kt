/*
 * Fills the search container with a fixed layout while the field has focus; it does no setup of
 * its own.
 */
package com.rentevio.app.page.search

import android.os.Bundle
import android.view.View
import com.base.framework.annonation.UI
import com.rentevio.app.R
import com.rentevio.base.AppBaseFragment

@UI(R.layout.fragment_search_placeholder)
class SearchPlaceholderFragment :
    AppBaseFragment() {
    override fun initView(root: View, savedInstanceState: Bundle?) {
    }

}
