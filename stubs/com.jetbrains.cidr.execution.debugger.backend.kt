// Stand-in for the host IDE's API: debugger drivers and their configurations.
package com.jetbrains.cidr.execution.debugger.backend

import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.ArchitectureType

interface DebuggerDriver

abstract class DebuggerDriverConfiguration {
  abstract fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine
}
