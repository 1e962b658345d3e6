/*
 * Prepares the plugin's storage and settings when it is enabled, then checks the configured
 * treasures. It creates the data folders and two SQLite files with their tables, and adds later
 * columns to the locations table. It also fills any missing YAML config keys with defaults, saves
 * them, and leaves open connections in the static fields for other classes. itemcheck then removes
 * item and random-block names that Bukkit's Material and Enchantment lookups reject, and saves the
 * pruned lists. The static fields are shared state, and database must run before itemcheck because
 * itemcheck reads yaml.
 */
package me.ds1995.treasure;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.ds1995.treasure.Compass.compassleft;
import me.ds1995.treasure.Compass.compassright;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.plugin.java.JavaPlugin;

public class Treasure extends JavaPlugin{

	/**
	 * Both connections are reassigned several times inside database; only the ones opened at the
	 * end of that method stay open for other code.
	 */
	public static Connection playerdb;
	public static Connection locationdb;
	public static YamlConfiguration yaml;
	public static Treasure plugin;
	
	@Override
	public void onEnable(){
		// This must be set before database runs, because database passes it to disablePlugin when
		// Enabled is false.
		plugin = this;
		database();
		itemcheck();
		Bukkit.getPluginManager().registerEvents(new listener(), this);
		Bukkit.getPluginManager().registerEvents(new compassright(), this);
		Bukkit.getPluginManager().registerEvents(new compassleft(), this);
		this.getCommand("treasure").setExecutor(new commands());
	}
	
