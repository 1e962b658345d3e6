/*
 * Right-clicking with a compass whose display name contains "Treasure compass" shows the hint
 * stored for the treasure id written in that name. After cancelling the click and checking the
 * treasure.hints.show permission, it takes each part of the name after a colon as an id. It checks
 * the locations table for that id and sends the row's hint, or a message that the treasure is not
 * available. A name without a colon produces no message.
 */
package me.ds1995.treasure.Compass;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class compassright implements Listener {

	public static Connection connectlocation;
	
	/**
	 * Opens a new connection to Locations.db into the static field; on failure it only logs, and
	 * the field keeps its previous value.
	 */
	public void connectloc(){
		try {
			connectlocation = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
		} catch (SQLException e) {
			System.out.println("Can't connect to locations database");
			e.printStackTrace();
		}
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		ItemStack is = p.getItemInHand();
		if(e.getAction()==Action.RIGHT_CLICK_AIR || e.getAction()==Action.RIGHT_CLICK_BLOCK){
			if(is.getType()==Material.COMPASS){
				ItemMeta im = is.getItemMeta();
				if(im.getDisplayName() != null && im.getDisplayName().contains("Treasure compass")){
					e.setCancelled(true);
					if(p.hasPermission("treasure.hints.show")){
						String name = im.getDisplayName();
						if (name.contains(":")){
							// For "Treasure compass to treasure ID: 7" the parts are the prefix
							// and " 7"; the prefix is skipped, spaces are removed and 7 is looked
							// up.
							String[] parts = name.split(":");
							for (String part : parts){
								if (part != parts[0]){
									part = part.replace(" ", "");
									int id = Integer.parseInt(part);
									try {
										connectloc();
										Statement s = connectlocation.createStatement();
										String st1 = "SELECT COUNT(*) AS count FROM locations WHERE id="+id;
										ResultSet rs1 = s.executeQuery(st1);
										// A zero count means no row has this id, for example after
										// the treasure was collected and its row deleted.
										if (rs1.getInt("count") > 0){
											String st = "SELECT * FROM locations WHERE id="+id;
											// Running a second query on the same Statement closes
											// the count result, as JDBC does whenever a Statement
											// is executed again.
											ResultSet rs = s.executeQuery(st);
											while (rs.next()){
												String hint = rs.getString("hint");
												// An empty hint column, or one never set (a row from before
												// the column was added), is shown as "not available".
												if (hint == null || hint.isEmpty()){
													p.sendMessage("Hint: not available");
												} else {
													p.sendMessage("Hint: "+hint);
												}
											}
										} else {
											p.sendMessage("Treasure not available!");
										}
										// Closing the statement closes its open result, which
										// would otherwise keep Locations.db locked for writers.
										s.close();
										connectlocation.close();
									} catch (SQLException e1) {
										p.sendMessage("Something went wrong! Please contact a moderator!");
										e1.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
