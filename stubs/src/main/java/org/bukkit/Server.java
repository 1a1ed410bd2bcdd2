// Stand-in for the Bukkit server (not Bukkit): what NameColors calls, and the host's own plug-in
// loading, joining, quitting and tab completion. Those who have joined are remembered in
// players.properties (name = UUID) in the host's folder.
package org.bukkit;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public class Server {
	public final File folder;
	private final boolean onlineMode;
	private final Logger logger = Logger.getLogger("Server");
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final PluginManager pluginManager = new PluginManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<UUID, Player> online = new LinkedHashMap<>();
	private final Properties known = new Properties();
	private final File knownFile;

	public Server(File folder, boolean onlineMode) throws IOException {
		this.folder = folder;
		this.onlineMode = onlineMode;
		knownFile = new File(folder, "players.properties");
		if (knownFile.exists()) {
			try (Reader reader = new FileReader(knownFile, StandardCharsets.UTF_8)) {
				known.load(reader);
			}
		}
	}

	// Loads the plug-in as a server does: plugin.yml, then the main class, then onEnable
	public JavaPlugin loadPlugin(File jar) throws Exception {
		JavaPlugin plugin = JavaPlugin.load(this, jar);
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public Player join(String name, boolean op) {
		String known = this.known.getProperty(name);
		UUID uuid = known != null ? UUID.fromString(known) : onlineMode ? UUID.randomUUID() : offlineUuid(name);
		Player player = new Player(this, uuid, name, known != null, op);
		online.put(uuid, player);
		this.known.setProperty(name, uuid.toString());
		try (Writer writer = new FileWriter(knownFile, StandardCharsets.UTF_8)) {
			this.known.store(writer, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	/**
	 * This stub fires no quit event, unlike a Bukkit server, which calls PlayerQuitEvent when a
	 * player leaves.
	 */
	public void quit(String name) {
		online.values().removeIf(player -> player.getName().equals(name));
	}

	// The completions of the last word of a command line; a trailing space is an empty last word
	public List<String> tabComplete(CommandSender sender, String line) {
		String[] words = line.split(" ", -1);
		PluginCommand command = getCommand(words[0]);
		return command == null ? null : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public boolean dispatchCommand(CommandSender sender, String line) {
		// Of the server's own commands, this stub handles only scoreboard teams remove, unlike a
		// Bukkit server, which runs any vanilla command given to dispatchCommand.
		if (line.startsWith("scoreboard teams remove ")) {
			Team team = scoreboardManager.getMainScoreboard().getTeam(line.substring("scoreboard teams remove ".length()));
			if (team != null) team.unregister();
			return team != null;
		}
		String[] words = line.split(" ");
		PluginCommand command = getCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command.");
			return false;
		}
		command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		return true;
	}

	private PluginCommand getCommand(String name) {
		for (JavaPlugin plugin : plugins) {
			if (plugin.getCommand(name) != null) return plugin.getCommand(name);
		}
		return null;
	}

	private static UUID offlineUuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public Logger getLogger() {
		return logger;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public boolean getOnlineMode() {
		return onlineMode;
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<>(online.values());
	}

	// The online player of that name, else one who has joined before, else one unknown with the offline-mode UUID
	public OfflinePlayer getOfflinePlayer(String name) {
		for (Player player : online.values()) {
			if (player.getName().equalsIgnoreCase(name)) return player;
		}
		String known = this.known.getProperty(name);
		return known != null ? new OfflinePlayer(this, UUID.fromString(known), name, true, false) : new OfflinePlayer(this, offlineUuid(name), name, false, false);
	}

	public OfflinePlayer getOfflinePlayer(UUID uuid) {
		if (online.containsKey(uuid)) return online.get(uuid);
		for (String name : known.stringPropertyNames()) {
			if (known.getProperty(name).equals(uuid.toString())) return new OfflinePlayer(this, uuid, name, true, false);
		}
		return new OfflinePlayer(this, uuid, null, false, false);
	}
}
