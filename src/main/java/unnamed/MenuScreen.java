/*
 * Runs the in-game pause menu as a singleton Screen. enter builds the menu tree from the config's
 * menu/pause node and resets the animation. update then widens a panel to 130, grows it to 100
 * high, and slides a command bar up from the bottom. paint draws the background, command bar,
 * panel, title and item rows with a highlight. keyPressed routes normalized keys to the active
 * submenu, and activate acts on item ids: resume, save, return to the main menu, sound and
 * language. While Main.paused is set by sizeChanged, input and animation stop and paint shows only
 * a centred message.
 */
package unnamed;

import game.runner.Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements ItemHandler, Screen, MenuListener
{

	/**
	 * Scratch positions for the command icons, recomputed on each paint.
	 */
	private int drawX, drawY;
	private static MenuScreen instance = null;
	/**
	 * menu is the root built in enter; currentMenu is its active submenu, taken from enter and
	 * then refreshed on each paint.
	 */
	private Menu menu = null,
			currentMenu = null;
	private boolean fadeOut = false;
	/**
	 * Set by onMenuChanged and cleared by the previous and next keys. While it is true, paint
	 * forces the highlight on the language and sound submenus to match the current setting.
	 */
	private boolean selecting = false;
	private int itemGap = 5, itemHeight = 15;
	private int animWidth = 0,
			animHeight = 0;
	/**
	 * 0 while the width grows, 1 while the height grows, and -1 once both are done.
	 */
	private int animState;
	/**
	 * menuY slides from 0 toward menuHeight, the command bar height, so the bar rises into view.
	 */
	private int menuHeight = 0,
			menuY = 0;
	/**
	 * A screen-sized image made at class load and drawn centred behind the menu when not null.
	 */
	public static Image background = Image.createImage(BaseCanvas.getScreenWidth(),
			BaseCanvas.getScreenHeight());
	public static MenuScreen getInstance()
	{
		if (instance == null)
		{
			instance = new MenuScreen();
		}
		return instance;
	}

	public final void resume()
	{
	}

	public final void pause()
	{
	}

	/**
	 * Ignored while paused. After normalizing, -7 sends handleKey(1), -6 and -5 send handleKey(0),
	 * -2 and -1 move the selection, and all other codes do nothing.
	 */
	public final void keyPressed(int key)
	{
		if(Main.paused)
			return ;

          key = KeyMapper.normalizeKey(key);

		// normalized key codes
		switch (key)
		{

			case -7:
				currentMenu.handleKey(1);
				break;
			case -6:
			case -5:
				currentMenu.handleKey(0);
				break;
			case -2:
				selecting = false;
				currentMenu.selectNext();
				break;
			case -1:
				selecting = false;
				currentMenu.selectPrevious();
				break;
		}
	}

	public final void keyReleased(int key)
	{
	}

	public final long getFrameDelay()
	{
		return 20;
	}

	/**
	 * Resets the animation and rebuilds the menu on every entry. Wrapping is enabled, so moving
	 * past the last item wraps around.
	 */
	public final void enter()
	{

		System.err.println("imgBg:" + background);

		animState = 0;
		menuY = 0;
		menuHeight = Layout.commandBarHeight;
		animWidth = 0;
		animHeight = 0;
		menu = MenuItem.buildMenu(Main.getConfig().findChild("menu").findChild("pause"), this, this);
		menu.select(0);
		menu.enableWrap(true);
		currentMenu = menu.getActiveMenu();
	}

	/**
	 * State 0 moves animWidth toward 130 with a step of 10 and switches to 1 at 130. State 1 moves
	 * animHeight toward 100 and menuY toward menuHeight with a step of 40, and stops at -1.
	 */
	public final void update()
	{


		if(Main.paused)
			return;
		if (animState == 0)
		{
			animWidth = SpriteSheet.moveToward(animWidth, 130, 10);
			if (animWidth >= 130)
			{
				animState = 1;

			}
			System.out.println("animateWidth   " + animWidth);
		}
		else if (animState == 1)
		{
			animHeight = SpriteSheet.moveToward(animHeight, 100, 10);
			if (animHeight >= 100)
			{
				animState = -1;

			}
			menuY = SpriteSheet.moveToward(menuY, menuHeight, 40);
			System.out.println("animatehieght   " + animHeight);
		}


	}

	public final void paint(Graphics g)
	{


		if(Main.paused)
		{
			g.setColor(0xffffff);
			g.fillRect(0,0,RunLoop.getInstance().getWidth(),RunLoop.getInstance().getHeight());
			g.setColor(0);
			// Wraps the upper-cased message to two thirds of the width, 160 px on a 240-wide
			// screen. Each line is centred horizontally, and the first line starts half a font
			// height above the centre.
			Main.wrappedLines = BaseCanvas.wrapText(null, Localizer.translate("LANDE_SCAPE_MSG").toUpperCase(), RunLoop.getInstance().getWidth()-RunLoop.getInstance().getWidth()/3, Main.landscapeFont);
			for (int i = 0; i < Main.wrappedLines.size(); i++)
			{
				g.drawString(Main.wrappedLines.elementAt(i).toString().toUpperCase(),RunLoop.getInstance().getWidth()/2-Main.landscapeFont.measure((Main.wrappedLines.elementAt(i).toString()).toUpperCase())/2,RunLoop.getInstance().getHeight()/2+ i *Main.landscapeFont.getHeight()-Main.landscapeFont.getHeight()/2,Graphics.LEFT  | Graphics.TOP);
			}

			return ;
			
		}

		if (background != null)
		{
			RunLoop.drawImage(g, background, RunLoop.getCenterX(), RunLoop.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
		}

		if (currentMenu != null)
		{
			BaseCanvas.fillAlphaRect(g, 0, RunLoop.getScreenHeight() - menuY, RunLoop.getScreenWidth(), menuHeight, 200, 0x615a8f);

			drawX = RunLoop.getScreenWidth() - Assets.commands.getWidth() - 2;
			drawY = RunLoop.getScreenHeight() - menuY + 2;
			if (currentMenu.getBackMenu() != null)
			{
				Assets.commands.drawFrame(g, drawX, drawY, 4);
			}
			drawX = 2;
			drawY = RunLoop.getScreenHeight() - menuY + 2;
			Assets.commands.drawFrame(g, drawX, drawY, 6);

		}


		// The clip is never restored, so everything after this is limited to the panel. On 240x320
		// the panel starts at y 90, the title strip runs to 110 and the body grows below it.
		if (animState == 0)
		{
			g.setClip(RunLoop.getCenterX() - animWidth / 2, RunLoop.getCenterY() - 70, animWidth + 1, 21);
		}
		else
		{
			g.setClip(RunLoop.getCenterX() - animWidth / 2, RunLoop.getCenterY() - 70, animWidth + 1, animHeight + 20 + 1);
		}


		g.setColor(0x292641);

		g.drawRect(RunLoop.getCenterX() - animWidth / 2, RunLoop.getCenterY() - 70, animWidth, 20);

		BaseCanvas.fillAlphaRect(g, RunLoop.getCenterX() - animWidth / 2 + 1, RunLoop.getCenterY() - 70 + 1, animWidth - 1, 19, 200, 0x615a8f);

		if (animState != 0)
		{


			g.drawRect(RunLoop.getCenterX() - animWidth / 2, RunLoop.getCenterY() - 70 + 20, animWidth, animHeight);
			BaseCanvas.fillAlphaRect(g, RunLoop.getCenterX() - animWidth / 2 + 1, RunLoop.getCenterY() - 70 + 20 + 1, animWidth - 1, animHeight - 1, 200, 0x615a8f);
		}

		// currentMenu is reset to the active menu on every frame, so key handling always acts on
		// it.
		currentMenu = menu.getActiveMenu();

		if (currentMenu != null)
		{
			if (currentMenu.children.size() > 0)
			{

				int x = RunLoop.getCenterX();
				// The first row's centre on a 320-high screen is 15 + 160 - 50 + 5 = 130, and each
				// next row adds itemGap plus the font height.
				int y = itemHeight + RunLoop.getCenterY() - 50 + itemGap;
				RunLoop.setFont(g, Assets.pauseFont);
				RunLoop.drawString(g, Localizer.translate(currentMenu.getName().toUpperCase()), x, RunLoop.getCenterY() - 70 + 10, Graphics.HCENTER | Graphics.VCENTER);

				int rowHeight = itemGap + Assets.pauseFont.getHeight();

				int highlighted = currentMenu.getSelected();

				if (selecting == true)
				{
					String menuName = currentMenu.getName();

					if (menuName.equals("ID_LANGUAGE"))
					{
						highlighted = Localizer.getCurrentIndex();
						currentMenu.select(Localizer.getCurrentIndex());
					}
					else if (menuName.equals("ID_SOUND"))
					{
						currentMenu.select(MusicPlayer.isSoundEnabled() ? 0 : 1);
						highlighted = MusicPlayer.isSoundEnabled() ? 0 : 1;
					}

				}

				// highlight the selected row
				BaseCanvas.fillAlphaRect(g, RunLoop.getCenterX() - animWidth / 2 + 1, y - rowHeight / 2 + highlighted * rowHeight - itemGap / 2, animWidth - 1, rowHeight, 255, 0x7469ad);
				for (int i = 0; i < currentMenu.children.size(); i++)
				{
					RunLoop.drawString(g, Localizer.translate(((MenuItem) currentMenu.children.elementAt(i)).getCaption().toUpperCase()), x, y, Graphics.HCENTER | Graphics.VCENTER);

					y += rowHeight;
				}

			}
		}

	}

	public final void dispose()
	{
		System.gc();
	}

	/**
	 * Called when the active submenu changes: it turns on forced highlighting and makes sure the
	 * new menu wraps.
	 */
	public final void onMenuChanged(Menu menu)
	{
		selecting = true;
		menu.enableWrap(true);
	}

	/**
	 * Falls back to the raw label when the translation is empty, and returns "" for an item with
	 * no label.
	 */
	public final String label(MenuItem item)
	{
		if (item.getLabel() != null)
		{
			String localized = Localizer.translate(item.getLabel());

			if (localized.equals("") || localized == null)
			{
				localized = item.getLabel();
			}
			return localized;
		}
		return "";
	}

	public final void activate(MenuItem item)
	{
		System.err.println(item.getId());
		int menuItem = item.getId();
		System.err.println(menuItem);
		switch (menuItem)
		{


			case 11: // resume the game
				// needsReset is cleared before switching back to the same GameplayScreen instance.
				GameplayScreen.needsReset = false;
				RunLoop.getInstance().setScreen(GameplayScreen.getInstance());

				break;
			case 61: // save, then resume the game
				GameplayScreen.getInstance().saveGame();
				GameplayScreen.needsReset = false;
				RunLoop.getInstance().setScreen(GameplayScreen.getInstance());
				break;
			case 244: // back to the main menu
				// The game assets are released before the main menu is loaded.
				Assets.unloadGame();
				Main.getInstance().loadMenu(false);

				break;
			case 221: // sound on
				if (MusicPlayer.isSoundEnabled() == false)
				{
					MusicPlayer.setSoundEnabled(true);
				}
				currentMenu.goBack();
				break;
			case 222: // sound off
				if (MusicPlayer.isSoundEnabled() == true)
				{
					MusicPlayer.setSoundEnabled(false);
					System.out.println("off press" + MusicPlayer.isSoundEnabled());
				}
				currentMenu.goBack();

				break;
			// Ids 231 and 232 set locale 0 or 1, return to the parent menu, and store the same
			// index as LANGUAGE.
			case 231:
				Localizer.setLocale(0);
				currentMenu.goBack();
				Preferences.getInstance().setInt(0, "LANGUAGE");
				break;	
			case 232:
				Localizer.setLocale(1);
				currentMenu.goBack();
				Preferences.getInstance().setInt(1, "LANGUAGE");
				break;
		}
	}

	/**
	 * Unpauses only when the size exactly matches the fixed 240x320; any other size pauses.
	 */
	public final void sizeChanged(int w, int h)
	{
		if(w==Main.screenWidth && h==Main.screenHeight)
		{
			Main.paused = false;
			System.err.println("game resume");
		}
		else if(w!=Main.screenWidth || h!=Main.screenHeight)
		{
			Main.paused = true;
			System.err.println("size changed the game must be paused w="+w+" h="+h);
		}

        }
}
