/*
 * Tests the DAP debugger plug-in through the host API: the hidden settings page and its list, the
 * per-debugger editor's checks, macro completion in the parameter fields, storage updates, the
 * debugger provider, launch and attach configurations with macro expansion, error messages and
 * usage statistics. All tests share the application's storage service, which is emptied before
 * each one. Most cases vary one gdb settings object with copy. The helper find walks a Swing tree
 * to reach buttons, fields and lists by type.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.clion.toolchains.debugger.CommunicationKind.TCP
import com.intellij.clion.toolchains.debugger.ToolchainsDebuggerBundle.message
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.editor.Document
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.EditorTextField
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.dap.DapCommunicationMethod
import com.jetbrains.cidr.execution.debugger.backend.dap.DapDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.awt.Color
import java.awt.Component
import java.awt.Container
import javax.swing.JButton
import javax.swing.JList
import javax.swing.ListCellRenderer

class DapDebuggersTest {
  /**
   * The same service that the provider, the page and the collector read, so calling updateDebugger
   * on its state sets up their input.
   */
  private val storage = CLionDapDebuggersStorage.getInstance()
  private val project = ProjectManager.getInstance().defaultProject
  private val gdb = CLionDapDebuggerSettings(id = "1", name = "gdb", debuggerExecutable = "/usr/bin/gdb", launchParameters = "{}", attachParameters = "{}")
  /**
   * The path has a space, the arguments have a space and a quote, and the environment value has a
   * quote, to check that the macros escape JSON.
   */
  private val inferior = GeneralCommandLine("/tmp/my app", "a b", "x\"y").withWorkDirectory("/tmp").withEnvironment(mapOf("K" to "v\"1"))

  @BeforeEach
  fun clearStorage() = storage.loadState(CLionDapDebuggersState())

  private fun <T> Component.find(type: Class<T>): List<T> =
    listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) + ((this as? Container)?.components?.flatMap { it.find(type) } ?: emptyList())

  private fun launchConfiguration(settings: CLionDapDebuggerSettings) =
    CLionDapDebugger(settings).createDriverConfiguration(project, CPPEnvironment(CPPToolSet(CPPToolSet.Kind.SYSTEM)), false, false) as DapDriverConfiguration

  private fun commandLine(settings: CLionDapDebuggerSettings) = launchConfiguration(settings).createDriverCommandLine(object : DebuggerDriver {}, ArchitectureType.X86_64)

  @Test
  fun `settings page is hidden unless the registry key is on`() {
    val key = "cidr.debugger.showDapDebuggersConfigurable"
    // Off by default, while the property is unset.
    assertFalse(DapDebuggersConfigurableProvider().canCreateConfigurable())
    System.setProperty(key, "true")
    try {
      assertTrue(DapDebuggersConfigurableProvider().canCreateConfigurable())
    }
    finally {
      // Cleared in finally, so a failing assertion still leaves the property off for later tests.
      System.clearProperty(key)
    }
  }

  @Test
  fun `settings page marks invalid debuggers, adds, removes, applies and resets`() {
    // A stored debugger without an executable is listed in red at row 0.
    updateDebugger(storage.getState(), gdb.copy(debuggerExecutable = null))
    val page = DapDebuggersConfigurableProvider().createConfigurable()
    page.reset()
    val component = page.createComponent()!!
    val list = component.find(JList::class.java).single()
    @Suppress("UNCHECKED_CAST")
    val renderer = list.cellRenderer as ListCellRenderer<Any?>
    assertEquals(Color.RED, renderer.getListCellRendererComponent(list, list.model.getElementAt(0), 0, false, false).foreground)
    fun click(text: String) = component.find(JButton::class.java).single { it.text == message(text) }.doClick()

    click("configurable.dap.debuggers.add")
    assertTrue(page.isModified())
    // The new editor is the only one shown, and its first text field is taken as the name field.
    component.find(JBTextField::class.java).first().text = "lldb"
    page.apply()
    // Applied editors keep the list's order: the stored gdb first, then the appended lldb.
    assertEquals(listOf("gdb", "lldb"), storage.debuggers.map { it.name })
    assertFalse(page.isModified())

    list.selectedIndex = 0
    click("configurable.dap.debuggers.remove")
    assertTrue(page.isModified())
    // reset drops the recorded removal, so both debuggers come back.
    page.reset()
    assertEquals(2, list.model.size)
    list.selectedIndex = 0
    click("configurable.dap.debuggers.remove")
    // This time apply removes the id from the storage.
    page.apply()
    assertEquals(listOf("lldb"), storage.debuggers.map { it.name })
    page.disposeUIResources()
  }

  @Test
  fun `a name clash blocks apply, a missing executable saves the debugger as invalid`() {
    val state = CLionDapDebuggersState().apply { debuggers += gdb }
    fun editor(settings: CLionDapDebuggerSettings) = DapDebuggerConfigurable(state, Disposer.newDisposable(), {}, settings, true)

    // Same name after trimming but a different id: the clash is an error, and nothing is stored
    // for it.
    val clash = assertThrows<ConfigurationException> { editor(gdb.copy(id = "2", name = " gdb ")).apply() }
    assertEquals(message("configurable.error.debugger.name.clash"), clash.message)
    val lldb = editor(gdb.copy(id = "3", name = "lldb", debuggerExecutable = null))
    // A missing executable does not block apply; the debugger is stored and reported invalid.
    lldb.apply()
    assertEquals(listOf("gdb", "lldb"), state.debuggers.map { it.name })
    assertFalse(lldb.isValid())
    assertFalse(lldb.isModified())
  }

  @Test
  fun `parameter fields complete their macros, the port only while TCP is selected`() {
    val editor = DapDebuggerConfigurable(CLionDapDebuggersState(), Disposer.newDisposable(), {}, gdb, false)
    val panel = editor.createComponent()
    fun completions(field: EditorTextField): List<String> {
      // The PSI file behind the field carries the macro supplier that the completion provider
      // reads.
      val file = PsiDocumentManager.getInstance(field.project).getPsiFile(field.document as Document)!!
      return CompletionResultSet().also { CLionMacroCompletionProvider().fillCompletionVariants(CompletionParameters(file), it) }.elements.map { it.lookupString }
    }
    // The launch field comes before the attach field in the panel.
    val (launch, attach) = panel.find(EditorTextField::class.java)
    assertEquals(listOf("\$Executable\$", "\$WorkingDir\$", "\$Arguments\$", "\$Environment\$", "\$EnvironmentArray\$"), completions(launch))
    // The port macro is offered only after TCP is picked. gdb's default STDIO gave the launch list
    // above without it.
    panel.find(JBRadioButton::class.java).single { it.text == message("configurable.dap.debugger.communication.tcp") }.doClick()
    assertEquals(listOf("\$Pid\$", "\$DebuggerPort\$"), completions(attach))
  }

  @Test
  fun `storage keeps the debuggers, an update replacing the one with the same id`() {
    updateDebugger(storage.getState(), gdb)
    // Same id as the first update, so this replaces gdb in place; id 2 is then appended after it.
    updateDebugger(storage.getState(), gdb.copy(name = "gdb 2"))
    updateDebugger(storage.getState(), gdb.copy(id = "2"))
    assertEquals(listOf("gdb 2", "gdb"), CLionDapDebuggersStorage.getInstance().debuggers.map { it.name })
  }

  @Test
  fun `a debugger is offered for each configured one, on local toolsets only`() {
    updateDebugger(storage.getState(), gdb)
    val debugger = CLionDapDebuggerProvider().getDebuggers().single()
    assertEquals("1", debugger.getId())
    // Of all toolset kinds, only SYSTEM is accepted.
    assertEquals(listOf(CPPToolSet.Kind.SYSTEM), CPPToolSet.Kind.values().filter { debugger.isApplicable(CPPToolSet(it)) })
  }

  @Test
  fun `launch builds the adapter command line, checks the port and expands every macro`() {
    // The port is given with spaces around it, and $DebuggerPort$ is used both in the arguments
    // and in the JSON.
    val configuration = launchConfiguration(gdb.copy(
      debuggerArguments = "--port \$DebuggerPort\$", communication = TCP, port = " 4711 ",
      launchParameters = """{"program": ${'$'}Executable${'$'}, "cwd": ${'$'}WorkingDir${'$'}, "args": ${'$'}Arguments${'$'},
        "env": ${'$'}Environment${'$'}, "envs": ${'$'}EnvironmentArray${'$'}, "port": ${'$'}DebuggerPort${'$'}}"""))
    val commandLine = configuration.createDriverCommandLine(object : DebuggerDriver {}, ArchitectureType.X86_64)
    // The argument text splits into words, and the macro there becomes the bare, trimmed port.
    assertEquals(listOf("/usr/bin/gdb", "--port", "4711"), listOf(commandLine.exePath) + commandLine.parametersList.list)
    assertEquals(DapCommunicationMethod.Tcp(4711), configuration.getCommunicationMethod())
    // Options are compared after JSON parsing, so every escape must round-trip, and the JSON
    // number comes back as a Long.
    assertEquals(mapOf("program" to "/tmp/my app", "cwd" to "/tmp", "args" to listOf("a b", "x\"y"), "env" to mapOf("K" to "v\"1"),
                       "envs" to listOf("K=v\"1"), "port" to 4711L), configuration.getDapLaunchOptions(inferior))
  }

  @Test
  fun `attach by PID on a local host only, and to a started program`() {
    val debugger = CLionDapDebugger(gdb.copy(requestType = DapRequestType.ATTACH, attachParameters = """{"pid": ${'$'}Pid${'$'}}"""))
    // A host that is not local gets no configuration.
    assertNull(debugger.createDriverConfigurationForAttach(project, object : XAttachHost {}, false))
    val configuration = debugger.createDriverConfigurationForAttach(project, LocalAttachHost(), false) as DapDriverConfiguration
    // $Pid$ expands to a JSON number.
    assertEquals(mapOf("pid" to 42L), configuration.getDapAttachOptions(42))
    // A launch configuration still builds attach options for an inferior it started, from the
    // attach parameters and the inferior's command line.
    val started = launchConfiguration(gdb.copy(attachParameters = """{"program": ${'$'}Executable${'$'}, "args": ${'$'}Arguments${'$'}}"""))
    assertEquals(mapOf("program" to "/tmp/my app", "args" to listOf("a b", "x\"y")), started.getDapAttachOptions(inferior))
  }

  @Test
  fun `TCP port errors, and a missing executable reported first`() {
    fun error(port: String?) = assertThrows<ExecutionException> { gdb.copy(communication = TCP, port = port).getCommunicationMethod() }.message
    assertEquals(message("error.tcp.port.is.missing"), error(null))
    assertEquals(message("error.invalid.tcp.port", "12a"), error("12a"))
    // Compared literally to the English text.
    assertEquals("The TCP port 70000 is out of range", error("70000"))
    // A blank executable counts as missing and is reported before the missing port.
    assertEquals(message("error.dap.debugger.command.is.missing"),
                 assertThrows<ExecutionException> { commandLine(gdb.copy(debuggerExecutable = " ", communication = TCP)) }.message)
  }

  @Test
  fun `invalid JSON names the request, and a macro without a value stays as typed`() {
    // Both texts are malformed JSON.
    val configuration = launchConfiguration(gdb.copy(launchParameters = "{", attachParameters = "[1"))
    // The message starts with the localized name of the failing request, followed by the parser's
    // detail.
    assertTrue(assertThrows<ExecutionException> { configuration.getDapLaunchOptions(inferior) }.message!!.startsWith(message("error.invalid.dap.parameters.launch") + ": "))
    assertTrue(assertThrows<ExecutionException> { configuration.getDapAttachOptions(7) }.message!!.startsWith(message("error.invalid.dap.parameters.attach") + ": "))
    // Called without an inferior or a PID, every macro, known or unknown, stays as typed.
    assertEquals("\$Pid\$ \$Executable\$ \$DebuggerPort\$ \$Other\$", expandDapMacros("\$Pid\$ \$Executable\$ \$DebuggerPort\$ \$Other\$"))
  }

  @Test
  fun `statistics count the debuggers and merge them by kind, communication and request`() {
    // withIndex gives ids 0 to 5. The six executables fall into five kinds, two of them GDB.
    for ((id, executable) in listOf("/usr/bin/gdb", "arm-none-eabi-gdb.exe", "/opt/lldb-dap", "codelldb", "", "adapter").withIndex()) {
      updateDebugger(storage.getState(), gdb.copy(id = "$id", debuggerExecutable = executable))
    }
    // Metric strings are compared as a set, so their order does not matter.
    val metrics = CLionDapUsagesCollector().getMetrics().map { it.toString() }.toSet()
    fun debugger(kind: String, count: Int) = "debugger [kind=$kind, communication=STDIO, request=LAUNCH, count=$count]"
    // One event gives the total, then one event per kind, communication and request combination
    // gives its count.
    assertEquals(setOf("debuggers [count=6]", debugger("GDB", 2), debugger("LLDB_DAP", 1), debugger("CODELLDB", 1),
                       debugger("INVALID_PATH", 1), debugger("OTHER", 1)), metrics)
  }
}
