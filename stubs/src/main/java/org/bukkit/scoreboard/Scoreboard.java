// Stand-in for the Bukkit API (not Bukkit): teams by name.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.OfflinePlayer;

public class Scoreboard {
	final Map<String, Team> teams = new LinkedHashMap<>();

	public Team getTeam(String name) {
		return teams.get(name);
	}

	public Team registerNewTeam(String name) {
		// A name in use replaces its team; Bukkit throws.
		Team team = new Team(this, name);
		teams.put(name, team);
		return team;
	}

	public Team getPlayerTeam(OfflinePlayer player) {
		for (Team team : teams.values()) {
			if (team.players.containsKey(player.getName())) return team;
		}
		return null;
	}

	// A copy: teams may be removed while it is walked
	public Set<Team> getTeams() {
		return new LinkedHashSet<>(teams.values());
	}
}
