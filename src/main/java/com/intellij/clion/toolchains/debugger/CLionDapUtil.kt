/*
 * Parses JSON text into a map from string keys to non-null values. Any parse failure is turned
 * into an ExecutionException whose message is the deepest cause's message, trimmed of the help
 * link Gson appends.
 */
package com.intellij.clion.toolchains.debugger

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.ToNumberPolicy
import com.intellij.execution.ExecutionException

@Throws(ExecutionException::class)
internal fun parseJson(json: String): Map<String, Any> {
  val parsed = try {
    // LONG_OR_DOUBLE returns integral numbers as Long and others as Double, so 5 becomes 5L rather
    // than 5.0.
    Gson().newBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
      .fromJson(json, Map::class.java)
  }
  catch (e: Exception) {
    val parsingError = extractJsonParsingError(e)
    throw ExecutionException(parsingError)
  }
  val result = mutableMapOf<String, Any>()
  // A null result, for example from empty input, yields an empty map.
  if (parsed != null) {
    for ((k, v) in parsed) {
      if (v != null) {
        result[k.toString()] = v
      }
    }
  }
  return result
}

private fun extractJsonParsingError(e: Exception): String? = when (e) {
  is JsonParseException -> {
    var rootCauseMessage = e.message
    var cause = e.cause
    // The message is overwritten at each level, so the last non-null message in the cause chain
    // wins.
    while (cause != null) {
      cause.message?.let { rootCauseMessage = it }
      cause = cause.cause
    }

    rootCauseMessage?.let {
      // Text from the link marker onward is dropped, and the rest is trimmed.
      val linkIndex = it.indexOf("See https://github.com/google")
      if (linkIndex != -1) {
        it.take(linkIndex).trim()
      }
      else {
        it
      }
    }
  }
  else -> e.message
}
