import javax.microedition.lcdui.Graphics;

final class StatusBar {

    final void render(Graphics g) {
        Chickens.scene.world.render(g);
        drawStatus(g);
    }

    /**
     * Draws the bottom line: hit points over max and the coke count, in red on black.
     */
    private static void drawStatus(Graphics g) {
        Chickens.buffer.setLength(0);

        // stats[4] is hit points, stats[5] the coke count
        Chickens.buffer.append("HP").append(Chickens.canvas.player.stats[
                4]).append("/").append(Chickens.canvas.player.maxHealth).append(
                "  Coke ").append(Chickens.canvas.player.stats[5]);
        // clear status
        g.setClip(0, Chickens.screenHeight - Chickens.menu.lineHeight, Chickens.screenWidth, Chickens.screenHeight);

        g.setColor(0, 0, 0);
        g.fillRect(0, Chickens.screenHeight - Chickens.menu.lineHeight - 2, Chickens.screenWidth, Chickens.screenHeight);

        // draw red text
        g.setColor(255, 0, 0);
        g.drawString(Chickens.buffer.toString(), 0, Chickens.screenHeight - Chickens.menu.lineHeight, 0);
    }
    boolean canThrow;
    long lastCheckTime;
    int chickensLeft = 13;

    final void checkChickensLeft() {
        // Because lastCheckTime is set to the current time, this test holds on every call, so the
        // check runs each frame.
        if (lastCheckTime < 10000 + System.currentTimeMillis()) {
            // chickensLeft starts at 13 and only a counted kill lowers it.
            if (chickensLeft < 1) {
                GameCanvas.winGame();
            }
            lastCheckTime = System.currentTimeMillis();
        }
    }
}
