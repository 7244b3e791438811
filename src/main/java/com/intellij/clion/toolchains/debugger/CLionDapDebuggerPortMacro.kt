package com.intellij.clion.toolchains.debugger

import com.intellij.clion.toolchains.debugger.ToolchainsDebuggerBundle.message
import com.intellij.openapi.actionSystem.DataContext
import org.jetbrains.annotations.NonNls

/**
 * Expanded as TCP port number allocated by the IDE to communicate with the DAP debugger adapter running via the TCP (socket) protocol.
 */
class CLionDapDebuggerPortMacro : CLionDapDebuggerMacro(NAME, message("macro.debuggerPort")) {

  /**
   * Returns null when the context carries no port, for example with stdio communication, where
   * getPort returns null.
   */
  override fun expand(dataContext: DataContext): String? =
    dataContext.getData(DAP_DEBUGGER_PORT_KEY)?.toString()

  companion object {
    @NonNls
    const val NAME = "DebuggerPort"
  }
}
