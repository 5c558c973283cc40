package kiv.loadsave

import kiv.basic.{Brancherror, Typeerror}
import kiv.util._

import scala.collection.mutable.ArrayBuffer

/*3
8.4  save, Save an Object to a File
3*/

/*3
8.4.1  Main Function
3*/

object Save {
  /*3
  apply (object:ANY, filename:STRING) :void
  Writes an elementary object to a file (specified as string).
  A pointer to the object  is first entered into a hash table
  and its pointer position is determined. Then the pointer number (as integer), the root position and
  the list of all distinct atoms are written to the file. Finally the head and tail arrays
  of the shared cons structure are written.
  3*/
  val debugsave = false
  def apply (obj:Any,filename:String):Unit = {
    val out = new LispWriter(filename)
    var rootpos = 0
    var conscounter = 0
    var atoms:List[Atom] = List()
    val table = new IdentityHashMap[Any, Int]()
    val heads = new ArrayBuffer[Int]()
    val tails = new ArrayBuffer[Int]()
    // Puts a non-cons structure to the atom list and returns the position of a new cell
    // whose head and tail are -1
    def putAtom(atom:Atom):Int = {
      // Atoms are prepended, so the written atom list runs from the last-created atom cell to the
      // first.
      atoms = atom::atoms
      // A head and tail of -1 mark this cell as an atom cell.
      putCons(-1,-1)
    }

    // Creates a new cons cell by putting the arguments to the head and tail
    // vectors.
    def putCons(n:Int,m:Int):Int = {
      val pos = conscounter
      heads+=n
      tails+=m
      conscounter = conscounter+1
      pos
    }

    // Adds a list of arguments to the save structure
    def addArgs(x:Any,xs:List[Any]):Int = xs match {
      // The last argument becomes the tail itself, so P(a,b) takes two cells: (sym . (a . b)).
      case y::Nil => putCons(add(x),add(y))
      case y::ys => putCons(add(x),addArgs(y,ys))
      case _ => throw new Brancherror
    }

    // Adds a product structure to the save structure
    def addProduct(prod:Product):Int = {
      val constrsym = scala.Symbol("DATASTR::"+prod.productPrefix)
      val arity = prod.productArity
      // A zero-arity product is stored only as its constructor symbol.
      if( arity == 0 ) add(constrsym)
      else addArgs(constrsym,prod.productIterator.toList)
    }

    // Main methods: Checks if the object is in the hash table already. If yes, return its pointer
    // otherwise add it and record its position
    def add(obj:Any):Int =
      // The table compares by identity, so a shared subobject is stored once and referenced by its
      // cell index; equal but distinct objects get separate cells.
      table.getOrElseUpdate(obj,{
        Atom(obj) match {
          case null => obj match {
            case hd::tl => putCons(add(hd),add(tl))
            case p:Product => addProduct(p)
            case _ => throw new Typeerror(List("Cannot save object",obj.toString))
          }
          case atom => putAtom(atom)
        }
      })

    try {
    out.writeLine("PPL-SAVED-OBJECT")
    out.writeLine("21")
    out.writeLine("NIL")
    if(debugsave) println("begin hash")
    // Counts and root are known only after the whole traversal, so this must precede the writes.
    rootpos = add(obj)
    if(debugsave) println("begin write atoms")
    out.formatInt(conscounter)
    out.formatInt(rootpos)
    out.formatAtomlist(atoms)
    out.writeLine("NIL")
    out.padX
    if(debugsave) println("begin write arrays")
    out.writeArray(heads,conscounter)
    out.writeArray(tails,conscounter)
    out.flush
    if(debugsave) println("end save")
    } finally {
      out.stream.close
    }
  }

}
