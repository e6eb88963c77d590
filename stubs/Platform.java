/**
 * Stand-in for the phone platform: its touch events, its online service and its sound player.
 */
final class Platform
{
    /** Told of each touch after MenuScreen has stored it; nothing here uses it. */
    static void touchDown(int x, int y)
    {
    }

    static void touchMove(int x, int y)
    {
    }

    static void touchUp(int x, int y)
    {
    }

    /**
     * The online service is not here, so false, unless -Dplatform.service=true says it is.
     */
    static boolean isServiceAvailable()
    {
        return Boolean.getBoolean("platform.service");
    }

    static void playSound(int id, int loops)
    {
        System.out.println("sound " + id);
    }
}
