package com.cisco.util.meshlist;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This object hold a hashmap and each entry represents a sublist.
 * Each object exists on multiple lists by having a hashmap of
 * pointers for each list that the object is a entry for.
 *
 * This mesh list group object provides functions to add and remove
 * sub mesh lists and to add and remove objects from a sub mesh list
 * specified by an id.
 *
 */
public class MeshListGroup 
{
    /**
     * Each sublist is stored with itself as key.
     */
    private HashMap submeshlists = new HashMap();

    /**
     * The returned ref is the list itself. Every method below casts it to SubMeshList, so a ref
     * from any other source throws ClassCastException.
     */
    public synchronized MeshListRef addSubMeshList()
    {
       MeshListRef sublist = new SubMeshList();
       submeshlists.put(sublist,sublist);
       return sublist;
    }

    public synchronized void removeSubMeshList(MeshListRef subid)
    {
      // A null ref is ignored here and in the methods below, which return null, -1, false or an
      // empty array.
      if(subid == null)
        return;
      
      SubMeshList submesh = (SubMeshList)subid;

      // Every member loses its record so none still reports membership. The sentinels keep theirs,
      // but the list is dropped from the group.
      MeshListElement[] list = submesh.dumpList2Array();

      for(int i= 0; i < list.length;i++)
      {
          list[i].removeListRecord(subid);
      }

      submeshlists.remove(subid);
    }

    /**
     * This routine will remove an object from the specified
     * sub list which is determined by looking at the mesh
     * list reference id that is passed as a parameter.
     * This method will simply call the remove from list
     * method of the sub list associated with the id.
     *
     */
    public synchronized void removeFromList(MeshListAble ob, MeshListRef subid)
    {
      if(subid == null)
        return;
      
      SubMeshList submesh = (SubMeshList)subid;

      submesh.removeFromList(ob);
    }

    public synchronized MeshListAble removeFirstFromList(MeshListRef subid)
    {
     if(subid == null)
        return null;
      
      SubMeshList submesh = (SubMeshList)subid;
      MeshListAble obj = null;

      MeshListElement elem = submesh.removeFirstFromList();
      if(elem != null)
          obj = elem.getObject();

      return obj;
    }

    /**
     * This routine will insert an object at the front
     * of the specified list which is specified by the
     * mesh list reference id that is passed as a parameter.
     * This method will simply call the insert at front
     * method of the specified linked list.
     *
     */

    public synchronized void insertAtFront(MeshListAble ob, MeshListRef subid)
    {
      if(subid == null)
        return;
      
      SubMeshList submesh = (SubMeshList)subid;

      submesh.insertAtFront(ob);
    }

    /**
     * This routine will insert an object at the tail
     * of the specified list which is specified by the
     * mesh list reference id that is passed as a parameter.
     * This method will simply call the insert at tail
     * method of the specified linked list.
     *
     */

    public synchronized void insertAtTail(MeshListAble ob, MeshListRef subid)
    {
      if(subid == null)
        return;
      
      SubMeshList submesh = (SubMeshList)subid;

      submesh.insertAtTail(ob);
    }

    /**
     * This routine will insert an object either at the the front
     * of the specified list or at a position after a specified object
     * and before the next object in the list.  The list is 
     * which is specified by the mesh list reference id that is
     * passed as a parameter.   
     * This method will simply call the insert at front
     * method or the insert after method of the specified linked list.
     *
     */

    public synchronized void insertAfter(MeshListAble ob, MeshListAble ob_after, MeshListRef subid)
    {
      if(subid == null)
        return;

     // With ob null, ob_after goes to the front. Otherwise ob must already be on the list, since
     // its record is read to splice after it.
     if(ob_after == null)
        return;
      
      SubMeshList submesh = (SubMeshList)subid;

      if(ob == null)
          submesh.insertAtFront(ob_after);
      else
          submesh.insertAfter(ob,ob_after);
    }


    /**
     * This routine will return the total number of objects in the
     * specified mesh list.
     *
     */
    public synchronized int getSize(MeshListRef subid)
    {
      if(subid == null)
        return -1;
      
      SubMeshList submesh = (SubMeshList)subid;
      return submesh.getSize();
    }

    /**
     * This routine will return the index position inside a list for an
     * object for a specified list.  0 is the first index for a list
     * and the size - 1 is the index of the tail position.
     */
    public synchronized int getPositionInSubMeshList(MeshListAble obj,MeshListRef subid)
    {
     // Linear scan over a fresh array, compared by identity; -1 when obj is not on the list.
     int position = -1;

      if(subid == null)
          return position;

      SubMeshList submesh = (SubMeshList)subid;

      MeshListAble[] list = dumpSubMeshList2Array(subid);
      for(int i = 0; i < list.length; i++)
      {
          if(list[i] == obj)
          {
              position = i;
              break;
          }
      }

      return position;
    }

