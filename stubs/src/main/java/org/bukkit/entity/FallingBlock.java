// Stand-in for Bukkit's FallingBlock: a block that flies as an entity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;

public class FallingBlock extends Entity {

	final Material material;
	final byte data;
	boolean dropItem = true;

	public FallingBlock(Location location, Material material, byte data) {
		super(location);
		this.material = material;
		this.data = data;
	}

	public Material getMaterial() {
		return material;
	}

	public int getBlockId() {
		return material.getId();
	}

	public byte getBlockData() {
		return data;
	}

	/**
	 * Unread here; in Bukkit, when set, a block that cannot be placed drops as an item.
	 */
	public void setDropItem(boolean drop) {
		dropItem = drop;
	}
}
