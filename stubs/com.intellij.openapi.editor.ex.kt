// Stand-in for the host IDE's API: the editor of an EditorTextField. It has no highlighting.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent
import javax.swing.JScrollPane

class EditorEx(val component: JComponent) {
  private val scrollPane = JScrollPane()

  fun setEmbeddedIntoDialogWrapper(embedded: Boolean) {}
  fun setHorizontalScrollbarVisible(visible: Boolean) {}
  fun getScrollPane() = scrollPane
  fun setOneLineMode(oneLine: Boolean) {}
  fun setHighlighter(highlighter: EditorHighlighter) {}
  fun setFile(file: VirtualFile) {}
}
