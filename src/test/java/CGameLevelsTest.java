import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class CGameLevelsTest
{
    private static int[][] copy( int[][] table )
    {
        int[][] c = new int[ table.length ][];
        for ( int i = 0; i < table.length; i++ )
            c[ i ] = ( int[] ) table[ i ].clone();
        return c;
    }

    // the board as CController plays it: levelDiff, the player's cell and the last direction
    private static void setBoard( int[][] table, int pos, int lastKey ) throws Exception
    {
        // levelDiff is private and static, so it is set through reflection.
        Field f = CController.class.getDeclaredField( "levelDiff" );
        f.setAccessible( true );
        f.set( null, table );
        CGame.currentPositionInLevel = pos;
        CController.lastKeyPressedInGame = ( byte ) lastKey;
    }

    // what moveUp/Down/Left/Right do to the board; false when the move is refused
    private static boolean move( int[][] table, int level, int dir )
    {
        int to = CController.nextMove( level, CGame.currentPositionInLevel, dir );
        if ( to == -1 )
            return false;
        CController.lastKeyPressedInGame = ( byte ) dir;
        CGame.currentPositionInLevel = to;
        for ( int i = 0; to == 0 && i < table[ level ].length; i++ )
            if ( table[ level ][ i ] == 0 )
                table[ level ][ i ] = -99;
        return true;
    }

    // the game asks finishLevel on every pass; the first ask probes (and so leaves behind) the
    // cell the player stands on, which is still unvisited right after the last move
    private static boolean finished( int level )
    {
        return CController.finishLevel( level ) || CController.finishLevel( level );
    }

    // the number of moves from this board to a finished level, or -1
    private static int solve( int[][] table, int level, int pos, int lastKey ) throws Exception
    {
        // finishLevel may mark cells, so the check runs on a copy.
        setBoard( copy( table ), pos, lastKey );
        if ( finished( level ) )
            return 0;
        // Directions -4 to -1 are right, left, down and up. The search is depth first and returns
        // the first way that finishes.
        for ( int dir = -4; dir <= -1; dir++ )
        {
            // Each direction starts from a fresh copy, so a refused move or a dead end leaves no
            // marks behind.
            int[][] t = copy( table );
            setBoard( t, pos, lastKey );
            if ( move( t, level, dir ) )
            {
                int rest = solve( t, level, CGame.currentPositionInLevel, dir );
                if ( rest >= 0 )
                    return rest + 1;
            }
        }
        return -1;
    }

    @Test
    public void everyLevelIsSolvableAndLevelsGrowWithDifficulty() throws Exception
    {
        int[][][] diffs = { CGame.easyLevels, CGame.mediumLevels, CGame.hardLevels };
        double lastAverage = 0;
        for ( int d = 0; d < diffs.length; d++ )
        {
            assertTrue( "levels of difficulty " + d, diffs[ d ].length >= 3 );
            int cells = 0;
            for ( int l = 0; l < diffs[ d ].length; l++ )
            {
                cells += diffs[ d ][ l ].length;
                // a move reaches each cell but the first
                int moves = solve( copy( diffs[ d ] ), l, diffs[ d ][ l ][ 0 ], IConstants.KEY_NONE );
                // Each level must be finished by visiting every cell, so the number of moves
                // equals the cell count minus one.
                assertEquals( "difficulty " + d + " level " + l, diffs[ d ][ l ].length - 1, moves );
            }
            double average = ( double ) cells / diffs[ d ].length;
            // The average cell count per level must not fall from easy to medium to hard.
            assertTrue( "difficulty " + d, average >= lastAverage );
            lastAverage = average;
        }
    }

    @Test
    public void aWrongPathLoses() throws Exception
    {
        // easy level 0 { 21, 32, 33, 20, 34 }: down then right leaves 20 and 32 out of reach
        int[][] table = copy( CGame.easyLevels );
        setBoard( table, 21, IConstants.KEY_NONE );
        assertTrue( move( table, 0, IConstants.KEY_DOWN ) );
        assertFalse( CController.loseLevel( 0 ) );
        assertTrue( move( table, 0, IConstants.KEY_RIGHT ) );
        assertTrue( CController.loseLevel( 0 ) );
        // finishLevel is asked twice, as finished() does, and stays false both times.
        assertFalse( CController.finishLevel( 0 ) );
        assertFalse( CController.finishLevel( 0 ) );

        // turning back is refused, even with an unvisited cell past the one left behind
        // right, left, down, up; dir ^ 1 is the reverse (-4/-3, -2/-1)
        int[] step = { 1, -1, 6, -6 };
        for ( int dir = -4; dir <= -1; dir++ )
        {
            // Each level has three cells: the start at 14, one cell two steps ahead and one two
            // steps behind. Turning back would pass 14 to reach the unvisited cell behind it.
            table = new int[][] { { 14, 14 + 2 * step[ dir + 4 ], 14 - 2 * step[ dir + 4 ] } };
            setBoard( table, 14, IConstants.KEY_NONE );
            assertTrue( move( table, 0, dir ) );
            assertFalse( "back after " + dir, move( table, 0, dir ^ 1 ) );
            assertTrue( CController.loseLevel( 0 ) );
        }
    }
}
