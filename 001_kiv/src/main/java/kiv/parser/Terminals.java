/*
 * Defines the integer codes of the symbols used in package kiv.parser as short constants, one per
 * symbol, numbered from 0 for EOF up to 438 for T_DECLARATIONS, plus a NAMES table that turns a
 * code back into the constant's own name. Code elsewhere can carry symbols around as plain shorts,
 * compare them with ==, use them as switch case labels, and print them with NAMES[code]. The two
 * halves share one invariant: the index of a string in NAMES equals the value of the constant it
 * spells. Any added, removed or renumbered symbol therefore has to change both places at the same
 * position. The class has no methods and no state beyond these static tables.
 */
package kiv.parser;

/**
 * Holds only static members, so callers write Terminals.X directly. Every short here is a
 * compile-time constant, so javac copies its value into each class that uses it. After any
 * renumbering, every dependent class must be recompiled, or it keeps comparing against the old
 * numbers.
 */
public class Terminals {
	/**
	 * Zero is Java's default value for an unassigned short field or array element, so such a slot
	 * reads as EOF rather than as a real symbol. NAMES[0] is "EOF".
	 */
	public final static short EOF = 0;

	/**
	 * From here the values rise in steps of exactly one, with no gaps or repeats, up to
	 * T_DECLARATIONS = 438. That dense numbering is what lets NAMES be a plain array indexed by
	 * code instead of a map.
	 */
	public final static short T_POSTFIXFCT = 1;

	public final static short T_METHODFCT = 2;

	public final static short T_KREUZR12 = 3;

	/**
	 * Each numbered infix level puts its L and R constants at adjacent codes, here 4 and 5. The
	 * levels themselves are not contiguous: T_KLAMMER_AUF (6) and T_KREUZR9 (7) sit between level
	 * 15 and level 14. A level number cannot be computed from these values by arithmetic; test the
	 * named constants instead.
	 */
	public final static short T_INFIXFCTL15 = 4;

	public final static short T_INFIXFCTR15 = 5;

	public final static short T_KLAMMER_AUF = 6;

	public final static short T_KREUZR9 = 7;

	public final static short T_INFIXFCTL14 = 8;

	public final static short T_INFIXFCTR14 = 9;

	public final static short T_INFIXFCTL13 = 10;

	public final static short T_INFIXFCTR13 = 11;

	public final static short T_INFIXFCTL12 = 12;

	public final static short T_INFIXFCTR12 = 13;

	/**
	 * This constant lands between the level-12 pair (12, 13) and the level-11 pair (15, 16). A
	 * range test such as T_INFIXFCTL15 <= c && c <= T_INFIXFCTR1 (4..40) therefore also accepts
	 * unrelated codes such as this one, T_IMPL (27), T_STRICH (30), T_LESS (31) and T_OR (34).
	 */
	public final static short T_SORT_OR_XOV = 14;

	public final static short T_INFIXFCTL11 = 15;

	public final static short T_INFIXFCTR11 = 16;

	public final static short T_INFIXFCTL10 = 17;

	public final static short T_INFIXFCTR10 = 18;

	public final static short T_INFIXFCTL9 = 19;

	public final static short T_INFIXFCTR9 = 20;

	public final static short T_INFIXFCTL8 = 21;

	public final static short T_INFIXFCTR8 = 22;

	public final static short T_INFIXFCTL7 = 23;

	public final static short T_INFIXFCTR7 = 24;

	public final static short T_INFIXFCTL6 = 25;

	public final static short T_INFIXFCTR6 = 26;

	public final static short T_IMPL = 27;

	public final static short T_INFIXFCTL5 = 28;

	public final static short T_INFIXFCTR5 = 29;

	public final static short T_STRICH = 30;

	/**
	 * T_LESS (31) and LESS (352) are separate codes. A check against one never matches a symbol
	 * tagged with the other, and OP_LE (354) is different again.
	 */
	public final static short T_LESS = 31;

	public final static short T_INFIXFCTL4 = 32;

	public final static short T_INFIXFCTR4 = 33;

	public final static short T_OR = 34;

	public final static short T_INFIXFCTL3 = 35;

	public final static short T_INFIXFCTR3 = 36;

	public final static short T_INFIXFCTL2 = 37;

	public final static short T_INFIXFCTR2 = 38;

	/**
	 * Level 1 closes the numbered infix series at 39 and 40. Fifteen levels times two gives thirty
	 * codes, spread over the range 4..40 together with the interleaved others.
	 */
	public final static short T_INFIXFCTL1 = 39;

	public final static short T_INFIXFCTR1 = 40;

	public final static short T_XOV = 41;

	public final static short T_LGESCHW = 42;

	/**
	 * Each AUF-named constant and its ZU-named counterpart are far apart, not adjacent. Here
	 * T_ECKIG_AUF is 43 and T_ECKIG_ZU is 146; T_DIA_AUF is 48 and T_DIA_ZU is 149; T_SDIA_AUF is
	 * 49 and T_SDIA_ZU is 152. A pairing between them has to be written out by name.
	 */
	public final static short T_ECKIG_AUF = 43;

	public final static short T_LCEIL = 44;

	public final static short T_LQUINE = 45;

	public final static short T_LSEM = 46;

