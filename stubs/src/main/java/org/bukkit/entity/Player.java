// Stand-in for the game server's API: an online player with a place, an inventory and a compass target.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender, OfflinePlayer {
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	private Location location;
	private Location compassTarget;
	private boolean op;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	/** The plug-in declares no permissions, so, as on a server, only operators have them. */
	@Override
	public boolean hasPermission(String permission) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		return inventory.getItemInHand();
	}

	public Location getCompassTarget() {
		return compassTarget;
	}

	public void setCompassTarget(Location target) {
		compassTarget = target;
	}

	/** The console has no client to send the inventory to. */
	public void updateInventory() {
	}
}
