// Stand-in for the Bukkit API (not Bukkit): runs tasks on the host's thread when their tick comes.
package org.bukkit.scheduler;

import java.util.Comparator;
import java.util.PriorityQueue;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private record Task(long tick, int id, Runnable runnable) {
	}

	private final PriorityQueue<Task> tasks = new PriorityQueue<>(Comparator.comparingLong(Task::tick).thenComparingInt(Task::id));
	private long currentTick;
	private int lastId;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(currentTick + delay, ++lastId, task));
		return lastId;
	}

	// Lets that many ticks pass (20 a second), running the tasks that fall due
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			while (!tasks.isEmpty() && tasks.peek().tick() <= currentTick) tasks.poll().runnable().run();
		}
	}

	public void runAll() {
		while (!tasks.isEmpty()) tick(1);
	}
}
