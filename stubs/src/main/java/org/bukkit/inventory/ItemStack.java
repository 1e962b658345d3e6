// Stand-in for the game server's API: a stack of one type. An AIR stack has no meta.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private int amount;
	private ItemMeta meta;
	private final Map<Enchantment, Integer> enchantments = new EnumMap<>(Enchantment.class);

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = Objects.requireNonNull(type, "Material cannot be null");
		this.amount = amount;
		meta = type == Material.AIR ? null : new ItemMeta();
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	/** A copy of the meta, null for AIR. */
	public ItemMeta getItemMeta() {
		return meta == null ? null : meta.clone();
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta.clone();
	}

	/** Any level, also above the usual maximum; a null enchantment throws. */
	public void addUnsafeEnchantment(Enchantment enchantment, int level) {
		enchantments.put(enchantment, level);
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return enchantments;
	}
}
