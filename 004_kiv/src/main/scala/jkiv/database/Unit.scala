package jkiv.database

import java.util.Observer
import javax.swing.DefaultListModel

import jkiv.KivAction
import jkiv.property.Observable
import kiv.communication.{viewProvedstateInfoCommand, EnterProvedStateCommand, LeaveProvedStateCommand}
import kiv.project.Unitname

/**
 * A <code>Unit</code> is either a specification, a lemma, or a proof
 * of a lemma, etc.  Each <code>Unit</code> has a <code>TheoremBase</code>
 * where the theorems for this unit are stored.
 */
class Unit(val unitname: Unitname, val isRealUnit: Boolean = true) extends Observable[Unit] {
  /**
   * Placeholder unit with an empty Aname and isRealUnit false, so isInstantiated() returns false
   * for it.
   */
  def this() {
    this(new kiv.project.Aname(""), false)
  }
  
  def isInstantiated() : Boolean = isRealUnit
  

  /* Theorem base */

  val theorembase: TheoremBase = new TheoremBase(this)
  
  /** list of hot lemmas for this unit */
  val hotList = new DefaultListModel[String]
  
  /** list of recently used lemmas for this unit */
  val recList = new DefaultListModel[String]
  
  
  /* Modification handling */

  /** modified is true iff the unit has been modified
   *  since the last save to disk */
  private val modified: ObservableObject[Boolean] = new ObservableObject(false)

  /** provedstate is true iff the unit is in proved state (i.e.
   *  all proofs of all lemmas of this unit have been performed) */
  private val provedstate: ObservableObject[Boolean] = new ObservableObject(false)

  /* Modification handling */
  def inProvedState = provedstate.get()
  
  /**
   * These track only the modified flag; proved-state observers are kept apart and registered
   * through addObserverStatus.
   */
  def addObserverModified(o: Observer) {modified addObserver o}
  def deleteObserverModified(o: Observer) {modified deleteObserver o}
  def isModified(): Boolean = modified.get()
  def setModified(mod: Boolean): scala.Unit = modified.set(mod)
  
  def addObserverStatus(o: Observer) {provedstate addObserver o}
  def deleteObserverStatus(o: Observer) {provedstate deleteObserver o}
  def isProvedState(): Boolean = provedstate.get()

  /* Mark the unit as being in proved state or not in proved state */
  def setProvedState(newprovedstate: Boolean): scala.Unit = provedstate.set(newprovedstate)

  
  /* Dependencies */

  /* Which units are used by this one? */
  private val used: DefaultListModel[Unitname] = new DefaultListModel()

  /* Which units use this one? */
  private val users: DefaultListModel[Unitname] = new DefaultListModel()

  /**
   * Returns the live list model, not a copy; handleunitsummary clears and refills it in place, so
   * anyone holding it sees the change.
   */
  def getUsedUnits(): DefaultListModel[Unitname] = used

  def getUsersOfUnit(): DefaultListModel[Unitname] = users
  
  
  /* Context menu actions */
  def getActionEnterProvedState(): KivAction =
  	// Returns null when already in proved state; of this and the leave action exactly one is
  	// non-null, so callers must null-check.
  	if (isProvedState) null
	else new KivAction("Enter Proved State", new EnterProvedStateCommand(unitname))

  def getActionLeaveProvedState(): KivAction =
  if (isProvedState) new KivAction("Leave Proved State", new LeaveProvedStateCommand(unitname))
  else null
  
  /**
   * Unlike the enter and leave actions, this is offered whatever the proved state.
   */
  def getActionViewProvedStateInfo(): KivAction =
  	new KivAction("View Proved State Info", new viewProvedstateInfoCommand)

  	
  /* Communication method */
  
  def handleunitsummary(provedstate: Boolean, _used: List[Unitname], _users: List[Unitname]): scala.Unit = {
    
    // Set before the lists are refilled, so status observers run while used and users still hold
    // the previous summary.
    setProvedState(provedstate)
    
    /* Fill used */
    used.clear
    // Input order is kept and duplicates are not removed.
    _used.foreach(x => used.addElement(x))

    /* Fill users */
    users.clear
    _users.foreach(x => users.addElement(x))
  }
}
