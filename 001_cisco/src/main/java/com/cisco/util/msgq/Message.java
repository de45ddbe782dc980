package com.cisco.util.msgq;

/**
 * A message that can be posted to a {@link MsgQ}. Readers select messages by their ID.
 */
public interface Message

{

/**

 * Returns the ID that readers of the queue select this message by.

 */

public int getID();

}
