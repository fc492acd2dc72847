/*
 * MIDlet entry point that builds the game's shared objects in startApp and keeps them in static
 * fields read across the game, plus small integer helpers. The build order matters because later
 * objects read earlier statics, so scene.world is set right after the Scene is made.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Chickens extends MIDlet {

	protected void startApp() throws MIDletStateChangeException {
		// A resume after pauseApp goes on with the game this MIDlet already runs.
		if (game != null && game.game == this)
			return;
		ItemHandler.initTables();
		buffer = new StringBuffer();
		config = new Config();
		spriteMeta = new SpriteMeta();
		scene = new Scene();
		scene.world = new MapRenderer();
		menu = new Menu();
		canvas = new GameCanvas();
		game = new TextScreen(this);
		random = new Random(System.currentTimeMillis());
		Display.getDisplay(this).setCurrent(canvas);
		actors = new ActorList();
		loading = false;
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean c) throws MIDletStateChangeException {
	}

	static int clampZero(int a) {
		if (a < 0) {
			return 0;
		}
		return a;
	}
	static int randomOffset(int range, int offset) {
		// j is half of range minus offset and must not be zero; nextInt spans the full int range,
		// so range 20 and offset 4 give j 8 and a result from about -16 to 0.
		int j = (range - offset) / 2;
		return random.nextInt() / (Integer.MAX_VALUE / j) - j;
	}

	final void exitGame() {
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (Exception e) {
			return;
		}
	}

	static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Edges are inclusive, so boxes that only touch count: x1 0, w1 10 and x2 10 overlap.
		if (((y2 + h2 >= y1) && (y2 <= y1 + h1)) && ((x2 + w2 >= x1) && (x2 <= x1 + w1))) {
			return true;
		} else {
			return false;
		}
	}

	static TextScreen game;
	static DataInputStream stream;
	static Config config;
	static StringBuffer buffer;
	static ActorList actors;
	static Menu menu;
	static boolean loading;
	static Random random;
	static GameCanvas canvas;
	static Camera camera;
	static SpriteMeta spriteMeta;
	static Scene scene;
	static int screenWidth;
	static int screenHeight;
}
