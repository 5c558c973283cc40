/*
 * Flattens an object graph into an atom list and an integer array and writes them in the layout
 * NewLoad reads. apply hashifies the root bottom-up, so every child gets its atom number or array
 * position before its parent's entry is allocated, then passes the buffers to save_to_file.
 * Primitives, strings, symbols and Nil become atoms numbered -1, -2, ...; non-empty lists become
 * length-prefixed cons entries; other Products become an entry headed by a class-name atom
 * followed by one slot per field. Identity maps give an object met twice one position, which
 * NewLoad turns back into one shared instance.
 */
package kiv.fileio

import kiv.basic.{Fileerror, Typeerror}
import kiv.util.{IdentityHashMap, KivType}
import scala.collection.mutable.ListBuffer

import scala.collection.mutable

object NewSave {

  /**
   * inPatExpr lives on the singleton, so it is set for the root here and saved and restored around
   * pattern container fields in hashifyDS.
   */
  def apply(ds : Any, filename : String, share : Boolean) = {

    val saveobj = new NewSave(share)
    inPatExpr = ds match {
      case _: kiv.mvmatch.PatExpr => true
      case _: kiv.mvmatch.PatProg => true
      case _ => false
    }
    val rootpos = saveobj.hashify(ds)
    save_to_file(saveobj.ATbuffer.toList, saveobj.NOArray,saveobj.NOcnt, rootpos, filename)
  }


  /**
   * The write order must mirror NewLoad.load_from_file: marker, version, NOcnt, rootpos, ATcnt,
   * atoms, padding, then the first NOcnt array entries.
   */
  def save_to_file(ATlist : List[At], NOArray: Array[Int], NOcnt : Int, rootpos : Int,filename : String) = {
    val out = new KIVWriter(filename)
    out.writeLine("KIV-SAVED-OBJECT");
    out.writeLine(current_version.toString);
    out.formatInt(NOcnt)
    if (convert.verbose)
      System.err.println("rootpos = " + rootpos);
    out.formatInt(rootpos);

    if (convert.debug)
      System.err.println("ATList = " + ATlist);

    if (convert.verbose)
      System.err.println("ATcnt = " + ATlist.length);
    out.formatInt(ATlist.length);
    out.formatAtList(ATlist);

    if(convert.debug)
      System.err.println("Pos0 = " + out.pos);
    out.padX;

    if(convert.verbose)
      // The printed byte is diagnostic output only.
      System.err.println("Pos = " + out.pos + ", opeek = " + ((NOArray(0) >> 24) & 0xFF));

    if (convert.debug)
      System.err.println("NOArray = " + NOArray.toList.take(NOcnt));
    // Only the first NOcnt entries are in use; the rest of the grown array is not written.
    out.writeArray(NOArray, NOcnt);
    out.flush();
  }

  /**
   * True while hashifying a PatExpr or PatProg root or the fields of a class listed in
   * patexprcontainers.
   */
  var inPatExpr = false;

  /**
   * Written into the file header; the loader refuses versions below minimal_version and parses
   * only two digits.
   */
  final val current_version = 22
  final val minimal_version = 22
  final val sepchar = 0x0.toChar
}

class NewSave(share : Boolean) {

  /**
   * Keyed by identity, so equal but distinct objects get separate entries; a list is keyed by its
   * first cell.
   */
  var DSmap = new IdentityHashMap[Product, Int]()    // Maps DS to non-object position (DSarray if not shared)
  /**
   * A head entry [len, car, cdr] at p also registers p+1, because the slots car, cdr form a valid
   * tail entry; a later list whose tail is this list then points there.
   */
  var TAILmap = new IdentityHashMap[List[Any], Int]() // Maps any list after the head to its non-object position (NOArray)

  var NOcnt = 0                                      // Index of the next free position in NOArray
  /**
   * Starting capacity, doubled by allocNOArray when it runs out.
   */
  var NOArraysize = 10000
  var NOArray = new Array[Int](NOArraysize)             // Array of all representations of non-object references:
//lists, classnames and arrays; Only these representations can be shared

  var NOmap = new mutable.HashMap[Array[Int], Int]()


  // arrays for references to the AtDS and for the save/load of atomic objects
  var ATmap = new mutable.HashMap[At, Int]()   // Map from Atomic objects to their position in ATbuffer
  /**
   * Atom number n sits at index -1 - n, matching the loader's ATArray.
   */
  var ATbuffer = new ListBuffer[At]()          // representation of atomic objects
  /**
   * Counts down and holds the number of the atom added last.
   */
  var ATcnt = 0


