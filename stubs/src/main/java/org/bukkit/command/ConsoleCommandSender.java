// Stand-in for the Bukkit API (not Bukkit): the server console, an op; it keeps the messages sent to it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {
	public final List<String> messages = new ArrayList<>();

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("CONSOLE <- " + message);
	}

	public boolean isOp() {
		return true;
	}

	public String getName() {
		return "CONSOLE";
	}
}
