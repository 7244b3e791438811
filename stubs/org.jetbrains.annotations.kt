// Stand-in for the host IDE's API: the annotations the plug-in uses.
package org.jetbrains.annotations

@Target(AnnotationTarget.TYPE, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER)
annotation class Nls

annotation class NonNls

class ApiStatus {
  annotation class Experimental
}
