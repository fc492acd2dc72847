/*
 * Keeps the scene's actors in one chain that starts at head and grows along each actor's prev
 * link, with next pointing back toward head. add adjusts or drops actors by sprite key and saved
 * progress before linking them, while paint and update walk the chain. selectTarget asks each
 * actor in turn whether it collides with a moving actor. For the player, the actor hit becomes
 * lastTarget, and showInfo turns its banner and voice key into scene flags and a dialogue line.
 */
import javax.microedition.lcdui.Graphics;

final class ActorList {
    Actor head;
    byte stats[] = new byte[14];
    Actor target;
    Actor lastTarget;

    /**
     * Some sprite keys are changed from saved state before linking. The actor may get frame 1 or a
     * banner, be moved, be swapped for a new Actor, or become null, and a null actor is not
     * linked.
     */
    final void add(Actor actor) {
        if (actor.spriteKey.equals("sdelar")) {
            if (Chickens.canvas.player.inventory[3] > 0)
                actor.currentAnimation().frame = 1;
        }
        else if (actor.spriteKey.equals("northguard")) {
            if (stats[8] == 9) {
                actor.position.x = 516;
                actor.position.y = 927;
            }
        }
        else if (actor.spriteKey.equals("coffin")) {
            if (Chickens.canvas.player.stats[14] == 1) {
                actor.currentAnimation().frame = 1;
                actor.banner = "cavea";
            }
        }
        else if (actor.spriteKey.equals("unicorn")) {
            if (Chickens.canvas.player.stats[11] == 1)
                actor = new Actor(0, "blood", "blood", 1, 297,
                                  472, 0, false, "");
        }
        else if (actor.spriteKey.equals("mithril")) {
            if (Chickens.canvas.player.inventory[7] == 1
                || Chickens.canvas.player.inventory[8] == 1)
                actor = null;
        }
        else if (actor.spriteKey.equals("mstone")) {
            if (Chickens.canvas.player.inventory[9] > 0)
                actor = null;
        }
        else if (actor.spriteKey.equals(ItemHandler.messages[24])) {
            if (Chickens.canvas.player.stats[15] == 1) {
                actor = new Actor(0, ItemHandler.messages[25],
                                  ItemHandler.messages[25], 1, 232,
                                  50, 0, false, "");
                if (Chickens.canvas.player.inventory[10] > 0)
                    actor.currentAnimation().frame = 1;
            }
        }
        if (actor != null) {
            if (head == null)
                head = actor;
            else {
                // append at the end of the chain
                Actor lastActor = head;
                // Finding the tail walks the whole chain, one step per actor already linked.
                while (lastActor.prev != null)
                    lastActor = lastActor.prev;
                lastActor.prev = actor;
                actor.next = lastActor;
            }
        }
    }

    final void paint(Graphics g) {
        if (head == null)
            return;
        // All actors after head are drawn first, in chain order, and head is drawn last, so head
        // is drawn over the others.
        if (head.prev != null) {
            Actor actor = head;
            do {
                actor = actor.prev;
                actor.draw(g);
            } while (actor.prev != null);
        }
        head.draw(g);
        }

    final void update() {
        if (head == null)
            return;
        if (head.prev == null)
            head.update();
        else {
            Actor actor = head;
            while (true) {
                actor.update();
                if (actor.prev == null)
                    return;
                actor = actor.prev;
            }
        }
    }

    private Actor findTarget(Actor actor) {
        Actor actor1 = null;
        if (head == null)
            return null;
        if (head.prev == null)
            actor1 = head.collideWith(actor);
        else {
            // Head is asked first, then each actor along prev. The first non-null collideWith
            // result is returned, so of two actors touching the mover, the one nearer head wins.
            if ((actor1 = head.collideWith(actor)) != null)
                return actor1;
            for (Actor actor2 = head;actor2.prev != null;) {
                actor2 = actor2.prev;
                if ((actor1 = actor2.collideWith(actor)) != null)
                    return actor1;
            }
        }
        return actor1;
    }

