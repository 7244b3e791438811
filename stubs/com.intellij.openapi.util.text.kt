// Stand-in for the host IDE's API: string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  /** Escapes backslashes, double quotes and control characters, so the text can stand in a JSON string. */
  fun escapeStringCharacters(s: String): String = buildString {
    for (c in s) {
      when (c) {
        '\\' -> append("\\\\")
        '"' -> append("\\\"")
        '\n' -> append("\\n")
        '\r' -> append("\\r")
        '\t' -> append("\\t")
        '\b' -> append("\\b")
        '\u000C' -> append("\\f")
        else -> if (c < ' ') append("\\u%04x".format(c.code)) else append(c)
      }
    }
  }
}
