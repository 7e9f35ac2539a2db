package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Wraps one realized Player and its mime type. The static current field tracks the last started
 * instance, so starting one player stops the previous one.
 */
public final class MusicPlayer
  {
    /** Global playback flag, if set to false, no sounds can be played. */
    private static boolean soundEnabled = true;
    /** Last playing player.*/
    private static MusicPlayer current;
    /** Loop count.*/
    private int loopCount = 1;
    /** Link for what player are we handling.*/
    private Player player;
    /** Player mimetype.*/
    private String mimeType;

    private MusicPlayer() {
    }

    /**
     * Create a new player for playing amr data.
     *
     * @param resource resource name
     * @return an instance of MusicPlayer
     */
    public static MusicPlayer createAmrPlayer( String resource ) throws IOException, MediaException {
    	MusicPlayer musicPlayer = new MusicPlayer();
    	musicPlayer.player = Manager.createPlayer(Sprite.openStream(resource), "audio/amr");
    	// Realized here so that start only has to prefetch before playing.
    	musicPlayer.player.realize();
    	musicPlayer.mimeType = "audio/amr";
    	return musicPlayer;
    }

    /**
     * Create a new player for playing midi data.
     *
     * @param resource resource name
     * @return an instance of MusicPlayer
     */
    public static MusicPlayer createMidiPlayer( String resource ) throws IOException, MediaException {
    	MusicPlayer musicPlayer = new MusicPlayer();
    	musicPlayer.player = Manager.createPlayer(Sprite.openStream(resource), "audio/midi");
   		musicPlayer.player.realize();
   		musicPlayer.mimeType = "audio/midi";
    	return musicPlayer;
    }

    /**
     * Stop the current player.
     */
    public static void stopCurrent() 
    {
    	if (current != null) 
    	{
    		try 
    		{
    			current.stopPlayer( );
    		} 
    		catch (final Exception exception) 
    		{
    		}
    	}
    }

    /**
     * Check if background sound is on.
     *
     * @return true if it's on, false if it's off
     */
    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Sets the background sound.
     *
     * @param enabled false to turn off background sound, true otherwise
     */
    public static void setSoundEnabled( boolean enabled ) {
        // Inmediatly stop playing
        if (!enabled && current != null) {
            // This stop must run before soundEnabled is cleared below, because stopPlayer returns
            // without stopping anything once the flag is false.
            try {
                // Stop the lastest player
                current.stopPlayer();
            } catch (Exception e) {
            }
            // Set the last player to null
            current = null;
        }
        // Set the sound state
        soundEnabled = enabled;
    }

    /**
     * Makes the player loop 100 times; the argument is ignored.
     *
     * @param loops number of loops
     */
    public final void setLoops( int loops ) {
    	// The fixed count is applied through setLoopCount only when this player becomes current in
    	// start.
    	this.loopCount = 100;
    }

    /**
     * Start playing the midi file if background sound is on.
     */
    public final void startIfEnabled() 
    {
            if (!soundEnabled) {
                return;
            }
        start();
    }

    /**
     * Starts the player.
     */
    final public void start() {
    	try
    	{
    		// While sound is enabled, stopPlayer also clears current, so the resume branch below
    		// runs for this player only when stopPlayer returned early.
    		if (current != null) 
    			current.stopPlayer();
        	if (current == this) {
        		// Resume playback
	        	if( player.getState() == Player.UNREALIZED )
	        		player.realize();
        		player.prefetch();
        	} else {
	    		// Reference comparison works because mimeType is only ever assigned these same
	    		// string literals, and Java interns literals.
	    		if( mimeType == "audio/midi" ) {
	    			player.prefetch();
	    		} else if( mimeType == "audio/amr" ) {
	        		player.prefetch();
	    		}
	            // Set this player as the current player
	            current = this;
	            player.setLoopCount(loopCount);
        	}
        	// Any failure here is swallowed, so current may already point at this player even
        	// though it never started.
        	player.start();
    	}
		catch (final Exception exception) 
		{
		}
    }

    /**
     * Stops the player if background sound is on.
     */
    final public void stopPlayer() throws MediaException {
        // A disabled flag makes this a no-op, so callers that need silence must stop the player
        // before disabling sound.
        if (!soundEnabled) {
            return;
        }

	if (this.player == null) {
            return;
        }
        try {
        	if( mimeType == "audio/midi" ) {
		        player.stop();
		        player.realize();
        	} else if( mimeType == "audio/amr" ) {
		        player.stop();
        	}
	        // Clear last player
	        current = null;
        } catch (Exception exception) {
        } 
    }
}
