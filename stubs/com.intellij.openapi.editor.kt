// Stand-in for the host IDE's API: the text of a file.
package com.intellij.openapi.editor

import javax.swing.text.PlainDocument

class Document(text: String) : PlainDocument() {
  init {
    insertString(0, text, null)
  }
}
