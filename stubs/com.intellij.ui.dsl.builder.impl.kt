// Stand-in for the host IDE's API: the component of a cell that takes the input.
package com.intellij.ui.dsl.builder.impl

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import javax.swing.JComponent

fun JComponent.getInteractiveComponent(): JComponent = if (this is TextFieldWithBrowseButton) textField else this
