/*
 * One MeshListGroup holds several sub-lists, each named by the MeshListRef that addSubMeshList
 * returns. The same MeshListAble object can be on several sub-lists at once, with its own
 * neighbours in each. The test builds idle as [a, b, c] and busy as [a, c] and checks movement
 * between neighbours. It then removes an object from every list, replaces one object with another,
 * and drops a whole sub-list.
 */
package com.cisco.util.meshlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MeshListGroupTest {

    /**
     * Item adds only a name, so arrays printed in failure messages are readable.
     */
    static class Item extends MeshListAble {
        final String name;
        Item(String name) { this.name = name; }
        public String toString() { return name; }
    }

    @Test
    public void oneObjectSitsOnSeveralListsAtOnce() {
        MeshListGroup g = new MeshListGroup();
        MeshListRef idle = g.addSubMeshList();
        MeshListRef busy = g.addSubMeshList();
        Item a = new Item("a"), b = new Item("b"), c = new Item("c");

        g.insertAtTail(a, idle);
        g.insertAtTail(c, idle);
        // insertAfter puts b straight after a, between a and c.
        g.insertAfter(a, b, idle);
        g.insertAtFront(c, busy);
        g.insertAtFront(a, busy);
        g.insertAtTail(a, busy); // already there: ignored

        assertArrayEquals(new MeshListAble[] { a, b, c }, g.dumpSubMeshList2Array(idle));
        assertArrayEquals(new MeshListAble[] { a, c }, g.dumpSubMeshList2Array(busy));
        assertEquals(2, g.getSize(busy));
        assertSame(b, g.getNext(a, idle));
        assertSame(c, g.getNext(a, busy));
        assertNull(g.getNext(c, idle));
        assertSame(b, g.getPrevious(c, idle));
        // Positions start at 0, so c, the third element, is at 2.
        assertEquals(2, g.getPositionInSubMeshList(c, idle));
        assertSame(c, g.getLastInList(busy));

        g.removeFromAllLists(a);
        assertFalse(g.isOnList(a, idle));
        assertFalse(g.isOnList(a, busy));
        assertSame(b, g.getFirstInList(idle));
        assertSame(b, g.removeFirstFromList(idle));
        assertArrayEquals(new MeshListAble[] { c }, g.dumpSubMeshList2Array(idle));
        // The size is 2 here and 1 after removeSubMeshList, while only one object is still listed,
        // so it follows the number of sub-lists.
        assertEquals(2, g.dumpMeshList().size());

        // d takes c's places on every list
        Item d = new Item("d");
        // replaceObject returns the object it replaced.
        assertSame(c, g.replaceObject(c, d));
        assertTrue(g.isOnList(d, idle));
        assertTrue(g.isOnList(d, busy));
        assertFalse(g.isOnList(c, busy));

        g.removeSubMeshList(busy);
        assertFalse(g.isOnList(d, busy));
        assertEquals(1, g.dumpMeshList().size());
        // A null list ref gives null rather than an exception.
        assertNull(g.removeFirstFromList(null));
    }
}
