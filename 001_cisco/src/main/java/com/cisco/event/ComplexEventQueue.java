package com.cisco.event;

import java.util.HashMap;
import java.util.Map;

/**
 * This {@link EventQueue} implementation provides the following:
 * <ol>
 *  <li>First-come-first-served event dispatching
 *  <li>Sequential dispatching per <em>source/event class pair</em> for
 *      all events implementing {@link SingleThreadModel}
 *  <li>Coalescing of queued {@link Coalesceable} events sharing the same
 *      source and class
 * </ol>
 *
 * @see EventQueue
 */
public class ComplexEventQueue extends SimpleEventQueue {

    /**
     * Map from event class to its superclass that implements
     * {@link SingleThreadModel}.
     */
    private final Map stmEventClasses = new HashMap();

    /**
     * Creates a queue with one dispatching thread.
     */
    public ComplexEventQueue() {
        this(1);
    }

    /**
     * Creates a queue with the given number of dispatching threads.
     *
     * @param num  number of dispatching threads to create
     */
    public ComplexEventQueue(int num) {
        super(num);
    }

    /**
     * Creates a queue with the given number of dispatching threads.
     * The <code>max</code> argument is ignored.
     *
     * @param num  number of dispatching threads to create
     */
    public ComplexEventQueue(int max, int num) {
        // max is accepted and ignored; only num sets the thread count.
        this(num);
    }

    /**
     * Creates a queue using the given listener map.
     *
     * @param map  the event listener map
     */
    protected ComplexEventQueue(EventListenerMap map) {
        super(map);
    }


    protected boolean insertEvent(Event event) {

        // get source
        Object source = event.getSource();

        // coalesce events
        if(event instanceof Coalesceable) {
            // Null-source events are matched only against null-source items, avoiding equals on
            // null.
            if(source == null) {
                LinkedItem i = head.next;
                while(i != head) {
                    // Only items not yet taken for dispatch are merged into. A match needs the
                    // same source and a queued event whose class is the new event's class or a
                    // superclass of it.
                    if(!i.isDispatching() && i.source == null && i.eventClass.isInstance(event)) {
                        Event coalescedEvent = i.event.coalesceEvents(event);
                        if(coalescedEvent != null) {
                            // The merged event replaces the queued one in place, keeping its
                            // position and creation time. No new item exists, so no thread is
                            // woken.
                            i.set(coalescedEvent);
                            return false;
                        }
                    }
                    i = i.next;
                }
            } else {
                LinkedItem i = head.next;
                while(i != head) {
                    if(!i.isDispatching() && source.equals(i.source) && i.eventClass.isInstance(event)) {
                        Event coalescedEvent = i.event.coalesceEvents(event);
                        if(coalescedEvent != null) {
                            i.set(coalescedEvent);
                            return false;
                        }
                    }
                    i = i.next;
                }
            }
        }

        // create item
        ComplexLinkedItem cli = new ComplexLinkedItem();
        cli.set(event);

        // check if single thread model and add where appropriate
        boolean dispatchable = true;
        // A SingleThreadModel event is chained behind the last queued item with the same source
        // and single-thread class, so such events run one after another.
        if(cli.stmEventClass != null) {

            // add at end of appropriate sequence
            if(source == null) {
                LinkedItem i = head.next;
                while(i != head) {
                    ComplexLinkedItem j = (ComplexLinkedItem)i;
                    if(j.stmEventClass != null && j.source == null && j.stmEventClass.isInstance(event)) {
                        if(j.snext != null) {
                            i = j.snext;
                        } else {
                            cli.insertSequenceAfter(j);
                            break;
                        }
                    } else {
                        i = i.next;
                    }
                }
            } else {
                LinkedItem i = head.next;
                while(i != head) {
                    ComplexLinkedItem j = (ComplexLinkedItem)i;
                    if(j.stmEventClass != null && source.equals(j.source) && j.stmEventClass.isInstance(event)) {
                        // This walks to the end of the chain so the new item runs after every
                        // earlier one.
                        while(j.snext != null)
                            j = j.snext;
                        cli.insertSequenceAfter(j);
                        // The item waits behind its predecessor, so waking a thread would find
                        // nothing new to dispatch.
                        dispatchable = false;
                        break;
                    }
                    i = i.next;
                }
            }
        }

        // post event
        cli.insertBefore(head);
        // The item is always added to the main list. Chained items stay undispatchable until their
        // predecessor is removed.
        return dispatchable;
    }


