/*
 * Keeps a name color and a prefix for each player on a Bukkit server, stores them as JSON beside a
 * YAML config and a language file, and shows them in chat display names, tab-list names and
 * scoreboard team tags. Commands and player joins both go through setNameColor and setPrefix.
 * These update the playerColors map, call updateDisplayName to rebuild the visible name, and
 * rewrite colors.json. updateDisplayName passes the built string to applyChanges, which follows
 * the config toggles and, for tags, the per-player teams made by setTagName. A second map tracks
 * timed prefixes given to first-time players until they expire, and init must run only after
 * config has been loaded.
 */
package wav.demon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

import wav.demon.config.Config;
import wav.demon.config.Language;
import com.md_5.config.FileYamlStorage;

/**
 * Serves as the plugin entry point, as the executor of all five commands and as the join listener;
 * onEnable registers it for each of these roles.
 */
public class NameColors extends JavaPlugin implements CommandExecutor, Listener {
	// save file
	private HashMap<UUID, ColorAndPrefix> playerColors;
	/**
	 * Maps each player who holds a timed new-player prefix to the epoch-millisecond time it
	 * expires; every change is written to newPlayersFile.
	 */
	private HashMap<UUID, Long> newPlayers;

	/**
	 * Goes in front of every prefix text; init takes it from config.prefixColor and uses GRAY when
	 * no Color constant has that name.
	 */
	private Color prefixColor;

	/**
	 * Both JSON files sit in the plugin data folder, and writeFile rewrites each one whole after
	 * every change to its map.
	 */
	private final File playersFile = new File(getDataFolder(), "colors.json");
	private final File newPlayersFile = new File(getDataFolder(), "newPlayers.json");
	/**
	 * Assigned only when changeTagName is on; setTagName registers the per-player teams on it.
	 */
	private Scoreboard scoreboard;

	/**
	 * Reassigned by onEnable and by the reload command.
	 */
	public Config config;
	public Language language;
	/**
	 * onEnable and reload load from it and save back through it; renameprefix also saves through
	 * it after editing the prefix list.
	 */
	public final FileYamlStorage<Config> configStorage = 
		new FileYamlStorage<>(new File(getDataFolder(), "config.yml"), Config.class, this);

	//Main setup
	private void init() {
		// Both maps must be loaded before the player loop below, because checkNewPlayer and the
		// prefix logic read them.
		loadPlayerColors();
		setupNewPlayers();

		//Load language file
		File languageFile = new File(getDataFolder(), config.language);
		// If the configured language file is missing, english.yml in the same folder is used
		// instead.
		if (!languageFile.exists()) {
			getLogger().warning(languageFile.getName()+" was not found. Defaulting to english.yml");
			languageFile = new File(getDataFolder(), "english.yml");
		}

		FileYamlStorage<Language> languageStorage =
		new FileYamlStorage<>(languageFile, Language.class, this);
		language = languageStorage.load();
		languageStorage.save();

		//Get prefix color
		try {
			// Matching ignores case because the name is upper-cased first, so "gray" resolves to
			// GRAY; an unknown name throws IllegalArgumentException, which is caught below.
			prefixColor = Color.valueOf(config.prefixColor.toUpperCase());
		} catch (IllegalArgumentException e) {
			getServer().getLogger().warning("prefixColor in the config is not valid. Defaulting to gray.");
			prefixColor = Color.GRAY;
		}

		// Applies the join logic to every player already online, so a reload or a late enable
		// shows stored colors and prefixes without anyone rejoining. Expired new-player prefixes
		// are cleared first, so the entry read below is current.
		for (Player player : getServer().getOnlinePlayers()) {
			checkNewPlayer(player.getPlayer());
			if (player.hasPlayedBefore()) {
				if (playerColors.containsKey(player.getUniqueId())) {
					ColorAndPrefix colorAndPrefix = playerColors.get(player.getUniqueId());
					setNameColor(player, colorAndPrefix.getColor());
					// A non-empty stored prefix always wins. The op prefix is used only for an op
					// with no stored prefix while opsAutomaticallyPrefixed is on. Example: an op
					// whose prefix is null, with that option on, takes the else branch.
					if ((colorAndPrefix.getPrefix() != null && !colorAndPrefix.getPrefix().equals("") ) || !player.isOp() || !config.opsAutomaticallyPrefixed) {
						setPrefix(player, colorAndPrefix.getPrefix());
					} else setPrefix(player, config.prefixToGiveOps);
				} else {
					if (player.isOp() && config.opsAutomaticallyPrefixed) setPrefix(player, config.prefixToGiveOps);
				}
			} else {
				// Set prefix for the player if it is their first time
				if (config.setPrefixForNewPlayer.enable && !player.isOp() && !playerColors.containsKey(player.getUniqueId())) {
					// A non-op first-timer with no stored entry gets the timed new-player prefix;
					// otherwise an op may still get the op prefix.
					newPlayerConnected(player);
				} else if (player.isOp() && config.opsAutomaticallyPrefixed) {
					setPrefix(player, config.prefixToGiveOps);
				}

				//Get random color for the new player
				if (config.randomColorOnFirstJoin) {
					List<Color> colors = new ArrayList<Color>();
					Collections.addAll(colors, Color.values());
					Collections.shuffle(colors);
					int i;
					// Walks the shuffled list to the first color enabled in config.colors. The
					// bound i < size - 1 stops the walk at the last element, so if no color is
					// enabled, i ends there and setNameColor refuses it. Example: if only the
					// second shuffled color is enabled, the loop stops at i = 1.
					for (i = 0; (!config.colors.containsKey(colors.get(i).name().toLowerCase()) || !config.colors.get(colors.get(i).name().toLowerCase())) && i < colors.size() - 1; i++);
					setNameColor(player, colors.get(i));
				}
			}
		}
	}

