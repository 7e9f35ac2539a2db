/*
 * Singleton main-menu screen: enter builds a Menu tree from the config's menu/main node and starts
 * menu music, keyPressed moves through and triggers items of the active menu, paint draws that
 * menu with a bubble at the selection, and activate maps each item id to a screen change or a
 * sound or language setting. The static soundOn carries the sound state from pause to resume.
 * sizeChanged sets Main.paused when the size differs from Main's stored one, and paint then shows
 * only a wrapped message.
 */
package unnamed;

import game.runner.Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;

public final class MainMenuScreen implements ItemHandler, Screen, MenuListener {

	private int menuX = BaseCanvas.getCenterX();
	private int frameRate = 30;
	private static MainMenuScreen instance = null;
	private Menu rootMenu = null;
	private Menu activeMenu = null;
	private boolean selectPending = false;
	/**
	 * Set by onMenuChanged and cleared by up or down moves. While it is set, paint forces the
	 * language and sound menus to select the current setting.
	 */
	private boolean selectPressed = false;

	private static boolean soundOn = false;

	public static MainMenuScreen getInstance() {

		if (instance == null) {
			instance = new MainMenuScreen();

		}

		return instance;
	}

	/**
	 * Records whether sound was on before muting. setSoundEnabled(false) also stops the current
	 * player and forgets it.
	 */
	public final void pause() {

		if (MusicPlayer.isSoundEnabled()) {
			soundOn = true;
		} else {
			soundOn = false;
		}
		MusicPlayer.setSoundEnabled(false);

	}

	/**
	 * Unmutes only if sound was on at the last pause, then restarts the menu music.
	 */
	public final void resume() {

		if (soundOn) {
			MusicPlayer.setSoundEnabled(true);
			Assets.menuMusic.startIfEnabled();
		}

	}

	public final void keyPressed(int key) {

		if (!Main.paused) {

			// Up and down moves clear selectPressed so paint stops overriding the user's choice.
			// The other codes pass 0 or 1 to handleKey.
			switch (KeyMapper.normalizeKey(key)) {

			case -1:
				selectPressed = false;
				activeMenu.selectPrevious();
				break;

			case -2:
				selectPressed = false;
				activeMenu.selectNext();

				break;
			case -6:
			case -5:
				activeMenu.handleKey(0);
				break;
			case -7:
				activeMenu.handleKey(1);
				break;

			}

		}
	}

	public final void keyReleased(int key) {}

	public final long getFrameDelay() {
		return 100;
	}
	
	public final void enter() {

		
		soundOn = MusicPlayer.isSoundEnabled();

		Assets.loadMenu();

		if (MusicPlayer.isSoundEnabled()) {
			Assets.menuMusic.startIfEnabled();
		}
		System.out.println("sound");

		// The tree must exist before the Continue insertion below, which locates the New game item
		// in it.
		this.rootMenu = MenuItem.buildMenu(Main
				.getConfig()
				.findChild("menu")
				.findChild("main"), this, this);
		this.rootMenu.select(0);
		this.rootMenu.enableWrap(true);

		// The Continue item is added only when a saved game is flagged. Its id 11 matches the
		// continue case in activate, and inserting at index 0 puts it first in the menu that
		// holds New game.
		if (Preferences.getInstance().getBoolean("bubblesavedgame", false)) {
			MenuItem continueItem = new MenuItem(this, 11, "ID_CONTINUE");
			Menu mainMenu = rootMenu.findItem("ID_NEW_GAME").getOwnerMenu();
			mainMenu.insertItem(continueItem, 0);

		}

		this.activeMenu = rootMenu.getActiveMenu();
	
		
	}

	public final void update() {

	}

