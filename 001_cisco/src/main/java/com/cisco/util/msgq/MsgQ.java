package com.cisco.util.msgq;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**

 * The MsgQ class provides methods to read and post messages to and from a message queue.

 * The MsgQ implement single reader, multiple writers model.

*/

public class MsgQ implements IMsgQ

{

/**

* This is the List where all the messages which have been posted but not yet read by the reader are stored.

*/

List         storedMessagesList = new LinkedList();



/**

* This array holds the message IDs the reader is currently waiting for.

*/

int[]        tempMsgIDList      = null;

/**

 * This flag variable stores the information regarding the fact that a new message

 * has been posted to the queue or not

 */

boolean      posted             = false;



 /**

  * This flag variable stores the information whether the user is waiting for any message

  * of any type or not.

  */

boolean      every_msg          = false;



/*

 * This object is used to ensure that only a single thread reads from the

 * queue at a time.

 */

Object       singleReaderLock   = new Object();

String       name               = "";

/**
 * High-water mark of the list size. Only post and lookUpFirst update it; lookUp does not.
 */
private int  maxSize            = 0;

private int  lastSize           = 0;



public MsgQ()

{

}

public MsgQ(String name)

{

	this.name = name;

}



public void debugMessage (String msg)

{

  // this is the default version, can be overridden by subclass

  System.err.println (new Date ().toString() + msg);

}



public   void debugMessage (String msg, Throwable th)

{

  // this is the default version, can be overridden by subclass

  System.err.print (new Date ().toString() + msg);

  th.printStackTrace (System.err);

}



public int getMaxSize()

{

  return maxSize;

}



public int getLastSize()

{

  return lastSize;

}



private void setMaxSize()

{

  lastSize = storedMessagesList.size();

  if (lastSize > maxSize)

    maxSize = lastSize;

}



public Message read (int[] msgID, long timeout_in_milliseconds) throws MsgQTimeoutException

{

    try

    {

        // On interrupt, waitForMessage has already restored the interrupt status, so callers can
        // tell this null apart with isInterrupted().
        return lookUp (msgID, timeout_in_milliseconds, true);

    }

    catch (InterruptedException interruptedException)

    {

        return null;

    }

}



public Message read (long timeout_in_milliseconds) throws MsgQTimeoutException

{

    try

    {

        return lookUpFirst (timeout_in_milliseconds, true);

    }

    catch (InterruptedException interruptedException)

    {

        return null;

    }

}





public Message read()

{

  try

  {

    // With -1 there is no deadline, so no timeout exception is expected here.
    return lookUpFirst (-1, true);

  }



  catch (MsgQTimeoutException te)

  {

    debugMessage ("MsgQTimeoutException in read()", te);

    return null;

  }

  catch (InterruptedException ie)

  {

    debugMessage ("InterruptedException in read()", ie);

    Thread.currentThread().interrupt();

    return null;

  }



}



public  Message peek (int[] msgID, long timeout_in_milliseconds) throws MsgQTimeoutException

{

    try

    {

        return lookUp (msgID, timeout_in_milliseconds, false);

    }

    catch (InterruptedException interruptedException)

    {

        return null;

    }

}



public  Message peek (long timeout_in_milliseconds) throws MsgQTimeoutException

{

    try

    {

        return lookUpFirst (timeout_in_milliseconds, false);

    }

    catch (InterruptedException interruptedException)

    {

        return null;

    }

}



public  Message peek()

{

  try

  {

    return lookUpFirst (-1, false);

  }



  catch (MsgQTimeoutException te)

  {

    return null;

  }

  catch (InterruptedException ie)

  {

    return null;

  }

}



/*

* This method looks for the entire set of messages to check if the desired

* mesage type has beene seen or not. If yes, it returns the message and if

* remove is true, removes it from the queue. If no such message is present,

* based on the timeout_in_milliseconds value, either waits or returns null.

*/

protected Message lookUp (int[] msgID, long timeout_in_milliseconds, boolean remove)

throws MsgQTimeoutException, InterruptedException

{

    // Locks are always taken as singleReaderLock, then this. wait() releases only this, so writers
    // can still post while other readers stay blocked on singleReaderLock.
    synchronized (singleReaderLock)

    {

        synchronized (this)

        {

            boolean   found = false;

            Message   storedMessage = null;



            // Set before any wait so post can match new messages against it. A null msgID throws
            // NullPointerException below. An empty array matches nothing, so only the timeout or
            // an interrupt ends the call.
            tempMsgIDList = msgID;

            int temp_size = tempMsgIDList.length;



            // Returns the oldest stored message whose ID appears anywhere in msgID, whatever the
            // order of IDs in the array.
            for (Iterator e = storedMessagesList.iterator(); e.hasNext();)

            {

                storedMessage = (Message)e.next();

                int   storedMsgID = storedMessage.getID();



                for (int i = 0; i < temp_size; i++)

                {

                    if (tempMsgIDList[i] == storedMsgID)

                    {

                        found = true;

                        break;

                    }

                }



                if (found) break;

            }



            if (found)

            {

                if (remove)

                    storedMessagesList.remove (storedMessage);



                // Cleared on every exit so post stops matching against IDs no longer wanted.
                tempMsgIDList = null;

                return storedMessage;

            }



            // 0 polls without blocking, -1 waits without limit, and any other value is a limit in
            // milliseconds.
            if (timeout_in_milliseconds == 0)

            {

                tempMsgIDList = null;

                return null;

            }



            return waitForMessage (timeout_in_milliseconds, remove);

        }

    }

}



/*

* This method returns the first message which is present in the message queue

* and if remove is true, removes it from the queue. If no such message is present,

* based on the timeout_in_milliseconds value, either waits or returns null.

*/

protected Message lookUpFirst (long timeout_in_milliseconds, boolean remove) throws MsgQTimeoutException, InterruptedException

{

    synchronized (singleReaderLock)

    {

        Object storedMessageObject;

        synchronized (this)

        {

            if (! storedMessagesList.isEmpty())

            {

                // Recorded before removal, so lastSize counts the message being read: with three
                // queued, lastSize becomes 3.
                setMaxSize();

                storedMessageObject = storedMessagesList.get (0);



                if (remove)

                    storedMessagesList.remove (storedMessageObject);



                return (Message) storedMessageObject;

            }



            if (timeout_in_milliseconds == 0)

            {

                return null;

            } else {

	    	every_msg = true;

	    }



            return waitForMessage (timeout_in_milliseconds, remove);

        }

    }

}



private Message waitForMessage (long timeout_in_milliseconds, boolean remove) throws MsgQTimeoutException, InterruptedException

{

    synchronized (this)

    {

        try

        {

            if (timeout_in_milliseconds == -1)

            {

                // Loops on posted rather than trusting a single wake-up, since wait() may return
                // spuriously.
                while (! posted)

                {

                    wait();

                }

            }

            else

            {

                long end = System.currentTimeMillis() + timeout_in_milliseconds;



                while (! posted)

                {

                    // Remaining time is recomputed on each pass so the total stays within the
                    // timeout. With 500 ms and a spurious wake-up at 200 ms, it waits about 300 ms
                    // more.
                    long leftTime = end - System.currentTimeMillis();



                    if (leftTime <= 0)

                    {

                        tempMsgIDList = null;

                        // A timed-out wait for any message must not leave every_msg set for the
                        // next reader.
                        every_msg = false;

                        debugMessage ("throwing MsgQTimeoutException in waitForMessage()");

                        throw new MsgQTimeoutException();

                    }



                    wait (leftTime);

                }

            }

        }

        catch (InterruptedException e)

        {

            debugMessage ("InterruptedExc in waitForMessage()", e);



            tempMsgIDList = null;

            every_msg = false;

            posted = false;

            Thread.currentThread().interrupt();

            throw e;

        }



        Message incomingMessage = null;

        int incomingMsgID = 0;

        boolean found = false;



        if (! every_msg)

        {

            int temp_size = tempMsgIDList.length;



            for (Iterator e = storedMessagesList.iterator(); e.hasNext();)

            {

                incomingMessage = (Message)e.next();

                incomingMsgID = incomingMessage.getID();



                for (int i = 0; i < temp_size; i++)

                {

                    if (tempMsgIDList[i] == incomingMsgID)

                    {

                        found = true;

                        break;

                    }

                }



                if (found) break;

            }

        } else {

            // The list was empty when this wait began and only one reader runs at a time, so index
            // 0 is the oldest message posted since.
            incomingMessage = (Message)storedMessagesList.get(0);

	    found = true;

	    every_msg = false;

	}



        if (found && remove)

            storedMessagesList.remove (incomingMessage);



        tempMsgIDList = null;



 	// Cleared after the message is taken so the next wait does not return at once.
 	posted = false;



        return incomingMessage;

    }

}



/**

  * This  method enables to post the message in the queue

  */

