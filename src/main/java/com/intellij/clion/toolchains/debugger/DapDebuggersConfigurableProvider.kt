/*
 * Supplies the DAP debuggers settings page, which is offered only when the registry key
 * cidr.debugger.showDapDebuggersConfigurable is enabled.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.util.registry.Registry

internal class DapDebuggersConfigurableProvider : ConfigurableProvider() {
  override fun createConfigurable(): Configurable = DapDebuggersConfigurable()

  override fun canCreateConfigurable(): Boolean = Registry.`is`("cidr.debugger.showDapDebuggersConfigurable")
}
