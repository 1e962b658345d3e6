// Stand-in for the game server's API: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta implements Cloneable {
	private String displayName;
	private List<String> lore;

	/** Null until a name is set. */
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public List<String> getLore() {
		return lore;
	}

	public void setLore(List<String> lore) {
		this.lore = List.copyOf(lore);
	}

	@Override
	public ItemMeta clone() {
		try {
			return (ItemMeta) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
