/*
 * Builds the DAP Debuggers settings page: a list of per-debugger editors, with the selected
 * editor's component beside it. reset fills the list with editors over copies of the stored
 * debuggers. Add appends an editor over new settings, and Remove only records the removed id.
 * apply lets each modified editor apply, then deletes the recorded ids from the storage;
 * isModified looks at both. All editors share one Disposable, which reset and disposeUIResources
 * dispose.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.util.UUID
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSplitPane

/**
 * The DAP Debuggers settings page: the configured debuggers, each edited on a copy by its own
 * [DapDebuggerConfigurable], with the selected one's editor beside the list.
 */
internal class DapDebuggersConfigurable : Configurable {
  private val storage = CLionDapDebuggersStorage.getInstance()
  private val myConfigurables = DefaultListModel<DapDebuggerConfigurable>()
  private val myList = JList(myConfigurables)
  private val myDetails = JPanel(BorderLayout())
  /**
   * Removal only records the id here. The storage changes in apply, and reset forgets the ids.
   */
  private val myRemovedIds = mutableSetOf<String?>()
  /**
   * Shared by all editors. reset disposes it and makes a new one.
   */
  private var myDisposable = Disposer.newDisposable()

  override fun getDisplayName(): String = ToolchainsDebuggerBundle.message("configurable.dap.debuggers.display.name")

  override fun createComponent(): JComponent {
    // Invalid debuggers are listed in red.
    myList.cellRenderer = object : DefaultListCellRenderer() {
      override fun getListCellRendererComponent(list: JList<*>, value: Any?, index: Int, selected: Boolean, focused: Boolean): Component {
        val configurable = value as DapDebuggerConfigurable
        return super.getListCellRendererComponent(list, configurable.getDisplayName(), index, selected, focused).also {
          if (!configurable.isValid()) it.foreground = Color.RED
        }
      }
    }
    myList.addListSelectionListener { showSelected() }
    // Shows the selection that reset made before this listener existed.
    showSelected()
    val add = JButton(ToolchainsDebuggerBundle.message("configurable.dap.debuggers.add")).apply {
      addActionListener {
        // The id is random, so applying the new debugger appends it to the storage instead of
        // replacing a stored one.
        add(CLionDapDebuggerSettings(id = UUID.randomUUID().toString()), isNewDebugger = true)
        myList.selectedIndex = myConfigurables.size() - 1
      }
    }
    val remove = JButton(ToolchainsDebuggerBundle.message("configurable.dap.debuggers.remove")).apply {
      addActionListener {
        val selected = myList.selectedValue ?: return@addActionListener
        // Ids of editors that were never applied are recorded too; isModified ignores them because
        // no stored debugger has them.
        myRemovedIds += selected.getEditableObject().id
        myConfigurables.removeElement(selected)
      }
    }
    val buttons = JPanel().apply { add(add); add(remove) }
    val master = JPanel(BorderLayout()).apply {
      add(JScrollPane(myList))
      add(buttons, BorderLayout.SOUTH)
    }
    return JSplitPane(JSplitPane.HORIZONTAL_SPLIT, master, myDetails)
  }

  private fun showSelected() {
    myDetails.removeAll()
    myList.selectedValue?.let { myDetails.add(it.createComponent()) }
    myDetails.revalidate()
    myDetails.repaint()
  }

  private fun add(settings: CLionDapDebuggerSettings, isNewDebugger: Boolean) {
    myConfigurables.addElement(DapDebuggerConfigurable(storage.getState(), myDisposable, { myList.repaint() }, settings, isNewDebugger))
  }

  override fun isModified(): Boolean =
    myRemovedIds.any { id -> storage.debuggers.any { it.id == id } } || myConfigurables.elements().toList().any { it.isModified() }

  @Throws(ConfigurationException::class)
  override fun apply() {
    // Editors are applied in list order. The first failure selects its editor and rethrows, so
    // earlier editors stay applied while later ones and the removals are not applied.
    for (configurable in myConfigurables.elements()) {
      if (!configurable.isModified()) continue
      try {
        configurable.apply()
      }
      catch (e: ConfigurationException) {
        myList.setSelectedValue(configurable, true)
        throw e
      }
    }
    storage.getState().debuggers.removeIf { it.id in myRemovedIds }
    myRemovedIds.clear()
  }

  override fun reset() {
    disposeUIResources()
    myDisposable = Disposer.newDisposable()
    myRemovedIds.clear()
    myConfigurables.clear()
    // Editors get copies, so edits reach the storage only through apply.
    storage.debuggers.forEach { add(it.copy(), isNewDebugger = false) }
    if (!myConfigurables.isEmpty) myList.selectedIndex = 0
  }

  override fun disposeUIResources() {
    Disposer.dispose(myDisposable)
  }
}
