/*
 * Drives the Items menu through the shared Play helpers. Each test begins a fresh game and sets
 * inventory and stats slots directly on the Player. It reaches a prop by holding an arrow until
 * the actors report touching it, then opens the game menu, Items and an entry. Assertions read
 * back the text shown, the menu entries stored as config properties, the map name, the player's
 * position and actor stats.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: the Items menu and what each item does where the player stands. */
public class ItemsTest {

    /**
     * Text the game shows when an item is used away from the place it acts on; several tests
     * compare against it.
     */
    static final String NO_EFFECT = "It doesn't seem to work at this location.";

    /**
     * Read again after each new game, so the test acts on the player the canvas holds now.
     */
    Player player;

    /**
     * Runs once for the class; Play.start returns at once if another test class has already
     * started the emulator.
     */
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Before
    public void newGame() throws Exception {
        // Each test begins from the Main menu's New Game and its story, ending back in play.
        Play.newGame();
        player = Chickens.canvas.player;
    }

    /** Game menu, Items, then the entries named. */
    static void use(String... entries) throws Exception {
        // pressOther sends a key that is neither an arrow nor FIRE, which opens the game menu over
        // the world; with no entries given, the Items menu is left open for the caller to inspect.
        Play.pressOther();
        Play.choose("Items");
        for (String entry : entries)
            Play.choose(entry);
    }

    /**
     * Sets the position directly, then holds UP until the named sprite is the last one walked
     * into, so callers pass a point below that prop.
     */
    static void walkUpTo(int x, int y, String spriteKey) throws Exception {
        Play.placePlayer(x, y);
        Play.hold(GameCanvas.UP, WorldTest.touching(spriteKey));
    }

    /**
     * Goes through the outside door reached from (483, 44) with FIRE; the assert guards the later
     * steps that need the hall.
     */
    static void toHall() throws Exception {
        walkUpTo(483, 44, "door");
        Play.press(GameCanvas.FIRE);
        assertEquals("hall", Chickens.scene.world.mapName);
    }

    /**
     * Menu entries live in the config under keys of the form menu name, dot, index from 1, so
     * Items.1 is the first entry.
     */
    static String itemsEntry(int n) {
        return Chickens.config.getProperty("Items." + n);
    }

    @Test
    public void herbsBoughtInTheStoreHealFromTheItemsMenu() throws Exception {
        // Walks left from the start into Veling, buys herbs, and goes back to play; gold falls
        // from 100 to 95.
        Play.hold(GameCanvas.LEFT, WorldTest.touching("Veling"));
        Play.press(GameCanvas.FIRE);
        Play.closeTo(GameCanvas.IN_MENU);
        StoreTest.choose("_-_herbs");
        Play.choose("Yes");
        Play.closeTo(GameCanvas.IN_MENU);
        Play.choose("Resume game");
        // Health is in stats slot 4 and is lowered so the healing shows: 2 goes back to 10, and
        // the herbs in inventory slot 5 drop from 1 to 0.
        player.stats[4] = 2;

        use();
        assertEquals("Resume game#", itemsEntry(1));
        assertEquals("herbs 1#", itemsEntry(3));
        assertEquals("gold 95#", itemsEntry(4));
        // Four entries in all: Resume game first, the herbs third, and gold 95 last.
        assertEquals("4", Chickens.config.getProperty("Items.NrOfMenuItems"));
        Play.choose("herbs");
        assertEquals("The herbs heal your wounds. Health is good", Chickens.game.text);
        assertEquals(10, player.stats[4]);
        assertEquals(0, player.inventory[5]);
    }

    @Test
    public void theListHoldsMagicAndEveryItemHeldThenGold() throws Exception {
        // Every item slot from 0 to 10 is given, with three herbs, and stats slot 12 adds IMagic
        // at entry 3. Item slot n then lands at entry n + 4, so herbs in slot 5 sit at 9, slot 10
        // at 14, and gold follows at 15.
        for (int i = 0; i <= 10; i++)
            player.inventory[i] = 1;
        player.inventory[5] = 3;
        player.stats[12] = 1;
        use();
        assertEquals("IMagic", itemsEntry(3));
        assertEquals("Sword of Weakness#", itemsEntry(4));
        assertEquals("herbs 3#", itemsEntry(9));
        assertEquals("head of Afari#", itemsEntry(14));
        assertEquals("gold 100#", itemsEntry(15));
        // Choosing IMagic opens it as a menu of its own instead of using an item.
        Play.choose("IMagic");
        assertEquals("IMagic", Chickens.menu.current);
        assertEquals("Move#", Chickens.config.getProperty("IMagic.1"));
    }

