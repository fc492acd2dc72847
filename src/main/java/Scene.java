/*
 * Switches the game to a new scene. load reloads images, clears the per-visit flags, unloads the
 * previous scene's person properties, prepares the map, then reads the scene's binary file to fill
 * spawn points and rebuild the actor list behind the player's sprite. Afterwards it loads the new
 * person properties, decides from config whether monsters appear, sets the camera margin in pixels
 * and may show a story screen. Chickens.loading stays true while the map and file are read.
 */
import java.io.DataInputStream;
import java.io.IOException;

final class Scene {

	final void reset() {
		destination = "";
		speaker = "";
		line = "";
		hasLine = false;
		atBed = false;
		store = false;
		hasEvent = false;
		atGate = false;
		flagged = false;
	}

	final void load(String source) {
		Chickens.loading = true;
		Chickens.canvas.loadImages();
		reset();
		hasMonsters = false;
		Chickens.canvas.player.sprite.prev = null;
		// Read before world.prepare runs, while mapName and personsFlag still describe the scene
		// being left.
		previousScene = world.mapName;
		if (world.personsFlag > 0) {
			Chickens.config.loadAndRemove("/persons/" + previousScene + ".persons.txt");
		}
		world.prepare(source);
		world.loadMap();
		// The file holds byte-length strings of one byte per char: name, type, tag and banner, an
		// int count of spawn points each with a name and two ints, a byte count of props each with
		// type, name, x, y, a boolean and banner, and a final persons byte.
		Chickens.stream = new DataInputStream(getClass().getResourceAsStream("/scenes/" + source + ".bin"));
		try {
			byte strLen = Chickens.stream.readByte();
			String name = "";
			for (int c = 0; c < strLen; c++) {
				name += (char) Chickens.stream.readByte();
			}
			strLen = Chickens.stream.readByte();
			String type = "";
			for (int c = 0; c < strLen; c++) {
				type += (char) Chickens.stream.readByte();
			}
			strLen = Chickens.stream.readByte();
			String tag = "";
			for (int c = 0; c < strLen; c++) {
				tag += (char) Chickens.stream.readByte();
			}
			strLen = Chickens.stream.readByte();
			String banner = "";
			for (int c = 0; c < strLen; c++) {
				banner += (char) Chickens.stream.readByte();
			}
			int points = Chickens.stream.readInt();
			world.spawnNames = new String[points];
			world.spawnPositions = new int[points][2];
			for (int c = 0; c < points; c++) {
				strLen = Chickens.stream.readByte();
				String spawnName = "";
				for (int n = 0; n < strLen; n++) {
					spawnName += (char) Chickens.stream.readByte();
				}
				int x = Chickens.stream.readInt();
				int y = Chickens.stream.readInt();
				world.spawnNames[c] = spawnName;
				world.spawnPositions[c][0] = x;
				world.spawnPositions[c][1] = y;
			}
			byte propCount = Chickens.stream.readByte();
			// The list is rebuilt starting from the player's sprite.
			Chickens.actors.head = Chickens.canvas.player.sprite;
			if (propCount != 0) {
				for (int c = 0; c < propCount; c++) {
					byte len = Chickens.stream.readByte();
					type = "";
					for (int j = 0; j < len; j++) {
						type += (char) Chickens.stream.readByte();
					}
					len = Chickens.stream.readByte();
					name = "";
					for (int j = 0; j < len; j++) {
						name += (char) Chickens.stream.readByte();
					}
					int x = Chickens.stream.readInt();
					int y = Chickens.stream.readInt();
					boolean solid = Chickens.stream.readBoolean();
					banner = "";
					len = Chickens.stream.readByte();
					for (int j = 0; j < len; j++) {
						banner += (char) Chickens.stream.readByte();
					}
					// The type prefix picks the class and type code; eggs get four animations and
					// prop ids count from 1.
					if (type.startsWith("egg")) {
						Chickens.actors.add(new Creature(Chickens.canvas.TYPE_EGG, type, name, 4, x, y, c + 1, solid, banner));
					} else if (type.startsWith("man")) {
						Chickens.actors.add(new Creature(6, type, name, 1, x, y, c + 1, solid, banner));
					} else if (type.startsWith("cokeBox")) {
						Chickens.actors.add(new Creature(7, type, name, 1, x, y, c + 1, solid, banner));
					} else {
						Chickens.actors.add(new Actor(0, type, name, 1, x, y, c + 1, solid, banner));
					}
				}
			}
			// This flag decides below whether the new persons file loads, and on the next load
			// whether it is removed.
			world.personsFlag = Chickens.stream.readByte();
		} catch (IOException e) {
		} finally {
			try {
				Chickens.stream.close();
			} catch (IOException e) {
			}
		}
		Chickens.stream = null;
		if (world.personsFlag > 0) {
			Chickens.config.loadProperties("/persons/" + source + ".persons.txt");
		}
		String mapName = source;
		// Scenes whose names start with cave share one set of keys, so cave2 reads monster.cave.
		if (source.startsWith("cave")) {
			mapName = "cave";
		}
		if (Chickens.config.getProperty("monster." + mapName).equals(ItemHandler.messages[26])) {
			hasMonsters=false;
		} else {
			hasMonsters=true;
			// parseInt throws NumberFormatException unless the value is a decimal integer.
			int nrMonsters = Integer.parseInt(Chickens.config.getProperty("monster." + mapName +".nr"));
			// Orks are skipped once stats[0] reaches 5; caves share the shortened name above.
			if (Chickens.canvas.player.stats[0] >= 5 && Chickens.config.getProperty("monster." + mapName).equals("ork")) {
				hasMonsters=false;
			}
		}
		// margin 2 and tileSize 16 give 32 pixels, which a new Camera takes as its margin.
		world.marginPx = world.margin * world.tileSize;
		Chickens.loading = false;
		// stats[13] makes each story screen show only once: bit 1 for styggia, bit 2 for ntemple.
		if (source.equals("styggia")) {
			if((Chickens.canvas.player.stats[13] & 1)==0){
				Chickens.canvas.prevState = Chickens.canvas.IN_GAME;
				Chickens.game.showStory("st2");
				Chickens.canvas.player.stats[13]|=1;
			}
			
		} else if (source.equals("ntemple")) {
			if((Chickens.canvas.player.stats[13] & 2)==0){
				Chickens.canvas.prevState = Chickens.canvas.IN_GAME;
				Chickens.game.showStory("st4");
				Chickens.canvas.player.stats[13]|=2;
			}
		}
		Chickens.canvas.hud.canThrow = true;
	}

	boolean hasMonsters;
	boolean atGate;
	boolean hasEvent;
	boolean hasLine;
	boolean flagged;
	boolean atBed;
	boolean store;
	String destination;
	String speaker;
	String line;
	String previousScene;
	MapRenderer world;
}
