/**
 * Holds a creature's damage and hit points; the mode argument is ignored.
 */
final class Timer {

	Timer(String mode) {
		reset();
	}

	private void reset() {
		damage = 1;
		hitPoints = 7;
		
	}

	static void loseLife() {
		Chickens.canvas.hud.chickensLeft--;
	}
	int hitPoints;
	int damage;
}
