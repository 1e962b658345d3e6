// Stand-in for the game server's API: the static gateway to the one running server.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static Logger getLogger() {
		return Logger.getLogger("Server");
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}
}
