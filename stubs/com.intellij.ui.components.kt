// Stand-in for the host IDE's API: Swing components.
package com.intellij.ui.components

import com.intellij.util.ui.StatusText
import java.awt.Color
import java.awt.Graphics
import javax.swing.JComponent
import javax.swing.JRadioButton
import javax.swing.JScrollPane
import javax.swing.JTextField

class JBScrollPane(view: JComponent) : JScrollPane(view)

class JBRadioButton(text: String) : JRadioButton(text)

/** Shows its empty text while it holds none. */
class JBTextField(columns: Int = 0) : JTextField(columns) {
  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    val emptyText = getClientProperty(StatusText::class.java) as? String
    if (text.isEmpty() && emptyText != null) {
      g.color = Color.GRAY
      g.drawString(emptyText, insets.left, insets.top + g.fontMetrics.ascent)
    }
  }
}
