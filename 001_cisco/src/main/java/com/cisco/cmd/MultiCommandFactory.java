/*
 * Combines several command factories into one by asking them in order. create returns the first
 * non-null command, or null when every factory declines. Null factories are dropped on every add
 * path, so the list never holds null.
 */
package com.cisco.cmd;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class MultiCommandFactory implements CommandFactory {

  /**
   * List order is priority order for create.
   */
  private final LinkedList factories = new LinkedList();

  public MultiCommandFactory() {}
  public MultiCommandFactory(CommandFactory factory) {
    if (factory != null) factories.add(factory);
  }
  public MultiCommandFactory(Collection factories) {
    if (factories != null) {
      for (Iterator i=factories.iterator(); i.hasNext(); ) {
        CommandFactory factory = (CommandFactory)i.next();
        if (factory != null) this.factories.add(factory);
      }
    }
  }

  public void add(CommandFactory factory) {
    if (factory != null) factories.add(factory);
  }
  public void addLast(CommandFactory factory) {
    add(factory);
  }
  /**
   * addFirst gives a factory priority over all existing ones, while add and addLast append it with
   * the lowest priority.
   */
  public void addFirst(CommandFactory factory) {
    if (factory != null) factories.addFirst(factory);
  }
  public void addAll(Collection factories) {
    if (factories != null) {
      for (Iterator i=factories.iterator(); i.hasNext(); ) {
        CommandFactory factory = (CommandFactory)i.next();
        if (factory != null) this.factories.add(factory);
      }
    }
  }

  public Command create(Command command) throws CommandException {
    for (Iterator i=factories.iterator(); i.hasNext(); ) {
      CommandFactory factory = (CommandFactory)i.next();
      Command c = factory.create(command);
      // The search stops at the first factory that builds a command. A CommandException from any
      // factory also stops it and propagates.
      if (c != null) return c;
    }
    return null;
  }

}
