/*
 * Builds the settings page for one DAP debugger entry by binding a Kotlin UI DSL panel to a
 * working copy, editableCopy. The fields are name, executable, arguments, stdio or TCP
 * communication with a port, launch or attach request type, and two JSON editors for the launch
 * and attach parameters. apply validates every field and refuses to save only on errors without
 * okEnabled. It then writes the panel into the copy, passes the copy to updateDebugger with the
 * shared state, resets the panel and refreshes the tree. Listeners and validators keep myValid and
 * myTcpSelected current while the user edits, so isValid and macro completion follow the live
 * form.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting
import com.intellij.codeInsight.daemon.impl.analysis.HighlightLevelUtil
import com.intellij.ide.macro.Macro
import com.intellij.lang.Language
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.observable.util.whenMouseReleased
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.emptyText
import com.intellij.psi.PsiDocumentManager
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.EditorTextField
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.impl.getInteractiveComponent
import com.intellij.ui.layout.not
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType
import org.jetbrains.annotations.Nls

import java.util.function.Supplier

import javax.swing.JComponent
import javax.swing.JTextArea
import javax.swing.ScrollPaneConstants

/**
 * isNewDebugger keeps isModified true until the first successful apply, so a freshly added entry
 * can be saved without any edit.
 */
internal class DapDebuggerConfigurable(
  val debuggersState: CLionDapDebuggersState,
  val parentDisposable: Disposable,
  val updateDebuggersTree: Runnable,
  val editableCopy: CLionDapDebuggerSettings,
  private var isNewDebugger: Boolean,
): NamedConfigurable<CLionDapDebuggerSettings>() {
  /**
   * Assigned once in init, which must finish before the platform calls createOptionsPanel,
   * isModified or apply.
   */
  private val myPanel: DialogPanel
  /**
   * Written by init, apply and the name validator, so it holds the result of whichever of these
   * ran last.
   */
  @Volatile
  private var myValid: Boolean
  /**
   * Set on every keystroke in the name field and cleared by apply; it marks the page modified even
   * when the panel compares equal.
   */
  private var myNameChanged = false

  /**
   * Starts from the stored communication kind and is kept in sync by the TCP radio button
   * listener; getMacrosForCompletion reads it whenever completion runs.
   */
  private var myTcpSelected = editableCopy.communication == CommunicationKind.TCP

  /**
   * Writes the name untrimmed; the name field's setter and onChanged trim it instead.
   */
  override fun setDisplayName(name: String?) {
    editableCopy.name = name
  }

  override fun getEditableObject(): CLionDapDebuggerSettings {
    return editableCopy
  }

  override fun getBannerSlogan(): String {
    return editableCopy.name.orEmpty()
  }

  override fun createOptionsPanel(): JComponent {
    val result = JBScrollPane(myPanel)
    result.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
    result.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    result.border = JBUI.Borders.empty()
    return result
  }

  /**
   * A blank or whitespace-only name such as "  " falls back to the bundled placeholder, while
   * getBannerSlogan shows the raw name.
   */
  override fun getDisplayName(): @Nls String {
    return editableCopy.name
             ?.takeIf { it.trim().isNotEmpty() }
           ?: ToolchainsDebuggerBundle.message("configurable.dap.debugger.missing.name")
  }

  override fun isModified(): Boolean {
    return myPanel.isModified || isNewDebugger || myNameChanged
  }

  fun isValid(): Boolean {
    return myValid
  }

  @Throws(ConfigurationException::class)
  override fun apply() {
    // Runs every registered validator; the ones on disabled port or launch fields return null, so
    // they never add problems.
    val validationProblems = myPanel.validateAll()
    myValid = validationProblems.isEmpty()

    // Only problems without okEnabled stop the save. An empty name or a name clash throws, while a
    // missing executable, a missing or out-of-range port and empty JSON parameters are warnings
    // and still get saved.
    val error = validationProblems.firstOrNull { !it.okEnabled }
    if (error != null) {
      error.component?.requestFocus()
      throw ConfigurationException(error.message)
    }

    // Copies the panel values into editableCopy before updateDebugger receives the copy, so the
    // shared state sees the edited values.
    myPanel.apply()
    isNewDebugger = false
    updateDebugger(debuggersState, editableCopy)
    myNameChanged = false

    // Reloads the fields from the copy, so trimmed values show up and the panel no longer reports
    // itself modified.
    myPanel.reset()

    updateDebuggersTree.run()

    // After saving, focus moves to the first remaining warning, if there is one.
    validationProblems.firstOrNull()?.component?.requestFocus()
  }

  /**
   * Null, empty and whitespace-only text all fail; okEnabled turns the result into a warning that
   * apply does not block on.
   */
  fun nonEmptyText(component: JComponent, textSupplier: () -> String?, message: @Nls String, okEnabled: Boolean = false): ValidationInfo? = if (textSupplier().isNullOrBlank()) {
    ValidationInfo(message, component)
      .let {
        if (okEnabled) it.withOKEnabled()
        else it
      }
  }
  else null

  /**
   * The Supplier is evaluated on each completion request, so switching to TCP later adds the port
   * macro without rebuilding the editor. The + operator builds a new list and leaves the passed
   * list unchanged.
   */
  private fun getMacrosForCompletion(macros: List<Macro>): Supplier<List<Macro>> {
    return Supplier {
      macros.let {
        if (myTcpSelected) it + CLionDapDebuggerPortMacro()
        else it
      }
    }
  }

  /**
   * Falls back to plain text when no language with the ID "JSON" is registered. It uses the first
   * open project, or the default project when none is open, to reach the PSI services.
   */
  fun createJsonTextField(text: String, macros: Supplier<List<Macro>>): EditorTextField {
    val jsonLang = Language.findLanguageByID("JSON")
    val fileType = jsonLang?.associatedFileType ?: FileTypes.PLAIN_TEXT

    val project = ProjectManager.getInstance().openProjects.firstOrNull() ?: ProjectManager.getInstance().defaultProject

    // An in-memory file backs the editor document, so its PSI file can carry the macro supplier
    // under MACROS_SUPPLIER where completion looks it up.
    val virtualFile = LightVirtualFile("dap.json", fileType, text)
    val doc = FileDocumentManager.getInstance().getDocument(virtualFile)
    doc?.let {
      val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(doc)
      psiFile?.putUserData(CLionMacroCompletionProvider.MACROS_SUPPLIER, macros)
      // Skips daemon highlighting for this PSI file; syntax colouring comes separately from the
      // highlighter set on the editor below.
      psiFile?.run { HighlightLevelUtil.forceRootHighlighting(this, FileHighlightingSetting.SKIP_HIGHLIGHTING) }
    }

    val result = object : EditorTextField(doc, project, fileType) {}
    // Runs when the editor is created. It switches off one-line mode and sizes the editor like a
    // 7-row, 50-column text area.
    result.addSettingsProvider { editor ->
      editor.setEmbeddedIntoDialogWrapper(true)
      editor.setHorizontalScrollbarVisible(true)
      editor.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED)
      editor.setOneLineMode(false)
      editor.setHighlighter(EditorHighlighterFactory.getInstance().createEditorHighlighter(project, fileType))
      // Ties the editor to the same in-memory file that carries the macro supplier.
      editor.setFile(virtualFile)
      editor.component.preferredSize = JBUI.size(JTextArea(7, 50).preferredSize)
    }

    return result
  }

  init {
    myPanel = panel {
      row {
        textField()
          .label(ToolchainsDebuggerBundle.message("configurable.dap.debugger.name"))
          .align(AlignY.TOP)
          .align(AlignX.FILL)
          .bindText(
            getter = { editableCopy.name.orEmpty() },
            setter = { editableCopy.name = it.trim() }
          )
          .validationInfo {
            // Compares trimmed text with the other entries' names and skips the entry with the
            // same id, so an entry never clashes with itself.
            val debuggerWithNameClash = debuggersState.debuggers.find { debugger -> debugger.name == it.text.trim() && debugger.id != editableCopy.id }
            val error = when {
              debuggerWithNameClash != null -> ValidationInfo(ToolchainsDebuggerBundle.message("configurable.error.debugger.name.clash"), component)
              else -> nonEmptyText(it, it::getText, ToolchainsDebuggerBundle.message("configurable.error.debugger.name.is.required"))
            }
            // Only the name check writes myValid here; the other validators do not update it.
            myValid = error == null
            error
          }
          .onChanged {
            // Updates the copy right away, so the tree shows the new name before apply.
            editableCopy.name = it.text.trim()
            myNameChanged = true
            updateDebuggersTree.run()
          }
      }.layout(RowLayout.LABEL_ALIGNED)

      row {
        textFieldWithBrowseButton(ToolchainsDebuggerBundle.message("configurable.dap.debugger.executable.dialog.title"))
          .label(ToolchainsDebuggerBundle.message("configurable.dap.debugger.executable"))
          .align(AlignY.TOP)
          .align(AlignX.FILL)
          .bindText(
            getter = { editableCopy.debuggerExecutable.orEmpty() },
            setter = { editableCopy.debuggerExecutable = it.trim() }
          )
          .validationInfo {
            // The problem is reported on the interactive component, so the highlight lands on the
            // text field inside the browse-button wrapper.
            nonEmptyText(
              it.getInteractiveComponent(),
              it::getText,
              ToolchainsDebuggerBundle.message("configurable.error.debugger.executable.is.required"),
              true)
          }
          .applyToComponent {
            emptyText.setText(ToolchainsDebuggerBundle.message("configurable.dap.debugger.executable.placeholder"))
          }
      }.layout(RowLayout.LABEL_ALIGNED)

      row {
        expandableTextField()
          .label(ToolchainsDebuggerBundle.message("configurable.dap.debugger.arguments"))
          .align(AlignY.TOP)
          .align(AlignX.FILL)
          .bindText(
            getter = { editableCopy.debuggerArguments.orEmpty() },
            setter = { editableCopy.debuggerArguments = it.trim() }
          )
          .applyToComponent {
            emptyText.setText(ToolchainsDebuggerBundle.message("configurable.dap.debugger.arguments.placeholder"))
          }
      }.layout(RowLayout.LABEL_ALIGNED)

      val communicationGroup = buttonsGroup(ToolchainsDebuggerBundle.message("configurable.dap.debugger.communication.header")) {
        row {
          radioButton(ToolchainsDebuggerBundle.message("configurable.dap.debugger.communication.stdio"), CommunicationKind.STDIO)
        }
        row {
          // Gives the bounds both for the range check and for the error message.
          val portRange = DAP_DEBUGGER_PORT_RANGE
          val useTcpRadioButton = radioButton(ToolchainsDebuggerBundle.message("configurable.dap.debugger.communication.tcp"), CommunicationKind.TCP)
            .also { it.selected.addListener { selected -> myTcpSelected = selected } }
          intTextField()
            .label(ToolchainsDebuggerBundle.message("configurable.dap.debugger.communication.tcp.port"))
            .validationInfo {
              // With stdio selected the port field is disabled and never reports a problem.
              if (!it.isEnabled) {
                return@validationInfo null
              }
              val text = it.text
              if (text.isNullOrBlank()) {
                ValidationInfo(ToolchainsDebuggerBundle.message("configurable.error.debugger.port.is.required"), component)
                  .withOKEnabled()
              }
              else {
                // Trims before parsing, so " 8080 " passes if 8080 lies in the range, while "abc"
                // parses to null and gets the range message.
                with(text.trim().toIntOrNull()) {
                  if (this == null || this !in portRange) {
                    ValidationInfo(
                      ToolchainsDebuggerBundle.message("configurable.error.debugger.port.must.be.in.range", portRange.first.toString(), portRange.last.toString()),
                      component
                    )
                      .withOKEnabled()
                  }
                  else null
                }
              }
            }
            .bindText(
              getter = { editableCopy.port.orEmpty() },
              setter = { editableCopy.port = it.trim() }
            )
            .enabledIf(useTcpRadioButton.selected)

          // Revalidate right away when TCP gets chosen, so the port field shows its state
          useTcpRadioButton.component.whenMouseReleased {
            // Reads the selection after the click has taken effect, so only a switch to TCP
            // triggers validation.
            if (useTcpRadioButton.selected.invoke()) {
              myPanel.validateAll()
            }
          }
        }
      }
      // Maps the two radio buttons to CommunicationKind values and reads and writes
      // editableCopy.communication on reset and apply.
      communicationGroup.bind(editableCopy::communication.toMutableProperty(), CommunicationKind::class.java)

      // lateinit because the request-type group assigns it inside its lambda and the
      // launch-parameters row reads it later. The group must therefore be built before that row.
      lateinit var useAttachRequest: Cell<JBRadioButton>
      val requestGroup = buttonsGroup {
        row(ToolchainsDebuggerBundle.message("configurable.dap.debugger.request.type.header")) {
          radioButton(ToolchainsDebuggerBundle.message("configurable.dap.debugger.request.type.launch"), DapRequestType.LAUNCH)
          useAttachRequest = radioButton(ToolchainsDebuggerBundle.message("configurable.dap.debugger.request.type.attach"), DapRequestType.ATTACH)
        }.layout(RowLayout.INDEPENDENT)
      }
      requestGroup.bind(editableCopy::requestType.toMutableProperty(), DapRequestType::class.java)

      row {
        topGap(TopGap.SMALL)
        // The initial text comes from the copy, and bind writes the editor text back to
        // nonNullLaunchParameters on apply.
        cell(createJsonTextField(editableCopy.nonNullLaunchParameters,
                                 getMacrosForCompletion(DAP_LAUNCH_MACROS)))
          .label(ToolchainsDebuggerBundle.message("configurable.dap.debugger.launch.parameters"), LabelPosition.TOP)
          .align(AlignY.TOP)
          .align(AlignX.FILL)
          .bind({ field -> field.text },
                { field, text -> field.setText(text) },
                editableCopy::nonNullLaunchParameters.toMutableProperty())
          .validationInfo {
            // The launch editor is disabled while attach is selected, and then its emptiness is
            // not reported.
            if (it.isEnabled) {
              nonEmptyText(it, it::getText, ToolchainsDebuggerBundle.message("configurable.error.debugger.launch.parameters.are.required"), true)
            }
            else null
          }
          .enabledIf(useAttachRequest.selected.not())
      }
      // This row has no enabledIf, so the attach parameters are validated whatever the request
      // type.
      row {
        cell(createJsonTextField(editableCopy.nonNullAttachParameters,
                                 getMacrosForCompletion(DAP_ATTACH_MACROS)))
          .label(ToolchainsDebuggerBundle.message("configurable.dap.debugger.attach.parameters"), LabelPosition.TOP)
          .align(AlignY.TOP)
          .align(AlignX.FILL)
          .bind({ field -> field.text },
                { field, text -> field.setText(text) },
                editableCopy::nonNullAttachParameters.toMutableProperty())
          .validationInfo {
            nonEmptyText(it, it::getText, ToolchainsDebuggerBundle.message("configurable.error.debugger.attach.parameters.are.required"), true)
          }
      }
    }
      .withBorder(JBUI.Borders.empty(UIUtil.PANEL_REGULAR_INSETS))
      .withMinimumWidth(400)
    // Binds live validation to parentDisposable, so the validators stop when it is disposed.
    myPanel.registerValidators(parentDisposable)
    // A new entry counts as valid without a check. An existing one runs validateAll once, and this
    // assignment replaces whatever the name validator wrote during that run.
    myValid = isNewDebugger || myPanel.validateAll().isEmpty()
  }
}