  /**
   * Class names known to have no save conversion, so convertSave is not called for them again.
   */
  val noconvset = new mutable.HashSet[String]
  val patexprcontainers = List("kiv.heuristic.Specific",
                               "kiv.heuristic.Pattern",
                               "kiv.heuristic.SpecificInst",
                               "kiv.heuristic.InstPattern")

  // Atoms get negative numbers (-1, -2, ...) so they can be told apart from NOArray positions
  def getorputAt(at : At) : Int =
    // The first new atom gets -1 at buffer index 0 and the second gets -2 at index 1; an atom
    // already present in ATmap keeps its old number and nothing is appended.
    ATmap.getOrElseUpdate(at, {
        ATbuffer.append(at)
        ATcnt -= 1; ATcnt
      })
  /**
   * -1 marks absence; it cannot clash with a position, since positions are 0 or more.
   */
  def getDSmap(ds : Product) : Int = DSmap.getOrElse(ds, -1)
  def getTailmap(ds : List[Any]) : Int = TAILmap.getOrElse(ds, -1)
  def getNOmap(dsarray : Array[Int]) : Int = NOmap.getOrElse(dsarray, -1)

  /**
   * E.g. with NOcnt 9998, a 3-slot entry returns 9998 and sets NOcnt to 10001, which reaches the
   * length 10000, so the array doubles to 20000.
   */
  def allocNOArray(entrylen : Int) : Int = {
    val newpos = NOcnt
    NOcnt += entrylen
    if (NOcnt >= NOArray.length) {
      NOArraysize = NOArraysize * 2
      val newNOArray = new Array[Int](NOArraysize)
      NOArray.copyToArray(newNOArray)
      NOArray = newNOArray
    }
    newpos
  }

  /**
   * Nil and :: are matched before Product, because both are Products themselves; a value of any
   * other type raises a MatchError.
   */
  def hashify(ds : Any) : Int = {

    ds match {
      case i : Int =>
        return getorputAt(new IntAt(i))
      case l : Long =>
        return getorputAt(new LongAt(l))
      case b : BigInt =>
        return getorputAt(new BigIntAt(b))
      case s : String =>
        return getorputAt(new StringAt(s))
      case b : Boolean =>
        return getorputAt(new BoolAt(b))
      case s : Symbol =>
        return getorputAt(new SymbolAt(s))
      case Nil =>
        return getorputAt(NilAt)
      case ::(car, cdr) =>
        return hashifyList(ds.asInstanceOf[::[Any]], car, cdr)

      case _ : Product =>
        return hashifyDS(ds.asInstanceOf[Product])

    }
  }



  /**
   * Head entry layout is [len, car, cdr], with [len, car] for a one-element list; e.g. List(a, b,
   * c) yields [c] at p, [b, p] at q, then [3, a, q] at r.
   */
  def hashifyList(ds : ::[Any], car : Any, cdr : List[Any]) : Int = {
      val len = cdr.length + 1
      getDSmap(ds) match {
        case -1 =>
          val carval = hashify(car)
          cdr match {
            // For a one-element list, slot newpos+1 by itself also serves as a tail entry [car].
            case List() =>
              val li =  Array[Int](len, carval)
              if (share)
                getNOmap(li) match {
                  case -1 => ;
                  case nopos => return nopos
                }

              val newpos = allocNOArray(2)
              DSmap.update(ds,  newpos)
              TAILmap.update(ds, newpos + 1)
              if (share)
                NOmap.update(li,  newpos)

              NOArray(newpos) = len
              NOArray(newpos + 1) = carval
              newpos
            case ::(cadr, cddr) =>
               // The tail is hashified first, so its position is known before this entry is
               // allocated.
               val cdrval = hashifyTail(len - 1,  cdr, cadr, cddr)
               val li =  Array[Int](len, carval,  cdrval)
               if (share)
                 getNOmap(li) match {
                   case -1 => ;
                   case nopos => return nopos
                 }
               val newpos = allocNOArray(3)
               DSmap.update(ds,  newpos)
               TAILmap.update(ds, newpos+1)
               if (share)
                NOmap.update(li,  newpos)

               NOArray(newpos) = len
               NOArray(newpos + 1) = carval
               NOArray(newpos + 2) = cdrval
              newpos
          }

        case pos =>  pos
      }



  }

