/*
 * Represents one cannon anchored at a button. isValid() checks the blocks around the button
 * against cannonDefinition and, while doing so, records the barrel direction and the ammo slot
 * that isLoaded(), isBroken() and fire() depend on. fire() takes the ammo out of the slot,
 * launches it as a falling block tagged with the cannon's power, and hands it to CannonManager,
 * which detonates it later.
 */
package me.welridex.cannons;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.FallingBlock;
import org.bukkit.material.Button;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class Cannon {

	final BDCraftCannons plugin;
	final Location buttonLocation;
	private Block ammoBlock = null;
	private BlockFace facingDirection = null;
	/**
	 * Static, so one ammo material applies to every cannon; BDCraftCannons.load() may replace it
	 * from config.
	 */
	static Material ammoType = Material.COBBLESTONE;
	double power = 4;
	double charge = 15;
	double elevation = 45;
	public boolean enabled = true;
	/**
	 * Indexed [x][y][z] as offsets from the button: the y=1 row sits at button height, starts at
	 * the button itself and runs four blocks along the barrel, and y=0 is the row one block below;
	 * -1 marks the ammo slot rather than a block id.
	 */
	final int[][][] cannonDefinition = {
		{
			{5, 5, 5}, {77, 42, 42, 42, -1}
		}
	};

	public Cannon(BDCraftCannons plugin, Location button) {
		this.plugin = plugin;
		buttonLocation = button;
		power = plugin.default_power;
		charge = plugin.default_charge;
		elevation = plugin.default_elevation;
	}

	public boolean isLoaded() {
		// Only a block of the current ammo material counts; ammoBlock stays null until isValid()
		// has found the slot.
		return ammoBlock != null && ammoBlock.getType() == ammoType;
	}

	public boolean isBroken() {
		// Re-runs isValid(), so a damaged barrel or a foreign block in the ammo slot is caught at
		// click time.
		return ammoBlock == null || facingDirection == null || !isValid();
	}

	public Block getAmmoBlock() {
		return ammoBlock;
	}

	public boolean isValid() {
		if (buttonLocation != null && (buttonLocation.getBlock().getType() == Material.STONE_BUTTON
				|| buttonLocation.getBlock().getType() == Material.WOOD_BUTTON)) {
			Block b = buttonLocation.getBlock();
			Button bt = new Button(b.getType(), b.getData());

			// The face the button is attached to sets the barrel direction; UP or DOWN reaches the
			// final else and fails validation.
			facingDirection = bt.getAttachedFace();
			// iy = 1 shifts the y index so row 1 lines up with the button's own height; ix and iz
			// are 0, so the z = 0 entry is the button block itself.
			int ix = 0, iy = 1, iz = 0;

			for (int x = 0; x < cannonDefinition.length; ++x) {
				for (int y = 0; y < cannonDefinition[x].length; ++y) {
					for (int z = 0; z < cannonDefinition[x][y].length; ++z) {
						// check for valid
						if (facingDirection == BlockFace.SOUTH) {
							// Each branch rotates the same template: SOUTH lays z along +z, NORTH
							// along -z, EAST along +x and WEST along -x; for a button facing WEST,
							// the ammo slot at z = 4 is four blocks toward -x.
							Block b2 = b.getRelative(x - ix, y - iy, z - iz);
							if (cannonDefinition[x][y][z] == -1) {
								ammoBlock = b2;
							} else if (b2.getTypeId() != cannonDefinition[x][y][z]) {
								return false;
							}
						} else if (facingDirection == BlockFace.EAST) {
							Block b2 = b.getRelative(z - iz, y - iy, x - ix);
							if (cannonDefinition[x][y][z] == -1) {
								ammoBlock = b2;
							} else if (b2.getTypeId() != cannonDefinition[x][y][z]) {
								return false;
							}
						} else if (facingDirection == BlockFace.WEST) {
							Block b2 = b.getRelative(-(z - iz), y - iy, x - ix);
							if (cannonDefinition[x][y][z] == -1) {
								ammoBlock = b2;
							} else if (b2.getTypeId() != cannonDefinition[x][y][z]) {
								return false;
							}
						} else if (facingDirection == BlockFace.NORTH) {
							Block b2 = b.getRelative(x - ix, y - iy, -(z - iz));
							if (cannonDefinition[x][y][z] == -1) {
								ammoBlock = b2;
							} else if (b2.getTypeId() != cannonDefinition[x][y][z]) {
								return false;
							}
						} else {
							return false;
						}

					}
				}
			}
			System.out.println(ammoBlock);
			// The structure passes only if the slot was found and is either empty or already holds
			// ammo.
			return ammoBlock != null && (ammoBlock.isEmpty() || ammoBlock.getType() == ammoType);
		}
		return false;
	}

	public void fire() {
		if (isLoaded()) {
			ammoBlock.setTypeId(0);
			FallingBlock fb = buttonLocation.getWorld().spawnFallingBlock(ammoBlock.getLocation(), ammoType, (byte) 0);
			// This metadata marks the falling block as a cannon shell; CannonManager.explode()
			// reads it as the blast strength and ignores falling blocks that lack it.
			fb.setMetadata("cannon_power", new FixedMetadataValue(plugin, power));
			fb.setDropItem(false);
			// Charge sets the speed and elevation sets the angle: charge 15 at 45 degrees gives
			// speed 1.5, about 1.06 up and 1.06 along the facing axis, with the other horizontal
			// axis left at 0.
			double p = charge / 10;
			double y = p * Math.sin(Math.toRadians(elevation));
			double x = p * Math.cos(Math.toRadians(elevation));
			fb.setVelocity(new Vector(facingDirection.getModX() * x, y, facingDirection.getModZ() * x));
			plugin.cannons.shellFired(fb);
			// A blast at the breech of strength charge/20 (0.75 for charge 15) that sets no fire
			// and breaks no blocks.
			ammoBlock.getWorld().createExplosion(ammoBlock.getX() + 0.5, ammoBlock.getY() + .5, ammoBlock.getZ() + .5, (float) (charge / 20), false, false);
		}
	}
}
