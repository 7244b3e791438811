/*
 * Reports application-level usage statistics about the configured DAP debuggers: one event with
 * their total number, plus one event for each distinct combination of debugger kind, communication
 * mode and request type, carrying how many debuggers share it. getMetrics reads the debugger list
 * from CLionDapDebuggersStorage and builds a field list for each debugger through
 * getDebuggerFields. It groups identical field lists in a map to count them. The kind is inferred
 * from the executable's file name. All fields and events are registered on GROUP at file level.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType
import java.nio.file.InvalidPathException
import java.nio.file.Path
import kotlin.io.path.name

internal class CLionDapUsagesCollector : ApplicationUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  override fun getMetrics(): MutableSet<MetricEvent> {
    val result = HashSet<MetricEvent>()

    val dapDebuggers = CLionDapDebuggersStorage.getInstance().debuggers
    result += DEBUGGERS.metric(dapDebuggers.size)

    // Each key is a debugger's field list. Debuggers with the same kind, communication and request
    // produce equal keys, so two plain gdb debuggers become one DEBUGGER event with count 2.
    val mergedByFields = HashMap<List<EventPair<*>>, Int>() // Calculate COUNT
    for (debugger in dapDebuggers) {
      val fields = getDebuggerFields(debugger)
      mergedByFields.merge(fields, 1, Int::plus)
    }
    for ((fields, count) in mergedByFields) {
      // COUNT is added only after grouping, so it never takes part in the key.
      result += DEBUGGER.metric(fields + (COUNT_FIELD with count))
    }

    return result
  }

  private fun getDebuggerFields(debugger: CLionDapDebuggerSettings): List<EventPair<*>> {
    val result = mutableListOf<EventPair<*>>()
    result += KIND_FIELD with getDebuggerKind(debugger.debuggerExecutable)
    result += COMMUNICATION_FIELD with debugger.communication
    result += REQUEST_FIELD with debugger.requestType
    return result
  }

  /**
   * Only the file name is inspected, so the directory part of the path does not affect the result.
   */
  private fun getDebuggerKind(debuggerPath: String?): DebuggerKind {
    if (debuggerPath.isNullOrEmpty()) {
      return DebuggerKind.INVALID_PATH
    }
    try {
      val path = Path.of(debuggerPath)
      // Stripping ".exe" lets "codelldb.exe" match the same case as "codelldb". For example,
      // "/opt/arm-none-eabi-gdb" gives the name "arm-none-eabi-gdb", which contains "-gdb" and so
      // counts as GDB.
      val executableName = path.name.removeSuffix(".exe")
      return when {
        // The gdb test runs before the lldb-dap test, so a name matching both is counted as GDB.
        executableName == "gdb" || executableName.contains("-gdb") -> DebuggerKind.GDB
        executableName.contains("lldb-dap") -> DebuggerKind.LLDB_DAP
        executableName == "codelldb" -> DebuggerKind.CODELLDB
        else -> DebuggerKind.OTHER
      }
    }
    catch (_: InvalidPathException) {
      return DebuggerKind.INVALID_PATH
    }
  }
}

internal val GROUP = EventLogGroup("cidr.dap.debuggers", 3, "FUS")

private val COUNT_FIELD = EventFields.Int("count")
private val KIND_FIELD = EventFields.Enum<DebuggerKind>("kind")
private val COMMUNICATION_FIELD = EventFields.Enum<CommunicationKind>("communication")
private val REQUEST_FIELD = EventFields.Enum<DapRequestType>("request")

private val DEBUGGERS = GROUP.registerEvent("debuggers", COUNT_FIELD)
/**
 * Vararg events accept the fields listed here; getMetrics always supplies all four.
 */
private val DEBUGGER = GROUP.registerVarargEvent("debugger",
                                                 KIND_FIELD, COMMUNICATION_FIELD, REQUEST_FIELD,
                                                 COUNT_FIELD)
