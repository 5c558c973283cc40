/*
 * Defines the tree of program patterns that the parser builds before converting them into PatProg
 * values, with one case class per program construct and each node carrying an optional source
 * location. The trait sets location to None when it initialises. Scala runs the trait's
 * initialiser before a class body, so classes that assign location in their body override that
 * None. Classes without such a body keep None. The AnyPrePatPar extractor gathers the ten labelled
 * parallel forms into one shape so a converter can treat them with a single case.
 */
package kiv.parser

import kiv.prog.Proc
import kiv.mvmatch._
import kiv.parser.Location.OptLocation
import scala.collection.immutable.List
import scala.Some
import kiv.util.KivType


/**
 * Every node starts with no location. Subclasses that know their children assign a combined
 * location after this runs.
 */
trait PrePatProg extends KivType with SourceLocation { location = None }
case class PrePatCP(prog : PreProg) extends PrePatProg
/**
 * The location is built by joining the first child's location with the second child's, so a
 * sequence is placed by both of its parts.
 */
case class PrePatComp(patprog1 : PrePatProg,patprog2 : PrePatProg) extends PrePatProg
        {location = OptLocation(patprog1.location) ++ patprog2.location }
/**
 * Unlike PrePatParasg1, this class has no body, so its location stays None even when its
 * assignment lists carry locations.
 */
case class PrePatParasg3(patassignlist1 : List[PrePatAssign],parasgmv : PreParasgmv,patassignlist2 : List[PrePatAssign]) extends PrePatProg
/**
 * Three cases decide the location. An empty list gives None and a single assignment reuses its own
 * location. With, for example, three assignments, the first's location is joined with the third's,
 * and the middle one is not consulted.
 */
case class PrePatParasg1(patassignlist1 : List[PrePatAssign]) extends PrePatProg
      {location = if (patassignlist1.length==0) None else if (patassignlist1.length==1) patassignlist1.head.location else
        OptLocation(patassignlist1.head.location) ++ patassignlist1.last.location }
/**
 * This and the following classes up to PrePatPstar have no body, so their location stays at the
 * trait's None.
 */
case class PrePatIf(patbxp : PrePatExpr,patprog1 : PrePatProg,patprog2 : PrePatProg) extends PrePatProg
case class PrePatItlif(patbxp : PrePatExpr,patprog1 : PrePatProg,patprog2 : PrePatProg) extends PrePatProg
case class PrePatWhile(patbxp : PrePatExpr,patprog : PrePatProg) extends PrePatProg
case class PrePatItlwhile(patbxp : PrePatExpr,patprog : PrePatProg) extends PrePatProg
case class PrePatLoop(patprog : PrePatProg,patcxp : PrePatExpr) extends PrePatProg
case class PrePatCall(proc : Proc,patapl : PrePatApl) extends PrePatProg
case class PrePatBcall(proc : Proc,patapl : PrePatApl,patcxp : PrePatExpr) extends PrePatProg
case class PrePatChoose(patchoosevl : PrePatVl,patbxp : PrePatExpr,patprog : PrePatProg,patprog2 : PrePatProg) extends PrePatProg
case class PrePatForall(patforallvl : PrePatVl,patbxp : PrePatExpr,patprog : PrePatProg) extends PrePatProg
case class PrePatVblock(patvdl : PrePatVdl,patprog : PrePatProg) extends PrePatProg
case class PrePatPstar(patprog : PrePatProg) extends PrePatProg
case class PrePatWhen(patprog : PrePatProg) extends PrePatProg
case class PrePatRpar(patprog1 : PrePatProg,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(patprog1.location) ++ patprog2.location }
/**
 * The location joins patlbl1 with patprog1, then joins that result with patprog2. patlbl2 takes no
 * part in it. The nine labelled parallel classes below compute theirs the same way.
 */
