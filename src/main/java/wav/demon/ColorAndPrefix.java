package wav.demon;

// What colors.json stores for each player; either part may be null
public class ColorAndPrefix {
	/**
	 * Stored in colors.json by constant name, such as "RED" or "DARK_BLUE".
	 */
	private Color color;
	private String prefix;

	public ColorAndPrefix(Color color, String prefix) {
		this.color = color;
		this.prefix = prefix;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
