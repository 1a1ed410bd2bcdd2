/*
 * Holds the messages and color names read from the language file, with each public field as a key.
 * sub fills the numbered marks of a message. getName and getColor turn a Color into its name here
 * and back again by reading the field named after that Color.
 */
package wav.demon.config;

import com.md_5.config.AnnotatedConfig;
import com.md_5.config.ConfigComment;

import wav.demon.Color;

public class Language extends AnnotatedConfig {
	@ConfigComment({"The texts sent to players; {0} and {1} stand for the values put in them", "Typed before another player's name, as in player:Steve"})
	public String player_word = "player";
	public String must_be_player = "Only a player can change their own color.";
	public String not_found = "Player {0} was not found.";
	public String not_allowed_change_own_color = "You are not allowed to change your own color.";
	public String not_allowed_change_other_color = "You are not allowed to change another player's color.";
	public String not_recognized_color = "That color is not recognized.";
	public String players_color_changed_to = "{0}'s color was changed to {1}.";
	public String your_color_changed_to = "Your color was changed to {0}.";
	public String not_allowed_color = "The color {0} is not allowed.";
	public String not_allowed_set_own_prefix = "You are not allowed to set your own prefix.";
	public String not_allowed_set_other_prefix = "You are not allowed to set another player's prefix.";
	public String prefix_change_on = "{0}'s prefix was changed to {1}.";
	public String not_recognized_prefix = "That prefix is not recognized.";
	public String not_allowed_run_command = "You are not allowed to run this command.";
	public String invalid_prefix = "{0} is not a valid prefix.";
	public String prefixes_moved = "Every player with prefix {0} now has prefix {1}.";
	public String prefixes_renamed = "Prefix {0} was renamed to {1}.";
	public String reload_complete = "{0} was reloaded.";

	// The names of the colors
	public String black = "black";
	public String dark_blue = "dark blue";
	public String dark_green = "dark green";
	public String dark_aqua = "dark aqua";
	public String dark_red = "dark red";
	public String dark_purple = "dark purple";
	public String gold = "gold";
	public String gray = "gray";
	public String dark_gray = "dark gray";
	public String blue = "blue";
	public String green = "green";
	public String aqua = "aqua";
	public String red = "red";
	public String light_purple = "light purple";
	public String yellow = "yellow";
	public String white = "white";

	// Replaces {0}, {1}, ... with the values in order
	public static String sub(String text, String... values) {
		// Each {i} is replaced everywhere it occurs, and marks with no value stay as written. For
		// example, sub("{0}'s color was changed to {1}.", "Alex", "dark blue") gives Alex's color
		// was changed to dark blue.
		for (int i = 0; i < values.length; i++) {
			text = text.replace("{" + i + "}", values[i]);
		}
		return text;
	}

	// The color's name in this language, from the field named after it
	public String getName(Color color) {
		// DARK_BLUE becomes the field dark_blue, and its value on this object is returned, dark
		// blue by default, so a language file that renames it changes the result. Every Color
		// needs a public String field of the same lowercase name; without one, getField fails and
		// an IllegalStateException is thrown.
		try {
			return (String) Language.class.getField(color.name().toLowerCase()).get(this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// The color with this name in this language, case ignored, or null
	public Color getColor(String name) {
		// Goes through Color in order, so if two colors share a name the earlier one wins. A name
		// that matches none, or null, gives null; dark blue and DARK BLUE both find DARK_BLUE.
		for (Color color : Color.values()) {
			if (getName(color).equalsIgnoreCase(name)) return color;
		}
		return null;
	}
}
