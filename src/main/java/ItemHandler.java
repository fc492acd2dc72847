/**
 * Holds the game's string tables and applies items chosen from the items menu. initTables must run
 * before the other two methods, which index the tables. buildItemMenu writes numbered "Items.N"
 * entries into Chickens.config for the item menu: resume, a "#" entry, magic when learned, each
 * held item and a gold line. useItem then compares the chosen label against itemNames and applies
 * its effect. That effect may load a scene, move the player or another actor, change inventory and
 * stats, or open a text screen through showMessage. Each branch reads shared state on Chickens:
 * the current target actor, the scene and the player.
 */
final class ItemHandler {

    /**
     * messages[0] is the "Items." key prefix, messages[1] the "#" ending on every menu label, and
     * messages[2] the prefix used by equip messages.
     */
    static String[] messages;
    static String[] persons;
    /**
     * Indices 0 to 10 match the inventory slots that buildItemMenu checks; 11 to 13 are spell
     * labels and 14 labels the gold line.
     */
    static String[] itemNames;

    static void initTables() {

        // The sizes 30, 14 and 15 match exactly the indices filled below.
        messages = new String[30];
        persons = new String[14];
        itemNames = new String[15];
        itemNames[0] = "Sword of Weakness";
        itemNames[1] = "key";
        itemNames[2] = "magic flute";
        itemNames[3] = "Sword of Delar";
        itemNames[4] = "staff";
        itemNames[5] = "herbs";
        itemNames[6] = "breastplate";
        itemNames[7] = "mithril";
        itemNames[8] = "chainmail";
        itemNames[9] = "moonStone";
        itemNames[10] = "head of Afari";
        itemNames[11] = "Move";
        itemNames[12] = "Ice";
        itemNames[13] = "Fire";
        itemNames[14] = "gold";

        persons[0] = "Pokfoot";
        persons[1] = "Veling";
        persons[2] = "king";
        persons[3] = "Keeper";
        persons[4] = "chestA";
        persons[5] = "chestB";
        persons[6] = "delarg";
        persons[7] = "sdelar";
        persons[8] = "northguard";
        persons[9] = "coffin";
        persons[10] = "Drake";
        persons[11] = "doorC";
        persons[12] = "Afari";
        persons[13] = "adead";

        messages[0] = "Items.";
        messages[1] = "#";
        messages[2] = "You are now equipped with the ";
        messages[3] = "New Game";
        messages[4] = "Resume active game";
        messages[5] = "Resume game";
        messages[6] = "Splash Screen";
        messages[7] = "__";
        messages[8] = "Purchase completed";
        messages[9] = "Yes";
        messages[10] = "No";
        messages[11] = "Pokfoot";
        messages[12] = "Velin";
        messages[13] = "king";
        messages[14] = "Keeper";
        messages[15] = "chestA";
        messages[16] = "chestB";
        messages[17] = "delarg";
        messages[18] = "sdelar";
        messages[19] = "northguard";
        messages[20] = "coffin";
        messages[21] = "keeper";
        messages[22] = "Drake";
        messages[23] = "doorC";
        messages[24] = "Afari";
        messages[25] = "adead";
        messages[26] = "emty";
        messages[27] = "Attack";
        messages[28] = "No game is running";
        messages[29] = "No game found";
    }

