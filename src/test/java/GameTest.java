/*
 * Runs Game.main over scripted standard input and checks the line that each frame prints. Also
 * checks that keyMask keeps one bit for each key code.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GameTest
{
    @Test
    public void startPrintsALineAFrameWithTheTouchesKeys() throws Exception
    {
        Game.keyMask = 0;
        Game.gameState = -1;
        // With -1 seen last, screen 8 from main is a change, so its buttons are laid out fresh.
        MenuScreen.getInstance(new Game()).update();
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Main prints one frame before reading and one after each line, so three lines give four
        // output lines; the text that is not a touch still runs a frame.
        System.setIn(new ByteArrayInputStream("down 10 250\nup 10 250\nnot a touch\n".getBytes()));
        System.setOut(new PrintStream(out, true));
        try
        {
            // Only the screen is given; main sets the menu and the level to 0.
            Game.main(new String[] {"8"});
        } finally
        {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        String pad = " buttons [1 2 3 4 5 6 7 8 9 12 14]";
        String[] lines = out.toString().split("\n");
        assertEquals(4, lines.length);
        assertEquals("screen 8 menu 0 selected 0 keys []" + pad, lines[0]);
        // The touch-down at (10, 250) holds code 52 and marks button 4 pressed; the lift in the
        // next line releases both.
        assertEquals("screen 8 menu 0 selected 0 keys [52] buttons [1 2 3 4* 5 6 7 8 9 12 14]", lines[1]);
        assertEquals("screen 8 menu 0 selected 0 keys []" + pad, lines[2]);
        // A frame with no touch changes nothing.
        assertEquals(lines[2], lines[3]);
    }

    @Test
    public void keyMaskHoldsOneBitAKey()
    {
        Game.keyMask = 0;
        for(int code : new int[] {48, 50, 57, 42, 35, -6, -7, 99})
            Game.keyPressed(code);
        // 99 is not in KEY_CODES, so keyBit gives 0 and pressing it sets nothing; -6 is bit 12
        // (4096), for example.
        assertEquals(1 | 4 | 512 | 1024 | 2048 | 4096 | 8192, Game.keyMask);
        Game.keyReleased(-6);
        Game.keyReleased(99);
        assertEquals(1 | 4 | 512 | 1024 | 2048 | 8192, Game.keyMask);
        // The masks of screen 8's icons: 16388 releases '2' and no other key.
        Game.sendKeyMask(16388);
        // 16388 is 16384 + 4, and bit 14 has no key code, so only bit 2 (50) is cleared.
        assertEquals(1 | 512 | 1024 | 2048 | 8192, Game.keyMask);
    }
}
