/*
 * Each test gets a new temporary folder, enables the plug-in there with a chosen config.yml, and
 * checks display names, team prefixes, messages and the files written under plugins/NameColors.
 * The plug-in is loaded from target/classes, so the main classes must be compiled first. Names are
 * checked as raw chat codes, where the digit after § is the hex of the Color's ordinal: 7 gray, c
 * red, 6 gold, 1 dark blue, 9 blue and f white.
 */
package wav.demon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the plug-in through the stand-in host as a server does: plugin.yml, onEnable, ticks, joins, commands
class NameColorsTest {
	/**
	 * JUnit makes a new empty folder for each test and removes it afterwards, so
	 * players.properties and the plug-in's files never carry over between tests.
	 */
	@TempDir
	File dir;
	private Server server;

	// Starts the host in offline or online mode, config.yml holding these lines first
	private void start(boolean online, String... config) throws Exception {
		server = new Server(dir, online);
		// config.yml is written before the plug-in loads so that its enable step reads these
		// lines. The lines form one YAML mapping, and a flow group such as setPrefixForNewPlayer:
		// {enable: true} sets only the keys it names.
		if (config.length > 0) write("config.yml", String.join("\n", config));
		server.loadPlugin(new File("target/classes"));
		// Five ticks, since stored names are applied on the fifth tick after enabling, as the
		// first test shows.
		server.getScheduler().tick(5);
	}

	private File data(String name) {
		return new File(dir, "plugins/NameColors/" + name);
	}

	private String read(String name) throws IOException {
		return Files.readString(data(name).toPath());
	}

	private void write(String name, String text) throws IOException {
		data(name).getParentFile().mkdirs();
		Files.writeString(data(name).toPath(), text);
	}

	// Runs a command line and returns the last message the sender got
	private String run(CommandSender sender, String line) {
		server.dispatchCommand(sender, line);
		// The console's messages are one list kept across calls, so only the newest entry belongs
		// to this command; a sender that got no message makes get throw.
		List<String> messages = sender instanceof Player player ? player.messages : server.getConsoleSender().messages;
		return messages.get(messages.size() - 1);
	}

	private String console(String line) {
		return run(server.getConsoleSender(), line);
	}

	@Test
	void enableWritesItsFilesAndAppliesStoredNamesFiveTicksLater() throws Exception {
		// Steve joins, quits and joins again before the plug-in exists, so colors.json can be
		// written with the UUID the host has already given him.
		server = new Server(dir, false);
		server.join("Steve", false);
		server.quit("Steve");
		Player steve = server.join("Steve", false);
		write("colors.json", "{\"" + steve.getUniqueId() + "\": {\"color\": \"RED\", \"prefix\": \"op\"}}");
		server.loadPlugin(new File("target/classes"));
		// config.yml exists as soon as loadPlugin returns, comments included.
		assertTrue(read("config.yml").contains("# The language file in this folder"));
		server.getScheduler().tick(4);
		assertEquals("Steve", steve.getDisplayName());
		server.getScheduler().tick(1);
		assertTrue(read("english.yml").contains("not_allowed_run_command: You are not allowed"));
		// §7 is gray for prefixColor, followed by [Op] from prefixes.list, §c for RED (ordinal 12,
		// hex c), and §f to close the name.
		assertEquals("§7[Op] §cSteve§f", steve.getDisplayName());
	}

	@Test
	void joinGivesOpsAndNewPlayersTheirPrefixAndARandomEnabledColor() throws Exception {
		// With colors cut to gold alone, the random color can only be gold, so the expected names
		// are fixed.
		start(false, "opsAutomaticallyPrefixed: true", "randomColorOnFirstJoin: true", "setPrefixForNewPlayer: {enable: true}", "colors: {gold: true}");
		assertEquals("§7[Op] §6Admin§f", server.join("Admin", true).getDisplayName());
		Player alex = server.join("Alex", false);
		assertEquals("§7[New] §6Alex§f", alex.getPlayerListName());
		assertTrue(read("newPlayers.json").contains(alex.getUniqueId().toString()));
		// Setting the bare name back shows that the plug-in sets it again within 25 ticks, not
		// only on join.
		alex.setDisplayName("Alex");
		server.getScheduler().tick(25);
		assertEquals("§7[New] §6Alex§f", alex.getDisplayName());
	}

