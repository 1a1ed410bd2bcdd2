// Stand-in for the Bukkit API (not Bukkit).
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean isOp();

	String getName();
}