	public final void paint(Graphics g) {

		if (!Main.paused) {

			g.setColor(0x000000);
			g.fillRect(0, 0, BaseCanvas.getScreenWidth(),
					BaseCanvas.getScreenHeight());
			BaseCanvas.drawImage(g, Assets.menuBackground,
					BaseCanvas.getCenterX(), BaseCanvas.getCenterY(),
					Graphics.HCENTER | Graphics.VCENTER);

			int i;
			int top = 10;
			int x = Layout.menuFrameX;
			// Text rows start one pixel higher when the locale index is not 0.
			int y = ((Localizer.getCurrentIndex() == 0) ? Layout.firstItemY
					: Layout.firstItemY - 1);

			// Reset to the active menu on every frame, so paint always draws its children.
			this.activeMenu = rootMenu.getActiveMenu();
			if ((activeMenu != null) && (activeMenu.children.size() > 0)) {

				Assets.largeMenu.drawFrame(g, BaseCanvas.getCenterX(), top, 0);
				top += Assets.largeMenu.getFrameHeight(0);

				BaseCanvas.setFont(g, Assets.headerFont);
				BaseCanvas.drawString(g, Localizer.translate(activeMenu.getName())
						.toUpperCase(), BaseCanvas.getCenterX(), 20, Graphics.HCENTER | Graphics.VCENTER);
				BaseCanvas.setFont(g, Assets.menuFont);

				// Middle frame 1 goes to every child but the last, which gets end frame 2. With
				// one child the loop is skipped.
				for (i = 0; i < activeMenu.children.size() - 1; i++) {

					Assets.largeMenu.drawFrame(g, x, top, 1);
					top += Layout.menuRowHeight;
					BaseCanvas.drawString(g, ((MenuItem) (activeMenu.children
							.elementAt(i))).getCaption(), Layout.rightPanelX, y, Graphics.HCENTER | Graphics.VCENTER);
					y += Layout.menuRowHeight;

				}

				Assets.largeMenu.drawFrame(g, x, top, 2);

				BaseCanvas.drawString(
						g,
						((MenuItem) (activeMenu.children.elementAt(activeMenu
								.children.size() - 1))).getCaption(),
						Layout.rightPanelX, y, Graphics.HCENTER | Graphics.VCENTER);

				// The selected index picks both the bubble's row and its sprite frame.
				i = activeMenu.getSelected();
				String menuId;
				if (selectPressed) {
					menuId = activeMenu.getName();
					if (menuId.equals("ID_LANGUAGE")) {
						activeMenu.select(Localizer.getCurrentIndex());
						i = Localizer.getCurrentIndex();
					} else if (menuId.equals("ID_SOUND")) {
						activeMenu.select(MusicPlayer.isSoundEnabled() ? 0 : 1);
						i = MusicPlayer.isSoundEnabled() ? 0 : 1;
					}
				}

				// Bubble y is 36 plus one row step per index. For example, menuRowHeight 20 and i 2 give
				// 76.
				Assets.menuBubbles.drawFrame(g, Layout.menuBubbleX, 36
						+ (Layout.menuRowHeight * i), i);
			}

			/*** Draws widgets ***/
			if (activeMenu != null) {
				// Draw the command buttons
				int buttonX = BaseCanvas.getScreenWidth()
						- Assets.commands.getWidth() - 2;
				int buttonY = BaseCanvas.getScreenHeight()
						- Assets.commands.getFrameHeight(0) - 2;

				// Frame 4 is drawn at the right only when a back menu exists, while frame 6 is
				// always drawn at the left edge.
				if (activeMenu.getBackMenu() != null) {
					Assets.commands.drawFrame(g, buttonX, buttonY, 4);
				}
				// Draw the back button
				buttonY = BaseCanvas.getScreenHeight()
						- Assets.commands.getFrameHeight(0) - 2;

				Assets.commands.drawFrame(g, 2, buttonY, 6);
			}

		} else {
			// While paused, the translated message is wrapped to two thirds of the width, and each
			// line is centred and stacked from the vertical middle. A 240-pixel width gives a wrap
			// width of 240 - 80 = 160.
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, RunLoop.getInstance().getWidth(), RunLoop
					.getInstance().getHeight());
			g.setColor(0x000000);
			Main.wrappedLines = BaseCanvas.wrapText(null, Localizer.translate(
					"LANDE_SCAPE_MSG").toUpperCase(), RunLoop.getInstance()
					.getWidth()
					- (RunLoop.getInstance().getWidth() / 3), Main.landscapeFont);
			for (int i = 0; i < Main.wrappedLines.size(); i++) {
				g.drawString(Main.wrappedLines.elementAt(i).toString()
						.toUpperCase(), RunLoop.getInstance().getWidth() / 2
						- Main.landscapeFont.measure(Main.wrappedLines
								.elementAt(i).toString().toUpperCase()) / 2,
						RunLoop.getInstance().getHeight() / 2
								+ (Main.landscapeFont.getHeight() * i)
								- (Main.landscapeFont.getHeight() / 2),
						Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	public final void dispose() {

		Assets.unloadMenu();
		System.gc();
	}

	/**
	 * Sets selectPressed so the next paint syncs the language or sound selection, and enables
	 * wrapping on the new menu.
	 */
	public final void onMenuChanged(Menu menu) {
		selectPressed = true;
		menu.enableWrap(true);

	}

	/**
	 * Falls back to the raw label key when the translation is empty, and gives an empty caption to
	 * items without a label.
	 */
	public final String label(MenuItem item) {

		if (item.getLabel() != null) {

			String label = Localizer.translate(item.getLabel());

			if ((label.equals("")) || (label == null)) {
				label = item.getLabel();
			}

			return label;

		} else {
			return "";
		}
	}

	public final void activate(MenuItem item) {

		// Ids 3, 4 and 6 open ScoreScreen in modes 1, 2 and 0, and id 5 stops the run loop.
		switch (item.getId()) {

		case 3:
			ScoreScreen.getInstance().mode = 1;
			RunLoop.getInstance().setScreen(ScoreScreen.getInstance());
			break;
		case 4:
			ScoreScreen.getInstance().mode = 2;
			RunLoop.getInstance().setScreen(ScoreScreen.getInstance());
			break;
		case 5:
			RunLoop.getInstance().stop();
			break;
		case 6:
			ScoreScreen.getInstance().mode = 0;
			RunLoop.getInstance().setScreen(ScoreScreen.getInstance());
			break;
		case 11: // continue the saved game
			GameplayScreen.needsReset = true;
			try {
				// Menu music is stopped before the saved game loads and gameplay takes over.
				Assets.menuMusic.stopPlayer();
			} catch (MediaException me) {
				me.printStackTrace();

			}

			GameplayScreen.getInstance().loadGame();
			RunLoop.getInstance().setScreen(GameplayScreen.getInstance());
			break;
		case 12: // new game
			try {
				Assets.menuMusic.stopPlayer();
			} catch (MediaException me) {
				me.printStackTrace();

			}
			GameplayScreen.needsReset = true;
			RunLoop.getInstance().setScreen(GameplayScreen.getInstance());
			break;
		case 221: // sound on
			
			// start itself ignores the sound flag, so the flag is set first. The menu then returns
			// to its parent.
			if(!MusicPlayer.isSoundEnabled()){
				MusicPlayer.setSoundEnabled(true);
			}
				Assets.menuMusic.start();
				this.activeMenu.goBack();
	
			break;
		case 222: // sound off
			
			// setSoundEnabled(false) stops the current player, and the stopPlayer call below then
			// returns at once because sound is off.
			if(MusicPlayer.isSoundEnabled()){
				MusicPlayer.setSoundEnabled(false);
				System.out.println("off press" + MusicPlayer.isSoundEnabled());
			}
			try {
				Assets.menuMusic.stopPlayer();
			} catch (MediaException me) {
				me.printStackTrace();

			}

			this.activeMenu.goBack();
			break;
		case 231: // first language
			// Switches the locale, returns to the parent menu and stores the index under the
			// LANGUAGE key.
			Localizer.setLocale(0);
			activeMenu.goBack();
			Preferences.getInstance().setInt(0, "LANGUAGE");
			break;
		case 232: // second language
			Localizer.setLocale(1);
			activeMenu.goBack();
			Preferences.getInstance().setInt(1, "LANGUAGE");
			break;
		case 421:

			break;

		}

	}

	public final void sizeChanged(int width, int height) {

		// Pauses whenever the reported size differs from Main's stored size, and unpauses when it
		// matches again.
		if ((width == Main.screenWidth) && (height == Main.screenHeight)) {
			Main.paused = false;

			System.err.println("game resume");
		} else if ((width != Main.screenWidth) || (height != Main.screenHeight)) {
			Main.paused = true;

			System.err.println("size changed the game must be paused w="
					+ width + " h=" + height);
		}
	}

}