case class PrePatIpar(patlbl1 : PrePatExpr,patprog1 : PrePatProg,patlbl2 : PrePatExpr,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(OptLocation(patlbl1.location) ++ patprog1.location) ++ patprog2.location }
case class PrePatIparl(patlbl1 : PrePatExpr,patprog1 : PrePatProg,patlbl2 : PrePatExpr,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(OptLocation(patlbl1.location) ++ patprog1.location) ++ patprog2.location }
case class PrePatIparr(patlbl1 : PrePatExpr,patprog1 : PrePatProg,patlbl2 : PrePatExpr,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(OptLocation(patlbl1.location) ++ patprog1.location) ++ patprog2.location }
case class PrePatIparlb(patlbl1 : PrePatExpr,patprog1 : PrePatProg,patlbl2 : PrePatExpr,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(OptLocation(patlbl1.location) ++ patprog1.location) ++ patprog2.location }
case class PrePatIparrb(patlbl1 : PrePatExpr,patprog1 : PrePatProg,patlbl2 : PrePatExpr,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(OptLocation(patlbl1.location) ++ patprog1.location) ++ patprog2.location }
case class PrePatNfipar(patlbl1 : PrePatExpr,patprog1 : PrePatProg,patlbl2 : PrePatExpr,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(OptLocation(patlbl1.location) ++ patprog1.location) ++ patprog2.location }
case class PrePatNfiparl(patlbl1 : PrePatExpr,patprog1 : PrePatProg,patlbl2 : PrePatExpr,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(OptLocation(patlbl1.location) ++ patprog1.location) ++ patprog2.location }
case class PrePatNfiparr(patlbl1 : PrePatExpr,patprog1 : PrePatProg,patlbl2 : PrePatExpr,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(OptLocation(patlbl1.location) ++ patprog1.location) ++ patprog2.location }
case class PrePatNfiparlb(patlbl1 : PrePatExpr,patprog1 : PrePatProg,patlbl2 : PrePatExpr,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(OptLocation(patlbl1.location) ++ patprog1.location) ++ patprog2.location }
case class PrePatNfiparrb(patlbl1 : PrePatExpr,patprog1 : PrePatProg,patlbl2 : PrePatExpr,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(OptLocation(patlbl1.location) ++ patprog1.location) ++ patprog2.location }

/**
 * Lets one pattern match all ten labelled parallel classes instead of ten near-identical cases.
 */
object AnyPrePatPar {
/**
 * Returns the four fields unchanged, plus the patconstrs function that builds the matching PatProg
 * from the converted parts. For example, PrePatNfiparl(l1, p1, l2, p2) yields (l1, p1, l2, p2,
 * mkpatnfiparl). A caller can convert the four parts and apply the fifth element without knowing
 * which class matched.
 */
def unapply(p : PrePatProg) : Option[(PrePatExpr,PrePatProg,PrePatExpr,PrePatProg,(PatExpr,PatProg,PatExpr,PatProg) => PatProg)] = p match {
    case PrePatIpar(patlbl1,patprg1,patlbl2,patprg2) => Some((patlbl1,patprg1,patlbl2,patprg2,patconstrs.mkpatipar _))
    case PrePatIparl(patlbl1,patprg1,patlbl2,patprg2) => Some((patlbl1,patprg1,patlbl2,patprg2,patconstrs.mkpatiparl _))
    case PrePatIparr(patlbl1,patprg1,patlbl2,patprg2) => Some((patlbl1,patprg1,patlbl2,patprg2,patconstrs.mkpatiparr _))
    case PrePatIparlb(patlbl1,patprg1,patlbl2,patprg2) => Some((patlbl1,patprg1,patlbl2,patprg2,patconstrs.mkpatiparlb _))
    case PrePatIparrb(patlbl1,patprg1,patlbl2,patprg2) => Some((patlbl1,patprg1,patlbl2,patprg2,patconstrs.mkpatiparrb _))
    case PrePatNfipar(patlbl1,patprg1,patlbl2,patprg2) => Some((patlbl1,patprg1,patlbl2,patprg2,patconstrs.mkpatnfipar _))
    case PrePatNfiparl(patlbl1,patprg1,patlbl2,patprg2) => Some((patlbl1,patprg1,patlbl2,patprg2,patconstrs.mkpatnfiparl _))
    case PrePatNfiparr(patlbl1,patprg1,patlbl2,patprg2) => Some((patlbl1,patprg1,patlbl2,patprg2,patconstrs.mkpatnfiparr _))
    case PrePatNfiparlb(patlbl1,patprg1,patlbl2,patprg2) => Some((patlbl1,patprg1,patlbl2,patprg2,patconstrs.mkpatnfiparlb _))
    case PrePatNfiparrb(patlbl1,patprg1,patlbl2,patprg2) => Some((patlbl1,patprg1,patlbl2,patprg2,patconstrs.mkpatnfiparrb _))
    // Every other node gives None, including the two-argument parallel forms PrePatRpar,
    // PrePatSpar and PrePatApar.
    case _ => None }
}

/**
 * Like PrePatComp, the location joins the two branch locations.
 */
case class PrePatSpar(patprog1 : PrePatProg,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(patprog1.location) ++ patprog2.location }
case class PrePatApar(patprog1 : PrePatProg,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(patprog1.location) ++ patprog2.location }
/**
 * PrePatAwait and PrePatBreak have no body, so their location stays None.
 */
case class PrePatAwait(patbxp : PrePatExpr) extends PrePatProg
case class PrePatBreak(patprog : PrePatProg,patbxp : PrePatExpr) extends PrePatProg
case class PrePatPor(patprog1 : PrePatProg,patprog2 : PrePatProg) extends PrePatProg
      {location = OptLocation(patprog1.location) ++ patprog2.location }
/**
 * PrePatAtom and PrePatExprprog also keep the trait's None location, even though their single
 * child carries one.
 */
case class PrePatAtom(patprog : PrePatProg) extends PrePatProg
case class PrePatExprprog(patfma : PrePatExpr) extends PrePatProg
