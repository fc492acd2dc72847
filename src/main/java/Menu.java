/*
 * Draws and navigates menus described by config properties: each menu name has a NrOfMenuItems
 * count, numbered item texts and a parrent entry naming the menu that Back returns to. setMenu
 * loads a menu's count and parent and resets the selection. paint draws the items and records
 * where the selected row ends, and moveDown scrolls by that value, so paint must run between
 * moves. getItemText returns an action item's label or opens the submenu the item names.
 */
import javax.microedition.lcdui.Graphics;

public final class Menu {
	
	 int selected;
	 int itemCount;
	 int cursorX;
 	 int cursorY;
	 int lineHeight;
	 int itemWidth;
     String current;
	 String parent;
	 boolean loaded;
	 int scrollY;
	 int selectedY;
	 Level backButton;
	 Level magicButton;

	 Menu() {
		new Level("select", "");
		backButton = new Level("back", "");
		magicButton = new Level("magica", "");
		current = "Main";
		loaded = false;
		parent = current;
		setMenu(current);
	}

	public final void paint(Graphics graphics) {
		cursorX = 0;
		cursorY = 0;
		lineHeight = graphics.getFont().getHeight();
		// Fmenu, Items and Imagic submenus are drawn over the game world with a band one line tall
		// per item; all other menus clear the screen to white.
		if (parent.equals("Fmenu") || parent.equals("Items") || parent.equals("Imagic")) {
			Chickens.scene.world.render(graphics);
			graphics.setClip(0, 0, Chickens.screenWidth, Chickens.screenHeight);
			graphics.setColor(207, 170, 83);
			graphics.fillRect(0, 0, Chickens.screenWidth, lineHeight * itemCount);
		} else {
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, Chickens.screenWidth, Chickens.screenHeight);
		}
		graphics.setColor(0, 0, 0);
		if (parent.equals("Main"))
		{
			magicButton.draw(graphics, Chickens.clampZero( (Chickens.screenWidth-magicButton.width) /2) , 2);
			cursorY += magicButton.height+4;
		}

		// A root menu names itself as parent, so only submenus show the back button.
		if (!parent.equals(current)) {
			backButton.draw(graphics, Chickens.screenWidth-backButton.width, Chickens.screenHeight-backButton.height);
		}
		if (loaded) {
			int indent = graphics.getFont().charWidth('+');
			cursorX = 0;
			for (int i = 1; i <= itemCount; i++) {
				String menuItem = Chickens.config.getProperty(current + "." + i);
				boolean actionMenu = false;
				// Items ending in ItemHandler.messages[1] are actions: the suffix is cut, no "+"
				// is drawn, and the highlight is two indents wider than the text instead of three.
				if (menuItem.endsWith(ItemHandler.messages[1])) {
					menuItem = menuItem.substring(0, menuItem.indexOf(ItemHandler.messages[1]));
					actionMenu = true;
					itemWidth = indent * 2;
				} else
					itemWidth = indent * 3;
				cursorX += Chickens.clampZero( (Chickens.screenWidth-graphics.getFont().stringWidth(menuItem)) /2);
				if (i == selected) {
					graphics.setColor(180, 180, 180);
					graphics.fillRect(cursorX - indent, cursorY + scrollY, graphics.getFont().stringWidth(menuItem) + itemWidth, lineHeight);
					graphics.setColor(0, 0, 255);
					graphics.drawRect(cursorX - indent, cursorY + scrollY, graphics.getFont().stringWidth(menuItem) + itemWidth, lineHeight);
					graphics.setColor(0, 0, 0);
					if (!actionMenu) {
						graphics.drawString("+", cursorX, cursorY + scrollY, 0);
						cursorX += indent;
					}
					graphics.drawString(menuItem, cursorX, cursorY + scrollY, 0);
					selectedY = cursorY + lineHeight;
				} else {
					graphics.setColor(0, 0, 0);
					if (!actionMenu) {
						graphics.drawString("+", cursorX, cursorY + scrollY, 0);
						cursorX += indent;
					}
					graphics.drawString(menuItem, cursorX, cursorY + scrollY, 0);
				}
				cursorX = 0;
				cursorY += lineHeight;
			}
		}
	}

	public final void moveUp() {
		if (selected > 1) {
			selected--;
			if (scrollY < 0)
				scrollY += lineHeight;
		}
	}

	public final void moveDown() {
		if (selected < itemCount) {
			selected++;
			// Example: with selectedY 96 from the last paint, lineHeight 12 and a 100-pixel
			// screen, 108 exceeds 100 and the list scrolls up one line.
			if (selectedY + lineHeight > Chickens.screenHeight)
				scrollY -= lineHeight;
		}
	}

	final String getItemText() {
		String itemText = Chickens.config.getProperty(current + "." + selected);
		if (itemText.endsWith(ItemHandler.messages[1]))
			return itemText.substring(0, itemText.indexOf(ItemHandler.messages[1]));
		// messages[26] comes back both for that item and after opening a submenu, so the caller
		// treats it as no action.
		if (itemText.equals(ItemHandler.messages[26]))
			return ItemHandler.messages[26];
		setMenu(itemText);
		return ItemHandler.messages[26];
	}

	public final void setMenu(String s) {
		if (s.equals("Items"))
			Chickens.canvas.itemsOpen = true;
		loaded = false;
		selected = 1;
		current = s;
		// If the count is not a number, parseInt throws with current already changed and loaded
		// still false, so paint draws no items.
		itemCount = Integer.parseInt(Chickens.config.getProperty(current + ".NrOfMenuItems"));
		parent = Chickens.config.getProperty(current + ".parrent");
		loaded = true;
		scrollY = 0;
	}

	public final void goBack() {
		if (!current.equals(parent)) {
			setMenu(parent);
			scrollY = 0;
		}
	}
}
