// Stand-in for the host IDE's API: completion items.
package com.intellij.codeInsight.lookup

abstract class LookupElement {
  abstract val lookupString: String
}

class LookupElementBuilder private constructor(override val lookupString: String, val typeText: String?) : LookupElement() {
  fun withTypeText(typeText: String?) = LookupElementBuilder(lookupString, typeText)

  companion object {
    @JvmStatic
    fun create(lookupString: String) = LookupElementBuilder(lookupString, null)
  }
}
