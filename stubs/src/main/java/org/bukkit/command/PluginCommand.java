// Stand-in for the Bukkit API (not Bukkit): a command of a plug-in's plugin.yml.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
	private final String usage;
	private final JavaPlugin plugin;
	private CommandExecutor executor;

	public PluginCommand(String name, String usage, JavaPlugin plugin) {
		super(name);
		this.usage = usage;
		this.plugin = plugin;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	// Runs the command; the usage line is sent when the executor returns false
	public void execute(CommandSender sender, String label, String[] args) {
		// Unlike Bukkit, <command> in the usage is not replaced by the label.
		if (!executor.onCommand(sender, this, label, args)) sender.sendMessage(usage);
	}

	public List<String> tabComplete(CommandSender sender, String label, String[] args) {
		return plugin.onTabComplete(sender, this, label, args);
	}
}
