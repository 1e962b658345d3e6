// Stand-in for the game server's API: the block and item types that the plug-in and the README use.
package org.bukkit;

import java.util.Arrays;

public enum Material {
	AIR, COMPASS, SPONGE, DIRT, DIAMOND, STONE, GOLD_INGOT, IRON_INGOT, EMERALD, DIAMOND_SWORD;

	/** The type with exactly this name, or null. */
	public static Material getMaterial(String name) {
		return Arrays.stream(values()).filter(m -> m.name().equals(name)).findFirst().orElse(null);
	}
}