    /**
     * The state is set to IN_GAME first, so an item that shows no text returns straight to play.
     * showMessage then switches to TEXT with prevState IN_GAME.
     */
    static void useItem(String itemKey) {
        byte[] inventory = Chickens.canvas.player.inventory;
        Chickens.canvas.state = Chickens.canvas.IN_GAME;

        if (itemKey.equals(itemNames[1])) {
            if (inventory[1] > 0) {
                // The key works only where the scene is flagged. The target's sprite key chooses
                // the room to load, and the old map name picks the spawn point there.
                if (Chickens.scene.flagged) {

                    String target = "";
                    if (Chickens.actors.target.spriteKey.equals("delarg")) {
                        target = Chickens.scene.world.mapName;
                        Chickens.scene.load("cavesd");
                    } else if (Chickens.actors.target.spriteKey.equals("doorC")) {
                        target = Chickens.scene.world.mapName;
                        Chickens.scene.load("croom1");
                    } else if (Chickens.actors.target.spriteKey.equals("doorD")) {
                        target = Chickens.scene.world.mapName;
                        Chickens.scene.load("croom2");
                    }
                    Chickens.canvas.player.enterLocation(target);
                    Chickens.camera.clampView();
                } else {
                    showNoEffect();
                }
            }
        } else if (itemKey.equals(itemNames[2])) {
            if (inventory[2] > 0) {
                // The flute works in any map whose name starts with "cave", always leading to
                // "tdelar" at the "cave" spawn.
                if (Chickens.scene.world.mapName.startsWith("cave")) {
                    Chickens.scene.load("tdelar");
                    Chickens.canvas.player.enterLocation("cave");
                    Chickens.camera.clampView();
                } else {
                    showNoEffect();
                }
            }
        } else if (itemKey.startsWith(itemNames[5])) {
            if (inventory[5] > 0) {
                Chickens.canvas.player.restoreHealth();
                inventory[5]--;
                Chickens.canvas.showMessage(
                        "The herbs heal your wounds. Health is good");
            }
        } else if (itemKey.equals(itemNames[3])) {
            Chickens.canvas.showMessage(messages[2]
                    + "Sword of Delar.##This add 50 points to your strength.");
            // inventory[11] and inventory[12] mark which sword is worn, and stats[7] takes that
            // sword's strength bonus.
            inventory[11] = 1;
            inventory[12] = 0;
            Chickens.canvas.player.stats[7] = 50;
        } else if (itemKey.equals(itemNames[0])) {
            Chickens.canvas.showMessage(messages[2]
                    + "Sword of Weakness.##This add 5 points to your strength.");
            inventory[11] = 0;
            inventory[12] = 1;
            Chickens.canvas.player.stats[7] = 5;
        } else if (itemKey.equals(itemNames[6])) {
            Chickens.canvas.showMessage(messages[2]
                    + "breastplate.##This add 5 points to your defence.");
            // inventory[13] and inventory[14] mark breastplate or chainmail, and stats[9] takes
            // that armour's defence bonus.
            inventory[13] = 1;
            inventory[14] = 0;
            Chickens.canvas.player.stats[9] = 5;
        } else if (itemKey.equals(itemNames[9])) {
            Chickens.canvas.showMessage(
                    "If you know the secret of magic and carry this moonstone, you can move some objects with your mind.");
        } else if (itemKey.equals(itemNames[10])) {
            // Giving the head to the king ends the game through winGame, which shows the closing
            // story.
            if (Chickens.actors.target != null && Chickens.actors.target.spriteKey.equals("king")) {
                GameCanvas.winGame();
            } else {
                Chickens.canvas.showMessage("Bring Afari's head to the King. He will be thrilled by his death and reward your awesome courage!");
            }
        } else if (itemKey.equals(itemNames[8])) {
            Chickens.canvas.showMessage(messages[2]
                    + "chainmail.##This add 50 points to your defence.");
            inventory[13] = 0;
            inventory[14] = 1;
            Chickens.canvas.player.stats[9] = 50;
        } else if (itemKey.equals(itemNames[4])) {

            if (Chickens.actors.target != null) {
                if (Chickens.actors.target.spriteKey.equals("Keeper")) {
                    // player.stats[11] becomes 1 only after the staff is used on "blood". Until
                    // then the Keeper gives a hint. Afterwards the Keeper sets player.stats[12],
                    // which makes buildItemMenu list magic.
                    if (Chickens.canvas.player.stats[11] == 0) {
                        Chickens.canvas.showMessage(
                                "This staff will do, now dip it in some blood of an unicorn");
                    } else {
                        Chickens.canvas.showMessage(
                                "The staff now has the power, I give you the magic of ice and fire");
                        Chickens.actors.stats[3] = 2;
                        Chickens.canvas.player.stats[12] = 1;
                    }
                } else if (Chickens.actors.target.spriteKey.equals("blood")) {
                    Chickens.canvas.player.stats[11] = 1;
                    Chickens.canvas.showMessage("The staff is now covered in blood from the unicorn");
                    Chickens.actors.showInfo();
                } else {
                    showNoEffect();
                }
            } else {
                showNoEffect();
            }
        } else if (itemKey.equals(itemNames[7])) {
            if (Chickens.actors.target != null) {
                if (Chickens.actors.target.spriteKey.equals("Drake")) {
                    // Each use on Drake spends one mithril and gives the chainmail slot.
                    inventory[7]--;
                    inventory[8] = 1;
                    Chickens.canvas.showMessage("Mithril is the strongest metal in Middle-earth, this will make an excellent chainmail.");
                } else {
                    showNoEffect();
                }
            } else {
                showNoEffect();
            }
        } else if (itemKey.equals(itemNames[11])) {
            // Needs the moon stone slot. The rock moves 30 pixels right, and its key changes to
            // "M", so it no longer matches "rock" and cannot be moved again.
            if (inventory[9] > 0) {
                if (Chickens.actors.target != null) {
                    if (Chickens.actors.target.spriteKey.equals("rock")) {
                        Chickens.actors.target.position.x += 30;
                        Chickens.actors.target.spriteKey = "M";
                        Chickens.canvas.state = Chickens.canvas.IN_GAME;
                    } else {
                        showNoEffect();
                    }
                } else {
                    showNoEffect();
                }
            } else {
                Chickens.canvas.showMessage("In order to move objects you will need to obtain the moon stone.");
            }
        } else if (itemKey.startsWith(itemNames[14])) {
            if (Chickens.actors.target != null) {
                // Paying the north guard is refused once actors.stats[8] is 9. With 350 money the
                // guard moves, 50 money remains and stats[8] is 1. With 299 nothing is paid and
                // stats[8] is 2. The text that follows comes from the target's getVoiceKey.
                if (Chickens.actors.target.spriteKey.equals("northguard") && Chickens.actors.stats[8] != 9) {
                    Chickens.canvas.prevState = Chickens.canvas.IN_GAME;
                    Chickens.canvas.state = Chickens.canvas.TEXT;
                    Chickens.game.resetPrompt();
                    if (Chickens.canvas.player.money >= 300) {
                        Chickens.actors.target.position.x = 516;
                        Chickens.actors.target.position.y = 927;
                        Chickens.canvas.player.money -= 300;
                        Chickens.actors.stats[8] = 1;
                    } else {
                        Chickens.actors.stats[8] = 2;
                    }

                    Chickens.game.setText(Chickens.actors.target.getVoiceKey());
                    Chickens.actors.loadStat(Chickens.actors.target.spriteKey);
                    Chickens.actors.showInfo();
                } else {
                    showNoEffect();
                }
            } else {
                showNoEffect();
            }
        } else if (itemKey.equals(itemNames[12])) {
            if (Chickens.actors.target != null) {
                if (Chickens.actors.target.spriteKey.equals("fire")) {
                    // Ice removes a "fire" target through unlink and returns to play.
                    Chickens.actors.target.unlink();
                    Chickens.canvas.state = Chickens.canvas.IN_GAME;
                } else {
                    showNoEffect();
                }
            } else {
                showNoEffect();
            }
        } else {
            showNoEffect();
        }
        // Reached on every path, so the items menu is marked closed whatever the outcome.
        Chickens.canvas.itemsOpen = false;
    }

