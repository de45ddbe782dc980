package com.cisco.lang;

/**
 * Gives {@link Runtime#getClassContext} access to the classes on the current
 * call stack. It is never installed as the system security manager.
 */
final class RuntimeSecurityManager extends SecurityManager {

    /**
     * @return the classes on the call stack, this class first, then
     *         Runtime, then Runtime's caller and so on
     */
    Class[] classContext() {
        return getClassContext();
    }
}
