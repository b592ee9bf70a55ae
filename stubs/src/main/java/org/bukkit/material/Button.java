// Stand-in for Bukkit's material.Button: reads the 1.8 data value of a button.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class Button {

	// by the way the button faces (0 down, 1 east, 2 west, 3 south, 4 north, 5 up), the face it is attached on
	static final BlockFace[] ATTACHED = {BlockFace.UP, BlockFace.WEST, BlockFace.EAST, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.DOWN, null, null};
	final byte data;

	public Button(Material type, byte data) {
		this.data = data;
	}

	public BlockFace getAttachedFace() {
		return ATTACHED[data & 7];
	}
}