	public final static short T_LFLOOR = 47;

	public final static short T_DIA_AUF = 48;

	public final static short T_SDIA_AUF = 49;

	public final static short T_FCT = 50;

	public final static short T_PRAEFIXFCT = 51;

	public final static short T_PRAEFIXPRD = 52;

	public final static short T_PRIMEDXOV = 53;

	public final static short T_STERN = 54;

	/**
	 * T_PLUS (55) is distinct from PLUS (179), just as T_STERN (54) is distinct from MULT (330).
	 * Similar-looking names here never share a code.
	 */
	public final static short T_PLUS = 55;

	/**
	 * T_GLEICH (56), T_EQUALITY (220), EQ (287) and OP_EQ (375) are four separate codes.
	 * T_NOTGLEICH (158) and OP_NE (376) likewise differ.
	 */
	public final static short T_GLEICH = 56;

	public final static short T_LAMBDA = 57;

	public final static short T_ALL = 58;

	public final static short T_EX = 59;

	public final static short T_ALWAYS = 60;

	public final static short T_EVENTUALLY = 61;

	public final static short T_SNX = 62;

	public final static short T_WNX = 63;

	public final static short T_PALL = 64;

	public final static short T_PEX = 65;

	public final static short T_LASTSTEP = 66;

	public final static short T_XMV = 67;

	/**
	 * The four T_NUM* constants take the consecutive codes 68..71 in the order STRING, CHAR, INT,
	 * NAT.
	 */
	public final static short T_NUMSTRING = 68;

	public final static short T_NUMCHAR = 69;

	public final static short T_NUMINT = 70;

	public final static short T_NUMNAT = 71;

	public final static short T_TLPREFIX = 72;

	public final static short T_ECKIG_QVT_AUF = 73;

	public final static short T_DIA_QVT_AUF = 74;

	public final static short T_BLOCKED = 75;

	public final static short T_EXPRMV = 76;

	public final static short T_TERMMV = 77;

	public final static short T_PROC = 78;

	public final static short T_SORT = 79;

	public final static short T_STRICHPUNKT = 80;

	public final static short T_OLDXOV = 81;

	public final static short T_SYM = 82;

	public final static short T_KREUZ = 83;

	/**
	 * The run from T_RGESCHWOUTPRE (84) to T_RSDIAOUTPOSTFCT (111) holds 28 consecutive codes.
	 * T_RGESCHW itself (93) sits inside it, so a test for this run also matches T_RGESCHW.
	 */
	public final static short T_RGESCHWOUTPRE = 84;

	public final static short T_RGESCHWOUT = 85;

	public final static short T_RGESCHWOUTIN = 86;

	public final static short T_RGESCHWOUTPOST = 87;

	public final static short T_RGESCHWOUTPREFCT = 88;

	public final static short T_RQUINEOUTFCT = 89;

	public final static short T_RQUINEOUTINFCT = 90;

	public final static short T_RQUINEOUTPREFCT = 91;

	public final static short T_RQUINEOUTPOSTFCT = 92;

	public final static short T_RGESCHW = 93;

	public final static short T_RGESCHWOUTFCT = 94;

	public final static short T_RGESCHWOUTINFCT = 95;

	public final static short T_RGESCHWOUTPOSTFCT = 96;

	public final static short T_RECKIGOUTPOSTFCT = 97;

	public final static short T_RCEILOUTFCT = 98;

	public final static short T_RCEILOUTINFCT = 99;

	public final static short T_RCEILOUTPREFCT = 100;

	public final static short T_RCEILOUTPOSTFCT = 101;

	public final static short T_RFLOOROUTFCT = 102;

	public final static short T_RFLOOROUTINFCT = 103;

	public final static short T_RFLOOROUTPREFCT = 104;

	public final static short T_RFLOOROUTPOSTFCT = 105;

	public final static short T_RSEMOUTFCT = 106;

	public final static short T_RSEMOUTINFCT = 107;

	public final static short T_RSEMOUTPREFCT = 108;

	public final static short T_RSEMOUTPOSTFCT = 109;

	public final static short T_RDIAOUTPOSTFCT = 110;

	public final static short T_RSDIAOUTPOSTFCT = 111;

	/**
	 * T_BEGIN and T_IF take 112 and 113, splitting the R...OUT... constants into two ranges:
	 * 84..111 and then 114, 123, 126..131. The *SYM constants fill 115..122 in between.
	 */
	public final static short T_BEGIN = 112;

	/**
	 * T_IF (113), T_ITLIF (132) and IF (257) are three different codes. The same holds for T_WHILE
	 * (133), T_ITLWHILE (157) and WHILE (253), and for T_DO (195) and DO (255).
	 */
	public final static short T_IF = 113;

	public final static short T_RECKIGOUTFCT = 114;

	public final static short T_RCEILSYM = 115;

	public final static short T_RFLOORSYM = 116;

	public final static short T_RSEMSYM = 117;

	public final static short T_RQUINESYM = 118;

	public final static short T_RGESCHWSYM = 119;

	public final static short T_RECKIGSYM = 120;

	public final static short T_RDIASYM = 121;

	public final static short T_RSDIASYM = 122;

	public final static short T_RECKIGOUTPREFCT = 123;

	public final static short T_SKIP = 124;

