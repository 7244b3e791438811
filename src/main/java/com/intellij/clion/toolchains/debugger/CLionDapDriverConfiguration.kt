package com.intellij.clion.toolchains.debugger

import com.intellij.clion.toolchains.debugger.ToolchainsDebuggerBundle.message
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.dap.DapCommunicationMethod
import com.jetbrains.cidr.execution.debugger.backend.dap.DapDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType

/**
 * Produces a driver configuration from CLion DAP debugger parameters and the debugger adapter to run.
 *
 * Debugger adapter and launch command line is produced from [CLionDapDebuggerSettings].
 *
 * All macros expansions and JSON parsing is done lazily in [getDapLaunchOptions] and [getDapAttachOptions] method calls,
 * not when creating [CLionDapDriverConfiguration].
 */
class CLionDapDriverConfiguration(
  val settings: CLionDapDebuggerSettings,
  project: Project,
  isElevated: Boolean,
  isEmulateTerminal: Boolean
) : DapDriverConfiguration(project, "clion.dap.debugger", isElevated, isEmulateTerminal, settings.requestType) {

  /**
   * Set by createDriverCommandLine and null until then. A $DebuggerPort$ in launch or attach
   * parameters only gets a value after the driver command line has been built.
   */
  private var myTcpPort: Int? = null

  /**
   * Returns options for JSON "launch" requests.
   * Expands all macros in launch parameters. Parses JSON.
   */
  override fun getDapLaunchOptions(inferiorCmd: GeneralCommandLine): Map<String, Any?> {
    try {
      return getDapOptions(settings.launchParameters, inferiorCmd = inferiorCmd)
    }
    catch (jsonParsingError: ExecutionException) {
      // Any ExecutionException is rethrown with a message naming the launch request. The original
      // survives only as message text, not as the cause.
      throw ExecutionException(getUiException(jsonParsingError, DapRequestType.LAUNCH))
    }
  }

  /**
   * Returns options for JSON "attach" requests by process ID.
   * Expands all macros in attach parameters. Parses JSON.
   */
  override fun getDapAttachOptions(pid: Int): Map<String, Any?> {
    try {
      return getDapOptions(settings.attachParameters, pid = pid)
    }
    catch (jsonParsingError: ExecutionException) {
      throw ExecutionException(getUiException(jsonParsingError, DapRequestType.ATTACH))
    }
  }

  /**
   * Returns options for JSON "attach" requests.
   * Expands all macros in attach parameters. Parses JSON.
   */
  override fun getDapAttachOptions(inferiorCmd: GeneralCommandLine): Map<String, Any?> {
    try {
      return getDapOptions(settings.attachParameters, inferiorCmd = inferiorCmd)
    }
    catch (jsonParsingError: ExecutionException) {
      throw ExecutionException(getUiException(jsonParsingError, DapRequestType.ATTACH))
    }
  }

  private fun getDapOptions(jsonFromSettings: String?,
                            inferiorCmd: GeneralCommandLine? = null,
                            pid: Int? = null): Map<String, Any?> {
    // Missing parameters are treated as empty text and still go through expansion and parsing.
    val json = jsonFromSettings?.trim() ?: ""
    // The port is the one stored by the most recent createDriverCommandLine call. It is null for
    // stdio.
    val expandedJson = expandDapMacros(json, inferiorCmd, pid, myTcpPort)
    CidrDebuggerLog.LOG.debug("DAP debugger parameters '$json' are expanded to '$expandedJson'")
    return parseJson(expandedJson)
  }

  override fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine {
    val debuggerExecutable = settings.debuggerExecutable?.trim()
    if (debuggerExecutable.isNullOrEmpty()) {
      // This check runs before the communication method is resolved, so a missing command is
      // reported ahead of any port error.
      throw ExecutionException(message("error.dap.debugger.command.is.missing"))
    }
    val communicationMethod = getCommunicationMethod()
    // The port is stored so later getDapOptions calls can expand $DebuggerPort$. Stdio overwrites
    // it with null.
    val debuggerPort = getPort(communicationMethod).also { myTcpPort = it }
    // Macros are expanded before the text is split into arguments, so "--port $DebuggerPort$" with
    // port 4711 yields ["--port", "4711"]. Only the port is supplied, so inferior and pid macros
    // get no data here. Absent arguments give an empty list.
    val debuggerArguments = settings.debuggerArguments
                              ?.trim()
                              ?.let { expandDapMacros(it, port = debuggerPort) }
                              ?.let { ParametersListUtil.parse(it) }
                            ?: emptyList()
    return GeneralCommandLine()
      .withExePath(debuggerExecutable)
      .withParameters(debuggerArguments)
  }

  override fun getCommunicationMethod(): DapCommunicationMethod = settings.getCommunicationMethod()

  @NlsSafe
  fun getUiException(jsonParsingError: ExecutionException, requestType: DapRequestType): String {
    val invalidParameters = when (requestType) {
      DapRequestType.LAUNCH -> message("error.invalid.dap.parameters.launch")
      DapRequestType.ATTACH -> message("error.invalid.dap.parameters.attach")
    }
    // Falls back to the generic message when the parsing error has no text.
    return jsonParsingError.message?.let {
      message("error.invalid.dap.parameters.details", invalidParameters, it)
    } ?: message("error.invalid.dap.parameters", invalidParameters)
  }
}
