package com.cisco.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <code>SerializedCount</code> is a counter that automatically handles
 * serialization, deserialization, and version updates.
 *
 */
public
class SerializedCount implements Serializable {

    //
    // member variables
    // (handling serialization and version incompatibility)
    //
    static final long serialVersionUID = -539128987332690741L;
    /**
     * Only streams written with this version can be read; any other version makes readObject
     * throw.
     */
    private static final long CURRENT_VERSION = 1L;
    private static long getVersionID() {
        return SerializedCount.CURRENT_VERSION;
    }

    //
    // member variables
    //
    private int count = 0;

    //
    // public methods
    //

    /**
     * Get the current count.
     *
     * @return The current count.
     */
    public final int getCount() {
        return this.count;
    }

    //
    // public and protected methods inherited from Object
    //

    /**
     * Convert the current count to a <code>String</code>.
     *
     * @return The count in <code>String</code> format.
     */
    public String toString() {
        return String.valueOf(this.count);
    }

    //
    // methods used by serialization
    //

    /**
     * Restores the class data from its serialized form.
     */
    private void readObject(ObjectInputStream in)
        throws IOException,ClassNotFoundException {
        long v = in.readLong();
        if (v == getVersionID()) {
            this.readObjectCurrentVersion(in);
        } else {
            this.readObjectIncompatibleVersion(v, in);
        }
    }

    /**
     * Converts the data contained by this class into a serializable format,
     * incrementing the stored count.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(getVersionID());
        this.writeObjectCurrentVersion(out);
    }

    private void readObjectCurrentVersion(ObjectInputStream in)
        throws IOException,ClassNotFoundException {
        this.count = in.readInt();
    }

    /**
     * Each serialization stores one more than the in-memory count: a count of 3 is written as 4,
     * while this object stays at 3. At Integer.MAX_VALUE the stored value wraps to
     * Integer.MIN_VALUE.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream out)
        throws IOException {
        out.writeInt(this.count + 1);
    }

    private void readObjectIncompatibleVersion(long version, ObjectInputStream in)
        throws IOException,ClassNotFoundException {
        throw new IOException("unsupported version format: " + version);
    }

}
