package com.cisco.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A <code>DoublyLinkedList</code> object is a double linked list of 
 * objects. This class provides several methods to access the
 * elements it contains.
 * <p>
 */
public class DoublyLinkedList implements Cloneable, Serializable {
    /** 
     * The serial version ID value for this class.
     */
        private static final long serialVersionUID = 5754332747307918548L;

    /** 
     * The head of the list. 
     */
        transient private Node head;
      
    /**
     * The number of elements in the list.
     */
        transient private int nSize;

/**
 * Saves a list to a file.
 *
 * @exception IOException if an I/O error occurs.
 */
        private static void save(DoublyLinkedList list, String fileName) throws IOException {
            FileOutputStream file = new FileOutputStream(fileName);
            ObjectOutputStream stream = new ObjectOutputStream(file);
            stream.writeObject(list);
            stream.flush();
            file.close();
        }

/**
 * Loads a list from a file.
 *
 * @exception IOException if an I/O error occurs.
 * @exception ClassNotFoundException if a serialized class was not found.
 * @return a list from a file.
 */
        private static DoublyLinkedList load(String fileName) 
        throws IOException, ClassNotFoundException {
            FileInputStream file = new FileInputStream(fileName);
            ObjectInputStream stream = new ObjectInputStream(file);
            DoublyLinkedList list = (DoublyLinkedList) stream.readObject();
            file.close();
            return list;
        }

/**
 * Prints a list.
 */
        private static void printList(DoublyLinkedList list) {
            System.out.println("List");
            System.out.println("{");
            synchronized (list) {
                Enumeration e = list.elements();
                while (e.hasMoreElements())
                    System.out.println("  " + e.nextElement());
            }
            System.out.println("}");
        }

/**
 * Creates a double linked list.
 */
        public DoublyLinkedList() {
            clear();
        }

/**
 * Copies the given list.
 * 
 * @param list list to copy.
 */
        public DoublyLinkedList(DoublyLinkedList list) {
            // copy starts with clear(), which builds the sentinel, so no other setup is needed.
            copy(list);
        }

/**
 * Returns the number of elements within this list.
 * @return the number of elements within this list.
 */
        final public int size() {
            return nSize;
        }

/**
 * Returns a list enumeration.
 * @return a list enumeration.
 */
        final synchronized public Enumeration elements() {
            return new Enumerator(this);
        }

/**
 * Returns the first element.
 * @return the first element.
 * @exception NoSuchElementException if the list is empty.
 */
        final synchronized public Object getFirst() {
           if (nSize == 0)
               throw new NoSuchElementException();
           // head is a sentinel, so head.next is the first element and head.prev the last.
           return head.next.obj;
        }

/**
 * Returns the last element.
 * @return the last element.
 * @exception NoSuchElementException if the list is empty.
 */
        final synchronized public Object getLast() {
           if (nSize == 0) 
               throw new NoSuchElementException();
           return head.prev.obj;
        }

/**
 * Removes and returns the first element of this list.
 * @return the first element of this list.
 */
        final synchronized public Object removeFirst() {
            // On an empty list head.next is the sentinel itself, and removeNode then throws
            // NoSuchElementException.
            Object obj = head.next.obj;
            removeNode(head.next);
            return obj;
        }

/**
 * Removes and returns the last element of this list.
 * @return the last element of this list.
 */
        final synchronized public Object removeLast() {
            Object obj = head.prev.obj;
            removeNode(head.prev);
            return obj;
        }

/**
 * Adds an element to the beginning of this list.
 */
        final synchronized public void addFirst(Object obj) {
            // Inserting before head.next puts obj at the front. Inserting before the sentinel, as
            // addLast does, puts it at the end.
            addBefore(obj, head.next);
        }

/**
 * Adds an element to the end of this list.
 */
        final synchronized public void addLast(Object obj) {
            addBefore(obj, head);
        }

/**
 * Adds an element to the end of this list.
 * @return true
 */
        final synchronized public boolean add(Object obj) {
            addBefore(obj, head);
            return true;
        }

/**
 * Removes the given object from the list.
 * @param obj the object to remove from the list.
 * @return <code>true</code> if the object was removed.
 */
        final synchronized public boolean remove(Object obj) {
            // Elements are compared with node.obj.equals, so a null element makes remove, contains
            // and indexOf throw NullPointerException. A null argument matches nothing. Only the
            // first match is removed.
            for (Node node = head.next; node != head; node = node.next)
                if (node.obj.equals(obj)) {
                    removeNode(node);
                    return true;
                }
            return false;
        }

/**
 * Checks if the given object is present in the list.
 * @param obj the object to check.
 * @return <code>true</code> if the object is in the list.
 */
        synchronized public boolean contains(Object obj) {
            for (Node node = head.next; node != head; node = node.next)
                if (node.obj.equals(obj)) {
                    return true;
                }
            return false;
        }

/**
 * Checks the index of an object.
 * @param obj the object to check.
 * @return the index of the object, or <code>-1</code> if not found.
 */
        synchronized public int indexOf(Object obj) {
            int i = 0;
            // The index is zero-based: the third element gives 2.
            for (Node node = head.next; node != head; node = node.next)
                if (node.obj.equals(obj)) {
                    return i;
                } else i++;
            return -1;
        }

/**
 * Creates a copy of this list.
 * @return a copy of this list.
 */
        final synchronized public Object clone() {
            // The copy shares the element objects; only the nodes are new.
            return new DoublyLinkedList(this);
        }

/**
 * Clears this list.
 */
        final synchronized public void clear() {
            nSize = 0;
            // head is a sentinel holding no element, and the list is circular through it. An empty
            // list has head.next == head.prev == head, so neither end needs a null check. Old
            // nodes are dropped by replacing the sentinel rather than unlinked.
            head = new Node(null, null, null);
            head.next = head.prev = head;
        }

/**
 * Returns an array copy of this list.
 * @return this list as an array.
 */
        final synchronized public Object[] toArray() {
            Object[] array = new Object[nSize];
            int i = 0;
            Enumeration e = elements();
            while (e.hasMoreElements()) 
                array[i++] = e.nextElement();
            return array;
        }

/**
 * Replaces the contents of this list with the elements of the given list.
 * @param list list to copy.
 */
        final public void copy(DoublyLinkedList list) {
            // Copying into itself would clear the source before reading it, leaving the list
            // empty.
            if (this == list) return;
            Object[] array = list.toArray();
            synchronized (this) {
                clear();
                for (int i = 0; i < array.length; i++)
                    add(array[i]);
            }
        }

/**
 * Inserts an element into the list.
 * @param obj the object to insert
 * @param node the node to insert the object before.
 */
        private void addBefore(Object obj, Node node) {
            // Node's constructor takes next before prev. The new node sits between node.prev and
            // node, and only then are the neighbours pointed at it.
            Node nodeNew = new Node(obj, node, node.prev);
            nodeNew.prev.next = nodeNew;
            nodeNew.next.prev = nodeNew;
            nSize++;
        }

/**
 * Removes a node from the list.
 * @param node the node to remove from.
 */
        private void removeNode(Node node) {
            if (node == head) throw new NoSuchElementException();
            // The removed node keeps its own links, so an Enumerator standing on it can still step
            // to the following node.
            node.prev.next = node.next;
            node.next.prev = node.prev;
            nSize--;
        }

/**
 * Reimplemented for serialization support.
 *
 * @param s the stream to read the object from.
 * @exception IOException if an I/O error occurs.
 * @see #writeObject
 */
        private void readObject(java.io.ObjectInputStream s)
        throws IOException, ClassNotFoundException {
            // All fields are transient, so defaultReadObject restores nothing. This class's
            // constructor does not run on deserialization, leaving head null until clear() builds
            // the sentinel.
            s.defaultReadObject();
            // This local nSize shadows the field; add() rebuilds the field count.
            int nSize = s.readInt();
            clear();
            for (int i = 0; i < nSize; i++)
                add(s.readObject());
        }

/**
 * Reimplemented for serialization support.
 *
 * @param s the stream to write the object to.
 * @exception IOException if an I/O error occurs.
 * @see #readObject
 */
        private synchronized void writeObject(java.io.ObjectOutputStream s)
        throws IOException {
            s.defaultWriteObject();
            // The count is written first, then the elements in list order; readObject reads the
            // same sequence.
            s.writeInt(nSize);
            Enumeration e = elements();
            while (e.hasMoreElements())
                s.writeObject(e.nextElement());
        }

    /*
     * Private class Node for DoublyLinkedList's internal operations.
     */
        private static class Node {
            Object obj;
            Node prev;
            Node next;
        
            Node(Object obj, Node next, Node prev) {
                this.obj = obj;
                this.next = next;
                this.prev = prev;
            }
        }

    /*
     * Private class Enumerator for DoublyLinkedList's internal operations.
     */
        private static class Enumerator implements Enumeration {
            DoublyLinkedList list;
            Node current;
        
            Enumerator(DoublyLinkedList list) { 
                this.list = list;
                // Starting on the sentinel makes the first nextElement return the first element.
                current = list.head;
            }
        
            public boolean hasMoreElements() { 
                return current.next != list.head;
            }
        
            public Object nextElement() { 
                // Past the last element, next is the sentinel again, so the call throws instead of
                // wrapping around.
                current = current.next;
                if (current != list.head)
                    return current.obj;
                throw new NoSuchElementException("DoublyLinkedListEnumerator");
            }
        }
}
