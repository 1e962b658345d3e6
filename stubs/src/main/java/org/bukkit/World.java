// Stand-in for the game server's API: a world keeps the type of each block set in it, AIR elsewhere.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	private final String name;
	private final Map<List<Integer>, Material> types = new HashMap<>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Material getType(int x, int y, int z) {
		return types.getOrDefault(List.of(x, y, z), Material.AIR);
	}

	public void setType(int x, int y, int z, Material type) {
		types.put(List.of(x, y, z), type);
	}
}
