/*
 * Drives the plug-in end to end through typed console lines, each test in a freshly emptied folder
 * with a new server. alice places treasures with the named sponge from the treasures helper, so
 * ids follow placement order from 1 and places are "x y z" in her current world. Results are read
 * back four ways: printed replies, block types via the block command, SQLite rows through rows,
 * and written files through read. bob is opped in every test where he has to collect.
 */
package me.ds1995.treasure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Each command and click as a user runs it in the console server, alice an operator unless it says otherwise. */
class TreasureTest extends ServerTest {
	/**
	 * The hint column is left out, so each row reads "id x y z world block".
	 */
	static final String LOCATIONS = "SELECT id, x, y, z, world, block FROM locations";

	@Test
	void secondStartKeepsTreasuresAndValuesAndRemovesInvalidEntries() throws Exception {
		start();
		treasures("1 64 1");
		// Config.yml is overwritten between the two starts; the NOPE material and the NOENCH
		// enchantment are the invalid entries.
		config("Message: hi\nMaximum random amount: 7\nRandom blocks: [DIRT, NOPE]\nTreasures:\n  1:\n    items: [DIRT:1, NOPE:1, 'DIAMOND_SWORD:1 NOENCH:1', 'DIAMOND_SWORD:1 DAMAGE_ALL:1']\n");
		start();
		// The treasure placed before the restart keeps id 1 and its place.
		assertEquals(List.of("1 1 64 1 world SPONGE"), rows("Locations.db", LOCATIONS));
		String config = read("Config.yml");
		assertTrue(config.contains("Message: hi") && config.contains("Maximum random amount: 7") && config.contains("- DIAMOND_SWORD:1 DAMAGE_ALL:1"), config);
		// Invalid entries must be gone from the rewritten file, while valid ones such as the
		// enchanted sword stay.
		assertFalse(config.contains("NOPE") || config.contains("NOENCH"), config);
	}

	@Test
	void enabledFalseTurnsThePluginOff() throws Exception {
		config("Enabled: false\n");
		start();
		// Server.dispatchCommand checks isEnabled before calling the executor, so this exact
		// disabled text comes from the server, not the plug-in.
		assertEquals("[console] Cannot execute command 'treasure' in plugin Treasure - plugin is disabled.\n", run("treasure list"));
	}

	@Test
	void helpListsTheCommandsAlsoForAnUnknownWord() throws Exception {
		start();
		String help = run("treasure");
		assertTrue(help.startsWith("[console] Treasure commands:\n") && help.endsWith("[console] /treasure reload\n"), help);
		// An unknown subcommand must print the same help, line for line.
		assertEquals(help, run("treasure nothing"));
	}

	@Test
	void createNamesTheHeldItemTreasure() throws Exception {
		start();
		assertEquals("[console] You must be a player\n", run("treasure create"));
		// With no places, the helper only ops alice, gives her 64 sponge into slot 0 and runs
		// create, which renames the held stack.
		treasures();
		assertTrue(run("alice inventory").contains("alice slot 0 (held): 64 SPONGE \"Treasure\"\n"));
	}

	@Test
	void placingATreasureStoresItWithTheIdAboveTheHighest() throws Exception {
		start();
		assertEquals("[alice] Treasure created!\n[alice] Treasure created!\n", treasures("1 64 1", "2 65 2"));
		// After id 1 is removed the highest id left is 2, so the next placement gets 3 rather than
		// reusing 1.
		run("treasure remove 1", "alice place -3 66 3");
		// Rows come back in id order: 2 first, then 3 at -3 66 3.
		assertEquals(List.of("2 2 65 2 world SPONGE", "3 -3 66 3 world SPONGE"), rows("Locations.db", LOCATIONS));
	}

