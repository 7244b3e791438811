/*
 * Keeps the configured DAP debuggers as an application service whose state the platform gets and
 * sets through getState and loadState. getState returns the live object, so updateDebugger and the
 * settings page change the stored list in place.
 */
package com.intellij.clion.toolchains.debugger

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State

class CLionDapDebuggersState {
  var debuggers: MutableList<CLionDapDebuggerSettings> = mutableListOf()
}

/**
 * Replaces the debugger with the same id by a copy of [settings], or appends a copy.
 */
fun updateDebugger(state: CLionDapDebuggersState, settings: CLionDapDebuggerSettings) {
  // Ids are compared with ==, so a null id matches the first entry whose id is null.
  val index = state.debuggers.indexOfFirst { it.id == settings.id }
  // Copies, so later changes to settings do not reach the stored list.
  if (index == -1) state.debuggers += settings.copy()
  else state.debuggers[index] = settings.copy()
}

/**
 * Keeps the configured DAP debuggers.
 */
@State(name = "CLionDapDebuggers")
class CLionDapDebuggersStorage : PersistentStateComponent<CLionDapDebuggersState> {
  private var myState = CLionDapDebuggersState()

  /**
   * The live list of the current state, not a snapshot; after loadState it reads the new state's
   * list.
   */
  val debuggers: List<CLionDapDebuggerSettings>
    get() = myState.debuggers

  override fun getState(): CLionDapDebuggersState = myState

  override fun loadState(state: CLionDapDebuggersState) {
    myState = state
  }

  companion object {
    @JvmStatic
    fun getInstance(): CLionDapDebuggersStorage = ApplicationManager.getApplication().getService(CLionDapDebuggersStorage::class.java)
  }
}