	public final static short T_ABORT = 125;

	public final static short T_RDIAOUTFCT = 126;

	public final static short T_RDIAOUTINFCT = 127;

	public final static short T_RDIAOUTPREFCT = 128;

	public final static short T_RSDIAOUTFCT = 129;

	public final static short T_RSDIAOUTINFCT = 130;

	public final static short T_RSDIAOUTPREFCT = 131;

	public final static short T_ITLIF = 132;

	public final static short T_WHILE = 133;

	public final static short T_LOOP = 134;

	public final static short T_LET = 135;

	public final static short T_AWAIT = 136;

	public final static short T_STAR = 137;

	public final static short T_PRIME = 138;

	public final static short T_DPRIME = 139;

	public final static short T_PATOM = 140;

	public final static short T_PBLOCKED = 141;

	/**
	 * T_KOMMA (142) and COMMA (279) are different codes. As a worked lookup, NAMES[T_KOMMA] is
	 * NAMES[142], which is "T_KOMMA".
	 */
	public final static short T_KOMMA = 142;

	public final static short T_PBREAK = 143;

	public final static short T_UNTIL = 144;

	public final static short T_UNLESS = 145;

	public final static short T_ECKIG_ZU = 146;

	public final static short T_COMMENT = 147;

	public final static short T_WITH = 148;

	public final static short T_DIA_ZU = 149;

	/**
	 * IDENTIFIER has no T_ prefix but is an ordinary entry. It sits at 150 between T_DIA_ZU (149)
	 * and T_BEGIN_ANNOTATION (151), and NAMES[150] is "IDENTIFIER".
	 */
	public final static short IDENTIFIER = 150;

	public final static short T_BEGIN_ANNOTATION = 151;

	public final static short T_SDIA_ZU = 152;

	public final static short T_WHEN = 153;

	public final static short T_PROGMV = 154;

	public final static short T_PARASGMV = 155;

	public final static short T_CHOOSE = 156;

	public final static short T_ITLWHILE = 157;

	public final static short T_NOTGLEICH = 158;

	public final static short T_PUNKT = 159;

	public final static short LPAREN = 160;

	public final static short T_PL_AUF = 161;

	public final static short T_SUSTAINS = 162;

	public final static short T_DOPPELPUNKT = 163;

	public final static short T_PARLABEL = 164;

	/**
	 * BOOLEAN through DOUBLE fill the contiguous codes 165..172. BACKQUOTE takes 173, so VOID at
	 * 174 is not adjacent to DOUBLE.
	 */
	public final static short BOOLEAN = 165;

	public final static short BYTE = 166;

	public final static short SHORT = 167;

	public final static short INT = 168;

	public final static short LONG = 169;

	public final static short CHAR = 170;

	public final static short FLOAT = 171;

	public final static short DOUBLE = 172;

	public final static short BACKQUOTE = 173;

	public final static short VOID = 174;

	public final static short NEW = 175;

	public final static short THIS = 176;

	public final static short SUPER = 177;

	public final static short T_IN = 178;

	public final static short PLUS = 179;

	public final static short MINUS = 180;

	/**
	 * T_ASSIGN (181), QVT_ASSIGN (302), T_ASSIGN_LEFT_N (419) and T_ASSIGN_RIGHT_N (420) are four
	 * independent codes.
	 */
	public final static short T_ASSIGN = 181;

	public final static short LITERAL = 182;

	public final static short TILDE = 183;

	public final static short EXCL = 184;

	public final static short OP_INC = 185;

	public final static short OP_DEC = 186;

	public final static short T_DSTRICH = 187;

	public final static short T_END = 188;

	public final static short T_VARIABLES = 189;

	public final static short T_USING = 190;

	public final static short T_SORTS = 191;

	public final static short T_THEN = 192;

	public final static short T_ELSE = 193;

	public final static short T_ITE = 194;

	public final static short T_DO = 195;

	public final static short T_NFIPAR = 196;

	public final static short T_IPARL = 197;

	public final static short T_NFIPARL = 198;

	public final static short T_IPARR = 199;

	public final static short T_NFIPARR = 200;

	public final static short T_IPARLB = 201;

	public final static short T_NFIPARLB = 202;

	public final static short T_IPARRB = 203;

	public final static short T_NFIPARRB = 204;

	public final static short T_RPAR = 205;

	public final static short T_SPAR = 206;

	public final static short T_APAR = 207;

	public final static short T_PATTERN = 208;

	public final static short T_INDUCTION = 209;

	public final static short T_TARGET = 210;

	public final static short T_INDETERMINISTIC = 211;

	public final static short T_TIMES = 212;

	public final static short T_RULE = 213;

	public final static short T_DDOPPELPUNKT = 214;

	public final static short T_PROCEDURES = 215;

	public final static short T_EXPORT = 216;

	public final static short T_IMPORT = 217;

	public final static short T_NONFUNCTIONAL = 218;

	public final static short T_MORPHISM = 219;

	public final static short T_EQUALITY = 220;

	public final static short T_CONSTANTS = 221;

	public final static short T_FUNCTIONS = 222;

	public final static short T_PREDICATES = 223;

	public final static short T_MODULE = 224;

	public final static short T_FORBIDDEN = 225;

