/**
 * Holds step and frame counters; the mode argument is ignored.
 */
final class Timer {

	Timer(String mode) {
		reset();
	}

	private void reset() {
		step = 1;
		frames = 7;
		
	}

	static void loseLife() {
		Chickens.canvas.hud.timer--;
	}
	int frames;
	int step;
}
