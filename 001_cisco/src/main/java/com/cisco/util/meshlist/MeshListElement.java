package com.cisco.util.meshlist;

import java.util.HashMap;
import java.util.Set;

/**
 * This object is simply an object that is the cell component
 * or hash map entry for a mesh list.  It is responsible for
 * storing a references to all linked list records that it has
 * created on all currently created lists in order to help
 * with cleanning up itself from lists when deleted.
 *
 * The object has a pointer (meaning the java variable definition of
 * pointer) called object that can be used find the original object that
 * it represents an entry for.
 *
 */

class MeshListElement 
{
  /**
   * Keyed by list ref; holding a record here is what makes this element a member of that list.
   */
  private HashMap listRecords = new HashMap();
  private MeshListAble object = null;

  public MeshListElement(MeshListAble ob)
  {
      object = ob;
  }

  /**
   * Get the object that this mesh list element represents.
   */
  protected MeshListAble getObject()
  {
      return object;
  }

  protected void setObject(MeshListAble ob)
  {
      object = ob;
  }

  /**
   * This method is the reason why the replace technique of this package
   * works.  This method will exchange the associated object that this mesh list
   * element represents with another.  It will do this by finding the mesh list elements
   * for each object and then simply change the objects that the mesh list elements point
   * to.
   * <pre>
   *   MeshList1 -->  |  OLD  |  NEW  |
   *                    \          /
   *                     \        /
   *                      \      /
   *                       \    /
   *             NEW OBJECT  \  /  REMOVED OBJECT
   *                          \/
   *                           -->  NEW's MeshListItem  --> OLD's MeshListItem
   * </pre>
   * @return The object that was replaced so that it might be deleted or whatever
   */

  protected MeshListAble replaceObject(MeshListAble ob)
  {
    // elem_new must be read before ob is repointed at this element. Afterwards ob holds every
    // position ob_old held, and ob_old takes ob's former element. If A is on L1 and L2 and B is on
    // L3, replacing A with B leaves B on L1 and L2 and A on L3. Passing the current object changes
    // nothing.
    MeshListAble ob_old = object;
    MeshListElement elem_new = ob.getMeshListElement();;

    object = ob;
    ob.replaceMeshListElement(this);
    ob_old.replaceMeshListElement(elem_new);
    elem_new.setObject(ob_old);

    return ob_old;
  }

  /**
   *  lookup next object on the specific mesh list.
   */
  protected MeshListElement getNext(MeshListRef listID)
  {
    // Returns null when this element is not on the list. The last real element gets the tail
    // sentinel, whose object is null.
    MeshListElement mle = null;
    ListRecord lr = getListRecord(listID);
    if(lr != null)
    {
       mle = lr.getNext();
    }
    return mle;
  }
  /**
   *  lookup previous object on the specific mesh list.
   */
  protected MeshListElement getPrevious(MeshListRef listID)
  {
    MeshListElement mle = null;
    ListRecord lr = getListRecord(listID);
    if(lr != null)
    {
        mle = lr.getPrevious();
    }
    return mle;
  }
  /**
   *
   * @return the mesh list element's record for the specified mesh list
   * or null if this element is not registered to the specified list.
   */
  protected ListRecord getListRecord(MeshListRef listID)
  {
     ListRecord lr = null;
     lr = (ListRecord)listRecords.get(listID);

     return lr;
  }

  /**
   * This routine will insert a specified mesh list id
   * reference into this mesh list element.  It then will
   * create a linked list record for this mesh list and place
   * it in a hash map with the mesh list id as the
   * key to the record.
   */
  protected ListRecord addListRecord(MeshListRef listID)
  {
     ListRecord lr = new ListRecord(this);
     listRecords.put(listID,lr);

     return lr;
  }

  /**
   * Drops membership only; neighbors still point here, so callers relink them first.
   */
  protected void removeListRecord(MeshListRef listID)
  {
     ListRecord stored_lr = null;
     listRecords.remove(listID);
  }

  protected void removeFromAllLists()
  {
  }

  protected MeshListRef[] getAllLists()
  {
    // Copied into an array so callers can drop records while walking it.
    Set keys = listRecords.keySet();
    MeshListRef[] list = (MeshListRef[])keys.toArray(new MeshListRef[0]);

    return list;
  }
 
}
