// Stand-in for the Bukkit API (not Bukkit): an online player; it keeps the messages sent to it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends OfflinePlayer implements CommandSender {
	public final List<String> messages = new ArrayList<>();
	private String displayName;
	private String listName;
	private Scoreboard scoreboard;

	public Player(Server server, UUID uuid, String name, boolean playedBefore, boolean op) {
		super(server, uuid, name, playedBefore, op);
		displayName = listName = name;
		scoreboard = server.getScoreboardManager().getMainScoreboard();
	}

	/**
	 * This keeps the message in messages and prints it to standard output, where Bukkit would send
	 * it to the player's client.
	 */
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println(getName() + " <- " + message);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public String getPlayerListName() {
		return listName;
	}

	public void setPlayerListName(String name) {
		listName = name;
	}

	public Scoreboard getScoreboard() {
		return scoreboard;
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}
}