    /**
     * This method is the method that other object outside of the
     * package use to replace an object on a list or lists.  
     * This method simply finds the objects mesh list element
     * and then sends it the message to perform a replacement
     * of the for the objects (MeshListAble) object that 
     * it represents
     *
     */
    public synchronized MeshListAble replaceObject(MeshListAble ob, MeshListAble ob2)
    {
      // Not tied to any list: ob2 takes ob's place on every list ob is on, ob takes ob2's former
      // places, and ob is returned.
      MeshListAble mlb = ob.getMeshListElement().replaceObject(ob2);

      return mlb;
    }
    
    /**
     *  Get the next Object linked to the object on the list specified by
     *  the mesh list ID.  If no next exists on this list then a null
     *  is returned.
     *
     */
    public synchronized MeshListAble getNext(MeshListAble ob, MeshListRef subid)
    {
      // Returns null both when ob is last and when ob is not on the list, because the sentinels
      // hold no object.
      if(subid == null)
          return null;

      SubMeshList submesh = (SubMeshList)subid;

      return submesh.getNext(ob);
    }

    /**
     *  This method will return the object that preceddes the object that
     *  is specified as a paramter by it's MeshListAble object handle.
     *
     */
    public synchronized MeshListAble getPrevious(MeshListAble ob, MeshListRef subid)
    {
      if(subid == null)
        return null;
      
      SubMeshList submesh = (SubMeshList)subid;

      return submesh.getPrevious(ob);
    }

    public synchronized void removeFromAllLists(MeshListAble ob)
    {
        // getAllLists returns a copy, so removing records inside the loop does not disturb it.
        MeshListElement elem = ob.getMeshListElement();

        MeshListRef[] listIDs = elem.getAllLists();
        for(int i = 0; i < listIDs.length; i++)
            {
                MeshListRef id = listIDs[i];
                removeFromList(ob,id);
            }
    }

    public synchronized boolean isOnList(MeshListAble ob,MeshListRef subid)
    {
      if(subid == null)
        return false;

      SubMeshList submesh = (SubMeshList) subid;

      MeshListElement mle = ob.getMeshListElement();
      return submesh.isOnList(mle);
    }

     public synchronized MeshListAble getFirstInList(MeshListRef subid)
    {
       MeshListAble obj = null;
       
       if(subid == null)
          return null;

      SubMeshList submesh = (SubMeshList) subid;

      MeshListElement front = submesh.getFrontMLE();
      MeshListElement last = submesh.getTailMLE();
      
      // On an empty list the front sentinel links straight to the tail, which gives null.
      MeshListElement elem = front.getNext(subid);

      if(elem != last)
      {
         obj = elem.getObject();
      }

      return obj;
  }


    public synchronized MeshListAble getLastInList(MeshListRef subid)
    {
       MeshListAble obj = null;
       
       if(subid == null)
          return null;

      SubMeshList submesh = (SubMeshList) subid;

      MeshListElement front = submesh.getFrontMLE();
      MeshListElement last = submesh.getTailMLE();
      
      // Mirrors getFirstInList from the tail end.
      MeshListElement elem = last.getPrevious(subid);

      if(elem != front)
      {
         obj = elem.getObject();
      }

      return obj;
  }
    

    public synchronized MeshListAble[] dumpSubMeshList2Array(MeshListRef subid)
    {
     if(subid == null)
         return new MeshListAble[0];

      SubMeshList submesh = (SubMeshList)subid;

      // Order runs from front to tail.
      MeshListElement[] list = submesh.dumpList2Array();
      MeshListAble[] list2 = new MeshListAble[list.length];
      for(int i = 0; i < list.length; i++)
        list2[i] = list[i].getObject();

      return list2;
    }
    
    public synchronized HashMap dumpMeshList()
    {
       // Each value is a separate array, so later list changes do not show in the result.
       HashMap dumped_list = new HashMap();
       
       Set keys = submeshlists.keySet();
       Iterator iterator = keys.iterator();
       MeshListRef listID = null;

       while(iterator.hasNext())
           {
               listID = (MeshListRef)iterator.next();
               dumped_list.put(listID,dumpSubMeshList2Array(listID));
           }

       return dumped_list;
    }
  
}
