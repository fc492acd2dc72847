/*
 * Checks the screens from first start to the Main menu by painting the canvas into an image and
 * reading single pixels. It also checks menu movement, scrolling of a long menu, and that pausing
 * and restarting keeps the game. Methods run in name order, so the start-screen test, first by
 * name, can expect the start state. Menus are set up by writing the canvas state and calling
 * setMenu directly before keys are pressed.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 1 and 2: the start screens and the menus. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /**
     * RGB values without alpha, matching Play.pixel, which keeps only the low 24 bits.
     */
    static final int SPLASH_ORANGE = 0xff8c00;
    static final int SPLASH_YELLOW = 0xffd700;
    static final int ICON_GREEN = 0x00a000;

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Test
    public void firstStartScreenThenSplashThenMainMenu() throws Exception {
        assertEquals(GameCanvas.IN_START, Play.canvas.state);
        // The centre pixel shows the screen colour; the pixel two rows above the bottom is where
        // the prompt appears after two seconds.
        int centreX = Chickens.screenWidth / 2;
        int bottom = Chickens.screenHeight - 2;
        Image early = Play.paint();
        assertEquals(SPLASH_ORANGE, Play.pixel(early, centreX, Chickens.screenHeight / 2));
        assertNotEquals("no prompt before 2 s", ICON_GREEN, Play.pixel(early, centreX, bottom));
        // Slightly over two seconds, so the next paint draws the prompt.
        Thread.sleep(2100);
        assertEquals("press prompt after 2 s", ICON_GREEN, Play.pixel(Play.paint(), centreX, bottom));

        Play.press(GameCanvas.FIRE);
        Play.waitForState(GameCanvas.IN_SPLASH);
        Image splash = Play.paint();
        assertEquals(SPLASH_YELLOW, Play.pixel(splash, centreX, Chickens.screenHeight / 2));
        assertEquals("magic button", ICON_GREEN, Play.pixel(splash, centreX, 4));

        Play.press(GameCanvas.FIRE);
        Play.waitForState(GameCanvas.IN_MENU);
        assertEquals("Main", Chickens.menu.current);
    }

    @Test
    public void menusMoveOpenAndGoBack() throws Exception {
        Play.canvas.state = GameCanvas.IN_MENU;
        Chickens.menu.setMenu("Main");
        // UP at item 1 stays there, and two DOWNs reach 3, which opens Load. LEFT returns to its
        // parent, and at a root menu it changes nothing.
        Play.press(GameCanvas.UP);
        assertEquals("the highlight stops at the first item", 1, Chickens.menu.selected);
        Play.press(GameCanvas.DOWN);
        Play.press(GameCanvas.DOWN);
        assertEquals(3, Chickens.menu.selected);
        Play.press(GameCanvas.FIRE);
        assertEquals("Load", Chickens.menu.current);
        assertEquals(GameCanvas.IN_MENU, Play.canvas.state);
        Play.press(GameCanvas.LEFT);
        assertEquals("Main", Chickens.menu.current);
        Play.press(GameCanvas.LEFT);
        assertEquals("a root menu stays", "Main", Chickens.menu.current);
        for (int i = 0; i < 10; i++)
            Play.press(GameCanvas.DOWN);
        // Main holds seven items, so ten DOWNs stop at 7.
        assertEquals("the highlight stops at the last item", 7, Chickens.menu.selected);
    }

    @Test
    public void longMenuScrollsWithTheHighlight() throws Exception {
        // A 20-entry menu is built with the same keys real menus use, including parrent naming
        // Main as its parent.
        for (int i = 1; i <= 20; i++)
            Chickens.config.setProperty("Long." + i, "Entry " + i + "#");
        Chickens.config.setProperty("Long.NrOfMenuItems", "20");
        Chickens.config.setProperty("Long.parrent", "Main");
        Play.canvas.state = GameCanvas.IN_MENU;
        Chickens.menu.setMenu("Long");
        // Starts the drawn place at 0, so each DOWN can be waited on until the paint moves the
        // highlight lower.
        Chickens.menu.selectedY = 0;
        for (int i = 1; i < 20; i++) {
            final int shown = Chickens.menu.selectedY;
            Play.press(GameCanvas.DOWN);
            // the game loop paints the new highlight before the next move reads its place
            Play.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Chickens.menu.selectedY > shown;
                }
            });
        }
        assertTrue("scrolled up", Chickens.menu.scrollY < 0);
        assertTrue("the last item is on screen",
                Chickens.menu.selectedY + Chickens.menu.scrollY <= Chickens.screenHeight);
        // Nineteen UPs return to item 1, and the scroll must be back at 0.
        for (int i = 1; i < 20; i++)
            Play.press(GameCanvas.UP);
        assertEquals("scrolled back", 0, Chickens.menu.scrollY);
    }

    @Test
    public void pauseAndResumeKeepTheRunningGame() throws Exception {
        Play.newGame();
        Player player = Chickens.canvas.player;
        // Pausing and restarting through the emulator must keep the same canvas and player and
        // stay in play.
        MIDletAccess phone = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        phone.pauseApp();
        phone.startApp();
        assertSame(Play.canvas, Chickens.canvas);
        assertSame(player, Chickens.canvas.player);
        assertEquals(GameCanvas.IN_GAME, Play.canvas.state);
    }
}