	public final static short T_SIGNATURE = 226;

	public final static short T_RESTRICTION = 227;

	public final static short T_LEMMAS = 228;

	public final static short T_WEAKENING = 229;

	public final static short T_REFINEMENT = 230;

	public final static short T_RENAME = 231;

	public final static short T_KLAMMER_ZU = 232;

	public final static short T_ACTUALIZE = 233;

	public final static short SEMI = 234;

	public final static short T_SPECIFICATION = 235;

	public final static short T_INSTANTIATE = 236;

	public final static short T_ENRICH = 237;

	public final static short T_RULE_SPECIFICATION = 238;

	public final static short RPAREN = 239;

	public final static short T_PARAMETER = 240;

	public final static short LBRACE = 241;

	public final static short DOT = 242;

	public final static short SYNCHRONIZED = 243;

	public final static short OP_DIM = 244;

	public final static short T_DECLARATION = 245;

	public final static short T_THEOREMS = 246;

	public final static short T_AXIOMS = 247;

	public final static short DOCCOMMENT = 248;

	public final static short T_USEDFOR = 249;

	public final static short T_REMARK = 250;

	public final static short FINAL = 251;

	public final static short T_VLMV = 252;

	public final static short WHILE = 253;

	public final static short RBRACE = 254;

	/**
	 * Codes 0..255 end here, the largest range an unsigned byte can hold. From FOR at 256 upward,
	 * values need at least the short width used throughout this class.
	 */
	public final static short DO = 255;

	public final static short FOR = 256;

	public final static short IF = 257;

	public final static short ASSERT = 258;

	public final static short SWITCH = 259;

	public final static short CLASS = 260;

	public final static short BREAK = 261;

	public final static short CONTINUE = 262;

	public final static short RETURN = 263;

	public final static short THROW = 264;

	public final static short TRY = 265;

	public final static short PRIVATE = 266;

	public final static short ABSTRACT = 267;

	public final static short PUBLIC = 268;

	public final static short PROTECTED = 269;

	public final static short STATIC = 270;

	public final static short STRICTFP = 271;

	public final static short TRANSIENT = 272;

	public final static short VOLATILE = 273;

	public final static short NATIVE = 274;

	public final static short T_SEQUENT = 275;

	public final static short ELSE = 276;

	/**
	 * Here RIGHT precedes LEFT: T_PRIO_N_RIGHT is 277 and T_PRIO_N_LEFT is 278. That is the
	 * reverse of the L-before-R order of the infix pairs, and T_PRIO_0 sits far away at 365.
	 */
	public final static short T_PRIO_N_RIGHT = 277;

	public final static short T_PRIO_N_LEFT = 278;

	public final static short COMMA = 279;

	public final static short T_UNION_SPECIFICATION = 280;

	public final static short T_ASM_SPECIFICATION = 281;

	public final static short T_DATA_ASM_SPECIFICATION = 282;

	public final static short T_GENERIC_SPECIFICATION = 283;

	public final static short T_GENERIC_DATA_SPECIFICATION = 284;

	public final static short T_DATA_SPECIFICATION = 285;

	public final static short T_PARTIAL = 286;

	public final static short EQ = 287;

	public final static short T_BY_MAPPING = 288;

	public final static short COLON = 289;

	public final static short T_FLMV = 290;

	/**
	 * The eleven ASS_* constants occupy 291..301 without interruption, ending with ASS_OR.
	 */
	public final static short ASS_MUL = 291;

	public final static short ASS_DIV = 292;

	public final static short ASS_MOD = 293;

	public final static short ASS_ADD = 294;

	public final static short ASS_SUB = 295;

	public final static short ASS_SHL = 296;

	public final static short ASS_SHR = 297;

	public final static short ASS_SHRR = 298;

	public final static short ASS_AND = 299;

	public final static short ASS_XOR = 300;

	public final static short ASS_OR = 301;

	public final static short QVT_ASSIGN = 302;

	public final static short QVT_LISTOP = 303;

	public final static short QVT_TYPEDEF = 304;

	public final static short T_END_ASM_SPECIFICATION = 305;

	public final static short LBRACK = 306;

	public final static short INTERFACE = 307;

	public final static short T_STATE_VARIABLES = 308;

	public final static short T_ABSTRACTION_RELATION = 309;

	public final static short T_END_DATA_ASM_SPECIFICATION = 310;

	public final static short CATCH = 311;

	public final static short T_ORDER_PREDICATES = 312;

	public final static short T_SIZE_FUNCTIONS = 313;

	public final static short T_JAVA_FILE = 314;

	public final static short T_JAVA_API = 315;

	public final static short T_JAVA_ENV = 316;

	public final static short T_JAVA_CLASSES = 317;

	public final static short T_QVT_METAMODEL = 318;

	public final static short T_QVT_EMOF_METAMODEL = 319;

	public final static short T_QVT_TRANSFORMATION = 320;

	public final static short SLASH = 321;

	public final static short THROWS = 322;

	/**
	 * OP_SHL, OP_SHR and OP_SHRR are 323..325, while ASS_SHL, ASS_SHR and ASS_SHRR are 296..298.
	 * The offset between an operator and its ASS_ form is not shared by the other pairs, such as
	 * MULT (330) and ASS_MUL (291), so no constant difference maps one onto the other.
	 */
	public final static short OP_SHL = 323;

