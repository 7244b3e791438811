// Stand-in for the host IDE's API: the documents of files: one for each file.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import java.util.WeakHashMap

class FileDocumentManager private constructor() {
  private val documents = WeakHashMap<VirtualFile, Document>()

  fun getDocument(file: VirtualFile): Document? = documents.getOrPut(file) { Document(file.text) }

  companion object {
    private val instance = FileDocumentManager()

    @JvmStatic
    fun getInstance() = instance
  }
}
