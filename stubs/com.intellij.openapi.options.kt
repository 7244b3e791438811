// Stand-in for the host IDE's API: settings pages. The host's settings dialog is not rebuilt.
package com.intellij.openapi.options

import javax.swing.JComponent

class ConfigurationException(message: String?) : Exception(message)

interface Configurable {
  fun getDisplayName(): String
  fun createComponent(): JComponent?
  fun isModified(): Boolean
  fun apply()
  fun reset() {}
  fun disposeUIResources() {}
}

abstract class ConfigurableProvider {
  abstract fun createConfigurable(): Configurable?
  open fun canCreateConfigurable(): Boolean = true
}
