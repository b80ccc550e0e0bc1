package app.resources;

/** Resource ids used by this package.
 */
 public abstract class DrawableIds{
	/**
	 * Fields are not final, so any code may reassign them at runtime.
	 */
	public static int drawableA = 2130837540;
	public static int drawableB = 2130837541;
	public static int drawableC = 2130837542;
	public static int drawableD = 2130837543;
}
