/*
 * Exposes one CLionDapDebugger per stored settings entry and maps a settings entry's communication
 * kind to a DapCommunicationMethod. TCP needs a port that parses as an integer inside
 * DAP_DEBUGGER_PORT_RANGE, or an ExecutionException is thrown.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.clion.toolchains.debugger.CommunicationKind.STDIO
import com.intellij.clion.toolchains.debugger.CommunicationKind.TCP
import com.intellij.clion.toolchains.debugger.ToolchainsDebuggerBundle.message
import com.intellij.execution.ExecutionException
import com.jetbrains.cidr.cpp.toolchains.CLionCustomDebugger
import com.jetbrains.cidr.cpp.toolchains.CLionCustomDebuggerProvider
import com.jetbrains.cidr.execution.debugger.backend.dap.DapCommunicationMethod

/**
 * Hands the IDE's toolchains a debugger for each configured one.
 */
internal class CLionDapDebuggerProvider : CLionCustomDebuggerProvider {
  override fun getDebuggers(): List<CLionCustomDebugger> = CLionDapDebuggersStorage.getInstance().debuggers.map(::CLionDapDebugger)
}

fun CLionDapDebuggerSettings.getCommunicationMethod(): DapCommunicationMethod =
  when (communication) {
    TCP -> {
      // The local copy lets the compiler smart-cast the nullable property after the null check.
      val port = port
      when {
        port.isNullOrEmpty() -> throw ExecutionException(message("error.tcp.port.is.missing"))
        (port.trim().toIntOrNull() ?: throw ExecutionException(message("error.invalid.tcp.port", port))).let {
          it !in DAP_DEBUGGER_PORT_RANGE
        } -> throw ExecutionException(message("error.tcp.port.is.out.of.range", port.trim().toInt()))
        else -> DapCommunicationMethod.Tcp(port.trim().toInt())
      }
    }
    STDIO -> DapCommunicationMethod.Stdio
  }

/**
 * Returns null for stdio, and createDriverCommandLine stores that result as its TCP port.
 */
fun getPort(comm: DapCommunicationMethod): Int? =
  when (comm) {
    is DapCommunicationMethod.Tcp -> comm.port
    else -> null
  }
