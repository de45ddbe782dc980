package com.cisco.swing;

/**
 * Checked and package-private, so only code in this package can catch it by name.
 */
class InvalidTreeNodeException
    extends Exception
{

    /**
     * Creates an invalid tree node exception.
     *
     */
    public InvalidTreeNodeException() {}


    /**
     * Creates an invalid tree node exception with a message.
     *
     * @param message
     *
     */
    public InvalidTreeNodeException(String message) {
    super(message);
    }
	
}
