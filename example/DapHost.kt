// The example: plays the host IDE's part for the DAP Debuggers plug-in (its settings dialog, the start of
// a debug session, the statistics). It makes the plug-in's classes by the names its plugin.xml gives.
// No adapter is started and no DAP is spoken.
package example

import com.google.gson.Gson
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.ProjectManager
import com.intellij.xdebugger.attach.LocalAttachHost
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.toolchains.CLionCustomDebugger
import com.jetbrains.cidr.cpp.toolchains.CLionCustomDebuggerProvider
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.dap.DapDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Frame
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess

/**
 * Parsed once, on first use of this file's top-level values. The absolute path goes through the
 * class loader of ConfigurableProvider, so the first META-INF/plugin.xml on that class path is the
 * one read. If there is none, the null stream makes parse throw.
 */
private val pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
  .parse(ConfigurableProvider::class.java.getResourceAsStream("/META-INF/plugin.xml"))
private val project = ProjectManager.getInstance().defaultProject

/** Makes the class that plugin.xml names in [attribute] of its [tag]. */
@Suppress("UNCHECKED_CAST")
private fun <T> create(tag: String, attribute: String): T {
  // Only the first element with this tag is read. With none, item(0) is null and the cast fails
  // before any class is loaded.
  val name = (pluginXml.getElementsByTagName(tag).item(0) as org.w3c.dom.Element).getAttribute(attribute)
  // The class needs a no-argument constructor. The cast to T is unchecked, so a class of the wrong
  // type fails where the caller first uses it, not here.
  return Class.forName(name).getDeclaredConstructor().newInstance() as T
}

fun main(args: Array<String>) {
  // Only ExecutionException becomes a one-line message and exit code 1. Anything else, such as a
  // missing argument or a PID that is not a number, ends the program with its stack trace.
  try {
    // Example: debug gdb system FOO=1 ./app -v reports the debugger whose description is gdb on a
    // SYSTEM toolset, with FOO=1 as environment and ./app -v as the program.
    when (args.firstOrNull()) {
      "settings" -> settings()
      "debug" -> debug(args[1], args[2], args.drop(3))
      "attach" -> report(args[1], debugger(args[1]).createDriverConfigurationForAttach(project, LocalAttachHost(), false), pid = args[2].toInt())
      "stats" -> create<ApplicationUsagesCollector>("statistics.applicationUsagesCollector", "implementation").getMetrics().forEach(::println)
      else -> println("Commands: settings | debug NAME KIND [VAR=VALUE...] EXE [ARGS...] | attach NAME PID | stats")
    }
  }
  catch (e: ExecutionException) {
    System.err.println(e.message)
    exitProcess(1)
  }
}

/** The settings dialog with the DAP Debuggers page. */
private fun settings() {
  val provider = create<ConfigurableProvider>("applicationConfigurable", "provider")
  if (!provider.canCreateConfigurable()) {
    println("The DAP Debuggers page is hidden; start with -Dcidr.debugger.showDapDebuggersConfigurable=true to show it.")
    return
  }
  val configurable = provider.createConfigurable()!!
  // reset comes before createComponent. It fills the page from the stored debuggers and selects
  // the first, which createComponent then shows.
  configurable.reset()
  // The dialog is modal and has no owner, so isVisible = true below blocks until the dialog is
  // closed.
  val dialog = JDialog(null as Frame?, configurable.getDisplayName(), true)
  // Gives true when the page applied and the settings were saved. On a ConfigurationException it
  // shows the error and gives false, which keeps OK from closing the dialog.
  fun apply() = try {
    configurable.apply()
    ApplicationManager.getApplication().saveSettings()
    true
  }
  catch (e: ConfigurationException) {
    JOptionPane.showMessageDialog(dialog, e.message, configurable.getDisplayName(), JOptionPane.ERROR_MESSAGE)
    false
  }
  fun button(text: String, action: () -> Unit) = JButton(text).apply { addActionListener { action() } }
  val buttons = JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
    add(button("OK") { if (apply()) dialog.dispose() })
    add(button("Apply") { apply() })
    // Cancel closes without apply, so the page's edits never reach the storage.
    add(button("Cancel") { dialog.dispose() })
  }
  dialog.add(configurable.createComponent())
  dialog.add(buttons, BorderLayout.SOUTH)
  dialog.setSize(900, 650)
  dialog.isVisible = true
  configurable.disposeUIResources()
  exitProcess(0)
}

/**
 * The first debugger whose description equals the name wins. No match is an ExecutionException,
 * which main reports as an error.
 */
private fun debugger(name: String): CLionCustomDebugger =
  create<CLionCustomDebuggerProvider>("customDebuggerProvider", "implementation").getDebuggers().find { it.getDescription() == name }
  ?: throw ExecutionException("No DAP debugger named $name")

/** A debug session of the program in [command], with the VAR=VALUE pairs before it as environment. */
private fun debug(name: String, kind: String, command: List<String>) {
  val debugger = debugger(name)
  val toolset = CPPToolSet(CPPToolSet.Kind.valueOf(kind.uppercase()))
  if (!debugger.isApplicable(toolset)) {
    println("$name is not offered for $kind toolsets")
    return
  }
  // Leading words that contain '=' form the environment, each split at its first '='. The first
  // word without one starts the program. Example: A=1 B=x=y ./app k=v gives {A=1, B=x=y} and the
  // program ./app k=v.
  val environment = command.takeWhile { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
  val inferior = GeneralCommandLine(*command.drop(environment.size).toTypedArray())
    .withWorkDirectory(System.getProperty("user.dir"))
    .withEnvironment(environment)
  report(name, debugger.createDriverConfiguration(project, CPPEnvironment(toolset), false, false), inferior = inferior)
}

/** Prints the adapter's command line, the communication method and the options of the request. */
private fun report(name: String, configuration: DebuggerDriverConfiguration?, inferior: GeneralCommandLine? = null, pid: Int? = null) {
  // Null, or a configuration that is not a DAP one, both end here with an ExecutionException.
  val dap = configuration as? DapDriverConfiguration ?: throw ExecutionException("$name has no configuration for this host")
  // No driver runs, so an empty DebuggerDriver and a fixed X86_64 architecture are passed only to
  // build the adapter's command line.
  println("Command line: " + dap.createDriverCommandLine(object : DebuggerDriver {}, ArchitectureType.X86_64).commandLineString)
  println("Communication: " + dap.getCommunicationMethod())
  // attach always passes a PID and debug always passes an inferior, so both !! below hold. With a
  // PID the options attach to that process; otherwise the configured request type picks attaching
  // to the started inferior or launching it.
  val options = when {
    pid != null -> dap.getDapAttachOptions(pid)
    dap.requestType == DapRequestType.ATTACH -> dap.getDapAttachOptions(inferior!!)
    else -> dap.getDapLaunchOptions(inferior!!)
  }
  println((if (pid != null) DapRequestType.ATTACH else dap.requestType).name.lowercase() + " options: " + Gson().toJson(options))
}
