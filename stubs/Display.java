/**
 * Stand-in for the renderer: only the list layout that screen 14 places its rows by.
 */
final class Display
{
    public final Layout layout = new Layout();

    /**
     * Plain list frames of one height, one under the other from y 40.
     */
    static final class Layout
    {
        private static final int FRAME_HEIGHT = 40;
        private static final int FIRST_Y = 40;

        /** The height of the frame for this entry. */
        int itemWidth(int entry)
        {
            return FRAME_HEIGHT;
        }

        /** The frame's offset from the line y 180. The frames here have one line, so line is 0. */
        int itemOffset(int entry, int line)
        {
            return FIRST_Y + entry * FRAME_HEIGHT - 180;
        }
    }
}
