// Stand-in for a Minecraft server: loads the plugin named in plugin.yml and plays it from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

public class Server {

	final World world = new World("world");
	final PluginManager pluginManager = new PluginManager();
	final BukkitScheduler scheduler = new BukkitScheduler();
	final Player player = new Player(new Location(world, 0, 0, 0));
	final CommandSender console = m -> System.out.println("[console] " + ChatColor.stripColor(m));
	final Map<String, Map<String, Object>> commands;
	final JavaPlugin plugin;
	// the world's blocks, kept between starts as a server keeps its worlds
	final File worldFile;

	@SuppressWarnings("unchecked")
	public Server(File folder) throws Exception {
		worldFile = new File(folder, "world.txt");
		if (worldFile.exists()) {
			for (String line : Files.readAllLines(worldFile.toPath())) {
				String[] w = ("place " + line).split(" ");
				block(w).setTypeIdAndData(Material.valueOf(w[4]).getId(), Byte.parseByte(w[5]), false);
			}
		}
		Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		commands = (Map<String, Map<String, Object>>) yml.get("commands");
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + yml.get("name")));
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				server.run(line);
			} catch (RuntimeException e) {
				System.out.println("Cannot run '" + line + "': " + e);
			}
		}
		server.stop();
	}

	public void stop() throws IOException {
		plugin.onDisable();
		List<String> lines = new ArrayList<String>();
		for (Block b : world.blocks.values()) {
			if (!b.isEmpty()) {
				lines.add(b.getX() + " " + b.getY() + " " + b.getZ() + " " + b.getType() + " " + b.getData());
			}
		}
		Files.write(worldFile.toPath(), lines);
	}

	/**
	 * This stub has only the world named world, so any other name, nether among them, gives null;
	 * a real server may load several worlds and looks each one up by name.
	 */
	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void run(String line) {
		String[] w = line.trim().split(" +");
		if (w[0].startsWith("/")) {
			command(player, line.trim().substring(1));
		} else if (w[0].equals("place")) {
			Block b = block(w);
			Material type = b.getType();
			byte data = b.getData();
			b.setTypeIdAndData(Material.valueOf(w[4]).getId(), w.length > 5 ? Byte.parseByte(w[5]) : 0, true);
			if (call(new BlockPlaceEvent(b, player))) {
				b.setTypeIdAndData(type.getId(), data, true);
			}
		} else if (w[0].equals("break")) {
			Block b = block(w);
			if (!call(new BlockBreakEvent(b, player))) {
				b.setTypeId(0);
			}
		} else if (w[0].equals("click")) {
			call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block(w)));
		} else if (w[0].equals("op")) {
			player.setOp(true);
		} else if (w[0].equals("tp")) {
			player.teleport(new Location(world, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])));
		} else if (w[0].equals("tick")) {
			for (int i = Integer.parseInt(w[1]); i > 0; --i) {
				tick();
			}
		} else if (w[0].equals("block")) {
			System.out.println(block(w));
		} else if (!w[0].isEmpty()) {
			command(console, line.trim());
		}
	}

	Block block(String[] w) {
		return world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
	}

	boolean call(Event event) {
		pluginManager.callEvent(event);
		return event.isCancelled();
	}

	void command(CommandSender sender, String line) {
		String[] w = line.split(" +");
		Map<String, Object> command = commands.get(w[0]);
		if (command == null) {
			sender.sendMessage("Unknown command: " + w[0]);
		} else if (!plugin.onCommand(sender, new Command(), w[0], Arrays.copyOfRange(w, 1, w.length))) {
			sender.sendMessage(String.valueOf(command.get("usage")).replace("<command>", w[0]));
		}
	}

	void tick() {
		scheduler.tick();
		for (Entity e : new ArrayList<Entity>(world.getEntities())) {
			if (e instanceof FallingBlock) {
				fall((FallingBlock) e);
			}
		}
	}

	// moves a falling block by its velocity under gravity; where it lands, it becomes a block unless the event is cancelled
	void fall(FallingBlock fb) {
		Location l = fb.getLocation();
		Vector v = fb.getVelocity();
		double x = l.getX() + v.getX(), y = l.getY() + v.getY(), z = l.getZ() + v.getZ();
		if (!new Location(world, x, l.getY(), z).getBlock().isEmpty()) {
			x = l.getX();
			z = l.getZ();
			v = new Vector(0, v.getY(), 0);
		}
		Block b = new Location(world, x, y, z).getBlock();
		if (!b.isEmpty()) {
			b = b.getRelative(0, 1, 0);
		} else if (y >= 0) {
			fb.teleport(new Location(world, x, y, z));
			// Each tick here takes 0.04 from the vertical speed and leaves the horizontal speed as
			// it is; a Minecraft server also scales all three by 0.98 as drag.
			fb.setVelocity(new Vector(v.getX(), v.getY() - 0.04, v.getZ()));
			return;
		}
		fb.teleport(new Location(world, x, b.getY(), z));
		if (!call(new EntityChangeBlockEvent(fb, b, fb.getMaterial(), fb.getBlockData()))) {
			b.setTypeIdAndData(fb.getBlockId(), fb.getBlockData(), true);
		}
		fb.remove();
	}
}
