/*
 * Runs the search screen: one text field whose focus changes and IME search action swap a single
 * container between a placeholder fragment and a result fragment. A non-empty "keyword" extra
 * opens the screen straight on results. Otherwise the field takes focus and the soft keyboard
 * comes up. Gaining focus always brings back the placeholder, and clearing focus hides the
 * keyboard, so each search path clears focus before it shows results.
 */
package com.rentevio.app.page.search

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.base.framework.annonation.UI
import com.base.framework.toolbar.ToolBarActivity
import com.rentevio.app.R
import com.rentevio.app.util.showStyledToastOnActivity

@UI(R.layout.activity_search, immersion = true, immersionDark = false, statusBarColor = Color.TRANSPARENT)
class SearchActivity : ToolBarActivity() {
    private lateinit var searchInput: EditText
    private lateinit var inputMethodManager: InputMethodManager
    /**
     * Both fragments are built once with the activity and then reused, so every search, whether
     * prefilled or typed, goes to the same result fragment instance.
     */
    private val placeholderFragment = SearchPlaceholderFragment()
    private val resultFragment = SearchResultFragment()

    /**
     * Passing 0 and 0 drops the exit animation on every path through finish, including the cancel
     * button.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Back presses also close the screen with no transition animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, 0)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        immersionFitsSystem = true
        super.onCreate(savedInstanceState)

        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Null or empty means the screen opens in typing mode; any other value is searched at
        // once.
        var prefisekeyword = intent.getStringExtra("keyword")

        // Set up the cancel button click listener
        findViewById<View>(R.id.search_cancel).setOnClickListener {
            finish()
        }

        searchInput = findViewById(R.id.searchInput)
        searchInput.imeOptions = EditorInfo.IME_ACTION_SEARCH

        // Set up focus change listener
        searchInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showKeyboard(searchInput)
            } else {
                hideKeyboard(searchInput)
            }
            // Handle fragment replacement if focused
            if (hasFocus) {
                // Refocusing the field after a search swaps the placeholder back in, so the
                // results stay hidden until the next search action.
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.fragmentContainer, placeholderFragment)
                fragmentTransaction.commit()
            }
        }

        // Set initial content based on keyword
        if (prefisekeyword.isNullOrEmpty()) {
            searchInput.requestFocus()
            // This repeats the keyboard request 200 ms later; requestFocus has already fired the
            // focus listener's immediate attempt.
            searchInput.postDelayed({
                showKeyboard(searchInput)
            }, 200) // 延迟200毫秒显示键盘
        } else {
            searchInput.setText(prefisekeyword)
            // With a prefilled keyword, typing mode is skipped: focus is dropped and the result
            // fragment is searched and shown directly.
            searchInput.clearFocus()
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fragmentContainer, resultFragment)
            // search runs before commit, so the keyword is already stored on the fragment when its
            // view is set up.
            resultFragment.search(prefisekeyword)
            fragmentTransaction.commit()
        }


        searchInput.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Show result fragment
                val query = searchInput.text.toString()
                if (query.length > 0) {
                    // Clearing focus fires the focus listener with hasFocus false, which hides the
                    // keyboard before the results replace the placeholder.
                    searchInput.clearFocus()
                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                    fragmentTransaction.replace(R.id.fragmentContainer, resultFragment)
                    resultFragment.search(query)
                    fragmentTransaction.commit()
                } else {
                    // An empty query only shows a toast and leaves the current fragment in place;
                    // the action is still reported as handled.
                    showStyledToastOnActivity("请输入搜索内容")
                }
                true
            } else {
                // Other IME actions return false, so the default handling applies.
                false
            }
        }

    }

    // Function to hide the keyboard
    private fun hideKeyboard(view: View) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Function to show the keyboard
    private fun showKeyboard(view: View) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT marks the request as one the user did not make explicitly.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
