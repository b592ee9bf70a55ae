/*
 * Keeps the cannons in a registry keyed by button location, stores them in cannons.yml and reacts
 * to player and world events. A right-click on a button either applies the clicking player's
 * pending DefineValue, set by a command, or fires the cannon. Each change goes through set(),
 * which edits the YAML tree and schedules a delayed asynchronous save. A per-tick task tracks
 * fired shells and detonates them when they stop moving forward or touch a living entity, while
 * onShellLand detonates shells that land normally.
 */
package me.welridex.cannons;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

public class CannonManager implements Listener {

	final BDCraftCannons plugin;
	/**
	 * YAML tree read from cannons.yml by load() and kept up to date by set(); save() writes the
	 * whole tree.
	 */
	FileConfiguration db = null;
	File saveFile;
	/**
	 * Keyed by the button's block location; Location equality includes the world, so the same
	 * coordinates in two worlds stay separate.
	 */
	final HashMap<Location, Cannon> cannons = new HashMap<Location, Cannon>();
	/**
	 * Holds at most one pending action per player; a new command replaces the old one, and onClick
	 * uses it up on the player's next right-click on any block.
	 */
	HashMap<Player, DefineValue> defining = new HashMap<Player, DefineValue>();
	/**
	 * Id of the scheduled save, or -1 when none is pending; onDisable uses it to decide whether to
	 * write.
	 */
	int saveTaskId = -1;

	public CannonManager(BDCraftCannons plugin) {
		this.plugin = plugin;
	}

