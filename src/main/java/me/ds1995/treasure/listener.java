/*
 * Records treasure blocks in a SQLite locations table when they are placed and turns them into
 * rewards when clicked. Placing an item named "Treasure" inserts a row with the next id and the
 * block's coordinates, world and type. Clicking any block looks up rows at its coordinates. With
 * the collect permission, the matching row is deleted, treasure hands out a randomly chosen reward
 * set from the plugin's YAML config, and the block becomes air. Each handler opens and closes its
 * own connection in a static field, and find counts go to a separate Players.db.
 */
package me.ds1995.treasure;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class listener implements Listener  {

	/**
	 * Each handler opens a new connection into this field and closes it when done. The reward,
	 * run while the click's connection is open, puts that one back after closing its own.
	 */
	public static Connection connectlocation;
	/**
	 * Opened by the reward only when find logging is on, and closed there on both success and
	 * failure.
	 */
	public static Connection connectplayer;
	
	public void connectloc(){
		try {
			connectlocation = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
		} catch (SQLException e) {
			System.out.println("Can't connect to locations database");
			e.printStackTrace();
		}
	}
	public void connectplay(){
		try {
			connectplayer = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Players.db");
		} catch (SQLException e) {
			System.out.println("Can't connect to player database");
			e.printStackTrace();
		}
	}
	/**
	 * Without the treasure.create permission, or when the insert fails, the placement is
	 * cancelled, so a failed creation leaves no block behind.
	 */
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e){
		Player p = e.getPlayer();
		ItemStack is = p.getItemInHand();
		ItemMeta im = is.getItemMeta();
		String ims = im.getDisplayName();
		if (ims != null && ims.equalsIgnoreCase("Treasure")){
			if (!p.hasPermission("treasure.create")){
				p.sendMessage("You can't create a treasure");
				e.setCancelled(true);
			} else {
				try {
					connectloc();
					Statement s = connectlocation.createStatement();
					String count = "SELECT COUNT(*) AS numbers FROM locations";
					ResultSet rs = s.executeQuery(count);
					int amount = rs.getInt("numbers");
					int id = 0;
					// With an empty table id stays 0, otherwise it takes the highest id; either
					// way it is then raised by one, so ids 1, 2 and 5 give the new treasure id 6.
					if (amount > 0){
						String select = "SELECT MAX(id) AS high FROM locations";
						ResultSet rs2 = s.executeQuery(select);
						id = rs2.getInt("high");
					}
					id = id+1;
					Block b = e.getBlock();
					int x = b.getX();
					int y = b.getY();
					int z = b.getZ();
					String world = b.getWorld().getName();
					String block = b.getType().name();
					// single quotes are doubled so the world name stays inside the SQL literal
					String add = "INSERT INTO locations VALUES ("+id+", "+x+", "+y+", "+z+", '"+world.replace("'", "''")+"', '"+block+"','')";
					rs.close();
					// The insert fills columns by position: id, x, y, z, world, block type name
					// and an empty hint, which the hint handler shows as not available.
					s.executeUpdate(add);
					s.close();
					connectlocation.close();
					p.sendMessage("Treasure created!");
				} catch (SQLException e1) {
					p.sendMessage("Something went wrong! Check your console!");
					e1.printStackTrace();
					e.setCancelled(true);
				}
			}
		}
	}
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e){
		// Any click that hits a block, left or right, is checked against the table; clicks in the
		// air have no block and are ignored.
		Block b = e.getClickedBlock();
		Player p = e.getPlayer();
		if (b != null){
			int x = b.getX();
			int y = b.getY();
			int z = b.getZ();
			String world = b.getWorld().getName();
			try{
				connectloc();
				Statement s = connectlocation.createStatement();
				// Only coordinates are matched in SQL; the world and block type are compared row
				// by row below.
				String count = "SELECT COUNT(*) AS count FROM locations WHERE x="+x+" AND y="+y+" AND z="+z;
				String select = "SELECT * FROM locations WHERE x="+x+" AND y="+y+" AND z="+z;
				ResultSet rs = s.executeQuery(count);
				if (rs.getInt("count") > 0){
					ResultSet rs2 = s.executeQuery(select);
					while (rs2.next()){
						// An empty world or block column matches anything; otherwise each is
						// compared, ignoring case, with the clicked block's world name and current
						// type.
						if ((rs2.getString("world").isEmpty() || rs2.getString("world").equalsIgnoreCase(world)) && (rs2.getString("block").isEmpty() || rs2.getString("block").equalsIgnoreCase(b.getType().name()))){
							if (p.hasPermission("treasure.collect")){	
								int id = rs2.getInt("id");
								String remove = "DELETE FROM locations WHERE id="+id;
								// The row is deleted before the reward runs, so the {amount left}
								// count inside treasure no longer includes it.
								s.executeUpdate(remove);
								treasure(p);
								// The block is turned to air only after the reward has been handed
								// out.
								b.setType(Material.AIR);
							} else {
								p.sendMessage("You may not collect treasures!");
								e.setCancelled(true);
							}
						}
					}
					rs2.close();
				}
				rs.close();
				s.close();
				connectlocation.close();
			} catch (SQLException e1){
				e.getPlayer().sendMessage("Something went wrong! Contact a moderator!");
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Picks one reward set at random, gives its items, runs its commands, broadcasts "Message"
	 * with its placeholders filled in, and, with "Log players" on, raises the player's find count.
	 */
	private void treasure(Player p) {
		// Reward sets are looked up by the keys "1" up to the number of keys under Treasures, so
		// three sets must be keyed 1, 2 and 3. The section needs at least one key, since nextInt
		// rejects a bound of zero.
		int count = Treasure.yaml.getConfigurationSection("Treasures").getKeys(false).size();
		Random treasure = new Random();
		int number = treasure.nextInt(count)+1;
		String key = Integer.toString(number);
		String received = "";
		if (Treasure.yaml.contains("Treasures."+key+".items")){
			List<String> list = Treasure.yaml.getStringList("Treasures."+key+".items");
			PlayerInventory pi = p.getInventory();
			// Each entry is "material:amount", optionally followed by space-separated
			// "enchantment:level" tokens; entries without a space take this shorter path and
			// continue to the next item.
			for (String item : list){
				ItemStack is = null;
				if (!item.contains(" ")){
					String[] parts = item.split(":");
					String material = null;
					int amount=0;
					// A "~" in the material picks one entry from the "Random blocks" list,
					// numbered from 1 so a pick in 1..n maps to the nth entry; that list must not
					// be empty.
					if (parts[0].contains("~")){
						List<String> randomBlocks = Treasure.yaml.getStringList("Random blocks");
						HashMap<Integer, String> blocks = new HashMap<Integer, String>();
						int blockCount = 0;
						for (String block : randomBlocks){
							blockCount=blockCount+1;
							blocks.put(blockCount, block);
						}
						Random random = new Random();
						int pick = random.nextInt(blockCount)+1;
						material = blocks.get(pick);
					} else {
						material = parts[0];
					}
					// An amount of "~5" gives a random 1 to 5; a bare "~" uses "Maximum random
					// amount" as the upper bound.
					if (parts[1].contains("~")){
						String maxText = parts[1].replace("~", "");
						int max = 0;
						if (!maxText.isEmpty()){
							max = Integer.valueOf(maxText);
						} else {
							max = Treasure.yaml.getInt("Maximum random amount");
						}
						Random random = new Random();
						amount = random.nextInt(max)+1;
					} else {
						amount = Integer.valueOf(parts[1]);
					}
					System.out.println(material);
					// Upper-casing lets the config write material names in lower case before
					// Material.getMaterial looks them up.
					material = material.toUpperCase();
					is = new ItemStack(Material.getMaterial(material),amount);
					pi.addItem(is);
					String materialName = Material.getMaterial(material).name();
					p.updateInventory();
					// Each item appends " <amount>x <MATERIAL>", so two rewards build " 3x DIAMOND
					// 1x IRON_SWORD" for the {items} placeholder.
					received = received+" "+amount+"x "+materialName;
					continue;
				}
				String[] tokens = item.split(" ");
				String material = null;
				int amount = 0;
				for (String token : tokens){
					// the first token is the item, the following ones are enchantments
					if (token == tokens[0]){
						String[] parts = token.split(":");
						if (parts[0].contains("~")){
							List<String> randomBlocks = Treasure.yaml.getStringList("Random blocks");
							HashMap<Integer, String> blocks = new HashMap<Integer, String>();
							int blockCount = 0;
							for (String block : randomBlocks){
								blockCount=blockCount+1;
								blocks.put(blockCount, block);
							}
							Random random = new Random();
							int pick = random.nextInt(blockCount)+1;
							material = blocks.get(pick);
						} else {
							material = parts[0];
						}
						if (parts[1].contains("~")){
							String maxText = parts[1].replace("~", "");
							int max = 0;
							if (!maxText.isEmpty()){
								max = Integer.valueOf(maxText);
							} else {
								max = Treasure.yaml.getInt("Maximum random amount");
							}
							Random random = new Random();
							amount = random.nextInt(max)+1;
						} else {
							amount = Integer.valueOf(parts[1]);
						}
						material = material.toUpperCase();
						is = new ItemStack(Material.getMaterial(material),amount);
					} else {
						String[] parts = token.split(":");
						String enchantmentName = parts[0];
						int level = Integer.valueOf(parts[1]);
						Enchantment enchant = Enchantment.getByName(enchantmentName.toUpperCase());
						// addUnsafeEnchantment accepts levels above the normal maximum and items
						// the enchantment would not normally apply to; the name was upper-cased
						// for Enchantment.getByName.
						is.addUnsafeEnchantment(enchant, level);
					}
				}
				// The enchanted item is added once, after all of its tokens have been applied.
				pi.addItem(is);
				String materialName = Material.getMaterial(material).name();
				p.updateInventory();
				received = received+" "+amount+"x "+materialName;
			}
		}
		if (Treasure.yaml.contains("Treasures."+key+".commands")){
			List<String> commands = Treasure.yaml.getStringList("Treasures."+key+".commands");
			for (String com : commands){
				// Commands run as the console, with {player} replaced by the finder's name.
				if (com.contains("{player}")){
					com=com.replace("{player}", p.getName());
				}
				Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(),com);
			}
		}
		String message = Treasure.yaml.getString("Message");
		if (message.contains("{name}")){
			message=message.replace("{name}", p.getName());
		}
		if (message.contains("{amount left}")){ 
			// The click handler's connection is set aside and put back below, so it closes its own.
			Connection click = connectlocation;
			connectloc();
			try {
				Statement s = connectlocation.createStatement();
				String collect = "SELECT COUNT(*) AS left FROM locations";
				ResultSet rs = s.executeQuery(collect);
				// The count is taken after the found row was deleted and then raised by one: with
				// three rows before the find, two remain and 3 is shown.
				int left = rs.getInt("left");
				left++;
				message=message.replace("{amount left}", Integer.toString(left));
				rs.close();
				s.close();
				connectlocation.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			connectlocation = click;
		}
		if (message.contains("{items}")){
			// With no item entries the placeholder reads "nothing".
			if (received.isEmpty()){
				received = "nothing";
			}
			message=message.replace("{items}",received);
		}
		Bukkit.getServer().broadcastMessage(message);	
		// Finds are counted only while "Log players" is on.
		if (!Treasure.yaml.getBoolean("Log players")){
			return;
		}
		connectplay();
		try {
			Statement s = connectplayer.createStatement();
			String playername = p.getName();
			// single quotes are doubled so the name stays inside the SQL literal
			String playerliteral = playername.replace("'", "''");
			String playercount = "SELECT COUNT(*) AS done FROM players WHERE player='"+playerliteral+"'";
			String playerrow = "SELECT * FROM players WHERE player='"+playerliteral+"'";
			ResultSet rs = s.executeQuery(playercount);
			ResultSet rsr;
			int found;
			String back;
			// A player who already has a row gets found raised by one; a new player gets a row
			// with found 1. Names are matched exactly as stored.
			if (rs.getInt("done") > 0){
				rsr = s.executeQuery(playerrow);
				found = rsr.getInt("found");
				while (rsr.next()){
					found = rsr.getInt("found");
					found++;
					back = "UPDATE players SET found="+found+" WHERE player='"+playerliteral+"'";
					s.executeUpdate(back);
				}
			} else {
				found = 1;
				// The insert fills columns by position: player name, then find count.
				back = "INSERT INTO players VALUES ('"+playerliteral+"', "+found+")";
				s.executeUpdate(back);
			}
			rs.close();
			s.close();
			connectplayer.close();
		} catch (SQLException e1) {
			e1.printStackTrace();
			// The player connection is closed on failure too, so a failed update does not leave
			// Players.db open.
			try {
				connectplayer.close();
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
		}
	}

}
