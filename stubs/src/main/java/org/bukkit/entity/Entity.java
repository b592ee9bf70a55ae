// Stand-in for Bukkit's Entity: a thing that stands or moves in a world.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

public class Entity {

	Location location;
	Vector velocity = new Vector(0, 0, 0);
	final Map<String, MetadataValue> metadata = new HashMap<String, MetadataValue>();

	public Entity(Location location) {
		this.location = location;
		getWorld().getEntities().add(this);
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Vector getVelocity() {
		return velocity;
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}

	public boolean isValid() {
		return getWorld().getEntities().contains(this);
	}

	public void remove() {
		getWorld().getEntities().remove(this);
	}

	/**
	 * The gaps here run between positions, while Bukkit grows the entity's bounding box by x, y
	 * and z and returns every entity that box touches.
	 */
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> near = new ArrayList<Entity>();
		for (Entity e : getWorld().getEntities()) {
			Location l = e.getLocation();
			if (e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
					&& Math.abs(l.getZ() - location.getZ()) <= z) {
				near.add(e);
			}
		}
		return near;
	}

	public void setMetadata(String key, MetadataValue value) {
		metadata.put(key, value);
	}

	public List<MetadataValue> getMetadata(String key) {
		return metadata.containsKey(key) ? Collections.singletonList(metadata.get(key)) : Collections.<MetadataValue>emptyList();
	}
}
