// Stand-in for the host IDE's API: the debugger log.
package com.jetbrains.cidr.execution.debugger

import java.util.logging.Level
import java.util.logging.Logger

object CidrDebuggerLog {
  val LOG = DebugLog(Logger.getLogger("#com.jetbrains.cidr.execution.debugger"))

  class DebugLog(private val logger: Logger) {
    fun debug(message: String, t: Throwable? = null) = logger.log(Level.FINE, message, t)
  }
}
