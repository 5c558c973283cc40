/*
 * Rebuilds an object graph from a file written by NewSave. load_from_file parses the header, the
 * atom table (ATArray) and the flat integer table (NOArray) into this object's shared vars. apply
 * then sizes DSArray to one slot per NOArray position and calls constructDS on the root position.
 * constructDS, constructList and constructField recurse through NOArray and store each built value
 * in DSArray, so a position referenced several times yields one shared instance. Each call to
 * apply overwrites the shared vars, while the class lookup tables keep their entries from one load
 * to the next.
 */
package kiv.fileio

import kiv.basic.Fileerror
import kiv.signature.{Adjustsigentry, Currentsig}

import Array._

object NewLoad {

  /**
   * load_from_file must run before DSArray is allocated, because NOcnt is only known once the
   * header has been read; the result is whatever constructDS left in the root slot.
   */
  def apply(filename : String, optcsig : Option[Currentsig]) : Any = {
    optcursig = optcsig;
    load_from_file(filename)
    if (convert.verbose)
      System.err.println("File Loaded")
    DSArray = new Array(NOcnt)
    constructDS(rootpos)
    DSArray(rootpos)
  }

  /**
   * Number of used NOArray entries as read from the header; DSArray gets the same length, so one
   * position indexes both arrays.
   */
  var NOcnt = 0
  /**
   * Flat integer table: each value is either a position in this array (0 or more) or an atom
   * reference (negative).
   */
  var NOArray : Array[Int] = null
  /**
   * Value built for each NOArray position; null means not built yet.
   */
  var DSArray : Array[Any] = null
  var rootpos = 0

  // arrays for references to the AtDS and for the save/load of atomic objects
  var ATArray : Array[At] = null  // representation of atomic objects
  /**
   * A NOArray value n < 0 refers to ATArray(-1 - n) and is valid only while that index is below
   * ATcnt.
   */
  var ATcnt = 0

  /**
   * Version from the file header; load_from_file rejects values below NewSave.minimal_version.
   */
  var versionno = 0
  /**
   * Signature handed to Adjustsigentry for every reflectively built or converted object.
   */
  var optcursig : Option[Currentsig] = None

  /**
   * A negative value is an atom reference, e.g. -3 yields ATArray(2).content directly without
   * touching DSArray; a value of 0 or more is a position and is built or fetched through
   * constructDS.
   */
  def constructField(no : Int) : AnyRef = {
    NOArray(no) match {
      case no0 if no0 < 0 =>
        if (-1 - no0 < ATcnt) {
          val at = ATArray(-1 - no0)
          at.content.asInstanceOf[AnyRef]
        } else
          throw new Fileerror(List("Illegal header atom " + no0))
      case no0 => constructDS(no0).asInstanceOf[AnyRef]
    }
  }

  /**
   * no is the slot holding the car, and the next slot holds the position of the tail entry, whose
   * first slot is again a car; e.g. head [3, a, q] at r gives constructList(3, r+1), which takes
   * a, follows q to constructList(2, q), and ends with constructList(1, p) returning List(c). Each
   * cell is memoized at its car slot, so a tail shared by several lists is built once.
   */
  def constructList(cnt : Int, no : Int) : List[Any] = {

    DSArray(no) match {
      case null =>
        val car = constructField(no)
        if (cnt == 1) {
          val ds : :: [Any] = ::(car, Nil)
          DSArray(no) = ds
          return ds
        }
        val cdrno = NOArray(no + 1)
        // A tail pointer must be a position; an atom reference here means the file is malformed.
        if (cdrno < 0)
          throw new Fileerror(List("Illegal tail pointer in list"))

        val cdr = constructList(cnt - 1, cdrno)
        val ds = car :: cdr
        DSArray(no) = ds
        ds

      // Already built at this slot; returning the same cell keeps shared tails shared.
      case ds : List[Any] => ds;
    }

  }

