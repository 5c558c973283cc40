/*
 * Gives each of 442 symbol names a fixed short code, numbered without gaps from 0 (EOF) to 441
 * (OP_LOR), and keeps NAMES as a parallel string array whose entry at index n is the name of the
 * constant with value n. A caller holding a constant can compare or switch on it directly, and a
 * caller holding only a number can get the readable name back with NAMES[code]. Both halves are
 * static and written out by hand, so they must be edited together: adding, removing or reordering
 * a constant shifts every later value and every later NAMES index. Names that look alike are still
 * separate codes, as the comments below trace.
 */
package kiv.parser;

/**
 * Has only static members, so no instance is needed. Each constant is a static final short set
 * from a literal, which makes it a compile-time constant: Java copies the number into every class
 * that reads it when that class is compiled, so after a renumbering here, classes compiled earlier
 * keep the old numbers until they are recompiled. Because the values 0 to 441 are all distinct,
 * any set of these constants can serve together as case labels of one switch without a
 * duplicate-label error.
 */
public class Terminals {
    /**
     * Zero is also the value Java gives a short field or short array element that was never
     * assigned, so such a slot reads as EOF, and zero cannot double as a separate marker for no
     * code yet. NAMES[0] is "EOF", the first array entry.
     */
    public static final short EOF                       = 0;
    /**
     * Names that look like opening and closing partners are not kept next to each other: this one
     * is 1 while T_KLAMMER_ZU is 227, so no rule such as closing code equals opening code plus one
     * holds for this table.
     */
    public static final short T_KLAMMER_AUF             = 1;
    public static final short T_POSTFIXFCT              = 2;
    public static final short T_METHODFCT               = 3;
    /**
     * The T_KREUZR codes are not contiguous: T_KREUZR12 is 4 and T_KREUZR9 is 7, with the level 15
     * infix pair between them, and the plain T_KREUZ is 82.
     */
    public static final short T_KREUZR12                = 4;
    /**
     * Each numbered infix level gets an adjacent pair, L then R, so within a level the R code is
     * the L code plus one; this holds for all fifteen levels, from 15 at 5 and 6 down to 1 at 41
     * and 42. The step between levels is not fixed because other constants sit between some
     * levels: level 14 starts at 8 but level 13 at 10, and level 9 starts at 19 after
     * T_SORT_OR_XOV at 18. In Java an expression like T_INFIXFCTL15 + 1 has type int, so storing
     * it back in a short needs a cast.
     */
    public static final short T_INFIXFCTL15             = 5;
    public static final short T_INFIXFCTR15             = 6;
    public static final short T_KREUZR9                 = 7;
    public static final short T_INFIXFCTL14             = 8;
    public static final short T_INFIXFCTR14             = 9;
    public static final short T_INFIXFCTL13             = 10;
    public static final short T_INFIXFCTR13             = 11;
    public static final short T_INFIXFCTL12             = 12;
    public static final short T_INFIXFCTR12             = 13;
    public static final short T_INFIXFCTL11             = 14;
    public static final short T_INFIXFCTR11             = 15;
    public static final short T_INFIXFCTL10             = 16;
    public static final short T_INFIXFCTR10             = 17;
    /**
     * A code of its own, apart from T_SORT (73) and T_XOV (51); a test against either of those two
     * never matches 18.
     */
    public static final short T_SORT_OR_XOV             = 18;
    public static final short T_INFIXFCTL9              = 19;
    public static final short T_INFIXFCTR9              = 20;
    public static final short T_INFIXFCTL8              = 21;
    public static final short T_INFIXFCTR8              = 22;
    public static final short T_INFIXFCTL7              = 23;
    public static final short T_INFIXFCTR7              = 24;
    public static final short T_IMPL                    = 25;
    public static final short T_INFIXFCTL6              = 26;
    public static final short T_INFIXFCTR6              = 27;
    public static final short T_INFIXFCTL5              = 28;
    public static final short T_INFIXFCTR5              = 29;
    public static final short T_STRICH                  = 30;
    /**
     * Separate from LESS, which is 341; a test for one of these two codes does not accept the
     * other, and NAMES keeps the T_ prefix, so the two also print differently.
     */
    public static final short T_LESS                    = 31;
    public static final short T_INFIXFCTL4              = 32;
    public static final short T_INFIXFCTR4              = 33;
    public static final short T_OR                      = 34;
    public static final short T_INFIXFCTL3              = 35;
    public static final short T_INFIXFCTR3              = 36;
    public static final short T_INFIXFCTL2              = 37;
    public static final short T_INFIXFCTR2              = 38;
    /**
     * The same spread shows in other pairs whose names end in AUF and ZU: T_ECKIG_AUF is 39 and
     * T_ECKIG_ZU is 150, T_DIA_AUF 47 and T_DIA_ZU 172, T_SDIA_AUF 48 and T_SDIA_ZU 176, so the
     * distance differs per pair (111, 125 and 128). T_LGESCHW at 40 and T_RGESCHW at 111 likewise
     * sit apart.
     */
    public static final short T_ECKIG_AUF               = 39;
    public static final short T_LGESCHW                 = 40;
    public static final short T_INFIXFCTL1              = 41;
    public static final short T_INFIXFCTR1              = 42;
    public static final short T_LCEIL                   = 43;
    public static final short T_LQUINE                  = 44;
    public static final short T_LSEM                    = 45;
    public static final short T_LFLOOR                  = 46;
    public static final short T_DIA_AUF                 = 47;
    public static final short T_SDIA_AUF                = 48;
    public static final short T_STERN                   = 49;
    /**
     * Separate from PLUS, which is 177; NAMES[50] is "T_PLUS" and NAMES[177] is "PLUS", and a
     * switch must list both if it is to accept both.
     */
    public static final short T_PLUS                    = 50;
    public static final short T_XOV                     = 51;
    public static final short T_GLEICH                  = 52;
    public static final short T_FCT                     = 53;
    public static final short T_PRAEFIXFCT              = 54;
    public static final short T_PRAEFIXPRD              = 55;
    public static final short T_PRIMEDXOV               = 56;
    public static final short T_LAMBDA                  = 57;
    public static final short T_ALL                     = 58;
    public static final short T_EX                      = 59;
    public static final short T_ALWAYS                  = 60;
    public static final short T_EVENTUALLY              = 61;
    public static final short T_SNX                     = 62;
    public static final short T_WNX                     = 63;
    public static final short T_PALL                    = 64;
    public static final short T_PEX                     = 65;
    public static final short T_LASTSTEP                = 66;
    /**
     * The four T_NUM codes form the contiguous range 67 to 70, so the test 67 <= c && c <= 70
     * matches exactly these four; a constant inserted inside this range would silently widen such
     * a test.
     */
    public static final short T_NUMSTRING               = 67;
    public static final short T_NUMCHAR                 = 68;
    public static final short T_NUMINT                  = 69;
    public static final short T_NUMNAT                  = 70;
    public static final short T_TLPREFIX                = 71;
    public static final short T_BLOCKED                 = 72;
    public static final short T_SORT                    = 73;
    public static final short T_STRICHPUNKT             = 74;
    public static final short T_PROC                    = 75;
    public static final short T_SYM                     = 76;
    public static final short T_OLDXOV                  = 77;
    public static final short T_STAR                    = 78;
    public static final short T_UNTIL                   = 79;
    public static final short T_UNLESS                  = 80;
    public static final short T_XMV                     = 81;
    public static final short T_KREUZ                   = 82;
    /**
     * Separate from IF (256), T_ITLIF (90) and T_ITE (148); each of these four is its own code,
     * and matching one never matches another.
     */
    public static final short T_IF                      = 83;
    public static final short T_PATOM                   = 84;
    public static final short T_EXPRMV                  = 85;
    public static final short T_TERMMV                  = 86;
    public static final short T_SKIP                    = 87;
    public static final short T_ABORT                   = 88;
    public static final short T_PBLOCKED                = 89;
    public static final short T_ITLIF                   = 90;
    /**
     * Separate from WHILE (252) and T_ITLWHILE (155); the shared word in the names does not make
     * the values related.
     */
    public static final short T_WHILE                   = 91;
    public static final short T_LOOP                    = 92;
    public static final short T_LET                     = 93;
    public static final short T_PBREAK                  = 94;
    public static final short T_AWAIT                   = 95;
    /**
     * The T_RGESCHWOUT run from 96 to 100 is broken by T_KOMMA at 97, so it is not a clean range:
     * a test for 96 <= c <= 100 would also accept T_KOMMA. T_RGESCHWSYM is further on at 133.
     */
    public static final short T_RGESCHWOUTPRE           = 96;
    public static final short T_KOMMA                   = 97;
    public static final short T_RGESCHWOUT              = 98;
    public static final short T_RGESCHWOUTIN            = 99;
    public static final short T_RGESCHWOUTPOST          = 100;
    public static final short T_NOTGLEICH               = 101;
    public static final short T_TYPEVAR                 = 102;
    /**
     * The four T_RQUINEOUT codes run 103 to 106 in the order FCT, INFCT, PREFCT, POSTFCT, and
     * T_RCEILOUT (113 to 116), T_RFLOOROUT (117 to 120) and T_RSEMOUT (121 to 124) follow the same
     * order. The T_RGESCHWOUT block at 107 to 110 puts PREFCT first instead, so the place of a
     * suffix within a block is not uniform and cannot be found by offset.
     */
    public static final short T_RQUINEOUTFCT            = 103;
    public static final short T_RQUINEOUTINFCT          = 104;
    public static final short T_RQUINEOUTPREFCT         = 105;
    public static final short T_RQUINEOUTPOSTFCT        = 106;
    public static final short T_RGESCHWOUTPREFCT        = 107;
    public static final short T_RGESCHWOUTFCT           = 108;
    public static final short T_RGESCHWOUTINFCT         = 109;
    public static final short T_RGESCHWOUTPOSTFCT       = 110;
    public static final short T_RGESCHW                 = 111;
    /**
     * The T_RECKIGOUT codes are scattered: POSTFCT is 112, FCT is 127 and PREFCT is 138.
     */
    public static final short T_RECKIGOUTPOSTFCT        = 112;
    public static final short T_RCEILOUTFCT             = 113;
    public static final short T_RCEILOUTINFCT           = 114;
    public static final short T_RCEILOUTPREFCT          = 115;
    public static final short T_RCEILOUTPOSTFCT         = 116;
    public static final short T_RFLOOROUTFCT            = 117;
    public static final short T_RFLOOROUTINFCT          = 118;
    public static final short T_RFLOOROUTPREFCT         = 119;
    public static final short T_RFLOOROUTPOSTFCT        = 120;
    public static final short T_RSEMOUTFCT              = 121;
    public static final short T_RSEMOUTINFCT            = 122;
    public static final short T_RSEMOUTPREFCT           = 123;
    public static final short T_RSEMOUTPOSTFCT          = 124;
    /**
     * The DIA and SDIA POSTFCT codes sit together here at 125 and 126, apart from their FCT, INFCT
     * and PREFCT codes at 139 to 141 and 142 to 144.
     */
    public static final short T_RDIAOUTPOSTFCT          = 125;
    public static final short T_RSDIAOUTPOSTFCT         = 126;
    public static final short T_RECKIGOUTFCT            = 127;
    public static final short T_SUSTAINS                = 128;
    /**
     * The eight codes whose names end in SYM are contiguous from 129 to 136, so 129 <= c <= 136
     * matches exactly them; T_COMMENT follows directly at 137 and lies outside that range.
     */
    public static final short T_RCEILSYM                = 129;
    public static final short T_RFLOORSYM               = 130;
    public static final short T_RSEMSYM                 = 131;
    public static final short T_RQUINESYM               = 132;
    public static final short T_RGESCHWSYM              = 133;
    public static final short T_RECKIGSYM               = 134;
    public static final short T_RDIASYM                 = 135;
    public static final short T_RSDIASYM                = 136;
    public static final short T_COMMENT                 = 137;
    public static final short T_RECKIGOUTPREFCT         = 138;
    public static final short T_RDIAOUTFCT              = 139;
    public static final short T_RDIAOUTINFCT            = 140;
    public static final short T_RDIAOUTPREFCT           = 141;
    public static final short T_RSDIAOUTFCT             = 142;
    public static final short T_RSDIAOUTINFCT           = 143;
    public static final short T_RSDIAOUTPREFCT          = 144;
    public static final short T_WITH                    = 145;
    /**
     * Sits among the T_ prefixed constants, so the prefix does not split the value range:
     * unprefixed names such as IDENTIFIER (146) and LPAREN (151) fall between T_ names. NAMES[146]
     * is "IDENTIFIER".
     */
    public static final short IDENTIFIER                = 146;
    public static final short T_PUNKT                   = 147;
    public static final short T_ITE                     = 148;
    public static final short T_BEGIN_ANNOTATION        = 149;
    public static final short T_ECKIG_ZU                = 150;
    /**
     * The three unprefixed left and right pairs are far apart and at different distances: LPAREN
     * 151 to RPAREN 234 is 83, LBRACE 239 to RBRACE 253 is 14, and LBRACK 302 to RBRACK 329 is 27.
     */
    public static final short LPAREN                    = 151;
    public static final short T_WHEN                    = 152;
    public static final short T_PL_AUF                  = 153;
    public static final short T_CHOOSE                  = 154;
    public static final short T_ITLWHILE                = 155;
    public static final short T_FORALL                  = 156;
    public static final short T_PRIME                   = 157;
    public static final short T_DPRIME                  = 158;
    public static final short T_DOPPELPUNKT             = 159;
    public static final short T_ASSIGN                  = 160;
    public static final short T_PARLABEL                = 161;
    /**
     * BOOLEAN through DOUBLE fill 162 to 169 in a row. BACKQUOTE at 170 lies between DOUBLE and
     * VOID (171), so a range test that stops at 169 leaves VOID out, and one that reaches 171
     * takes in BACKQUOTE.
     */
    public static final short BOOLEAN                   = 162;
    public static final short BYTE                      = 163;
    public static final short SHORT                     = 164;
    public static final short INT                       = 165;
    public static final short LONG                      = 166;
    public static final short CHAR                      = 167;
    public static final short FLOAT                     = 168;
    public static final short DOUBLE                    = 169;
    public static final short BACKQUOTE                 = 170;
    public static final short VOID                      = 171;
    public static final short T_DIA_ZU                  = 172;
    public static final short NEW                       = 173;
    public static final short THIS                      = 174;
    public static final short SUPER                     = 175;
    public static final short T_SDIA_ZU                 = 176;
    public static final short PLUS                      = 177;
    public static final short MINUS                     = 178;
    public static final short LITERAL                   = 179;
    public static final short TILDE                     = 180;
    public static final short EXCL                      = 181;
    public static final short OP_INC                    = 182;
    public static final short OP_DEC                    = 183;
    public static final short T_IN                      = 184;
    public static final short T_DDOPPELPUNKT            = 185;
    public static final short T_DSTRICH                 = 186;
    /**
     * Heads a run from 187 to 195: for each of the suffixes L, R, LB and RB the T_IPAR form comes
     * first and the T_NFIPAR form is one higher, so T_IPARL 188 pairs with T_NFIPARL 189 and
     * T_IPARRB 194 with T_NFIPARRB 195.
     */
    public static final short T_NFIPAR                  = 187;
    public static final short T_IPARL                   = 188;
    public static final short T_NFIPARL                 = 189;
    public static final short T_IPARR                   = 190;
    public static final short T_NFIPARR                 = 191;
    public static final short T_IPARLB                  = 192;
    public static final short T_NFIPARLB                = 193;
    public static final short T_IPARRB                  = 194;
    public static final short T_NFIPARRB                = 195;
    /**
     * Separate from DO, which is 254; the two differ only by the prefix in NAMES.
     */
    public static final short T_DO                      = 196;
    public static final short T_RPAR                    = 197;
    public static final short T_SPAR                    = 198;
    public static final short T_APAR                    = 199;
    public static final short T_USING                   = 200;
    public static final short T_VARIABLES               = 201;
    public static final short T_SORTS                   = 202;
    public static final short T_END                     = 203;
    public static final short T_THEN                    = 204;
    /**
     * Separate from ELSE, which is 274; T_THEN sits just before at 204.
     */
    public static final short T_ELSE                    = 205;
    public static final short T_PATTERN                 = 206;
    public static final short T_INDUCTION               = 207;
    public static final short T_TARGET                  = 208;
    public static final short T_INDETERMINISTIC         = 209;
    public static final short T_RULE                    = 210;
    public static final short T_PROCEDURES              = 211;
    public static final short T_EXPORT                  = 212;
    /**
     * Separate from IMPORT, which is 324; T_EXPORT sits just before at 212.
     */
    public static final short T_IMPORT                  = 213;
    public static final short T_NONFUNCTIONAL           = 214;
    public static final short T_TIMES                   = 215;
    public static final short T_MORPHISM                = 216;
    public static final short T_EQUALITY                = 217;
    public static final short T_CONSTANTS               = 218;
    public static final short T_FUNCTIONS               = 219;
    public static final short T_PREDICATES              = 220;
    public static final short T_MODULE                  = 221;
    public static final short T_FORBIDDEN               = 222;
    public static final short T_RESTRICTION             = 223;
    public static final short T_LEMMAS                  = 224;
    public static final short T_SIGNATURE               = 225;
    public static final short T_WEAKENING               = 226;
    /**
     * This is 227 and T_KLAMMER_AUF is 1, so the gap of 226 comes only from position in the list.
     */
    public static final short T_KLAMMER_ZU              = 227;
    public static final short SEMI                      = 228;
    public static final short T_RENAME                  = 229;
    public static final short T_ACTUALIZE               = 230;
    public static final short T_PROGMV                  = 231;
    public static final short T_PARASGMV                = 232;
    public static final short T_SPECIFICATION           = 233;
    public static final short RPAREN                    = 234;
    public static final short T_INSTANTIATE             = 235;
    public static final short T_ENRICH                  = 236;
    public static final short T_RULE_SPECIFICATION      = 237;
    public static final short T_PARAMETER               = 238;
    public static final short LBRACE                    = 239;
    public static final short T_CHOOSE_ASSIGN_RANDOM    = 240;
    public static final short T_CHOOSE_ASSIGN           = 241;
    public static final short DOT                       = 242;
    public static final short SYNCHRONIZED              = 243;
    public static final short OP_DIM                    = 244;
    public static final short T_DECLARATIONS            = 245;
    public static final short T_AXIOMS                  = 246;
    public static final short T_THEOREMS                = 247;
    public static final short DOCCOMMENT                = 248;
    public static final short FINAL                     = 249;
    public static final short T_USEDFOR                 = 250;
    public static final short T_REMARK                  = 251;
    public static final short WHILE                     = 252;
    public static final short RBRACE                    = 253;
    public static final short DO                        = 254;
    public static final short FOR                       = 255;
    public static final short IF                        = 256;
    /**
     * Separate from T_ASSERT, which is 385.
     */
    public static final short ASSERT                    = 257;
    public static final short SWITCH                    = 258;
    public static final short BREAK                     = 259;
    public static final short CONTINUE                  = 260;
    public static final short RETURN                    = 261;
    public static final short THROW                     = 262;
    public static final short TRY                       = 263;
    public static final short CLASS                     = 264;
    public static final short PRIVATE                   = 265;
    public static final short ABSTRACT                  = 266;
    public static final short PUBLIC                    = 267;
    public static final short PROTECTED                 = 268;
    public static final short STATIC                    = 269;
    public static final short STRICTFP                  = 270;
    public static final short TRANSIENT                 = 271;
    public static final short VOLATILE                  = 272;
    public static final short NATIVE                    = 273;
    public static final short ELSE                      = 274;
    public static final short T_VLMV                    = 275;
    /**
     * This pair puts RIGHT before LEFT (276, 277), the opposite of the infix L and R pairs and of
     * the LEFT_N and RIGHT_N pairs, so the order within a pair has to be checked per family.
     * T_PRIO_0 is far away at 355.
     */
    public static final short T_PRIO_N_RIGHT            = 276;
    public static final short T_PRIO_N_LEFT             = 277;
    public static final short COMMA                     = 278;
    public static final short T_SEQUENT                 = 279;
    /**
     * The run 280 to 285 holds T_ASM_REFINEMENT and five names ending in SPECIFICATION, but their
     * T_END_ partners are spread out: T_END_ASM_SPECIFICATION is 300 (20 higher),
     * T_END_DATA_ASM_SPECIFICATION is 305 (22 higher) and T_END_ASM_REFINEMENT is 377, so an end
     * code cannot be derived from a start code by a fixed offset. T_SPECIFICATION (233) lies
     * outside this run.
     */
    public static final short T_ASM_SPECIFICATION       = 280;
    public static final short T_ASM_REFINEMENT          = 281;
    public static final short T_GENERIC_SPECIFICATION   = 282;
    public static final short T_DATA_ASM_SPECIFICATION  = 283;
    public static final short T_GENERIC_DATA_SPECIFICATION = 284;
    public static final short T_DATA_SPECIFICATION      = 285;
    public static final short EQ                        = 286;
    public static final short COLON                     = 287;
    public static final short T_BY_MAPPING              = 288;
    /**
     * The eleven ASS_ codes are contiguous from 289 to 299, so 289 <= c <= 299 matches exactly
     * them; T_END_ASM_SPECIFICATION follows directly at 300.
     */
    public static final short ASS_MUL                   = 289;
    public static final short ASS_DIV                   = 290;
    public static final short ASS_MOD                   = 291;
    public static final short ASS_ADD                   = 292;
    public static final short ASS_SUB                   = 293;
    public static final short ASS_SHL                   = 294;
    public static final short ASS_SHR                   = 295;
    public static final short ASS_SHRR                  = 296;
    public static final short ASS_AND                   = 297;
    public static final short ASS_XOR                   = 298;
    public static final short ASS_OR                    = 299;
    public static final short T_END_ASM_SPECIFICATION   = 300;
    public static final short T_ABSTRACTION_RELATION    = 301;
    public static final short LBRACK                    = 302;
    public static final short INTERFACE                 = 303;
    public static final short T_STATE_VARIABLES         = 304;
    public static final short T_END_DATA_ASM_SPECIFICATION = 305;
    public static final short CATCH                     = 306;
    public static final short T_JAVA_FILE               = 307;
    public static final short T_JAVA_API                = 308;
    public static final short T_JAVA_ENV                = 309;
    public static final short T_JAVA_CLASSES            = 310;
    public static final short SLASH                     = 311;
    public static final short THROWS                    = 312;
    /**
     * OP_SHL, OP_SHR and OP_SHRR (313 to 315) lie exactly 19 above ASS_SHL, ASS_SHR and ASS_SHRR
     * (294 to 296), but that offset holds only for these three: MULT is 319 while ASS_MUL is 289,
     * a gap of 30.
     */
    public static final short OP_SHL                    = 313;
    public static final short OP_SHR                    = 314;
    public static final short OP_SHRR                   = 315;
    public static final short T_BY_MORPHISM             = 316;
    public static final short T_FLEXIBLE                = 317;
    public static final short T_END_ANNOTATION          = 318;
    public static final short MULT                      = 319;
    public static final short T_PARTIAL                 = 320;
    public static final short T_FRAGEZEICHEN            = 321;
    public static final short T_FLMV                    = 322;
    public static final short T_WFBOUND                 = 323;
    public static final short IMPORT                    = 324;
    public static final short T_DATA_TYPES              = 325;
    public static final short PACKAGE                   = 326;
    public static final short CASE                      = 327;
    public static final short DEFAULT                   = 328;
    public static final short RBRACK                    = 329;
    public static final short T_ERROR                   = 330;
    public static final short T_END_RULE_SPEC           = 331;
    public static final short T_RULES                   = 332;
    public static final short T_ORDER_PREDICATES        = 333;
    public static final short T_SIZE_FUNCTIONS          = 334;
    /**
     * T_LEFT_N and T_RIGHT_N are adjacent, LEFT first, at 335 and 336.
     */
    public static final short T_LEFT_N                  = 335;
    public static final short T_RIGHT_N                 = 336;
    public static final short T_FROM_SPECIFICATION      = 337;
    public static final short T_JAVA_OPTIONS            = 338;
    public static final short FINALLY                   = 339;
    public static final short PERCENT                   = 340;
    /**
     * LESS, GRT, OP_LE and OP_GE are contiguous from 341 to 344; OP_EQ and OP_NE are at 368 and
     * 369, outside that run.
     */
    public static final short LESS                      = 341;
    public static final short GRT                       = 342;
    public static final short OP_LE                     = 343;
    public static final short OP_GE                     = 344;
    public static final short INSTANCEOF                = 345;
    public static final short T_STRUCTBOUND             = 346;
    public static final short T_REMOVINGAUXILIARY       = 347;
    public static final short T_END_GENERIC             = 348;
    public static final short T_IFNONE                  = 349;
    public static final short T_GENERATED_BY            = 350;
    public static final short T_FREELY_GENERATED_BY     = 351;
    public static final short T_END_ENRICH              = 352;
    public static final short T_END_GENERIC_DATA_SPECIFICATION = 353;
    public static final short T_END_MORPHISM            = 354;
    public static final short T_PRIO_0                  = 355;
    public static final short T_END_SPECIFICATION       = 356;
    public static final short T_END_DATA_SPECIFICATION  = 357;
    public static final short T_JAVA_MEMBER_DECLARATIONS = 358;
    public static final short T_PATTERNS                = 359;
    public static final short T_USER_INPUT              = 360;
    public static final short T_VDLMV                   = 361;
    public static final short T_PARTIAL_FUNCTIONS       = 362;
    public static final short T_PARTIAL_PREDICATES      = 363;
    public static final short T_RULE_OPS                = 364;
    public static final short T_AND_DISCARD             = 365;
    public static final short T_JAVA_MAPPING            = 366;
    public static final short EXTENDS                   = 367;
    /**
     * OP_EQ through OP_LAND fill 368 to 373, but OP_LOR is 441, the last code in the table, so a
     * test on the range 368 to 373 never covers OP_LOR.
     */
    public static final short OP_EQ                     = 368;
    public static final short OP_NE                     = 369;
    public static final short AMPER                     = 370;
    public static final short CIRC                      = 371;
    public static final short MID                       = 372;
    public static final short OP_LAND                   = 373;
    public static final short T_INITIAL_STATE           = 374;
    public static final short T_FINAL_STATE             = 375;
    public static final short T_ASM_RULE                = 376;
    public static final short T_END_ASM_REFINEMENT      = 377;
    public static final short T_END_INSTANTIATE         = 378;
    public static final short T_END_MODULE              = 379;
    public static final short T_INVARIANT               = 380;
    public static final short T_INITIALIZATION_PROCEDURE = 381;
    public static final short T_CRASH_PREDICATE         = 382;
    public static final short T_WITH_CRASH_NEUTRALITY   = 383;
    public static final short T_RECOVERY_PROCEDURE      = 384;
    public static final short T_ASSERT                  = 385;
    public static final short T_CALL                    = 386;
    public static final short T_USE_CONTRACT            = 387;
    public static final short T_INPUT_VARIABLES         = 388;
    public static final short T_SYNC_PREDICATE          = 389;
    public static final short T_INTRODUCING_SYNC_PREDICATE = 390;
    public static final short T_PRECONDITION            = 391;
    public static final short T_POSTCONDITION           = 392;
    /**
     * The five T_APPLYRULE codes are contiguous from 393 to 397, and QUES follows directly at 398.
     */
    public static final short T_APPLYRULE_1             = 393;
    public static final short T_APPLYRULE_11            = 394;
    public static final short T_APPLYRULE_ONCE          = 395;
    public static final short T_APPLYRULE_UNIQUE        = 396;
    public static final short T_APPLYRULE_ALWAYS        = 397;
    public static final short QUES                      = 398;
    public static final short T_RAW_EXPR                = 399;
    public static final short T_PARSER_ABBREVIATIONS    = 400;
    public static final short T_END_SIGNATURE           = 401;
    public static final short T_INVARIANTS              = 402;
    /**
     * The T_INSERT codes are not contiguous: 403, 406, 407, 408, 409, with T_INSERT_EQUATION_N at
     * 412, since T_CUT_FORMULA, T_STRUCTURAL_INDUCTION, T_CASE_DISTINCTION and T_APPLY_INDUCTION
     * sit in between.
     */
    public static final short T_INSERT_LEMMA            = 403;
    public static final short T_CUT_FORMULA             = 404;
    public static final short T_STRUCTURAL_INDUCTION    = 405;
    public static final short T_INSERT_SPECLEMMA        = 406;
    public static final short T_INSERT_ELIM_LEMMA       = 407;
    public static final short T_INSERT_NEG_REWRITELEMMA = 408;
    public static final short T_INSERT_POS_REWRITELEMMA = 409;
    public static final short T_CASE_DISTINCTION        = 410;
    public static final short T_APPLY_INDUCTION         = 411;
    public static final short T_INSERT_EQUATION_N       = 412;
    public static final short T_DECOMPOSE               = 413;
    public static final short T_EXECUTE_CALL            = 414;
    public static final short T_CONTRACT_CALL_LEFT      = 415;
    /**
     * From here the LEFT_N and RIGHT_N codes that share a stem come in adjacent pairs, LEFT first,
     * so RIGHT is LEFT plus one for CALL (416, 417), JCALL, CHOOSE, PROC_OMEGA, ASSIGN,
     * LOOPUNWIND, LOOPEXIT, SPLIT and IF (435, 436). T_SC_STEP_N (430) and T_EXPAND_RIGHT_N (437)
     * stand alone, T_CONTRACT_CALL_LEFT (415) has no _N suffix, and T_ALL_LEFT_N (433) is followed
     * by T_EXISTS_RIGHT_N (434), which has a different stem.
     */
    public static final short T_CALL_LEFT_N             = 416;
    public static final short T_CALL_RIGHT_N            = 417;
    public static final short T_JCALL_LEFT_N            = 418;
    public static final short T_JCALL_RIGHT_N           = 419;
    public static final short T_CHOOSE_LEFT_N           = 420;
    public static final short T_CHOOSE_RIGHT_N          = 421;
    public static final short T_PROC_OMEGA_LEFT_N       = 422;
    public static final short T_PROC_OMEGA_RIGHT_N      = 423;
    public static final short T_ASSIGN_LEFT_N           = 424;
    public static final short T_ASSIGN_RIGHT_N          = 425;
    public static final short T_LOOPUNWIND_LEFT_N       = 426;
    public static final short T_LOOPUNWIND_RIGHT_N      = 427;
    public static final short T_LOOPEXIT_LEFT_N         = 428;
    public static final short T_LOOPEXIT_RIGHT_N        = 429;
    public static final short T_SC_STEP_N               = 430;
    public static final short T_SPLIT_LEFT_N            = 431;
    public static final short T_SPLIT_RIGHT_N           = 432;
    public static final short T_ALL_LEFT_N              = 433;
    public static final short T_EXISTS_RIGHT_N          = 434;
    public static final short T_IF_LEFT_N               = 435;
    public static final short T_IF_RIGHT_N              = 436;
    public static final short T_EXPAND_RIGHT_N          = 437;
    public static final short T_JAVA_SECKERNEL          = 438;
    public static final short T_SWITCH_TO_JAVA          = 439;
    public static final short IMPLEMENTS                = 440;
    /**
     * Highest code. NAMES has 442 entries, one more than this value, so valid indexes run from 0
     * to 441, and NAMES[c] throws ArrayIndexOutOfBoundsException for any c outside that range,
     * negative values included. A constant added after this one takes 442, and its name must go in
     * as the last NAMES entry; the short type leaves room up to 32767.
     */
    public static final short OP_LOR                    = 441;

