// Stand-in for the host IDE's API: in-memory files.
package com.intellij.testFramework

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile

class LightVirtualFile(name: String, fileType: FileType, override val text: String) : VirtualFile(name, fileType)
