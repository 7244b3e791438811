// Stand-in for the host IDE's API: file types.
package com.intellij.openapi.fileTypes

class FileType(val name: String)

object FileTypes {
  val PLAIN_TEXT = FileType("PLAIN_TEXT")
}
