// Stand-in for the game server's API: the base of a plug-in, described by its plugin.yml.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;

public abstract class JavaPlugin {
	private final Map<String, Command> commands = new HashMap<>();
	private String name;
	private boolean enabled;

	public void onEnable() {
	}

	/** Takes the name and the commands that plugin.yml declares. */
	public final void describe(Map<?, ?> description) {
		name = String.valueOf(description.get("name"));
		if (description.get("commands") instanceof Map<?, ?> declared) {
			for (Object command : declared.keySet()) {
				commands.put(command.toString().toLowerCase(), new Command(command.toString()));
			}
		}
	}

	public String getName() {
		return name;
	}

	/** A command that plugin.yml declares, or null. */
	public Command getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
