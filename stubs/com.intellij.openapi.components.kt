// Stand-in for the host IDE's API: persistent application services.
package com.intellij.openapi.components

/** [name] names the file that the state is saved in. */
@Target(AnnotationTarget.CLASS)
annotation class State(val name: String)

interface PersistentStateComponent<T : Any> {
  fun getState(): T?
  fun loadState(state: T)
}
