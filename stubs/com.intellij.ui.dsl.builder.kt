// Stand-in for the host IDE's API: the Kotlin UI DSL. It builds Swing components in
// rows with their labels; a bound value is loaded when it is bound.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.Binding
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.whenChanged
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.impl.getInteractiveComponent
import com.intellij.ui.layout.ComponentPredicate
import java.awt.GridBagConstraints
import java.awt.Insets
import javax.swing.AbstractButton
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

sealed interface Align
enum class AlignX : Align { FILL }
enum class AlignY : Align { TOP }
enum class LabelPosition { LEFT, TOP }
enum class RowLayout { INDEPENDENT, LABEL_ALIGNED }
enum class TopGap { SMALL }

interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}

fun <T> MutableProperty(getter: () -> T, setter: (T) -> Unit): MutableProperty<T> = object : MutableProperty<T> {
  override fun get() = getter()
  override fun set(value: T) = setter(value)
}

fun <T> KMutableProperty0<T>.toMutableProperty() = MutableProperty(::get, ::set)

private fun constraints(x: Int, y: Int, weightX: Double, weightY: Double = 0.0) =
  GridBagConstraints(x, y, 1, 1, weightX, weightY, GridBagConstraints.NORTHWEST,
                     if (weightX > 0) GridBagConstraints.BOTH else GridBagConstraints.NONE, Insets(2, 0, 2, 8), 0, 0)

fun panel(init: Panel.() -> Unit): DialogPanel {
  val result = DialogPanel()
  val rows = Panel(result, null, mutableListOf()).apply(init).rows
  rows.forEachIndexed { y, row -> result.add(row.render(), constraints(0, y, 1.0)) }
  result.add(JPanel(), constraints(0, rows.size, 1.0, 1.0))
  return result
}

class Panel internal constructor(private val dialog: DialogPanel, private val group: ButtonsGroup?, internal val rows: MutableList<Row>) {
  fun row(label: String? = null, init: Row.() -> Unit): Row = Row(dialog, group, label).also { rows += it }.apply(init)

  fun buttonsGroup(title: String? = null, init: Panel.() -> Unit): ButtonsGroup {
    val result = ButtonsGroup(dialog)
    title?.let { row(it) {} }
    Panel(dialog, result, rows).init()
    return result
  }
}

class Row internal constructor(private val dialog: DialogPanel, private val group: ButtonsGroup?, private val label: String?) {
  private val cells = mutableListOf<Cell<*>>()

  /**
   * Ignored here; in the IDE the layout sets how the row's cells align.
   */
  fun layout(layout: RowLayout) = this

  /**
   * Ignored here; in the IDE this adds space above the row.
   */
  fun topGap(gap: TopGap) = this

  fun <T : JComponent> cell(component: T) = Cell(dialog, component).also { cells += it }

  fun textField() = cell(JBTextField())

  /**
   * A plain six-column field here; the IDE's version rejects text that is not a whole number in
   * its range.
   */
  fun intTextField() = cell(JBTextField(6))

  /**
   * A plain field here; the IDE's version has a button that opens a larger editor.
   */
  fun expandableTextField() = cell(JBTextField())

  fun textFieldWithBrowseButton(browseDialogTitle: String) = cell(TextFieldWithBrowseButton(browseDialogTitle))

  fun radioButton(text: String, value: Any?) = cell(JBRadioButton(text)).also { group?.add(it.component, value) }

  internal fun render(): JComponent {
    val result = JPanel(java.awt.GridBagLayout())
    var x = 0
    label?.let { result.add(JLabel(it), constraints(x++, 1, 0.0)) }
    for (cell in cells) {
      cell.label?.let { result.add(it, constraints(if (cell.labelOnTop) x else x++, if (cell.labelOnTop) 0 else 1, 0.0)) }
      result.add(cell.component, constraints(x++, 1, if (cell.fill) 1.0 else 0.0))
    }
    result.add(JLabel(), constraints(x, 1, if (cells.none { it.fill }) 1.0 else 0.0))
    return result
  }
}

class ValidationInfoBuilder(val component: JComponent)

class Cell<T : JComponent> internal constructor(private val dialog: DialogPanel, val component: T) {
  internal var label: JLabel? = null
  internal var labelOnTop = false
  internal var fill = false

  fun label(text: String, position: LabelPosition = LabelPosition.LEFT) = apply {
    label = JLabel(text).also { it.labelFor = component }
    labelOnTop = position == LabelPosition.TOP
  }

  /**
   * Only AlignX.FILL has an effect here; the IDE also honours AlignY.TOP.
   */
  fun align(align: Align) = apply { if (align == AlignX.FILL) fill = true }

  fun applyToComponent(task: T.() -> Unit) = apply { component.task() }

  fun enabledIf(predicate: ComponentPredicate) = apply {
    component.isEnabled = predicate()
    predicate.addListener { component.isEnabled = it }
  }

  fun validationInfo(validation: ValidationInfoBuilder.(T) -> ValidationInfo?) = apply {
    dialog.validations += component to { ValidationInfoBuilder(component).validation(component) }
  }

  fun onChanged(listener: (T) -> Unit) = apply { whenChanged(component) { listener(component) } }

  /** Loads the property into the component now; reset loads it again when it differs. */
  fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>) = apply {
    dialog.bind(Binding(reset = { if (componentGet(component) != prop.get()) componentSet(component, prop.get()) },
                        apply = { prop.set(componentGet(component)) },
                        isModified = { componentGet(component) != prop.get() }))
  }
}

fun <T : JComponent> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit) =
  bind({ (it.getInteractiveComponent() as JTextComponent).text },
       { it, text -> (it.getInteractiveComponent() as JTextComponent).text = text },
       MutableProperty(getter, setter))

val <T : AbstractButton> Cell<T>.selected: ComponentPredicate
  get() = object : ComponentPredicate() {
    override fun invoke() = component.isSelected
    override fun addListener(listener: (Boolean) -> Unit) = component.addItemListener { listener(component.isSelected) }
  }

/** Radio buttons bound to the values of an enum property. */
class ButtonsGroup internal constructor(private val dialog: DialogPanel) {
  private val buttons = ButtonGroup()
  private val values = LinkedHashMap<AbstractButton, Any?>()

  internal fun add(button: AbstractButton, value: Any?) {
    buttons.add(button)
    values[button] = value
  }

  fun <T> bind(prop: MutableProperty<T>, type: Class<T>) = apply {
    fun selected() = values.entries.firstOrNull { it.key.isSelected }?.value
    dialog.bind(Binding(reset = { values.entries.firstOrNull { it.value == prop.get() }?.key?.isSelected = true },
                        apply = { selected()?.let { prop.set(type.cast(it)) } },
                        isModified = { selected() != prop.get() }))
  }
}
