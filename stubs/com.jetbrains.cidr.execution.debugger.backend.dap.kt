// Stand-in for the host IDE's API: the configuration of a Debug Adapter Protocol driver. The host's DAP client, which starts the
// adapter and speaks DAP, is not rebuilt.
package com.jetbrains.cidr.execution.debugger.backend.dap

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration

enum class DapRequestType { LAUNCH, ATTACH }

sealed class DapCommunicationMethod {
  object Stdio : DapCommunicationMethod() {
    override fun toString() = "Stdio"
  }

  data class Tcp(val port: Int) : DapCommunicationMethod()
}

abstract class DapDriverConfiguration(val project: Project,
                                      val id: String,
                                      val isElevated: Boolean,
                                      val isEmulateTerminal: Boolean,
                                      val requestType: DapRequestType) : DebuggerDriverConfiguration() {
  abstract fun getCommunicationMethod(): DapCommunicationMethod
  abstract fun getDapLaunchOptions(inferiorCmd: GeneralCommandLine): Map<String, Any?>
  abstract fun getDapAttachOptions(pid: Int): Map<String, Any?>
  abstract fun getDapAttachOptions(inferiorCmd: GeneralCommandLine): Map<String, Any?>
}
