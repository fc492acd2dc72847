/*
 * Exercises the Main menu's Save, Load, Help, Credits and Resume entries in the running emulator.
 * Methods run in name order, so the no-game checks come first by name. After each test, every
 * record store is deleted, so saved or faked slots never carry over. Save and load are checked by
 * changing player fields, saving, starting a new game, loading, and reading the fields back.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 14 to 18: Save, Load, Help, Credits and Resume from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    /**
     * listRecordStores returns null when no store exists, hence the null test in the loop.
     */
    @After
    public void removeSavedGames() throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++)
            RecordStore.deleteRecordStore(names[i]);
    }

    /**
     * Sets the menu state and the Main menu directly instead of pressing keys, then chooses each
     * entry in turn.
     */
    static void mainMenu(String... entries) {
        Play.canvas.state = GameCanvas.IN_MENU;
        Chickens.menu.setMenu("Main");
        for (String entry : entries)
            Play.choose(entry);
    }

    @Test
    public void beforeAnyGameSaveLoadAndResumeSayWhy() throws Exception {
        // Before any game starts, Save, Load and Resume each show a reason text instead of acting.
        mainMenu("Save", "Save slot1");
        assertEquals("There is no game to save. Start a new game first.", Chickens.game.text);
        Play.closeTo(GameCanvas.IN_MENU);
        mainMenu("Load", "Load slot2");
        assertEquals("No game found", Chickens.game.text);
        Play.closeTo(GameCanvas.IN_MENU);
        mainMenu("Resume active game");
        assertEquals("No game is running", Chickens.game.text);
        Play.closeTo(GameCanvas.IN_MENU);
    }

    @Test
    public void saveThenLoadRestoresTheGame() throws Exception {
        // Builds a game worth saving: Pokfoot's line is advanced, and the player enters the hall.
        // Position, gold, herbs and health are then set to distinct values.
        Play.newGame();
        Player player = Chickens.canvas.player;
        Play.hold(GameCanvas.RIGHT, WorldTest.touching("Pokfoot"));
        Play.press(GameCanvas.FIRE);
        Play.closeTo(GameCanvas.IN_GAME);
        ItemsTest.walkUpTo(483, 44, "door");
        Play.press(GameCanvas.FIRE);
        Play.placePlayer(250, 250);
        player.money = 42;
        player.inventory[5] = 2;
        player.stats[4] = 7;

        Play.pressOther();
        Play.choose("Main");
        Play.choose("Save");
        Play.choose("Save slot1");
        assertEquals("Game saved", Chickens.game.text);
        RecordStore store = RecordStore.openRecordStore("slot1", false);
        // A save writes five records to the slot's store.
        assertEquals(5, store.getNumRecords());
        store.closeRecordStore();
        // The save was reached from the game menu, so closing its text returns to that menu.
        Play.closeTo(GameCanvas.IN_FLASH_MENU);

        // A fresh game replaces the live values, so the checks that follow can only pass on what
        // was loaded from the slot.
        Play.newGame();
        mainMenu("Load", "Load slot1");
        player = Chickens.canvas.player;
        assertEquals(GameCanvas.IN_GAME, Play.canvas.state);
        assertEquals("hall", Chickens.scene.world.mapName);
        assertEquals(250, player.sprite.position.x);
        assertEquals(250, player.sprite.position.y);
        assertEquals(42, player.money);
        assertEquals(2, player.inventory[5]);
        assertEquals(7, player.stats[4]);
        assertEquals("Pokfoot's next line", 1, Chickens.actors.getStat("Pokfoot"));
        // The hall door at (100, 44) still leads outside, showing the loaded map is live and not
        // just named.
        ItemsTest.walkUpTo(100, 44, "door");
        Play.press(GameCanvas.FIRE);
        assertEquals("play goes on", "outside", Chickens.scene.world.mapName);
    }

    @Test
    public void loadThatFailsKeepsTheRunningGame() throws Exception {
        Play.newGame();
        Player player = Chickens.canvas.player;
        // slot1 gets a single 4-byte record and slot2 a single 16-byte record; loading either must
        // fail with the same text.
        RecordStore shortFirst = RecordStore.openRecordStore("slot1", true);
        shortFirst.addRecord(new byte[4], 0, 4);
        shortFirst.closeRecordStore();
        RecordStore noLocation = RecordStore.openRecordStore("slot2", true);
        noLocation.addRecord(new byte[16], 0, 16);
        noLocation.closeRecordStore();
        for (String slot : new String[] {"Load slot1", "Load slot2"}) {
            mainMenu("Load", slot);
            assertEquals("No game found", Chickens.game.text);
            Play.closeTo(GameCanvas.IN_MENU);
        }
        mainMenu("Resume active game");
        // The failed loads left the same Player object in place.
        assertSame(player, Chickens.canvas.player);
    }

    @Test
    public void helpShowsTheTopicAndUnloadsIt() throws Exception {
        // After the help text closes, Help is current again, and its topic property reads emty,
        // the value unloaded keys take.
        mainMenu("Help", "__Controls");
        assertTrue(Chickens.game.text.startsWith("Arrows walk."));
        Play.closeTo(GameCanvas.IN_MENU);
        assertEquals("Help", Chickens.menu.current);
        assertEquals("emty", Chickens.config.getProperty("Help.Controls"));
    }

    @Test
    public void creditsShowTheirStory() throws Exception {
        // Credits run story st6, whose property is emptied the same way once closed.
        mainMenu("Credits");
        assertEquals("st6", Chickens.game.storyName);
        Play.closeTo(GameCanvas.IN_MENU);
        assertEquals("emty", Chickens.config.getProperty("st6"));
    }

    @Test
    public void resumeReturnsToTheRunningGame() throws Exception {
        // From play, the game menu's Main entry and then Resume active game return to the game.
        Play.newGame();
        Play.pressOther();
        Play.choose("Main");
        Play.choose("Resume active game");
        assertEquals(GameCanvas.IN_GAME, Play.canvas.state);
    }
}
