/**
 * Creature keeps movement state for the player, eggs, chickens and thrown cokes, picked by type.
 */
final class Creature extends Actor {

    /**
     * inBounds and free hold the outcome of the last move() and are read on the next update, where
     * a chicken re-targets if either is false.
     */
    boolean inBounds;
    boolean free;
    boolean moved;
    /**
     * Tile columns and rows of the moved box's corners, cast to byte, so indices above 127 do not
     * fit.
     */
    byte tileLeft;
    byte tileRight;
    byte tileTop;
    byte tileBottom;
    int tileSize;
    int mapCols;
    Point target;
    int speed;
    /**
     * lastTick is set once here and never advanced, so interval is the total time since creation
     * before the egg's next frame step.
     */
    long lastTick;
    int interval;

    Creature(int _type, String _sprite, String _anim, int _frames,
             int _x, int _y, int _id, boolean _solid,
             String _key) {

        super(_type, _sprite, _anim, _frames, _x, _y, _id, _solid, _key);
        type        = _type;
        animationCount    = _frames;
        // Slot 0 uses _anim and slot f uses _anim followed by f. For "chicken" with 4, that gives
        // chicken, chicken1, chicken2 and chicken3.
        animations = new Sprite[_frames];
        spriteKey   = _sprite;
        animations[0] = new Sprite(_sprite, _anim);
        if (_frames > 1) {
            for (int f = 1; f <= _frames - 1; f++)
                animations[f] = new Sprite(_sprite, _anim + f);
        }
        lastTick = System.currentTimeMillis();
        interval = 1000;
        solid = _solid;
        banner = _key;
        position = new Point(_x, _y);
        target = new Point(0, 0);
        currentAnimation().load();
        speed = 1;
        updateSize();
        // A coke heads from the player's position to the world edge the player faces and
        // moves at speed 4.
        if (type == Chickens.canvas.TYPE_COKE) {
            target.x = Chickens.canvas.player.sprite.position.x;
            target.y = Chickens.canvas.player.sprite.position.y;
            // The target keeps the player's position on the other axis, so the coke flies
            // straight. Facing 0 sends it to y 0, 1 to the world height, 2 to the world width and
            // 3 to x 0.
            switch(Chickens.canvas.player.sprite.currentAnimation) {
                case 0:
                    target.y = 0;
                    break;
                case 1:
                    target.y = Chickens.scene.world.heightPx;
                    break;
                case 2:
                    target.x = Chickens.scene.world.widthPx;
                    break;
                case 3:
                    target.x = 0;
                    break;
            }
            speed = 4;
        }
        else {
            // Only chickens get a Timer here, and its hitPoints are what onCollide counts down.
            if (type == Chickens.canvas.TYPE_CHICKEN)
                timer = new Timer(_sprite);
        }
    }

    final void onCollide(Actor actor) {

        if (type == Chickens.canvas.TYPE_PLAYER) {
            Chickens.canvas.player.onHit(actor);
            return;
        }
        // Each hit takes one hit point, and once they drop below 1 the kill is counted and the
        // creature is unlinked.
        timer.hitPoints--;
        if (timer.hitPoints < 1) {
            Timer.loseLife();
            unlink();
        }
    }

