package com.cisco.util.meshlist;

/**
 * This object is used by the client that requires the creation of
 * individual mesh lists.  Each mesh list will be assigned an ID reference
 * object that the linked list records that the mesh lists creates as objects
 * get inserted into the list can use for identification.  These ID references do not
 * hold any specific data.
 */
public interface MeshListRef 
{
}
