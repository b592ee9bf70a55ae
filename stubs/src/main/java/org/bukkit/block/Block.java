// Stand-in for Bukkit's Block: one block of a world, with its type and data.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {

	final Location location;
	Material type = Material.AIR;
	byte data;

	public Block(Location location) {
		this.location = location;
	}

	public Material getType() {
		return type;
	}

	public int getTypeId() {
		return type.getId();
	}

	public byte getData() {
		return data;
	}

	public void setTypeId(int id) {
		setTypeIdAndData(id, (byte) 0, true);
	}

	/**
	 * applyPhysics is ignored and nothing is returned, while Bukkit's method reports whether the
	 * block changed and may update its neighbours.
	 */
	public void setTypeIdAndData(int id, byte data, boolean applyPhysics) {
		type = Material.getMaterial(id);
		this.data = data;
	}

	public boolean isEmpty() {
		return type == Material.AIR;
	}

	public Block getRelative(int dx, int dy, int dz) {
		return getWorld().getBlockAt(getX() + dx, getY() + dy, getZ() + dz);
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public int getX() {
		return location.getBlockX();
	}

	public int getY() {
		return location.getBlockY();
	}

	public int getZ() {
		return location.getBlockZ();
	}

	@Override
	public String toString() {
		return type + ":" + data + " at " + getX() + " " + getY() + " " + getZ();
	}
}
