// Stand-in for the Bukkit API (not Bukkit): a player is on one team of a scoreboard at most.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.OfflinePlayer;

public class Team {
	private final Scoreboard scoreboard;
	private final String name;
	private String prefix = "";
	private String suffix = "";
	// By name, as a scoreboard holds its entries
	final Map<String, OfflinePlayer> players = new LinkedHashMap<>();

	Team(Scoreboard scoreboard, String name) {
		this.scoreboard = scoreboard;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void addPlayer(OfflinePlayer player) {
		for (Team team : scoreboard.teams.values()) team.players.remove(player.getName());
		players.put(player.getName(), player);
	}

	public boolean removePlayer(OfflinePlayer player) {
		return players.remove(player.getName()) != null;
	}

	public Set<OfflinePlayer> getPlayers() {
		return new HashSet<>(players.values());
	}

	public void unregister() {
		// Afterwards the team still works here; Bukkit's team methods throw IllegalStateException.
		scoreboard.teams.remove(name);
	}
}
