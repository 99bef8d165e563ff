/*
 * Gson type token for deserializing JSON objects into Map<String, Any?>.
 */
package com.gardelin.lib.actionflow

import com.google.gson.reflect.TypeToken

internal class MapTypeToken : TypeToken<Map<String, Any?>>()
