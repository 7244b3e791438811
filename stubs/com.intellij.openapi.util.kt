// Stand-in for the host IDE's API: user data keys.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

@Target(AnnotationTarget.TYPE, AnnotationTarget.FUNCTION)
annotation class NlsSafe

class Key<T>(private val name: String) {
  override fun toString() = name

  companion object {
    @JvmStatic
    fun <T> create(name: String) = Key<T>(name)
  }
}

open class UserDataHolderBase {
  private val userData = HashMap<Key<*>, Any?>()

  fun <T> putUserData(key: Key<T>, value: T?) {
    userData[key] = value
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> getUserData(key: Key<T>): T? = userData[key] as T?
}

/** Disposes a disposable together with the ones registered under it. */
object Disposer {
  private val children = HashMap<Disposable, MutableList<Disposable>>()

  fun newDisposable(): Disposable = object : Disposable {
    override fun dispose() {}
  }

  fun register(parent: Disposable, child: Disposable) {
    children.getOrPut(parent, ::ArrayList) += child
  }

  fun dispose(disposable: Disposable) {
    // Children go in registration order here; the IDE disposes them newest first.
    children.remove(disposable)?.forEach(::dispose)
    disposable.dispose()
  }
}
