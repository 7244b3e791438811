// Stand-in for the host IDE's API: usage statistics. Their upload is not rebuilt.
package com.intellij.internal.statistic.beans

import com.intellij.internal.statistic.eventLog.events.EventPair

data class MetricEvent(val eventId: String, val data: List<EventPair<*>>) {
  override fun toString() = "$eventId $data"
}
