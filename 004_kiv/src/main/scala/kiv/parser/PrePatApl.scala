package kiv.parser
import kiv.util._



/******************* Patterns ************************/

//Pattern for a call with value, variable and return parameters
case class PrePatApl(value_parameters : List[PrePatExpr], variable_parameters : List[PrePatExpr], return_parameters : List[PrePatExpr]) extends KivType with SourceLocation
