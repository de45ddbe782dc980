package com.cisco.util.msgq;

/**

 * A message queue with a single reader and multiple writers. Timeouts are in milliseconds:

 * 0 does not wait, -1 waits without limit.

 */

public interface IMsgQ

{

public void post (Message message);



public Message read (int[] msgID, long timeout_in_milliseconds) throws MsgQTimeoutException;

public Message read (long timeout_in_milliseconds) throws MsgQTimeoutException;

public Message read();



public Message peek (int[] msgID, long timeout_in_milliseconds) throws MsgQTimeoutException;

public Message peek (long timeout_in_milliseconds) throws MsgQTimeoutException;

public Message peek();



public void removeType (int msgID);

}
