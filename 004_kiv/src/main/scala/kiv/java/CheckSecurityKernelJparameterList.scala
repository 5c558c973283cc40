/*
 * Finds the declaration of a named method whose parameters match this parameter list. It walks a
 * list of class keys in order, skips interfaces and returns the match from the first class
 * declaring the method. getimethod goes through getsmethod into that walk.
 */
package kiv.java
import collection.mutable.HashMap
import kiv.util.basicfuns._
import JparameterList._

trait CheckSecurityKernelJparameterList {
  self: JparameterList =>

  //searches for the method corresponding to methodname by iterating through all classnames in classes
  def searchforsmethodinlist[A,B](classes: List[A], methodname: String, tds: B, classdefs: HashMap[A,List[Jtypedeclaration]]): Jmemberdeclaration = {
    // Running out of classes without a match throws fail, so a missing method never returns null.
    if(classes.isEmpty){
      throw fail
    } else{
      // Only the first declaration stored for a key is used. An unknown key gives Nil, whose head
      // throws.
      val currenttd = classdefs.getOrElse(classes.head, Nil).head
      if(currenttd.jinterfacedeclarationp){
        jparameterlist.searchforsmethodinlist(classes.tail, methodname, tds, classdefs)
      } else{
        if(currenttd.ismethodinclass(methodname, jparameterlist)){
          return currenttd.returnmethoddeclfromclass(methodname, jparameterlist)
        } else{
          jparameterlist.searchforsmethodinlist(classes.tail, methodname, tds, classdefs)
        }
      }
    }
  }


  def getsmethod[A,B](classes: List[A], methodname: String, tds: B, classdefs: HashMap[A,List[Jtypedeclaration]]): Jmemberdeclaration = {
    if(classes.isEmpty){
      throw fail
    } else{
      jparameterlist.searchforsmethodinlist(classes, methodname, tds, classdefs)
    }
  }

  def getimethod[A,B](classes: List[A], methodname: String, tds: B, classdefs: HashMap[A,List[Jtypedeclaration]]): Jmemberdeclaration = {
    jparameterlist.getsmethod(classes, methodname, tds, classdefs)
  }
}