	@Test
	void namecolorListsAndSetsOwnOrAnotherPlayersColor() throws Exception {
		// With gold false and the other colors left out, only red and dark blue remain.
		start(false, "colors: {red: true, dark_blue: true, gold: false}");
		Player steve = server.join("Steve", false);
		server.join("Alex", false);
		run(steve, "namecolor");
		// Index 1 is the listing's second message. dark blue comes before red, in Color order,
		// even though the config names red first.
		assertEquals("§1dark blue §cred ", steve.messages.get(1));
		assertEquals("Your color was changed to §cred§f.", run(steve, "namecolor red"));
		// A color name can span several words, as dark blue does here.
		assertEquals("Alex's color was changed to §1dark blue§f.", console("namecolor player:Alex dark blue"));
		assertEquals("§1Alex§f", server.getOfflinePlayer("Alex").getPlayer().getDisplayName());
		// colors.json stores the Color constant name, not the language name.
		assertTrue(read("colors.json").contains("DARK_BLUE"));
	}

	@Test
	void setprefixSetsAPrefixAndShowsTheUsageForWrongArguments() throws Exception {
		start(false);
		Player steve = server.join("Steve", false);
		assertEquals("Steve's prefix was changed to [Op] .", console("setprefix Steve op"));
		// With a prefix and no color, the name follows §f and nothing closes it; compare §cSteve§f
		// when a color is set.
		assertEquals("§7[Op] §fSteve", steve.getDisplayName());
		assertTrue(read("colors.json").contains("\"prefix\": \"op\""));
		assertEquals("That prefix is not recognized.", console("setprefix Steve king"));
		assertEquals("/setprefix <player> <prefix|none>", console("setprefix Steve"));
	}

	@Test
	void moveprefixGivesEveryHolderTheNewPrefix() throws Exception {
		start(false);
		Player steve = server.join("Steve", false);
		console("setprefix Steve op");
		console("setprefix Alex op");
		// The target must be a key of prefixes.list.
		assertEquals("king is not a valid prefix.", console("moveprefix op king"));
		assertEquals("Every player with prefix op now has prefix new.", console("moveprefix op new"));
		assertEquals("§7[New] §fSteve", steve.getDisplayName());
		assertFalse(read("colors.json").contains("\"op\""));
	}

	@Test
	void renameprefixRenamesTheKeyInConfigAndOnHolders() throws Exception {
		start(false);
		Player steve = server.join("Steve", false);
		console("setprefix Steve op");
		assertEquals("Prefix op was renamed to admin.", console("renameprefix op admin"));
		// The saved YAML quotes the value because it starts with [ and ends with a space.
		assertTrue(read("config.yml").contains("admin: '[Op] '"));
		assertFalse(read("config.yml").contains("op: '[Op] '"));
		assertTrue(read("colors.json").contains("\"prefix\": \"admin\""));
		assertEquals("§7[Op] §fSteve", steve.getDisplayName());
	}

	@Test
	void reloadReadsTheFilesAgainAndAppliesThem() throws Exception {
		start(false);
		server.join("Steve", false);
		server.quit("Steve");
		Player steve = server.join("Steve", false);
		console("setprefix Steve op");
		// These edits go to the files on disk; the plug-in sees them only after the reload.
		write("config.yml", read("config.yml").replace("prefixColor: gray", "prefixColor: red"));
		// english.yml quotes this value because it starts with {, so the search text includes the
		// quotes.
		write("english.yml", read("english.yml").replace("'{0} was reloaded.'", "'{0} reloaded!'"));
		write("colors.json", read("colors.json").replace("\"op\"", "\"new\""));
		// {0} is filled with the plug-in's name, NameColors.
		assertEquals("NameColors reloaded!", console("namecolors reload"));
		// §c from prefixColor red and [New] from the edited colors.json both took effect.
		assertEquals("§c[New] §fSteve", steve.getDisplayName());
	}

