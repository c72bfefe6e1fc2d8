/*
 * Mutable set of packed colour ints that widgets read through their parent screen's theme and pass
 * straight to fill and text calls. All fields are public and non-final, so a theme is changed by
 * assigning fields. The deprecated group repeats values of the newer names, e.g. systemBlue equals
 * accent and gridColor equals panel; the dropdown reads these deprecated names.
 */
package brinerix.schlib.gui.theme;

public class Theme {
	// Multicolor
	public int accent = 0xFF4493F8;
	public int success = 0xFF3FB950;
	public int warning = 0xFFD29922;
	public int error = 0xFFF85149;
	public int muted = 0xFF848D97;
	
	// Solid Colors
	public int background = 0xFF0D1117;
	public int panel = 0xFF161B22;
	public int widget = 0xFF21262D;
	public int text = 0xFFE6EDF3;

	// Active colors
	public int border = 0xFF30363D;
	public int hover = 0xFF1C2128;
	public int active = 0xFF292E36;
	/**
	 * The top byte 0x80 makes the shadow partly transparent, unlike the 0xFF colours.
	 */
	public int shadow = 0x80010409;

	// Deprecated
	@Deprecated public int systemBlue = 0xFF4493F8;
	@Deprecated public int systemGreen = 0xFF3FB950;
	@Deprecated public int systemIndigo = 0xFF6CB6FF;
	@Deprecated public int systemOrange = 0xFFD29922;
	@Deprecated public int systemPink = 0xFFDB61A2;
	@Deprecated public int systemPurple = 0xFFBC8CFF;
	@Deprecated public int systemRed = 0xFFF85149;
	/**
	 * systemTeal holds the same value as systemBlue and accent.
	 */
	@Deprecated public int systemTeal = 0xFF4493F8;
	@Deprecated public int systemYellow = 0xFFD29922;
	@Deprecated public int systemGray = 0xFF848D97;
	@Deprecated public int controlBackgroundColor = 0xFF21262D;
	@Deprecated public int highlightColor = 0xFF30363D;
	@Deprecated public int shadowColor = 0x80010409;
	@Deprecated public int windowBackgroundColor = 0xFF0D1117;
	@Deprecated public int keyboardFocusColor = 0xFF4493F8;
	@Deprecated public int gridColor = 0xFF161B22;
	@Deprecated public int textColor = 0xFFE6EDF3;
	@Deprecated public int selectedTextColor = 0xFF4493F8;
	@Deprecated public int borderColor = 0xFF30363D;
	@Deprecated public int separatorColor = 0xFF21262D;
	@Deprecated public int hoverColor = 0xFF1C2128;
	@Deprecated public int activeColor = 0xFF292E36;
}
