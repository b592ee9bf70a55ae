/*
 * Drives the plugin through the stub Server with text lines and checks the text it prints back.
 * Each test gets a new temporary folder as the server root. start() sends System.out into a buffer
 * before it builds the server, and run() clears that buffer, feeds its lines in order and returns
 * only what they printed. build() lays out the wood, iron and button of a cannon, and cannon()
 * builds and defines one at the origin, which most tests start from. Building a new Server on the
 * same folder keeps the plugin's files, and after stop() it also keeps the saved world.
 */
package me.welridex.cannons;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CannonsTest {

	/**
	 * The server's root: JUnit gives each test an empty folder and deletes it afterwards, so
	 * config.yml, cannons.yml and world.txt never carry over from one test to the next.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * Receives all printed output while a test runs; run() resets it, so each result covers only
	 * the lines of that call.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Taken when the test object is built, before start() swaps the stream, so restore() can put
	 * the console back.
	 */
	final PrintStream stdout = System.out;
	Server server;

	@Before
	public void start() throws Exception {
		System.setOut(new PrintStream(out, true));
		server = new Server(dir.getRoot());
	}

	@After
	public void restore() {
		System.setOut(stdout);
	}

	/**
	 * An exception from any line propagates and fails the test, unlike Server.main, which catches
	 * it and prints it.
	 */
	String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.run(line);
		}
		return out.toString();
	}

	// a cannon whose button at (x, 1, z) has the given data and whose barrel runs along (dx, dz)
	void build(int x, int z, int dx, int dz, int data) {
		// With (x, z) = (0, 0) and (dx, dz) = (0, 1), the wood lands at z 0, 1 and 2 on y 0, and
		// the iron lands one step further along on y 1, at z 1, 2 and 3.
		for (int i = 0; i < 3; ++i) {
			run("place " + (x + dx * i) + " 0 " + (z + dz * i) + " WOOD", "place " + (x + dx * i + dx) + " 1 " + (z + dz * i + dz) + " IRON_BLOCK");
		}
		run("place " + x + " 1 " + z + " STONE_BUTTON " + data);
	}

	// a cannon firing south from its button at (0, 1, 0), its ammo slot at (0, 1, 4)
	void cannon() {
		// In the Button stub, data 4 gives the attached face SOUTH, the +z direction that this
		// barrel runs in.
		build(0, 0, 0, 1, 4);
		assertTrue(run("/cannon", "click 0 1 0").contains("Cannon Added!"));
	}

	/**
	 * The plugin's data folder is plugins/ plus the name in plugin.yml, as the stub Server sets it
	 * on start.
	 */
	Path file(String name) {
		return new File(dir.getRoot(), "plugins/BDCraftCannons/" + name).toPath();
	}

	@Test
	public void startWritesDefaultConfigAndUsesAChangedOne() throws Exception {
		// The first start has already copied the bundled config.yml into the data folder.
		assertTrue(new String(Files.readAllBytes(file("config.yml"))).contains("maxCharge: 20"));
		// A new Server on the same folder rereads the file, so the plugin runs with these values
		// and not the bundled ones.
		Files.write(file("config.yml"), "maxCharge: 30\nammo: 1\n".getBytes());
		server = new Server(dir.getRoot());
		cannon();
		assertTrue(run("/cannon charge 25", "click 0 1 0").contains("Charge changed!"));
		// op comes first because only a player with the reload permission may load ammo. ammo: 1
		// is STONE's id in Material, which is why STONE is the ammo here while the other tests use
		// COBBLESTONE.
		assertTrue(run("op", "place 0 1 4 STONE", "click 0 1 0").contains("Explosion at 0.5 1.5 4.5, power 1.25"));
	}

	@Test
	public void defineNeedsTheCannonShapeBehindAButton() {
		// A click on anything but a button after /cannon cancels the define.
		assertTrue(run("/cannon", "place 5 5 5 STONE", "click 5 5 5").contains("Define Canceled"));
		run("place 5 1 5 STONE_BUTTON 4");
		// A button without the wood and iron shape behind it is rejected, and a later charge on it
		// finds no cannon.
		assertTrue(run("/cannon define", "click 5 1 5").contains("This is not a valid cannon"));
		assertTrue(run("/cannon charge 5", "click 5 1 5").contains("This is not a cannon!"));
		// The four barrels point four ways: (0,1), (1,0), (-1,0) and (0,-1). Their button data 4,
		// 2, 1 and 3 give the attached faces SOUTH, EAST, WEST and NORTH in the Button stub.
		build(20, 0, 0, 1, 4);
		build(40, 0, 1, 0, 2);
		build(60, 0, -1, 0, 1);
		build(80, 0, 0, -1, 3);
		for (int x = 20; x <= 80; x += 20) {
			assertTrue(run("/cannon", "click " + x + " 1 0").contains("Cannon Added!"));
		}
		assertTrue(run("/cannon", "click 20 1 0").contains("This is already a cannon!"));
	}

	@Test
	public void fireNeedsAmmoAndTheShellExplodesWhereItLands() {
		cannon();
		assertTrue(run("click 0 1 0").endsWith("Sound FIZZ at 0 1 0\n[player] [BDCraftCannons] Cannon is not loaded\n"));
		run("op", "place 0 1 4 COBBLESTONE", "click 0 1 0");
		assertTrue(run("block 0 1 4").contains("AIR"));
		run("place 0 -1 62 STONE");
		// The stone at y -1 stops the shell, so fall() sets it in the block above, at y 0, and
		// explodes it there; the blast then clears that block.
		assertTrue(run("tick 100").contains("Explosion at 0.5 0.0 62.8, power 4.00, breaks blocks"));
		assertTrue(run("block 0 0 62").contains("AIR"));
		// a shell that meets a wall, or a player, explodes there
		run("place 0 3 7 STONE", "place 0 1 4 COBBLESTONE", "click 0 1 0");
		assertTrue(run("tick 4").contains("Explosion at 0.5 4.1 6.6, power 4.00"));
		run("tp 0.5 2 5.5", "place 0 1 4 COBBLESTONE", "click 0 1 0");
		assertTrue(run("tick 2").contains("Explosion at 0.5 2.1 5.6, power 4.00"));
	}

	@Test
	public void adjustChangesAValueWithinItsLimits() {
		cannon();
		assertTrue(run("/cannon charge 0").contains("Invalid charge!"));
		assertTrue(run("/cannon elevation high").contains("Invalid elevation!"));
		assertTrue(run("/cannon elevation 61").contains("Elevation cannot be greater than 60.0"));
		assertTrue(run("/cannon power 2").contains("You cannot change the power!"));
		// Each subcommand only takes effect with the click on the button that follows it.
		run("op", "/cannon power 2", "click 0 1 0", "/cannon charge 10", "click 0 1 0", "/cannon elevation 30", "click 0 1 0");
		String shot = run("place 0 1 4 COBBLESTONE", "click 0 1 0", "tick 100");
		assertTrue(shot.contains("power 0.50\nExplosion at 0.5 -1.0 28.7, power 2.00"));
		// /cannon power with no value, then a click, brings the shot back to power 4.00, the power
		// a new cannon fires with.
		run("/cannon power", "click 0 1 0", "place 0 1 4 COBBLESTONE");
		assertTrue(run("click 0 1 0", "tick 100").contains("power 4.00"));
	}

	@Test
	public void disabledCannonWaitsToBeDefinedAgain() {
		cannon();
		assertTrue(run("/cannon disable", "click 0 1 0").contains("Cannon Disabled!"));
		assertTrue(run("click 0 1 0").contains("This cannon is Disabled!"));
		// define turns a disabled cannon back on, and remove disables it again.
		assertTrue(run("/cannon define", "click 0 1 0").contains("Cannon Enabled!"));
		assertTrue(run("/cannon remove", "click 0 1 0").contains("Cannon Disabled!"));
	}

	@Test
	public void breakingTheButtonDestroysTheCannon() {
		cannon();
		// The cannon is gone, so a new button in the same place is not a cannon until it is
		// defined again.
		assertTrue(run("break 0 1 0").contains("Cannon Destroyed"));
		assertTrue(run("place 0 1 0 STONE_BUTTON 4", "/cannon charge 5", "click 0 1 0").contains("This is not a cannon!"));
	}

	@Test
	public void onlyTheReloadPermissionLoadsACannon() {
		cannon();
		// The stub player has no permission without op, so the place event is cancelled and
		// Server.run puts the old AIR back.
		assertTrue(run("place 0 1 4 COBBLESTONE", "block 0 1 4").endsWith("You cannot reload a cannon!\nAIR:0 at 0 1 4\n"));
		assertTrue(run("op", "place 0 1 4 COBBLESTONE", "block 0 1 4").endsWith("COBBLESTONE:0 at 0 1 4\n"));
	}

	@Test
	public void cannonsAreSavedAndLoadedBack() throws Exception {
		cannon();
		// The change is not on disk after 299 ticks but is after the 300th, so saving waits on the
		// scheduler and does not follow each change.
		run("/cannon charge 5", "click 0 1 0", "tick 299");
		assertFalse(Files.exists(file("cannons.yml")));
		run("tick 1");
		String saved = new String(Files.readAllBytes(file("cannons.yml")));
		assertTrue(saved.contains("charge: 5.0"));
		// a cannon in a world that the server lacks is skipped
		Files.write(file("cannons.yml"), ("nether:\n  '1': {x: 0, y: 1, z: 0}\n" + saved).getBytes());
		server.stop();
		server = new Server(dir.getRoot());
		// After the restart the loaded cannon still has charge 5, and it fires at power 0.25.
		assertTrue(run("op", "place 0 1 4 COBBLESTONE", "click 0 1 0").contains("power 0.25"));
		// a change not yet saved is saved when the server stops
		run("/cannon power 2", "click 0 1 0");
		server.stop();
		assertTrue(new String(Files.readAllBytes(file("cannons.yml"))).contains("power: 2.0"));
	}

	@Test
	public void commandsNeedAPlayerAndAKnownSubCommand() {
		// A line without a slash comes from the console, which is refused.
		assertTrue(run("cannon define").contains("[console] Must be used as a player"));
		assertTrue(run("/cannon fly").contains("[player] /cannon [define | remove"));
	}
}
