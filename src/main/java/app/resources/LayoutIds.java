/*
 * Keeps twenty-three int values, in rising order, as public static non-final fields of an abstract
 * class with no methods. Other code reads them by name.
 */
package app.resources;

/** Resource ids used by this package.
 */
 public abstract class LayoutIds{
	/**
	 * layoutA through layoutH are eight consecutive values. The rest rise with small gaps up to
	 * layoutW, and none repeats.
	 */
	public static int layoutA = 2131492943;
	public static int layoutB = 2131492944;
	public static int layoutC = 2131492945;
	public static int layoutD = 2131492946;
	public static int layoutE = 2131492947;
	public static int layoutF = 2131492948;
	public static int layoutG = 2131492949;
	public static int layoutH = 2131492950;
	public static int layoutI = 2131492988;
	public static int layoutJ = 2131492989;
	public static int layoutK = 2131492990;
	public static int layoutL = 2131492992;
	public static int layoutM = 2131492993;
	public static int layoutN = 2131492994;
	public static int layoutO = 2131493005;
	public static int layoutP = 2131493006;
	public static int layoutQ = 2131493007;
	public static int layoutR = 2131493009;
	public static int layoutS = 2131493011;
	public static int layoutT = 2131493014;
	public static int layoutU = 2131493015;
	public static int layoutV = 2131493020;
	public static int layoutW = 2131493021;
}
