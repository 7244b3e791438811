// Stand-in for the host IDE's API: UI sizes and borders.
package com.intellij.util.ui

import java.awt.Dimension
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

object JBUI {
  /**
   * Not scaled here; the IDE scales the size for the screen.
   */
  fun size(size: Dimension) = size

  object Borders {
    fun empty(): Border = EmptyBorder(0, 0, 0, 0)
    fun empty(insets: Insets): Border = EmptyBorder(insets)
  }
}

object UIUtil {
  val PANEL_REGULAR_INSETS = Insets(8, 12, 8, 12)
}

class StatusText(private val owner: JComponent) {
  fun setText(text: String) = apply { owner.putClientProperty(StatusText::class.java, text) }
}
