/*
 * Handles the /treasure command: onCommand picks a subcommand from args[0] and answers the sender
 * with chat messages. Most subcommands read or change one of two SQLite databases, one holding
 * players' find counts and one holding treasure locations with their block names and hints. Each
 * database branch first calls connectplay or connectdb to store a new connection in a static
 * field, runs its statements on that field, then closes the result sets, statements and connection
 * in that order. The printlist branches also write YAML files under the plugin's Printlists
 * folders. Other branches rename a held item, give a compass aimed at the nearest treasure, or
 * call the Treasure reload methods.
 */
package me.ds1995.treasure;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps no per-call state besides the two static connections, which every instance shares; each
 * open call replaces whatever the field held before.
 */
public class commands implements CommandExecutor {
    /**
     * Connection to Players.db, whose players table is read here through its player and found
     * columns; opened by connectplay and closed at the end of each players branch.
     */
    public static Connection connectplayer;
    /**
     * Connection to Locations.db, whose locations table is read here through id, x, y, z, world,
     * block and hint; opened by connectdb and closed at the end of each locations branch.
     */
    public static Connection connectdatabase;
	
	/**
	 * The SQLite URL uses a relative path, so the file is resolved against the server's working
	 * directory; on failure the error is printed and the field is left unchanged.
	 */
	public void connectplay(){
        try{
            connectplayer=DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Players.db");
        } catch (SQLException e){
            System.out.println("Can't connect to player database");
            e.printStackTrace();
        }
    }
	
