// Stand-in for the host IDE's API: highlighting levels. The stand-in does not highlight.
package com.intellij.codeInsight.daemon.impl.analysis

import com.intellij.psi.PsiFile

enum class FileHighlightingSetting { SKIP_HIGHLIGHTING, FORCE_HIGHLIGHTING }

object HighlightLevelUtil {
  fun forceRootHighlighting(file: PsiFile, level: FileHighlightingSetting) {}
}