    private void move() {

        inactive = true;
        inBounds = false;
        free = false;
        // Each axis that moves must stay within the map, so a diagonal move checks both.
        if (offsetX == 0 || position.x + offsetX + width < Chickens.scene.world.widthPx && position.x + offsetX >= 0) {
            if (offsetY == 0 || position.y + offsetY + height < Chickens.scene.world.heightPx && position.y + offsetY >= 0)
                inBounds = true;
        }
        if (inBounds) {
            tileSize = Chickens.scene.world.tileSize;
            mapCols = Chickens.scene.world.cols;
            // The box is shrunk by margin on the left and top and by twice margin on the right and
            // bottom before its corners become tiles. Example: tileSize 16, x 30, offsetX 2,
            // margin 1 and width 16 give left 33/16 = 2 and right 46/16 = 2.
            tileLeft = (byte)((position.x + offsetX + margin) / tileSize);
            tileRight = (byte)((position.x + offsetX - margin*2 + width) / tileSize);
            tileTop = (byte)((position.y + offsetY + margin) / tileSize);
            tileBottom = (byte)((position.y + offsetY - margin*2 + height) / tileSize);
            // blocked is read row by row, as row times mapCols plus column, and the move is free
            // only if all four corner tiles are open.
            if (!Chickens.scene.world.blocked[mapCols * tileTop + tileLeft] &&
                !Chickens.scene.world.blocked[mapCols * tileTop + tileRight] &&
                !Chickens.scene.world.blocked[mapCols * tileBottom + tileLeft] &&
                !Chickens.scene.world.blocked[mapCols * tileBottom + tileRight])
                free = true;
        }
        if (free) {
            // A non-solid hit stops the move for everyone except cokes, which pass through.
            if (!Chickens.actors.selectTarget(this)) {
                free = false;
                if (type == Chickens.canvas.TYPE_COKE)
                    free = true;
            } else
                free = true;
        }
        // A coke that leaves the map or hits a wall is removed.
        if (!inBounds || !free) {
            if (type == Chickens.canvas.TYPE_COKE)
                unlink();
        }
        if (inBounds && free) {
            position.x += offsetX;
            position.y += offsetY;
        }
        // Indices 0 to 3 mean up, down, right and left. Facing changes only for creatures with at
        // least four animations, and vertical movement wins on a diagonal.
        if (animationCount >= 4) {
            if (offsetY > 0)
                currentAnimation = 1;
            else if (offsetY < 0)
                currentAnimation = 0;
            else if (offsetX > 0)
                currentAnimation = 2;
            else if (offsetX < 0)
                currentAnimation = 3;
        }
        inactive = false;
        // moved is set true after every call, even when the step was refused.
        moved = true;
    }

    final void update() {

        offsetX = 0;
        offsetY = 0;
        if (type == Chickens.canvas.TYPE_COKE)
            free = true;
        if (type == Chickens.canvas.TYPE_EGG) {
            // When the threshold passes, the egg steps one frame and the threshold grows by 1000
            // times Chickens.randomOffset(0, 20) milliseconds.
            if (lastTick + interval < System.currentTimeMillis()) {
                currentAnimation().frame++;
                interval += 1000 * Chickens.randomOffset(0, 20);
                // After the fifth frame step the egg is replaced by a chicken at the same
                // place.
                if (currentAnimation().frame > 4) {
                    unlink();
                    Chickens.actors.add(new Creature(Chickens.canvas.TYPE_CHICKEN, "chicken", "chicken",
                                           4, position.x, position.y, 0, false, ""));
                }
            }
        }
        if (type == Chickens.canvas.TYPE_CHICKEN || type == Chickens.canvas.TYPE_COKE) {
            // Each axis steps by speed toward the target, so unequal distances give a diagonal run
            // and then a straight one.
            if (position.x < target.x)
                offsetX = speed;
            if (position.x > target.x)
                offsetX = -speed;
            if (position.y < target.y)
                offsetY = speed;
            if (position.y > target.y)
                offsetY = -speed;
            // A chicken picks a new random target when it arrives there or when its last move was
            // blocked.
            if (type == Chickens.canvas.TYPE_CHICKEN)
                if ((position.x == target.x && position.y == target.y) ||
                    !inBounds || !free) {
                    // Because inBounds starts false, a new chicken picks a random target on its
                    // first update instead of walking to 0,0.
                    target.x = Chickens.randomOffset(0, Chickens.scene.world.widthPx);
                    target.y = Chickens.randomOffset(0, Chickens.scene.world.heightPx);
                }
            if (offsetX != 0 || offsetY != 0)
                move();
        }
        else if (type == Chickens.canvas.TYPE_PLAYER) {
            // The player walks two pixels per tick with a 250 ms frame delay, one step in its
            // facing direction each tick while moved is true.
            speed = 2;
            currentAnimation().frameDelay = 250;
            if (moved) {
                switch(currentAnimation) {
                case 0:
                    offsetY = -speed;
                    break;
                case 1:
                    offsetY = speed;
                    break;
                case 2:
                    offsetX = speed;
                    break;
                case 3:
                    offsetX = -speed;
                    break;
                default:
                    break;
                }
                if (offsetX != 0 || offsetY != 0) {
                    move();
                    Chickens.camera.followPlayer(offsetX, offsetY);
                    currentAnimation().animating = true;
                }
            } else
                currentAnimation().animating = false;
        }
    }
}
