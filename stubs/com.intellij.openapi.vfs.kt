// Stand-in for the host IDE's API: files.
package com.intellij.openapi.vfs

import com.intellij.openapi.fileTypes.FileType

abstract class VirtualFile(val name: String, val fileType: FileType) {
  abstract val text: String
}
