/*
 * Plays a new game on the world maps through key presses and by setting fields directly. It checks
 * walking, walls and props, talking, doors, events, throwing coke, eggs and chickens, winning,
 * losing, and the game menu. Each test starts from New Game. The touching and isGone helpers build
 * conditions that Play.waitFor polls every 20 ms for up to ten seconds. Some tests call collision
 * and hit methods directly while the canvas is held in its text state.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3 to 11: New Game and play on the world. */
public class WorldTest {

    /**
     * Green of the icons, compared as a 24-bit colour with Play.pixel.
     */
    static final int ICON_GREEN = 0x00a000;

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Before
    public void newGame() throws Exception {
        Play.newGame();
    }

    static Player player() {
        return Chickens.canvas.player;
    }

    /**
     * True once the actors' lastTarget carries this sprite key; Play.hold clears lastTarget first,
     * so an earlier touch does not count.
     */
    static Callable<Boolean> touching(final String spriteKey) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Actor target = Chickens.actors.lastTarget;
                return target != null && target.spriteKey.equals(spriteKey);
            }
        };
    }

    /**
     * True once no actor in the list carries this key; used to wait for a thrown coke or a struck
     * actor to be removed.
     */
    static Callable<Boolean> isGone(final String spriteKey) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return Play.find(spriteKey) == null;
            }
        };
    }

    @Test
    public void newGameRevealsTheStoryAndStartsOutside() throws Exception {
        // New Game is started by hand, not with Play.newGame, so the story can be checked while it
        // is still being revealed.
        Play.canvas.state = GameCanvas.IN_MENU;
        Chickens.menu.setMenu("Main");
        Play.press(GameCanvas.FIRE);
        // Waits until the text has been laid out and at least part of it is shown.
        Play.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Chickens.game.textBottom > 0 && Chickens.game.clipHeight > 0;
            }
        });
        assertEquals("st1", Chickens.game.storyName);
        assertTrue("revealed line by line", Chickens.game.clipHeight < Chickens.game.textBottom);
        Play.press(GameCanvas.FIRE);
        // The first FIRE shows the whole page, and the second turns to the next one.
        assertEquals("FIRE shows the page", Chickens.screenHeight, Chickens.game.clipHeight);
        Play.press(GameCanvas.FIRE);
        assertTrue("FIRE turns the (NP) page", Chickens.game.textStart > 0);
        assertEquals(GameCanvas.TEXT, Play.canvas.state);
        // closeTo reads the rest and returns to play at the outside spawn (483, 63).
        Play.closeTo(GameCanvas.IN_GAME);

        assertEquals("outside", Chickens.scene.world.mapName);
        assertEquals(483, player().sprite.position.x);
        assertEquals(63, player().sprite.position.y);
        assertTrue(Chickens.scene.hasMonsters);
        assertEquals("emty", Chickens.config.getProperty("st1"));
        Play.paint();
        // The HUD line drawn into the buffer on paint reads full health and no coke.
        assertEquals("HP10/10  Coke 0", Chickens.buffer.toString());
    }

    @Test
    public void arrowsWalkAndTheViewFollows() throws Exception {
        // Holding LEFT until x falls from 483 to 473 or below moves the player without changing y.
        Play.hold(GameCanvas.LEFT, new Callable<Boolean>() {
            public Boolean call() {
                return player().sprite.position.x <= 473;
            }
        });
        assertEquals(63, player().sprite.position.y);
        assertEquals("facing left", 3, player().sprite.currentAnimation);
        assertTrue("the view scrolls after him", Chickens.scene.world.offset.x < 0);
        int stopped = player().sprite.position.x;
        Thread.sleep(200);
        assertEquals("release stops him", stopped, player().sprite.position.x);
        // He moves two pixels a step, so the distance from 483 is even, for example 10 at x 473.
        assertTrue((483 - stopped) % 2 == 0);
    }

    @Test
    public void wallsAndPropsStopHim() throws Exception {
        // Walking down from y 63 stops at 97 against the bed; the wait after release checks he
        // stays there.
        Play.hold(GameCanvas.DOWN, touching("bed"));
        Thread.sleep(200);
        assertEquals("the bed stops him", 97, player().sprite.position.y);

        // Placed at x 40 and walked left with the key still held, he stops at x 12 against the
        // wall; the key is released only after the extra 200 ms.
        Play.placePlayer(40, 240);
        Play.press(GameCanvas.LEFT);
        Play.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return player().sprite.position.x == 12;
            }
        });
        Thread.sleep(200);
        Play.canvas.keyReleased(Play.canvas.getKeyCode(GameCanvas.LEFT));
        assertEquals("the wall stops him", 12, player().sprite.position.x);
    }

    @Test
    public void talkingShowsTheLineAndStepsToTheNext() throws Exception {
        Play.hold(GameCanvas.RIGHT, touching("Pokfoot"));
        // Pokfoot has a line but no event, so the voice icon is drawn near the top right.
        assertTrue("voice icon", Chickens.scene.hasLine && !Chickens.scene.hasEvent);
        assertEquals(ICON_GREEN, Play.pixel(Play.paint(), Chickens.screenWidth - 8, 24));
        Play.press(GameCanvas.FIRE);
        assertEquals(GameCanvas.TEXT, Play.canvas.state);
        assertEquals("<Pokfoot>Welcome stranger. The chickens have gone mad!", Chickens.game.text);
        // Talking advances Pokfoot's stat to 1, and the next talk shows his second line and wraps
        // the stat back to 0.
        assertEquals(1, Chickens.actors.getStat("Pokfoot"));
        Play.closeTo(GameCanvas.IN_GAME);

        Play.hold(GameCanvas.RIGHT, touching("Pokfoot"));
        Play.press(GameCanvas.FIRE);
        assertTrue(Chickens.game.text.startsWith("<Pokfoot>Throw coke"));
        assertEquals("back to his first line", 0, Chickens.actors.getStat("Pokfoot"));
    }

    @Test
    public void doorsLeadToTheSpawnOfTheSceneLeft() throws Exception {
        // From the spawn, UP reaches the door and sets atGate, and FIRE takes him to the hall
        // spawn at (100, 44).
        Play.hold(GameCanvas.UP, touching("door"));
        assertTrue("gate icon", Chickens.scene.atGate);
        Play.press(GameCanvas.FIRE);
        assertEquals("hall", Chickens.scene.world.mapName);
        assertEquals(100, player().sprite.position.x);
        assertEquals(44, player().sprite.position.y);

        Play.hold(GameCanvas.UP, touching("door"));
        Play.press(GameCanvas.FIRE);
        assertEquals("outside", Chickens.scene.world.mapName);
        // Going back puts him beside the hall door outside at (483, 44), not at the new-game
        // spawn.
        assertEquals("beside the hall door", 483, player().sprite.position.x);
        assertEquals(44, player().sprite.position.y);
        // A spawn name the map lacks gives (50, 50).
        Point fallback = Chickens.scene.world.findSpawn("nowhere");
        assertEquals("a scene without that spawn", 50, fallback.x);
        assertEquals(50, fallback.y);
    }

    @Test
    public void eventLinesShowTheActionIconAndTheirText() throws Exception {
        ItemsTest.toHall();
        // Each row gives the x to start from at y 180, the prop walked into, and the start of its
        // event line.
        String[][] events = {{"150", "Keeper", "UNICORN Only a staff"}, {"200", "Drake", "COMBAT The Drake"},
            {"250", "blood", "A pool of"}, {"300", "rock", "A huge rock"}, {"350", "fire", " A wall of fire"}};
        for (String[] event : events) {
            ItemsTest.walkUpTo(Integer.parseInt(event[0]), 180, event[1]);
            assertTrue(event[1], Chickens.scene.hasEvent);
            assertTrue(event[1], Chickens.scene.line.startsWith(event[2]));
        }
        ItemsTest.walkUpTo(100, 330, "delarg");
        // Walking into delarg flags the scene, and FIRE without the key shows the locked text.
        assertTrue("DOOR flags the scene for the key", Chickens.scene.flagged);
        Play.press(GameCanvas.FIRE);
        assertEquals("The gate of Delar is locked.", Chickens.game.text);
    }

    @Test
    public void theBedRestoresHealth() throws Exception {
        // Health 3 is restored to 10 by the bed's event.
        player().stats[4] = 3;
        Play.hold(GameCanvas.DOWN, touching("bed"));
        assertTrue("action icon", Chickens.scene.hasEvent);
        assertEquals(ICON_GREEN, Play.pixel(Play.paint(), Chickens.screenWidth - 6, 8));
        Play.press(GameCanvas.FIRE);
        assertEquals(" You rest and your wounds heal.", Chickens.game.text);
        assertEquals(10, player().stats[4]);
    }

    @Test
    public void cokeIsThrownAndRemovedAtTheWall() throws Exception {
        // With no coke held, FIRE throws nothing.
        Play.press(GameCanvas.FIRE);
        assertNull("no coke, nothing thrown", Play.find("cokeVr"));
        Play.placePlayer(560, 80);
        // Walking down from (560, 80) is held until the coke count in stats slot 5 reaches 6; one
        // throw then uses one coke.
        Play.hold(GameCanvas.DOWN, new Callable<Boolean>() {
            public Boolean call() {
                return player().stats[5] == 6;
            }
        });
        Play.press(GameCanvas.FIRE);
        assertEquals(5, player().stats[5]);
        assertNotNull("a coke flies down", Play.find("cokeVr"));
        // The thrown coke is removed once it reaches the wall.
        Play.waitFor(isGone("cokeVr"));
    }

    @Test
    public void eggsHatchIntoRoamingChickens() throws Exception {
        final Creature egg = (Creature) Play.find("egg");
        egg.lastTick = 0; // its five steps are due at once
        // The egg is replaced by a new chicken actor, which then moves from where it appeared.
        Play.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Play.find("chicken") != null;
            }
        });
        final Actor chicken = Play.find("chicken");
        assertEquals(GameCanvas.TYPE_CHICKEN, chicken.type);
        assertNotEquals(egg, Play.find("egg"));
        final int x = chicken.position.x;
        final int y = chicken.position.y;
        Play.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chicken.position.x != x || chicken.position.y != y;
            }
        });
    }

    @Test
    public void aCokeKillsTheManAndAnEggSwallowsOne() throws Exception {
        // With six cokes, a throw while facing animation 0 from (300, 240) kills the man, and the
        // coke goes with him.
        player().stats[5] = 6;
        Play.placePlayer(300, 240);
        player().sprite.currentAnimation = 0;
        Play.press(GameCanvas.FIRE);
        Play.waitFor(isGone("man"));
        assertNull(Play.find("cokeVr"));

        // A throw while facing animation 1 from (34, 370) hits an egg, which swallows the coke and
        // leaves 13 eggs.
        Play.placePlayer(34, 370);
        player().sprite.currentAnimation = 1;
        Play.press(GameCanvas.FIRE);
        Play.waitFor(isGone("cokeVr"));
        assertEquals(13, countOf("egg"));
    }

    /**
     * Counts actors with this key by following the list from head through prev links, as Play.find
     * does.
     */
    static int countOf(String spriteKey) {
        int n = 0;
        for (Actor a = Chickens.actors.head; a != null; a = a.prev)
            if (a.spriteKey.equals(spriteKey))
                n++;
        return n;
    }

    @Test
    public void chickensHurtOnTouchAndDieByCoke() throws Exception {
        Play.canvas.state = GameCanvas.TEXT; // holds the loop while the rules are run
        // A chicken at the player's spot: collideWith on the player's sprite returns that sprite
        // and takes 1 HP, from 10 to 9.
        Creature chicken = new Creature(GameCanvas.TYPE_CHICKEN, "chicken", "chicken", 4, 490, 63, 0, false, "");
        assertSame(player().sprite, player().sprite.collideWith(chicken));
        assertEquals("a chicken's touch costs 1 HP", 9, player().stats[4]);

        // The direction of collision decides the result. A coke flying into the chicken leaves
        // both in place. The chicken running into the coke removes both and lowers chickensLeft to
        // 12.
        Chickens.actors.add(chicken);
        player().sprite.currentAnimation = 2;
        Creature coke = new Creature(GameCanvas.TYPE_COKE, "cokeHr", "cokeHr", 1, 490, 63, 0, true, "");
        Chickens.actors.add(coke);
        assertSame("a coke flying into a chicken passes", chicken, chicken.collideWith(coke));
        assertNotNull(Play.find("chicken"));
        coke.collideWith(chicken);
        assertNull("a chicken running into a coke dies", Play.find("chicken"));
        assertNull("with the coke", Play.find("cokeHr"));
        assertEquals("the kill counts", 12, Chickens.canvas.hud.chickensLeft);
    }

    @Test
    public void thirteenKillsWinAndDeathLoses() throws Exception {
        // Setting chickensLeft to 0 lets the game loop start the winning story st2, which ends in
        // the Main menu with the game stopped.
        Chickens.canvas.hud.chickensLeft = 0;
        Play.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "st2".equals(Chickens.game.storyName);
            }
        });
        Play.closeTo(GameCanvas.IN_MENU);
        assertEquals("Main", Chickens.menu.current);
        assertFalse(Chickens.game.gameStarted);

        Play.newGame();
        // With health at 0, a single chicken hit starts the losing story st3.
        player().stats[4] = 0;
        player().onHit(new Creature(GameCanvas.TYPE_CHICKEN, "chicken", "chicken", 4, 0, 0, 0, false, ""));
        assertEquals("st3", Chickens.game.storyName);
        Play.closeTo(GameCanvas.IN_MENU);
        assertFalse(Chickens.game.gameStarted);
    }

    @Test
    public void styggiaShowsItsStoryOnTheFirstVisitOnly() throws Exception {
        // From (600, 170), DOWN reaches the styggia door. The first entry shows st2, and a later
        // entry goes straight to play.
        Play.placePlayer(600, 170);
        Play.hold(GameCanvas.DOWN, touching("door"));
        Play.press(GameCanvas.FIRE);
        assertEquals("styggia", Chickens.scene.world.mapName);
        assertEquals("st2", Chickens.game.storyName);
        Play.closeTo(GameCanvas.IN_GAME);
        assertTrue(Chickens.game.gameStarted);

        Play.hold(GameCanvas.UP, touching("door"));
        Play.press(GameCanvas.FIRE);
        assertEquals("outside", Chickens.scene.world.mapName);
        Play.placePlayer(600, 170);
        Play.hold(GameCanvas.DOWN, touching("door"));
        Play.press(GameCanvas.FIRE);
        assertEquals("styggia", Chickens.scene.world.mapName);
        assertEquals(GameCanvas.IN_GAME, Play.canvas.state);
    }

    @Test
    public void theGameMenuOpensOverTheWorldAndShowsTheMission() throws Exception {
        // The other key opens the flash menu Fmenu. Status there shows the mission, which changes
        // once he is in the hall.
        Play.pressOther();
        assertEquals(GameCanvas.IN_FLASH_MENU, Play.canvas.state);
        assertEquals("Fmenu", Chickens.menu.current);
        Play.choose("Status");
        assertEquals("Mission ##Get inside the hall", Chickens.game.text);
        Play.closeTo(GameCanvas.IN_GAME);

        Play.hold(GameCanvas.UP, touching("door"));
        Play.press(GameCanvas.FIRE);
        Play.pressOther();
        Play.choose("Status");
        assertEquals("Mission ##Destroy all the mad evil chickens", Chickens.game.text);
        Play.closeTo(GameCanvas.IN_GAME);
        Play.pressOther();
        Play.choose("Resume game");
        assertEquals(GameCanvas.IN_GAME, Play.canvas.state);
    }
}
