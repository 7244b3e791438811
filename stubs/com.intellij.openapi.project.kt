// Stand-in for the host IDE's API: projects.
package com.intellij.openapi.project

interface Project

class ProjectManager private constructor() {
  val openProjects: Array<Project> = emptyArray()
  val defaultProject: Project = object : Project {}

  companion object {
    private val instance = ProjectManager()

    @JvmStatic
    fun getInstance() = instance
  }
}
