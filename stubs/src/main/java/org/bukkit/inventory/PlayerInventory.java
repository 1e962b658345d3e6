// Stand-in for the game server's API: 36 slots, of which the hotbar's 0 to 8 can be held.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
	private final ItemStack[] slots = new ItemStack[36];
	private int held;

	/** An empty hand holds an AIR stack. */
	public ItemStack getItemInHand() {
		return slots[held] == null ? new ItemStack(Material.AIR) : slots[held];
	}

	public void setItemInHand(ItemStack item) {
		slots[held] = item;
	}

	/** Each item goes into the first empty slot. */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] == null) {
					slots[i] = item;
					break;
				}
			}
		}
	}

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	public int getHeldItemSlot() {
		return held;
	}

	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8) {
			throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
		}
		held = slot;
	}
}
