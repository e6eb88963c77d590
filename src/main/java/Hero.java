/**
 * The player's hero, as far as the touch layer reads it.
 */
final class Hero
{
    /** The hero's other stance; it swaps the action button's keys. */
    public boolean altMode = false;
    /** The action the hero is in, 0 when none. */
    public int actionId = 0;
}
