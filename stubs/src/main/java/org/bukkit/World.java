// Stand-in for Bukkit's World: blocks, entities, explosions and sounds.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;

public class World {

	final String name;
	final Map<Location, Block> blocks = new HashMap<Location, Block>();
	final List<Entity> entities = new ArrayList<Entity>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public UUID getUID() {
		return UUID.nameUUIDFromBytes(name.getBytes());
	}

	public Block getBlockAt(int x, int y, int z) {
		Location l = new Location(this, x, y, z);
		Block b = blocks.get(l);
		if (b == null) {
			blocks.put(l, b = new Block(l));
		}
		return b;
	}

	public List<Entity> getEntities() {
		return entities;
	}

	public FallingBlock spawnFallingBlock(Location l, Material type, byte data) {
		return new FallingBlock(new Location(this, l.getBlockX() + .5, l.getBlockY(), l.getBlockZ() + .5), type, data);
	}

	/**
	 * setFire is ignored, and with breakBlocks every block within power of the point becomes air;
	 * Minecraft instead casts rays with random strength and also harms entities.
	 */
	public void createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks) {
		System.out.printf("Explosion at %.1f %.1f %.1f, power %.2f%s%n", x, y, z, power, breakBlocks ? ", breaks blocks" : "");
		for (Block b : blocks.values()) {
			double dx = b.getX() + .5 - x, dy = b.getY() + .5 - y, dz = b.getZ() + .5 - z;
			if (breakBlocks && dx * dx + dy * dy + dz * dz <= power * power) {
				b.setTypeId(0);
			}
		}
	}

	public void playSound(Location l, Sound sound, float volume, float pitch) {
		System.out.println("Sound " + sound + " at " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ());
	}
}
