package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * One test a job, in the order a player meets them, on the one running game.
 */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void job01StartLoadsConfigLocalesAndScores() {
        assertTrue(current() instanceof SoundPromptScreen);
        assertNotNull(game.runner.Main.getConfig().findChild("menu"));
        assertEquals("Yes", Localizer.translate("ID_YES"));
        assertEquals("Player1=1,Player2=2,Player3=3,Player4=4,Player5=5,Player6=6,Player7=7,Player8=8,Player9=9,Player10=10",
                Preferences.getInstance().getString("bubblescores", null));
    }

    @Test
    public void job02SoundPromptChoosesSound() {
        show(SoundPromptScreen.getInstance());
        frames(1);
        key(RIGHT_SOFT);
        assertFalse(MusicPlayer.isSoundEnabled());
        assertSame(SplashScreen.getInstance(), next());
        show(SoundPromptScreen.getInstance());
        key(LEFT_SOFT);
        assertTrue(MusicPlayer.isSoundEnabled());
        assertSame(SplashScreen.getInstance(), next());
    }

    @Test
    public void job03SplashFadesInItsImagesThenShowsTheMenu() {
        step();
        frames(10);
        int fading = pixel(5, 5);
        frames(20);
        assertEquals(0x141e5a, pixel(5, 5)); // mrd.png's corner, once the white has gone
        assertTrue(fading != 0x141e5a && fading != 0xffffff);
        until(MenuScreen2.class, 200);
    }
}
