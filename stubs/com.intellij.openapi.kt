// Stand-in for the host IDE's API, not the real one: disposables.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
