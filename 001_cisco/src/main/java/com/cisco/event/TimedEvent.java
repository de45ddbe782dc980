/*
 * An abstract event that carries a Date. Missing constructor arguments default to NULL_SOURCE, id
 * 0 and the time of construction.
 */
package com.cisco.event;

import java.util.Date;

public abstract class TimedEvent extends Event{

  protected final Date time;

  public TimedEvent(){

    this(NULL_SOURCE, 0);
  }

  public TimedEvent(int id) {

    this(NULL_SOURCE, id);
  }

  public TimedEvent(Object source, int id) {

    this(source, id, new Date());
  }

  public TimedEvent(Date time) {

    this(NULL_SOURCE, 0, time);
  }

  public TimedEvent(int id, Date time) {

    this(NULL_SOURCE, id, time);
  }

  public TimedEvent(Object source, int id, Date time) {

    super(source, id);

    // A null time is rejected with IllegalArgumentException, so getTime never returns null.
    if(time == null){

      throw new IllegalArgumentException("invalid null time");
    }

    this.time = time;
  }

  public final Date getTime() {

    return time;
  }

  public String toString(){

    return super.toString() + " at " + time;
  }
}
