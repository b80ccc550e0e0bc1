/*
 * Keeps int values in two groups of public static fields that other code reads by name. The class
 * is abstract and has no methods, so all it does is assign the values when it is first
 * initialized.
 */
package app.resources;

/** Resource ids used by this package.
 */
 public abstract class IntegerIds{
	/**
	 * The integer group rises from integerA to integerR. Its lowest value is three above
	 * integerSmallZ, so the groups do not overlap.
	 */
	public static int integerA = 2131296712;
	public static int integerB = 2131296714;
	public static int integerC = 2131296715;
	public static int integerD = 2131296719;
	public static int integerE = 2131296721;
	public static int integerF = 2131296725;
	public static int integerG = 2131296883;
	public static int integerH = 2131296895;
	public static int integerI = 2131296896;
	public static int integerJ = 2131296964;
	public static int integerK = 2131296965;
	public static int integerL = 2131296967;
	public static int integerM = 2131296968;
	public static int integerN = 2131296969;
	public static int integerO = 2131296970;
	public static int integerP = 2131296971;
	public static int integerQ = 2131296972;
	public static int integerR = 2131297012;
	/**
	 * The integerSmall group is declared after the integer group but holds lower values, rising
	 * from here to integerSmallZ. No value repeats in either group.
	 */
	public static int integerSmallA = 2131296417;
	public static int integerSmallB = 2131296431;
	public static int integerSmallC = 2131296433;
	public static int integerSmallD = 2131296447;
	public static int integerSmallE = 2131296497;
	public static int integerSmallF = 2131296498;
	public static int integerSmallG = 2131296575;
	public static int integerSmallH = 2131296611;
	public static int integerSmallI = 2131296651;
	public static int integerSmallJ = 2131296652;
	public static int integerSmallK = 2131296653;
	public static int integerSmallL = 2131296656;
	public static int integerSmallM = 2131296658;
	public static int integerSmallN = 2131296659;
	public static int integerSmallO = 2131296661;
	public static int integerSmallP = 2131296668;
	public static int integerSmallQ = 2131296696;
	public static int integerSmallR = 2131296698;
	public static int integerSmallS = 2131296699;
	public static int integerSmallT = 2131296700;
	public static int integerSmallU = 2131296702;
	public static int integerSmallV = 2131296705;
	public static int integerSmallW = 2131296706;
	public static int integerSmallX = 2131296707;
	public static int integerSmallY = 2131296708;
	/**
	 * These fields are not final, so they are not compile-time constants: a switch case label
	 * cannot use them, and callers read the current value at run time.
	 */
	public static int integerSmallZ = 2131296709;
}
