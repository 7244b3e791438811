/*
 * Holds one DAP debugger's settings as a mutable data class, along with the valid TCP port range
 * and the two ways of reaching the adapter. copy() gives separate objects for editors and for the
 * storage.
 */
package com.intellij.clion.toolchains.debugger

import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType

/**
 * Inclusive: 1 and 65535 are in the range, 0 is not.
 */
val DAP_DEBUGGER_PORT_RANGE = 1..65535

enum class CommunicationKind { STDIO, TCP }

/**
 * One configured DAP debugger, as the settings keep it.
 */
data class CLionDapDebuggerSettings(
  var id: String? = null,
  var name: String? = null,
  var debuggerExecutable: String? = null,
  var debuggerArguments: String? = null,
  var communication: CommunicationKind = CommunicationKind.STDIO,
  var port: String? = null,
  var requestType: DapRequestType = DapRequestType.LAUNCH,
  var launchParameters: String? = null,
  var attachParameters: String? = null,
) {
  /**
   * Null reads as empty; a set stores the value as given.
   */
  var nonNullLaunchParameters: String
    get() = launchParameters.orEmpty()
    set(value) {
      launchParameters = value
    }

  var nonNullAttachParameters: String
    get() = attachParameters.orEmpty()
    set(value) {
      attachParameters = value
    }
}
