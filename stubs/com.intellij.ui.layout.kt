// Stand-in for the host IDE's API: predicates over components.
package com.intellij.ui.layout

abstract class ComponentPredicate : () -> Boolean {
  abstract fun addListener(listener: (Boolean) -> Unit)
}

fun ComponentPredicate.not(): ComponentPredicate {
  val predicate = this
  return object : ComponentPredicate() {
    override fun invoke() = !predicate()
    override fun addListener(listener: (Boolean) -> Unit) = predicate.addListener { listener(!it) }
  }
}
