/*
 * Holds the settings kept in config.yml with their defaults. Each public field is a key, and each
 * nested class is a group of keys under its field's name. A file that names only some keys keeps
 * the rest as written here, and the saved file lists every key.
 */
package wav.demon.config;

import java.util.LinkedHashMap;
import java.util.Map;

import com.md_5.config.AnnotatedConfig;
import com.md_5.config.ConfigComment;

import wav.demon.Color;

public class Config extends AnnotatedConfig {
	@ConfigComment("The language file in this folder; english.yml is used when it is missing")
	public String language = "english.yml";
	@ConfigComment("The color of prefixes, one of the names under colors")
	public String prefixColor = "gray";
	public boolean changeChatName = true;
	public boolean changeListName = true;
	@ConfigComment("Shows colors and prefixes on name tags; it turns changeListName off")
	public boolean changeTagName = false;
	public boolean opsAutomaticallyPrefixed = false;
	/**
	 * Names a key of prefixes.list, as setPrefixForNewPlayer.prefixName does; the defaults op and
	 * new are the two keys that list starts with.
	 */
	public String prefixToGiveOps = "op";
	public boolean randomColorOnFirstJoin = false;
	public NewPlayerPrefix setPrefixForNewPlayer = new NewPlayerPrefix();
	@ConfigComment("The colors players may take")
	public Map<String, Boolean> colors = new LinkedHashMap<>();
	public Prefixes prefixes = new Prefixes();
	@ConfigComment({"Who may run each command: \"player\" lets every player, any other value ops only;",
			"self is for one's own name, any for another player's"})
	public Permissions permissions = new Permissions();

	{
		// Fills colors with all sixteen Color names in lowercase, each enabled, in Color order. A
		// lowercase name such as dark_blue matches the Language field that holds its name. A
		// colors group in config.yml takes this map's place whole, so a color not named there is
		// not offered.
		for (Color color : Color.values()) colors.put(color.name().toLowerCase(), true);
	}

	public static class NewPlayerPrefix {
		public boolean enable = false;
		public String prefixName = "new";
		/**
		 * For example, 2h is 2 × 3,600,000 = 7,200,000 ms, the gap the tests check between a join
		 * and the stored expiry.
		 */
		@ConfigComment("How long a new player keeps the prefix: a whole number followed by s, m, h, d or w")
		public String period = "1w";
	}

	public static class Prefixes {
		@ConfigComment("Each prefix's key, used in commands, and the text shown before the name")
		public Map<String, String> list = new LinkedHashMap<>();

		{
			// The trailing space keeps the prefix off the name, as in [Op] Steve.
			list.put("op", "[Op] ");
			list.put("new", "[New] ");
		}
	}

	public static class Permissions {
		public NameColor namecolor = new NameColor();
		public SetPrefix setprefix = new SetPrefix();
		public String moveprefix = "op";
		public String renameprefix = "op";
		public NameColors namecolors = new NameColors();
	}

	public static class NameColor {
		public String self = "player";
		public String any = "op";
	}

	public static class SetPrefix {
		public String self = "op";
		public String any = "op";
	}

	public static class NameColors {
		public String reload = "op";
	}
}