	public void load() {
		// The file is laid out by world name, then entry id, then x, y, z, power, elev, charge and
		// an optional enabled flag.
		saveFile = new File(plugin.getDataFolder(), "cannons.yml");
		cannons.clear();
		try {
			db = YamlConfiguration.loadConfiguration(saveFile);
			for (String worldName : db.getKeys(false)) {
				ConfigurationSection wc = db.getConfigurationSection(worldName);
				if (wc != null) {
					World w = plugin.getServer().getWorld(worldName);
					// Cannons in worlds not loaded at this point are skipped with a warning; they
					// stay in db, so the next save writes them back.
					if (w == null) {
						plugin.getLogger().log(Level.WARNING,
								"World '" + worldName + "' was not found (will not be loaded into cannons)");
						continue;
					}
					for (String id : wc.getKeys(false)) {
						ConfigurationSection v = wc.getConfigurationSection(id);
						// Entries without integer coordinates are ignored.
						if (v != null && v.isInt("x") && v.isInt("y") && v.isInt("z")) {
							Location l = new Location(w, v.getInt("x"), v.getInt("y"), v.getInt("z"));
							Cannon c = new Cannon(plugin, l);
							// Called for its side effects: it fills in the ammo slot and direction
							// wherever the structure can be read, so onCannonLoad can guard the
							// slot and fire() knows its direction.
							c.isValid();
							c.enabled = v.getBoolean("enabled", true);
							c.power = v.getDouble("power", c.power);
							c.elevation = v.getDouble("elev", c.elevation);
							c.charge = v.getDouble("charge", c.charge);
							cannons.put(l, c);
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure stops loading and keeps whatever cannons were read before it.
			plugin.getLogger().log(Level.SEVERE, "Failed to load spawner database from file", e);
		}
	}

	/**
	 * Synchronized because saveTask calls it from an asynchronous scheduler thread while set()
	 * edits db from event handlers.
	 */
	public synchronized void save() {
		// Cancelling first stops a direct save from being followed by a second, delayed one.
		if (saveTaskId != -1) {
			plugin.getServer().getScheduler().cancelTask(saveTaskId);
			saveTaskId = -1;
		}
		try {
			db.save(saveFile);
		} catch (IOException ex) {
			plugin.getLogger().log(Level.SEVERE, "Could not save spawner database", ex);
		}
	}

	public synchronized void set(Location l, Cannon c) {
		if (saveTaskId != -1) {
			plugin.getServer().getScheduler().cancelTask(saveTaskId);
			saveTaskId = -1;
		}
		String w = l.getWorld().getName();
		if (!db.isConfigurationSection(w)) {
			db.createSection(w);
		}
		ConfigurationSection sec = db.getConfigurationSection(w);
		if (c != null) {
			// The entry id is the location's hash code, so a later set() for the same location
			// rewrites the same entry and set(l, null) removes it.
			sec = sec.createSection(String.valueOf(l.hashCode()));
			sec.set("x", l.getBlockX());
			sec.set("y", l.getBlockY());
			sec.set("z", l.getBlockZ());
			sec.set("power", c.power);
			sec.set("elev", c.elevation);
			sec.set("charge", c.charge);
			// An enabled cannon normally has no enabled key, which load() reads back as true.
			if (!c.enabled || sec.contains("enabled")) {
				sec.set("enabled", c.enabled);
			}
			cannons.put(l, c);
		} else {
			sec.set(String.valueOf(l.hashCode()), null);
			cannons.remove(l);
		}
		// Each call restarts the 300-tick timer, so a burst of edits ends in a single file write.
		saveTaskId = plugin.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, saveTask, 5 * 60);
	}

	/**
	 * Restarts the delayed save without touching db.
	 */
	synchronized void delaySave() {
		if (saveTaskId != -1) {
			plugin.getServer().getScheduler().cancelTask(saveTaskId);
			saveTaskId = -1;
		}
		saveTaskId = plugin.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, saveTask, 5 * 60);
	}
	/**
	 * Runs save() off the main thread when the delayed task fires.
	 */
	protected Runnable saveTask = new Runnable() {

		@Override
		public void run() {
			save();
		}
	};

	/**
	 * LOWEST priority, so this handler sees the click before higher-priority listeners; it never
	 * cancels the event.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	void onClick(PlayerInteractEvent event) {
		Action action = event.getAction();
		if (action == Action.RIGHT_CLICK_BLOCK) {
			Block b = event.getClickedBlock();
			Player p = event.getPlayer();

			// Removed up front, so this click uses up the pending action whatever it hits; a click
			// on a block that is not a button only reports the cancel.
			DefineValue define = defining.remove(p);

			if (b.getType() == Material.STONE_BUTTON || b.getType() == Material.WOOD_BUTTON) {
				// An unregistered button reacts only to a plain define; a pending charge,
				// elevation, power or disable action is dropped with a "not a cannon" message.
				if (!cannons.containsKey(b.getLocation())) {
					if (define != null) {
						if (define.type == DefineType.DEFINE) {
							Cannon c = new Cannon(plugin, b.getLocation());
							if (!c.isValid()) {
								event.getPlayer().sendMessage(plugin.prefix + ChatColor.RED + "This is not a valid cannon");
							} else {
								set(b.getLocation(), c);
								event.getPlayer().sendMessage(plugin.prefix + ChatColor.AQUA + "Cannon Added!");
							}
						} else {
							p.sendMessage(plugin.prefix + ChatColor.RED + "This is not a cannon!");
						}
					}
				} else {
					Cannon c = cannons.get(b.getLocation());
					if (define != null) {
						// Defining a cannon that already exists only re-enables it when it is
						// disabled; otherwise the define is refused.
						if (define.type == DefineType.DEFINE) {
							if (c.enabled) {
								p.sendMessage(plugin.prefix + ChatColor.RED + "This is already a cannon! Define Canceled.");
							} else {
								c.enabled = true;
								p.sendMessage(plugin.prefix + ChatColor.AQUA + "Cannon Enabled!");
								set(b.getLocation(), c);
								delaySave();
							}
						} else {
							// The value was range-checked by the command and is applied even to a
							// disabled cannon.
							if (define.type == DefineType.CHARGE) {
								c.charge = define.value;
								p.sendMessage(plugin.prefix + ChatColor.AQUA + "Charge changed!");
							} else if (define.type == DefineType.ELEVATION) {
								c.elevation = define.value;
								p.sendMessage(plugin.prefix + ChatColor.AQUA + "Elevation changed!");
							} else if (define.type == DefineType.POWER) {
								c.power = define.value;
								p.sendMessage(plugin.prefix + ChatColor.AQUA + "Power changed!");
							} else if (define.type == DefineType.DISABLE) {
								c.enabled = false;
								p.sendMessage(plugin.prefix + ChatColor.AQUA + "Cannon Disabled!");
							}
							set(b.getLocation(), c);
							delaySave();
						}
					} else if (c.isBroken()) {
						// With no pending action, the checks run in the order broken, disabled,
						// not loaded, so a broken cannon reports broken even when disabled; only a
						// valid, enabled, loaded cannon fires.
						p.sendMessage(plugin.prefix + ChatColor.RED + "This cannon is Broken!");
					} else if (!c.enabled) {
						p.sendMessage(plugin.prefix + ChatColor.RED + "This cannon is Disabled!");
					} else if (!c.isLoaded()) {
						p.getLocation().getWorld().playSound(event.getClickedBlock().
								getLocation(), Sound.FIZZ, 1, 1);
						p.sendMessage(plugin.prefix + "Cannon is not loaded");
					} else {
						// fire!
						c.fire();
					}
				}
			} else if (define != null) {
				p.sendMessage(plugin.prefix + ChatColor.RED + "Define Canceled");
			}
		}
	}

	/**
	 * Handles falling blocks turning into blocks; HIGH priority and the isCancelled check let
	 * lower-priority listeners veto first. explode() returns false for falling blocks without
	 * cannon metadata, so those still land; for a shell, cancelling keeps it from being placed.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onShellLand(EntityChangeBlockEvent event) {
		if (!event.isCancelled() && event.getEntityType() == EntityType.FALLING_BLOCK
				&& explode((FallingBlock) event.getEntity())) {
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onCannonBreak(BlockBreakEvent event) {
		// Runs at HIGHEST and skips cancelled breaks, so protection plugins decide first whether
		// the button really goes.
		if (!event.isCancelled()) {
			Block b = event.getBlock();
			Player p = event.getPlayer();

			// Only breaking the registered button unregisters the cannon; breaking another barrel
			// block leaves it registered, and it then reports broken on click.
			if ((b.getType() == Material.STONE_BUTTON || b.getType() == Material.WOOD_BUTTON)
					&& cannons.containsKey(b.getLocation())) {
				set(b.getLocation(), null);
				p.sendMessage(plugin.prefix + "Cannon Destroyed");
				// Also clears the breaker's pending action so it does not carry over to the next
				// click.
				defining.remove(p);
			}
		}
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onCannonLoad(BlockPlaceEvent event) {
		// Players with bdcraft.reload may place ammo into a cannon; for anyone else, every
		// cannon's ammo slot is compared with the placed block.
		if (event.getBlockPlaced().getType() == Cannon.ammoType
				&& !event.getPlayer().hasPermission("bdcraft.reload")) {
			// check if attempting to fill a cannon
			Block target = event.getBlock();
			for (Cannon c : cannons.values()) {
				Block cb = c.getAmmoBlock();
				// Compared by world UID and block coordinates rather than by Block equality.
				if (cb != null
						&& cb.getWorld().getUID().equals(target.getWorld().getUID())
						&& cb.getX() == target.getX()
						&& cb.getY() == target.getY()
						&& cb.getZ() == target.getZ()) {
					event.setCancelled(true);
					event.getPlayer().sendMessage(plugin.prefix + ChatColor.RED + "You cannot reload a cannon!");
					break;
				}
			}
		}
	}
	/**
	 * Id of the shell-tracking task, -1 until the first shot.
	 */
	int shellTask = -1;
	/**
	 * Shells in flight, each with its launch velocity; only ShellTask removes entries.
	 */
	final ArrayList<Shell> flyingShells = new ArrayList<Shell>();

	static class Shell {

		FallingBlock shell;
		Vector initial;

		Shell(FallingBlock shell) {
			this.shell = shell;
			this.initial = shell.getVelocity();
		}
	}

	protected void shellFired(FallingBlock shot) {
		flyingShells.add(new Shell(shot));
		// The first shot starts the repeating task, which runs every tick and stays scheduled
		// afterwards, checking a list that may be empty.
		if (shellTask == -1) {
			shellTask = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin,
					new ShellTask(),
					1, 1);
		}
	}

	class ShellTask implements Runnable {

		@Override
		public void run() {
			if (!flyingShells.isEmpty()) {
				synchronized (flyingShells) {
					// Walks backwards so that removing index i does not shift shells not yet
					// visited.
					for (int i = flyingShells.size() - 1; i >= 0; --i) {
						Shell shell = flyingShells.get(i);
						if (!shell.shell.isValid()) {
							flyingShells.remove(i); // not valid
							continue;
						}
						// velocity
						Vector vel = shell.shell.getVelocity();

						// A shell detonates once its velocity on a launch axis has dropped to zero
						// or reversed, meaning it hit something; a shot fired south starts with z
						// about +1.06 and triggers as soon as z is no longer positive. Axes that
						// started at 0 are not tested.
						if (shell.initial.getX() > 0 && vel.getX() <= 0
								|| shell.initial.getX() < 0 && vel.getX() >= 0
								|| shell.initial.getZ() > 0 && vel.getZ() <= 0
								|| shell.initial.getZ() < 0 && vel.getZ() >= 0) {
							tryExplode(shell.shell, true);
							flyingShells.remove(i);
							continue;
						}
						// Any living entity within half a block sets the shell off; the shell
						// leaves the list only if tryExplode reports it handled, and at most one
						// attempt is made per tick.
						List<Entity> near = shell.shell.getNearbyEntities(0.5, 0.5, 0.5);
						for (Entity e : near) {
							if (e instanceof LivingEntity) {
								if (tryExplode(shell.shell, false)) {
									flyingShells.remove(i);
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Raises an EntityChangeBlockEvent so other plugins can veto the blast. If the event is not
	 * cancelled, the shell explodes; if it is cancelled and place is set, the shell is set down as
	 * a real block and removed. onShellLand also gets this event and, for a cannon shell, explodes
	 * it and cancels the event; the shell is then no longer valid, false is returned, and the next
	 * tick drops it.
	 */
	protected boolean tryExplode(FallingBlock shell, boolean place) { // returns true if landed
		EntityChangeBlockEvent event = new EntityChangeBlockEvent(shell, shell.getLocation().getBlock(), shell.
				getMaterial(), shell.getBlockData());
		plugin.getServer().getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			explode(shell);
			return true;
		} else if (place && shell.isValid()) {
			shell.getLocation().getBlock().setTypeIdAndData(shell.getBlockId(), shell.getBlockData(), true);
			shell.remove();
			return true;
		}
		return false;
	}

	boolean explode(FallingBlock shell) {
		double power = 0;
		// No metadata means this falling block was not fired by a cannon, and nothing happens.
		List<MetadataValue> meta = shell.getMetadata("cannon_power");
		if (meta.isEmpty()) {
			return false;
		}
		// The first positive value wins; if none is positive, the last value read is used.
		for (MetadataValue v : meta) {
			if ((power = v.asDouble()) > 0) {
				break;
			}
		}
		Location l = shell.getLocation();
		// A blast of strength power (4 by default) that breaks blocks but sets no fire.
		shell.getWorld().createExplosion(l.getX(), l.getY(), l.getZ(), (float) power, false, true);
		shell.remove();
		return true;
	}

	/**
	 * DEFINE registers or re-enables a cannon; each of the others changes one setting or disables
	 * the cannon.
	 */
	enum DefineType {

		DEFINE, POWER, CHARGE, ELEVATION, DISABLE,
	}

	/**
	 * A pending click action; value is used only for POWER, CHARGE and ELEVATION, and the
	 * no-argument constructor gives a plain DEFINE.
	 */
	static class DefineValue {

		DefineType type = DefineType.DEFINE;
		double value;

		DefineValue() {
		}

		public DefineValue(DefineType type) {
			this.type = type;
		}

		public DefineValue(DefineType type, double value) {
			this.type = type;
			this.value = value;
		}
	}
}
