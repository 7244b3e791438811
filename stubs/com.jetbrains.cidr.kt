// Stand-in for the host IDE's API: target architectures.
package com.jetbrains.cidr

enum class ArchitectureType { X86_64, ARM64 }
