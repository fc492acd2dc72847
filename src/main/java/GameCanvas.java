/*
 * Runs the game loop on its own thread and turns key presses into changes of a small screen state
 * machine: start, splash, menu, flash menu, text and in-game. Each frame updates actors and the
 * status bar only while in game, then repaints and waits for the rest of a 40 ms slot. paint draws
 * whatever the current state shows. When the platform does not double-buffer, drawing goes to an
 * off-screen image that is then copied to the screen. prevState remembers where to return when a
 * text screen is dismissed with FIRE. Most game data lives in static fields of Chickens, shared
 * with the other classes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    Graphics graphics;
    Image backBuffer;
    Player player;
    /**
     * Holds one of the IN_* or TEXT constants; prevState is where the TEXT state returns on FIRE.
     */
    int state;
    int prevState;
    int storeItem;
    long frameTime;
    int fps = 25;
    /**
     * Computed once from fps when the object is built, so 25 fps gives 40 ms; changing fps later
     * does not change it.
     */
    int frameDelay = 1000 / fps;
    long frameStart;
    long sleepTime;
    Image[] images;
    boolean inStore;
    int storePrice;
    StatusBar hud;
    boolean itemsOpen;

    /**
     * Chickens.spriteMeta must already be set, since loadImages reads its nameCount. The thread
     * starts last so run sees the state, images and status bar already set up.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        state = IN_START;
        prevState = state;
        initBackBuffer();
        loadImages();
        hud = new StatusBar();
        Chickens.screenHeight = getHeight();
        Chickens.screenWidth = getWidth();
        new Thread(this).start();
    }

    /**
     * Saves the current state first, so FIRE on the finished text returns to it.
     */
    final void showMessage(String story) {
        prevState = state;
        state = TEXT;
        Chickens.game.resetPrompt();
        Chickens.game.setText(story);
    }

    /**
     * Creates an empty cache with one slot per sprite name; getImage fills it lazily. Calling this
     * again drops every cached image.
     */
    public final void loadImages() {
        images = new Image[Chickens.spriteMeta.nameCount];
    }

    /**
     * Loads "/images/" plus the sprite's name the first time an index is asked for. If loading
     * fails the slot stays null and null is returned, so the next call tries again.
     */
    public final Image getImage(int index) {
        if (images[index] == null) {
            try {
                images[index] = Image.createImage("/images/" + Chickens.spriteMeta.names[index]);
            } catch (Exception iex) {
            }
        }
        return images[index];
    }

    /**
     * The buffer is made only when the platform does not double-buffer; otherwise backBuffer and
     * graphics stay null and paint draws directly.
     */
    private void initBackBuffer() {
        try {
            if (!isDoubleBuffered()) {
                backBuffer = Image.createImage(getWidth(), getHeight());
                graphics = backBuffer.getGraphics();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * serviceRepaints blocks until paint has run, so frameTime includes drawing. For example, a
     * frame taking 15 ms sleeps 25 ms, and one taking 40 ms or more does not sleep.
     */
    public final void run() {
        while (true) {
            frameStart = System.currentTimeMillis();
            updateState();
            repaint();
            serviceRepaints();
            frameTime = System.currentTimeMillis() - frameStart;
            if (frameTime < frameDelay) {
                sleepTime = frameDelay - frameTime;
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception iex) {
                }
            }
        }
    }

    private void updateState() {
        if (state == IN_GAME) {
            Chickens.actors.update();
            hud.checkChickensLeft();
        }
    }
    /**
     * These direction and fire values are the MIDP Canvas game-action codes returned by
     * getGameAction.
     */
    static final int UP = 1;
    static final int LEFT = 2;
    static final int RIGHT = 5;
    static final int DOWN = 6;
    static final int FIRE = 8;
    /**
     * Screen states are a separate set of numbers from the key codes, so IN_START and FIRE can
     * both be 8.
     */
    static final int IN_GAME = 2;
    static final int TEXT = 0;
    static final int IN_FLASH_MENU = 7;
    static final int IN_MENU = 6;
    static final int IN_SPLASH = 5;
    static final int IN_START = 8;
    /**
     * Kinds passed as the first argument when a Creature is built.
     */
    static final int TYPE_CHICKEN = 1;
    static final int TYPE_PLAYER = 2;
    static final int TYPE_COKE = 3;
    static final int TYPE_EGG = 4;

    /**
     * Ends the movement that handleGameKey started when a direction key went down.
     */
    protected final void keyReleased(int keyCode) {
        switch (state) {
            case IN_GAME:
                player.sprite.moved = false;
                break;
        }
    }

    protected final void paint(Graphics g) {
        // Keeps the screen's Graphics so the back buffer can be copied onto it after drawing.
        Graphics tmp = g;

        if (!isDoubleBuffered()) {
            g = graphics;
        }
        if (!Chickens.loading) {

            if (state == IN_SPLASH) {

                Chickens.game.fillBackground(g, 255, 255, 255);
                Chickens.game.drawSplash(g, 1);
                // Centres the button horizontally; clampZero keeps x from going negative when the
                // button is wider than the screen.
                Chickens.menu.magicButton.draw(g, Chickens.clampZero(((Chickens.screenWidth - Chickens.menu.magicButton.width) / 2)), 2);
                Chickens.game.drawAfterDelay(g, 1000);

            } else if (state == IN_START) {

                Chickens.game.fillBackground(g, 204, 204, 255);
                Chickens.game.drawSplash(g, 5);
                Chickens.game.drawAfterDelay(g, 2000);
            } else if (state == IN_MENU) {
                Chickens.menu.paint(g);
            } else if (state == IN_FLASH_MENU) {
                Chickens.menu.paint(g);
            } else if (state == TEXT) {
                Chickens.game.drawText(g);
            } else if (state == IN_GAME) {
                hud.render(g);

                Chickens.game.drawButtons(g);

            }
        }

        if (!isDoubleBuffered()) {
            // show error msg
            g.drawString("Not bufferd", 0, 80, 0);
            tmp.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Ends the current run as won: the story is shown and FIRE afterwards returns to the main menu.
     */
    static void winGame() {
        Chickens.menu.setMenu("Main");
        // Setting prevState before showStory makes dismissing the closing story return to the menu
        // rather than to the game.
        Chickens.canvas.prevState = Chickens.canvas.IN_MENU;
        Chickens.game.gameStarted = false;
        Chickens.game.showStory("st2");
    }

    /**
     * Each direction picks an animation (0 up, 1 down, 3 left, 2 right) and sets moved until the
     * key is released. Any other action, including 0 for keys that have no game action, opens the
     * flash menu.
     */
    private void handleGameKey(int gameAction) {

        switch (gameAction) {
            case UP:
                player.sprite.currentAnimation = 0;
                player.sprite.moved = true;
                break;
            case DOWN:
                player.sprite.currentAnimation = 1;
                player.sprite.moved = true;
                break;
            case LEFT:
                player.sprite.currentAnimation = 3;
                player.sprite.moved = true;
                break;
            case RIGHT:
                player.sprite.currentAnimation = 2;
                player.sprite.moved = true;
                break;
            case FIRE:
                // Throwing is only possible while the hud allows it; up and down give a vertical
                // projectile, others horizontal.
                if (Chickens.canvas.hud.canThrow) {
                    String key;
                    // Animations 0 and 1 pick the vertical sprite key; 3 and any other value pick
                    // the horizontal one.
                    switch (Chickens.canvas.player.sprite.currentAnimation) {
                        case 0:
                            key = "cokeVr";
                            break;
                        case 1:
                            key = "cokeVr";
                            break;
                        case 3:
                            key = "cokeHr";
                            break;
                        default:
                            key = "cokeHr";
                    }
                    // stats[5] holds the coke count
                    if (player.stats[5]
                            > 0) {
                        // The projectile starts 7 pixels right of and 10 pixels below the player's
                        // position.
                        Chickens.actors.add(new Creature(TYPE_COKE, key,
                                key, 1,
                                Chickens.canvas.player.sprite.position.x + 7,
                                Chickens.canvas.player.sprite.position.y + 10, 0,
                                true, ""));
                        player.stats[5]--;
                    }
                }
                // Runs after the throw attempt even when nothing was thrown, so FIRE also talks to
                // people and uses gates.
                interact();
                break;
            default:
                Chickens.menu.setMenu("Fmenu");
                prevState = state;
                state = IN_FLASH_MENU;
        }
    }

    /**
     * A gate takes priority over a line of dialogue at the same spot.
     */
    private void interact() {
        String target;
        // At a gate the destination scene is loaded and the player placed at the entry for where
        // they stood.
        if (Chickens.scene.atGate) {
            // The current map name is read before load replaces the world; it names the spawn
            // point in the new scene.
            target = Chickens.scene.world.mapName;
            Chickens.scene.load(Chickens.scene.destination);
            player.enterLocation(target);
            Chickens.camera.clampView();
        } else {
            if (Chickens.scene.hasLine) {
                if (Chickens.scene.atBed) {
                    Chickens.canvas.player.restoreHealth();
                }
                prevState = state;
                state = TEXT;
                Chickens.game.resetPrompt();
                Chickens.game.setText(Chickens.scene.line);
                // loadStat runs with the speaker's key after the text is set.
                Chickens.actors.loadStat(Chickens.scene.speaker);
                if (Chickens.scene.store) {
                    Chickens.config.loadProperties("store.txt");
                    inStore = true;
                    Chickens.menu.setMenu("Store");
                    // Setting prevState to IN_MENU makes dismissing the shop text open the Store
                    // menu instead of returning to the game.
                    prevState = IN_MENU;
                }
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (state) {
            case IN_GAME:
                handleGameKey(gameAction);
                break;
            case IN_START:
                switch (gameAction) {
                    case FIRE:
                        Chickens.game.startTime = 0;
                        state = IN_SPLASH;
                        break;

                }
                break;
            case IN_SPLASH:

                switch (gameAction) {
                    case FIRE:
                        prevState = state;
                        Chickens.game.startTime = 0;
                        state = IN_MENU;
                        // Clears the image cache when going from the splash screen to the menu.
                        loadImages();
                        break;
                }
                break;
            case TEXT:
                switch (gameAction) {
                    case FIRE:
                        // FIRE first reveals the whole of a clipped story, then turns to the next
                        // page while more is pending, and only after that returns to prevState.
                        if (Chickens.game.clipHeight < Chickens.game.textBottom && Chickens.game.inStory) {
                            Chickens.game.clipHeight = Chickens.screenHeight;
                        } else if (Chickens.game.textPending) {
                            Chickens.game.advancePage();
                        } else {
                            state = prevState;
                            Chickens.game.resetPrompt();
                        }
                        break;
                }
                break;

            // Both menu states pass the raw game action to the same handler.
            case IN_MENU:
                Chickens.game.handleAction(gameAction);
                break;
            case IN_FLASH_MENU:
                Chickens.game.handleAction(gameAction);

        }

    }
}
