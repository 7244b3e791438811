// Stand-in for the host IDE's API: execution errors.
package com.intellij.execution

open class ExecutionException(message: String?) : Exception(message)
