/*
 * Checks what a first start leaves in an empty folder: a default Config.yml, the players and
 * locations tables with their columns, and a treasure command that answers with its help.
 */
package me.ds1995.treasure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

	@Test
	void firstStartWritesConfigAndDatabasesAndRegistersTheCommand() throws Exception {
		start();
		String config = read("Config.yml");
		for (String line : List.of("Enabled: true", "Log players: true", "Maximum random amount: 64", "- DIAMOND", "- DIRT:1", "- deop {player}")) {
			assertTrue(config.contains(line), config);
		}
		assertEquals(List.of("player", "found"), rows("Players.db", "SELECT name FROM pragma_table_info('players')"));
		assertEquals(List.of("id", "x", "y", "z", "world", "block", "hint"), rows("Locations.db", "SELECT name FROM pragma_table_info('locations')"));
		assertTrue(run("treasure").startsWith("[console] Treasure commands:"));
	}
}
