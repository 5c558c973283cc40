package kiv.smt

import kiv.basic.Usererror
import kiv.expr.{Op, Type}
import kiv.kivstate.Devinfo
import kiv.prog.Proc
import kiv.project.{Devspec, Specname, Unitname}
import kiv.signature.globalsig
import kiv.spec.Spec
import kiv.util.MultiGraph
import kiv.util.ScalaExtensions._

object InstanceTracker {

  def apply(devinfo: Devinfo): InstanceTracker = {

  // asserts that there is a current unit
    assert(devinfo.currentUnit != None)

    val graph = MultiGraph.fromDevgraph(devinfo.devinfodvg)

    // all specs which are in my current spec or in the imported specs.
    val toplevelNode = graph.getNode(_.unit.unitname == devinfo.currentUnit.get).get
    val devspecs = graph.reachableNodes(Set(toplevelNode)).map(_.unit).filterType[Devspec].toList

    //putting the different morphisms in a map, morphisms = Specname -> Set(MorphismA, MorphismB, ...)
    val morphisms = devspecs.map { devspec =>
      val set = devinfo.rspb.find(_.speclemmabasespec == devspec.specname) match {
        // if we dont find any speclemmabase, then the spec was not enriched and we take the standard morphisms
        case None =>
          // An unenriched spec gets a single instance with an empty morphism list.
          Set(Morphisms(Nil))
        // if we find speclemmabase, then the spec was enriched and have to take the morphisms out of the lemmabase
        case Some(speclemmabase) =>
          assert(speclemmabase.speclemmabasebases.nonEmpty)
          // toSet merges bases with identical morphisms into one instance.
          speclemmabase.speclemmabasebases.map(b => Morphisms(b.instlbmapmorphs)).toSet
      }
      (devspec.unitname, set)
    }.toMap
    new InstanceTracker(devspecs, morphisms)
  }

}

/** Tracks the different instances of generic specifications.
  *
  * Maps the types/ops/procs/fma/... to versions with morphisms applied and a lemmabase added.
  *
  * This is necessary to ensure that the axiomatizations and occurrences of
  * operations match up.
  *
  * */
class InstanceTracker(val devspecs : List[Devspec], val morphisms: Map[Unitname, Set[Morphisms]]) {

  //TODO: Better way for primitive types?
  private def findSort(spec: Spec, name: String): Option[Type] =
    // bool comes from the global signature, not from the spec's own sorts.
    if (name == "bool") Some(globalsig.bool_type)
    else spec.specsorts.find(_.sortsym.name == name).map(_.toType)

  private def findSorts(spec: Spec, names: List[String]): List[Type] =
    // Unknown sorts are silently dropped, which shortens params, so findOp will then usually not
    // match.
    names.flatMap(findSort(spec, _))

  private def findOp(spec: Spec, name: String, params: List[Type], result: Type): Op = {
    val specops = spec.specfcts ++ spec.specprds ++ spec.specconsts
    val res = specops.find(expr => expr.opp && expr.opsym.name==name &&
      (if(params.length == 0) expr.typ == result else expr.typ.funtypep && expr.typ.typelist == params && expr.typ.typ == result))
    if(res == None) {
      println("function \""+name+"\" not found (type " +
        params.map(kiv.printer.prettyprint.xpp) + " -> "+kiv.printer.prettyprint.xpp(result)+")")
      null
    }
    else res.get
  }

  private def findProc(spec: Spec, name: String, inparams: List[Type], refparams: List[Type], outparams: List[Type]): Option[Proc] =
      // A procedure matches only if its in, ref and out parameter types all agree exactly.
      spec.specprocs.find(proc => proc.procsym.name == name && proc.mode == kiv.prog.Mode(inparams, refparams, outparams))