	public final static short OP_SHR = 324;

	public final static short OP_SHRR = 325;

	public final static short T_BY_MORPHISM = 326;

	public final static short T_FLEXIBLE = 327;

	public final static short T_END_ANNOTATION = 328;

	public final static short T_END_GENERIC_DATA_SPECIFICATION = 329;

	public final static short MULT = 330;

	public final static short T_END_DATA_SPECIFICATION = 331;

	public final static short T_FRAGEZEICHEN = 332;

	public final static short T_VDLMV = 333;

	public final static short T_WFBOUND = 334;

	public final static short T_DATA_TYPES = 335;

	public final static short IMPORT = 336;

	public final static short T_IFNONE = 337;

	public final static short T_JAVA_MEMBER_DECLARATIONS = 338;

	public final static short PACKAGE = 339;

	public final static short CASE = 340;

	public final static short DEFAULT = 341;

	public final static short RBRACK = 342;

	public final static short T_ERROR = 343;

	public final static short T_END_RULE_SPEC = 344;

	public final static short T_RULES = 345;

	/**
	 * T_LEFT_N (346) comes before T_RIGHT_N (347). The many *_LEFT_N / *_RIGHT_N constants further
	 * down keep that left-then-right order at adjacent codes, with a few exceptions such as
	 * T_ALL_LEFT_N (428) and T_EXISTS_RIGHT_N (429), which are not a LEFT/RIGHT pair of one name.
	 */
	public final static short T_LEFT_N = 346;

	public final static short T_RIGHT_N = 347;

	public final static short T_FROM_SPECIFICATION = 348;

	public final static short T_JAVA_OPTIONS = 349;

	public final static short FINALLY = 350;

	public final static short PERCENT = 351;

	public final static short LESS = 352;

	public final static short GRT = 353;

	public final static short OP_LE = 354;

	public final static short OP_GE = 355;

	public final static short INSTANCEOF = 356;

	public final static short T_INITIAL_STATE = 357;

	public final static short T_STRUCTBOUND = 358;

	public final static short T_REMOVINGAUXILIARY = 359;

	public final static short T_END_GENERIC = 360;

	public final static short T_GENERATED_BY = 361;

	public final static short T_FREELY_GENERATED_BY = 362;

	public final static short T_END_ENRICH = 363;

	public final static short T_END_MORPHISM = 364;

	public final static short T_PRIO_0 = 365;

	public final static short T_END_SPECIFICATION = 366;

	public final static short T_PATTERNS = 367;

	public final static short T_USER_INPUT = 368;

	public final static short T_PARTIAL_FUNCTIONS = 369;

	public final static short T_PARTIAL_PREDICATES = 370;

	public final static short T_RULE_OPS = 371;

	public final static short T_AND_DISCARD = 372;

	public final static short T_JAVA_MAPPING = 373;

	public final static short EXTENDS = 374;

	public final static short OP_EQ = 375;

	public final static short OP_NE = 376;

	public final static short AMPER = 377;

	public final static short CIRC = 378;

	public final static short MID = 379;

	public final static short OP_LAND = 380;

	public final static short T_FINAL_STATE = 381;

	public final static short T_ASM_RULE = 382;

	public final static short T_ASM_MODULE = 383;

	public final static short T_END_ASM_MODULE = 384;

	public final static short T_END_INSTANTIATE = 385;

	public final static short T_END_MODULE = 386;

	public final static short T_INVARIANT = 387;

	public final static short T_END_SIGNATURE = 388;

	public final static short T_INPUT_VARIABLES = 389;

	/**
	 * The five T_APPLYRULE_* constants fill the contiguous codes 390..394, and QUES follows at
	 * 395.
	 */
	public final static short T_APPLYRULE_1 = 390;

	public final static short T_APPLYRULE_11 = 391;

	public final static short T_APPLYRULE_ONCE = 392;

	public final static short T_APPLYRULE_UNIQUE = 393;

	public final static short T_APPLYRULE_ALWAYS = 394;

	public final static short QUES = 395;

	public final static short T_REQUIRES = 396;

	public final static short T_PARSER_ABBREVIATIONS = 397;

	/**
	 * T_ASSERT (398) and ASSERT (258) are different codes.
	 */
	public final static short T_ASSERT = 398;

	/**
	 * From T_INSERT_LEMMA (399) to T_EXPAND_RIGHT_N (432), the codes form one unbroken run of 34
	 * values.
	 */
	public final static short T_INSERT_LEMMA = 399;

	public final static short T_CUT_FORMULA = 400;

	public final static short T_INSERT_SPECLEMMA = 401;

	public final static short T_INSERT_ELIM_LEMMA = 402;

	public final static short T_INSERT_NEG_REWRITELEMMA = 403;

	public final static short T_INSERT_POS_REWRITELEMMA = 404;

	public final static short T_CASE_DISTINCTION = 405;

	public final static short T_APPLY_INDUCTION = 406;

	public final static short T_INSERT_EQUATION_N = 407;

	public final static short T_DECOMPOSE = 408;

	public final static short T_EXECUTE_CALL = 409;

	public final static short T_CONTRACT_CALL_LEFT = 410;

