/*
 * The six-argument overload packs its arguments into an array and delegates to the array overload,
 * which copies each element into a new list and wraps it read-only.
 */
package no.qualaza.commons.util

import java.util.Collections
import java.util.Objects

// Builds an immutable list that rejects null elements
object UnmodifiableLists {
    @JvmStatic
    fun unmodifiableListOf(element1: Any, element2: Any, element3: Any, element4: Any, element5: Any, element6: Any): List<Any> {
        return unmodifiableListOf(arrayOf(element1, element2, element3, element4, element5, element6))
    }

    @JvmStatic
    fun unmodifiableListOf(elements: Array<out Any>): List<Any> {
        val list = ArrayList<Any>(elements.size)
        for (e in elements) {
            // A null element, possible from Java callers, throws NullPointerException before any
            // list is returned.
            list.add(Objects.requireNonNull(e))
        }
        // Only the copy is wrapped, so later writes to the caller's array do not show through.
        return Collections.unmodifiableList(list)
    }
}
