package com.intellij.clion.toolchains.debugger

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import java.text.MessageFormat
import java.util.ResourceBundle

object ToolchainsDebuggerBundle {
  @NonNls
  private const val BUNDLE = "messages.ToolchainsDebuggerBundle"

  /**
   * Parameters are formatted as plain strings, so a port such as 70000 prints without grouping.
   */
  @Nls
  fun message(key: String, vararg params: Any): String =
    MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), *params.map { it.toString() }.toTypedArray())
}
