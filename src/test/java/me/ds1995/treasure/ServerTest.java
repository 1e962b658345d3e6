package me.ds1995.treasure;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Console;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;

/**
 * Each test starts with an empty server folder (the working folder, under target/), and a new
 * stand-in server that loads the plug-in from its plugin.yml, as the console server does.
 */
abstract class ServerTest {
	static final String FOLDER = "plugins/Treasure Block/";

	@BeforeEach
	void emptyFolder() throws IOException {
		if (new File("plugins").exists()) {
			try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	static void start() throws Exception {
		new Server().getPluginManager().loadPlugin();
	}

	/** Types the lines into the console and gives back what it printed, errors included. */
	static String run(String... lines) {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(System.out);
		try {
			for (String line : lines) {
				Console.run(line);
			}
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	/** The rows of a query on Players.db or Locations.db, each column as text. */
	static List<String> rows(String database, String query) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + FOLDER + "Database/" + database);
				ResultSet rs = c.createStatement().executeQuery(query)) {
			while (rs.next()) {
				List<String> row = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getString(i));
				}
				rows.add(String.join(" ", row));
			}
		}
		return rows;
	}

	static String read(String file) throws IOException {
		return Files.readString(Path.of(FOLDER + file));
	}

	/** Writes Config.yml, before a start or a reload. */
	static void config(String text) throws IOException {
		Files.createDirectories(Path.of(FOLDER));
		Files.writeString(Path.of(FOLDER + "Config.yml"), text);
	}

	/** alice, an operator, places a treasure at each "x y z"; ids count from 1. */
	static String treasures(String... places) {
		run("op alice", "give alice SPONGE 64", "alice /treasure create");
		StringBuilder printed = new StringBuilder();
		for (String place : places) {
			printed.append(run("alice place " + place));
		}
		return printed.toString();
	}
}
