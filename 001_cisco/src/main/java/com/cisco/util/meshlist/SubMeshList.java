package com.cisco.util.meshlist;

/**
 *  This is a mesh list component object that will manage a linked
 *  list.
 *
 */
class SubMeshList implements MeshListRef
{
   /**
    * front and tail are sentinels with a null object. Real elements always sit between them, and
    * size counts only those.
    */
   private MeshListElement front;
   private MeshListElement tail;
   MeshListRef listID = null;
   private int size = 0;  

   public SubMeshList()
   {
      // The list is its own id, so the ref handed to clients is the key into every element's
      // records.
      listID = this;
      front = new MeshListElement(null);
      tail = new MeshListElement(null);
      ListRecord front_lr = front.addListRecord(listID);
      front_lr.setNext(tail);
      front_lr.setPrevious(null);

      ListRecord tail_lr = tail.addListRecord(listID);
      tail_lr.setNext(null);
      tail_lr.setPrevious(front);

   }

   public MeshListElement getFrontMLE()
   {
     return front;
   }

   public MeshListElement getTailMLE()
    {
     return tail;
    }

   /**
    *  Remove a mesh list element from this linked list.
    *
    */
   public void removeFromList(MeshListAble ob)
   {
     MeshListElement mle = ob.getMeshListElement();

     // A missing record means ob is not on this list, and the call only logs.
     ListRecord lr = mle.getListRecord(listID);
     if(lr != null)
     {
         //a broken link is treated as if the element was not on the list
         try
	 {
	      lr.getPrevious().getListRecord(listID).setNext(lr.getNext());
	      lr.getNext().getListRecord(listID).setPrevious(lr.getPrevious());
	      mle.removeListRecord(listID);
	      // Size drops only if every step above completes.
	      size--;
	  }
	 catch(NullPointerException e)
	 {//do nothing
         }
      }
      else
      {//ignore no such list record ERROR
         System.out.println("MeshList.removeFromList(mle) Does Not EXIST on list");
      }
   }

   /**
    *  This method will remove the first mesh list elements form the list
    *  and return it in order to allow the client object to utilize it or
    *  read it.
    *
    */
   public MeshListElement removeFirstFromList()
   {
      // On an empty list front links straight to tail, so null means empty.
      MeshListElement mle = front.getListRecord(listID).getNext();
      if(mle == tail)
      {
          return null;
      }

      ListRecord lr = mle.getListRecord(listID);
      if(lr != null)
      {
         //a broken link is treated as if the element was not on the list
         try
	 {
	      lr.getPrevious().getListRecord(listID).setNext(lr.getNext());
	      lr.getNext().getListRecord(listID).setPrevious(lr.getPrevious());
	      mle.removeListRecord(listID);
	      size--;
	  }
	 catch(NullPointerException e)
	 {//do nothing
         }
      }

      return mle;
   }

   /**
    * Take a mesh list element and add it to the top of the list.
    * Then increments the number of objects in this list.
    * @param ob the mesh list element to be added.
    */
   public void insertAtFront(MeshListAble ob)
   {
     MeshListElement mle = ob.getMeshListElement();
     //check if the element is not already on this list
     if(isOnList(mle))
     {
        System.out.println("MeshList.insertAtFront() mle already exists on list");
     }
     else
     {
        ListRecord lr = mle.addListRecord(listID);
        // The old first element (tail when empty) is read before front is repointed, then given
        // mle as its back link. [A] becomes [B, A] and size goes from 1 to 2.
        lr.setNext(front.getListRecord(listID).getNext());
        lr.setPrevious(front);
        front.getListRecord(listID).setNext(mle);
        lr.getNext().getListRecord(listID).setPrevious(mle);
        size++;
     }

   }