    private static void showNoEffect() {
        Chickens.canvas.showMessage(
                "It doesn't seem to work at this location.");
    }

    /**
     * Entries are numbered from 1 with no gaps, and the final count goes in NrOfMenuItems. With no
     * magic, two herbs and 120 gold this gives Items.1 "Resume game#", Items.2 "#", Items.3 "herbs
     * 2#", Items.4 "gold 120#" and a count of 4.
     */
    static void buildItemMenu() {
        byte[] inventory = Chickens.canvas.player.inventory;
        int nrOfMenuItems = 0;

        nrOfMenuItems++;
        Chickens.config.setProperty(messages[0] + nrOfMenuItems, "Resume game#");

        nrOfMenuItems++;
        Chickens.config.setProperty(messages[0] + nrOfMenuItems,
                messages[1]);

        // player.stats[12] is set when the Keeper empowers the staff.
        if (Chickens.canvas.player.stats[12] > 0) {
            nrOfMenuItems++;
            Chickens.config.setProperty(messages[0] + nrOfMenuItems, "IMagic");
        }
        if (inventory[0] > 0) {
            nrOfMenuItems++;
            Chickens.config.setProperty(messages[0] + nrOfMenuItems,
                    itemNames[0] + messages[1]);
        }
        if (inventory[1] > 0) {
            nrOfMenuItems++;
            Chickens.config.setProperty(messages[0] + nrOfMenuItems,
                    itemNames[1] + messages[1]);
        }

        if (inventory[2] > 0) {
            nrOfMenuItems++;
            Chickens.config.setProperty(messages[0] + nrOfMenuItems,
                    itemNames[2] + messages[1]);
        }
        if (inventory[3] > 0) {
            nrOfMenuItems++;
            Chickens.config.setProperty(messages[0] + nrOfMenuItems,
                    itemNames[3] + messages[1]);
        }
        if (inventory[4] > 0) {
            nrOfMenuItems++;
            Chickens.config.setProperty(messages[0] + nrOfMenuItems,
                    itemNames[4] + messages[1]);
        }
        if (inventory[5] > 0) {
            nrOfMenuItems++;
            Chickens.config.setProperty(
                    messages[0] + nrOfMenuItems,
                    itemNames[5] + " " + inventory[5] + messages[1]);
        }
        if (inventory[6] > 0) {
            nrOfMenuItems++;
            Chickens.config.setProperty(
                    messages[0] + nrOfMenuItems,
                    itemNames[6] + messages[1]);
        }
        if (inventory[7] > 0) {
            nrOfMenuItems++;
            Chickens.config.setProperty(
                    messages[0] + nrOfMenuItems,
                    itemNames[7] + messages[1]);
        }
        if (inventory[8] > 0) {
            nrOfMenuItems++;
            Chickens.config.setProperty(
                    messages[0] + nrOfMenuItems,
                    itemNames[8] + messages[1]);
        }
        if (inventory[9] > 0) {
            nrOfMenuItems++;
            Chickens.config.setProperty(
                    messages[0] + nrOfMenuItems,
                    itemNames[9] + messages[1]);
        }
        if (inventory[10] > 0) {
            nrOfMenuItems++;
            Chickens.config.setProperty(
                    messages[0] + nrOfMenuItems,
                    itemNames[10] + messages[1]);
        }
        nrOfMenuItems++;
        // The gold line is always last and shows the current money, which is why useItem matches
        // it with startsWith.
        Chickens.config.setProperty(messages[0] + nrOfMenuItems, itemNames[14] + " " + Chickens.canvas.player.money + messages[1]);

        // menu settings
        Chickens.config.setProperty("Items.NrOfMenuItems",
                "" + nrOfMenuItems);
        Chickens.config.setProperty("Items.parrent", "Items");
    }
}
