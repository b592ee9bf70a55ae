// Stand-in for Bukkit's Player: prints what it is sent; an operator has every permission.
package org.bukkit.entity;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender {

	boolean op;

	public Player(Location location) {
		super(location);
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[player] " + ChatColor.stripColor(message));
	}

	public boolean hasPermission(String name) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}
}
