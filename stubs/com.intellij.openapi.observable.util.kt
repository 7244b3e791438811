// Stand-in for the host IDE's API: component listeners.
package com.intellij.openapi.observable.util

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

fun JComponent.whenMouseReleased(listener: (MouseEvent) -> Unit) = addMouseListener(object : MouseAdapter() {
  override fun mouseReleased(e: MouseEvent) = listener(e)
})
