// Stand-in for the host IDE's API: registry keys, read from the JVM system properties (-Dkey=true).
package com.intellij.openapi.util.registry

object Registry {
  fun `is`(key: String): Boolean = java.lang.Boolean.getBoolean(key)
}
