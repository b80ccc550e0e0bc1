/*
 * Keeps ten int values, in rising order, as public static non-final fields of an abstract class
 * with no methods.
 */
package app.resources;

/** Resource ids used by this package.
 */
 public abstract class ColorIds{
	public static int colorA = 2131099781;
	public static int colorB = 2131099785;
	public static int colorC = 2131099786;
	public static int colorD = 2131099787;
	public static int colorE = 2131099788;
	public static int colorF = 2131100586;
	public static int colorG = 2131100641;
	public static int colorH = 2131100668;
	public static int colorI = 2131100669;
	public static int colorJ = 2131100672;
}
