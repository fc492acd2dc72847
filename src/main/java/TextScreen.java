/*
 * Draws and pages the game's text screens (speech, stories, help and messages), turns menu key
 * presses into game actions, and saves or loads a game through the device record store. setText or
 * showStory loads a string and resets the paging state. drawText is then called each frame to lay
 * out one page starting at textStart and to record where it stopped in textEnd, and advancePage
 * moves on to the next page. Layout reacts to markers inside the text: '#' breaks a line, '(NP)'
 * ends a page and '(SP<name>)' inserts a sprite image. Most other state is shared through static
 * fields of Chickens, such as the canvas state, menu, config and scene.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class TextScreen
{
	/**
	 * Text being paged; textStart is the offset where the current page begins and textEnd is where
	 * its layout stopped.
	 */
	String text;
	int textStart;
	int textEnd;
	int textBottom;
	/**
	 * textPending stays true until a page's layout reaches the end of text; textActive gates
	 * whether drawText lays out anything at all.
	 */
	boolean textPending;
	boolean textActive;
	/**
	 * Set true at each page start so that a '#' as the page's very first character is skipped
	 * rather than treated as a line break.
	 */
	boolean atLineStart;
	boolean gameStarted;
	boolean inStory;
	boolean showingHelp;
	/**
	 * In story mode clipHeight is the height of the revealed strip; pageFull turns true once it
	 * reaches the screen height, and then the press image is drawn.
	 */
	boolean pageFull;
	int clipHeight;
	String storyName;
	Level monsterView;
	Level gateView;
	Level voiceView;
	Level actionView;
	/**
	 * speechView is built lazily by a (SP marker and cleared for each new page or text, so each
	 * page loads its own sprite.
	 */
	Level speechView;
	Level pressView;
	Chickens game;
	/**
	 * Time the current page was first drawn by drawAfterDelay; zero means not yet recorded.
	 */
	long startTime;

	TextScreen(final Chickens chickens)
	{
		game = chickens;
		text = "";
		atLineStart = true;
		textActive = false;
		monsterView = new Level("monsterAv", "");
		gateView = new Level("gateAv", "");
		voiceView = new Level("voiceAv", "");
		actionView = new Level("action", "");
		pressView = new Level("press", "");
		Chickens.menu.current = "Main";
		gameStarted = false;
		inStory = false;
		textBottom = 0;
		pageFull = false;
	}

	/*** Display press button image after a timed delay */
	final void drawAfterDelay(Graphics g, int timeOutInterval)
	{
		// display the image once text has been shown for more than the given milliseconds
		if (startTime == 0)
			startTime = System.currentTimeMillis();
		// setText, advancePage and resetPrompt zero startTime, so the delay restarts per page;
		// with an interval of 0 the image appears once the clock passes the millisecond of the
		// first draw.
		if (startTime < System.currentTimeMillis() - timeOutInterval)
			Chickens.game.pressView.draw(g,
					Chickens.clampZero((Chickens.screenWidth - Chickens.game.pressView.width) / 2),
					Chickens.screenHeight - Chickens.game.pressView.height);
	}

	/*** Fill the whole screen with one color */
	final void fillBackground(final Graphics g, final int r, final int gr, final int b)
	{
		g.setColor(r, gr, b);
		g.fillRect(0, 0, Chickens.screenWidth, Chickens.screenHeight);
	}

	/*** Continuous scroll of text speech */
	final void drawText(final Graphics g)
	{
		if (inStory)
		{
			fillBackground(g, 0, 0, 0);
			// Story text is revealed downward 2 pixels per frame, so on a 160 pixel screen the
			// page is fully shown after 80 frames.
			if (clipHeight < Chickens.screenHeight)
				clipHeight += 2;
			else
				pageFull = true;
			g.setColor(255, 255, 255); // color of story text
		}
		else
		{
			fillBackground(g, 207, 170, 83); // color of speech text
			g.setColor(0, 0, 0);
			// Speech text is shown at once by clipping to the whole screen.
			clipHeight = Chickens.screenHeight;
		}
		if (textActive)
		{
			// Each pass takes one segment from currPos: a word up to and including a space or ')',
			// or up to a '#'. For "Hi there#Bye" the passes give "Hi ", "there", an empty segment
			// at the '#' that moves yPos down a line and resumes at 9, then "Bye" ending at 12.
			atLineStart = true;
			boolean done = false;
			boolean newLine = false;
			boolean sprite = false;
			boolean nopage = false;
			g.getFont().stringWidth(text);
			int textWidth = 0;
			int segmentWidth = 0;
			int currPos = textStart;
			int nextPos = 0;
			int xPos = 0;
			int yPos = 0;
			String segment = null;

			while (!done)
			{
				nextPos = text.length();
				// For "##You have" the first '#' is skipped, the scan then yields an empty segment
				// at the second '#', and the next pass turns that '#' into exactly one line break.
				if (text.charAt(currPos) == '#')
					if (atLineStart)
						currPos++; // don't display blank at beginning of lines
					else
					{
						newLine = true;
						nextPos = currPos;
					}
				atLineStart = false;

				if (!newLine)
					for (int i = currPos; i <= nextPos; i++) // find the end of the next word
					{
						if (i >= text.length())
						{
							nextPos = i;
							break;
						}
						else if (text.charAt(i) == ' ')
						{
							nextPos = i + 1;
							break;
						}
						else if (text.charAt(i) == '#')
						{
							nextPos = i;
							break;
						}
						else if (text.charAt(i) == ')')
						{
							nextPos = i + 1;
							break;
						}
					}

				segment = text.substring(currPos, nextPos);
				// Step past the '#' so the next pass starts after it.
				if (newLine)
				{
					nextPos++;
					newLine = false;
					textWidth = 0;
					yPos += g.getFont().getHeight();
				}
				segmentWidth = g.getFont().stringWidth(segment);
				// Word wrap: a segment that would overrun the screen width starts a new line at x
				// 0.
				if (textWidth + segmentWidth > Chickens.screenWidth)
				{
					textWidth = 0;
					yPos += g.getFont().getHeight();
				}
				// need to subtract for press button to display at end of page
				if (yPos + g.getFont().getHeight() * 2 >= Chickens.screenHeight)
					done = true;
				// The scan includes the ')' so the marker is matched whole and not drawn; textEnd
				// lands just past it, so the next page starts after the marker.
				if (segment.equals("(NP)"))
				{
					nopage = true;
					done = true;
				}
				// For "(SPabc)" the three-character prefix and the closing ')' are stripped to
				// load "abc"; only the first marker on a page builds the sprite, and clipHeight
				// then jumps to the sprite's height.
				if (segment.startsWith("(SP"))
				{
					sprite = true;
					if (speechView == null)
					{
						final String name = segment.substring(3, segment.length() - 1);
						speechView = new Level(name, "");
						clipHeight = speechView.height;
					}
				}
				// The sprite is drawn at the current line and the following text moves below it;
				// the marker text itself is not drawn.
				if (sprite)
				{
					speechView.draw(g,
							Chickens.clampZero((Chickens.screenWidth - Chickens.game.speechView.width) / 2), yPos);
					yPos += speechView.height;
					sprite = false;
				}
				else if (!nopage)
				{
					// The clip is set before each draw so story text below the revealed strip
					// stays hidden.
					g.setClip(0, 0, Chickens.screenWidth, clipHeight);
					g.drawString(segment, textWidth, yPos, 0);
					textWidth += segmentWidth;
				}

				currPos = nextPos;
				if (nextPos >= text.length())
					done = true;
				nopage = false;
			}
			// advancePage copies this into textStart, so the next page resumes here.
			textEnd = nextPos;
			if (textEnd >= text.length())
				textPending = false;
			// textBottom is one line below the last line laid out.
			textBottom = yPos + g.getFont().getHeight();
			if (pageFull)
				Chickens.game.pressView.draw(g,
						Chickens.clampZero((Chickens.screenWidth - Chickens.game.pressView.width) / 2),
						Chickens.screenHeight - Chickens.game.pressView.height);
		}
	}

	final void advancePage()
	{
		// The next page begins where layout stopped, with the reveal, sprite, press image and
		// delay reset so the page is drawn from the top.
		textStart = textEnd;
		atLineStart = true;
		clipHeight = 0;
		speechView = null;
		pageFull = false;
		startTime = 0;
	}

	/*** Display splash screen */
	final void drawSplash(final Graphics g, final int imageIndex)
	{
		// Centred assuming a 120 by 120 pixel image.
		final Image splashScreen = Chickens.canvas.getImage(imageIndex);
		g.drawImage(splashScreen, Chickens.clampZero((Chickens.screenWidth - 120) / 2),
				Chickens.clampZero((Chickens.screenHeight - 120) / 2), 0);
	}

	/*** Displays buttons in top right corner depending on game state */
	final void drawButtons(final Graphics g)
	{
		// lev is the y of the next icon; each shown icon moves it down 16 pixels, so icons stack
		// from the top 16 pixels in from the right edge.
		int lev = 0;
		final int adj = Chickens.screenWidth - 16;
		if (Chickens.scene.hasEvent)
		{
			actionView.draw(g, adj + 2, lev);
			lev += 16;
			g.setColor(0, 0, 0);
			// A black strip as tall as the press image is painted across the bottom behind the
			// press image that drawAfterDelay draws.
			g.fillRect(0, Chickens.screenHeight - pressView.height, Chickens.screenWidth, pressView.height);
			drawAfterDelay(g, 0);
		}
		if (Chickens.scene.atGate)
		{
			gateView.draw(g, adj, lev);
			lev += 16;
			g.setColor(0, 0, 0);
			g.fillRect(0, Chickens.screenHeight - pressView.height, Chickens.screenWidth, pressView.height);
			drawAfterDelay(g, 0);
		}
		if (Chickens.scene.hasMonsters)
		{
			monsterView.draw(g, adj, lev);
			lev += 16;
		}
		if (Chickens.scene.hasLine && !Chickens.scene.hasEvent)
		{
			voiceView.draw(g, adj, lev);
			g.setColor(0, 0, 0);
			g.fillRect(0, Chickens.screenHeight - pressView.height, Chickens.screenWidth, pressView.height);
			drawAfterDelay(g, 0);
		}
	}

	final void handleAction(final int key)
	{
		// RIGHT does nothing, and any key not listed goes back like LEFT.
		switch (key)
		{
		case GameCanvas.UP:
			Chickens.menu.moveUp();
			break;
		case GameCanvas.LEFT:
			Chickens.menu.goBack();
			break;
		case GameCanvas.RIGHT:
			break;
		case GameCanvas.DOWN:
			Chickens.menu.moveDown();
			break;
		case GameCanvas.FIRE:
			handleCommand(Chickens.menu.getItemText());
			break;
		default:
			Chickens.menu.goBack();
			break;
		}
	}

	private void handleCommand(final String command)
	{
		// Commands are matched against menu text in this order, some by equality and some by
		// prefix, and the first match wins.
		if (command.equals(ItemHandler.messages[3]))
			startNewGame();
		else if (command.equals(ItemHandler.messages[4]) || command.startsWith(ItemHandler.messages[5]))
		{
			// return to game in progress
			if (gameStarted)
			{
				// Leaving the store unloads the store properties before play resumes; without a
				// started game a message is shown instead.
				Chickens.canvas.state = Chickens.canvas.IN_GAME;
				if (Chickens.canvas.inStore) // if returning from within store
				{
					Chickens.canvas.inStore = false;
					Chickens.config.loadAndRemove("store.txt");
				}
				Chickens.canvas.itemsOpen = false;
				resetPrompt();
			}
			else
			{
				Chickens.canvas.prevState = Chickens.canvas.state;
				Chickens.canvas.state = Chickens.canvas.TEXT;
				setText(ItemHandler.messages[28]); // return to previous screen if no game
			}
		}
		else if (command.startsWith(ItemHandler.messages[7]))
		{
			// The help key is "Help." plus the command minus its first two characters; help.txt
			// stays loaded until resetPrompt unloads it through showingHelp.
			final String name = command.substring(2);
			showingHelp = true;
			Chickens.config.loadProperties("help.txt");
			Chickens.canvas.loadImages();
			setText(Chickens.config.getProperty("Help." + name));
			Chickens.canvas.prevState = Chickens.canvas.IN_MENU;
			Chickens.canvas.state = Chickens.canvas.TEXT;
		}
		else if (command.equals(ItemHandler.messages[9]))
		{
			resetPrompt();
			if (Chickens.canvas.inStore)
			{
				Chickens.canvas.state = Chickens.canvas.TEXT;
				String message;
				// The purchase only goes through when money covers storePrice, which is then
				// deducted.
				if (Chickens.canvas.player.money >= Chickens.canvas.storePrice)
				{
					Chickens.canvas.player.inventory[Chickens.canvas.storeItem]++;
					Chickens.canvas.player.money -= Chickens.canvas.storePrice;
					message = ItemHandler.messages[8];
				}
				else
					message = "Insufficient gold";
				// Setting the Store menu and IN_MENU as previous state means dismissing the result
				// returns to the store.
				Chickens.game.setText(message);
				Chickens.menu.setMenu("Store");
				Chickens.canvas.prevState = Chickens.canvas.IN_MENU;
			}
		}
		else if (command.equals("Exit"))
			game.exitGame();
		else if (command.equals("Items"))
		{
			ItemHandler.buildItemMenu();
			Chickens.menu.setMenu("Items");
			Chickens.canvas.prevState = Chickens.canvas.IN_GAME;
			Chickens.canvas.state = Chickens.canvas.IN_FLASH_MENU;
		}
		else if (command.equals("Status"))
		{
			Chickens.canvas.prevState = Chickens.canvas.IN_GAME;
			Chickens.canvas.state = Chickens.canvas.TEXT;
			// The mission text is refreshed before it is shown.
			Chickens.canvas.player.updateMission();
			Chickens.game.setText(Chickens.canvas.player.missionText.toString());
		}
		else if (command.startsWith("Load"))
			if (loadGame(command))
			{
				// After a load the stats are reset and the scene is loaded at the restored
				// location; on failure an error text is shown and the screen returns to the
				// previous state.
				Chickens.canvas.player.resetStats();
				initGameState();
				gameStarted = true;
				Chickens.canvas.state = Chickens.canvas.IN_GAME;
			}
			else
			{
				Chickens.canvas.prevState = Chickens.canvas.state;
				Chickens.canvas.state = Chickens.canvas.TEXT;
				setText(ItemHandler.messages[29]);
			}
		else if (command.startsWith("Credits"))
		{
			Chickens.canvas.prevState = Chickens.canvas.IN_MENU;
			showStory("st6");
		}
		else if (command.startsWith("Save"))
		{
			Chickens.canvas.prevState = Chickens.canvas.state; // return to previous screen
			Chickens.canvas.state = Chickens.canvas.TEXT;
			resetPrompt();
			if (!gameStarted)
				setText(Chickens.config.getProperty("Error.nogame"));
			else if (saveGame(command))
				setText("Game saved");
			else
				setText("Game not saved");
		}
		else if (command.startsWith("_-_"))
		{
			// For "_-_Big Egg 30" the item is "Big Egg 30", the last space is at 7, the name "Big
			// Egg" is matched against itemNames and the price is 30; the YesNow menu then asks for
			// confirmation.
			final String item = command.substring(3);
			final int price = item.lastIndexOf(' ');
			for (int i = 0; i < ItemHandler.itemNames.length; i++)
				if (item.substring(0, price).equals(ItemHandler.itemNames[i]))
					Chickens.canvas.storeItem = i;
			Chickens.canvas.storePrice = Integer.parseInt(item.substring(price + 1));
			Chickens.canvas.prevState = Chickens.canvas.IN_MENU;
			Chickens.canvas.state = Chickens.canvas.TEXT;
			Chickens.game.resetPrompt();
			Chickens.menu.setMenu("YesNow");
			Chickens.game.setText("##You have " + Chickens.canvas.player.money + " gold");
		}
		else if (Chickens.canvas.itemsOpen && !command.equals(ItemHandler.messages[26]))
			ItemHandler.useItem(command);
	}

	private void startNewGame()
	{
		// initGameState loads the scene at the new player's location before the opening story is
		// shown.
		Chickens.canvas.player = new Player(483, 63);
		initGameState();
		Chickens.canvas.prevState = Chickens.canvas.IN_GAME;
		gameStarted = true;
		Chickens.canvas.hud.chickensLeft = 13;
		showStory("st1");
	}

	private void initGameState()
	{
		// Shared by new game and load: the scene is rebuilt from player.location, then a new
		// camera is made and clamped.
		Chickens.canvas.hud.canThrow = false;
		// set world to player's location
		Chickens.scene.load(Chickens.canvas.player.location);
		// set camera position
		Chickens.camera = new Camera(1, 1);
		Chickens.camera.clampView();
	}

	final void showStory(final String name)
	{
		// Any previous story or help is unloaded first; the story text is the property keyed by
		// the story name, which resetPrompt later removes.
		resetPrompt();
		Chickens.config.loadProperties("/stories/" + name + ".txt");
		storyName = name;
		if (gameStarted)
			Chickens.canvas.prevState = Chickens.canvas.IN_GAME;
		else
			Chickens.canvas.prevState = Chickens.canvas.IN_MENU;
		Chickens.canvas.state = Chickens.canvas.TEXT;
		inStory = true;
		setText(Chickens.config.getProperty(name));
	}

	/*** Initializes text string and starts text scrolling */
	final void setText(final String s)
	{
		// All paging state is reset, so drawText starts from the first character of s with an
		// empty reveal and no sprite.
		text = s;
		textStart = 0;
		textEnd = 0;
		textPending = true;
		atLineStart = true;
		textActive = true;
		clipHeight = 0;
		speechView = null;
		pageFull = false;
		startTime = 0;
	}

	final void resetPrompt()
	{
		// Stops text display and unloads whatever story or help properties it loaded.
		textActive = false;
		if (inStory)
		{
			Chickens.config.removeProperty(storyName);
			storyName = "";
		}
		if (showingHelp)
		{
			Chickens.config.loadAndRemove("help.txt");
			showingHelp = false;
		}
		inStory = false;
		speechView = null;
		Chickens.canvas.itemsOpen = false;
		startTime = 0;
	}

	private boolean saveGame(final String command)
	{
		RecordStore store = null;
		// The store name is the command with its first five characters dropped.
		final String name = command.substring(5);
		try
		{
			try
			{
				// Deleting first means the reopened store is empty, so setRecord(1, ...) throws
				// InvalidRecordIDException and the addRecord path writes records 1 to 5 in order.
				RecordStore.deleteRecordStore(name);
			}
			catch (final RecordStoreNotFoundException e)
			{
			}
			store = RecordStore.openRecordStore(name, true);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);

			// record 1
			final Player player = Chickens.canvas.player;
			// Record 1 is 16 bytes: four ints for x, y, money and score, in the order loadGame
			// reads them.
			dos.writeInt(player.sprite.position.x);
			dos.writeInt(player.sprite.position.y);
			dos.writeInt(player.money);
			dos.writeInt(player.score);

			// record 2
			final byte[] locationString = Chickens.scene.world.mapName.getBytes();
			// Flushed so every int is in the buffer before toByteArray.
			dos.flush();
			final byte[] record = baos.toByteArray();
			try
			{
				store.setRecord(1, record, 0, record.length);
				store.setRecord(2, locationString, 0, locationString.length);
				store.setRecord(3, player.inventory, 0, player.inventory.length);
				store.setRecord(4, player.stats, 0, player.stats.length);
				store.setRecord(5, Chickens.actors.stats, 0, Chickens.actors.stats.length);
			}
			catch (final InvalidRecordIDException e)
			{
				store.addRecord(record, 0, record.length);
				store.addRecord(locationString, 0, locationString.length);
				store.addRecord(player.inventory, 0, player.inventory.length);
				store.addRecord(player.stats, 0, player.stats.length);
				store.addRecord(Chickens.actors.stats, 0, Chickens.actors.stats.length);
			}

			dos.close();
			baos.close();
			// The finally block runs before this return, and a failure while closing makes the
			// method return false instead.
			return true;
		}
		catch (final IOException e)
		{
		}
		catch (final RecordStoreException e)
		{
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (final RecordStoreNotFoundException e)
			{
				return false;
			}
			catch (final RecordStoreException e)
			{
				return false;
			}
		}
		// Reached only after an IOException or RecordStoreException was caught.
		return false;
	}

	private boolean loadGame(final String command)
	{
		RecordStore store = null;
		final String name = command.substring(5);
		try
		{
			// Opening with create true turns a missing save into a new empty store; getRecord(1)
			// then throws InvalidRecordIDException, a RecordStoreException, so false is returned.
			store = RecordStore.openRecordStore(name, true);
			byte[] record = store.getRecord(1);
			final ByteArrayInputStream bais = new ByteArrayInputStream(record);
			final DataInputStream dis = new DataInputStream(bais);

			// record 1
			Player player = new Player(1, 1);
			// Fields are read in the order saveGame wrote them.
			player.sprite.position.x = dis.readInt();
			player.sprite.position.y = dis.readInt();
			player.money = dis.readInt();
			player.score = dis.readInt();

			// record 2
			record = store.getRecord(2);
			// Decoded with the platform default charset, matching getBytes in saveGame.
			player.location = new String(record);

			// record 3
			player.inventory = store.getRecord(3);
			// record 4
			player.stats = store.getRecord(4);
			// record 5
			Chickens.actors.stats = store.getRecord(5);
			// The running game is replaced only once every record has been read.
			Chickens.canvas.player = player;

			dis.close();
			bais.close();
		}
		catch (final IOException e)
		{
			return false;
		}
		catch (final RecordStoreException e)
		{
			return false;
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (final RecordStoreNotOpenException e)
			{
			}
			catch (final RecordStoreException e)
			{
			}
		}
		// Also reached when closing fails, since those exceptions are ignored.
		return true;
	}
}
