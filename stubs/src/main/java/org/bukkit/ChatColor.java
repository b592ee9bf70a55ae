// Stand-in for Bukkit's ChatColor: its text is the colour code.
package org.bukkit;

public enum ChatColor {
	GRAY('7'), DARK_GRAY('8'), BLUE('9'), YELLOW('e'), RED('c'), AQUA('b');

	final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	public static String stripColor(String s) {
		return s.replaceAll("\u00a7.", "");
	}
}
