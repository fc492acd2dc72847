/*
 * Game objects kept in a doubly linked list through prev and next, whose head field lives in
 * Chickens.actors. Each actor holds a world position, an array of Sprite animations whose current
 * entry sets its width and height, and a type code that collideWith uses to decide what an overlap
 * does. draw turns the world position into screen coordinates from the camera, and unlink detaches
 * an actor by joining its neighbours.
 */
import javax.microedition.lcdui.Graphics;

class Actor {

	Actor(int type, String key, String configKey, int sprites, int x, int y, int id, boolean solid, String banner) {
		this.type = type; // Object type...
		this.animationCount = sprites; // Number of animations
		// Only slot 0 is filled below; the other slots start null, and currentAnimation starts at
		// 0.
		this.animations = new Sprite[animationCount];
		spriteKey = key; // The key of the sprite to load
		animations[0] = new Sprite(key, configKey); // Add first sprite animation...
		this.solid = solid;
		this.banner = banner; // Banner text for this object
		position = new Point(x, y);
		// Needs animations[0] set first, since the size is read from that sprite's metadata.
		updateSize();
	}

	final void updateSize() {
		width = currentAnimation().width;
		height = currentAnimation().height;
	}

	final void unlink() {
		if (prev != null) {
			prev.next = next;
		}
		// An actor with no next is taken to be the list head, so the head moves back to prev; this
		// actor's own links are left as they were.
		if (next != null) {
			next.prev = prev;
		} else {
			Chickens.actors.head = prev;
		}
	}

	final String getVoiceKey() {
		voiceIndex = Chickens.actors.getStat(spriteKey);
		return Chickens.config.getProperty("person." + spriteKey + ".voice." + voiceIndex);
	}

	void update() { // Does nothing by default
	}

	final Sprite currentAnimation() {
		return animations[currentAnimation];
	}

	final void draw(Graphics g) {
		// Screen position is the world position minus the view origin plus the fine offset: x 120,
		// viewPos.x 64 and offset.x 8 give drawX 48.
		int drawX = position.x - (Chickens.camera.viewPos.x + Chickens.scene.world.offset.x);
		int drawY = position.y - (Chickens.camera.viewPos.y + Chickens.scene.world.offset.y);
		currentAnimation().draw(g, drawX, drawY);
	}

	void onCollide(Actor collider) {
	}

	final Actor collideWith(Actor collider) {
		// The collider's box shrinks by its margin on every side and shifts by its offsets, while
		// this actor's box is used as is; inactive actors never match.
		if (!inactive && Chickens.overlaps(collider.position.x + collider.margin + collider.offsetX, collider.position.y + collider.margin + collider.offsetY, collider.width - (collider.margin * 2), collider.height - (collider.margin * 2), position.x, position.y, width, height)) {
			// Outcome depends on the types of both actors
			if (type == Chickens.canvas.TYPE_PLAYER) {
				if (collider.type == Chickens.canvas.TYPE_CHICKEN) {
					onCollide(collider);
				}
			} else if (type == Chickens.canvas.TYPE_CHICKEN) {
				if (collider.type == Chickens.canvas.TYPE_PLAYER) {
					collider.onCollide(this);
				}
			} else if (type == Chickens.canvas.TYPE_COKE) {
				// A coke removes both itself and a chicken it hits, and the kill is counted.
				if (collider.type != Chickens.canvas.TYPE_CHICKEN) {
					return this;
				} else {
					Timer.loseLife();
					collider.unlink();
					this.unlink();
				}
			} else if (type == 6) {
				if (collider.type != Chickens.canvas.TYPE_COKE) {
					return this;
				} else {
					collider.unlink();
					this.unlink();
				}
			} else if (type == 7) {
				if (collider.type == Chickens.canvas.TYPE_PLAYER) {
					Chickens.canvas.player.stats[5] = 6;
				}
			} else if (type == Chickens.canvas.TYPE_EGG) {
				if (collider.type == Chickens.canvas.TYPE_COKE) {
					collider.unlink();
				}
			}
			// Any overlap returns this, even when no branch acted; null means no overlap.
			return this;
		}
		return null;
	}

	String banner;
	Point position;
	int animationCount;
	int currentAnimation;
	boolean solid;
	boolean inactive;
	String spriteKey;
	int width;
	int height;
	int voiceIndex;
	int type;
	Sprite[] animations;
	int margin;
	int offsetX;
	int offsetY;
	Actor prev;
	Actor next;
	Timer timer;
}
