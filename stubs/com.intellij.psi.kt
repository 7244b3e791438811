// Stand-in for the host IDE's API: PSI files: one for each document.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import java.util.WeakHashMap

class PsiFile(val project: Project, val document: Document) : UserDataHolderBase()

class PsiDocumentManager private constructor(private val project: Project) {
  private val files = WeakHashMap<Document, PsiFile>()

  /**
   * Always gives a file here; the IDE gives null for a document with no file.
   */
  fun getPsiFile(document: Document): PsiFile? = files.getOrPut(document) { PsiFile(project, document) }

  companion object {
    private val instances = WeakHashMap<Project, PsiDocumentManager>()

    @JvmStatic
    fun getInstance(project: Project): PsiDocumentManager = instances.getOrPut(project) { PsiDocumentManager(project) }
  }
}
