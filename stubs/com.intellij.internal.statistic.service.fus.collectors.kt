// Stand-in for the host IDE's API: usage collectors, which the host asks for their metrics.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class ApplicationUsagesCollector {
  abstract fun getGroup(): EventLogGroup
  open fun getMetrics(): MutableSet<MetricEvent> = mutableSetOf()
}
