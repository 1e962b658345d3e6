// Stand-in for the game server: its worlds, players and console, and the commands typed to it.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private static final List<String> COMMANDS = List.of("op", "deop", "tp", "give", "block");
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println("[console] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	/** A new server with its plugins folder and the world "world"; Bukkit's methods answer for it from now on. */
	public Server() {
		new File("plugins").mkdir();
		world("world");
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	/** The world of that name, made when it is new. */
	private World world(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		Player player = players.get(name);
		return player != null ? player : () -> name;
	}

	/** The player of that name, who joins in "world" at 0 64 0 when first named. */
	public Player join(String name) {
		return players.computeIfAbsent(name, n -> new Player(n, new Location(getWorld("world"), 0, 64, 0)));
	}

	/**
	 * Prints the line with a broadcast prefix and returns nothing, unlike Bukkit's
	 * broadcastMessage, which returns the number of players who received it.
	 */
	public void broadcastMessage(String message) {
		System.out.println("[broadcast] " + message);
	}

	public boolean isCommand(String label) {
		return COMMANDS.contains(label) || pluginCommand(label) != null;
	}

	/** The plug-in's command of that label, or null. */
	private Command pluginCommand(String label) {
		JavaPlugin plugin = pluginManager.getPlugin();
		return plugin == null ? null : plugin.getCommand(label);
	}

	/** Runs a command line, split on spaces, as the sender typed it. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		Command command = pluginCommand(words[0]);
		if (command != null) {
			JavaPlugin plugin = pluginManager.getPlugin();
			if (!plugin.isEnabled()) {
				sender.sendMessage("Cannot execute command '" + words[0] + "' in plugin " + plugin.getName() + " - plugin is disabled.");
				return true;
			}
			try {
				return command.getExecutor().onCommand(sender, command, words[0], args);
			} catch (RuntimeException e) {
				e.printStackTrace();
				sender.sendMessage("An internal error occurred while attempting to perform this command");
				return true;
			}
		}
		if (!COMMANDS.contains(words[0])) {
			sender.sendMessage("Unknown command: " + words[0]);
			return false;
		}
		if (!sender.hasPermission("server." + words[0])) {
			sender.sendMessage("You don't have permission to use this command.");
			return true;
		}
		try {
			serverCommand(sender, words[0], args);
		} catch (RuntimeException e) {
			sender.sendMessage("Usage: op|deop <player>, tp <player> <x> <y> <z> [world], give <player> <MATERIAL> [amount], block <x> <y> <z> [world] (" + e.getMessage() + ")");
		}
		return true;
	}

	private void serverCommand(CommandSender sender, String label, String[] args) {
		switch (label) {
			case "op", "deop" -> {
				join(args[0]).setOp(label.equals("op"));
				sender.sendMessage(args[0] + (label.equals("op") ? " is an operator now" : " is no operator any more"));
			}
			case "tp" -> {
				Player player = join(args[0]);
				World world = args.length > 4 ? world(args[4]) : player.getWorld();
				player.teleport(new Location(world, Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3])));
				sender.sendMessage(args[0] + " is at " + player.getLocation());
			}
			case "give" -> {
				ItemStack item = new ItemStack(Material.getMaterial(args[1].toUpperCase()), args.length > 2 ? Integer.parseInt(args[2]) : 1);
				join(args[0]).getInventory().addItem(item);
				sender.sendMessage("Gave " + item.getAmount() + " " + item.getType() + " to " + args[0]);
			}
			default -> {
				World world = world(args.length > 3 ? args[3] : "world");
				sender.sendMessage(world.getBlockAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2])).getType().name());
			}
		}
	}
}