	@Test
	void placingWithoutPermissionOrWithoutTheNameStoresNothing() throws Exception {
		start();
		run("op bob", "give bob SPONGE", "bob /treasure create", "deop bob", "give bob DIRT");
		// bob's named sponge is refused without operator rights. The console driver then restores
		// the block it had set, so the block reads AIR.
		assertEquals("[bob] You can't create a treasure\n[console] AIR\n", run("bob place 1 64 1", "block 1 64 1"));
		// Slot 1 holds plain dirt, an ordinary placement, so the block stays DIRT but no location
		// row is written.
		assertEquals("[console] DIRT\n", run("bob hold 1", "bob place 2 64 2", "block 2 64 2"));
		assertEquals(List.of(), rows("Locations.db", LOCATIONS));
	}

	@Test
	void collectingGivesARewardRunsItsCommandsBroadcastsAndCounts() throws Exception {
		start();
		treasures("1 64 1", "2 64 2");
		String printed = run("alice right 1 64 1");
		// The default config rewards with "deop {player}", so collecting deops alice.
		assertTrue(printed.contains("[console] alice is no operator any more\n"), printed);
		assertTrue(printed.contains("[broadcast] alice has found one of the 2 treasures and has received  1x DIRT\n"), printed);
		assertEquals("[console] AIR\n", run("block 1 64 1"));
		assertTrue(run("alice inventory").contains("alice slot 1: 1 DIRT\n"));
		// The found treasure's row is deleted; only treasure 2 remains.
		assertEquals(List.of("2 2 64 2 world SPONGE"), rows("Locations.db", LOCATIONS));
		assertEquals(List.of("alice 1"), rows("Players.db", "SELECT * FROM players"));
		// alice is opped again because the reward deopped her. A left click collects too, and her
		// single row goes from 1 to 2.
		run("op alice", "alice left 2 64 2");
		assertEquals(List.of("alice 2"), rows("Players.db", "SELECT * FROM players"));
	}

	@Test
	void collectingWithoutPermissionLeavesTheTreasure() throws Exception {
		start();
		treasures("1 64 1");
		// bob was never opped, so the treasure stays a sponge and its row is kept.
		assertEquals("[bob] You may not collect treasures!\n[console] SPONGE\n", run("bob right 1 64 1", "block 1 64 1"));
		assertEquals(1, rows("Locations.db", LOCATIONS).size());
	}

	@Test
	void rewardEntriesGiveRandomAmountsRandomBlocksAndEnchantments() throws Exception {
		// Maximum random amount is 1, so "~" as the amount gives 1; the regex below lets
		// "DIAMOND:~2" give 1 or 2.
		config("Maximum random amount: 1\nRandom blocks: [EMERALD]\nTreasures:\n  1:\n    items: ['DIAMOND:~2', '~:~', 'DIAMOND_SWORD:1 DAMAGE_ALL:2']\n    commands: []\n");
		start();
		treasures("1 64 1");
		run("alice right 1 64 1");
		String inventory = run("alice inventory");
		// (?s) lets .* run across the newlines between slot lines.
		assertTrue(inventory.matches("(?s).*slot 1: [12] DIAMOND\n.*slot 2: 1 EMERALD\n.*slot 3: 1 DIAMOND_SWORD \\{DAMAGE_ALL=2}\n.*"), inventory);
	}

	@Test
	void listPrintsEachTreasure() throws Exception {
		start();
		treasures("1 64 1", "-2 70 3");
		// Each line is "id - x:y:z world block", in id order, negative coordinates included.
		assertEquals("[console] Treasures available:\n[console] 1 - 1:64:1 world SPONGE\n[console] 2 - -2:70:3 world SPONGE\n", run("treasure list"));
	}

	@Test
	void removeClearsTheBlockOnlyWhenItIsStillTheTreasure() throws Exception {
		start();
		treasures("1 64 1", "2 64 2");
		// Plain dirt from slot 1 is placed over treasure 2, so that block is no longer the sponge.
		run("give alice DIRT", "alice hold 1", "alice place 2 64 2");
		// Treasure 1 is still a sponge, so remove clears it to AIR.
		assertEquals("[console] Treasure not available any more. The treasure is removed!\n[console] AIR\n", run("treasure remove 1", "block 1 64 1"));
		// Treasure 2's block is now dirt, so a different message is printed and the dirt stays;
		// both rows are deleted either way.
		assertEquals("[console] Treasure not available any more. The treasure removed earlier!\n[console] DIRT\n", run("treasure remove 2", "block 2 64 2"));
		assertEquals(List.of(), rows("Locations.db", LOCATIONS));
		assertEquals("[console] No id entered! Use: /treasure remove <id>\n", run("treasure remove"));
	}

