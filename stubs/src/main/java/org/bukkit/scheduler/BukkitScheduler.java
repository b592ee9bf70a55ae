// Stand-in for Bukkit's BukkitScheduler: runs tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	static class Task {

		final Runnable run;
		long due;
		final long period;

		Task(Runnable run, long due, long period) {
			this.run = run;
			this.due = due;
			this.period = period;
		}
	}
	final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	int lastId;
	long now;

	public int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		// Unlike Bukkit, which runs async tasks off the main thread, this stub runs them once
		// inside tick().
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastId, new Task(task, now + delay, period));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void tick() {
		++now;
		for (Map.Entry<Integer, Task> e : new ArrayList<Map.Entry<Integer, Task>>(tasks.entrySet())) {
			Task t = e.getValue();
			if (tasks.get(e.getKey()) == t && t.due <= now) {
				if (t.period > 0) {
					t.due += t.period;
				} else {
					tasks.remove(e.getKey());
				}
				t.run.run();
			}
		}
	}
}