  /**
   * Filled with a class's single declared constructor the first time it is built reflectively, so
   * later objects of that class skip the reflection.
   */
  val constrtable = new collection.mutable.HashMap[String,  Tuple2[java.lang.reflect.Constructor[_], Int]]  // Maps classstr to constructor and no of args
  /**
   * Holds constants built by their accessor method and results of zero-argument convertLoad
   * conversions for ObjectAt entries.
   */
  val constanttable = new collection.mutable.HashMap[String, Any] // Maps classstr to constant value

  /**
   * Holds the (argument count, function) pair returned by a class's convertLoad for ClassNameAt
   * entries.
   */
  val convtable = new collection.mutable.HashMap[String,  Tuple2[Int, FunType]] // Maps classstr to conversion and no of args

  // Maps a version number to the constructor table of that version
  val oldconstrtable = new collection.mutable.HashMap[Int, collection.mutable.HashMap[String, Tuple2[java.lang.reflect.Constructor[_], Int]]]

  /**
   * Searches the per-version tables from versionno up to one below NewSave.current_version and
   * returns the first hit, else the current constrtable entry; when versionno equals
   * current_version the loop is skipped. oldconstrtable(k) throws if a version in that range has
   * no table.
   */
  def getconstructor(classname : String, versionno : Int) : Tuple2[java.lang.reflect.Constructor[_], Int] = {
    var k = versionno
    while (k < NewSave.current_version) {
      val optconstr = oldconstrtable(k).get(classname)
      if (optconstr != None)
        return optconstr.get
      k += 1
    }
     constrtable(classname)
  }
  /**
   * Builds argno consecutive slots right after the header slot, e.g. no = 40 and argno = 2 read
   * slots 41 and 42; each may be an atom or a position.
   */
  def constructFields(no : Int, argno : Int) : Array[AnyRef] = {
    val fields = new Array[AnyRef](argno)
    var noj = no + 1
    var i = 0
    while (i < argno) {
      fields(i) = constructField(noj)
      i += 1;
      noj += 1
    }
    return fields
  }

