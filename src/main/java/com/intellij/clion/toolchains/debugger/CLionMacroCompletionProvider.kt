package com.intellij.clion.toolchains.debugger

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.ide.macro.Macro
import com.intellij.openapi.util.Key
import java.util.function.Supplier

/**
 * Completes the macros of a DAP parameters field. The field puts its macro supplier on its PSI file;
 * other files get nothing.
 */
internal class CLionMacroCompletionProvider : CompletionContributor() {
  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    val macros = parameters.originalFile.getUserData(MACROS_SUPPLIER) ?: return
    for (macro in macros.get()) {
      result.addElement(LookupElementBuilder.create(macroReference(macro.name)).withTypeText(macro.description))
    }
  }

  companion object {
    val MACROS_SUPPLIER = Key.create<Supplier<List<Macro>>>("clion.dap.debugger.macros")
  }
}
