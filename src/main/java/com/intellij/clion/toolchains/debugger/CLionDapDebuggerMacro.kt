package com.intellij.clion.toolchains.debugger

import com.intellij.clion.toolchains.debugger.ToolchainsDebuggerBundle.message
import com.intellij.ide.macro.Macro
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.text.StringUtil

/**
 * A macro of DAP debugger parameters. Each one expands to a whole JSON value.
 */
abstract class CLionDapDebuggerMacro(override val name: String, override val description: String) : Macro() {

  /**
   * A macro that has no value in the context is left as typed.
   */
  fun expandOccurence(dataContext: DataContext, occurence: String): String = expand(dataContext) ?: occurence
}

private fun jsonString(s: String) = "\"${StringUtil.escapeStringCharacters(s)}\""

/** $Executable$: the inferior's executable as a JSON string. */
class CLionDapExecutableMacro : CLionDapDebuggerMacro("Executable", message("macro.executable")) {
  override fun expand(dataContext: DataContext): String? =
    dataContext.getData(DAP_INFERIOR_COMMAND_LINE_KEY)?.let { jsonString(it.exePath) }
}

/** $WorkingDir$: the inferior's working directory as a JSON string. */
class CLionDapWorkingDirMacro : CLionDapDebuggerMacro("WorkingDir", message("macro.workingDir")) {
  override fun expand(dataContext: DataContext): String? =
    dataContext.getData(DAP_INFERIOR_COMMAND_LINE_KEY)?.workDirectory?.let { jsonString(it.path) }
}

/** $Environment$: the inferior's environment as a JSON object, {"NAME": "VALUE"}. */
class CLionDapEnvironmentMacro : CLionDapDebuggerMacro("Environment", message("macro.environment")) {
  override fun expand(dataContext: DataContext): String? =
    dataContext.getData(DAP_INFERIOR_COMMAND_LINE_KEY)?.environment?.entries?.joinToString(prefix = "{", postfix = "}", separator = ", ") {
      "${jsonString(it.key)}: ${jsonString(it.value)}"
    }
}

/** $EnvironmentArray$: the inferior's environment as a JSON array, ["NAME=VALUE"]. */
class CLionDapEnvironmentArrayMacro : CLionDapDebuggerMacro("EnvironmentArray", message("macro.environmentArray")) {
  override fun expand(dataContext: DataContext): String? =
    dataContext.getData(DAP_INFERIOR_COMMAND_LINE_KEY)?.environment?.entries?.joinToString(prefix = "[", postfix = "]", separator = ", ") {
      jsonString("${it.key}=${it.value}")
    }
}

/** $Pid$: the number of the process to attach to. */
class CLionDapPidMacro : CLionDapDebuggerMacro("Pid", message("macro.pid")) {
  override fun expand(dataContext: DataContext): String? = dataContext.getData(DAP_INFERIOR_PID_KEY)?.toString()
}
