/*
 * Min-priority queue of Node_new built as a binary heap: add appends at the end and swims the new
 * element up, while poll swaps the root with the last element and sinks it. Ordering comes from
 * the comparator if one is given, otherwise from the nodes' Comparable. The backing array grows
 * when full and shrinks when only a quarter is used. update restores the order after an element's
 * key changes.
 */
package de.elreno.shared

import de.elreno.shared.backend.navigation.Node_new
import java.util.Comparator

// Binary heap stored 1-based in arr; index 0 is unused.
class PriorityQueue(size: Int, val comparator: Comparator<Node_new>? = null) : Collection<Node_new> {

    /**
     * Number of stored elements, which is also the index of the last occupied slot.
     */
    override var size: Int = 0
        private set

    /**
     * The constructor's size is the initial array length, so capacity is one less because slot 0
     * stays empty.
     */
    private var arr: Array<Node_new?> = arrayOfNulls(size)

    companion object {

        @Suppress("UNCHECKED_CAST")
        private fun greater(arr: Array<Node_new?>, i: Int, j: Int, comparator: Comparator<Node_new>? = null): Boolean {
            if (comparator != null) {
                if (comparator.compare(arr[i]!!, arr[j]!!) > 0) return true
            } else {
                // Without a comparator, Node_new must be Comparable, or this cast throws
                // ClassCastException.
                if ((arr[i] as Comparable<Node_new>) > arr[j]!!) return true
            }

            return false
        }

        fun sink(arr: Array<Node_new?>, start: Int, size: Int, comparator: Comparator<Node_new>? = null) {
            var k = start
            while (2 * k <= size) {
                var j = 2 * k
                // Chooses the smaller child; j < size makes sure the right child j+1 exists.
                if (j < size && greater(arr, j, j+1, comparator)) {
                    j++
                }
                if (!greater(arr, k, j, comparator)) {
                    break
                }
                arr.exch(k, j)
                k = j
            }
        }

        fun swim(arr: Array<Node_new?>, size: Int, comparator: Comparator<Node_new>? = null) {
            var k = size
            while (k > 1) {
                val parent = k / 2
                // Stops once the parent is not greater, so equal keys do not move.
                if (!greater(arr, parent, k, comparator)) {
                    break
                }
                arr.exch(k, parent)
                k = parent
            }
        }
    }

    fun add(element: Node_new) {
        // Grows when the next slot would fall past the end, since slot 0 is unused.
        if (size + 1 == arr.size) resize()
        size = size + 1
        arr[size] = element
        swim(size)
    }

    /** Moves an element whose key has changed to its place in the order. */
    fun update(element: Node_new) {
        // At most one of swim and sink moves the element; the index is looked up again because
        // swim may have moved it.
        swim(arr.indexOf(element))
        sink(arr.indexOf(element))
    }

    fun peek(): Node_new {
        if (size == 0) throw NoSuchElementException()
        return arr[1]!!
    }

    fun poll(): Node_new {
        if (size == 0) throw NoSuchElementException()
        val min = peek()
        arr.exch(1, size--)
        sink(1) // update minimum
        // Clears the vacated slot so it keeps no stale reference.
        arr[size + 1] = null
        // E.g. length 17 with size 4 shrinks to length 10.
        if (size > 0 && size == (arr.size - 1) / 4) resize() // shrink the array when only a quarter is used
        return min
    }

    private fun swim(n: Int) {
        swim(arr, n, this.comparator)
    }

    private fun sink(n: Int) {
        sink(arr, n, size, comparator)
    }

    private fun resize() {
        val old = arr
        // E.g. length 5 is full at size 4 and grows to length 10.
        arr = arrayOfNulls(2 * (size + 1))
        for (i in 0 until (2 * size)) arr[i] = null
        old.copyInto(arr, 0, 0, size + 1)
    }

    override fun isEmpty(): Boolean {
        return size == 0
    }

    override fun containsAll(elements: Collection<Node_new>): Boolean {
        for (element in elements) {
            if (!contains(element)) return false
        }
        return true
    }

    override operator fun contains(element: Node_new): Boolean {
        // Linear scan using equality, not the heap order.
        for (arrElement in this) {
            if (arrElement != null && arrElement == element)
                return true
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<Node_new> {
        // Yields slots 1 to size in array order, which is not priority order.
        return arr.asList().subList(1, size + 1).iterator() as Iterator<Node_new>
    }
}

fun <T> Array<T>.exch(i: Int, j: Int) {
    val swap = this[i]
    this[i] = this[j]
    this[j] = swap
}
