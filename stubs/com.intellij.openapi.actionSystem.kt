// Stand-in for the host IDE's API: data contexts.
package com.intellij.openapi.actionSystem

class DataKey<T> private constructor(val name: String) {
  companion object {
    @JvmStatic
    fun <T> create(name: String) = DataKey<T>(name)
  }
}

interface DataContext {
  fun <T> getData(key: DataKey<T>): T?
}
