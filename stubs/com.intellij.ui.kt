// Stand-in for the host IDE's API: a text field on a document, here a plain text area with no language support.
package com.intellij.ui

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import javax.swing.JTextArea

open class EditorTextField(document: Document?, val project: Project, val fileType: FileType) : JTextArea(document ?: Document("")) {
  fun addSettingsProvider(provider: (EditorEx) -> Unit) = provider(EditorEx(this))
}