    @Test
    public void theKeyOpensADoorTheSceneFlagged() throws Exception {
        // The key in inventory slot 1 does nothing while the scene is not flagged.
        player.inventory[1] = 1;
        use("key");
        assertEquals(NO_EFFECT, Chickens.game.text);
        Play.closeTo(GameCanvas.IN_GAME);
        toHall();
        // Walking into doorC in the hall flags the scene. FIRE there shows a text that is read and
        // closed. Only then does the key take the player to croom1 at (100, 44).
        walkUpTo(200, 330, "doorC");
        assertTrue(Chickens.scene.flagged);
        Play.press(GameCanvas.FIRE);
        Play.closeTo(GameCanvas.IN_GAME);
        use("key");
        assertEquals("croom1", Chickens.scene.world.mapName);
        assertEquals(100, player.sprite.position.x);
        assertEquals(44, player.sprite.position.y);
        assertEquals(GameCanvas.IN_GAME, Play.canvas.state);
    }

    @Test
    public void theFluteWorksInACaveOnly() throws Exception {
        // The flute in slot 2 fails outside; after the cavesd map is loaded directly, it moves the
        // player to tdelar at (100, 44).
        player.inventory[2] = 1;
        use("magic flute");
        assertEquals(NO_EFFECT, Chickens.game.text);
        Play.closeTo(GameCanvas.IN_GAME);
        Chickens.scene.load("cavesd");
        use("magic flute");
        assertEquals("tdelar", Chickens.scene.world.mapName);
        assertEquals(100, player.sprite.position.x);
        assertEquals(44, player.sprite.position.y);
    }

    @Test
    public void swordsAndArmourAreEquipped() throws Exception {
        // Two swords sit in slots 0 and 3 and two armours in slots 6 and 8. Sword of Delar sets
        // slot 11, clears 12 and gives stats slot 7 the value 50; Weakness reverses this with 5.
        // Breastplate sets 13 with stats slot 9 at 5, and chainmail sets 14 with 50.
        player.inventory[0] = player.inventory[3] = player.inventory[6] = player.inventory[8] = 1;
        use("Sword of Delar");
        assertTrue(Chickens.game.text.startsWith("You are now equipped with the Sword of Delar"));
        assertArrayEquals(new int[] {1, 0, 50}, new int[] {player.inventory[11], player.inventory[12], player.stats[7]});
        Play.closeTo(GameCanvas.IN_GAME);
        use("Sword of Weakness");
        assertArrayEquals(new int[] {0, 1, 5}, new int[] {player.inventory[11], player.inventory[12], player.stats[7]});
        Play.closeTo(GameCanvas.IN_GAME);
        use("breastplate");
        assertArrayEquals(new int[] {1, 0, 5}, new int[] {player.inventory[13], player.inventory[14], player.stats[9]});
        Play.closeTo(GameCanvas.IN_GAME);
        use("chainmail");
        assertArrayEquals(new int[] {0, 1, 50}, new int[] {player.inventory[13], player.inventory[14], player.stats[9]});
    }

    @Test
    public void theHeadOfAfariEndsTheGameAtTheKing() throws Exception {
        // Away from the king, the moonstone in slot 9 and the head in slot 10 only give hints. At
        // the king, the head starts story st2 and gameStarted turns false.
        player.inventory[9] = player.inventory[10] = 1;
        use("moonStone");
        assertTrue(Chickens.game.text.contains("carry this moonstone"));
        Play.closeTo(GameCanvas.IN_GAME);
        use("head of Afari");
        assertTrue(Chickens.game.text.startsWith("Bring Afari's head"));
        Play.closeTo(GameCanvas.IN_GAME);
        toHall();
        walkUpTo(100, 180, "king");
        use("head of Afari");
        assertEquals("st2", Chickens.game.storyName);
        assertFalse(Chickens.game.gameStarted);
    }

