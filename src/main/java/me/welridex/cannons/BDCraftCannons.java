/*
 * Plugin entry point: it reads settings from config.yml, registers a CannonManager for block and
 * click events, and turns subcommands into a pending action stored per player. A subcommand only
 * checks its number and puts a CannonManager.DefineValue into the manager's defining map. That
 * change is applied when the same player next right-clicks a cannon button. Cannon's constructor
 * reads the defaults here, and the command checks read the maxima, so load() must run before any
 * Cannon is created.
 */
package me.welridex.cannons;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BDCraftCannons extends JavaPlugin {

	final CannonManager cannons = new CannonManager(this);

	String prefix = ChatColor.GRAY + "[" + ChatColor.DARK_GRAY + "BDCraftCannons" + ChatColor.GRAY + "] " + ChatColor.BLUE;
	/**
	 * Built-in fallbacks that load() replaces from config.yml; the default_* values seed each new
	 * Cannon, and the max_* values cap command arguments.
	 */
	double default_power = 4;
	double default_charge = 15;
	double default_elevation = 45;
	double max_power = 4;
	double max_charge = 20;
	double max_elevation = 60;

	@Override
	public void onEnable() {
		saveDefaultConfig();
		// Config must be loaded before cannons.load(), because each Cannon copies the default_*
		// values as fallbacks for fields missing in cannons.yml.
		load();

		cannons.load();

		getServer().getPluginManager().registerEvents(cannons, this);
	}

	@Override
	public void onDisable() {
		// A saveTaskId other than -1 means an edit is still waiting for its delayed write, so the
		// file is written now rather than lost at shutdown; otherwise nothing is written.
		if (cannons.saveTaskId != -1) {
			cannons.save();
		}
	}

	void load() {
		reloadConfig();
		FileConfiguration conf = getConfig();
		// Power and charge take the absolute value, so a configured -4 becomes 4; elevations are
		// only capped at 90 and are not made positive.
		default_power = Math.abs(conf.getDouble("defaultPower", default_power));
		default_charge = Math.abs(conf.getDouble("defaultCharge", default_charge));
		default_elevation = Math.min(conf.getDouble("defaultElevation", default_elevation), 90);
		max_power = Math.abs(conf.getDouble("maxPower", max_power));
		max_charge = Math.abs(conf.getDouble("maxCharge", max_charge));
		max_elevation = Math.min(conf.getDouble("maxElevation", max_elevation), 90);

		// Ammo is configured as a numeric block id and defaults to the current ammo's id; an id
		// with no matching material leaves Cannon.ammoType unchanged.
		Material ammo = Material.getMaterial(conf.getInt("ammo", Cannon.ammoType.getId()));
		if (ammo != null) {
			Cannon.ammoType = ammo;
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.YELLOW + "Must be used as a player");
			return true;
		}
		Player p = (Player) sender;

		// No argument, or "define", goes to the else branch and arms a plain define; any other
		// unknown word returns false so Bukkit shows the command's usage.
		if (args.length >= 1 && !args[0].equalsIgnoreCase("define")) {
			if (args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("disable")) {
				p.sendMessage(prefix + "Click a cannon button to disable");
				cannons.defining.put(p, new CannonManager.DefineValue(CannonManager.DefineType.DISABLE));

			} else if (args[0].equalsIgnoreCase("charge")) {
				if (args.length < 2) {
					p.sendMessage(prefix + "Click a cannon button to reset charge");
					cannons.defining.put(p, new CannonManager.DefineValue(CannonManager.DefineType.CHARGE, default_charge));

				} else {
					// getDouble returns -1 for text it cannot parse, so "abc" fails the v <= 0
					// check just like "0" or "-5"; with max_charge 20, "25" is refused and "12.5"
					// is stored for the next click.
					double v = getDouble(args[1]);
					if (v <= 0) {
						p.sendMessage(prefix + ChatColor.RED + "Invalid charge!");
					} else if (v > max_charge) {
						p.sendMessage(prefix + ChatColor.RED + "Charge cannot be greater than " + max_charge);
					} else {
						cannons.defining.put(p, new CannonManager.DefineValue(CannonManager.DefineType.CHARGE, v));
						p.sendMessage(prefix + "Click a cannon button to set charge");
					}
				}
			} else if (args[0].equalsIgnoreCase("elevation")) {
				if (args.length < 2) {
					p.sendMessage(prefix + "Click a cannon button to reset elevation");
					cannons.defining.put(p, new CannonManager.DefineValue(CannonManager.DefineType.ELEVATION, default_elevation));

				} else {
					double v = getDouble(args[1]);
					if (v <= 0) {
						p.sendMessage(prefix + ChatColor.RED + "Invalid elevation!");
					} else if (v > max_elevation) {
						p.sendMessage(prefix + ChatColor.RED + "Elevation cannot be greater than " + max_elevation);
					} else {
						cannons.defining.put(p, new CannonManager.DefineValue(CannonManager.DefineType.ELEVATION, v));
						p.sendMessage(prefix + "Click a cannon button to set elevation");
					}
				}
			} else if (args[0].equalsIgnoreCase("power")) {
				// Power needs the bdcraft.cannon.power permission even to reset it; charge and
				// elevation have no permission check here.
				if (!p.hasPermission("bdcraft.cannon.power")) {
					p.sendMessage(prefix + ChatColor.RED + "You cannot change the power!");
				} else if (args.length < 2) {
					p.sendMessage(prefix + "Click a cannon button to reset power");
					cannons.defining.put(p, new CannonManager.DefineValue(CannonManager.DefineType.POWER, default_power));

				} else {
					double v = getDouble(args[1]);
					if (v <= 0) {
						p.sendMessage(prefix + ChatColor.RED + "Invalid power!");
					} else if (v > max_power) {
						p.sendMessage(prefix + ChatColor.RED + "Power cannot be greater than " + max_power);
					} else {
						cannons.defining.put(p, new CannonManager.DefineValue(CannonManager.DefineType.POWER, v));
						p.sendMessage(prefix + "Click a cannon button to set power");
					}
				}
			} else {
				return false;
			}
		} else {
			cannons.defining.put(p, new CannonManager.DefineValue());
			p.sendMessage(prefix + "Click a cannon button to define");
		}
		return true;
	}

	/**
	 * Parse failures become -1 so that callers reject them through their v <= 0 test.
	 */
	double getDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
		}
		return -1;
	}
}