	/**
	 * Same pattern as connectplay, for the locations database.
	 */
	public void connectdb(){
        try{
            connectdatabase=DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
        } catch (SQLException e){
            System.out.println("Can't connect to locations database");
            e.printStackTrace();
        }
    }
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, so "Players/../x.yml"
	 * becomes a path beside the folder and is rejected; an IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator stops a sibling such as "Players2/x.yml" from passing just
			// because its path starts with "Players".
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns true on every path, so Bukkit never prints the command's usage text and all feedback
	 * comes from the messages sent here; subcommand words are matched ignoring case.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("treasure")){ // /treasure and its subcommands
			if(args.length > 0){
				if(args[0].equalsIgnoreCase("printlist")){
					if(args.length > 1){
						if(args[1].equalsIgnoreCase("players")){
							if(args.length > 2){
								if(sender.hasPermission("treasure.players.printlist")) {
									// mkdir creates only one level, so Printlists must exist
									// before Players can be made inside it.
									File printlistsFolder = new File("plugins/Treasure Block/Printlists");
									if(!printlistsFolder.exists()){
										printlistsFolder.mkdir();
									}
									File playersFolder = new File("plugins/Treasure Block/Printlists/Players");
									if(!playersFolder.exists()){
										playersFolder.mkdir();
									}
									// The name from args[2] gets ".yml" appended: "top" becomes
									// Printlists/Players/top.yml, while "../top" resolves outside
									// the folder and is refused below.
									File file = new File("plugins/Treasure Block/Printlists/Players", args[2] + ".yml");
									if(!isInsideFolder(playersFolder, file)){
										sender.sendMessage("Invalid filename! Use /treasure printlist players <filename>");
										return true;
									}
									// createNewFile only returns false if the file already exists,
									// so an existing list is reused; a failure here is reported
									// but the branch still goes on to save.
									try {
										file.createNewFile();
									} catch (IOException e) {
										sender.sendMessage("Can't create file! Report to the developer!");
										e.printStackTrace();
									}
									// A new configuration replaces what the file held, so it
									// lists the database's rows as they are now.
									YamlConfiguration yaml = new YamlConfiguration();
									try{
										connectplay();
										Statement s = commands.connectplayer.createStatement();
								        String a = "SELECT * FROM players ORDER BY player";
								        ResultSet rs = s.executeQuery(a);
										// Each row adds one top-level key, so the row ("Steve", 4)
										// is written as "Steve: 4" and rows come out sorted by
										// player.
										while(rs.next()){
											String player = rs.getString("player");
											int found = rs.getInt("found");
											yaml.set(player, found);
										}
										try {
											yaml.save(file);
											sender.sendMessage("Printlist created!");
										} catch (IOException e) {
											e.printStackTrace();
										}
								        // close connection
								        rs.close();
								        s.close();
								        commands.connectplayer.close();
								        return true;
									} catch (SQLException e){
										e.printStackTrace();
									}
								} else {
									sender.sendMessage("You don't have a permission to use this command!");
								}
							} else {
								sender.sendMessage("You have to enter a filename. Use /treasure printlist players <filename>");
							}
						} else if(args[1].equalsIgnoreCase("treasures")){
							if(args.length > 2){
								if(sender.hasPermission("treasure.treasures.printlist")) {
									File printlistsFolder = new File("plugins/Treasure Block/Printlists");
									// Creating File objects does not touch the disk, so building
									// them before the folders exist is harmless; the mkdir calls
									// still run parent first.
									File treasuresFolder = new File("plugins/Treasure Block/Printlists/Treasures");
									File file = new File("plugins/Treasure Block/Printlists/Treasures", args[2] + ".yml");
									if(!printlistsFolder.exists()){
										printlistsFolder.mkdir();
									}
									if(!treasuresFolder.exists()){
										treasuresFolder.mkdir();
									}
									if(!isInsideFolder(treasuresFolder, file)){
										sender.sendMessage("Invalid filename! Use /treasure printlist treasures <filename>");
										return true;
									}
									try {
										file.createNewFile();
									} catch (IOException e) {
										sender.sendMessage("Can't create file! Report to the developer!");
										e.printStackTrace();
									}
									// A fresh configuration is saved over the file, so the file
									// holds only the rows read now.
									YamlConfiguration yaml = new YamlConfiguration();
									try{
										connectdb();
										Statement sm = commands.connectdatabase.createStatement();
								        String s = "SELECT * FROM locations ORDER BY id";
								        ResultSet rs = sm.executeQuery(s);
										while(rs.next()){
											int id = rs.getInt("id");
											String id2 = Integer.toString(id);
											int x = rs.getInt("x");
											int y = rs.getInt("y");
											int z = rs.getInt("z");
											String world = rs.getString("world");
											String block = rs.getString("block");
											// Coordinates are joined with colons, so a row at 10,
											// 64, -5 gives "10:64:-5".
											String xyz = Integer.toString(x) + ":" + Integer.toString(y) + ":" + Integer.toString(z);
											// The id becomes a section with three keys, so row 3
											// is saved as 3.location, 3.world and 3.block.
											yaml.set(id2 + ".location", xyz);
											yaml.set(id2 + ".world", world);
											yaml.set(id2 + ".block", block);
										}
										try {
											yaml.save(file);
											sender.sendMessage("Printlist created!");
										} catch (IOException e) {
											e.printStackTrace();
										}
								        // close connection
								        rs.close();
								        sm.close();
								        commands.connectdatabase.close();
								        return true;
									} catch (SQLException e){
										e.printStackTrace();
									}
								}
							} else {
								sender.sendMessage("You have to enter a filename. Use /treasure printlist treasures <filename>");
							}
						}
					} else {
						// With no printlist target given, the two printlist forms are listed.
						sender.sendMessage("Commands:");
						sender.sendMessage("/treasure printlist players <filename>");
						sender.sendMessage("/treasure printlist treasures <filename>");
					} // end of printlist
				} else if(args[0].equalsIgnoreCase("count")){ // Shows treasure count
					if(sender.hasPermission("treasure.players.count")) {
						if(args.length > 1){
							if(Bukkit.getOfflinePlayer(args[1]) != null){
								String player = args[1];
								connectplay();
								try{
									// Building and getting statements
							        String a = "SELECT COUNT(*) as done FROM players WHERE player=?";
							        String b = "SELECT * FROM players WHERE player=?";
							        PreparedStatement s = commands.connectplayer.prepareStatement(a);
							        s.setString(1, player);
							        ResultSet rs = s.executeQuery();
							        //Checking if data exists
							        if(rs.getInt("done") > 0){
							        	PreparedStatement s2 = commands.connectplayer.prepareStatement(b);
							        	s2.setString(1, player);
							        	ResultSet rs2 = s2.executeQuery();
							        	// One message is sent per matching row, with found read as
							        	// text.
							        	while(rs2.next()){
							        		String name = rs2.getString("player");
							        		String found = rs2.getString("found");
							        		sender.sendMessage(name + " has found " + found + " treasures!");
							        	}
							        	// Closing 2. resultset here
										rs2.close();
										s2.close();
							        } else { // There wasn't any data in database so counter is 0
							        	sender.sendMessage(player + " has found 0 treasures!");
							        }
							        // closing
							        rs.close();
							        s.close();
							        commands.connectplayer.close();
								} catch (SQLException e){
									e.printStackTrace();
								}
							}
						} else {
							sender.sendMessage("Please enter a name. /treasure players found <name>");
						}
					} else {
						sender.sendMessage("You don't have a permission to use this command!");
					}
				} else if(args[0].equalsIgnoreCase("list")){ // List all treasures
					if(sender.hasPermission("treasure.list")) {
						try{
							// Building and getting statements
					        connectdb();
							// Sends one line per treasure in id order, shaped "id - x:y:z world
							// block", for example "3 - 10:64:-5 world Sponge".
							Statement st = commands.connectdatabase.createStatement();
					        String s="SELECT * FROM locations ORDER BY id";
					        ResultSet rs = st.executeQuery(s);
					        sender.sendMessage("Treasures available:");
					        while(rs.next()){
					        	int id = rs.getInt("id");
					        	int x = rs.getInt("x");
					        	int y = rs.getInt("y");
					        	int z = rs.getInt("z");
					        	String world = rs.getString("world");
					        	String block = rs.getString("block");
								sender.sendMessage(id + " - " + x + ":" + y + ":" + z + " " + world + " " + block);
					        }
					        // closing
					        rs.close();
					        st.close();
					        commands.connectdatabase.close();
					        return true;
						} catch (SQLException e){
							e.printStackTrace();
						}
					}
				} else if(args[0].equalsIgnoreCase("create")){ // Renames the held item to a treasure
					if(sender.hasPermission("treasure.create")) {
						if(sender instanceof Player){
							Player p = (Player) sender;
							PlayerInventory pi = p.getInventory();
							// Only a real item is renamed; an empty hand reports an error instead.
							if(pi.getItemInHand().getType() != Material.AIR){
								ItemStack is = pi.getItemInHand();
							    ItemMeta im = is.getItemMeta();
							    // Only the display name changes, and the changed stack is written
							    // back to the hand because the meta was edited on the stack's meta
							    // object.
							    im.setDisplayName("Treasure");
							    is.setItemMeta(im);
							    pi.setItemInHand(is);
							} else {
								sender.sendMessage("You don't have an item in your hand");
							}
						} else {
							sender.sendMessage("You must be a player");
						}
					}
				} else if(args[0].equalsIgnoreCase("remove")){ // Removes a treasure
					if(sender.hasPermission("treasure.remove")) {
						if(args.length > 1){
							try{
								// Building and getting connections
								connectdb();
								// The id from args[1] is bound as a string, and one DELETE
								// statement is prepared up front and reused for each row found.
								String s = "SELECT * FROM locations WHERE id=?";
								PreparedStatement st = commands.connectdatabase.prepareStatement(s);
								st.setString(1, args[1]);
						        ResultSet rs = st.executeQuery();
						        PreparedStatement del = commands.connectdatabase.prepareStatement("DELETE FROM locations WHERE id=?");
						        del.setString(1, args[1]);
						        while(rs.next()){
									int x,y,z;
									x = rs.getInt("x");
									y = rs.getInt("y");
									z = rs.getInt("z");
						        	// Rows with no world are deleted from the database without
						        	// touching any block, and the message says so.
						        	if(rs.getString("world") == null){
						        		del.executeUpdate();
										sender.sendMessage("Treasure not available any more. The treasure is NOT removed, because it was created before V1.3");
						        	} else {
						        		String world =rs.getString("world");
						        		World w = Bukkit.getWorld(world);
						        		Location l = new Location(w,x,y,z);
										Block b = l.getBlock(); // Getting block in the location with coords
										// An empty block column falls back to "Sponge"; the stored
										// name is compared with the material's enum name ignoring
										// case, so "sponge" matches SPONGE.
										String block = "Sponge"; // Default treasure block name
										if(!rs.getString("block").isEmpty()){
											block = rs.getString("block");
										}
										// The world block is cleared only when it still holds the
										// treasure's material, so a block replaced since then is
										// left as it is; the row is deleted in both cases.
										if(b.getType().name().equalsIgnoreCase(block)){
											b.setType(Material.AIR);
											sender.sendMessage("Treasure not available any more. The treasure is removed!");
										} else {
											sender.sendMessage("Treasure not available any more. The treasure removed earlier!");
										}
										del.executeUpdate();
						        	}
						        }
						        // closing
								rs.close();
								del.close();
				            	st.close();
				            	commands.connectdatabase.close();
				            	return true;
							} catch (SQLException e){
								e.printStackTrace();
							}
						} else {
							sender.sendMessage("No id entered! Use: /treasure remove <id>");
						}
					}
				} else if(args[0].equalsIgnoreCase("reset")){ // Resetting a player treasure count
					if(sender.hasPermission("treasure.reset")) {
						if(args.length > 1){
							// The word "all", in any case, is checked first and empties the whole
							// table; any other word is treated as a player name.
							if(args[1].equalsIgnoreCase("all")){
								try{
									// Building and getting connections
									connectplay();
									Statement s = commands.connectplayer.createStatement();
									String st = "DELETE FROM players";
									s.executeUpdate(st);
									//closing connection
									s.close();
									commands.connectplayer.close();
									sender.sendMessage("All player counts reset");
								} catch (SQLException e){
									e.printStackTrace();
								}
							} else {
								if(Bukkit.getOfflinePlayer(args[1]) != null){
									try{
										// Building and getting connections
										connectplay();
										// Deleting the player's rows makes the count subcommand
										// report 0 for that player afterwards.
										String st = "DELETE FROM players WHERE player=?";
										PreparedStatement s = commands.connectplayer.prepareStatement(st);
										s.setString(1, args[1]);
										s.executeUpdate();
										//closing connection
										s.close();
										commands.connectplayer.close();
										sender.sendMessage("Player counts from " + args[1] + " deleted");
									} catch (SQLException e){
										e.printStackTrace();
									}
								} else {
									sender.sendMessage("Player not available");
								}
							}
						} else {
							sender.sendMessage("Too less arguments. Use /treasure reset <all/player>");
						}
					}
				} else if(args[0].equalsIgnoreCase("compass")){ // Creates a compass to the nearest treasure
					if(sender.hasPermission("treasure.compass")){
						if(sender instanceof Player){
							Player p = (Player) sender;
							Location locp = p.getLocation();
							Location loc = null;
							int id = 0;
							World w = p.getWorld();
							PlayerInventory pi = p.getInventory();
							try{
								// Building and getting connection
								connectdb();
								Statement st = commands.connectdatabase.createStatement();
								String s = "SELECT * FROM locations";
								ResultSet rs = st.executeQuery(s);
								// Scans every treasure and keeps the one nearest to the player,
								// along with its id.
								while(rs.next()){
									String ws = rs.getString("world");
									World w2 = Bukkit.getWorld(ws);
									// Worlds are compared by reference; a world name Bukkit does
									// not know gives null and never matches the player's world, so
									// such rows are skipped.
									if(w2 == w){
										int x,y,z;
										x = rs.getInt("x");
										y = rs.getInt("y");
										z = rs.getInt("z");
										Location loct = new Location(w2, x, y, z);
										if(loc == null){
											loc = loct;
											id = rs.getInt("id");
										} else {
											// Strict less-than keeps the earlier row on ties; for
											// a player at (0,64,0), rows at (10,64,0) and then
											// (0,64,5) give distances 10 and 5, so the second row
											// wins.
											if(loct.distance(locp) < loc.distance(locp)){
												loc = loct;
												id = rs.getInt("id");
											}
										}
									}
								}
								//closing
								rs.close();
								st.close();
								commands.connectdatabase.close();
							} catch (SQLException e){
								sender.sendMessage("Something went wrong! Please contact a moderator!");
								e.printStackTrace();
							}
							// loc stays null when no treasure lies in the player's current world.
							if(loc == null){
								sender.sendMessage("No treasure locations found!");
							} else {
							    ItemStack is = new ItemStack(Material.COMPASS);
							    ItemMeta im = is.getItemMeta();
							    im.setDisplayName("Treasure compass to treasure ID: " + id);
							    // Arrays.asList gives a fixed-size list holding the two lore lines
							    // shown on the compass.
							    List<String> ls = Arrays.asList("Left click: Recalculate nearest location","Right click: Get a hint (when available)");
							    im.setLore(ls);
							    is.setItemMeta(im);
								pi.addItem(is);
								// The compass target belongs to the player, not to the item, so it
								// aims every compass that player carries at this treasure.
								p.setCompassTarget(loc);
								sender.sendMessage("Compass to treasure ID: " + id + " created!");
							}
						} else {
							sender.sendMessage("Only useable ingame");
						}
					} else {
						sender.sendMessage("You don't have a permission to use this command!");
					}
				} else if(args[0].equalsIgnoreCase("hints")){ // Adding and getting hints
					// Both hint forms need at least the action word and an id, that is three
					// arguments.
					if(args.length > 2){
						if(args[1].equalsIgnoreCase("add")){ // Adding a hint
							if(sender.hasPermission("treasure.hints.add")){
								if(args.length > 3){
									String hint = "";
									// Entries that are the same objects as args[0], args[1] or
									// args[2] are skipped by the reference comparison, and the
									// rest are joined with single spaces, so "hints add 5 under
									// the tree" stores "under the tree".
									for(String a : args){
										if(a != args[0] && a != args[1] && a != args[2]){
											if(hint.isEmpty()){
												hint = a;
											} else {
												hint = hint + " " + a;
											}
										}
									}
									try{
										// Building and getting connection
										connectdb();
										String s = "SELECT COUNT(*) AS count FROM locations WHERE id=?";
										PreparedStatement st = commands.connectdatabase.prepareStatement(s);
										st.setString(1, args[2]);
										ResultSet rs = st.executeQuery();
										// The count check makes sure the id exists before the
										// update; an UPDATE replaces any earlier hint for that id.
										if(rs.getInt("count") == 0){
											sender.sendMessage("Treasure not found! Check the treasure id. /treasure hints add <id> <hint>");
										} else {
											String s2 = "UPDATE locations SET hint=? WHERE id=?";
											PreparedStatement st2 = commands.connectdatabase.prepareStatement(s2);
											st2.setString(1, hint);
											st2.setString(2, args[2]);
											st2.executeUpdate();
											st2.close();
											sender.sendMessage("Hint created for id " + args[2]);
										}
										// closing
										rs.close();
										st.close();
										commands.connectdatabase.close();
										return true;
									} catch (SQLException e){
										sender.sendMessage("Something went wrong! Please contact a moderator");
										e.printStackTrace();
										return true;
									}
								} else {
									sender.sendMessage("Too less entered:");
									sender.sendMessage("/treasure hints add <id> <hint>");
								}
							}
						} else if(args[1].equalsIgnoreCase("show")){ // Showing a hint
							if(sender.hasPermission("treasure.hints.show")){
								try{
									// Building and getting connection
									connectdb();
									String s = "SELECT COUNT(*) AS count FROM locations WHERE id=?";
									PreparedStatement st = commands.connectdatabase.prepareStatement(s);
									st.setString(1, args[2]);
									ResultSet rs = st.executeQuery();
									// A second query fetches the rows only after the count shows
									// the id exists; otherwise the sender is told to check the id.
									if(rs.getInt("count") != 0){
										String s2 = "SELECT * FROM locations WHERE id=?";
										PreparedStatement st2 = commands.connectdatabase.prepareStatement(s2);
										st2.setString(1, args[2]);
										ResultSet rs2 = st2.executeQuery();
										while(rs2.next()){
											String hint = rs2.getString("hint");
											sender.sendMessage("Hint: " + hint);
										}
										rs2.close();
										st2.close();
									} else {
										sender.sendMessage("Treasure not found! Chech the treasure id. /treasure hints show <id>");
									}
									// closing
									rs.close();
									st.close();
									commands.connectdatabase.close();
								} catch (SQLException e){
									sender.sendMessage("Something went wrong! Please contact a moderator");
									e.printStackTrace();
								}
							}
						}
					} else { 
						sender.sendMessage("Too less entered:");
						sender.sendMessage("/treasure hints add <id> <hint>");
						sender.sendMessage("/treasure hints show <id>");
					}
				} else if(args[0].equalsIgnoreCase("reload")){ // Reloads database and items
					if(sender.hasPermission("treasure.reload")) {
						// Both static Treasure methods are called in this order before the
						// confirmation is sent.
						Treasure.database();
						Treasure.itemcheck();
						sender.sendMessage("Treasure reloaded!");
					} else {
						sender.sendMessage("You don't have a permission to use this command!");
					}
				} else { // Show the list of all treasure commands
					sender.sendMessage("Treasure commands:");
					sender.sendMessage("/treasure printlist players/treasures < file name>");
					sender.sendMessage("/treasure count <player>");
					sender.sendMessage("/treasure compass");
					sender.sendMessage("/treasure hints add <id> <hint>");
					sender.sendMessage("/treasure hints show <id>");
					sender.sendMessage("/treasure list");
					sender.sendMessage("/treasure remove <id>");
					sender.sendMessage("/treasure reload");
				}
			} else { // Show the list of all treasure commands
				sender.sendMessage("Treasure commands:");
				sender.sendMessage("/treasure printlist players/treasures < file name>");
				sender.sendMessage("/treasure count <player>");
				sender.sendMessage("/treasure compass");
				sender.sendMessage("/treasure hints add <id> <hint>");
				sender.sendMessage("/treasure hints show <id>");
				sender.sendMessage("/treasure list");
				sender.sendMessage("/treasure remove <id>");
				sender.sendMessage("/treasure reload");
			}
		}
		
		// Reached when the command name is not treasure or a branch falls through without
		// returning earlier.
		return true;
	}
}
