// Stand-in for the host IDE's API: a process command line.
package com.intellij.execution.configurations

import java.io.File

class ParametersList {
  val list = mutableListOf<String>()
}

class GeneralCommandLine(vararg command: String) {
  /**
   * With no command given, this stub sets the executable path to an empty string, whereas the
   * IDE's GeneralCommandLine leaves it unset.
   */
  var exePath: String = command.firstOrNull().orEmpty()
  val parametersList = ParametersList().apply { list += command.drop(1) }
  var workDirectory: File? = null
  val environment = LinkedHashMap<String, String>()

  fun withExePath(exePath: String) = apply { this.exePath = exePath }

  fun withParameters(parameters: List<String>) = apply { parametersList.list += parameters }

  fun withWorkDirectory(path: String?) = apply { workDirectory = path?.let(::File) }

  fun withEnvironment(environment: Map<String, String>) = apply { this.environment += environment }

  val commandLineString: String
    get() = (listOf(exePath) + parametersList.list).joinToString(" ") { if (it.any(Char::isWhitespace) || it.isEmpty()) "\"$it\"" else it }
}
