// Stand-in for Cling's LastChange evented value.
package org.fourthline.cling.support.lastchange

/**
 * Concrete and value-only here, unlike Cling's abstract EventedValue, which also converts its
 * value to and from strings.
 */
open class EventedValue<V>(val value: V)
