import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
extends Canvas
implements Runnable {
    GameContext gameContext;
    Image buffer;
    Graphics bufferGraphics;
    int frameRate = 25;
    boolean running;
    /**
     * Derived from frameRate at construction only; 1000 / 25 gives a 40 ms frame budget, and later
     * changes to frameRate do not update it.
     */
    int frameDelay = 1000 / this.frameRate;
    long frameStartTime;
    long sleepMillis;
    long frameTime;
    int spareCounter;
    int screen = 8;
    int previousScreen = this.screen;
    int pendingState;
    Image[] images;
    MenuScreen menu;
    boolean paused;

    /**
     * Fullscreen mode is set before the buffer is created and the screen size is read, so both use
     * the full-screen dimensions.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);
        this.createBuffer();
        this.clearImageCache();
        this.menu = new MenuScreen();
        Chickens.screenHeight = this.getHeight();
        Chickens.screenWidth = this.getWidth();
        new Thread(this).start();
    }

    final void loadLevel(String inLevelToLoad) {
        this.previousScreen = this.screen;
        this.screen = 0;
        Chickens.textBox.reset();
        Chickens.textBox.load(inLevelToLoad);
    }

    public final void clearImageCache() {
        this.images = null;
        this.images = new Image[Chickens.imageTable.count];
    }

    /**
     * Lazily loads and caches one image. If loading fails, the exception is swallowed and null is
     * returned, and the load is retried on the next call. The index must lie within
     * imageTable.count.
     */
    public final Image loadImage(int inImageIndex) {
        if (this.images[inImageIndex] == null) {
            try {
                this.images[inImageIndex] = Image.createImage(new StringBuffer().append("/images/").append(Chickens.imageTable.fileNames[inImageIndex]).toString());
            }
            catch (Exception e) {
            }
        }
        return this.images[inImageIndex];
    }

    /**
     * An off-screen image is allocated only when the platform does not double-buffer. paint relies
     * on buffer and bufferGraphics being non-null in exactly that case.
     */
    private void createBuffer() {
        try {
            if (!this.isDoubleBuffered()) {
                this.buffer = Image.createImage(this.getWidth(), this.getHeight());
                this.bufferGraphics = this.buffer.getGraphics();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loop never exits and ignores the running flag. Each pass updates, paints synchronously,
     * then sleeps out the rest of frameDelay; frames that run over skip the sleep.
     */
    public final void run() {
        while (true) {
            this.frameStartTime = System.currentTimeMillis();
            this.updateGame();
            this.repaint();
            this.serviceRepaints();
            this.frameTime = System.currentTimeMillis() - this.frameStartTime;
            if (this.frameTime < this.frameDelay) {
                this.sleepMillis = this.frameDelay - this.frameTime;
                try {
                    Thread.sleep(this.sleepMillis);
                }
                catch (Exception e) {
                }
            }
        }
    }

    private void updateGame() {
        if (this.screen == 2) {
            Chickens.sprites.update();
            this.menu.update();
        }
    }

    protected final void keyReleased(int keyIndex) {
        switch (this.screen) {
            case 2: {
                this.gameContext.player.moving = false;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * When not double-buffered, the frame is drawn into the off-screen buffer and copied to the
     * real Graphics at the top-left anchor (20 is TOP|LEFT). While suspended, the previous buffer
     * contents are shown again.
     */
    protected final void paint(Graphics g) {
        Graphics externalGraphics = g;
        if (!this.isDoubleBuffered()) {
            g = this.bufferGraphics;
        }
        if (!Chickens.suspended) {
            if (this.screen == 5) {
                Chickens.textBox.clear(g, 255, 255, 255);
                Chickens.textBox.drawPicture(g, 1);
                Chickens.menus.logo.draw(g, Chickens.scale((Chickens.screenWidth - Chickens.menus.logo.width) / 2), 2);
                Chickens.textBox.drawPrompt(g, 1000);
            } else if (this.screen == 8) {
                Chickens.textBox.clear(g, 204, 204, 255);
                Chickens.textBox.drawPicture(g, 5);
                Chickens.textBox.drawPrompt(g, 2000);
            } else if (this.screen == 6) {
                Chickens.menus.paint(g);
            } else if (this.screen == 7) {
                Chickens.menus.paint(g);
            } else if (this.screen == 0) {
                Chickens.textBox.paint(g);
            } else if (this.screen == 2) {
                this.menu.paint(g);
                Chickens.textBox.paintOverlay(g);
            }
        }
        if (!this.isDoubleBuffered()) {
            g.drawString("Not bufferd", 0, 80, 0);
            externalGraphics.drawImage(this.buffer, 0, 0, 20);
        }
    }

    static void showMainMenu() {
        Chickens.menus.show("Main");
        // showMainMenu sets previousScreen to 6 and opens a text box, so dismissing that text
        // returns to the menu screen.
        Chickens.canvas.previousScreen = 6;
        Chickens.textBox.showing = false;
        Chickens.textBox.open("st2");
    }

    /**
     * Game actions 1, 2, 5 and 6 set the player's facing direction and start movement, and
     * keyReleased stops it. Any action not listed opens the "Fmenu" menu.
     */
    private void handleAction(int action) {
        switch (action) {
            case 1: {
                this.gameContext.player.direction = 0;
                this.gameContext.player.moving = true;
                break;
            }
            case 2: {
                this.gameContext.player.direction = 3;
                this.gameContext.player.moving = true;
                break;
            }
            case 5: {
                this.gameContext.player.direction = 2;
                this.gameContext.player.moving = true;
                break;
            }
            case 6: {
                this.gameContext.player.direction = 1;
                this.gameContext.player.moving = true;
                break;
            }
            case 8: {
                if (Chickens.canvas.menu.ready) {
                    String uiImageName = null;
                    // sprite orientation follows the player's facing direction
                    switch (Chickens.canvas.gameContext.player.direction) {
                        case 0: {
                            uiImageName = "cokeVr";
                            break;
                        }
                        case 1: {
                            uiImageName = "cokeVr";
                            break;
                        }
                        default: {
                            uiImageName = "cokeHr";
                        }
                    }
                    // A sprite is spawned only while the count in items[5] is positive, and each
                    // spawn uses one up.
                    if (this.gameContext.items[5] > 0) {
                        Chickens.sprites.add(new SpriteEffect(3, uiImageName, uiImageName, 1, Chickens.canvas.gameContext.player.position.x + 7, Chickens.canvas.gameContext.player.position.y + 10, 0, true, ""));
                        this.gameContext.items[5]--;
                    }
                }
                // handleDialogResult runs on every fire press during play, whether or not a sprite
                // was spawned.
                this.handleDialogResult();
                break;
            }
            default: {
                Chickens.menus.show("Fmenu");
                this.previousScreen = this.screen;
                this.screen = 6;
            }
        }
    }

    /**
     * A completed level takes priority over a failed one. On failure, previousScreen is recorded
     * before switching to the text screen, so closing the message returns to play.
     */
    private void handleDialogResult() {
        if (Chickens.levelResult.completed) {
            String levelName = Chickens.levelResult.nextLevel.name;
            // nextLevel.name is read before select changes the current entry.
            Chickens.levelResult.select(Chickens.levelResult.nextEntry);
            this.gameContext.loadLevel(levelName);
            Chickens.hud.refresh();
        } else if (Chickens.levelResult.failed) {
            if (Chickens.levelResult.restart) {
                Chickens.canvas.gameContext.reset();
            }
            this.previousScreen = this.screen;
            this.screen = 0;
            Chickens.textBox.reset();
            Chickens.textBox.load(Chickens.levelResult.message);
            Chickens.sprites.setStage(Chickens.levelResult.stage);
        }
    }

    protected final void keyPressed(int keyIndex) {
        int gameAction = this.getGameAction(keyIndex);
        switch (this.screen) {
            case 8: {
                switch (gameAction) {
                    // There is no break here, but this is the only case in the inner switch, so
                    // control simply leaves it.
                    case 8: {
                        Chickens.textBox.promptTime = 0L;
                        this.screen = 5;
                    }
                }
                break;
            }
            case 5: {
                switch (gameAction) {
                    case 8: {
                        this.previousScreen = this.screen;
                        Chickens.textBox.promptTime = 0L;
                        this.screen = 6;
                        // The cache is replaced with an empty array of the same size when leaving
                        // this screen, so its images can be collected. Later loadImage calls
                        // reload them from the jar.
                        this.clearImageCache();
                    }
                }
                break;
            }
            case 0: {
                switch (gameAction) {
                    case 8: {
                        // while the text is still scrolling, the first press skips to its end
                        if (Chickens.textBox.scrollY >= Chickens.textBox.scrollEnd || !Chickens.textBox.scrollable) {
                            if (Chickens.textBox.hasMorePages) {
                                Chickens.textBox.nextPage();
                                break;
                            }
                            // Closing the text box returns to whichever screen opened it, so every
                            // path into screen 0 must set previousScreen first.
                            this.screen = this.previousScreen;
                            Chickens.textBox.reset();
                            break;
                        }
                        Chickens.textBox.scrollY = Chickens.screenHeight;
                    }
                }
                break;
            }
            case 6: {
                Chickens.textBox.handleKey(gameAction);
                break;
            }
            case 2: {
                this.handleAction(gameAction);
                break;
            }
            case 7: {
                Chickens.textBox.handleKey(gameAction);
            }
        }
    }
}
