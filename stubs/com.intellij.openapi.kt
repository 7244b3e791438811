// Stand-in for the host IDE's API: disposables.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