	@Test
	void tabCompletesByWhatIsTypedAndByPermission() throws Exception {
		start(false);
		Player steve = server.join("Steve", false);
		run(steve, "namecolor red");
		assertEquals(List.of("red"), server.tabComplete(steve, "namecolor re"));
		// By default a player may not name another player for namecolor (permissions.namecolor.any
		// is op), so Steve is offered nothing while the console gets player:Steve.
		assertEquals(List.of(), server.tabComplete(steve, "namecolor player:St"));
		assertEquals(List.of("player:Steve"), server.tabComplete(server.getConsoleSender(), "namecolor player:St"));
		// Six color names start with da, each dark plus a second word. Only the word being typed
		// is offered, hence six copies of dark.
		assertEquals(List.of("dark", "dark", "dark", "dark", "dark", "dark"), server.tabComplete(steve, "namecolor player:Steve da"));
		assertEquals(List.of(), server.tabComplete(steve, "setprefix "));
		assertEquals(List.of("Steve"), server.tabComplete(server.getConsoleSender(), "setprefix "));
		// The two spaces leave an empty player word, so n completes the prefix argument to new.
		assertEquals(List.of("new"), server.tabComplete(server.getConsoleSender(), "setprefix  n"));
		// Every prefix key comes back, new before op, even though prefixes.list holds op first.
		assertEquals(List.of("new", "op"), server.tabComplete(server.getConsoleSender(), "moveprefix op "));
		assertEquals(List.of(), server.tabComplete(steve, "renameprefix "));
		assertEquals(List.of("op"), server.tabComplete(server.getConsoleSender(), "renameprefix o"));
		assertEquals(List.of("reload"), server.tabComplete(server.getConsoleSender(), "namecolors "));
	}

	@Test
	void nameTagsGetATeamPerPlayerAndEmptyTeamsAreRemoved() throws Exception {
		start(false, "changeTagName: true");
		// Loading with changeTagName true saves changeListName as false.
		assertTrue(read("config.yml").contains("changeListName: false"));
		Player steve = server.join("Steve", false);
		run(steve, "namecolor red");
		console("setprefix Steve op");
		Team team = steve.getScoreboard().getPlayerTeam(steve);
		// The team carries the prefix and color, the suffix restores white, and the list name
		// stays plain.
		assertEquals("§7[Op] §c", team.getPrefix());
		assertEquals("§f", team.getSuffix());
		assertEquals("Steve", steve.getPlayerListName());
		console("setprefix Steve none");
		assertEquals("§c", steve.getScoreboard().getPlayerTeam(steve).getPrefix());
		// With the prefix gone, Steve's team holds only §c and a single team is left on the main
		// scoreboard, so the emptied team was removed.
		assertEquals(1, server.getScoreboardManager().getMainScoreboard().getTeams().size());
	}

	@Test
	void colorsAndNewPlayersAreReadAgainAfterARestart() throws Exception {
		// '-1s' is quoted so YAML keeps it a string; a negative period puts Alex's expiry in the
		// past at once.
		start(false, "setPrefixForNewPlayer: {enable: true, period: '-1s'}");
		run(server.join("Steve", false), "namecolor red");
		console("setprefix Steve op");
		server.join("Alex", false);
		// A restart: a new host on the same folder
		start(false);
		assertEquals("§7[Op] §cSteve§f", server.join("Steve", false).getDisplayName());
		// The expiry that newPlayers.json holds has passed
		assertEquals("Alex", server.join("Alex", false).getDisplayName());
	}

	@Test
	void permissionsRefusePlayersAndLetOpsAndTheConsolePass() throws Exception {
		// Only namecolor.self changes, which leaves every permission at op.
		start(false, "permissions: {namecolor: {self: op}}");
		Player steve = server.join("Steve", false);
		Player admin = server.join("Admin", true);
		assertEquals("You are not allowed to change your own color.", run(steve, "namecolor red"));
		assertEquals("You are not allowed to change another player's color.", run(steve, "namecolor player:Admin red"));
		assertEquals("You are not allowed to set your own prefix.", run(steve, "setprefix Steve op"));
		assertEquals("You are not allowed to set another player's prefix.", run(steve, "setprefix Admin op"));
		assertEquals("You are not allowed to run this command.", run(steve, "moveprefix op new"));
		assertEquals("You are not allowed to run this command.", run(steve, "namecolors reload"));
		assertEquals("Your color was changed to §cred§f.", run(admin, "namecolor red"));
		assertEquals("Steve's prefix was changed to [Op] .", run(admin, "setprefix Steve op"));
		assertEquals("Prefix op was renamed to admin.", console("renameprefix op admin"));
	}

