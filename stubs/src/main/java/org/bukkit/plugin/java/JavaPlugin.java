// Stand-in for the Bukkit API (not Bukkit): a plug-in loaded from its jar's plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
	// Set by load before the plug-in's constructor, so that its field initialisers can use them
	private static Server loadingServer;
	private static Map<String, Object> loadingDescription;

	private final Server server = loadingServer;
	private final String name = (String) loadingDescription.get("name");
	private final File dataFolder = new File(server.folder, "plugins/" + name);
	/**
	 * A plain Java logger here; Bukkit's PluginLogger prefixes records with the plug-in name.
	 */
	private final Logger logger = Logger.getLogger(name);
	private final Map<String, PluginCommand> commands = new HashMap<>();

	@SuppressWarnings("unchecked")
	protected JavaPlugin() {
		// With no commands in plugin.yml this loop throws on null, while Bukkit loads such a
		// plug-in.
		Map<String, Map<String, String>> described = (Map<String, Map<String, String>>) loadingDescription.get("commands");
		for (Map.Entry<String, Map<String, String>> command : described.entrySet()) {
			commands.put(command.getKey(), new PluginCommand(command.getKey(), command.getValue().get("usage"), this));
		}
	}

	// Reads plugin.yml from the jar (or class folder) and creates its main class
	public static JavaPlugin load(Server server, File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, JavaPlugin.class.getClassLoader());
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			loadingDescription = new Yaml().load(in);
		}
		loadingServer = server;
		return (JavaPlugin) loader.loadClass((String) loadingDescription.get("main")).getDeclaredConstructor().newInstance();
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	public Server getServer() {
		return server;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public void onEnable() {
	}

	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		return null;
	}
}
