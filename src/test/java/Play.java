import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator once per test JVM and plays it with key presses.
 */
class Play {

    /**
     * Shared by every test class in the JVM.
     */
    static GameCanvas canvas;

    static void start() throws Exception {
        // Later calls return at once, so all tests share the one running MIDlet and its state.
        if (canvas != null)
            return;
        // The system class loader makes the MIDlet's classes the tests' classes, so static fields
        // such as Chickens.canvas are the ones the game uses.
        Headless.main(new String[] {"--usesystemclassloader", "Chickens"});
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Every walk waits on actors, so nothing may run before it exists.
                return Chickens.actors != null;
            }
        });
        canvas = Chickens.canvas;
    }

    static void press(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** Presses a key, waits until the game shows the condition, then lets the key go. */
    static void hold(int gameAction, Callable<Boolean> until) throws Exception {
        Chickens.actors.lastTarget = null; // so that only a new walk into a prop counts
        press(gameAction);
        waitFor(until);
        // The key stays down until the condition holds, so walking goes on until then.
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    /** A key whose game action is none of the arrows and FIRE. */
    static void pressOther() {
        canvas.keyPressed(Canvas.KEY_STAR);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds at most, polled every 20 ms; a stuck game fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for the game");
            Thread.sleep(20);
        }
    }

    static void waitForState(final int state) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return canvas.state == state;
            }
        });
    }

    /** Waits until the game has laid out the text on screen, then reads it with FIRE as a player does. */
    static void fireWhenShown() throws Exception {
        waitForState(GameCanvas.TEXT);
        // Two paints after the reset, so textBottom comes from a paint of the current text and not
        // from one already under way.
        for (int paints = 0; paints < 2; paints++) {
            Chickens.game.textBottom = 0;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Chickens.game.textBottom > 0;
                }
            });
        }
        // Only a story still being revealed needs the extra FIRE.
        if (Chickens.game.inStory && Chickens.game.clipHeight < Chickens.game.textBottom)
            press(GameCanvas.FIRE); // shows the whole page at once
        press(GameCanvas.FIRE);
    }

    /** Reads the text on screen and closes it, back to the given state. */
    static void closeTo(int state) throws Exception {
        fireWhenShown();
        waitForState(state);
    }

    /** Main menu, New Game, and the opening story read to its end. */
    static void newGame() throws Exception {
        canvas.state = GameCanvas.IN_MENU;
        Chickens.menu.setMenu("Main");
        press(GameCanvas.FIRE);
        // The opening story has two pages: this reads the first, closeTo the second.
        fireWhenShown();
        closeTo(GameCanvas.IN_GAME);
    }

    /** Chooses the entry of the current menu that starts with the given text. */
    static void choose(String entry) {
        // Entries are numbered from 1; a match is by prefix, so "herbs" finds "herbs 1#".
        for (int i = 1; i <= Chickens.menu.itemCount; i++)
            if (Chickens.config.getProperty(Chickens.menu.current + "." + i).startsWith(entry)) {
                // keyPressed is called on this thread, so selected has changed before the next
                // check.
                while (Chickens.menu.selected < i)
                    press(GameCanvas.DOWN);
                while (Chickens.menu.selected > i)
                    press(GameCanvas.UP);
                press(GameCanvas.FIRE);
                return;
            }
        fail("no menu entry " + entry + " in " + Chickens.menu.current);
    }

    static void placePlayer(int x, int y) {
        // Placing ignores walls; clampView keeps the view on the new position.
        Chickens.canvas.player.sprite.position.x = x;
        Chickens.canvas.player.sprite.position.y = y;
        Chickens.camera.clampView();
    }

    static Actor find(String spriteKey) {
        // The list runs from head through prev; the first match is returned.
        for (Actor a = Chickens.actors.head; a != null; a = a.prev)
            if (a.spriteKey.equals(spriteKey))
                return a;
        return null;
    }

    static Image paint() {
        Image image = Image.createImage(Chickens.screenWidth, Chickens.screenHeight);
        canvas.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so pixels compare with plain 0xRRGGBB constants.
        return rgb[0] & 0xffffff;
    }
}
