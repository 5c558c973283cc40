/*
 * Holds a lemma's extra information, a list of feature strings and a history of string pairs, as a
 * small sealed family of cases that may be nested in an Extralemmainfos container. The readers
 * features and history find these parts in whichever case is present. The updaters return new
 * values and never mutate. Plain cases get wrapped into a container, while HistSimpinfo keeps both
 * parts flat. The flag setters go through add or delete feature, which read the features, change
 * the list and write it back via set_features_extralinfo. Every concrete case refuses convertSave
 * with a Fileerror.
 */
package kiv.lemmabase

import kiv.util.primitive._
import kiv.util.basicfuns.{print_error_anyfail, set}
import kiv.lemmabase.lemmainfofct.lemma_history_string
import kiv.basic.Fileerror
import kiv.util.KivType

/**
 * The predicates default to false and each case overrides only its own one. Container code uses
 * them with indexWhere to find a component of a given kind.
 */
sealed abstract class Extralemmainfo extends KivType {
   def extralemmainfop = false;
   def noextralemmainfop = false;
   def extralinfolistp = false;
   def extralemmainfosp = false;
   def extralinfohistp = false;
   def histsimpinfop = false;

   def features : List[String] =
      this match {
	 case Extralinfohist(_) => List();
	 // A container yields the features of all its components in order, and history components
	 // contribute none.
	 case Extralemmainfos(x) => x.flatMap(_.features);
	 case Extralinfolist(feats) => feats;
	 case HistSimpinfo(_,feats) =>  feats;
	 case Noextralemmainfo => List();
	 case _ => print_error_anyfail("dialog::extralinfo-features:found a???");
      }

   def history : List[(String, String)] =
      this match {
	 // Only the first history component in a container is read. Without one, the history is empty.
	 case Extralemmainfos(x) => val pos = x.indexWhere(_.extralinfohistp);
	   pos match {case -1 => List(); case _ => x(pos).asInstanceOf[Extralinfohist].theextralinfohist;};
	 case HistSimpinfo(x, _) => x;
	 case _ => List();
      }

   /* appends str to the history unless it is already the last entry */
   def update_lemma_history(str : String) : Extralemmainfo =
      this match {
	 case Extralemmainfos(xtras) =>
	    // pos is one-based, so 0 means the container has no history component; the entry is read
	    // at pos-1 while set receives pos.
	    val pos = xtras.indexWhere(_.extralinfohistp)+1;
	    pos match {
	       // With no history yet, a new one-entry history is put at the front of the container.
	       case 0 => Extralemmainfos(Extralinfohist(List((str, lemma_history_string))) :: xtras);
	       case _ => val hi = xtras(pos-1).asInstanceOf[Extralinfohist].theextralinfohist;
		    // Duplicates are checked only against the last entry. With history [("a",_),("b",_)],
		    // "b" returns this unchanged but "a" is appended again, paired with
		    // lemma_history_string.
		    if (hi.isEmpty || str != hi.last._1)
		      Extralemmainfos(set(pos, Extralinfohist(hi :+ (str, lemma_history_string)), xtras))
		    else this;
	    };
	 case HistSimpinfo(hi, feats) =>
		    if (hi.isEmpty || str != hi.last._1)
		      HistSimpinfo(hi :+ (str, lemma_history_string), feats)
		    else this;
	 // Any other case is kept, and the new history is placed in front of it inside a fresh
	 // container.
	 case _ => Extralemmainfos(List(Extralinfohist(List((str, lemma_history_string))), this));
      }

   /* all features are specified via strings, e.g. simp, localsimp, elim, cut, forward, localcut, localforward */

   def set_features_extralinfo(feats : List[String]) : Extralemmainfo =
      this match {
	 case Extralinfolist(_) => Extralinfolist(feats);
	 case Noextralemmainfo => Extralinfolist(feats);
	 case Extralemmainfos(xtras) =>
	    val pos = xtras.indexWhere(_.extralinfolistp)+1;
	    if(pos>0) Extralemmainfos(set(pos, Extralinfolist(feats), xtras)) else
	      Extralemmainfos(Extralinfolist(feats) :: xtras);
	 // A lone history cannot hold features, so it is wrapped together with the new list in a
	 // container.
	 case Extralinfohist(_) => Extralemmainfos(List(Extralinfolist(feats), this));
	 case HistSimpinfo(x,_) => HistSimpinfo(x, feats)
	 case _ => Extralinfolist(feats);
      }

   // Noextralemmainfo comes back as an Extralinfolist, and a container gets a feature component if
   // it lacks one.
   def add_feature_extralinfo(feature : String) : Extralemmainfo = {
      val feats = features;
      val newfs = adjoin(feature, feats);
      val newx = set_features_extralinfo(newfs);
      newx
   }

   def delete_feature_extralinfo(feature : String) : Extralemmainfo = {
      val feats = features;
      val newfs = remove(feature, feats);
      val newx = set_features_extralinfo(newfs);
      newx
   }

