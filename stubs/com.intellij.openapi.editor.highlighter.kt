// Stand-in for the host IDE's API: editor highlighters. The stand-in does not highlight.
package com.intellij.openapi.editor.highlighter

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project

class EditorHighlighter(val fileType: FileType)

class EditorHighlighterFactory private constructor() {
  fun createEditorHighlighter(project: Project, fileType: FileType) = EditorHighlighter(fileType)

  companion object {
    private val instance = EditorHighlighterFactory()

    @JvmStatic
    fun getInstance() = instance
  }
}
