// Stand-in for the host IDE's API, not the real one: execution errors.
package com.intellij.execution

open class ExecutionException(message: String?) : Exception(message)