   // Each conversion flattens any case into a HistSimpinfo, keeping the history and renaming
   // features one by one. For example, features ["simp","cut"] become ["s","cut"] under
   // ConvertSimptoSimp.
   def ConvertSimptoRw =  HistSimpinfo(history, features.flatMap(Extralemmainfo.convSimptoRw _))
   def ConvertSimptoSimp =  HistSimpinfo(history, features.flatMap(Extralemmainfo.convSimptoSimp _))
   def ConvertSimptoWeakSimp =  HistSimpinfo(history, features.flatMap(Extralemmainfo.convSimptoWeakSimp _))
   def ConvertSimptoSuc = HistSimpinfo(history, features.flatMap(Extralemmainfo.convSimptoSuc _))
   def ConvertSimptoAnt = HistSimpinfo(history, features.flatMap(Extralemmainfo.convSimptoAnt _))
   def ConvertForwardtof = HistSimpinfo(history, features.flatMap(Extralemmainfo.convForwardtofw _))
   def ConvertElimtoe = HistSimpinfo(history, features.flatMap(Extralemmainfo.convElimtoe _))
   def ConvertCuttoc = HistSimpinfo(history, features.flatMap(Extralemmainfo.convCuttoc _))

   // A true flag adds the named feature and a false one deletes it, so calling one twice with the
   // same flag gives the same feature set.
   def set_simprule_flag_lemextra(flag: Boolean) = if (flag) add_feature_extralinfo("simp") else delete_feature_extralinfo("simp");
   def set_localsimp_flag_lemextra(flag: Boolean) = if (flag) add_feature_extralinfo("localsimp") else delete_feature_extralinfo("localsimp");
   def set_elim_flag_lemextra(flag: Boolean) = if (flag) add_feature_extralinfo("elim") else delete_feature_extralinfo("elim");
   def set_cut_flag_lemextra(flag: Boolean) = if (flag) add_feature_extralinfo("cut")else delete_feature_extralinfo("cut");
   def set_forward_flag_lemextra(flag: Boolean) = if (flag) add_feature_extralinfo("forward") else delete_feature_extralinfo("forward");
   def set_localcut_flag_lemextra(flag: Boolean) = if (flag) add_feature_extralinfo("localcut")else delete_feature_extralinfo("localcut");
   def set_localforward_flag_lemextra(flag: Boolean) = if (flag) add_feature_extralinfo("localforward") else delete_feature_extralinfo("localforward");
}

/**
 * Each mapper turns one feature string into a one-element list and passes through any string it
 * does not rename, so flatMap keeps the list length. convSimptoSimp and convSimptoRw give the same
 * mapping.
 */
object Extralemmainfo {

   def convSimptoSimp(s : String) =
      s match {case "simp" => List("s"); case "localsimp" => List("ls"); case _ => List(s)}

   def convSimptoRw(s : String) =
      s match {case "simp" => List("s"); case "localsimp" => List("ls"); case _ => List(s)}

   def convSimptoSuc(s : String) =
      s match {case "simp" => List("ss"); case "localsimp" => List("lss"); case _ => List(s)}

   def convSimptoAnt(s : String) =
      s match {case "simp" => List("as"); case "localsimp" => List("las"); case _ => List(s)}

   def convSimptoWeakSimp(s : String) =
      s match {case "simp" => List("ws"); case "localsimp" => List("lws"); case _ => List(s)}

   def convForwardtofw(s : String) =
      s match {case "forward" => List("f"); case "localforward" => List("lf"); case _ => List(s)}

   def convElimtoe(s : String) =
      s match {case "elim" => List("e"); case _ => List(s)}

   def convCuttoc(s : String) =
      s match {case "cut" => List("c"); case "localcut" => List("lc"); case _ => List(s)}
}

case object Noextralemmainfo extends Extralemmainfo {
   override def convertSave : (String, List[Any]) =
      throw new Fileerror(List("Saving Noextralemmainfo not supported (should be in a container that converts)"));
   def Noextralemmainfo = this;
   override def noextralemmainfop = true;
}

/**
 * Components are found by kind, not by position, so their order only matters when two share a
 * kind.
 */
case class Extralemmainfos(theextralemmainfos : List[Extralemmainfo]) extends Extralemmainfo {
   override def convertSave : (String, List[Any]) =
      throw new Fileerror(List("Saving Extralemmainfos not supported (should be in a container that converts)"));
   override def extralemmainfosp = true
}

case class Extralinfohist(theextralinfohist : List[(String, String)]) extends Extralemmainfo {
   override def convertSave : (String, List[Any]) =
      throw new Fileerror(List("Saving Extralinfohist not supported (should be in a container that converts)"));
   override def extralinfohistp = true;
}

case class Extralinfolist(theextralinfolist : List[String]) extends Extralemmainfo {
   override def convertSave : (String, List[Any]) =
      throw new Fileerror(List("Saving Extralinfohist not supported (should be in a container that converts)"));
   override def extralinfolistp = true;
}

/**
 * Carries history and features side by side, so updates on it never build a container.
 */
case class HistSimpinfo(theextralinfohist : List[(String,String)], theextralinfolist : List[String]) extends Extralemmainfo {
   override def convertSave : (String, List[Any]) =
      throw new Fileerror(List("Saving Histsimpinfo not supported (should be in a container that converts)"));
   override def histsimpinfop = true;
}
