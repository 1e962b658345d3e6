// Stand-in for the game server's API: a configuration loaded from and saved to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

	public YamlConfiguration() {
		super(new LinkedHashMap<>());
	}

	/** A missing or empty file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if (file.exists() && new Yaml().load(Files.readString(file.toPath())) instanceof Map<?, ?> map) {
				config.values.putAll(withStringKeys(map));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return config;
	}

	/** Keys become strings, also where YAML read a number, as in "Treasures: 1:". */
	private static Map<String, Object> withStringKeys(Map<?, ?> map) {
		Map<String, Object> result = new LinkedHashMap<>();
		map.forEach((key, value) -> result.put(String.valueOf(key), value instanceof Map<?, ?> inner ? withStringKeys(inner) : value));
		return result;
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), new Yaml(options).dump(values));
	}

	public void save(String file) throws IOException {
		save(new File(file));
	}
}
