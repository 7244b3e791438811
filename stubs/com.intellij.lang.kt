// Stand-in for the host IDE's API: languages. None is registered here, so there is no JSON language.
package com.intellij.lang

import com.intellij.openapi.fileTypes.FileType

open class Language(val id: String, val associatedFileType: FileType?) {
  init {
    registered[id] = this
  }

  companion object {
    private val registered = HashMap<String, Language>()

    @JvmStatic
    fun findLanguageByID(id: String): Language? = registered[id]
  }
}
