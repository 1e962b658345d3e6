// Stand-in for the game server: a console that loads the plug-in from plugin.yml, then reads lines
// from standard input until its end and passes them on as commands and player actions.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;

public class Console {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		new Server().getPluginManager().loadPlugin();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			run(line);
		}
	}

	/** One typed line: a command as the console, or "<player> /command", or "<player> <action> ...". */
	public static void run(String line) {
		Server server = Bukkit.getServer();
		PluginManager plugins = server.getPluginManager();
		String[] words = line.trim().split(" ");
		if (words.length < 2 || server.isCommand(words[0])) {
			if (!words[0].isEmpty()) {
				server.dispatchCommand(server.getConsoleSender(), line.trim());
			}
			return;
		}
		Player player = server.join(words[0]);
		try {
			if (words[1].startsWith("/")) {
				server.dispatchCommand(player, line.substring(line.indexOf('/') + 1).trim());
				return;
			}
			switch (words[1]) {
				// Any held type is set at the given spot, even an item such as a diamond or a
				// compass, and it replaces whatever block is already there, unlike the game, where
				// only block items can be placed and only into an empty space.
				case "place" -> {
					Block block = block(player, words);
					ItemStack hand = player.getItemInHand();
					Material before = block.getType();
					if (hand.getType() == Material.AIR) {
						throw new IllegalArgumentException("nothing in hand");
					}
					block.setType(hand.getType());
					BlockPlaceEvent event = new BlockPlaceEvent(block, player);
					plugins.callEvent(event);
					if (event.isCancelled()) {
						block.setType(before);
					} else if (hand.getAmount() > 1) {
						hand.setAmount(hand.getAmount() - 1);
					} else {
						player.getInventory().setItemInHand(null);
					}
				}
				case "left", "right" -> {
					Block block = words.length > 4 ? block(player, words) : null;
					Action action = Action.valueOf(words[1].toUpperCase() + (block == null ? "_CLICK_AIR" : "_CLICK_BLOCK"));
					plugins.callEvent(new PlayerInteractEvent(player, action, block));
				}
				case "hold" -> player.getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
				case "inventory" -> inventory(player);
				default -> throw new IllegalArgumentException("unknown action " + words[1]);
			}
		} catch (RuntimeException e) {
			server.getConsoleSender().sendMessage("Usage: <player> /<command>, place|left|right <x> <y> <z>, left|right, hold <0-8>, inventory (" + e.getMessage() + ")");
		}
	}

	/** The block at the line's "x y z", in the player's world. */
	private static Block block(Player player, String[] words) {
		return player.getWorld().getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
	}

	private static void inventory(Player player) {
		int held = player.getInventory().getHeldItemSlot();
		for (int slot = 0; slot < 36; slot++) {
			ItemStack item = player.getInventory().getItem(slot);
			if (item != null && item.getType() != Material.AIR) {
				ItemMeta meta = item.getItemMeta();
				Bukkit.getServer().getConsoleSender().sendMessage(player.getName() + " slot " + slot + (slot == held ? " (held): " : ": ") + item.getAmount() + " " + item.getType()
						+ (meta.getDisplayName() == null ? "" : " \"" + meta.getDisplayName() + "\"") + (meta.getLore() == null ? "" : " lore " + meta.getLore())
						+ (item.getEnchantments().isEmpty() ? "" : " " + item.getEnchantments()));
			}
		}
		Bukkit.getServer().getConsoleSender().sendMessage(player.getName() + " holds slot " + held + ", compass target: " + player.getCompassTarget());
	}
}
