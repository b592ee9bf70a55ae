// Stand-in for Bukkit's ConfigurationSection: a view of one map of a YAML document.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Paths here are plain keys, while Bukkit splits a path at its dots into nested sections.
 */
public class ConfigurationSection {

	protected final Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * deep is ignored, so only this map's own keys come back; Bukkit with deep true also lists
	 * nested paths.
	 */
	public Set<String> getKeys(boolean deep) {
		return map.keySet();
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		return isConfigurationSection(path) ? new ConfigurationSection((Map<String, Object>) map.get(path)) : null;
	}

	public boolean isConfigurationSection(String path) {
		return map.get(path) instanceof Map;
	}

	public ConfigurationSection createSection(String path) {
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		map.put(path, section);
		return new ConfigurationSection(section);
	}

	public void set(String path, Object value) {
		if (value == null) {
			map.remove(path);
		} else {
			map.put(path, value);
		}
	}

	public boolean contains(String path) {
		return map.containsKey(path);
	}

	public boolean isInt(String path) {
		return map.get(path) instanceof Integer;
	}

	public int getInt(String path) {
		return getInt(path, 0);
	}

	public int getInt(String path, int def) {
		Object v = map.get(path);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	public double getDouble(String path, double def) {
		Object v = map.get(path);
		return v instanceof Number ? ((Number) v).doubleValue() : def;
	}

	public boolean getBoolean(String path, boolean def) {
		Object v = map.get(path);
		return v instanceof Boolean ? (Boolean) v : def;
	}
}
