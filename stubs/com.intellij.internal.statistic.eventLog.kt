// Stand-in for the host IDE's API: usage statistics groups.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.VarargEventId

/**
 * Ignores the fields, which the IDE's group records.
 */
class EventLogGroup(val id: String, val version: Int, val recorder: String) {
  fun <T> registerEvent(eventId: String, field: EventField<T>) = EventId1(eventId, field)

  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>) = VarargEventId(eventId)
}
