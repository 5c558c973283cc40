/*
 * Assigns each token kind a short id, numbered consecutively from EOF at 0 to T_IMPL at 29, and
 * pairs the ids with a table of their names.
 */
package kiv.polyparser;

public class Terminals extends kiv.polyparser.IgnoredTerminals
{
	/**
	 * Ids are dense and start at zero, so each one can index NAMES directly.
	 */
	public final static short
		EOF = 0,
		T_KLAMMER_AUF = 1,
		T_SORT_OR_XOV = 2,
		T_XOV = 3,
		T_LAMBDA = 4,
		T_ALL = 5,
		T_EX = 6,
		T_FCT = 7,
		T_NUMSTRING = 8,
		T_NUMCHAR = 9,
		T_NUMINT = 10,
		T_NUMNAT = 11,
		T_STERN = 12,
		T_OLDXOV = 13,
		T_PRIMEDXOV = 14,
		T_GLEICH = 15,
		T_PUNKT = 16,
		T_KLAMMER_ZU = 17,
		T_KOMMA = 18,
		T_DDOPPELPUNKT = 19,
		T_SORT = 20,
		T_SEQUENT = 21,
		T_STRICHPUNKT = 22,
		T_ECKIG_AUF = 23,
		T_ECKIG_ZU = 24,
		T_PRAEFIXFCT = 25,
		T_KREUZ = 26,
		T_KREUZR9 = 27,
		T_KREUZR12 = 28,
		T_IMPL = 29;

	/**
	 * NAMES[id] holds the constant's own name, so NAMES[T_PUNKT] at index 16 is "T_PUNKT"; a new
	 * token needs its name inserted at the matching position.
	 */
	public final static String[] NAMES = {"EOF",
		"T_KLAMMER_AUF",
		"T_SORT_OR_XOV",
		"T_XOV",
		"T_LAMBDA",
		"T_ALL",
		"T_EX",
		"T_FCT",
		"T_NUMSTRING",
		"T_NUMCHAR",
		"T_NUMINT",
		"T_NUMNAT",
		"T_STERN",
		"T_OLDXOV",
		"T_PRIMEDXOV",
		"T_GLEICH",
		"T_PUNKT",
		"T_KLAMMER_ZU",
		"T_KOMMA",
		"T_DDOPPELPUNKT",
		"T_SORT",
		"T_SEQUENT",
		"T_STRICHPUNKT",
		"T_ECKIG_AUF",
		"T_ECKIG_ZU",
		"T_PRAEFIXFCT",
		"T_KREUZ",
		"T_KREUZR9",
		"T_KREUZR12",
		"T_IMPL"};
}
