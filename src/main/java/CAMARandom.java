import java.util.Random;

/**
 * The engine's pseudo-random numbers (timer handles are built with them).
 */
public final class CAMARandom
{
    private static Random random = new Random();

    /**
     * Until this runs, the default-seeded generator is used.
     */
    public static void initRandom()
    {
        random = new Random( System.currentTimeMillis() );
    }

    public static int getNextInt()
    {
        return random.nextInt();
    }
}
