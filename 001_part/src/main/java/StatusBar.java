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
        g.setClip(0, Chickens.screenHeight - Chickens.controls.lineHeight, Chickens.screenWidth, Chickens.screenHeight);

        g.setColor(0, 0, 0);
        g.fillRect(0, Chickens.screenHeight - Chickens.controls.lineHeight - 2, Chickens.screenWidth, Chickens.screenHeight);

        // draw red text
        g.setColor(255, 0, 0);
        g.drawString(Chickens.buffer.toString(), 0, Chickens.screenHeight - Chickens.controls.lineHeight, 0);
    }
    boolean flag;
    long nextCokeTime;
    int timer = 13;

    final void checkTimer() {
        // Because nextCokeTime is set to the current time, this test holds on every call, so the
        // timer check runs each frame.
        if (nextCokeTime < 10000 + System.currentTimeMillis()) {
            // timer is never changed here, so it starts at 13 and this branch needs an outside
            // change.
            if (timer < 1) {
                GameCanvas.startGame();
            }
            nextCokeTime = System.currentTimeMillis();
        }
    }
}
