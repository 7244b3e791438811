package com.intellij.clion.toolchains.debugger

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.ide.macro.MacroManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.util.NlsSafe

// Data Keys to communicate launch context between CLionDapDebuggerMacro#expand() calls and CLionDapDriverConfiguration.getDapLaunchOptions() / getDapAttachOptions().
val DAP_INFERIOR_COMMAND_LINE_KEY = DataKey.create<GeneralCommandLine>("clion.dap.debugger.inferiorCmd")
val DAP_INFERIOR_PID_KEY = DataKey.create<Int>("clion.dap.debugger.inferiorPid")
val DAP_DEBUGGER_PORT_KEY = DataKey.create<Int>("clion.dap.debugger.port")

/**
 * The macros are split into launch and attach groups, but expandDapMacros always offers both
 * groups together.
 */
val DAP_LAUNCH_MACROS: List<CLionDapDebuggerMacro> = listOf(CLionDapExecutableMacro(), CLionDapWorkingDirMacro(), CLionDapArgumentsMacro(),
                                                            CLionDapEnvironmentMacro(), CLionDapEnvironmentArrayMacro())

val DAP_ATTACH_MACROS: List<CLionDapDebuggerMacro> = listOf(CLionDapPidMacro())

/**
 * Expands DAP debugger parameter string, cut from the settings, using all available macros.
 * Inferior command line, inferior process PID, and DAP port number can be provided as special context arguments for some macros.
 */
fun expandDapMacros(s: String,
                    inferiorCmd: GeneralCommandLine? = null,
                    pid: Int? = null,
                    port: Int? = null): String {
  val dataContext = createDapMacroDataContext(inferiorCmd, pid, port)
  // Every macro is offered on every call. Whether a macro produces a value depends on which keys
  // the context carries.
  return MacroManager.expandMacros(s, DAP_LAUNCH_MACROS + DAP_ATTACH_MACROS + CLionDapDebuggerPortMacro()) { macro, occurence ->
    macro.expandOccurence(dataContext, occurence)
  }
}

/**
 * @see [CLionDapDebuggerPortMacro]
 */
fun createDapMacroDataContext(inferiorCmd: GeneralCommandLine?, pid: Int?, port: Int? = null): DataContext =
  SimpleDataContext.builder()
    .add(DAP_INFERIOR_COMMAND_LINE_KEY, inferiorCmd)
    .add(DAP_INFERIOR_PID_KEY, pid)
    .add(DAP_DEBUGGER_PORT_KEY, port)
    .build()

/**
 * Wraps a name in dollar signs, so "Arguments" gives "$Arguments$", the form used in parameter
 * text.
 */
@NlsSafe
fun macroReference(name: String): String = "\$" + name + "\$"
