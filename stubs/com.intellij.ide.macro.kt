// Stand-in for the host IDE's API: macros in parameter text.
package com.intellij.ide.macro

import com.intellij.openapi.actionSystem.DataContext

abstract class Macro {
  abstract val name: String
  abstract val description: String

  abstract fun expand(dataContext: DataContext): String?
}

object MacroManager {
  /** Replaces every `$Name$` of the given macros with what [expand] gives for that occurrence. */
  fun <T : Macro> expandMacros(text: String, macros: Collection<T>, expand: (T, String) -> String): String {
    if (macros.isEmpty()) return text
    val byReference = macros.associateBy { "\$" + it.name + "\$" }
    return Regex(byReference.keys.joinToString("|", transform = Regex::escape)).replace(text) {
      expand(byReference.getValue(it.value), it.value)
    }
  }
}
