// Stand-in for the host IDE's API: toolchains and the debuggers offered for them.
package com.jetbrains.cidr.cpp.toolchains

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration

class CPPToolSet(val kind: Kind) {
  enum class Kind { SYSTEM, CYGWIN, SSH, DOCKER, WSL }
}

class CPPEnvironment(val toolSet: CPPToolSet)

interface CLionCustomDebugger {
  fun getId(): String
  fun getDescription(): String
  fun isApplicable(toolset: CPPToolSet): Boolean
  fun createDriverConfiguration(project: Project, environment: CPPEnvironment, isElevated: Boolean, isEmulateTerminal: Boolean): DebuggerDriverConfiguration
  fun createDriverConfigurationForAttach(project: Project, attachHost: XAttachHost, isElevated: Boolean): DebuggerDriverConfiguration?
}

/** The host asks each registered provider for the debuggers it offers. */
interface CLionCustomDebuggerProvider {
  fun getDebuggers(): List<CLionCustomDebugger>
}
