/*
 * Keeps twenty-five int values as public static non-final fields of an abstract class with no
 * methods. Other code reads them by name, and they are set when the class is first initialized.
 */
package app.resources;

/** Resource ids used by this package.
 */
 public abstract class StyleIds{
	/**
	 * Values rise in declaration order. styleA sits well below the rest, and styleB through
	 * styleE, styleH through styleK and styleQ through styleW form runs of consecutive values.
	 */
	public static int styleA = 2131886127;
	public static int styleB = 2131886204;
	public static int styleC = 2131886205;
	public static int styleD = 2131886206;
	public static int styleE = 2131886207;
	public static int styleF = 2131886278;
	public static int styleG = 2131886285;
	public static int styleH = 2131886432;
	public static int styleI = 2131886433;
	public static int styleJ = 2131886434;
	public static int styleK = 2131886435;
	public static int styleL = 2131886448;
	public static int styleM = 2131886449;
	public static int styleN = 2131886454;
	public static int styleO = 2131886455;
	public static int styleP = 2131886463;
	public static int styleQ = 2131886470;
	public static int styleR = 2131886471;
	public static int styleS = 2131886472;
	public static int styleT = 2131886473;
	public static int styleU = 2131886474;
	public static int styleV = 2131886475;
	public static int styleW = 2131886476;
	public static int styleX = 2131886506;
	public static int styleY = 2131886681;
}
