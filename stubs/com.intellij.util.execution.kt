// Stand-in for the host IDE's API: command line parsing.
package com.intellij.util.execution

object ParametersListUtil {
  /** Splits a command line at blanks; double quotes group, and are dropped. */
  fun parse(text: String): List<String> {
    val result = mutableListOf<String>()
    val current = StringBuilder()
    var quoted = false
    var inToken = false
    for (c in text) {
      when {
        c == '"' -> { quoted = !quoted; inToken = true }
        c.isWhitespace() && !quoted -> if (inToken) { result += current.toString(); current.clear(); inToken = false }
        else -> { current.append(c); inToken = true }
      }
    }
    if (inToken) result += current.toString()
    return result
  }
}
