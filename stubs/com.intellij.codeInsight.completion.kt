// Stand-in for the host IDE's API: code completion. The host's completion popup is not rebuilt.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiFile

class CompletionParameters(val originalFile: PsiFile)

class CompletionResultSet {
  val elements = mutableListOf<LookupElement>()

  fun addElement(element: LookupElement) {
    elements += element
  }
}

abstract class CompletionContributor {
  open fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {}
}