	@Test
	void countPrintsTheFindsOfAPlayer() throws Exception {
		start();
		treasures("1 64 1");
		run("alice right 1 64 1");
		assertEquals("[console] alice has found 1 treasures!\n[console] bob has found 0 treasures!\n[console] Please enter a name. /treasure players found <name>\n",
				run("treasure count alice", "treasure count bob", "treasure count"));
	}

	@Test
	void resetClearsOneOrAllCounts() throws Exception {
		start();
		treasures("1 64 1", "2 64 2");
		run("alice right 1 64 1", "op bob", "bob right 2 64 2");
		assertEquals("[console] Player counts from alice deleted\n", run("treasure reset alice"));
		assertEquals(List.of("bob 1"), rows("Players.db", "SELECT * FROM players"));
		assertEquals("[console] All player counts reset\n", run("treasure reset all"));
		assertEquals(List.of(), rows("Players.db", "SELECT * FROM players"));
		assertEquals("[console] Too less arguments. Use /treasure reset <all/player>\n", run("treasure reset"));
	}

	@Test
	void printlistPlayersWritesEachCountInsideItsFolder() throws Exception {
		start();
		treasures("1 64 1");
		run("alice right 1 64 1");
		assertEquals("[console] Printlist created!\n", run("treasure printlist players found"));
		assertEquals("alice: 1\n", read("Printlists/Players/found.yml"));
		assertEquals("[console] Invalid filename! Use /treasure printlist players <filename>\n", run("treasure printlist players ../x"));
		// "../x" must be refused and leave no file outside the Players folder.
		assertFalse(new File(FOLDER + "Printlists/x.yml").exists());
		assertEquals("[console] You have to enter a filename. Use /treasure printlist players <filename>\n", run("treasure printlist players"));
		assertEquals("[console] Commands:\n[console] /treasure printlist players <filename>\n[console] /treasure printlist treasures <filename>\n", run("treasure printlist"));
	}

	@Test
	void printlistTreasuresWritesEachTreasure() throws Exception {
		start();
		treasures("1 64 1");
		assertEquals("[console] Printlist created!\n", run("treasure printlist treasures all"));
		// The id is a quoted YAML key, and the location is written as "x:y:z".
		assertEquals("'1':\n  location: 1:64:1\n  world: world\n  block: SPONGE\n", read("Printlists/Treasures/all.yml"));
	}

	@Test
	void compassPointsAtTheNearestTreasureInThePlayersWorld() throws Exception {
		start();
		assertEquals("[console] Only useable ingame\n", run("treasure compass"));
		treasures("30 64 30", "5 64 5");
		// Treasure 3 goes into the nether at 1 64 1, then alice returns to world at 0 64 0; bob
		// stands in end, where no treasure lies.
		run("tp alice 0 64 0 nether", "alice place 1 64 1", "tp alice 0 64 0 world", "op bob", "tp bob 0 64 0 end");
		// From 0 64 0, treasure 2 at 5 64 5 is about 7.07 away and treasure 1 at 30 64 30 about
		// 42.4. Treasure 3 is nearer at about 1.41 but in another world, so 2 wins.
		assertEquals("[alice] Compass to treasure ID: 2 created!\n", run("alice /treasure compass"));
		String inventory = run("alice inventory");
		assertTrue(inventory.contains("alice slot 1: 1 COMPASS \"Treasure compass to treasure ID: 2\" lore [Left click: Recalculate nearest location, Right click: Get a hint (when available)]\n"), inventory);
		// The target is printed by Location.toString as doubles with the world name.
		assertTrue(inventory.contains("compass target: 5.0 64.0 5.0 world\n"), inventory);
		assertEquals("[bob] No treasure locations found!\n", run("bob /treasure compass"));
	}

