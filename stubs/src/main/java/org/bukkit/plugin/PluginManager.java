// Stand-in for the game server's API: loads the plug-in from plugin.yml and hands it events.
package org.bukkit.plugin;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
	private JavaPlugin plugin;

	/** Finds plugin.yml on the classpath, creates its main class and enables it. */
	public void loadPlugin() throws Exception {
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			Map<?, ?> description = new Yaml().load(in);
			plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
			plugin.describe(description);
		}
		plugin.setEnabled(true);
		try {
			plugin.onEnable();
		} catch (RuntimeException e) {
			System.err.println("Error occurred while enabling " + plugin.getName());
			e.printStackTrace();
			disablePlugin(plugin);
		}
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	public void registerEvents(Listener listener, JavaPlugin owner) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(Map.entry(listener, method));
			}
		}
	}

	public void disablePlugin(JavaPlugin owner) {
		owner.setEnabled(false);
	}

	/** Each handler that takes this event gets it; one that throws is reported and the rest still run. */
	public void callEvent(Event event) {
		if (plugin == null || !plugin.isEnabled()) {
			return;
		}
		for (Map.Entry<Listener, Method> handler : handlers) {
			if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.getValue().invoke(handler.getKey(), event);
				} catch (ReflectiveOperationException e) {
					System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.getKey().getClass().getName());
					e.getCause().printStackTrace();
				}
			}
		}
	}
}
