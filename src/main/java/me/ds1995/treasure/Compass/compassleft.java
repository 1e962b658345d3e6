/*
 * Left-clicking with a compass whose display name contains "Treasure compass" points it at the
 * nearest treasure in the player's current world. The handler cancels the click and checks the
 * treasure.compass permission. It reads every row of the locations table through a fresh static
 * connection and keeps the closest match. It then writes that row's id into the compass name,
 * where the right-click hint handler reads it back, and sets the player's compass target.
 */
package me.ds1995.treasure.Compass;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class compassleft implements Listener {

	public static Connection connectdatabase;
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		ItemStack is = p.getItemInHand();
		if(e.getAction()==Action.LEFT_CLICK_AIR || e.getAction()==Action.LEFT_CLICK_BLOCK){
			if(is.getType()==Material.COMPASS){
				ItemMeta im = is.getItemMeta();
				if(im.getDisplayName() != null && im.getDisplayName().contains("Treasure compass")){
					e.setCancelled(true);
					if(p.hasPermission("treasure.compass")){
						Location locp = p.getLocation();
						Location loc = null;
						int x = 0;
						int y = 0;
						int z = 0;
						int id = 0;
						World w = p.getWorld();
						try {
							connectdb();
							Statement st = connectdatabase.createStatement();
							String s = "SELECT * FROM locations";
							ResultSet rs = st.executeQuery(s);
							while (rs.next()){
								String ws = rs.getString("world");
								World w2 = Bukkit.getWorld(ws);
								// Rows whose stored world name does not resolve to the player's
								// current world are skipped.
								if (w2 == w){
									x = rs.getInt("x");
									y = rs.getInt("y");
									z = rs.getInt("z");
									Location loct = new Location(w2,x,y,z);
									if (loc == null){
										loc = loct;
										id = rs.getInt("id");
									} else {
										// Only a strictly closer row replaces the pick, so ties
										// keep the earlier row. From (0,64,0), a row at (10,64,0),
										// distance 10, gives way to one at (0,64,6), distance 6.
										if (loct.distance(locp) < loc.distance(locp)){
											loc = loct;
											id = rs.getInt("id");
										}
								}
								}
							}
							rs.close();
							st.close();
							connectdatabase.close();
						} catch (SQLException ex) {
							p.sendMessage("Something went wrong! Please contact a moderator!");
							ex.printStackTrace();
						}
						// loc stays null when no row is in this world or the query failed; in the
						// second case this message follows the error message.
						if (loc == null){
							p.sendMessage("No treasure locations found!");
						} else {
							// The name keeps "Treasure compass", so both compass handlers still
							// match it; the id after the colon is what the right-click handler
							// parses.
							im.setDisplayName("Treasure compass to treasure ID: "+id);
							List<String> ls = Arrays.asList("Left click: Recalculate nearest location", "Right click: Get a hint (when available)");
							im.setLore(ls);
							is.setItemMeta(im);
							p.setCompassTarget(loc);
							p.sendMessage("Compass direction changed to treasure ID: "+id);
						}
					}
				}
			}
		}

	}
	private void connectdb() {
		try {
			connectdatabase = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
		} catch (SQLException e) {
			System.out.println("Can't connect to locations database");
			e.printStackTrace();
		}

	
	}
}