	static void database(){
		try {
			// Loading the driver class registers it with DriverManager; a failure is only logged,
			// so each later getConnection throws and that error is logged too.
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e1) {
			Bukkit.getLogger().info("SQLite not loaded! Contact the developer!");
			e1.printStackTrace();
		}
		
		// These paths are relative to the server's working directory.
		File folder = new File("plugins/Treasure Block");
		File databaseFolder = new File("plugins/Treasure Block/Database");
		File playersFile = new File("plugins/Treasure Block/Database/Players.db");
		File locationsFile = new File("plugins/Treasure Block/Database/Locations.db");
		File config = new File("plugins/Treasure Block/Config.yml");
		
		// mkdir creates one level only, so the outer folder has to be made before the Database
		// folder.
		if(!folder.exists()){
			folder.mkdir();
			Bukkit.getLogger().info("Treasure folder created!");
		}
		
		if(!databaseFolder.exists()){
			databaseFolder.mkdir();
			Bukkit.getLogger().info("Database folder created!");
		}
		
		// The table is created only together with a new file; an existing file is taken to already
		// hold it.
		if(!playersFile.exists()){
			try {
				playersFile.createNewFile();
				Bukkit.getLogger().info("Database 'players' created!");
				try {
					playerdb = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Players.db");
					Statement s = playerdb.createStatement();
					String create = "CREATE TABLE players (player text, found numeric)";
					s.executeUpdate(create);
					s.close();
					playerdb.close();
				} catch (SQLException e) {
					Bukkit.getLogger().info("Can not connect to the database 'players'");
					e.printStackTrace();
				}
			} catch (IOException e) {
				Bukkit.getLogger().info("Database 'players' not created! Contact the developer!");
				e.printStackTrace();
			}
		}
		
		if(!locationsFile.exists()){
			try {
				locationsFile.createNewFile();
				Bukkit.getLogger().info("Database 'locations' created!");
				try {
					locationdb = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
					Statement s = locationdb.createStatement();
					// A freshly created table has world but not block or hint; those come from the
					// ALTER statements below.
					String create = "CREATE TABLE locations (id numeric, x numeric, y numeric, z numeric, world text)";
					s.executeUpdate(create);
					s.close();
					locationdb.close();
				} catch (SQLException e) {
					Bukkit.getLogger().info("Can not connect to the database 'locations'");
					e.printStackTrace();
				}
			} catch (IOException e) {
				Bukkit.getLogger().info("Database 'locations' not created! Contact the developer!");
				e.printStackTrace();
			}
		}
		
		// Add columns missing from older databases; errors (column already exists) are ignored
		try {
			locationdb = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
			Statement s = locationdb.createStatement();
			// For a table just created above, this fails because world already exists, so on a
			// first run only block and hint are actually added.
			String create = "ALTER TABLE locations ADD world text";
			s.executeUpdate(create);
			s.close();
			locationdb.close();
		} catch (SQLException e) {}
		
		try {
		locationdb = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
		Statement s = locationdb.createStatement();
		String create = "ALTER TABLE locations ADD block text";
		s.executeUpdate(create);
		s.close();
		locationdb.close();
		} catch (SQLException e) {}
		
		try {
			locationdb = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
			Statement s = locationdb.createStatement();
			String create = "ALTER TABLE locations ADD hint text";
			s.executeUpdate(create);
			s.close();
			locationdb.close();
			} catch (SQLException e) {}
		
		if(!config.exists()){
			try {
				config.createNewFile();
				Bukkit.getLogger().info("Config file created!");
			} catch (IOException e) {
				Bukkit.getLogger().info("Config file not created! Contact the developer!");
				e.printStackTrace();
			}
		}
		// A newly created empty file loads as an empty configuration, so every default below gets
		// written.
		yaml = YamlConfiguration.loadConfiguration(config);
		if(yaml.contains("Enabled")){
			// Disabling does not stop this method, so defaults are still filled in and saved, and
			// the connections are still opened.
			if(yaml.getBoolean("Enabled") == false){
				Bukkit.getPluginManager().disablePlugin(plugin);
			}
		}else{
			yaml.set("Enabled", true);
		}
		
		if(!yaml.contains("Message")){
			yaml.set("Message", "{name} has found one of the {amount left} treasures and has received {items}");
		}
		if(!yaml.contains("Log players")){
			yaml.set("Log players", true);
		}
		if(!yaml.contains("Maximum random amount")){
			yaml.set("Maximum random amount", 64);
		}
		if(!yaml.contains("Random blocks")){
			List<String> blocks = Arrays.asList("DIAMOND", "DIRT");
			yaml.set("Random blocks", blocks);
			System.out.println("Test");
		}
		// The keys under Treasures are the treasure ids that itemcheck iterates; the default
		// creates one with id 1.
		if(!yaml.contains("Treasures")){
			List<String> items = Arrays.asList("DIRT:1");
			List<String> commands = Arrays.asList("deop {player}");
			yaml.set("Treasures.1.items", items);
			yaml.set("Treasures.1.commands", commands);
		}
		
		try {
			// Saving writes the added defaults to disk so they can be edited.
			yaml.save(config);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	
		
		try {
			// These connections are the ones left open in the static fields after enabling.
			playerdb = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Players.db");
		} catch (SQLException e) {
			Bukkit.getLogger().info("Can not connect to the database 'players'");
			e.printStackTrace();
		}
		try {
			locationdb = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
		} catch (SQLException e) {
			Bukkit.getLogger().info("Can not connect to the database 'locations'");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Items have the form NAME:amount, optionally followed by space-separated ENCHANTMENT:level
	 * tokens; for example "DIRT:1" gives pieces[0] "DIRT", which Material resolves, so it is kept.
	 */
	static void itemcheck(){
		for(String treasure : yaml.getConfigurationSection("Treasures").getKeys(false)){
			List<String> items = yaml.getStringList("Treasures."+treasure+".items");
			// The random-block list is read, checked and saved once per treasure; after the first
			// pass it holds only names that resolved.
			List<String> randomBlocks = yaml.getStringList("Random blocks");
			List<String> invalidItems = new ArrayList<>();
			List<String> invalidBlocks = new ArrayList<>();
			for(String item : items){
				if(item.contains(" ")){
					// First part is the item name, the rest are enchantments
					String[] parts = item.split(" ");
					// itemName is used only in the log message for a bad enchantment.
					String itemName = item.split(":")[0];
					for(String part : parts){
						// The first token is checked as a material, every later token as an
						// enchantment.
						if(part == parts[0]){
							String[] pieces = part.split(":");
							// A name containing "~" skips the material check and is kept.
							if(!pieces[0].contains("~")){
							// A name passes if it resolves either uppercased or as written, so
							// "dirt" and "DIRT" both resolve to DIRT.
							if(!(Material.getMaterial(pieces[0].toUpperCase()) == null) || !(Material.getMaterial(pieces[0]) == null)){
							}else{
								System.out.println("THE ITEM " + pieces[0] + " HAS BEEN REMOVED FROM TREASURE " + treasure + " BECUASE IT IS AN INVALID NAME!");
								invalidItems.add(item);
							}
							}
						}else{
							String[] pieces = part.split(":");
							// Only the part before ":" is looked up, uppercased, by enchantment
							// name.
							if(!(Enchantment.getByName(pieces[0].toUpperCase()) == null)){
							}else{
								System.out.println("THE ITEM " + itemName + " HAS BEEN REMOVED FROM TREASURE " + treasure + " BECAUSE IT HAS AN INVALID ENCHANTMENT!");
								invalidItems.add(item);
							}
						}
					}
				}else{
					String[] pieces = item.split(":");
					if(!pieces[0].contains("~")){
					if(!(Material.getMaterial(pieces[0].toUpperCase()) == null) || !(Material.getMaterial(pieces[0]) == null)){
					}else{
						System.out.println("THE ITEM " + pieces[0] + " HAS BEEN REMOVED FROM TREASURE " + treasure + " BECUASE IT IS AN INVALID NAME!");
						invalidItems.add(item);
					}
					}
				}
			}
			for(String block : randomBlocks){
				// Random blocks are checked uppercased only.
				if(Material.getMaterial(block.toUpperCase()) == null){
					System.out.println("THE ITEM " + block + " HAS BEEN REMOVED FROM THE RANDOM BLOCK LIST BECAUSE IT IS AN INVALID NAME!");
					invalidBlocks.add(block);
				}
			}
			// Removal happens after the scan so the list is not changed while it is being
			// iterated.
			for(String invalid : invalidItems){
				items.remove(invalid);
			}
			for(String invalid : invalidBlocks){
				randomBlocks.remove(invalid);
			}
			// The list is written back even when nothing was removed.
			yaml.set("Treasures."+treasure+".items", items);
			yaml.set("Random blocks", randomBlocks);
			try {
				// This is the same file that database loaded into yaml.
				yaml.save("plugins/Treasure Block/Config.yml");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
