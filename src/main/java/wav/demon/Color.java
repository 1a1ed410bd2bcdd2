package wav.demon;

// The sixteen chat colors, in the order of their codes 0-9 and a-f
public enum Color {
	BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
	DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE;

	// The chat code that turns the text after it this color
	@Override
	public String toString() {
		// RED, ordinal 12, gives "§c". Reordering the constants changes their codes.
		return "\u00a7" + Integer.toHexString(ordinal());
	}
}
