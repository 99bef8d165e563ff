/*
 * Gson type token for deserializing JSON arrays into List<Any?>.
 */
package com.gardelin.lib.actionflow

import com.google.gson.reflect.TypeToken

internal class ArrayTypeToken : TypeToken<List<Any?>>()