   /**
    * Take a mesh list element and add it to the bottom of the list.
    * then increments the number of objects in this list.
    *
    * @param ob the mesh list element to be added.
    */
   public void insertAtTail(MeshListAble ob)
  {
     MeshListElement mle = ob.getMeshListElement();
     //check if the element is not already on this list
     if(isOnList(mle))
       System.out.println("MeshList.insertAtTail() mle already exists on list");
     else
      {
        ListRecord lr = mle.addListRecord(listID);
        lr.setNext(tail);
        // The old last element is read from tail before tail is repointed, then its forward link
        // is set to mle.
        lr.setPrevious(tail.getListRecord(listID).getPrevious());
        tail.getListRecord(listID).setPrevious(mle);
        lr.getPrevious().getListRecord(listID).setNext(mle);

        size++;
      }
  }

  /**
   * This routine inserts the specified mesh list element object ob_after
   * after the mesh list originally specified by the ob mesh list element.
   * Then increments the number of objects.
   *
   * @param ob the position mesh list element previously on the list.
   * Puts to the new element after this element.
   *
   * @param ob_after the mesh list element to put after specified ob
   * mesh list element
   */
  
  public void insertAfter(MeshListAble ob,MeshListAble ob_after)
  {
      MeshListElement mle = ob.getMeshListElement();
      MeshListElement mle_after = ob_after.getMeshListElement();

      if(isOnList(mle_after)) //check if the element is not already on this list
      {
        System.out.println("SubMeshList.insertAFter() mle already exists on list");
      }
      else
      {
        ListRecord lr = mle_after.addListRecord(listID);
        // ob must be on this list, or its missing record throws NullPointerException. After the
        // last element, the new next is the tail.
        lr.setNext(mle.getListRecord(listID).getNext());
        lr.setPrevious(mle);
        mle.getListRecord(listID).setNext(mle_after);
        lr.getNext().getListRecord(listID).setPrevious(mle_after);
        size++;
      }

  }
  /**
   *
   * @return the whole number of objects in the list.
   */
  public int getSize()
  {
    int total = 0;
    return size;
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
  
  public MeshListAble replaceObject(MeshListAble ob, MeshListAble ob2)
  {
	  // Swaps across every list the objects are on, not just this one.
	  MeshListAble mlb = ob.getMeshListElement().replaceObject(ob2);

      return mlb;
  }
  
   /**
   *  lookup the next object in this linked list.
   */

	public MeshListAble getNext(MeshListAble ob)
	{
	    MeshListAble nextob = null;
	    MeshListElement mle;
	    // The tail sentinel's object is null, so the last element has no next; an element off the
	    // list also yields null.
	    mle = ob.getMeshListElement().getNext(listID);
	    if(mle != null)
	    {
	        nextob = mle.getObject();
	    }
	    
	    return nextob;
	}
      
   /**
    * look up the previous object in this linked list.
    */
	public MeshListAble getPrevious(MeshListAble ob)
    {
        MeshListAble preob = null;
        MeshListElement mle;
	    mle =  ob.getMeshListElement().getPrevious(listID);
        
        
	    if(mle != null)
	    {
	        preob = mle.getObject();
	    }

	    return preob;
    }
   /**
    *  This method will remove an object from all the lists that it
    *  has ever been inserted into.
    */
	public void removeFromAllLists(MeshListAble ob)
	{
        ob.getMeshListElement().removeFromAllLists();
	}


    public boolean isOnList(MeshListElement mle)
    {
       // Membership is just the presence of a record, checked without walking the list.
       ListRecord lr = mle.getListRecord(listID);
       if(lr != null)
            {
                return true;
            }
        return false;
    }

    public MeshListRef getListId()
    {
      return listID;
    }

    public MeshListElement[] dumpList2Array()
    {
      // The array is sized from size, so size must equal the number of linked elements for the
      // walk to fill it exactly.
      MeshListElement[] list = new MeshListElement[size];
      MeshListElement next = front.getNext(listID);

      int i = 0;
      while(next != tail)
      {
          list[i] = next;
          i++;
          next = next.getNext(listID);
      }

      return list;
    }
    
}
