/*
 * Starts the MIDlet in MicroEmulator, opens the Main menu directly, chooses Exit, and checks that
 * the emulator no longer holds a Chickens MIDlet as current.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 19: Exit. */
public class ExitTest {

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Play.start();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Chickens);
        Play.canvas.state = GameCanvas.IN_MENU;
        Chickens.menu.setMenu("Main");
        Play.choose("Exit");
        assertFalse("MicroEmulator has ended the game", MIDletBridge.getCurrentMIDlet() instanceof Chickens);
    }
}