    /**
     * Returns a string representation of this event queue.
     *
     * @return  a string representation of this event queue
     */
    public String toString() {
        return "ComplexEventQueue-" + id;
    }


    // ------------------------------------------------------------------------
    // LinkedItem class
    // ------------------------------------------------------------------------

    /**
     * This {@link LinkedItem} implementation keeps <i>this</i> chained
     * in the dispatching order of any sequence of {@link Event} instances
     * that implement {@link SingleThreadModel}.
     *
     * <p>
     * Only the first item of every chain can be dispatched; the following
     * items become dispatchable as their predecessors are removed.
     */
    protected class ComplexLinkedItem extends LinkedItem {

        /**
         * The class in the hierarchy of {@link #eventClass} that implements
         * {@link SingleThreadModel}, or <code>null</code> if the event does
         * not implement {@link SingleThreadModel}.
         */
        protected Class stmEventClass;

        /**
         * The next {@link ComplexLinkedItem} in the chain, or <code>null</code>
         * if this is the last item of the chain.
         */
        protected ComplexLinkedItem snext = null;

        /**
         * This value is <code>true</code> while this {@link ComplexLinkedItem}
         * is waiting in a sequence behind another item. The field is checked
         * by {@link #isDispatchable()}.
         */
        private boolean sequencing = false;

        /**
         * Sole constructor.
         */
        protected ComplexLinkedItem() {
            super();
        }

        /**
         * Assigns an event to the queue container.
         */
        protected void set(Event event) {
            super.set(event);

            // check if single thread model
            if(event instanceof SingleThreadModel) {
                // The single-thread class is cached per concrete event class, so the hierarchy
                // walk happens once per class.
                stmEventClass = (Class)stmEventClasses.get(eventClass);
                if(stmEventClass == null) {
                    // This picks the most derived class whose interfaces lead to
                    // SingleThreadModel. Subclasses of that class then share one chain.
                    for(Class clazz = eventClass; clazz != null; clazz = clazz.getSuperclass()) {
                        if(extendsSTM(clazz.getInterfaces())) {
                            stmEventClass = clazz;
                            stmEventClasses.put(eventClass, clazz);
                            return;
                        }
                    }
                }
            } else {
                stmEventClass = null;
            }
        }

        public boolean isDispatchable() {
            // An item waiting in a chain is never handed out, even if it is otherwise free.
            if(sequencing) return false;
            return super.isDispatchable();
        }

        /**
         * Inserts this item into the chain of elements immediately
         * after the specified element.
         *
         * @param item  an element of the chain
         * @throws NullPointerException  if <em>item</em> is <code>null</code>
         */
        protected final void insertSequenceAfter(ComplexLinkedItem item) {
            // Splices this item into the chain directly after item.
            snext = item.snext;
            item.snext = this;
            sequencing = true;
        }

        public void remove() {
            // Removing an item frees its successor in the chain, making it dispatchable.
            super.remove();
            if(snext != null) {
                snext.sequencing = false;
                snext = null;
            }
        }

        /**
         * Recursively checks if a class list implements {@link SingleThreadModel}.
         */
        private final boolean extendsSTM(Class[] classes) {
            // This follows superinterfaces recursively, so a class that implements
            // SingleThreadModel only indirectly still counts.
            for(int i = classes.length - 1; i >= 0; i--) {
                if(classes[i] == SingleThreadModel.class)
                    return true;
                if(extendsSTM(classes[i].getInterfaces()))
                    return true;
            }
            return false;
        }
    }
}