	@Override
	public final void onEnable() {
		//Load config
		config = configStorage.load();
		// Tag names and list names exclude each other: turning tag names on forces list names off
		// before the config is saved back.
		if (config.changeTagName) config.changeListName = false;
		configStorage.save();

		//Get main scoreboard and setup all players
		getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			@Override
			public void run() {
				// Runs 5 server ticks after enabling; the main scoreboard is fetched here, and
				// init then applies everything.
				if (config.changeTagName) scoreboard = getServer().getScoreboardManager().getMainScoreboard();
				init();
			}
		}, 5);

		//Register commands
		getCommand("namecolor").setExecutor(this);
		getCommand("setprefix").setExecutor(this);
		getCommand("moveprefix").setExecutor(this);
		getCommand("renameprefix").setExecutor(this);
		getCommand("namecolors").setExecutor(this);

		//Register events
		getServer().getPluginManager().registerEvents(this, this);
	}

	//Display names are refreshed again after a delay
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled=true)
	public void onPlayerJoin(PlayerJoinEvent event) {
		// Expiry is checked before the branches below, so a prefix whose time has passed is
		// removed before the stored entry is read.
		checkNewPlayer(event.getPlayer());

		// Puts the player on the main scoreboard, where setTagName registers the teams.
		if (config.changeTagName) event.getPlayer().setScoreboard(scoreboard);

		// Follows the same decision tree as the loop in init, here for the joining player; a
		// change to one copy has to be made in the other as well.
		if (event.getPlayer().hasPlayedBefore()) {
			if (playerColors.containsKey(event.getPlayer().getUniqueId())) {
				ColorAndPrefix colorAndPrefix = playerColors.get(event.getPlayer().getUniqueId());
				setNameColor(event.getPlayer(), colorAndPrefix.getColor());
				if ((colorAndPrefix.getPrefix() != null && !colorAndPrefix.getPrefix().equals("") ) || !event.getPlayer().isOp() || !config.opsAutomaticallyPrefixed) {
					setPrefix(event.getPlayer(), colorAndPrefix.getPrefix());
				} else setPrefix(event.getPlayer(), config.prefixToGiveOps);
			} else {
				if (event.getPlayer().isOp() && config.opsAutomaticallyPrefixed) setPrefix(event.getPlayer(), config.prefixToGiveOps);
			}
		} else {
			// Set prefix for the player if it is their first time
			if (config.setPrefixForNewPlayer.enable && !event.getPlayer().isOp() && !playerColors.containsKey(event.getPlayer().getUniqueId())) {
				newPlayerConnected(event.getPlayer());
			} else if (event.getPlayer().isOp() && config.opsAutomaticallyPrefixed) {
				setPrefix(event.getPlayer(), config.prefixToGiveOps);
			}

			//Get random color for the new player
			if (config.randomColorOnFirstJoin) {
				List<Color> colors = new ArrayList<Color>();
				Collections.addAll(colors, Color.values());
				Collections.shuffle(colors);
				int i;
				for (i = 0; (!config.colors.containsKey(colors.get(i).name().toLowerCase()) || !config.colors.get(colors.get(i).name().toLowerCase())) && i < colors.size() - 1; i++);
				setNameColor(event.getPlayer(), colors.get(i));
			}
		}

		// Twenty-five ticks later, updateList refreshes every online player who has a stored
		// entry.
		getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			@Override
			public void run() {
				updateList();
			}
		}, 25);
	}

	/**
	 * Dispatches on the command name. Returning false makes Bukkit show the command's usage, which
	 * is done for a wrong argument count; every handled case returns true.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		if (cmd.getName().equals("namecolor"))
		{
			// With no arguments, lists only the colors enabled in config.colors, each written
			// after its own color string, with underscores shown as spaces.
			if (args.length == 0) {
				sender.sendMessage("Available colors: ");
				StringBuilder stringBuilder = new StringBuilder();
				for (Color color : Color.values()) {
					if (config.colors.containsKey(color.name().toLowerCase()) && config.colors.get(color.name().toLowerCase())) {
						stringBuilder.append(color.toString()).append(color.name().toLowerCase().replaceAll("_", " ")).append(" ");
					}
				}

				sender.sendMessage(stringBuilder.toString());
			} else {
				boolean isAnother = false;
				OfflinePlayer player = null;
				//Check for player:
				if (args[0].startsWith(language.player_word+":")){
					player = getServer().getOfflinePlayer(args[0].replaceAll(language.player_word+":", ""));
					isAnother = true;
				}
				if (!isAnother && !(sender instanceof Player)) sender.sendMessage(language.must_be_player);
				else {
					// In online mode, a name that resolves to a UUID with a version below 4 is
					// reported as not found.
					if (getServer().getOnlineMode() && player != null && player.getUniqueId().version() < 4) {
						sender.sendMessage(Language.sub(language.not_found, player.getName()));
						return true;
					}
					if (player == null) {
						//Give to the sender
						if (!"player".equals(config.permissions.namecolor.self) && !sender.isOp()) {
							sender.sendMessage(language.not_allowed_change_own_color);
							return true;
						} else player = ((Player) sender).getPlayer();
					} else {
						//Give to player
						if ("player".equals(config.permissions.namecolor.any) || sender.isOp())
						{
						} else {
							// Changing another player's color needs permissions.namecolor.any set
							// to "player", or op status.
							sender.sendMessage(language.not_allowed_change_other_color);
							return true;
						}
					}
					//Run command
					StringBuilder builder = new StringBuilder();
					int i = 0;
					// Skips the player:<name> argument so that only the color words are joined.
					// Example: args [player:Alex, light, blue] become "light blue".
					if (isAnother) i = 1;
					for (int j = i; j < args.length; j++) {
						builder.append(args[j]).append(" ");
					}
					String color = builder.toString().trim();

					// Color names are resolved through the language file, so they follow the
					// configured language.
					Color value = language.getColor(color);
					if (value == null) sender.sendMessage(language.not_recognized_color);
					else {
						// setNameColor returns false only when the color is disabled in
						// config.colors.
						if (setNameColor(player, value)) {
							if (isAnother) {
								sender.sendMessage(Language.sub(language.players_color_changed_to, player.getName(), value.toString() + language.getName(value) + Color.WHITE.toString()));
							} else sender.sendMessage(Language.sub(language.your_color_changed_to, value.toString() + language.getName(value) + Color.WHITE.toString()));
						} else sender.sendMessage(Language.sub(language.not_allowed_color, value.name()));
						return true;
					}
				}
			}
			return true;
		} else if (cmd.getName().equals("setprefix"))
		{
			if (args.length != 2) {
				return false;
			} else {
				// Here the target is always the first argument. The sender may be the console,
				// which skips the permission checks below.
				OfflinePlayer player = getServer().getOfflinePlayer(args[0]);
				if (getServer().getOnlineMode() && player.getUniqueId().version() < 4) {
					sender.sendMessage(Language.sub(language.not_found, args[0]));
					return true;
				}

				if (sender instanceof Player) {
					// Comparing the sender with the looked-up OfflinePlayer decides whether the
					// self or the any permission applies.
					if (sender.equals(player)) {
						if (!"player".equals(config.permissions.setprefix.self) && !sender.isOp()) {
							sender.sendMessage(language.not_allowed_set_own_prefix);
							return true;
						}
					} else {
						if (!"player".equals(config.permissions.setprefix.any) && !sender.isOp()) {
							sender.sendMessage(language.not_allowed_set_other_prefix);
							return true;
						}
					}
				}

				// "none" clears the prefix through removePrefix. Any other value must be a key of
				// config.prefixes.list, and the key, not its display text, is what gets stored.
				if ("none".equals(args[1])) {
					String prefix = "none";
					setPrefix(player, prefix);

					sender.sendMessage(Language.sub(language.prefix_change_on, args[0], prefix));
				} else if (config.prefixes.list.containsKey(args[1])) {
					String prefix = args[1];
					setPrefix(player, prefix);

					sender.sendMessage(Language.sub(language.prefix_change_on, args[0], config.prefixes.list.get(prefix)));
				} else {
					sender.sendMessage(language.not_recognized_prefix);
				}
			}
			return true;
		} else if (cmd.getName().equals("moveprefix")) {
			// moveprefix checks a single permission string rather than separate self and any
			// entries.
			if ("player".equals(config.permissions.moveprefix) || sender.isOp()) {
			} else {
				sender.sendMessage(language.not_allowed_run_command);
				return true;
			}

			if (args.length != 2) {
				return false;
			} else {
				if (!config.prefixes.list.containsKey(args[0])){
					sender.sendMessage(Language.sub(language.invalid_prefix, args[0]));
				} else if (!config.prefixes.list.containsKey(args[1])) {
					sender.sendMessage(Language.sub(language.invalid_prefix, args[1]));
				} else {
					// Reassigns every stored player whose prefix key equals the first argument;
					// setPrefix rewrites colors.json on each match.
					for (Map.Entry<UUID, ColorAndPrefix> entry : playerColors.entrySet()) {
						if (args[0].equals(entry.getValue().getPrefix())) {
							setPrefix(getServer().getOfflinePlayer(entry.getKey()), args[1]);
						}
					}

					sender.sendMessage(Language.sub(language.prefixes_moved, args[0], args[1]));
				}
			}
			return true;
		} else if (cmd.getName().equals("renameprefix")) {
			if ("player".equals(config.permissions.renameprefix) || sender.isOp()) {
			} else {
				sender.sendMessage(language.not_allowed_run_command);
				return true;
			}

			if (args.length != 2) {
				return false;
			} else {
				if (!config.prefixes.list.containsKey(args[0])){
					sender.sendMessage(Language.sub(language.invalid_prefix, args[0]));
					return true;
				}

				// The display text is copied to the new key before players are moved, because
				// setPrefix and updateDisplayName look the text up by key. The old key is removed
				// only after every player has moved. Example: renaming vip to gold copies vip's
				// text to gold, moves the players, then deletes vip.
				config.prefixes.list.put(args[1], config.prefixes.list.get(args[0]));

				for (Map.Entry<UUID, ColorAndPrefix> entry : playerColors.entrySet()) {
					if (args[0].equals(entry.getValue().getPrefix())) {
						setPrefix(getServer().getOfflinePlayer(entry.getKey()), args[1]);
					}
				}

				config.prefixes.list.remove(args[0]);

				// Saves the renamed prefix list to config.yml.
				configStorage.save();
				sender.sendMessage(Language.sub(language.prefixes_renamed, args[0], args[1]));
			}

			return true;
		} else if (cmd.getName().equals("namecolors")) {
			if (args.length != 1) {
				return false;
			} else {
				// reload repeats the config steps of onEnable, but calls init at once instead of
				// after a delay.
				if (args[0].equals("reload")) {
					if ("player".equals(config.permissions.namecolors.reload) || sender.isOp()) {
					} else {
						sender.sendMessage(language.not_allowed_run_command);
						return true;
					}
					//Load config
					config = configStorage.load();
					if (config.changeTagName) config.changeListName = false;
					configStorage.save();

					//Get main scoreboard and setup all players
					if (config.changeTagName) scoreboard = getServer().getScoreboardManager().getMainScoreboard();
					init();

					sender.sendMessage(Language.sub(language.reload_complete, "NameColors"));
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Builds suggestions for each command from the argument being typed, then sorts them
	 * alphabetically before returning.
	 */
	@SuppressWarnings("ConstantConditions")
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args)
	{
		List<String> list = new ArrayList<>();

		if (cmd.getName().equals("namecolor")) {
			if (args.length <= 2 && args.length != 0) {
				for (Map.Entry<String, Boolean> entry : config.colors.entrySet()) {
					if (!entry.getValue()) continue;
					// An empty last argument matches every enabled color; otherwise the localized
					// name must start with it, ignoring case. Only the first word of a multi-word
					// name is offered.
					if (args[args.length-1].equals("") || language.getName(Color.valueOf(entry.getKey().toUpperCase())).toLowerCase().startsWith(args[args.length-1].toLowerCase())) {
						list.add(language.getName(Color.valueOf(entry.getKey().toUpperCase())).split("\\s+")[0]);
					}
				}
			}

			if (args.length == 1) {
				// Player suggestions come from players with stored entries and are shown only to
				// senders allowed to change other players' colors; each is written as
				// player:<name>.
				if ("player".equals(config.permissions.namecolor.any) || sender.isOp()) {
					for (UUID uuid : playerColors.keySet()) {
						OfflinePlayer player = getServer().getOfflinePlayer(uuid);
						// Skip players whose name is unknown
						if (player.getName() == null) continue;
						if (args[0].equals("") || player.getName().toLowerCase().startsWith(args[0].replaceAll("player:", "").toLowerCase())) {
							list.add("player:"+player.getName());
						}
					}
				}
			}
		} else if (cmd.getName().equals("setprefix")) {
			// For the first argument, suggests names of stored players to senders with the any
			// permission, or only the sender's own name when just self is allowed.
			if (args.length == 1) {
				if ("player".equals(config.permissions.setprefix.any) || sender.isOp()) {
					for (UUID uuid : playerColors.keySet()) {
						OfflinePlayer player = getServer().getOfflinePlayer(uuid);
						if (player.getName() == null) continue;
						if (args[0].equals("") || player.getName().toLowerCase().startsWith(args[0].toLowerCase())) {
							list.add(player.getName());
						}
					}
				} else if("player".equals(config.permissions.setprefix.self) && sender instanceof Player) {
					list.add(sender.getName());
				}
			}

			// For the second argument, suggests prefix keys cut to their first word.
			if (args.length == 2) {
				for (String s : config.prefixes.list.keySet()) {
					if (args[1].equals("") || s.toLowerCase().startsWith(args[1].toLowerCase())) {
						list.add(s.split("\\s+")[0]);
					}
				}
			}
		} else if (cmd.getName().equals("moveprefix")) {
			if ("player".equals(config.permissions.moveprefix) || sender.isOp()) {
				if (args.length <= 2 && args.length != 0) {
					for (String s : config.prefixes.list.keySet()) {
						if (args[args.length-1].equals("") || s.toLowerCase().startsWith(args[args.length-1].toLowerCase())) {
							list.add(s);
						}
					}
				}
			}
		} else if (cmd.getName().equals("renameprefix")) {
			if ("player".equals(config.permissions.renameprefix) || sender.isOp()) {
				if (args.length == 1) {
					for (String s : config.prefixes.list.keySet()) {
						if (args[0].equals("") || s.toLowerCase().startsWith(args[0].toLowerCase())) {
							list.add(s);
						}
					}
				}
			}
		} else if (cmd.getName().equals("namecolors")) {
			if ("player".equals(config.permissions.namecolors.reload) || sender.isOp()) {
				if (args.length == 1) {
					list.add("reload");
				}
			}
		}

		Collections.sort(list);
		return list;
	}

	// Things to avoid repeating
	private boolean setNameColor(OfflinePlayer player, Color color) {
		// A non-null color is accepted only if config.colors maps its lower-case name to true. An
		// accepted color updates or creates the player's entry, refreshes the name and saves
		// colors.json.
		if (color != null)
		{
			if (!config.colors.containsKey(color.name().toLowerCase()) || !config.colors.get(color.name().toLowerCase()))
				return false;
			else
			{
				if (playerColors.containsKey(player.getUniqueId()))
				{
					ColorAndPrefix colorAndPrefix = playerColors.get(player.getUniqueId());
					colorAndPrefix.setColor(color);
					updateDisplayName(player, colorAndPrefix);
				}
				else
				{
					ColorAndPrefix colorAndPrefix = new ColorAndPrefix(color, null);
					playerColors.put(player.getUniqueId(),colorAndPrefix);
					updateDisplayName(player, colorAndPrefix);
				}
				writeFile(playerColors, playersFile);
			}
		} else {
			// A null color clears the color of an existing entry; with no entry nothing changes,
			// and true is still returned.
			if (playerColors.containsKey(player.getUniqueId())) {
				ColorAndPrefix colorAndPrefix = playerColors.get(player.getUniqueId());
				colorAndPrefix.setColor(null);
				updateDisplayName(player, colorAndPrefix);
			}
		}
		return true;
	}

	private void setPrefix(OfflinePlayer player, String s)
	{
		// Nothing happens when no prefix list is configured; otherwise the key is stored as given
		// and colors.json is saved.
		if (config.prefixes.list != null) {
			if ("none".equals(s)) {
				removePrefix(player);
			} else {
				if (playerColors.containsKey(player.getUniqueId())) {
					ColorAndPrefix colorAndPrefix = playerColors.get(player.getUniqueId());
					colorAndPrefix.setPrefix(s);
					updateDisplayName(player, colorAndPrefix);
				} else {
					ColorAndPrefix colorAndPrefix = new ColorAndPrefix(null, s);
					playerColors.put(player.getUniqueId(), colorAndPrefix);
					updateDisplayName(player, colorAndPrefix);
				}

				writeFile(playerColors, playersFile);
			}
		}
	}

	/**
	 * Drops the whole entry when no color remains, and otherwise only the prefix. Either way the
	 * name is refreshed, and a null entry makes updateDisplayName restore the plain name.
	 */
	private void removePrefix(OfflinePlayer player) {
		if (playerColors.containsKey(player.getUniqueId())) {
			ColorAndPrefix colorAndPrefix = playerColors.get(player.getUniqueId());
			if (colorAndPrefix.getColor() != null) {
				colorAndPrefix.setPrefix(null);
			} else {
				playerColors.remove(player.getUniqueId());
				colorAndPrefix = null;
			}
			updateDisplayName(player, colorAndPrefix);
		} else {
			updateDisplayName(player, null);
		}

		writeFile(playerColors, playersFile);
	}

	/**
	 * Does nothing for offline players. A player with a color or a prefix gets a team of their own
	 * on the stored scoreboard, named by one character that encodes the prefix's position,
	 * followed by the player name. A player with neither is taken off their current team.
	 */
	private void setTagName(OfflinePlayer player, ColorAndPrefix colorAndPrefix) {
		if (!player.isOnline()) return;

		if (colorAndPrefix != null && (colorAndPrefix.getColor() != null || colorAndPrefix.getPrefix() != null))
		{
			if (colorAndPrefix.getPrefix() != null){
				// The index is the position of the prefix key in the list's iteration order.
				// Example: a key at position 2 and player Alex give a team named by char 2
				// followed by "Alex".
				int index = 0;
				for (String s : config.prefixes.list.keySet()) {
					if (s.equals(colorAndPrefix.getPrefix())) break;
					index++;
				}

				String teamName = ((char) index) + player.getName();
				// Names longer than 16 characters are cut to their first 15.
				if (teamName.length() > 16) {
					teamName = teamName.substring(0, 15);
				}

				Team team = scoreboard.getTeam(teamName);

				if (team == null) {
					team = scoreboard.registerNewTeam(teamName);
				}

				if (colorAndPrefix.getColor() == null) {
					// The team prefix is the prefix color, then the prefix text, then the player's
					// color, or WHITE if they have none; the suffix switches back to WHITE after
					// the name.
					team.setPrefix(prefixColor.toString() + config.prefixes.list.get(colorAndPrefix.getPrefix()) + Color.WHITE.toString());
				} else {
					team.setPrefix(prefixColor.toString() + config.prefixes.list.get(colorAndPrefix.getPrefix()) + colorAndPrefix.getColor().toString());
				}
				team.setSuffix(Color.WHITE.toString());
				team.addPlayer(player);
			}
			else
			{
				// Players with only a color use index size + 1, a value that no prefix position
				// reaches.
				int index = config.prefixes.list.size()+1;

				String teamName = ((char)index) + player.getName();
				if (teamName.length() > 16) {
					teamName = teamName.substring(0, 15);
				}

				Team team = scoreboard.getTeam(teamName);

				if (team == null) {
					team = scoreboard.registerNewTeam(teamName);
				}

				team.setPrefix(colorAndPrefix.getColor().toString());
				team.setSuffix(Color.WHITE.toString());
				team.addPlayer(player);
			}
		} else {
			// Looks the team up on the player's current scoreboard, not on the stored one.
			Team team = player.getPlayer().getScoreboard().getPlayerTeam(player);
			if (team != null) {
				team.removePlayer(player);
			}
		}

		//Remove empty Teams
		for(Team team : getServer().getScoreboardManager().getMainScoreboard().getTeams()){
			// Removes each team on the main scoreboard that has no players left, using the console
			// scoreboard command.
			if (team.getPlayers().size() == 0) {
				getServer().dispatchCommand(getServer().getConsoleSender(), "scoreboard teams remove " + team.getName());
			}
		}
	}

	private void updateDisplayName(OfflinePlayer player, ColorAndPrefix colorAndPrefix) {
		// Builds the visible name from the entry. The prefix text is looked up by key in
		// config.prefixes.list, so a stored key missing from the list counts as no prefix.
		// Example: text [VIP] with a color gives prefixColor + [VIP] + color + name + WHITE.
		if (player.isOnline() && colorAndPrefix != null) {
			Color color = colorAndPrefix.getColor();
			String prefix = config.prefixes.list.get(colorAndPrefix.getPrefix());

			if (prefix == null && color == null) {
				// With neither part, the display name and the list name go straight back to the
				// plain name, and teams are left untouched.
				player.getPlayer().setDisplayName(player.getName());
				player.getPlayer().setPlayerListName(player.getName());
			} else if (prefix == null){
				String name = color.toString() + player.getName() + Color.WHITE.toString();

				applyChanges(player, colorAndPrefix, name);
			} else if (color == null) {
				String name = prefixColor.toString() + prefix + Color.WHITE.toString() + player.getName();

				applyChanges(player, colorAndPrefix, name);
			} else {
				String name = prefixColor.toString() + prefix + color.toString() + player.getName() + Color.WHITE.toString();

				applyChanges(player, colorAndPrefix, name);
			}
		} else if (player.isOnline()) {
			// For an online player with a null entry, passes a WHITE-colored entry with the plain
			// name, so with tag names on, setTagName puts the player on a color-only team.
			applyChanges(player, new ColorAndPrefix(Color.WHITE, null), player.getName());
		}
	}

	private void applyChanges(OfflinePlayer player, ColorAndPrefix colorAndPrefix, String name) {
		// Each toggle picks either the built name or the plain name, so turning a toggle off
		// resets that part.
		if (config.changeChatName) player.getPlayer().setDisplayName(name);
		else player.getPlayer().setDisplayName(player.getName());

		if (config.changeListName) player.getPlayer().setPlayerListName(name);
		else player.getPlayer().setPlayerListName(player.getName());

		// With tag names off, passing null takes the player off their team.
		if (config.changeTagName) setTagName(player, colorAndPrefix);
		else setTagName(player, null);
	}

	//Called after delay
	private void updateList() {
		// Refreshes only players who are online and have a stored entry.
		for (Map.Entry<UUID, ColorAndPrefix> entry : playerColors.entrySet()) {
			OfflinePlayer player = getServer().getOfflinePlayer(entry.getKey());

			if (player.isOnline()) updateDisplayName(player, entry.getValue());
		}
	}

	private void loadPlayerColors() {
		// Reads colors.json with Gson into a map keyed by UUID; without the file, an empty map is
		// used.
		if (playersFile.exists()) {
			try
			{
				String json = readFile(playersFile.getPath(), StandardCharsets.UTF_8);

				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				Type tokenType = new TypeToken<HashMap<UUID, ColorAndPrefix>>(){}.getType();
				playerColors = gson.fromJson(json, tokenType);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			playerColors = new HashMap<>();
		}
	}

	private void setupNewPlayers() {
		// Loads newPlayers.json the same way; the file holds expiry times in epoch milliseconds.
		if (newPlayersFile.exists()) {
			try
			{
				String json = readFile(newPlayersFile.getPath(), StandardCharsets.UTF_8);

				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				Type tokenType = new TypeToken<HashMap<UUID, Long>>(){}.getType();
				newPlayers = gson.fromJson(json, tokenType);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			newPlayers = new HashMap<>();
		}
	}

	// Check if a new players set prefix time has passed
	private void checkNewPlayer(Player player) {
		// Skips the check while newPlayers is still unset.
		if (newPlayers == null) return;
		if (newPlayers.containsKey(player.getUniqueId()))
		{
			Date date = new Date(newPlayers.get(player.getUniqueId()));
			// Once the stored expiry has passed, the entry is dropped. The prefix is removed only
			// if it is still the new-player prefix, so a prefix set later by a command is kept.
			if (new Date().compareTo(date) > 0) {
				newPlayers.remove(player.getUniqueId());
				ColorAndPrefix colorAndPrefix = playerColors.get(player.getUniqueId());
				if (colorAndPrefix != null && colorAndPrefix.getPrefix() != null && colorAndPrefix.getPrefix().equals(config.setPrefixForNewPlayer.prefixName)) {
					removePrefix(player);
				}
				writeFile(newPlayers, newPlayersFile);
			}
		}
	}

	private void newPlayerConnected(Player player) {
		if (newPlayers == null) return;
		//Set new players prefix here
		setPrefix(player, config.setPrefixForNewPlayer.prefixName);

		// The expiry is the current time plus the configured period. Example: a period of "1d"
		// adds 86,400,000 ms.
		long theFuture = System.currentTimeMillis() + parseTime(config.setPrefixForNewPlayer.period);

		newPlayers.put(player.getUniqueId(), theFuture);
		writeFile(newPlayers, newPlayersFile);
	}

	/**
	 * Serializes the map as pretty-printed JSON and overwrites the file. If the file can't be
	 * opened, the FileNotFoundException is printed and the write is skipped.
	 */
	private static void writeFile(Map<?, ?> map, File file) {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		String json = gson.toJson(map);
		try (PrintWriter pw = new PrintWriter(file)) {
			pw.println(json);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static String readFile(String path, Charset encoding) throws IOException {
		// Reads the whole file and decodes it at once in the given charset.
		byte[] encoded = Files.readAllBytes(Paths.get(path));
		return encoding.decode(ByteBuffer.wrap(encoded)).toString();
	}

	//returns the time in milliseconds, or -1 if it can't be parsed
	private long parseTime(String time) {
		// The unit comes from the last character, and the text left after removing that letter is
		// parsed as an int. Example: "2h" gives 2 * 60 * 60 * 1000 = 7,200,000. An unknown unit or
		// a number that isn't an integer returns -1.
		char timeUnit;
		if (time.endsWith("s")) {
			time = time.replace("s", "");
			timeUnit = 's';
		} else if (time.endsWith("m")) {
			time = time.replace("m", "");
			timeUnit = 'm';
		} else if (time.endsWith("h")) {
			time = time.replace("h", "");
			timeUnit = 'h';
		} else if (time.endsWith("d")) {
			time = time.replace("d", "");
			timeUnit = 'd';
		} else if (time.endsWith("w")) {
			time = time.replace("w", "");
			timeUnit = 'w';
		} else {
			return -1;
		}

		int timeInt;
		try {
			timeInt = Integer.parseInt(time);
		} catch (NumberFormatException e) {
			return -1;
		}

		long timeMilliSec = 0;

		switch (timeUnit) {
			// Each case scales the count to milliseconds; for example, "3m" gives 3 * 60 * 1000 =
			// 180,000.
			case 's': timeMilliSec = timeInt * 1000L; break;
			case 'm': timeMilliSec = timeInt * 60 * 1000L; break;
			case 'h': timeMilliSec = timeInt * 60 * 60 * 1000L; break;
			case 'd': timeMilliSec = timeInt * 60 * 60 * 24 * 1000L; break;
			case 'w': timeMilliSec = timeInt * 60 * 60 * 24 * 7 * 1000L; break;
		}
		return timeMilliSec;
	}
}
