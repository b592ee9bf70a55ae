// Stand-in for Bukkit's YamlConfiguration: loads a YAML file, empty when it is missing.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	YamlConfiguration(Map<String, Object> map) {
		super(map);
	}

	public static YamlConfiguration loadConfiguration(File file) {
		Map<String, Object> map = null;
		try (Reader r = new FileReader(file)) {
			// Bad YAML throws here, while Bukkit logs it and returns an empty configuration.
			map = new Yaml().load(r);
		} catch (IOException e) {
		}
		return new YamlConfiguration(map == null ? new LinkedHashMap<String, Object>() : map);
	}
}
