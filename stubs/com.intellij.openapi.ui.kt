// Stand-in for the host IDE's API: dialog panels, their bindings and validation, and named configurables.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.impl.getInteractiveComponent
import com.intellij.util.ui.StatusText
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.GridBagLayout
import java.awt.event.ItemListener
import javax.swing.AbstractButton
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JFileChooser
import javax.swing.JPanel
import javax.swing.border.Border
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

class ValidationInfo(val message: String, val component: JComponent?) {
  var okEnabled = false
    private set

  fun withOKEnabled() = apply { okEnabled = true }
}

internal class Binding(val reset: () -> Unit, val apply: () -> Unit, val isModified: () -> Boolean)

/** Runs [listener] when the component's text or selection changes; gives the function that stops it. */
internal fun whenChanged(component: JComponent, listener: () -> Unit): () -> Unit {
  when (val c = component.getInteractiveComponent()) {
    is JTextComponent -> {
      val documentListener = object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = listener()
        override fun removeUpdate(e: DocumentEvent) = listener()
        override fun changedUpdate(e: DocumentEvent) = listener()
      }
      c.document.addDocumentListener(documentListener)
      return { c.document.removeDocumentListener(documentListener) }
    }
    is AbstractButton -> {
      val itemListener = ItemListener { listener() }
      c.addItemListener(itemListener)
      return { c.removeItemListener(itemListener) }
    }
    else -> return {}
  }
}

class DialogPanel : JPanel(GridBagLayout()) {
  internal val bindings = mutableListOf<Binding>()
  internal val validations = mutableListOf<Pair<JComponent, () -> ValidationInfo?>>()

  val isModified: Boolean
    get() = bindings.any { it.isModified() }

  fun apply() = bindings.forEach { it.apply() }

  fun reset() = bindings.forEach { it.reset() }

  /** Loads the bound value into its component now, and keeps the binding for apply, reset and isModified. */
  internal fun bind(binding: Binding) {
    binding.reset()
    bindings += binding
  }

  fun validateAll(): List<ValidationInfo> = validations.mapNotNull { (component, validate) -> validate().also { show(component, it) } }

  fun registerValidators(parentDisposable: Disposable) {
    for ((component, validate) in validations) {
      val stop = whenChanged(component) { show(component, validate()) }
      Disposer.register(parentDisposable, Disposable { stop() })
    }
  }

  /** The problem is shown as the component's tooltip. */
  private fun show(component: JComponent, info: ValidationInfo?) {
    // The IDE's validators mark the component with a red outline and a popup, not a tooltip.
    component.getInteractiveComponent().toolTipText = info?.message
  }

  fun withBorder(border: Border) = apply { this.border = border }

  fun withMinimumWidth(width: Int) = apply { minimumSize = Dimension(width, minimumSize.height) }
}

abstract class NamedConfigurable<T> : Configurable {
  abstract fun setDisplayName(name: String?)
  abstract fun getEditableObject(): T
  abstract fun getBannerSlogan(): String
  abstract fun createOptionsPanel(): JComponent

  /**
   * Gives the options panel alone; the IDE's version wraps it with a name field and a banner.
   */
  override fun createComponent(): JComponent = createOptionsPanel()
}

class TextFieldWithBrowseButton(browseDialogTitle: String) : JPanel(BorderLayout()) {
  val textField = JBTextField()

  init {
    add(textField)
    add(JButton("...").apply {
      addActionListener {
        // Opens a Swing file chooser, unlike the IDE, which uses its own chooser.
        val chooser = JFileChooser().apply { dialogTitle = browseDialogTitle }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) textField.text = chooser.selectedFile.path
      }
    }, BorderLayout.EAST)
  }

  fun getText(): String = textField.text
}

/** The text that a field shows while it is empty. */
val JComponent.emptyText: StatusText
  get() = StatusText(getInteractiveComponent())