  public synchronized void post (Message message)

  {



	try {

    		storedMessagesList.add (message);

    		setMaxSize();

 		int messageID = message.getID();



  		boolean found = false;

  		int temp_size = 0;

        	if ( tempMsgIDList != null ) {

                     temp_size = tempMsgIDList.length;

                     }

 		for (int i = 0; i < temp_size; i++)

 	 	{

     		if (tempMsgIDList[i] == messageID)

     		{

        		found = true;

       			break;

     		}

  	}



  	if (every_msg || found)

  	{

	    posted = true;

	    // notify() is enough because at most one reader waits on this; the others are held at
	    // singleReaderLock.
	    notify();

	  }

	} catch (Exception ex) {

		// Any exception is logged here and never reaches the caller.
		debugMessage("Exception when posting message "+message,ex);

	}



}



/*

  This method takes message ID as argument, searches the message queue for messages with that ID,

  and deletes every one it finds.

  */

public synchronized void removeType(int msgID) {



    Message storedMessage = null;



    for (Iterator e = storedMessagesList.iterator(); e.hasNext();)

    {

        storedMessage = (Message)e.next();

        int   storedMsgID = storedMessage.getID();



        if (storedMsgID == msgID) {



            // Removing through the iterator avoids ConcurrentModificationException. A waiting
            // reader is not woken.
            e.remove();

        }

    }

    // A reader woken for a message that has since been removed goes back to waiting.
    if (posted && ! hasWantedMessage())
        posted = false;

}

private boolean hasWantedMessage()
{
    if (every_msg)
        return ! storedMessagesList.isEmpty();

    if (tempMsgIDList == null)
        return false;

    for (Iterator e = storedMessagesList.iterator(); e.hasNext();)
    {
        int storedMsgID = ((Message)e.next()).getID();

        for (int i = 0; i < tempMsgIDList.length; i++)
        {
            if (tempMsgIDList[i] == storedMsgID)
                return true;
        }
    }

    return false;
}



}
