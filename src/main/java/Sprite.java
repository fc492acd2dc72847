import javax.microedition.lcdui.Graphics;

/**
 * Animated sprite whose frames sit side by side in one image, indexed by frame.
 */
class Sprite {

	Sprite(String spriteKey, String configKey) {
		name = spriteKey; // The sprite to display
		meta = configKey; // Key to read data for the sprite from
		load();
	}

	Sprite() {
	}

	/**
	 * Frame wraps to 0 only after passing frameCount, so frame may equal frameCount for one delay.
	 */
	final void advance() { // Only advances while animating
		if (animating) {
			if (System.currentTimeMillis() - lastFrameTime > frameDelay) { // Only progress to the next frame if the required frame delay has expired
				lastFrameTime = System.currentTimeMillis();
				frame++;
			}
			if (frame > frameCount) {
				frame = 0;
			}
		}
	}

	final void draw(Graphics g, int x, int y) {
		advance();
		// Clipping to one frame hides the neighbouring frames of the strip; the clip is reset to
		// full screen afterwards.
		g.setClip(x, y, width, height);
		g.drawImage(Chickens.canvas.getImage(imageIndex), -(offsetX + (width * frame)) + x, -offsetY + y, 0);
		g.setClip(0, 0, Chickens.screenWidth, Chickens.screenHeight);
	}

	/**
	 * An empty meta key falls back to the sprite name; an unknown key resolves to entry 0 through
	 * findSprite.
	 */
	final void load() {
		animating = true;
		if (meta.equals("")) {
			meta = name;
		}
		metaIndex = Chickens.spriteMeta.findSprite(meta);
		width = Chickens.spriteMeta.frameData[metaIndex][5];
		height = Chickens.spriteMeta.frameData[metaIndex][6];
		frameCount = Chickens.spriteMeta.frameData[metaIndex][1];
		frameDelay = Chickens.spriteMeta.frameData[metaIndex][2];
		lastFrameTime = System.currentTimeMillis();
		offsetX = Chickens.spriteMeta.frameData[metaIndex][3];
		offsetY = Chickens.spriteMeta.frameData[metaIndex][4];
		imageIndex = Chickens.spriteMeta.frameData[metaIndex][0];
	}

	String name;
	String meta;
	int imageIndex;
	int frameCount;
	int frame;
	int frameDelay;
	long lastFrameTime; // Time in milliseconds of the last frame change
	int metaIndex;
	int width;
	int height;
	int offsetX;
	int offsetY;
	boolean animating;
}
