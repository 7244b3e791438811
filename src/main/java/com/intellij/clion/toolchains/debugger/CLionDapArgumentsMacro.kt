package com.intellij.clion.toolchains.debugger

import com.intellij.clion.toolchains.debugger.ToolchainsDebuggerBundle.message
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.annotations.NonNls

/**
 * Represents macro $Arguments$ expanded into inferiors tracee (debuggee) arguments
 * in a JSON-array form suitable to embed it into launch or attach parameters JSON.
 * Requires DAP_INFERIOR_COMMAND_LINE_KEY data key
 * to be present in DataContext provided to expand() method.
 */
class CLionDapArgumentsMacro : CLionDapDebuggerMacro(NAME, message("macro.arguments")) {

  /**
   * Returns null when the context has no inferior command line, which is the case for pid-based
   * attach expansion.
   */
  override fun expand(dataContext: DataContext): @NlsSafe String? {
    val inferiorCmd = dataContext.getData(DAP_INFERIOR_COMMAND_LINE_KEY) ?: return null
    // Each argument is escaped and quoted, so the arguments a b and x"y become ["a b", "x\"y"]. No
    // arguments give "[]".
    return inferiorCmd.parametersList.list.joinToString(prefix = "[", postfix = "]", separator = ", ") {
      "\"${StringUtil.escapeStringCharacters(it)}\""
    }
  }

  companion object {
    @NonNls
    const val NAME = "Arguments"
  }
}
