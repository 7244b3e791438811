/*
 * Categories of debugger executable reported by CLionDapUsagesCollector.
 */
package com.intellij.clion.toolchains.debugger

enum class DebuggerKind {
  GDB,
  LLDB_DAP,
  CODELLDB,
  OTHER,
  /**
   * Used both for a null or empty path and for one Path.of rejects.
   */
  INVALID_PATH,
}
