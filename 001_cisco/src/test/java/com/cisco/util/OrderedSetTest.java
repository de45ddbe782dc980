/*
 * Exercises OrderedSet, a list that keeps each element once, at its first position, along with
 * DoublyLinkedList. The set tests show that duplicate inserts and inserts at bad indexes leave the
 * contents unchanged. They also show that a removed element can come back, at the end, and that
 * clone gives an independent copy. The list test covers both ends, an enumeration that outlives a
 * removal, serialization and removal from an empty list.
 */
package com.cisco.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.junit.Test;

public class OrderedSetTest {

    @Test
    public void orderedSetKeepsFirstInsertionOrderWithoutDuplicates() {
        // Later duplicates in the source collection are dropped: c,a,c,b becomes c,a,b.
        OrderedSet s = new OrderedSet(Arrays.asList("c", "a", "c", "b"));
        assertEquals(Arrays.asList("c", "a", "b"), s);
        assertFalse(s.add("a"));
        // addAll returns true because d is new; a and the second d add nothing.
        assertTrue(s.addAll(Arrays.asList("a", "d", "d")));
        assertEquals(Arrays.asList("c", "a", "b", "d"), s);
        // b already sits at index 2, so set(0,"b") returns null and leaves c in place; set(0,"e")
        // then replaces c and returns it, which is why add("c") succeeds afterwards.
        assertNull(s.set(0, "b"));
        assertEquals("c", s.set(0, "e"));
        assertTrue(s.add("c"));
        OrderedSet copy = (OrderedSet) s.clone();
        // Removing e from the clone must leave the original's e in place.
        copy.remove(0);
        assertTrue(s.contains("e"));
        assertFalse(copy.contains("e"));
    }

    @Test
    public void removedElementCanBeAddedAgain() {
        OrderedSet s = new OrderedSet(Arrays.asList("k", "v"));
        assertTrue(s.remove("k"));
        assertFalse(s.contains("k"));
        assertFalse(s.remove("k"));
        assertTrue(s.add("k"));
        // A re-added element goes to the end, not back to its old slot.
        assertEquals(Arrays.asList("v", "k"), s);
        assertTrue(s.removeAll(Arrays.asList("k")));
        assertFalse(s.contains("k"));
        assertTrue(s.add("k"));
        // retainAll returns true because v was dropped.
        assertTrue(s.retainAll(Arrays.asList("k")));
        assertFalse(s.contains("v"));
        assertEquals(Arrays.asList("k"), s);
    }

    @Test
    public void badIndexLeavesTheSetAsItWas() {
        OrderedSet s = new OrderedSet(Arrays.asList("a"));
        try {
            // Index 5 is past the size of 1; the later successful add of x shows x was not left
            // inside by the failed call.
            s.add(5, "x");
            throw new AssertionError("added at a bad index");
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            s.set(5, "y");
            throw new AssertionError("set at a bad index");
        } catch (IndexOutOfBoundsException expected) {
        }
        assertFalse(s.contains("x"));
        assertFalse(s.contains("y"));
        assertTrue(s.add("x"));
        assertEquals(Arrays.asList("a", "x"), s);
    }

    @Test
    public void doublyLinkedListAtBothEnds() throws Exception {
        DoublyLinkedList l = new DoublyLinkedList();
        l.add("b");
        l.addFirst("a");
        l.addLast("c");
        // Unlike the set, the list keeps duplicates, so its size is 4; remove("b") takes out only
        // the first b, at index 1.
        l.add("b");
        assertEquals(4, l.size());
        assertEquals("a", l.getFirst());
        assertEquals(1, l.indexOf("b"));
        assertTrue(l.remove("b"));
        assertArrayEquals(new Object[] { "a", "c", "b" }, l.toArray());

        // The enumeration has already returned a when removeFirst runs, and it still moves on to
        // c.
        Enumeration e = l.elements();
        assertEquals("a", e.nextElement());
        assertEquals("a", l.removeFirst());
        assertEquals("c", e.nextElement());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The copy is made while l holds c,b, and keeps both after l has been emptied.
        new ObjectOutputStream(bytes).writeObject(l);
        DoublyLinkedList copy = (DoublyLinkedList) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertArrayEquals(new Object[] { "c", "b" }, copy.toArray());

        assertEquals("b", l.removeLast());
        assertEquals("c", l.removeLast());
        // Removing from the empty list throws NoSuchElementException.
        try {
            l.removeLast();
            throw new AssertionError("removed from an empty list");
        } catch (NoSuchElementException expected) {
        }
        assertEquals(2, copy.size());
    }
}
