// Stand-in for the game server's API: a few enchantments, found by name.
package org.bukkit.enchantments;

import java.util.Arrays;

public enum Enchantment {
	DAMAGE_ALL, DURABILITY, DIG_SPEED, LOOT_BONUS_BLOCKS;

	/** The enchantment with exactly this name, or null. */
	public static Enchantment getByName(String name) {
		return Arrays.stream(values()).filter(e -> e.name().equals(name)).findFirst().orElse(null);
	}
}
