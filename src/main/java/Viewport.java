/**
 * The visible area that full-screen panels cover.
 */
final class Viewport
{
    /**
     * Its centre, 320 by 180, is where the tests tap full-screen panels.
     */
    public static int width = 640;
    public static int height = 360;
}
