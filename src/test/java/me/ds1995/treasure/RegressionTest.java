/*
 * Each test runs one user-facing case from an emptied server folder. It writes Config.yml when the
 * case needs it, starts the server, types console lines through run, and compares the printed
 * text, the SQLite rows or the written printlist files.
 */
package me.ds1995.treasure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Cases that once gave wrong results, each as a user meets it. */
class RegressionTest extends ServerTest {

	@Test
	void createWithAnEmptyHandSaysSo() throws Exception {
		start();
		// Slot 3 was never given anything, so create finds an empty hand; the operator notice from
		// "op alice" is cut out so only the plug-in's reply is compared.
		assertEquals("[alice] You don't have an item in your hand\n", run("op alice", "alice hold 3", "alice /treasure create").replace("[console] alice is an operator now\n", ""));
	}

	@Test
	void logPlayersFalseCountsNoFind() throws Exception {
		config("Log players: false\n");
		start();
		treasures("1 64 1");
		run("alice right 1 64 1");
		// With logging off, a find must leave the players table without any row, not even a count.
		assertEquals(List.of(), rows("Players.db", "SELECT * FROM players"));
	}

	@Test
	void lowerCaseEnchantedEntriesGiveTheEnchantedItem() throws Exception {
		// The entries are lower case, and "~" as the type draws from Random blocks, which here
		// holds only emerald.
		config("Random blocks: [emerald]\nTreasures:\n  1:\n    items: ['diamond_sword:1 damage_all:2', '~:1 durability:3']\n    commands: []\n");
		start();
		treasures("1 64 1");
		// The two spaces before the first item are part of the expected broadcast.
		assertTrue(run("alice right 1 64 1").contains("[broadcast] alice has found one of the 1 treasures and has received  1x DIAMOND_SWORD 1x EMERALD\n"));
		String inventory = run("alice inventory");
		// On failure, the inventory listing is passed as the message so the actual slots are
		// shown.
		assertTrue(inventory.contains("slot 1: 1 DIAMOND_SWORD {DAMAGE_ALL=2}\n") && inventory.contains("slot 2: 1 EMERALD {DURABILITY=3}\n"), inventory);
	}

	@Test
	void aPrintlistWrittenAgainHoldsOnlyTheRowsOfNow() throws Exception {
		start();
		treasures("1 64 1", "2 64 2", "3 64 3");
		// bob must be opped to collect. The first round writes both lists; the second drops
		// alice's count and treasure 3, then writes the same files again.
		run("alice right 1 64 1", "op bob", "bob right 2 64 2", "treasure printlist players list", "treasure printlist treasures list");
		run("treasure reset alice", "treasure remove 3", "treasure printlist players list", "treasure printlist treasures list");
		// Only bob's row is left, so the file must not keep alice's older line.
		assertEquals("bob: 1\n", read("Printlists/Players/list.yml"));
		// Treasures 1 and 2 were collected and 3 was removed, so the map written is empty.
		assertEquals("{}\n", read("Printlists/Treasures/list.yml"));
	}
}