	@Test
	void namecolorRefusesTheConsoleUnknownAndDisabledColorsAndNoAccount() throws Exception {
		// Runs in online mode, where Nobody, who has never joined, is reported as not found.
		start(true, "colors: {red: false, blue: true}");
		Player steve = server.join("Steve", false);
		assertEquals("Only a player can change their own color.", console("namecolor blue"));
		assertEquals("That color is not recognized.", run(steve, "namecolor pink"));
		// This message names the Color constant, RED, not its language name.
		assertEquals("The color RED is not allowed.", run(steve, "namecolor red"));
		assertEquals("Player Nobody was not found.", console("namecolor player:Nobody blue"));
		assertEquals("Player Nobody was not found.", console("setprefix Nobody op"));
		assertEquals("Steve's color was changed to §9blue§f.", console("namecolor player:Steve blue"));
	}

	@Test
	void newPlayerPeriodSetsTheExpiryAndOnlyTheNewPlayerPrefixExpires() throws Exception {
		start(false, "setPrefixForNewPlayer: {enable: true, period: 2h}");
		server.join("Alex", false);
		// Takes the number after the last colon and space in the file, which is the stored expiry
		// in ms since the epoch. The test expects about two hours from now (7,200,000 ms), give or
		// take a minute.
		long expiry = Long.parseLong(read("newPlayers.json").replaceAll("(?s).*: (\\d+).*", "$1"));
		assertTrue(Math.abs(expiry - System.currentTimeMillis() - 7_200_000) < 60_000);
		// Once the period is the unreadable soon, Bob still gets [New] on joining but loses it by
		// his next join. Alex keeps the expiry set from 2h, and Carl, moved to op, keeps op.
		write("config.yml", read("config.yml").replace("period: 2h", "period: soon"));
		console("namecolors reload");
		assertEquals("§7[New] §fBob", server.join("Bob", false).getDisplayName());
		server.join("Carl", false);
		console("setprefix Carl op");
		// They are checked again when they next join
		for (String name : List.of("Alex", "Bob", "Carl")) server.quit(name);
		assertEquals("§7[New] §fAlex", server.join("Alex", false).getDisplayName());
		assertEquals("Bob", server.join("Bob", false).getDisplayName());
		assertEquals("§7[Op] §fCarl", server.join("Carl", false).getDisplayName());
	}

	@Test
	void prefixNoneKeepsTheColorOrDropsAnEntryWithoutOne() throws Exception {
		start(false);
		Player steve = server.join("Steve", false);
		Player alex = server.join("Alex", false);
		run(steve, "namecolor red");
		console("setprefix Steve op");
		console("setprefix Alex op");
		console("setprefix Steve none");
		console("setprefix Alex none");
		// Steve keeps red. Alex had only a prefix, so his whole entry leaves colors.json.
		assertEquals("§cSteve§f", steve.getDisplayName());
		assertEquals("Alex", alex.getDisplayName());
		assertFalse(read("colors.json").contains("prefix"));
		assertFalse(read("colors.json").contains(alex.getUniqueId().toString()));
	}

	@Test
	void missingLanguageUnknownPrefixColorAndMissingKeysFallBack() throws Exception {
		// french.yml does not exist, and pink is not a color under colors.
		start(false, "language: french.yml", "prefixColor: pink");
		Player steve = server.join("Steve", false);
		assertTrue(data("english.yml").exists());
		assertFalse(data("french.yml").exists());
		assertEquals("Steve's prefix was changed to [Op] .", console("setprefix Steve op"));
		// The prefix falls back to gray.
		assertEquals("§7[Op] §fSteve", steve.getDisplayName());
		String config = read("config.yml");
		// The saved config keeps the chosen values and fills in the missing keys with their
		// defaults.
		assertTrue(config.contains("language: french.yml") && config.contains("changeChatName: true") && config.contains("period: 1w"));
	}
}
