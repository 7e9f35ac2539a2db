/*
 * Serves as the MIDlet entry point and also as the first Layer the run loop shows. The constructor
 * registers the pak archive indexes and parses config.xml into a static Config, so it must run
 * before startApp, which reads that config. startApp fixes a 240x320 screen, starts RunLoop with
 * this object as its layer, sets the locale, shows the RunLoop canvas and starts the loop. As a
 * layer, paintOverlay draws a progress bar, getNextLayer hands over to SoundPromptScreen, and tick
 * ends the application.
 */
package game.runner;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.BitmapFont;
import unnamed.Config;
import unnamed.Layer;
import unnamed.Localizer;
import unnamed.MainMenuScreen;
import unnamed.Preferences;
import unnamed.ResourceArchiveStream;
import unnamed.RunLoop;
import unnamed.Screen;
import unnamed.SoundPromptScreen;
import unnamed.Sprite;
import unnamed.XmlParser;

public class Main extends MIDlet implements Layer
{

	/**
	 * The constructor assigns this, so the object the platform creates becomes the singleton;
	 * getInstance builds a new Main only if none was constructed yet.
	 */
	static private Main instance = null;
	/**
	 * Set once in the constructor and read through getConfig; null until a Main has been
	 * constructed.
	 */
	static private Config config = null;

	/**
	 * Default language index: 0, or 1 when the device locale begins with "ar". It is only a
	 * fallback to a stored LANGUAGE preference.
	 */
	public static int language = 0;
	private int barWidth;
	/**
	 * The width of the screen.
	 */
	static public int screenWidth;

	/**
	 * The height of the screen.
	 */
	static public int screenHeight;
	/**
	 * MenuScreen.sizeChanged sets this whenever the reported size differs from screenWidth by
	 * screenHeight, and clears it on an exact match.
	 */
	public static boolean paused = false;
	public static Vector wrappedLines = new Vector();
	public static BitmapFont landscapeFont = null;

	public static Main getInstance()
	{
		if (instance == null)
		{
			instance = new Main();
		}

		return instance;
	}

	public Main()
	{
		instance = this;

		// The index of each archive is registered before any resource is read, and the config.xml
		// read just below depends on them.
		loadPak("/1.pak");
		loadPak("/2.pak");
		loadPak("/3.pak");
		loadPak("/txt_common.pak");

		// Read the config file, needed anywhere else.
		String configXml = Sprite.readText("config.xml");
		XmlParser parser = new XmlParser();

		config = parser.parse(configXml);
		System.gc();
		try
		{
			Thread.sleep(60);
		}
		catch (Exception e)
		{
		}
	}

	protected void startApp()
	{
		landscapeFont = BitmapFont.load("pausemenu.map", 0);

		// Fixed dimensions. MenuScreen.sizeChanged compares the real canvas size against these to
		// decide whether to pause.
		screenWidth = 240;
		screenHeight = 320;
		paused = false;

		RunLoop.init(screenWidth, screenHeight);

		RunLoop.getInstance().setGame(this);

		// load the strings
		Localizer.loadLocales(config.findChild("defs"));

		// load the correct language from preference
		language = 0;
		if (System.getProperty("microedition.locale").startsWith("ar"))
		{
			language = 1;

		}
		// A stored LANGUAGE preference wins; the locale-based value only applies when none is
		// stored.
		Localizer.setLocale(Preferences.getInstance().getInt("LANGUAGE", language));

		Display.getDisplay(this).setCurrent(RunLoop.getInstance());

		Preferences.getInstance().save();

		// Passes ten default Player=score pairs, ranked 1 to 10, under the "bubblescores" key.
		Preferences.getInstance().initDefaults("Player1=1,Player2=2,Player3=3,Player4=4,Player5=5,Player6=6,Player7=7,Player8=8,Player9=9,Player10=10", "bubblescores");

		// Start the game running loop!
		RunLoop.getInstance().start();

	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	/**
	 * The Layer methods from here to paintLayer return fixed values or do nothing.
	 */
	public int getIndex()
	{
		return 0; // not used
	}

	public long getDuration(int i)
	{
		return 0; // not used
	}

	public void setIndex(int idx)
	{
		// not used
	}

	public void reset()
	{
		// not used
	}

	public void paintLayer(Graphics g, int i)
	{
		//not used
	}

	/**
	 * Draws a white outline, then a black inset, then a fill that is percent/100 of barWidth.
	 * Example on 240x320: barWidth 230, barY 158, outline at x 3, fill at x 5; percent 50 fills
	 * 115 px.
	 */
	public void paintOverlay(Graphics g, int percent)
	{

		// clear the area
		barWidth = RunLoop.getScreenWidth() - 10;
		RunLoop.getInstance().clipToScreen(g);
		RunLoop.setColor(g, 0);
		g.fillRect(0, 0, RunLoop.getScreenWidth(), RunLoop.getScreenHeight());

		// draw the overlay bar
		int barY = (RunLoop.getScreenHeight() - 4) >> 1;
		RunLoop.setColor(g, 0xffffff);
		g.fillRect((RunLoop.getScreenWidth() - barWidth) / 2 - 2, barY - 2, barWidth + 4, 8);

		RunLoop.setColor(g, 0);
		g.fillRect((RunLoop.getScreenWidth() - barWidth) / 2 - 1, barY - 1, barWidth + 2, 6);

		int filled = barWidth * percent / 100;
		RunLoop.setColor(g, 0x615a8f);
		g.fillRect((RunLoop.getScreenWidth() - barWidth) / 2, barY, filled, 4);

	}

	/**
	 * Any call ends the MIDlet at once.
	 */
	public void tick()
	{
		// when ready exit the game
		notifyDestroyed();

	}

	public Screen getNextLayer()
	{
		return SoundPromptScreen.getInstance();
	}

	public void setNextLayer(Screen nextLayer)
	{
	}

	public void setPreviousLayer(Screen previousLayer)
	{
	}

	public boolean isDone()
	{
		return false;
	}

	/**
	 * Load a resource archive file.
	 *
	 */
	final public void loadPak(String name)
	{
		// Adds a leading slash, so "x.pak" and "/x.pak" load the same archive. An empty name
		// throws from charAt.
		if (name.charAt(0) != '/')
		{
			name = "/" + name;
		}
		try
		{
			ResourceArchiveStream.loadIndex(name);
		}
		catch (NullPointerException e)
		{
		}
	}

	public static Config getConfig()
	{
		return config;
	}

	/**
	 * frompause is ignored. The screen always switches to the MainMenuScreen singleton.
	 */
	public void loadMenu(boolean frompause)
	{

		System.err.println("loadmenu :main");

		RunLoop.getInstance().setScreen(MainMenuScreen.getInstance());
		System.err.println("loadmenu :main2");
	}
}
