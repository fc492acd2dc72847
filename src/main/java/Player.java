/**
 * Holds the player's stats, inventory, money and sprite. Hits from actors lower hit points, and
 * dropping below zero ends the run with a story that returns to the menu. enterLocation moves the
 * sprite to the named spawn in the current world.
 */
final class Player {

    byte[] stats;
    int maxHealth;
    byte[] inventory;
    String location;
    int money;
    int score;
    StringBuffer missionText;
    Creature sprite;
    int inventorySize;
    int maxCarry;

    Player(final int x, final int y) {
        inventorySize = 15;
        maxCarry = 20;
        stats = new byte[16];
        inventory = new byte[inventorySize];

        location = "outside";
        sprite = new Creature(Chickens.canvas.TYPE_PLAYER, "Player", "player",
                4, x, y, 0, false, "");
        sprite.speed = 4;
        // stats[0] is the level, stats[4] the hit points
        stats[0] = 1;
        stats[4] = 10;
        money = 100;
        resetStats();
        sprite.margin = 4;
        resetStats();
    }

    final void onHit(Actor a) {
        // Death needs hit points below zero, so exactly 0 survives; 10 points take 4, 4, then 4
        // again, ending at -2.
        stats[4] -= a.timer.damage;
        if (stats[4] < 0) {
            die();
        }
    }

    final void restoreHealth() {
        stats[4] = (byte) maxHealth;
    }

    private static void die() {
        Chickens.canvas.prevState = Chickens.canvas.IN_MENU;
        Chickens.game.gameStarted = false;
        Chickens.game.showStory("st3");
    }

    final void resetStats() {
        maxHealth = 10;
        // Both derived stats are twice the level, so level 1 gives 2.
        stats[6] = (byte) (2 * stats[0]);
        stats[8] = (byte) (2 * stats[0]);
    }

    final void updateMission() {
        missionText = new StringBuffer();
        missionText.append("Mission ##");
        if (Chickens.scene.world.mapName.equals("outside")) {
            missionText.append("Get inside the hall");
        } else {
            missionText.append("Destroy all the mad evil chickens");
        }
    }

    private void moveTo(int x, int y) {
        sprite.speed = 1;
        sprite.moved = false;
        sprite.position.x = x;
        sprite.position.y = y;
        Chickens.camera.clampView();
    }

    final void enterLocation(String loc) {
        // The target is cleared so nothing from the previous location stays selected.
        Chickens.actors.target = null;
        Point t = Chickens.scene.world.findSpawn(loc);
        moveTo(t.x, t.y);
    }
}
