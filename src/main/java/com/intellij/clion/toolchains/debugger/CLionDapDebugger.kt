/*
 * Wraps one set of DAP debugger settings as a custom CLion debugger. Its id and description come
 * from the settings, and it declines Cygwin, SSH, Docker and WSL toolsets. It builds a
 * CLionDapDriverConfiguration for both launch and attach. Attach works only on a local host, and a
 * failed construction there is logged and yields null; launch has no such catch.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.execution.ExecutionException
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.cidr.cpp.toolchains.CLionCustomDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet.Kind.CYGWIN
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet.Kind.DOCKER
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet.Kind.SSH
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet.Kind.WSL
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import org.jetbrains.annotations.ApiStatus

/**
 * Debugger connected via Debug Adapter Protocol.
 */
@ApiStatus.Experimental
class CLionDapDebugger(val settings: CLionDapDebuggerSettings) : CLionCustomDebugger {

  /**
   * A missing id or name becomes an empty string rather than null.
   */
  override fun getId(): String = settings.id ?: ""

  override fun getDescription(): String = settings.name ?: ""

  /**
   * Every toolset kind other than these four is accepted.
   */
  override fun isApplicable(toolset: CPPToolSet): Boolean = when (toolset.kind) {
    CYGWIN,
    SSH, DOCKER, WSL -> false
    else -> true
  }

  override fun createDriverConfiguration(project: Project,
                                         environment: CPPEnvironment,
                                         isElevated: Boolean,
                                         isEmulateTerminal: Boolean): DebuggerDriverConfiguration =
    CLionDapDriverConfiguration(settings, project, isElevated, isEmulateTerminal)

  override fun createDriverConfigurationForAttach(project: Project,
                                                  attachHost: XAttachHost,
                                                  isElevated: Boolean): DebuggerDriverConfiguration? {
    // Only local attach hosts are supported
    return if (attachHost is LocalAttachHost) {
      try {
        // Attach never emulates a terminal, so that flag is fixed to false here.
        CLionDapDriverConfiguration(settings, project, isElevated, isEmulateTerminal = false)
      }
      catch (e: ExecutionException) {
        CidrDebuggerLog.LOG.debug("Failed to create CLion DAP debugger configuration for attach", e)
        // An ExecutionException is turned into a null result instead of being thrown.
        null
      }
    }
    else {
      null
    }
  }
}
