/*
 * Plays one visit to Veling's store from a new game. The player walks left into him, buys what 100
 * gold covers, fails on what it does not cover, and leaves.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 13: Veling's store. */
public class StoreTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
        Play.newGame();
    }

    static void choose(String entry) throws Exception {
        Play.choose(entry);
        // Each store entry shows a text first, and closing it returns to a menu.
        Play.closeTo(GameCanvas.IN_MENU);
    }

    @Test
    public void buyWhatTheGoldCoversAndLeave() throws Exception {
        Player player = Chickens.canvas.player;
        Play.hold(GameCanvas.LEFT, WorldTest.touching("Veling"));
        Play.press(GameCanvas.FIRE);
        assertEquals(" Have a look at my goods.", Chickens.game.text);
        Play.closeTo(GameCanvas.IN_MENU);
        assertEquals("Store", Chickens.menu.current);
        assertTrue(Chickens.canvas.inStore);

        choose("_-_head of Afari");
        assertEquals("YesNow", Chickens.menu.current);
        assertEquals("##You have 100 gold", Chickens.game.text);
        // Head of Afari costs 10, taking gold from 100 to 90 and setting inventory slot 10.
        Play.choose("Yes");
        assertEquals("Purchase completed", Chickens.game.text);
        assertEquals(1, player.inventory[10]);
        assertEquals(90, player.money);

        Play.closeTo(GameCanvas.IN_MENU);
        assertEquals("Store", Chickens.menu.current);
        choose("_-_chainmail");
        Play.choose("Yes");
        // Chainmail costs more than the 90 left, so inventory and gold stay unchanged.
        assertEquals("Insufficient gold", Chickens.game.text);
        assertEquals(0, player.inventory[8]);
        assertEquals(90, player.money);
        Play.closeTo(GameCanvas.IN_MENU);

        Play.choose("Resume game");
        assertEquals(GameCanvas.IN_GAME, Play.canvas.state);
        assertFalse(Chickens.canvas.inStore);
        // Leaving unloads the store's menu keys to emty.
        assertEquals("the store's keys are unloaded", "emty", Chickens.config.getProperty("Store.1"));
    }
}
