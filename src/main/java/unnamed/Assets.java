/*
 * Holds the images, sprite sheets, fonts and sound players as static fields, filled and cleared by
 * load/unload pairs for the splash, the menu and the game. The menu and game loaders call
 * RunLoop.repaintWith with rising percentages, ending at 100, as each group finishes. The unload
 * methods null the fields so the objects can be reclaimed, and the screens read the fields
 * directly between a load and its unload. Explosion sheets share one image and index but are
 * decoded once per palette file.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class Assets
{

	public static BitmapFont smallFont, scoreFont;
	public static Sprite model;
	public static SpriteSheet cannonSprite, superheroSprite, hand;
	/**
	 * The commands sprite. This is used in the menu.
	 */
	public static SpriteSheet commands;
	/**
	 * Eight explosion sheets, one per palette, filled by loadGame in the slot order it assigns.
	 * The array is null after unloadGame.
	 */
	public static SpriteSheet[] explosions;

	public static SpriteSheet footer;
	public static SpriteSheet largeMenu;
	/**
	 * The splash graphics.
	 */
	public static Image[] splashImages;
	public static BitmapFont talkFont;
	public static Image largeMainScreen;
	public static BitmapFont headerFont;
	public static Image largeBalloon;
	public static Image balloon = null;
	public static SpriteSheet bubbles = null;
	public static SpriteSheet menuBubbles = null;
	public static Image winLostScreen = null;
	public static Image menuBackground = null;
	public static BitmapFont menuFont;
	public static BitmapFont pauseFont;
	/**
	 * Assigned by both loadMenuAssets and loadMenu and cleared by either unload method.
	 */
	public static MusicPlayer menuMusic = null;

	/**
	 * The sounds used in the game.
	 */
	public static MusicPlayer shootSound = null;
	public static MusicPlayer explosionSound = null;
	public static MusicPlayer collisionSound = null;
	public static MusicPlayer deadSound = null;
	public static MusicPlayer levelCompleteSound = null;

	/**
	 * Reads the frame index and a palette file, keeps 3 of every 4 palette bytes after the 24-byte
	 * header, recolours the PNG bytes with PaletteDecoder, and wraps the result in a SpriteSheet.
	 * A palette file shorter than 24 bytes makes the array size negative and throws.
	 */
	private static SpriteSheet loadSpriteWithPalette(String fileName, String indexFile, String palName)
	{
		byte[] indexBytes = Sprite.readBytes(indexFile);
		byte[] palFile = Sprite.readBytes(palName);

		// skip the 24 byte header and every fourth byte of the palette
		byte[] palette = new byte[palFile.length - 24 - ((palFile.length - 24) / 4)];
		int counter = 0;
		int dropped = 0;

		// counter starts at 1 on byte 24, so every fourth byte (24+3, 24+7, ...) is dropped, and
		// dropped closes the gap. Example: a 1048-byte file gives 1024 data bytes and 256 drops,
		// which leaves 768.
		for (int i = 24; i < palFile.length; i++)
		{
			counter++;
			if (counter % 4 == 0)
			{
				dropped++;
				continue;
			}
			else
			{
				palette[i - 24 - dropped] = palFile[i];
			}
		}
		// The decoder works on the raw image bytes; decode applies the stripped palette from
		// offset 0, and getPng yields the recoloured PNG data used to build the Image.
		PaletteDecoder pd = new PaletteDecoder(Sprite.readBytes(fileName));

		pd.decode(palette, 0);

		Image img = Image.createImage(pd.getPng(), 0, pd.getPng().length);

		return new SpriteSheet(img, indexBytes);
	}

	/**
	 * Pairs an image with its frame index bytes.
	 */
	private static SpriteSheet loadSprite(String png, String ebin)
	{
		byte[] indexBytes = Sprite.readBytes(ebin);

		return new SpriteSheet(Sprite.loadImage(png), indexBytes);
	}

	/**
	 * Load the splash images.
	 */
	public static void loadSplash()
	{
		splashImages = new Image[2];
		splashImages[0] = Sprite.loadImage("/mrd.png");

		splashImages[1] = Sprite.loadImage("/splashimg.png");


	}

	/**
	 * Calling this before loadSplash, or twice, throws because splashImages is null.
	 */
	public static void unloadSplash()
	{
		splashImages[0] = null;
		splashImages[1] = null;
		splashImages = null;
	}

	/**
	 * Load the assets required for the menu.
	 */
	public static void loadMenuAssets()
	{
		// Progress moves through 10, 20, 60 and 100 as the commands sheet, music and background
		// load.
		RunLoop.getInstance().repaintWith(10);

		commands = new SpriteSheet(Sprite.loadImage("commands.png"), 12, 12);
		RunLoop.getInstance().repaintWith(20);

		// If the player can't be created, the trace is printed and menuMusic keeps its earlier
		// value.
		try
		{
			menuMusic = MusicPlayer.createAmrPlayer("/menu.amr");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}

		RunLoop.getInstance().repaintWith(60);
		menuBackground = Sprite.loadImage("/menubg.png");
		RunLoop.getInstance().repaintWith(100);
	}

	/**
	 * Release the assets loaded by loadMenuAssets().
	 */
	public static void unloadMenuAssets()
	{

		commands = null;

		menuMusic = null;
		menuBackground = null;
	}

	/**
	 * A fuller menu load than loadMenuAssets: it also loads the menu and header fonts, the large
	 * menu and menu bubble sheets, and progress steps of 5, 40, 60, 80 and 100. unloadMenu clears
	 * the same set.
	 */
	public static void loadMenu()
	{
		RunLoop.getInstance().repaintWith(5);
		try
		{
			menuMusic = MusicPlayer.createAmrPlayer("/menu.amr");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}

		RunLoop.getInstance().repaintWith(40);
		menuBackground = Sprite.loadImage("/menubg.png");
		menuFont = BitmapFont.load("/menufont.map", 0);

		RunLoop.getInstance().repaintWith(60);
		largeMenu = loadSprite("/largmenu.png", "largmenu.ebin");

		menuBubbles = loadSprite("/mbubbles.png", "/mbubbles.ebin");

		RunLoop.getInstance().repaintWith(80);

		headerFont = BitmapFont.load("/headerfont.map", 0);

		commands = new SpriteSheet(Sprite.loadImage("commands.png"), 12, 12);

		RunLoop.getInstance().repaintWith(100);

	}

	public static void unloadMenu()
	{

		menuMusic = null;
		menuBackground = null;
		menuFont = null;
		largeMenu = null;
		menuBubbles = null;

		headerFont = null;



		commands = null;
	}

	/**
	 * Loads the main-screen images, the footer and hand sheets, the sprites, the fonts, the eight
	 * explosion sheets, the sounds, the bubbles sheet and the model, reporting 5 to 100 percent
	 * along the way.
	 */
	public static void loadGame()
	{
		RunLoop.getInstance().repaintWith(5);


		// Main screen resources.
		largeMainScreen = Sprite.loadImage("/large-main-screen.png");
		balloon = Sprite.loadImage("/baloon.png");
		Sprite.loadImage("/level_ar.png");
		
		footer = loadSprite("/footer.png", "footer.ebin");

		largeBalloon = Sprite.loadImage("/largballon.png");

		winLostScreen = Sprite.loadImage("/win_lost_screen.png");

		hand = loadSprite("winlosthandindecator.png", "winlosthandindecator.ebin");
		commands = new SpriteSheet(Sprite.loadImage("commands.png"), 12, 12);
		menuFont = BitmapFont.load("/menufont.map", 0);
		RunLoop.getInstance().repaintWith(20);
		System.out.println("20");

		// Sprite resources.
		superheroSprite = loadSprite("/superhero.png", "/superhero.ebin");
		cannonSprite = loadSprite("/large-cannon.png", "large_cannon.ebin");
		RunLoop.getInstance().repaintWith(30);
		System.out.println("30");
		smallFont = BitmapFont.load("/levelfont.map", 0);
		scoreFont = BitmapFont.load("/scorefont.map", 0);

		pauseFont = BitmapFont.load("/pausemenu.map", 0);

		//Talk bubble font
		talkFont = BitmapFont.load("/talkfont.map", 0);
		RunLoop.getInstance().repaintWith(45);
		System.out.println("450");
		// Explosion animations, one per palette.
		explosions = new SpriteSheet[8];
		System.out.println("loadsprite");
		explosions[7] = loadSpriteWithPalette("explosion.png", "explosion.ebin", "greenpal.pal");
		explosions[6] = loadSpriteWithPalette("explosion.png", "explosion.ebin", "bluepal.pal");
		explosions[1] = loadSpriteWithPalette("explosion.png", "explosion.ebin", "redpal.pal");
		explosions[0] = loadSpriteWithPalette("explosion.png", "explosion.ebin", "brownpal.pal");
		RunLoop.getInstance().repaintWith(60);
		explosions[3] = loadSpriteWithPalette("explosion.png", "explosion.ebin", "graypal.pal");
		explosions[4] = loadSpriteWithPalette("explosion.png", "explosion.ebin", "movpal.pal");
		explosions[5] = loadSpriteWithPalette("explosion.png", "explosion.ebin", "yallowpal.pal");
		explosions[2] = loadSpriteWithPalette("explosion.png", "explosion.ebin", "orangepal.pal");

		RunLoop.getInstance().repaintWith(70);

		// One try covers all five players, so a failure on one skips the ones after it, and those
		// keep their earlier values.
		try
		{
			shootSound = MusicPlayer.createAmrPlayer("/shoot.amr");
			explosionSound = MusicPlayer.createAmrPlayer("/exp.amr");
			RunLoop.getInstance().repaintWith(80);
			collisionSound = MusicPlayer.createAmrPlayer("/collision.amr");
			deadSound = MusicPlayer.createMidiPlayer("/dead.mid");
			levelCompleteSound = MusicPlayer.createMidiPlayer("/levelcomplete.mid");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
		RunLoop.getInstance().repaintWith(90);
		bubbles = loadSprite("/bubbles.png", "/bubbles.ebin");
		// The model is created and then loaded before the progress reaches 100.
		model = new Sprite("/superhero.mdl");
		model.load();

		//Commands
		commands = new SpriteSheet(Sprite.loadImage("commands.png"), 12, 12);

		RunLoop.getInstance().repaintWith(100);
	}

	/**
	 * Nulls the game fields but leaves commands, menuFont, largeBalloon, winLostScreen and hand
	 * set. A second call throws because explosions is already null.
	 */
	public static void unloadGame()
	{

		largeMainScreen = null;

		balloon = null;
		footer = null;
		superheroSprite = null;
		cannonSprite = null;
		smallFont = null;
		scoreFont = null;

		talkFont = null;
		pauseFont = null;
		explosions[7] = null;
		explosions[6] = null;
		explosions[1] = null;
		explosions[0] = null;
		explosions[3] = null;
		explosions[4] = null;
		explosions[5] = null;
		explosions[2] = null;
		explosions = null;

		shootSound = null;
		explosionSound = null;
		collisionSound = null;
		deadSound = null;
		levelCompleteSound = null;
		bubbles = null;
		model = null;
	}
}