  /**
   * The header slot at no selects the kind: a positive value is a list length with the car in the
   * next slot, and a negative value names an atom saying how to build the value from the following
   * slots.
   */
  def constructDS(no : Int) : Any = {

    // A non-null slot was built earlier and is returned as is, which keeps sharing.
    DSArray(no) match {
      case null => ;
      case ds @ _  => return ds
    }

    NOArray(no) match {
      case no0 if no0 > 0 =>
        val ds = constructList(no0, no + 1)
        DSArray(no) = ds
        return ds
      case no0 =>
        if (-1 - no0 >= ATcnt)
          throw new Fileerror(List("Illegal header atom"))
        val at = ATArray(-1 - no0)
        at match {
          // A value without fields; lookup order is constanttable, then convtable, then reflection
          // on the class.
          case ObjectAt(classstr) =>
            // scala.None is mapped straight to None without reflection.
            if (classstr == "scala.None") {
              DSArray(no) = None
              return None
            }
            val optds = constanttable.get(classstr)
            if (optds.isEmpty) {
              val cvargno = convtable.get(classstr)
              if (cvargno.isEmpty) {
                // An unknown class name lets Class.forName throw ClassNotFoundException, which is
                // not wrapped into a Fileerror.
                val klass = Class.forName(classstr)
                  val convLoadMethod : java.lang.reflect.Method =
                    // A declared convertLoad takes precedence over the class's own accessor; when
                    // it is missing, the lookup yields null.
                    try { klass.getDeclaredMethod("convertLoad") } catch {case _: Throwable => null }
                  if (convLoadMethod != null) {
                    val k : (Int, FunType) =
                      try {
                        val (convargnox, convfunx) = convLoadMethod.invoke(null).asInstanceOf[(Int, FunType)]
                        (convargnox, convfunx)
                      } catch {case _: Throwable => throw new Fileerror(List("Wrong type of conversion for constant " + classstr));}
                    val argno = k._1
                    // Constants carry no fields, so a conversion that asks for arguments is
                    // rejected.
                    if (argno != 0)
                      throw new Fileerror(List("Illegal non-zero conversion arguments for constant" + classstr))

                    val fields = Array[AnyRef]();
                    val ds0 = try {
                      k._2(fields)
                    } catch {case _: Throwable  =>  throw new Fileerror(List("Exception calling conversion for constant " + classstr))}
                    if (convert.debugconv)
                      System.err.println("Created " + ds0.asInstanceOf[AnyRef])
                    val ds = Adjustsigentry(ds0.asInstanceOf[AnyRef], optcursig)
                    if (convert.debugconv)
                      System.err.println("Added load conversion for " + classstr)
                    // Cached so that later occurrences of this constant reuse the same instance.
                    constanttable += ((classstr, ds));
                    DSArray(no) = ds
                    return ds
                  }

                  val c =  try {
                      // Without a conversion, the class must declare a method whose name equals
                      // its simple name; its result is cached and stored without Adjustsigentry.
                      klass.getDeclaredMethod(klass.getSimpleName)
                    } catch { case _:Throwable =>
                          throw new Fileerror(List("No constant constructor for " + classstr +
                                                      ". (def X = this missing in case object?)"))
                    }

                  val ds = try {
                    c.invoke(Array())
                  } catch { case _:Throwable  => throw new Fileerror(List("Error invoking constant constructor for " + classstr));}


                constanttable += ((classstr, ds))
                DSArray(no) = ds
                return ds

              } else {
                  // A convtable hit left by an earlier ClassNameAt load; its argument count is not
                  // checked here, and the function gets an empty array.
                  val (argno, convfun) = cvargno.get;
                  val fields = Array[AnyRef]();
                  val ds0 = try {
                   convfun(fields)
                  } catch { case _:Throwable =>
                    throw new Fileerror(List("Exception calling conversion for constant " + classstr))
                  }
                  val ds = Adjustsigentry(ds0.asInstanceOf[AnyRef], optcursig)
                  DSArray(no) = ds
                  return ds
              }
            } else {
              DSArray(no) = optds.get
              return optds.get
            }
          // An object with fields in the slots after the header; lookup order is constrtable, then
          // convtable, then reflection.
          case ClassNameAt(classstr) =>

            val cargno = constrtable.get(classstr)
            if (cargno.isEmpty) {
              if (convert.show)
                System.err.println("Could not find constructor for " + classstr)
              val cvargno = convtable.get(classstr)
              if (cvargno.isEmpty) {
                val klass = Class.forName(classstr)

                val convLoadMethod : java.lang.reflect.Method =
                  try { klass.getDeclaredMethod("convertLoad") } catch {case _: Throwable => null }
                if (convLoadMethod != null) {
                  val k : (Int, FunType) =
                    try {
                      val (convargnox, convfunx) = convLoadMethod.invoke(null).asInstanceOf[(Int, FunType)]
                      (convargnox, convfunx)
                    } catch {case _: Throwable => throw new Fileerror(List("Wrong type of conversion for " + classstr));}
                  val argno = k._1
                  // The field count comes from the conversion, not from the class, so it has to
                  // match the number of fields convertSave wrote.
                  val fields = constructFields(no, argno)
                  if (convert.debugconv)
                    System.err.println("Loaded fields " + fields.toList)
                  val ds0 = try {
                   k._2(fields)
                  } catch {case _: Throwable  =>  throw new Fileerror(List("Exception calling conversion for " + classstr));}
                  if (convert.debugconv)
                      System.err.println("Created " + ds0.asInstanceOf[AnyRef])
                  val ds = Adjustsigentry(ds0.asInstanceOf[AnyRef], optcursig)
                  if (convert.debugconv)
                    System.err.println("Added load conversion for " + classstr)

                  // The conversion pair is cached, so later objects of this class skip reflection.
                  convtable += ((classstr, k));
                  DSArray(no) = ds
                  return ds
                }

                // Without a conversion, the class must declare exactly one constructor, and its
                // parameter count gives the number of slots to read.
                val c = klass.getDeclaredConstructors match {
                  case Array(c) => c
                  case _ => throw new Fileerror(List("Could find neither constructor nor conversion for " + classstr))
                }

                val constr = c
                val argno = c.getParameterTypes.length
                val fields = constructFields(no, argno)
                val ds0 = try {
                  constr.newInstance(fields: _*).asInstanceOf[AnyRef];
                } catch {case _: Throwable  =>  throw new Fileerror(List("Exception calling constructor for " + classstr));}
                val ds = Adjustsigentry(ds0.asInstanceOf[AnyRef], optcursig)
                constrtable += ((classstr, (constr, argno )))
                DSArray(no) = ds
                return ds
              } else {
                val (argno, convfun) = cvargno.get;
                val fields = constructFields(no, argno)
                val ds0 = try {
                   convfun(fields)
                } catch { case _:Throwable  =>
                    throw new Fileerror(List("Exception calling conversion for " + classstr))
                }
                val ds = Adjustsigentry(ds0.asInstanceOf[AnyRef], optcursig)
                DSArray(no) = ds
                return ds
              }
            } else {
               // Constructor cached by an earlier load of this class; the arity stored with it
               // decides how many slots are read.
               val (constr, argno) = cargno.get;
               val fields = constructFields(no, argno)
               val ds0 = try {
                  constr.newInstance(fields: _*).asInstanceOf[AnyRef];
               } catch {case _: Throwable =>
                    throw new Fileerror(List("Exception calling constructor for " + classstr))
               }
               val ds =Adjustsigentry(ds0.asInstanceOf[AnyRef], optcursig)
               DSArray(no) = ds
               return ds
            }

          // The raw array of built fields is stored without passing through Adjustsigentry.
          case ArrayAt(len) =>
            val fields = constructFields(no, len)
            DSArray(no) = fields
            fields

          // A primitive atom as header: its content is the value itself.
          case IntAt(_) | BigIntAt(_) | StringAt(_) | BoolAt(_) | NilAt | LongAt(_) | SymbolAt(_)=>
            val ds = at.content
            DSArray(no) = ds
            return ds
        }
      }


  }