    /**
     * Entries are listed in value order, not alphabetically, and index n holds the exact
     * identifier text of the constant with value n: NAMES[146] is "IDENTIFIER" and NAMES[441] is
     * "OP_LOR". The array is built from string literals rather than from the constants, so nothing
     * ties the two together. A constant inserted without its string at the same position shifts
     * every later lookup by one, and NAMES[147] would then name the wrong code. A short code
     * widens to int when used as the index, so no cast is needed.
     */
    public final static String[] NAMES = {
            "EOF",
            "T_KLAMMER_AUF",
            "T_POSTFIXFCT",
            "T_METHODFCT",
            "T_KREUZR12",
            "T_INFIXFCTL15",
            "T_INFIXFCTR15",
            "T_KREUZR9",
            "T_INFIXFCTL14",
            "T_INFIXFCTR14",
            "T_INFIXFCTL13",
            "T_INFIXFCTR13",
            "T_INFIXFCTL12",
            "T_INFIXFCTR12",
            "T_INFIXFCTL11",
            "T_INFIXFCTR11",
            "T_INFIXFCTL10",
            "T_INFIXFCTR10",
            "T_SORT_OR_XOV",
            "T_INFIXFCTL9",
            "T_INFIXFCTR9",
            "T_INFIXFCTL8",
            "T_INFIXFCTR8",
            "T_INFIXFCTL7",
            "T_INFIXFCTR7",
            "T_IMPL",
            "T_INFIXFCTL6",
            "T_INFIXFCTR6",
            "T_INFIXFCTL5",
            "T_INFIXFCTR5",
            "T_STRICH",
            "T_LESS",
            "T_INFIXFCTL4",
            "T_INFIXFCTR4",
            "T_OR",
            "T_INFIXFCTL3",
            "T_INFIXFCTR3",
            "T_INFIXFCTL2",
            "T_INFIXFCTR2",
            "T_ECKIG_AUF",
            "T_LGESCHW",
            "T_INFIXFCTL1",
            "T_INFIXFCTR1",
            "T_LCEIL",
            "T_LQUINE",
            "T_LSEM",
            "T_LFLOOR",
            "T_DIA_AUF",
            "T_SDIA_AUF",
            "T_STERN",
            "T_PLUS",
            "T_XOV",
            "T_GLEICH",
            "T_FCT",
            "T_PRAEFIXFCT",
            "T_PRAEFIXPRD",
            "T_PRIMEDXOV",
            "T_LAMBDA",
            "T_ALL",
            "T_EX",
            "T_ALWAYS",
            "T_EVENTUALLY",
            "T_SNX",
            "T_WNX",
            "T_PALL",
            "T_PEX",
            "T_LASTSTEP",
            "T_NUMSTRING",
            "T_NUMCHAR",
            "T_NUMINT",
            "T_NUMNAT",
            "T_TLPREFIX",
            "T_BLOCKED",
            "T_SORT",
            "T_STRICHPUNKT",
            "T_PROC",
            "T_SYM",
            "T_OLDXOV",
            "T_STAR",
            "T_UNTIL",
            "T_UNLESS",
            "T_XMV",
            "T_KREUZ",
            "T_IF",
            "T_PATOM",
            "T_EXPRMV",
            "T_TERMMV",
            "T_SKIP",
            "T_ABORT",
            "T_PBLOCKED",
            "T_ITLIF",
            "T_WHILE",
            "T_LOOP",
            "T_LET",
            "T_PBREAK",
            "T_AWAIT",
            "T_RGESCHWOUTPRE",
            "T_KOMMA",
            "T_RGESCHWOUT",
            "T_RGESCHWOUTIN",
            "T_RGESCHWOUTPOST",
            "T_NOTGLEICH",
            "T_TYPEVAR",
            "T_RQUINEOUTFCT",
            "T_RQUINEOUTINFCT",
            "T_RQUINEOUTPREFCT",
            "T_RQUINEOUTPOSTFCT",
            "T_RGESCHWOUTPREFCT",
            "T_RGESCHWOUTFCT",
            "T_RGESCHWOUTINFCT",
            "T_RGESCHWOUTPOSTFCT",
            "T_RGESCHW",
            "T_RECKIGOUTPOSTFCT",
            "T_RCEILOUTFCT",
            "T_RCEILOUTINFCT",
            "T_RCEILOUTPREFCT",
            "T_RCEILOUTPOSTFCT",
            "T_RFLOOROUTFCT",
            "T_RFLOOROUTINFCT",
            "T_RFLOOROUTPREFCT",
            "T_RFLOOROUTPOSTFCT",
            "T_RSEMOUTFCT",
            "T_RSEMOUTINFCT",
            "T_RSEMOUTPREFCT",
            "T_RSEMOUTPOSTFCT",
            "T_RDIAOUTPOSTFCT",
            "T_RSDIAOUTPOSTFCT",
            "T_RECKIGOUTFCT",
            "T_SUSTAINS",
            "T_RCEILSYM",
            "T_RFLOORSYM",
            "T_RSEMSYM",
            "T_RQUINESYM",
            "T_RGESCHWSYM",
            "T_RECKIGSYM",
            "T_RDIASYM",
            "T_RSDIASYM",
            "T_COMMENT",
            "T_RECKIGOUTPREFCT",
            "T_RDIAOUTFCT",
            "T_RDIAOUTINFCT",
            "T_RDIAOUTPREFCT",
            "T_RSDIAOUTFCT",
            "T_RSDIAOUTINFCT",
            "T_RSDIAOUTPREFCT",
            "T_WITH",
            "IDENTIFIER",
            "T_PUNKT",
            "T_ITE",
            "T_BEGIN_ANNOTATION",
            "T_ECKIG_ZU",
            "LPAREN",
            "T_WHEN",
            "T_PL_AUF",
            "T_CHOOSE",
            "T_ITLWHILE",
            "T_FORALL",
            "T_PRIME",
            "T_DPRIME",
            "T_DOPPELPUNKT",
            "T_ASSIGN",
            "T_PARLABEL",
            "BOOLEAN",
            "BYTE",
            "SHORT",
            "INT",
            "LONG",
            "CHAR",
            "FLOAT",
            "DOUBLE",
            "BACKQUOTE",
            "VOID",
            "T_DIA_ZU",
            "NEW",
            "THIS",
            "SUPER",
            "T_SDIA_ZU",
            "PLUS",
            "MINUS",
            "LITERAL",
            "TILDE",
            "EXCL",
            "OP_INC",
            "OP_DEC",
            "T_IN",
            "T_DDOPPELPUNKT",
            "T_DSTRICH",
            "T_NFIPAR",
            "T_IPARL",
            "T_NFIPARL",
            "T_IPARR",
            "T_NFIPARR",
            "T_IPARLB",
            "T_NFIPARLB",
            "T_IPARRB",
            "T_NFIPARRB",
            "T_DO",
            "T_RPAR",
            "T_SPAR",
            "T_APAR",
            "T_USING",
            "T_VARIABLES",
            "T_SORTS",
            "T_END",
            "T_THEN",
            "T_ELSE",
            "T_PATTERN",
            "T_INDUCTION",
            "T_TARGET",
            "T_INDETERMINISTIC",
            "T_RULE",
            "T_PROCEDURES",
            "T_EXPORT",
            "T_IMPORT",
            "T_NONFUNCTIONAL",
            "T_TIMES",
            "T_MORPHISM",
            "T_EQUALITY",
            "T_CONSTANTS",
            "T_FUNCTIONS",
            "T_PREDICATES",
            "T_MODULE",
            "T_FORBIDDEN",
            "T_RESTRICTION",
            "T_LEMMAS",
            "T_SIGNATURE",
            "T_WEAKENING",
            "T_KLAMMER_ZU",
            "SEMI",
            "T_RENAME",
            "T_ACTUALIZE",
            "T_PROGMV",
            "T_PARASGMV",
            "T_SPECIFICATION",
            "RPAREN",
            "T_INSTANTIATE",
            "T_ENRICH",
            "T_RULE_SPECIFICATION",
            "T_PARAMETER",
            "LBRACE",
            "T_CHOOSE_ASSIGN_RANDOM",
            "T_CHOOSE_ASSIGN",
            "DOT",
            "SYNCHRONIZED",
            "OP_DIM",
            "T_DECLARATIONS",
            "T_AXIOMS",
            "T_THEOREMS",
            "DOCCOMMENT",
            "FINAL",
            "T_USEDFOR",
            "T_REMARK",
            "WHILE",
            "RBRACE",
            "DO",
            "FOR",
            "IF",
            "ASSERT",
            "SWITCH",
            "BREAK",
            "CONTINUE",
            "RETURN",
            "THROW",
            "TRY",
            "CLASS",
            "PRIVATE",
            "ABSTRACT",
            "PUBLIC",
            "PROTECTED",
            "STATIC",
            "STRICTFP",
            "TRANSIENT",
            "VOLATILE",
            "NATIVE",
            "ELSE",
            "T_VLMV",
            "T_PRIO_N_RIGHT",
            "T_PRIO_N_LEFT",
            "COMMA",
            "T_SEQUENT",
            "T_ASM_SPECIFICATION",
            "T_ASM_REFINEMENT",
            "T_GENERIC_SPECIFICATION",
            "T_DATA_ASM_SPECIFICATION",
            "T_GENERIC_DATA_SPECIFICATION",
            "T_DATA_SPECIFICATION",
            "EQ",
            "COLON",
            "T_BY_MAPPING",
            "ASS_MUL",
            "ASS_DIV",
            "ASS_MOD",
            "ASS_ADD",
            "ASS_SUB",
            "ASS_SHL",
            "ASS_SHR",
            "ASS_SHRR",
            "ASS_AND",
            "ASS_XOR",
            "ASS_OR",
            "T_END_ASM_SPECIFICATION",
            "T_ABSTRACTION_RELATION",
            "LBRACK",
            "INTERFACE",
            "T_STATE_VARIABLES",
            "T_END_DATA_ASM_SPECIFICATION",
            "CATCH",
            "T_JAVA_FILE",
            "T_JAVA_API",
            "T_JAVA_ENV",
            "T_JAVA_CLASSES",
            "SLASH",
            "THROWS",
            "OP_SHL",
            "OP_SHR",
            "OP_SHRR",
            "T_BY_MORPHISM",
            "T_FLEXIBLE",
            "T_END_ANNOTATION",
            "MULT",
            "T_PARTIAL",
            "T_FRAGEZEICHEN",
            "T_FLMV",
            "T_WFBOUND",
            "IMPORT",
            "T_DATA_TYPES",
            "PACKAGE",
            "CASE",
            "DEFAULT",
            "RBRACK",
            "T_ERROR",
            "T_END_RULE_SPEC",
            "T_RULES",
            "T_ORDER_PREDICATES",
            "T_SIZE_FUNCTIONS",
            "T_LEFT_N",
            "T_RIGHT_N",
            "T_FROM_SPECIFICATION",
            "T_JAVA_OPTIONS",
            "FINALLY",
            "PERCENT",
            "LESS",
            "GRT",
            "OP_LE",
            "OP_GE",
            "INSTANCEOF",
            "T_STRUCTBOUND",
            "T_REMOVINGAUXILIARY",
            "T_END_GENERIC",
            "T_IFNONE",
            "T_GENERATED_BY",
            "T_FREELY_GENERATED_BY",
            "T_END_ENRICH",
            "T_END_GENERIC_DATA_SPECIFICATION",
            "T_END_MORPHISM",
            "T_PRIO_0",
            "T_END_SPECIFICATION",
            "T_END_DATA_SPECIFICATION",
            "T_JAVA_MEMBER_DECLARATIONS",
            "T_PATTERNS",
            "T_USER_INPUT",
            "T_VDLMV",
            "T_PARTIAL_FUNCTIONS",
            "T_PARTIAL_PREDICATES",
            "T_RULE_OPS",
            "T_AND_DISCARD",
            "T_JAVA_MAPPING",
            "EXTENDS",
            "OP_EQ",
            "OP_NE",
            "AMPER",
            "CIRC",
            "MID",
            "OP_LAND",
            "T_INITIAL_STATE",
            "T_FINAL_STATE",
            "T_ASM_RULE",
            "T_END_ASM_REFINEMENT",
            "T_END_INSTANTIATE",
            "T_END_MODULE",
            "T_INVARIANT",
            "T_INITIALIZATION_PROCEDURE",
            "T_CRASH_PREDICATE",
            "T_WITH_CRASH_NEUTRALITY",
            "T_RECOVERY_PROCEDURE",
            "T_ASSERT",
            "T_CALL",
            "T_USE_CONTRACT",
            "T_INPUT_VARIABLES",
            "T_SYNC_PREDICATE",
            "T_INTRODUCING_SYNC_PREDICATE",
            "T_PRECONDITION",
            "T_POSTCONDITION",
            "T_APPLYRULE_1",
            "T_APPLYRULE_11",
            "T_APPLYRULE_ONCE",
            "T_APPLYRULE_UNIQUE",
            "T_APPLYRULE_ALWAYS",
            "QUES",
            "T_RAW_EXPR",
            "T_PARSER_ABBREVIATIONS",
            "T_END_SIGNATURE",
            "T_INVARIANTS",
            "T_INSERT_LEMMA",
            "T_CUT_FORMULA",
            "T_STRUCTURAL_INDUCTION",
            "T_INSERT_SPECLEMMA",
            "T_INSERT_ELIM_LEMMA",
            "T_INSERT_NEG_REWRITELEMMA",
            "T_INSERT_POS_REWRITELEMMA",
            "T_CASE_DISTINCTION",
            "T_APPLY_INDUCTION",
            "T_INSERT_EQUATION_N",
            "T_DECOMPOSE",
            "T_EXECUTE_CALL",
            "T_CONTRACT_CALL_LEFT",
            "T_CALL_LEFT_N",
            "T_CALL_RIGHT_N",
            "T_JCALL_LEFT_N",
            "T_JCALL_RIGHT_N",
            "T_CHOOSE_LEFT_N",
            "T_CHOOSE_RIGHT_N",
            "T_PROC_OMEGA_LEFT_N",
            "T_PROC_OMEGA_RIGHT_N",
            "T_ASSIGN_LEFT_N",
            "T_ASSIGN_RIGHT_N",
            "T_LOOPUNWIND_LEFT_N",
            "T_LOOPUNWIND_RIGHT_N",
            "T_LOOPEXIT_LEFT_N",
            "T_LOOPEXIT_RIGHT_N",
            "T_SC_STEP_N",
            "T_SPLIT_LEFT_N",
            "T_SPLIT_RIGHT_N",
            "T_ALL_LEFT_N",
            "T_EXISTS_RIGHT_N",
            "T_IF_LEFT_N",
            "T_IF_RIGHT_N",
            "T_EXPAND_RIGHT_N",
            "T_JAVA_SECKERNEL",
            "T_SWITCH_TO_JAVA",
            "IMPLEMENTS",
            "OP_LOR"
    };
}
