// Stand-in for the Bukkit API (not Bukkit): handlers run from the first priority to the last.
package org.bukkit.event;

public enum EventPriority {
	NORMAL, HIGH
}
