// Stand-in for the host IDE's API: usage statistics events and their fields.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.beans.MetricEvent

data class EventField<T>(val name: String) {
  infix fun with(data: T) = EventPair(this, data)
}

data class EventPair<T>(val field: EventField<T>, val data: T) {
  override fun toString() = "${field.name}=$data"
}

object EventFields {
  fun Int(name: String) = EventField<kotlin.Int>(name)

  fun <T : kotlin.Enum<*>> Enum(name: String) = EventField<T>(name)
}

class EventId1<T>(private val eventId: String, private val field: EventField<T>) {
  fun metric(value: T) = MetricEvent(eventId, listOf(field with value))
}

class VarargEventId(private val eventId: String) {
  fun metric(pairs: List<EventPair<*>>) = MetricEvent(eventId, pairs)
}
