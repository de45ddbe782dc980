package com.cisco.util.meshlist;

/*
 *  This class is the object that is stored in a mesh list element.
 *  It contains pointers to the previous and next mesh list elements
 *  in a mesh list.
 *
 *
*/
class ListRecord 
{
  private MeshListElement current = null;
  private MeshListElement previous = null;
  private MeshListElement next = null;

  public ListRecord(MeshListElement current_mle)
  {
       current = current_mle;
  }

  protected void setPrevious(MeshListElement previous)
  {
    this.previous = previous;
  }

  protected void setNext(MeshListElement next)
  {
    this.next = next;
  }

  protected MeshListElement getPrevious()
  {
     return previous;
  }

  protected MeshListElement getNext()
  {
     return next;
  }

}
