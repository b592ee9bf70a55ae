// Stand-in for Bukkit's BlockFace.
package org.bukkit.block;

public enum BlockFace {
	/**
	 * UP and DOWN have no vertical offset; Bukkit has getModY.
	 */
	NORTH(0, -1), EAST(1, 0), SOUTH(0, 1), WEST(-1, 0), UP(0, 0), DOWN(0, 0);

	final int modX, modZ;

	BlockFace(int modX, int modZ) {
		this.modX = modX;
		this.modZ = modZ;
	}

	public int getModX() {
		return modX;
	}

	public int getModZ() {
		return modZ;
	}
}
