// Stand-in for Bukkit's BlockPlaceEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event {

	final Block placed;
	final Player player;

	/**
	 * Lacks Bukkit's placed-against block, item and canBuild.
	 */
	public BlockPlaceEvent(Block placed, Player player) {
		this.placed = placed;
		this.player = player;
	}

	public Block getBlockPlaced() {
		return placed;
	}

	public Block getBlock() {
		return placed;
	}

	public Player getPlayer() {
		return player;
	}
}
