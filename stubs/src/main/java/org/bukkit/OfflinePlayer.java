// Stand-in for the Bukkit API (not Bukkit): a player known to the stand-in server, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public class OfflinePlayer {
	private final Server server;
	private final UUID uuid;
	private final String name;
	private final boolean playedBefore;
	private final boolean op;

	public OfflinePlayer(Server server, UUID uuid, String name, boolean playedBefore, boolean op) {
		this.server = server;
		this.uuid = uuid;
		this.name = name;
		this.playedBefore = playedBefore;
		this.op = op;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public boolean hasPlayedBefore() {
		return playedBefore;
	}

	/**
	 * Fixed when made here; Bukkit reads the server's current ops list.
	 */
	public boolean isOp() {
		return op;
	}

	public boolean isOnline() {
		return getPlayer() != null;
	}

	// The online player with this UUID, or null
	public Player getPlayer() {
		OfflinePlayer player = server.getOfflinePlayer(uuid);
		return player instanceof Player ? (Player) player : null;
	}
}
