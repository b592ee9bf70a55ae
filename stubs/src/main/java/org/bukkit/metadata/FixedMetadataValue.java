// Stand-in for Bukkit's FixedMetadataValue: a value that a plugin attaches to an entity.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue implements MetadataValue {

	final Object value;

	public FixedMetadataValue(JavaPlugin plugin, Object value) {
		this.value = value;
	}

	@Override
	public double asDouble() {
		return ((Number) value).doubleValue();
	}
}
