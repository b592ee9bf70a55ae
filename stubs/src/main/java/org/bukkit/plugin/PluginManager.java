// Stand-in for Bukkit's PluginManager: calls the listeners' @EventHandler methods in priority order.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	final List<Method> handlers = new ArrayList<Method>();
	final List<Listener> listeners = new ArrayList<Listener>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method m : listener.getClass().getDeclaredMethods()) {
			EventHandler h = m.getAnnotation(EventHandler.class);
			if (h != null) {
				int i = 0;
				while (i < handlers.size() && handlers.get(i).getAnnotation(EventHandler.class).priority().compareTo(h.priority()) <= 0) {
					++i;
				}
				m.setAccessible(true);
				handlers.add(i, m);
				listeners.add(i, listener);
			}
		}
	}

	public void callEvent(Event event) {
		for (int i = 0; i < handlers.size(); ++i) {
			if (handlers.get(i).getParameterTypes()[0].isInstance(event)) {
				try {
					handlers.get(i).invoke(listeners.get(i), event);
				} catch (ReflectiveOperationException e) {
					// A failing handler here stops the rest and reaches the caller; Bukkit logs
					// the failure and goes on to the next handler.
					throw new RuntimeException(e);
				}
			}
		}
	}
}
