/*
 * Expands template ReactCells against a data map. Each cell is copied with its properties resolved
 * through Parser(data), and a cell of type "op" is replaced by the list that the Option named by
 * its action returns. Options are looked up in a fixed registry in the companion object, and the
 * instance method parse only delegates to parseItemsOptions with the constructor's list.
 */
package com.gardelin.lib.reactcanvas

import android.text.TextUtils
import android.util.Log
import com.gardelin.lib.reactcanvas.option.For
import com.gardelin.lib.reactcanvas.option.ForEach
import com.gardelin.lib.reactcanvas.option.If
import com.gardelin.lib.reactcanvas.option.Option
import com.gardelin.lib.reactcanvas.option.Remove
import com.gardelin.lib.reactcanvas.option.Set
import com.gardelin.lib.vparser.VParser

class ReactParser(var reacts: List<ReactCell>) {

    companion object {
        private val TAG = "ReactParser"
        /**
         * Registry keyed by action name; an action not listed here makes its op cell produce
         * nothing.
         */
        private val OPTIONS = hashMapOf<String, Option>()

        init {
            OPTIONS["forEach"] = ForEach()
            OPTIONS["for"] = For()
            OPTIONS["remove"] = Remove()
            OPTIONS["set"] = Set()
            OPTIONS["if"] = If()
        }

        /**
         * A null or empty prop is returned unchanged without calling VParser.
         */
        fun parseVal(prop: String?, data: Map<*, *>?): String? {
            return if (TextUtils.isEmpty(prop)) {
                prop
            } else {
                VParser.parse(prop, data)
            }
        }

        fun parseReactCell(react: ReactCell, data: Map<*, *>?): ReactCell {
            return parseReactParams(react, data);
        }

        private fun parseReactParams(react: ReactCell, data: Map<*, *>?): ReactCell {
            return react.copy(Parser(data))
        }

        // 加工items里的action, 输出最后的items
        fun parseItemsOptions(items: List<ReactCell>, data: HashMap<String, Any>?): List<ReactCell> {
            if (items.isEmpty()) {
                return items;
            }
            val output = arrayListOf<ReactCell>()
            for (i in items.indices) {
                val react = parseReactCell(items[i], data);
                Log.d(TAG, "parseItemsOptions: type=${react.type} id=${react.id}")
                // An op cell never appears in the output itself. Its results are inserted at its
                // position, so order is kept. An exception, a null result or an empty result all
                // leave it contributing nothing.
                if (react.type == "op") {
                    var result: List<ReactCell>? = null
                    val action = OPTIONS[react.action]
                    if (action != null) {
                        try {
                            // The action receives the op's props, the data map, its nested react
                            // value and the parsed op cell itself.
                            result = action.doAction(react.props, data, react.react, react);
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (result != null && result.isNotEmpty()) {
                        output.addAll(result)
                    }
                } else {
                    output.add(react)
                }
            }
            return output;
        }
    }

    /**
     * Each call parses the same reacts list again with the given data.
     */
    fun parse(data: HashMap<String, Any>?): List<ReactCell> {
        return parseItemsOptions(this.reacts, data);
    }
}
