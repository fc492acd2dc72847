/**
 * Mutable integer pair for world positions, view origins and offsets.
 */
final class Point {

	Point() {
		x =0;
		y=0;
	}

	Point(int x1, int y1) {
		x = x1;
		y = y1;
	}
	int x;
	int y;
}