  /** Takes information about a version of the spec without morphisms (that is,
    * names) and finds the corresponding objects in the spec.
    *
    * @return None if the spec or one of the operations is not found
    */
  private def getOriginal(specname:String,
                          sorts: List[String],
                          ops: List[(String, List[String], String)],
                          procs: List[(String, List[String], List[String], List[String])]) : Option[Instance] = {

    // find original spec
    val genericSpecOpt : Option[Spec] = devspecs.find(_.specname == specname).flatMap(_.specspec)
    if(genericSpecOpt == None) return None
    val genericSpec = genericSpecOpt.get

    // FIXME: unify with Morphism application
    val initialSorts: List[Option[Type]] = sorts map (findSort(genericSpec, _))
    val initialOps : List[Op] = ops map {case (opname, params, result) =>
      // An unknown result sort throws here instead of yielding None.
      findOp(genericSpec, opname, findSorts(genericSpec, params), findSort(genericSpec, result).get)}
    // findOp yields null for operations that are not found
    if(initialOps.contains(null)) {
      return None
    }
    val initialProcs = procs map {case (procname, inparams, refparams, outparams)
    => findProc(genericSpec, procname, inparams.map(findSort(genericSpec, _).get), refparams.map(findSort(genericSpec, _).get), outparams.map(findSort(genericSpec, _).get))}

    Some(Instance(
      initialSorts.map(_.get.toSort),
      initialOps.map(op => Some(op)),
      initialProcs,
      new Morphisms()))
  }

  /** Returns the different instances when using the generic spec with the given
    * sorts/ops/procs in the current context (e.g. enrichments with morphisms)
    */
  def get(specname: String,
          sorts: List[String],
          ops: List[(String, List[String], String)],
          procs: List[(String, List[String], List[String], List[String])] = Nil) : List[Instance] = {
    val original: Option[Instance] = getOriginal(specname, sorts, ops, procs)
    original match {
      case None => Nil
      case Some(original1) =>
        // Only specs reachable from the current unit have entries; any other spec yields no
        // instances.
        if (morphisms.contains(Specname(specname))) {
          morphisms(Specname(specname)).map(specmorphisms => {
            // we should ignore sorts in the result that become instantiated because of enrichments
            val types = specmorphisms.types(original1.sorts.map(_.toType))
            // A sort that the morphisms map to more than one type (instantiated by an enrichment)
            // is dropped, so sorts keep only one-to-one images.
            val typesWithoutMapping = types.filter(l => l.size == 1).map(_.head.toSort)
            Instance(
              typesWithoutMapping,
              specmorphisms.operation(original1.ops), specmorphisms.procedures(original1.procs),
              specmorphisms)
          }).toList
        }
        else Nil
    }
  }

  /**
    * Takes a list of instances and and information about additional elements added to the specification
    * and returns the new list of instances.
    */
  def getEnriched(specname: String,
                  oldInstance: List[Instance],
                  newsorts: List[String],
                  newops: List[(String, List[String], String)]) : List[Instance] = {

    // Workaround to find the correct enriched spec: We calculate the new instances
    // and based off the morphisms find out which instances match which other instances.
    val enrichedInstances = get(specname, newsorts, newops)

    oldInstance.map(instance => {
      // Instances are paired only by equal morphisms; the lemmabase is not compared.
      val matchingEnrichedInstances = enrichedInstances.filter(_.morphisms == instance.morphisms)
      // With no match the new sorts are padded with null and the new ops with None, so the
      // positions of newsorts and newops still line up with every instance.
      if(matchingEnrichedInstances.length == 0) {
        // Specification was not enriched - new Types / Ops are not supported
        Instance(
          instance.sorts ++ List.fill(newsorts.length)(null),
          instance.ops ++ List.fill(newops.length)(None),
          instance.procs, instance.morphisms)
      } else if(matchingEnrichedInstances.length == 1) {
        val matchingEnrichedInstance = matchingEnrichedInstances.head
        Instance(
          instance.sorts ++ matchingEnrichedInstance.sorts,
          instance.ops ++ matchingEnrichedInstance.ops,
          instance.procs ++ matchingEnrichedInstance.procs,
          matchingEnrichedInstance.morphisms
        )
      } else {
        // Two enriched instances with the same morphisms cannot be told apart, so this is a user
        // error rather than a guess.
        throw Usererror(List("more than one enriched specification has the same morphisms as a base specification"))
      }
    })
  }

}
