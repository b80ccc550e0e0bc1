/*
 * Keeps twenty-one int values in public static fields that other code reads by name. The class is
 * abstract and has no methods, so all it does is assign these values when it is first initialized.
 */
package app.resources;

/** Resource ids used by this package.
 */
 public abstract class ArrayIds{
	/**
	 * Values rise in declaration order from here down to arrayU, and none repeats.
	 */
	public static int arrayA = 2131951946;
	public static int arrayB = 2131952580;
	public static int arrayC = 2131952582;
	public static int arrayD = 2131952584;
	public static int arrayE = 2131952585;
	public static int arrayF = 2131952586;
	public static int arrayG = 2131952589;
	public static int arrayH = 2131952590;
	public static int arrayI = 2131952704;
	public static int arrayJ = 2131952757;
	public static int arrayK = 2131952804;
	public static int arrayL = 2131952812;
	public static int arrayM = 2131952826;
	public static int arrayN = 2131952836;
	public static int arrayO = 2131952837;
	public static int arrayP = 2131952840;
	public static int arrayQ = 2131952844;
	public static int arrayR = 2131952845;
	public static int arrayS = 2131952869;
	public static int arrayT = 2131952904;
	public static int arrayU = 2131952912;
}
