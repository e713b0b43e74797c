import org.junit.After;

/**
 * A test of the running MIDlet: the MIDlet it started is stopped after it, even on failure.
 */
public abstract class RunningGame implements Codes
{
    GameDriver game;

    @After
    public void stop() throws Throwable
    {
        // Game stays null when a test fails before starting the MIDlet.
        if ( game != null )
            game.stop();
    }
}