  /**
   * Tail entries have no length slot: [car] for the last cell, [car, cdr] otherwise. Only TAILmap
   * is consulted, so a cell reached as a tail never registers a head entry in DSmap.
   */
  def hashifyTail(len : Int, ds : List[Any], car : Any, cdr : List[Any]) : Int = {
      getTailmap(ds) match {
        case -1 =>
          val carval = hashify(car)
          cdr match {
            case List() =>
              val li =   Array[Int](carval)
              if (share)
                getNOmap(li) match {
                  case -1 => ;
                  case nopos => return nopos;
                }

              val newpos = allocNOArray(1)
              TAILmap.update(ds,  newpos)
              if (share)
                NOmap.update(li,  newpos)
              NOArray(newpos) = carval
              newpos
            case ::(cadr, cddr) =>
               val cdrval = hashifyTail(len - 1,  cdr, cadr, cddr)
               val li = Array[Int](len, carval,  cdrval)
               if (share)
                 getNOmap(li) match {
                   case -1 => ;
                   case nopos => return nopos
                 }

               val newpos = allocNOArray(2)
               TAILmap.update(ds,  newpos)
               if (share)
                 NOmap.update(li,  newpos)
               NOArray(newpos) = carval
               NOArray(newpos + 1) = cdrval
              newpos
        }

        case pos =>  pos
      }
  }

  /**
   * Entry layout is [class atom, field1, ...]; fields are hashified before allocation, so nested
   * entries get lower positions than their container.
   */
  def hashifyDS(ds : Product) : Int = {
      getDSmap(ds) match {
        case -1 =>
          // Analogyinfo values are refused outright.
          if (ds.isInstanceOf[kiv.heuristic.Analogyinfo])
            throw new Fileerror(List("Analogyinfo!!!"))

          val klass = ds.getClass
          val fields0 = ds.productIterator.toList
          val classstr0 = klass.getName match {
            // E.g. a field-less object class named kiv.Foo$ becomes kiv.Foo, which NewLoad
            // resolves with Class.forName and the accessor method Foo.
            case s if fields0.length == 0  && s.last == '$'  => s.substring(0, s.length - 1)  // Remove trailing $ in object names
            case s => s
          }

          // Unless the class is in noconvset, a KivType's convertSave may supply a replacement
          // class name and field list; null means no conversion, and the class is then remembered
          // in noconvset.
          val (classstr, fields) = if (noconvset.contains(classstr0))
                                    (classstr0, fields0)
                                  else ds match {
                                      case convertable : KivType =>
                                        try {
                                        val classstr_convfields =
                                          convertable.convertSave :
                                                (String, List[Any])
                                        if (classstr_convfields != null) {
                                          if (convert.debugconv)
                                            System.err.println("Converted save of " +
                                                ds + " to " + classstr_convfields)
                                          if (convert.debugconv)
                                            System.err.println("Converted save of " +
                                                classstr0)
                                          classstr_convfields
                                        } else {
                                          if (convert.debugconv)
                                            System.err.println("Not converting save of " +
                                                classstr0)
                                          noconvset += classstr0
                                          (classstr0, fields0)
                                        }
                                        } catch {
                                          // Fileerror and Typeerror pass through unchanged; any
                                          // other failure becomes a Fileerror naming the class.
                                          case e : Fileerror => throw e
                                          case e : Typeerror => throw e
                                          case _ : Throwable =>
                                            throw new Fileerror(List("Illegal conversion of " + classstr0))
                                        }
                                      case _ =>
                                        if (convert.debugconv)
                                          System.err.println("Not converting save of " +
                                            classstr0)
                                        noconvset += classstr0
                                        (classstr0,fields0)
                                      }

          // No fields gives an ObjectAt, which loads as a constant; the trailing $ is stripped
          // again because convertSave can return such a name.
          val clAt = if (fields.isEmpty)
            ObjectAt(classstr match {
              case s if fields.isEmpty && s.last == '$' => s.substring(0, s.length - 1) // Remove trailing $ in object names
              case s => s})
            else ClassNameAt(classstr)
          val atpos = getorputAt(clAt)

          val entrylen = fields.length + 1
          val dsarray = new Array[Int](entrylen)
          dsarray(0) = atpos
          var i = 0
          // The previous flag is saved and restored after the fields, so nesting inside a
          // container only affects that container's fields.
          val spe = NewSave.inPatExpr
          if (patexprcontainers.contains(classstr))
            NewSave.inPatExpr = true
          fields.foreach(field => { i = i + 1
                                    dsarray(i) = hashify(field)})
          NewSave.inPatExpr = spe
          // With sharing on, an entry whose contents are already recorded in NOmap returns that
          // earlier position.
          if (share)
            getNOmap(dsarray) match {
              case -1 => ;
              case nopos => return nopos;
            }
          val newpos = allocNOArray(entrylen)

          if (share)
            NOmap.update(dsarray,  newpos)
          // DSmap is only updated after all fields are done, so later references to ds get this
          // position.
          DSmap.update(ds, newpos)
          i = 0; var j = newpos
          while (i < entrylen) {
            NOArray(j) = dsarray(i); i += 1; j += 1
          }
          newpos
        case pos =>  pos
      }

  }
}
