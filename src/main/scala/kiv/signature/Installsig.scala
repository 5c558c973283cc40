package kiv.signature

/* The modules that install parsed declarations into the signature mix these into the parser's
   classes; no member of them is called from the present code. */
trait InstallsigPretype
trait InstallsigPremode
trait InstallsigPresymren
trait InstallsigPremorphism
trait InstallsigTyCodef
