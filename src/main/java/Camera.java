/**
 * Tracks which part of the map is on screen as a coarse origin, viewPos, plus a fine offset held
 * in Chickens.scene.world.offset, and the screen origin is their sum. followPlayer lets the fine
 * offset follow the player once the player passes the middle of the screen, and once the offset
 * passes margin pixels the origin jumps by margin and the offset returns to zero. moved is set on
 * such jumps and dirty whenever the offset changes. The constructor reads scene.world, so the
 * scene's map must exist first.
 */
final class Camera {

	Camera(int startX, int startY) {
		viewPos = new Point(startX, startY);
		moved = true;
		dirty = true;
		margin = Chickens.scene.world.marginPx;
	}

	final void clampView() {
		// Player x 200 and inventorySize 10 give 160 before clamping into 0 to widthPx -
		// screenWidth.
		viewPos.x = Chickens.canvas.player.sprite.position.x - Chickens.canvas.player.inventorySize * 4;
		if (viewPos.x < 0) {
			viewPos.x = 0;
		} else if (viewPos.x + Chickens.screenWidth > Chickens.scene.world.widthPx) {
			viewPos.x = Chickens.scene.world.widthPx - Chickens.screenWidth;
		}
		viewPos.y = Chickens.canvas.player.sprite.position.y - Chickens.canvas.player.maxCarry * 4;
		if (viewPos.y < 0) {
			viewPos.y = 0;
		} else if (viewPos.y + Chickens.screenHeight > Chickens.scene.world.heightPx) {
			viewPos.y = Chickens.scene.world.heightPx - Chickens.screenHeight;
		}
		Chickens.scene.world.offset.x = 0;
		Chickens.scene.world.offset.y = 0;
		moved = true;
		dirty = true;
	}

	/**
	 * Only one axis moves per call: a nonzero dy wins and dx is then ignored.
	 */
	final void followPlayer(int dx, int dy) {
		if (dy > 0) {
			if (Chickens.canvas.player.sprite.position.y > viewPos.y + Chickens.scene.world.offset.y + Chickens.screenHeight - (Chickens.screenHeight / 2)) {
				scrollBy(0, dy);
			}
		} else if (dy < 0) {
			if (Chickens.canvas.player.sprite.position.y < viewPos.y + Chickens.scene.world.offset.y + (Chickens.screenHeight / 2)) {
				scrollBy(0, dy);
			}
		} else if (dx > 0) {
			if (Chickens.canvas.player.sprite.position.x > viewPos.x + Chickens.scene.world.offset.x + Chickens.screenWidth - (Chickens.screenWidth / 2)) {
				scrollBy(dx, 0);
			}
		} else if (dx < 0) {
			if (Chickens.canvas.player.sprite.position.x < viewPos.x + Chickens.scene.world.offset.x + (Chickens.screenWidth / 2)) {
				scrollBy(dx, 0);
			}
		}
	}

	private void scrollBy(int dx, int dy) {
		if (dy != 0) {
			// The step is dropped if it would take the view past the top or bottom of the map.
			if (viewPos.y + Chickens.scene.world.offset.y + dy >= 0 && (viewPos.y + Chickens.scene.world.offset.y + Chickens.screenHeight) + dy <= Chickens.scene.world.heightPx) {
				Chickens.scene.world.offset.y += dy;
				dirty = true;
			}
			// Past margin the view jumps a whole margin in the scroll direction, pinned to stay
			// margin pixels inside the map edge it nears.
			if (Chickens.scene.world.offset.y < -margin || Chickens.scene.world.offset.y > margin) {
				if (dy < 0) {
					if (viewPos.y - margin <= 0) {
						viewPos.y = margin;
					} else {
						viewPos.y -= margin;
					}
				} else if (dy > 0) {
					if (viewPos.y + margin + Chickens.screenHeight < Chickens.scene.world.heightPx) {
						viewPos.y += margin;
					} else {
						viewPos.y = (Chickens.scene.world.heightPx - margin) - Chickens.screenHeight;
					}
				}
				Chickens.scene.world.offset.y = 0;
				moved = true;
			}
		}
		if (dx != 0) {
			if (viewPos.x + Chickens.scene.world.offset.x + dx >= 0 && (viewPos.x + Chickens.scene.world.offset.x + Chickens.screenWidth) + dx <= Chickens.scene.world.widthPx) {
				Chickens.scene.world.offset.x += dx;
				dirty = true;
			}
			if (Chickens.scene.world.offset.x < -margin || Chickens.scene.world.offset.x > margin) {
				if (dx < 0) {
					if (viewPos.x - margin <= 0) {
						viewPos.x = margin;
					} else {
						viewPos.x -= margin;
					}
				} else if (dx > 0) {
					if (viewPos.x + margin + Chickens.screenWidth < Chickens.scene.world.widthPx) {
						viewPos.x += margin;
					} else {
						viewPos.x = (Chickens.scene.world.widthPx - margin) - Chickens.screenWidth;
					}
				}
				Chickens.scene.world.offset.x = 0;
				moved = true;
			}
		}
	}

	Point viewPos;
	boolean moved;
	boolean dirty;
	int margin;
}
