/*
 * Keeps int values in two groups of public static fields that other code reads by name. The class
 * is abstract and has no methods, so all it does is assign the values when it is first
 * initialized. The fields are not final, so they are not compile-time constants: they cannot be
 * switch case labels, and readers see the current value at run time.
 */
package app.resources;

/** Resource ids used by this package.
 */
 public abstract class AttrIds{
	/**
	 * The attr group rises from here through attrV. Its lowest value is one above attrSmallZ, so
	 * the two groups do not overlap.
	 */
	public static int attrA = 2130969541;
	public static int attrB = 2130969542;
	public static int attrC = 2130969546;
	public static int attrD = 2130969547;
	public static int attrE = 2130969548;
	public static int attrF = 2130969550;
	public static int attrG = 2130969554;
	public static int attrH = 2130969570;
	public static int attrI = 2130969584;
	public static int attrJ = 2130969588;
	public static int attrK = 2130969711;
	public static int attrL = 2130969722;
	public static int attrM = 2130969781;
	public static int attrN = 2130969810;
	public static int attrO = 2130969811;
	public static int attrP = 2130969813;
	public static int attrQ = 2130969814;
	public static int attrR = 2130969815;
	public static int attrS = 2130969816;
	public static int attrT = 2130969922;
	public static int attrU = 2130969956;
	public static int attrV = 2130970102;
	/**
	 * The attrSmall group is declared after the attr group but holds lower values. It rises in
	 * declaration order through attrSmallZ, and no value repeats in either group, so a new value
	 * placed outside both ranges stays distinct.
	 */
	public static int attrSmallA = 2130968640;
	public static int attrSmallB = 2130968713;
	public static int attrSmallC = 2130968800;
	public static int attrSmallD = 2130968873;
	public static int attrSmallE = 2130968889;
	public static int attrSmallF = 2130968896;
	public static int attrSmallG = 2130968964;
	public static int attrSmallH = 2130969058;
	public static int attrSmallI = 2130969059;
	public static int attrSmallJ = 2130969060;
	public static int attrSmallK = 2130969154;
	public static int attrSmallL = 2130969274;
	public static int attrSmallM = 2130969275;
	public static int attrSmallN = 2130969447;
	public static int attrSmallO = 2130969448;
	public static int attrSmallP = 2130969462;
	public static int attrSmallQ = 2130969470;
	public static int attrSmallR = 2130969473;
	public static int attrSmallS = 2130969483;
	public static int attrSmallT = 2130969490;
	public static int attrSmallU = 2130969517;
	public static int attrSmallV = 2130969532;
	public static int attrSmallW = 2130969535;
	public static int attrSmallX = 2130969536;
	public static int attrSmallY = 2130969538;
	public static int attrSmallZ = 2130969540;
}
