// Stand-in for Cling's LastChange evented value: a value a renderer reports through an event.
package org.fourthline.cling.support.lastchange

open class EventedValue<V>(val value: V)