    /**
     * Stats are indexed by the actor's position in ItemHandler.persons; a name not found there
     * reads as 0.
     */
    final int getStat(String s) {
        for (int i = 0; i <= ItemHandler.persons.length - 1; i++) {
            if (s.equals(ItemHandler.persons[i]))
                return stats[i];
        }
        return 0;
    }

    /**
     * Looks up person.<s>.voices in config, finds the first "." followed by the current stat
     * value, and parses the one character three places after that dot as the new stat. Example:
     * value 2 with ".2" at index 5 parses the character at index 8, so only 0 to 9 can be stored.
     * If there is no match, indexOf gives -1 and index 2 is read.
     */
    final void loadStat(String s) {
        int value = getStat(s);
        String voices = Chickens.config.getProperty("person." + s + ".voices");
        int index = voices.indexOf("." + value);
        int stat = Integer.parseInt(voices.substring(index + 3, index + 4));

        for (int i = 0; i <= ItemHandler.persons.length - 1; i++) {
            if (s.equals(ItemHandler.persons[i]))
                stats[i] = (byte)stat;
        }
    }

    // returns false only when an actor is hit that may not be passed
    final boolean selectTarget(Actor actor) {
        target = findTarget(actor);
        // Only the player's moves reset the scene and set lastTarget; other movers change target
        // alone.
        if (actor.type == Chickens.canvas.TYPE_PLAYER) {
            Chickens.scene.reset();
            lastTarget = target;
            if (target != null)
                showInfo();
        }
        if (target != null && !target.solid)
            return false;
        return true;
    }

    final void showInfo() {
        if (target == null) {
            Chickens.scene.hasLine = false;
            Chickens.scene.hasEvent = false;
            return;
        }
        String destination = lastTarget.banner;
        String text  = lastTarget.getVoiceKey();

        // A non-empty banner marks the target as a gate to that destination; an empty one leaves
        // atGate as it was.
        if (!destination.equals("")) {
            Chickens.scene.atGate = true;
            Chickens.scene.destination = destination;
        }

        // ItemHandler.messages[26] marks a target with nothing to say, so no line, speaker or flag
        // is set.
        if (!text.equals(ItemHandler.messages[26])) {
            Chickens.scene.line = "<" + lastTarget.spriteKey + ">" + text;

            // unknown keywords keep the full line
            boolean known = true;
            // Each keyword raises hasEvent, and most are cut off the text. ITEM and DOOR cut five
            // characters, one past the keyword, BLOOD cuts six, and UNICORN and COMBAT keep the
            // whole text. Example: "STOREx" leaves "x" and sets store.
            if (text.startsWith("BED")) {
                Chickens.scene.hasEvent = true;
                Chickens.scene.atBed = true;
                text = text.substring(3);
            } else if (text.startsWith("FIRE")) {
                Chickens.scene.hasEvent = true;
                text = text.substring(4);
            } else if (text.startsWith("STORE")) {
                Chickens.scene.hasEvent = true;
                Chickens.scene.store = true;
                text = text.substring(5);
            } else if (text.startsWith("ITEM")) {
                Chickens.scene.hasEvent = true;
                Chickens.scene.hasLine = true;
                text = text.substring(5);
            } else if (text.startsWith("DOOR")) {
                Chickens.scene.hasEvent = true;
                Chickens.scene.hasLine = true;
                Chickens.scene.flagged = true;
                text = text.substring(5);
            } else if (text.startsWith("UNICORN")) {
                Chickens.scene.hasEvent = true;
            } else if (text.startsWith("BLOOD")) {
                Chickens.scene.hasEvent = true;
                Chickens.scene.hasLine = true;
                text = text.substring(6);
            } else if (text.startsWith("COMBAT")) {
                Chickens.scene.hasEvent = true;
            } else {
                known = false;
            }

            // A known keyword replaces the line with the bare stripped text, dropping the
            // "<speaker>" prefix.
            if (known)
                Chickens.scene.line = text;
            Chickens.scene.speaker = lastTarget.spriteKey;
            // This is set for every line that is not the empty message, overriding earlier hasLine
            // settings.
            Chickens.scene.hasLine = true;
        }
    }
}