  var vtreecnt = 0;
  /**
   * Reads in the order save_to_file writes: marker line, version, NOcnt, rootpos, ATcnt, the
   * atoms, padding, then NOcnt integers into NOArray.
   */
  def load_from_file(filename : String) = {
    val in = new KIVReader(filename)
    in.next
    if (in.checkLine("KIV-SAVED-OBJECT")) {
       val version_str = in.readLine

       // The version must be exactly two digits, e.g. "22" passes while "7" and "100" fail.
       if (version_str.length != 2) {
        throw new Fileerror(List(filename, "invalid version (incorrect length)"+version_str))
       } else {

        if (!(version_str.forall(x => ("0123456789").contains(x))))
          throw new Fileerror(List(filename, "invalid version (no number)"+version_str))

        versionno = version_str.toInt
        if (versionno < NewSave.minimal_version)
          throw new Fileerror(List(filename, "invalid version (too old)", version_str))

        NOcnt = in.parseLineInt;
        rootpos = in.parseLineInt;
        ATcnt = in.parseLineInt;

        if (convert.verbose) System.err.println("rootpos = " + rootpos);
        if (convert.verbose) System.err.println("ATcnt = " + ATcnt);

        // Atom order must match the save order, because references use index -1 - n.
        ATArray = in.readAtArray(ATcnt)
        if (convert.debug) System.err.println("ATArray = " + ATArray.toList)

        in.next

        if (convert.debug) System.err.println("Pos0 = " + in.pos)
        // Consumes the padding that save_to_file writes with padX.
        in.skipX();

        // The peeked byte is only used in the verbose output below.
        val b = in.peek.toChar match {
          case c if (c < 0) => c + 256
          case c => c
        }

        if (convert.verbose) System.err.println("Pos = " + in.pos + ", peek = " + b)

        NOArray = in.readNOArray(NOcnt)
        if (convert.debug) System.err.println("NOArray = " + NOArray.toList)

      }
    } else {
        throw new Fileerror(List(filename, "not a saved object"))
    }
  }
}
