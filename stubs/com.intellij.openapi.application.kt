// Stand-in for the host IDE's API: the application and its services. A PersistentStateComponent's state is read when the service
// is made and written by saveSettings(), as JSON named after its @State, in the folder of the system
// property idea.config.path (config/ by default).
package com.intellij.openapi.application

import com.google.gson.GsonBuilder
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import java.io.File

class Application internal constructor() {
  private val services = LinkedHashMap<Class<*>, Any>()
  private val gson = GsonBuilder().setPrettyPrinting().create()

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getService(serviceClass: Class<T>): T = services.getOrPut(serviceClass) {
    serviceClass.getDeclaredConstructor().newInstance().also { service ->
      val file = stateFile(service)
      if (service is PersistentStateComponent<*> && file != null && file.isFile) {
        (service as PersistentStateComponent<Any>).loadState(gson.fromJson(file.readText(), service.getState()!!.javaClass))
      }
    }
  } as T

  fun saveSettings() {
    for (service in services.values) {
      val state = (service as? PersistentStateComponent<*>)?.getState() ?: continue
      val file = stateFile(service) ?: continue
      file.parentFile.mkdirs()
      file.writeText(gson.toJson(state))
    }
  }

  private fun stateFile(service: Any): File? = service.javaClass.getAnnotation(State::class.java)?.let {
    File(System.getProperty("idea.config.path", "config"), it.name + ".json")
  }
}

object ApplicationManager {
  private val application = Application()

  @JvmStatic
  fun getApplication() = application
}