	@Test
	void leftClickPointsTheCompassFromWhereThePlayerStandsNow() throws Exception {
		start();
		treasures("5 64 5", "30 64 30");
		// The compass went into slot 1, after the sponges in slot 0; alice holds it and moves near
		// treasure 2.
		run("alice /treasure compass", "alice hold 1", "tp alice 29 64 29");
		// From 29 64 29, treasure 2 is about 1.41 away and treasure 1 about 33.9, so a left click
		// retargets to 2.
		assertEquals("[alice] Compass direction changed to treasure ID: 2\n", run("alice left"));
		String inventory = run("alice inventory");
		assertTrue(inventory.contains("slot 1 (held): 1 COMPASS \"Treasure compass to treasure ID: 2\"") && inventory.contains("target: 30.0 64.0 30.0 world"), inventory);
		run("tp alice 0 64 0");
		// Back at 0 64 0, treasure 1 is about 7.07 away. A click on a block, not only on air, also
		// recalculates.
		assertEquals("[alice] Compass direction changed to treasure ID: 1\n", run("alice left 0 0 0"));
		run("give alice COMPASS 1", "alice hold 2");
		// The plain compass in slot 2 has no name, so the click must print nothing.
		assertEquals("", run("alice left"), "a compass without a name is no treasure compass");
	}

	@Test
	void rightClickShowsTheHintOfTheCompassTreasure() throws Exception {
		start();
		treasures("5 64 5");
		run("alice /treasure compass", "alice hold 1");
		assertEquals("[alice] Hint: not available\n", run("alice right"));
		run("treasure hints add 1 under the oak");
		assertEquals("[alice] Hint: under the oak\n", run("alice right"));
		// A row from before the hint column holds no hint at all.
		rows("Locations.db", "UPDATE locations SET hint = NULL RETURNING id");
		// rows can run this UPDATE because RETURNING gives executeQuery the result set it needs.
		// With the hint now NULL, the reply falls back to not available.
		assertEquals("[alice] Hint: not available\n", run("alice right"));
		run("give alice COMPASS 1", "alice hold 2");
		assertEquals("", run("alice right"), "a compass without a name is no treasure compass");
		run("alice hold 1", "treasure remove 1");
		assertEquals("[alice] Treasure not available!\n", run("alice right"));
		// Slot 0 still holds named sponges after the earlier placement, so placing works again.
		assertEquals("[alice] Treasure created!\n", run("alice hold 0", "alice place 6 64 6"));
	}

	@Test
	void hintsAreAddedReplacedAndShown() throws Exception {
		start();
		treasures("5 64 5");
		assertEquals("[console] Hint created for id 1\n", run("treasure hints add 1 behind the wall"));
		run("treasure hints add 1 in the well");
		// A second add replaces the hint rather than adding a row.
		assertEquals(List.of("in the well"), rows("Locations.db", "SELECT hint FROM locations"));
		assertEquals("[console] Hint: in the well\n", run("treasure hints show 1"));
		assertEquals("[console] Treasure not found! Check the treasure id. /treasure hints add <id> <hint>\n", run("treasure hints add 9 x"));
		assertEquals("[console] Treasure not found! Chech the treasure id. /treasure hints show <id>\n", run("treasure hints show 9"));
		assertEquals("[console] Too less entered:\n[console] /treasure hints add <id> <hint>\n", run("treasure hints add 1"));
		assertEquals("[console] Too less entered:\n[console] /treasure hints add <id> <hint>\n[console] /treasure hints show <id>\n", run("treasure hints show"));
	}

	@Test
	void reloadAppliesTheEditedConfig() throws Exception {
		start();
		treasures("1 64 1");
		// The message uses the {name} placeholder, and WRONG is an invalid random block for reload
		// to drop.
		config("Message: 'found by {name}'\nRandom blocks: [WRONG]\nTreasures:\n  1:\n    items: [DIRT:1]\n");
		assertTrue(run("treasure reload").endsWith("[console] Treasure reloaded!\n"));
		assertFalse(read("Config.yml").contains("WRONG"));
		// This config's treasure has no commands, and {name} is filled with the finder's name.
		assertTrue(run("alice right 1 64 1").contains("[broadcast] found by alice\n"));
	}
}
