/**
 * The screen's sizes that the menus lay their rows out by.
 */
final class Screen
{
    public static int width = 640;
    /** The width of a menu row. */
    public static int menuWidth = 300;
    /** The left edge of a 270-wide list row, centred on the screen. */
    public static int listX = (width - 270) / 2;
}
