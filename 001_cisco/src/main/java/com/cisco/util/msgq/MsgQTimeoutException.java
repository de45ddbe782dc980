package com.cisco.util.msgq;

/**

 * Thrown when a timed read or peek of a {@link MsgQ} finds no message in time.

 */

public class MsgQTimeoutException extends Exception

{

public MsgQTimeoutException()

{

	super();

}

}
