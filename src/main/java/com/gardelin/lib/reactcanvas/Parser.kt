/*
 * Resolves values against the data map given at construction. parse checks the runtime type:
 * strings, each corner of a CornerRadius and string items of a list go through
 * ReactParser.parseVal, and any other value is returned unchanged. parseList evaluates an
 * expression with VParser.parseObj and accepts either a list or a JSON string.
 */
package com.gardelin.lib.reactcanvas

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gardelin.lib.vparser.VParser

class Parser(var data: Map<*, *>?) {

    fun <T> parse(value: T): T {
        when (value) {
            is String -> {
                return ReactParser.parseVal(value, data) as T
            }
            is ReactCell.CornerRadius -> {
                // A new CornerRadius is built, so the passed one stays unresolved.
                return ReactCell.CornerRadius().apply {
                    leftB = ReactParser.parseVal(value.leftB, data)
                    leftT = ReactParser.parseVal(value.leftT, data)
                    rightB = ReactParser.parseVal(value.rightB, data)
                    rightT = ReactParser.parseVal(value.rightT, data)
                } as T
            }
            is List<*> -> {
                return arrayListOf<String>().apply {
                    value.forEach { item ->
                        if (item is String) {
                            // Non-string items are skipped and null results become empty strings,
                            // so the output can be shorter than the input.
                            add(ReactParser.parseVal(item, data) ?: "")
                        }
                    }
                } as T
            }
            else -> {
                return value
            }
        }
    }

    fun <T> parseList(value: String): List<T> {
        return try {
            val list = VParser.parseObj(value, data)
            when (list) {
                is List<*> -> {
                    list as List<T>
                }
                is String -> {
                    val itemType = object : TypeToken<List<T>>() {}.type
                    // A string result is decoded as a JSON array with Gson.
                    Gson().fromJson<List<T>>(list, itemType)
                }
                else -> {
                    // Any other result, including null, gives an empty list.
                    listOf()
                }
            }
        } catch (e: Exception) {
            // Any exception during evaluation or decoding is printed and an empty list returned
            // instead.
            e.printStackTrace()
            listOf()
        }
    }
}
