// Stand-in for the host IDE's API: a data context of given values.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey

class SimpleDataContext private constructor(private val values: Map<DataKey<*>, Any>) : DataContext {
  @Suppress("UNCHECKED_CAST")
  override fun <T> getData(key: DataKey<T>): T? = values[key] as T?

  class Builder {
    private val values = HashMap<DataKey<*>, Any>()

    /** A null value is not added. */
    fun <T> add(key: DataKey<T>, value: T?) = apply { if (value != null) values[key] = value }

    fun build(): DataContext = SimpleDataContext(values)
  }

  companion object {
    @JvmStatic
    fun builder() = Builder()
  }
}
