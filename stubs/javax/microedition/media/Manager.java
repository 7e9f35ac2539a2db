/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager (stubs/, never packed into the game jar).
 * MicroEmulator has no AMR decoder and answers null for "audio/amr"; a handset's decoder can't be had here.
 * This Manager answers "audio/amr" with a silent Player that keeps the Player states, and hands every
 * other type on to MicroEmulator's own players. It stands on the classpath before MicroEmulator's jars.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public final class Manager {

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if ("audio/amr".equals(type)) {
			return new SilentPlayer(type);
		}
		if ("audio/midi".equals(type)) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if ("audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type)) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		return null;
	}

	/** A player that plays nothing and walks through the Player states. */
	private static final class SilentPlayer implements Player {
		private final String type;
		private int state = UNREALIZED;

		SilentPlayer(String type) {
			this.type = type;
		}

		public void realize() {
			if (state == UNREALIZED) {
				state = REALIZED;
			}
		}

		public void prefetch() {
			realize();
			if (state == REALIZED) {
				state = PREFETCHED;
			}
		}

		public void start() {
			prefetch();
			state = STARTED;
			System.out.println("silent " + type + " player started");
		}

		public void stop() {
			if (state == STARTED) {
				state = PREFETCHED;
			}
		}

		public void deallocate() {
			if (state == PREFETCHED) {
				state = REALIZED;
			}
		}

		public void close() {
			state = CLOSED;
		}

		public long setMediaTime(long now) {
			return 0;
		}

		public long getMediaTime() {
			return 0;
		}

		public int getState() {
			return state;
		}

		public long getDuration() {
			return 0;
		}

		public String getContentType() {
			return type;
		}

		public void setLoopCount(int count) {
		}

		public void addPlayerListener(PlayerListener listener) {
		}

		public void removePlayerListener(PlayerListener listener) {
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public Control getControl(String controlType) {
			return null;
		}
	}
}
