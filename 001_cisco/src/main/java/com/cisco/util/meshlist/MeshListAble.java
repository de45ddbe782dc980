package com.cisco.util.meshlist;

/**
 * This abstract class provides the ability for objects that
 * extend it to be able to be manipulated in mesh lists.  To
 * give another object the ability to become a member of a mesh
 * list all that needs to be done is to extend the object into this
 * abstract class.   The MeshListElement object, MeshListElement and
 * ListRecord objects all access variables and methods of this
 * object that can not be directly accessed by other objects.
 *
 * @see MeshListGroup
 * @see MeshListRef
 */
public abstract class MeshListAble
{
   private MeshListElement mle = null;

   public MeshListAble()
   {
     // Every instance gets its element at construction, so it can join a list with no further
     // setup.
     mle = new MeshListElement(this);
   }

   protected final MeshListElement getMeshListElement()
   {
     // Reached only after replaceMeshListElement(null); the fresh element has no records, so the
     // object is on no list.
     if(mle == null)
      {
        mle = new MeshListElement(this);

        System.out.println("MeshListAble::getMeshListElement:mle is null");
        
      }
      return mle;
   }

   protected final void replaceMeshListElement(MeshListElement mle)
   {
     this.mle = mle;
   }

}