	public final static short T_CALL_LEFT_N = 411;

	public final static short T_CALL_RIGHT_N = 412;

	public final static short T_JCALL_LEFT_N = 413;

	public final static short T_JCALL_RIGHT_N = 414;

	public final static short T_CHOOSE_LEFT_N = 415;

	public final static short T_CHOOSE_RIGHT_N = 416;

	public final static short T_PROC_OMEGA_LEFT_N = 417;

	public final static short T_PROC_OMEGA_RIGHT_N = 418;

	public final static short T_ASSIGN_LEFT_N = 419;

	public final static short T_ASSIGN_RIGHT_N = 420;

	public final static short T_LOOPUNWIND_LEFT_N = 421;

	public final static short T_LOOPUNWIND_RIGHT_N = 422;

	public final static short T_LOOPEXIT_LEFT_N = 423;

	public final static short T_LOOPEXIT_RIGHT_N = 424;

	/**
	 * T_SC_STEP_N (425) has no LEFT/RIGHT partner, so the pairs after it start on even codes:
	 * 426/427, 430/431. The pairs before it start on odd codes, such as 411/412 and 421/422.
	 */
	public final static short T_SC_STEP_N = 425;

	public final static short T_SPLIT_LEFT_N = 426;

	public final static short T_SPLIT_RIGHT_N = 427;

	public final static short T_ALL_LEFT_N = 428;

	public final static short T_EXISTS_RIGHT_N = 429;

	public final static short T_IF_LEFT_N = 430;

	public final static short T_IF_RIGHT_N = 431;

	public final static short T_EXPAND_RIGHT_N = 432;

	public final static short T_JAVA_SECKERNEL = 433;

	public final static short T_SWITCH_TO_JAVA = 434;

	public final static short IMPLEMENTS = 435;

	public final static short OP_LOR = 436;

	/**
	 * T_INVARIANTS (437) and T_INVARIANT (387) are distinct, as are T_DECLARATIONS (438) and
	 * T_DECLARATION (245). Telling them apart rests on the trailing S alone.
	 */
	public final static short T_INVARIANTS = 437;

	/**
	 * This is the highest code, so NAMES holds 439 entries. A new symbol appended after it would
	 * take 439, and its string would go at the end of NAMES; inserting in the middle would shift
	 * every later value and every later NAMES index.
	 */
	public final static short T_DECLARATIONS = 438;