    @Test
    public void theStaffDippedInBloodGetsMagicFromTheKeeper() throws Exception {
        // Order matters: the Keeper first asks for blood, and the blood sets stats slot 11. Only
        // then does the Keeper grant magic in stats slot 12 and move his actor stat to 2.
        player.inventory[4] = 1;
        toHall();
        walkUpTo(150, 180, "Keeper");
        use("staff");
        assertTrue(Chickens.game.text.contains("now dip it"));
        Play.closeTo(GameCanvas.IN_GAME);
        walkUpTo(250, 180, "blood");
        use("staff");
        assertEquals("The staff is now covered in blood from the unicorn", Chickens.game.text);
        assertEquals(1, player.stats[11]);
        Play.closeTo(GameCanvas.IN_GAME);
        walkUpTo(150, 180, "Keeper");
        use("staff");
        assertTrue(Chickens.game.text.contains("I give you the magic"));
        assertEquals(1, player.stats[12]);
        assertEquals(2, Chickens.actors.getStat("Keeper"));
        Play.closeTo(GameCanvas.IN_GAME);
        use("IMagic");
        assertEquals("IMagic", Chickens.menu.current);
    }

    @Test
    public void mithrilBecomesChainmailAtTheDrake() throws Exception {
        // Mithril in slot 7 becomes chainmail in slot 8 only at the Drake.
        player.inventory[7] = 1;
        use("mithril");
        assertEquals(NO_EFFECT, Chickens.game.text);
        Play.closeTo(GameCanvas.IN_GAME);
        toHall();
        walkUpTo(200, 180, "Drake");
        use("mithril");
        assertEquals(0, player.inventory[7]);
        assertEquals(1, player.inventory[8]);
    }

    @Test
    public void moveNeedsTheMoonStoneAndIceQuenchesFire() throws Exception {
        // Magic is granted directly. Move fails with a hint until the moonstone is held, then
        // shifts the rock to x 330 and changes its sprite key to M.
        player.stats[12] = 1;
        toHall();
        walkUpTo(300, 180, "rock");
        use("IMagic", "Move");
        assertTrue(Chickens.game.text.contains("obtain the moon stone"));
        Play.closeTo(GameCanvas.IN_GAME);
        player.inventory[9] = 1;
        // Fetched before the spell, since the assertions then read the changed fields of this same
        // actor.
        Actor rock = Play.find("rock");
        use("IMagic", "Move");
        assertEquals(GameCanvas.IN_GAME, Play.canvas.state);
        assertEquals(330, rock.position.x);
        assertEquals("M", rock.spriteKey);

        walkUpTo(350, 180, "fire");
        use("IMagic", "Ice");
        // Ice cast beside the fire removes that actor from the list.
        assertNull(Play.find("fire"));
    }

    @Test
    public void goldPaysTheGuardOnceAndHeStaysAside() throws Exception {
        // The door reached from (600, 230) outside leads to styggia, where the northguard stands.
        walkUpTo(600, 230, "door");
        Play.press(GameCanvas.FIRE);
        Play.closeTo(GameCanvas.IN_GAME);
        assertEquals("styggia", Chickens.scene.world.mapName);
        walkUpTo(200, 50, "northguard");
        use("gold");
        assertEquals("You are too poor to pass.", Chickens.game.text);
        // With 100 gold the player is too poor and nothing is taken. With 300, all of it is paid,
        // the guard moves to (516, 927), and his stat becomes 9.
        assertEquals(100, player.money);
        Play.closeTo(GameCanvas.IN_GAME);
        player.money = 300;
        use("gold");
        assertEquals("Thank you, you may pass.", Chickens.game.text);
        assertEquals(0, player.money);
        Actor guard = Play.find("northguard");
        assertEquals(516, guard.position.x);
        assertEquals(927, guard.position.y);
        assertEquals(9, Chickens.actors.getStat("northguard"));
        Play.closeTo(GameCanvas.IN_GAME);
        // A second payment is refused with the no-effect text, and the 300 is kept.
        player.money = 300;
        use("gold");
        assertEquals("no further offer", NO_EFFECT, Chickens.game.text);
        assertEquals(300, player.money);

        // Leaving and reloading the map shows the guard's moved position is kept across loads.
        Chickens.scene.load("outside");
        Chickens.scene.load("styggia");
        assertEquals("back in styggia he still stands aside", 927, Play.find("northguard").position.y);
    }
}
