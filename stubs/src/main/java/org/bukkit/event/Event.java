// Stand-in for Bukkit's Event, with the cancel flag of Cancellable.
package org.bukkit.event;

public class Event {

	boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