	/**
	 * Entry k holds the name of the constant whose value is k, in the same order as the
	 * declarations above. For example, NAMES[T_SORT] is NAMES[79], which is "T_SORT". A short
	 * argument widens to int when used as an index. Any value below 0 or above 438 makes the
	 * lookup throw ArrayIndexOutOfBoundsException, so codes from outside this class must be
	 * range-checked first. The final modifier fixes only the array reference, not its elements.
	 */
	public final static String[] NAMES = {"EOF", "T_POSTFIXFCT",
			"T_METHODFCT", "T_KREUZR12", "T_INFIXFCTL15", "T_INFIXFCTR15",
			"T_KLAMMER_AUF", "T_KREUZR9", "T_INFIXFCTL14", "T_INFIXFCTR14",
			"T_INFIXFCTL13", "T_INFIXFCTR13", "T_INFIXFCTL12",
			"T_INFIXFCTR12", "T_SORT_OR_XOV", "T_INFIXFCTL11", "T_INFIXFCTR11",
			"T_INFIXFCTL10", "T_INFIXFCTR10", "T_INFIXFCTL9", "T_INFIXFCTR9",
			"T_INFIXFCTL8", "T_INFIXFCTR8", "T_INFIXFCTL7", "T_INFIXFCTR7",
			"T_INFIXFCTL6", "T_INFIXFCTR6", "T_IMPL", "T_INFIXFCTL5",
			"T_INFIXFCTR5", "T_STRICH", "T_LESS", "T_INFIXFCTL4",
			"T_INFIXFCTR4", "T_OR", "T_INFIXFCTL3", "T_INFIXFCTR3",
			"T_INFIXFCTL2", "T_INFIXFCTR2", "T_INFIXFCTL1", "T_INFIXFCTR1",
			"T_XOV", "T_LGESCHW", "T_ECKIG_AUF", "T_LCEIL", "T_LQUINE",
			"T_LSEM", "T_LFLOOR", "T_DIA_AUF", "T_SDIA_AUF", "T_FCT",
			"T_PRAEFIXFCT", "T_PRAEFIXPRD", "T_PRIMEDXOV", "T_STERN",
			"T_PLUS", "T_GLEICH", "T_LAMBDA", "T_ALL", "T_EX", "T_ALWAYS",
			"T_EVENTUALLY", "T_SNX", "T_WNX", "T_PALL", "T_PEX", "T_LASTSTEP",
			"T_XMV", "T_NUMSTRING", "T_NUMCHAR", "T_NUMINT", "T_NUMNAT",
			"T_TLPREFIX", "T_ECKIG_QVT_AUF", "T_DIA_QVT_AUF", "T_BLOCKED",
			"T_EXPRMV", "T_TERMMV", "T_PROC", "T_SORT", "T_STRICHPUNKT",
			"T_OLDXOV", "T_SYM", "T_KREUZ", "T_RGESCHWOUTPRE", "T_RGESCHWOUT",
			"T_RGESCHWOUTIN", "T_RGESCHWOUTPOST", "T_RGESCHWOUTPREFCT",
			"T_RQUINEOUTFCT", "T_RQUINEOUTINFCT", "T_RQUINEOUTPREFCT",
			"T_RQUINEOUTPOSTFCT", "T_RGESCHW", "T_RGESCHWOUTFCT",
			"T_RGESCHWOUTINFCT", "T_RGESCHWOUTPOSTFCT", "T_RECKIGOUTPOSTFCT",
			"T_RCEILOUTFCT", "T_RCEILOUTINFCT", "T_RCEILOUTPREFCT",
			"T_RCEILOUTPOSTFCT", "T_RFLOOROUTFCT", "T_RFLOOROUTINFCT",
			"T_RFLOOROUTPREFCT", "T_RFLOOROUTPOSTFCT", "T_RSEMOUTFCT",
			"T_RSEMOUTINFCT", "T_RSEMOUTPREFCT", "T_RSEMOUTPOSTFCT",
			"T_RDIAOUTPOSTFCT", "T_RSDIAOUTPOSTFCT", "T_BEGIN", "T_IF",
			"T_RECKIGOUTFCT", "T_RCEILSYM", "T_RFLOORSYM", "T_RSEMSYM",
			"T_RQUINESYM", "T_RGESCHWSYM", "T_RECKIGSYM", "T_RDIASYM",
			"T_RSDIASYM", "T_RECKIGOUTPREFCT", "T_SKIP", "T_ABORT",
			"T_RDIAOUTFCT", "T_RDIAOUTINFCT", "T_RDIAOUTPREFCT",
			"T_RSDIAOUTFCT", "T_RSDIAOUTINFCT", "T_RSDIAOUTPREFCT", "T_ITLIF",
			"T_WHILE", "T_LOOP", "T_LET", "T_AWAIT", "T_STAR", "T_PRIME",
			"T_DPRIME", "T_PATOM", "T_PBLOCKED", "T_KOMMA", "T_PBREAK",
			"T_UNTIL", "T_UNLESS", "T_ECKIG_ZU", "T_COMMENT", "T_WITH",
			"T_DIA_ZU", "IDENTIFIER", "T_BEGIN_ANNOTATION", "T_SDIA_ZU",
			"T_WHEN", "T_PROGMV", "T_PARASGMV", "T_CHOOSE", "T_ITLWHILE",
			"T_NOTGLEICH", "T_PUNKT", "LPAREN", "T_PL_AUF", "T_SUSTAINS",
			"T_DOPPELPUNKT", "T_PARLABEL", "BOOLEAN", "BYTE", "SHORT", "INT",
			"LONG", "CHAR", "FLOAT", "DOUBLE", "BACKQUOTE", "VOID", "NEW",
			"THIS", "SUPER", "T_IN", "PLUS", "MINUS", "T_ASSIGN", "LITERAL",
			"TILDE", "EXCL", "OP_INC", "OP_DEC", "T_DSTRICH", "T_END",
			"T_VARIABLES", "T_USING", "T_SORTS", "T_THEN", "T_ELSE", "T_ITE",
			"T_DO", "T_NFIPAR", "T_IPARL", "T_NFIPARL", "T_IPARR", "T_NFIPARR",
			"T_IPARLB", "T_NFIPARLB", "T_IPARRB", "T_NFIPARRB", "T_RPAR",
			"T_SPAR", "T_APAR", "T_PATTERN", "T_INDUCTION", "T_TARGET",
			"T_INDETERMINISTIC", "T_TIMES", "T_RULE", "T_DDOPPELPUNKT",
			"T_PROCEDURES", "T_EXPORT", "T_IMPORT", "T_NONFUNCTIONAL",
			"T_MORPHISM", "T_EQUALITY", "T_CONSTANTS", "T_FUNCTIONS",
			"T_PREDICATES", "T_MODULE", "T_FORBIDDEN", "T_SIGNATURE",
			"T_RESTRICTION", "T_LEMMAS", "T_WEAKENING", "T_REFINEMENT",
			"T_RENAME", "T_KLAMMER_ZU", "T_ACTUALIZE", "SEMI",
			"T_SPECIFICATION", "T_INSTANTIATE", "T_ENRICH",
			"T_RULE_SPECIFICATION", "RPAREN", "T_PARAMETER", "LBRACE", "DOT",
			"SYNCHRONIZED", "OP_DIM", "T_DECLARATION", "T_THEOREMS",
			"T_AXIOMS", "DOCCOMMENT", "T_USEDFOR", "T_REMARK", "FINAL",
			"T_VLMV", "WHILE", "RBRACE", "DO", "FOR", "IF", "ASSERT", "SWITCH",
			"CLASS", "BREAK", "CONTINUE", "RETURN", "THROW", "TRY", "PRIVATE",
			"ABSTRACT", "PUBLIC", "PROTECTED", "STATIC", "STRICTFP",
			"TRANSIENT", "VOLATILE", "NATIVE", "T_SEQUENT", "ELSE",
			"T_PRIO_N_RIGHT", "T_PRIO_N_LEFT", "COMMA",
			"T_UNION_SPECIFICATION", "T_ASM_SPECIFICATION",
			"T_DATA_ASM_SPECIFICATION", "T_GENERIC_SPECIFICATION",
			"T_GENERIC_DATA_SPECIFICATION", "T_DATA_SPECIFICATION",
			"T_PARTIAL", "EQ", "T_BY_MAPPING", "COLON", "T_FLMV", "ASS_MUL",
			"ASS_DIV", "ASS_MOD", "ASS_ADD", "ASS_SUB", "ASS_SHL", "ASS_SHR",
			"ASS_SHRR", "ASS_AND", "ASS_XOR", "ASS_OR", "QVT_ASSIGN",
			"QVT_LISTOP", "QVT_TYPEDEF", "T_END_ASM_SPECIFICATION", "LBRACK",
			"INTERFACE", "T_STATE_VARIABLES", "T_ABSTRACTION_RELATION",
			"T_END_DATA_ASM_SPECIFICATION", "CATCH", "T_ORDER_PREDICATES",
			"T_SIZE_FUNCTIONS", "T_JAVA_FILE", "T_JAVA_API", "T_JAVA_ENV",
			"T_JAVA_CLASSES", "T_QVT_METAMODEL", "T_QVT_EMOF_METAMODEL",
			"T_QVT_TRANSFORMATION", "SLASH", "THROWS", "OP_SHL", "OP_SHR",
			"OP_SHRR", "T_BY_MORPHISM", "T_FLEXIBLE", "T_END_ANNOTATION",
			"T_END_GENERIC_DATA_SPECIFICATION", "MULT",
			"T_END_DATA_SPECIFICATION", "T_FRAGEZEICHEN", "T_VDLMV",
			"T_WFBOUND", "T_DATA_TYPES", "IMPORT", "T_IFNONE",
			"T_JAVA_MEMBER_DECLARATIONS", "PACKAGE", "CASE", "DEFAULT",
			"RBRACK", "T_ERROR", "T_END_RULE_SPEC", "T_RULES", "T_LEFT_N",
			"T_RIGHT_N", "T_FROM_SPECIFICATION", "T_JAVA_OPTIONS", "FINALLY",
			"PERCENT", "LESS", "GRT", "OP_LE", "OP_GE", "INSTANCEOF",
			"T_INITIAL_STATE", "T_STRUCTBOUND", "T_REMOVINGAUXILIARY",
			"T_END_GENERIC", "T_GENERATED_BY", "T_FREELY_GENERATED_BY",
			"T_END_ENRICH", "T_END_MORPHISM", "T_PRIO_0",
			"T_END_SPECIFICATION", "T_PATTERNS", "T_USER_INPUT",
			"T_PARTIAL_FUNCTIONS", "T_PARTIAL_PREDICATES", "T_RULE_OPS",
			"T_AND_DISCARD", "T_JAVA_MAPPING", "EXTENDS", "OP_EQ", "OP_NE",
			"AMPER", "CIRC", "MID", "OP_LAND", "T_FINAL_STATE", "T_ASM_RULE",
			"T_ASM_MODULE", "T_END_ASM_MODULE", "T_END_INSTANTIATE",
			"T_END_MODULE", "T_INVARIANT", "T_END_SIGNATURE",
			"T_INPUT_VARIABLES", "T_APPLYRULE_1", "T_APPLYRULE_11",
			"T_APPLYRULE_ONCE", "T_APPLYRULE_UNIQUE", "T_APPLYRULE_ALWAYS",
			"QUES", "T_REQUIRES", "T_PARSER_ABBREVIATIONS", "T_ASSERT",
			"T_INSERT_LEMMA", "T_CUT_FORMULA", "T_INSERT_SPECLEMMA",
			"T_INSERT_ELIM_LEMMA", "T_INSERT_NEG_REWRITELEMMA",
			"T_INSERT_POS_REWRITELEMMA", "T_CASE_DISTINCTION",
			"T_APPLY_INDUCTION", "T_INSERT_EQUATION_N", "T_DECOMPOSE",
			"T_EXECUTE_CALL", "T_CONTRACT_CALL_LEFT", "T_CALL_LEFT_N",
			"T_CALL_RIGHT_N", "T_JCALL_LEFT_N", "T_JCALL_RIGHT_N",
			"T_CHOOSE_LEFT_N", "T_CHOOSE_RIGHT_N", "T_PROC_OMEGA_LEFT_N",
			"T_PROC_OMEGA_RIGHT_N", "T_ASSIGN_LEFT_N", "T_ASSIGN_RIGHT_N",
			"T_LOOPUNWIND_LEFT_N", "T_LOOPUNWIND_RIGHT_N", "T_LOOPEXIT_LEFT_N",
			"T_LOOPEXIT_RIGHT_N", "T_SC_STEP_N", "T_SPLIT_LEFT_N",
			"T_SPLIT_RIGHT_N", "T_ALL_LEFT_N", "T_EXISTS_RIGHT_N",
			"T_IF_LEFT_N", "T_IF_RIGHT_N", "T_EXPAND_RIGHT_N",
			"T_JAVA_SECKERNEL", "T_SWITCH_TO_JAVA", "IMPLEMENTS", "OP_LOR",
			"T_INVARIANTS", "T_DECLARATIONS"};
}
