package kiv.polyparser;

import beaver.Symbol;

/** Nil symbol, used to represent an empty list */
public class N extends Symbol
{
	/**
	 * This is the shared empty-list marker. The constructor is package-private, so outside
	 * kiv.polyparser this field is the only way to get an N.
	 */
	static public N theN = new N();
	N() {}
}
