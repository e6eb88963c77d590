import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The game's state as the touch layer reads it, and the console start that stands in for the
 * phone: standard input gives the touches, and each frame prints a line of what the game holds.
 */
public final class Game
{
    /** The key codes of the keypad, in the order of their bits in keyMask. */
    private static final int[] KEY_CODES = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35, -6, -7};
    /** The rows of MenuScreen's button table. */
    private static final int BUTTON_ROWS = 19;

    public static int gameState = 2;
    public static int currentMenu = 0;
    public static int selectedIndex = 0;
    public static int menuOffset = 0;
    public static int stateTimer = 0;
    /** The entries of menu 2's list. */
    public static int menuItemCount = 3;
    public static int listMode = 0;
    /** The choices of the option sliders. */
    public static int optionCount = 3;
    /** The list entry that sends no key; -1, none. */
    public static int lockedIndex = -1;
    public static int levelIndex = 0;
    public static int dialogType = 0;
    public static int arrowMode = 0;

    public static boolean popupActive = false;
    public static boolean popupRequested = false;
    public static boolean extraItemEnabled = false;
    public static boolean shortMenu = false;
    public static boolean playing = false;

    /**
     * The entry ids of each menu. Entry 28 needs the online service and 155 the extra item;
     * menus 0 and 3 end with the three entries that the side buttons stand for.
     */
    public static int[][] menuItems = {
        {1, 2, 28, 155, 3, 4, 5, 6},
        {10, 11, 12},
        {20, 21, 22},
        {30, 28, 155, 31, 91, 92, 32},
        {40, 41},
        {50, 51, 52},
        {60, 61, 62},
        {70, 71, 72, 73},
    };
    public static int[] levelTypes = {0, 0, 1, 0, 2, 0, 1, 0};
    public static int[] progress = new int[10];
    /** The list entries that swallow one tap, as decimal indices. */
    public static String blockedItems = "";
    public static String leftLabel = "Select";
    public static String rightLabel = "Back";

    public static Hero hero = new Hero();
    public static Display display = new Display();

    /** The keys that are down, one bit a key in the order of KEY_CODES. */
    public static int keyMask = 0;

    /**
     * Half-open: a touch at x + w or y + h is outside, so rows placed edge to edge never share a
     * point. It reads MenuScreen's stored touch, not an argument.
     */
    static boolean isTouchInside(int x, int y, int w, int h)
    {
        return MenuScreen.touchX >= x && MenuScreen.touchX < x + w && MenuScreen.touchY >= y && MenuScreen.touchY < y + h;
    }

    /**
     * Zeroing the timer makes timed screens count from the change.
     */
    static void changeState(int state)
    {
        gameState = state;
        stateTimer = 0;
    }

    static void closeMenu()
    {
        menuOffset = 0;
        popupActive = false;
        popupRequested = false;
    }

    /** The bit of this key code in keyMask; 0 for a code that is not a key. */
    static int keyBit(int code)
    {
        // A linear search over the 14 codes; 99 or any other unknown code gives 0.
        for(int i = 0; i < KEY_CODES.length; i++)
        {
            if(KEY_CODES[i] == code)
                return 1 << i;
        }
        return 0;
    }

    static void keyPressed(int code)
    {
        // An unknown code ORs 0 and leaves keyMask as it was.
        keyMask |= keyBit(code);
    }

    static void keyReleased(int code)
    {
        keyMask &= ~keyBit(code);
    }

    /** Releases the keys whose bits are in mask. */
    static void sendKeyMask(int mask)
    {
        // Bits past 13 match no key and clear nothing: 16388 is 16384 + 4, so only 50 ('2', bit 2)
        // is released.
        keyMask &= ~mask;
    }

    static int getValue(int[] values, int index)
    {
        return values[index];
    }

    /** True while the hero is in an action. */
    static boolean isBusy()
    {
        return hero.actionId != 0;
    }

    static void playSound(int id, int loops)
    {
        Platform.playSound(id, loops);
    }

    /** One frame: the timer, then the touch layer. */
    private static void frame(MenuScreen menu)
    {
        // Counted before update(), so a timer zeroed by changeState reads 1 in the next frame's
        // update().
        stateTimer++;
        menu.update();
        // GameTest compares these lines whole, so any change to the format breaks it.
        StringBuilder line = new StringBuilder("screen " + gameState + " menu " + currentMenu + " selected " + selectedIndex + " keys [");
        String gap = "";
        for(int i = 0; i < KEY_CODES.length; i++)
        {
            if((keyMask & (1 << i)) != 0)
            {
                line.append(gap).append(KEY_CODES[i]);
                gap = " ";
            }
        }
        line.append("] buttons [");
        gap = "";
        for(int i = 0; i < BUTTON_ROWS; i++)
        {
            // Only enabled rows are listed, a pressed one with a '*'.
            if(MenuScreen.isEnabled(i))
            {
                line.append(gap).append(i).append(MenuScreen.isPressed(i) ? "*" : "");
                gap = " ";
            }
        }
        line.append(popupActive ? "] popup" : "]");
        System.out.println(line);
    }

    /**
     * Arguments: the screen to start on, the menu and the level. Then each line of standard input
     * is a touch, "down X Y", "move X Y" or "up X Y", or any other line a frame with no touch.
     */
    public static void main(String[] args) throws IOException
    {
        MenuScreen menu = MenuScreen.getInstance(new Game());
        // A non-numeric argument stops the start with NumberFormatException.
        gameState = args.length > 0 ? Integer.parseInt(args[0]) : 2;
        currentMenu = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        levelIndex = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        // A frame before any input, so n input lines print n + 1 lines.
        frame(menu);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String text;
        while((text = in.readLine()) != null)
        {
            // Coordinates may be negative; a number beyond int range passes the pattern but makes
            // parseInt throw.
            if(text.matches("\\s*(down|move|up)\\s+-?\\d+\\s+-?\\d+\\s*"))
            {
                String[] word = text.trim().split("\\s+");
                int x = Integer.parseInt(word[1]);
                int y = Integer.parseInt(word[2]);
                if(word[0].equals("down"))
                    menu.onTouchDown(x, y);
                else
                if(word[0].equals("move"))
                    menu.onTouchMove(x, y);
                else
                    menu.onTouchUp(x, y);
            }
            // Every line, touch or not, advances one frame.
            frame(menu);
        }
    }
}
