/*
 * Runs the game's shared canvas, obtained through getInstance: it keeps a fixed-size list of
 * controls for each animation slot, paints them back to front, and turns device key, trackball and
 * pointer input into CEvents external events. Controls join and leave a slot through addToAni,
 * removeFromAni, replaceInAni and removeFrom, which keep tops, each control's indexInWindow and
 * zDepth, and the star index lists in step. Code that changes the screen calls addNotify or
 * refreshAll to set needsRepaint and grow the dirty rectangle; gamePaint then paints flagged
 * controls and those touching the rectangle, and empties it. Trackball moves only produce presses
 * here, so setTrackballEvents has to be called repeatedly with the current time to send their
 * releases.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import net.rim.device.api.system.Bitmap;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.ui.KeypadUtil;

public final class CWindowManager extends GameCanvas implements KeyListener
{
    /**
     * Minimum gap in milliseconds between two accepted key presses; keyPressed drops any press
     * that comes sooner after the last accepted one.
     */
    private static final int MIN_KEY_TIME = 300;
    /**
     * Time of the last accepted press, in milliseconds since appStartTime; because it starts at 0,
     * presses in the first 300 ms after start are dropped too.
     */
    public static int lastKeyTime = 0;
    public static int lastKeyCode = 0;
    /**
     * Lookup string for getNumberFromLetter: positions 0 to 9 hold the digits, 11 holds '*' and 12
     * holds '#'.
     */
    final static String Numbers_Corresp = "01234567890*#";

    /**
     * Created lazily by getInstance; the key listener methods route input through it rather than
     * through this.
     */
    static CWindowManager instance;

    /**
     * One row per animation slot, each with MAX_CONTROLS_IN_WINDOW entries; only entries 0 to
     * tops[slot]-1 are in use, and the scans below dereference those without a null check.
     */
    static CControl[][] aniList;
    /**
     * For each slot, a list of indices into that slot's aniList row; starTop holds how many
     * entries are in use.
     */
    static byte[][] star;
    static int[] starTop;
    /**
     * Snapshot taken by saveStars, with null for slots that had no stars; loadStars consumes it
     * and sets it back to null.
     */
    static byte[][] starSaved;
    static int[] tops;
    /**
     * Holds the hide time set by _hideNotify, which _showNotify then turns into the time spent
     * away.
     */
    static long timeOutOfApp;
    public static long appStartTime;
    /**
     * Starts true, so a hide before the first show is ignored; the first _showNotify call clears
     * it.
     */
    static boolean paused = true;

    /**
     * Set by addNotify and refreshAll; gamePaint does nothing until it is true and clears it as
     * soon as it starts.
     */
    public static boolean needsRepaint = false;
    /**
     * While true, gamePaint still consumes a pending repaint request but paints nothing, so the
     * request has to be raised again after unblocking.
     */
    public static boolean blockPaint = false;
    public static CSoftKeyBar softKeyBar;

    public static boolean firstShow = true;

    /**
     * Stays -1 until verifyScreenHeight records the canvas height; until then getRealHeight falls
     * back to CMIDlet.REAL_SCREEN_HEIGHT.
     */
    private static int realScreenHeight = -1;

    /**
     * Dirty rectangle gathered since the last paint; a zero width or height means nothing is
     * marked.
     */
    private static CRect paintNotify = new CRect( 0, 0, 0, 0 );

    public static Bitmap dBuffer;

    /**
     * Grows the dirty rectangle to cover r, or takes r as it is when the rectangle is empty, and
     * asks for a repaint.
     */
    public static void addNotify( CRect r )
    {
        if ( paintNotify.width != 0 && paintNotify.height != 0 )
            paintNotify.expand( r );
        else
            paintNotify.copy( r );

        needsRepaint = true;
    }

    public static void clearNotify()
    {
        paintNotify.copy( 0, 0, 0, 0 );
    }

    /**
     * Creates the instance on first use with key events not suppressed; later calls return the
     * same object.
     */
    public static CWindowManager getInstance()
    {
        if ( instance == null )
            instance = new CWindowManager( false );
        return instance;
    }

    /**
     * Allocates the per-slot control and star arrays, starts with an empty soft key bar, and
     * records appStartTime, against which keyPressed measures key times.
     */
    CWindowManager( boolean surpressKeyEvents )
    {
        super( surpressKeyEvents );

        CTimers.initTimers();
        CAMARandom.initRandom();

        aniList = new CControl[ IConstants.MAX_ANIMATIONS ][];
        tops = new int[ IConstants.MAX_ANIMATIONS ];
        star = new byte[ IConstants.MAX_ANIMATIONS ][];
        starTop = new int[ IConstants.MAX_ANIMATIONS ];

        for ( int i = 0; i < IConstants.MAX_ANIMATIONS; i++ )
        {
            aniList[ i ] = new CControl[ IConstants.MAX_CONTROLS_IN_WINDOW ];
            star[ i ] = new byte[ IConstants.MAX_CONTROLS_IN_WINDOW ];
            starTop[ i ] = 0;
        }

        for ( int i = 0; i < IConstants.MAX_ANIMATIONS; i++ )
            tops[ i ] = 0;

        softKeyBar = new CSoftKeyBar( 0, IConstants.SOFT_BUTTON_TOP, IConstants.SCREEN_WIDTH, IConstants.SOFT_BUTTON_HEIGHT, ( byte ) 3, -1 );

        // Passing -1 in every position leaves all soft keys unset, the same call removeSoftButtons
        // makes.
        softKeyBar.setSoftKeys( -1, -1, -1, -1, -1, -1 );

        // After construction nothing is painted until something calls addNotify or refreshAll.
        needsRepaint = false;
        softKeyBar.needsRepaint = false;

        appStartTime = System.currentTimeMillis();

        lastKeyCode = 0;
        lastKeyTime = 0;

        this.initDevice();
    }

    public static int getRealHeight()
    {
        return ( realScreenHeight <= 0 ) ? CMIDlet.REAL_SCREEN_HEIGHT : realScreenHeight;
    }

    public void initDevice()
    {
        System.getProperty( "microedition.platform" );
    }

    /**
     * Truncates slot ani to its first pos controls: each control from pos onward gets
     * notifyParent(75), is disposed when marked disposable, and is cleared, and then tops is set
     * to pos.
     */
    public static void removeFrom(int pos, int ani)
    {
        for (int i = pos; i < tops[ani]; i++)
            if (aniList[ani][i] != null)
            {
                aniList[ani][i].notifyParent( ( byte ) 75 );
                if (aniList[ani][i].disposable)
                    aniList[ani][i].dispose();
                aniList[ani][i] = null;
            }
        tops[ani] = pos;
    }

    /**
     * Only a negative slot or index returns null here; any other value is read straight from the
     * array.
     */
    public static CControl getControl( int poz, int ind )
    {
        if ( poz < 0 ) return null;
        if ( ind < 0 ) return null;
        return aniList[ poz ][ ind ];
    }

    public static CControl getControlOfType( int poz, int type )
    {
        return getControlOfType( poz, type, 0 );
    }

    /**
     * Returns the nr-th matching control, counting from 0 in index order, or null if there are
     * fewer matches. Example: with nr 1 the first match brings nr to 0 and is skipped, and the
     * second brings it to -1 and is returned.
     */
    public static CControl getControlOfType( int poz, int type, int nr )
    {
        CControl ctrl = null;
        if ( poz < 0 )
            return null;

        for(int i = 0; i < tops[poz]; i++)
            if (aniList[poz][i].type == type)
                if (--nr < 0)
                {
                    ctrl = aniList[poz][i];
                    break;
                }
        return ctrl;
    }

    public static CLabel getLabel(int poz, int nr)
    {
        return (CLabel) getControlOfType(poz, IConstants.CONTROL_LABEL, nr);
    }

    public static CColorRect getColorRect(int poz, int nr)
    {
        return (CColorRect) getControlOfType(poz, IConstants.CONTROL_COLOR_RECT, nr);
    }

    public static CSprite getSprite(int poz, int nr)
    {
        return (CSprite) getControlOfType(poz, IConstants.CONTROL_SPRITE, nr);
    }

    public static CSprite findSprite(int poz, int img)
    {
        return findSprite(poz, img, 0);
    }

    /**
     * Counts the same way as getControlOfType, but only sprites whose getImageInterfaceID equals
     * img.
     */
    public static CSprite findSprite(int poz, int img, int nr)
    {
        CSprite ctrl = null;
        if (poz < 0)
            return null;

        for(int i = 0; i < tops[poz]; i++)
            if (aniList[poz][i].type == IConstants.CONTROL_SPRITE)
                if (((CSprite) aniList[poz][i]).getImageInterfaceID() == img)
                    if (--nr < 0)
                    {
                        ctrl = (CSprite) aniList[poz][i];
                        break;
                    }
        return ctrl;
    }

//   ------------------------------------------------
//   ---------- Adaugare in animation -----------
//   ---------- Suport pentru zDepth -----------
//   ---------------------------------------------

    public static void addToAni(int poz, CControl c)
    {
        addToAni( poz, c, false );
    }

    /* updateZ: updates zDepth for all controls in the windows, so it looks like
     the control is added as if looking from behind the screen */
    public static void addToAni( int poz, CControl c, boolean updateZ )
    {
        // A null control or a full slot makes this return without adding anything.
        if ( c == null )
            return;

        if ( tops[ poz ] >= aniList[ poz ].length )
            return;

        // The control takes the next free index, and addToWindow passes that index and the slot to
        // it.
        aniList[ poz ][ tops[ poz ] ] = c;
        c.addToWindow( tops[ poz ], poz );
        // gamePaint paints zDepth from highest down to 0, so 0 is frontmost; pushing each control
        // at or behind c.zDepth back by one keeps depths unique. Example: depths 0,1,2 plus a new
        // control at 1 become 0,2,3 and 1.
        if ( updateZ )
        {
            for ( int i = 0; i < tops[ poz ]; i++ )
                if ( aniList[ poz ][ i ].zDepth >= c.zDepth )
                    aniList[ poz ][ i ].zDepth++;
        }
        tops[ poz ]++;
    }

//   ---------- Update zDepth (daca exista) ------------
    public static void removeFromAni( CControl control )
    {
        if ( control == null )
            return;

        int z = control.zDepth;
        int poz = control.ani;
        int index = control.indexInWindow;
        int max = tops[ poz ];

        CControl[] list = aniList[ poz ];

        // shift the following controls down and close the gap in zDepth
        for ( int i = 0; i < max; i++ )
        {
            // The zDepth test reads list[i] before the shift below overwrites it, so each control
            // is checked once, and the removed one keeps its depth. Example: A, B, C at depths 2,
            // 0, 1; removing B leaves A at index 0 with depth 1 and C at index 1 with depth 0.
            if ( list[ i ].zDepth > z )
                list[ i ].zDepth--;
            if ( i > index )
            {
                list[ i - 1 ] = list[ i ];
                list[ i - 1 ].indexInWindow--;
            }
        }

        list[ max - 1 ] = null;

        // Runs before tops is decremented but after the shift; it matches on the removed control's
        // own stored index. Stars of the controls after it follow the shift.
        removeStar( control );
        for ( int i = 0; i < starTop[ poz ]; i++ )
            if ( star[ poz ][ i ] > index )
                star[ poz ][ i ]--;

        tops[ poz ]--;
    }

    //----------------------------------------------------------------
    //----------------- inlocuire control ---------------------------
    //----------------------------------------------------------------
    public static void replaceInAni( CControl oldControl, CControl newControl, boolean useOldZ )
    {
        // Puts newControl at oldControl's index in place of whatever is stored there, which is
        // notified with 75 and disposed if disposable. tops and the star entries stay unchanged,
        // so any star on that index now refers to newControl.
        int ani = oldControl.ani;
        int index = oldControl.indexInWindow;
        if ( aniList[ ani ][ index ] != null )
        {
            aniList[ ani ][ index ].notifyParent( ( byte ) 75 );
            if ( aniList[ ani ][ index ].disposable )
                aniList[ ani ][ index ].dispose();
        }
        aniList[ ani ][ index ] = newControl;
        // Without useOldZ the new control keeps its own zDepth, and gamePaint reaches it only if
        // that depth lies in 0 to tops-1 and no lower-index control shares it.
        if ( useOldZ )
            newControl.zDepth = oldControl.zDepth;
        newControl.addToWindow( index, ani );
    }

    //----------------------------------------------------------------
    //----------------- Stelute pentru animatie ----------------------
    //----------------------------------------------------------------
    public static byte makeStar( CControl c )
    {
        // Appends the control's index to its slot's star list and returns the star's position.
        // Example: with starTop 2 the index goes to position 2, starTop becomes 3 and 2 is
        // returned. Nothing here prevents the same control from being starred twice.
        star[ c.ani ][ starTop[ c.ani ] ] = c.indexInWindow;
        starTop[ c.ani ]++;
        return ( byte )( starTop[ c.ani ] - 1 );
    }

    public static void removeStar( CControl c )
    {
        boolean isFound = false;
        int poz = c.ani;
        byte idx = c.indexInWindow;
        // Removes only the first entry that matches the control's index and shifts the later
        // entries left.
        for ( int i = 0; i < starTop[ poz ]; i++ )
            if ( star[ poz ][ i ] == idx )
            {
                for ( int j = i; j < starTop[ poz ] - 1; j++ )
                    star[ poz ][ j ] = star[ poz ][ j + 1 ];
                isFound = true;
                break;
            }
        //Remove the star only if it is found
        if ( isFound )
            starTop[ poz ]--;
    }

    public static void removeLastStars( int poz, int n )
    {
        // Drops the last n stars; the count is clamped at 0, so an n larger than the list empties
        // it.
        if ( n <= 0 ) return;

        starTop[ poz ] -= n;
        if ( starTop[ poz ] < 0 )
            starTop[ poz ] = 0;

        CDebug.show( "REMOVED LAST " + n + " STARS IN ANI " + poz );
    }

    public static void removeAllStars( int poz )
    {
        starTop[ poz ] = 0;
    }

    /**
     * ani is an animation id that CAnimation.getPoz maps to a slot; idx is a position in the star
     * list and is not checked against starTop.
     */
    public static CControl getStar( byte ani, int idx )
    {
        int poz = CAnimation.getPoz( ani );

        if ( poz < 0 ) return null;
        return aniList[ poz ][ star[ poz ][ idx ] ];
    }

    /**
     * Position of the last star, or -1 when the slot has none.
     */
    public static int lastStar( byte poz )
    {
        return ( starTop[ poz ] - 1 );
    }

    /**
     * Copies the in-use part of each star list into a new snapshot, replacing any earlier one. The
     * snapshot holds indices, so it brings back the same controls only if the slots are not
     * reordered before loadStars.
     */
    public static void saveStars()
    {
        starSaved = new byte[ IConstants.MAX_ANIMATIONS ][];
        for ( int i = 0; i < IConstants.MAX_ANIMATIONS; i++ )
            if ( starTop[ i ] == 0 )
                starSaved[ i ] = null;
            else
            {
                starSaved[ i ] = new byte[ starTop[ i ] ];
                System.arraycopy( star[ i ], 0, starSaved[ i ], 0, starTop[ i ] );
            }

    }

    /**
     * Must follow saveStars, since it reads starSaved and then clears it; a slot saved as null
     * gets an empty list.
     */
    public static void loadStars()
    {
        for ( int i = 0; i < IConstants.MAX_ANIMATIONS; i++ )
            if ( starSaved[ i ] == null )
                starTop[ i ] = 0;
            else
            {
                starTop[ i ] = starSaved[ i ].length;
                System.arraycopy( starSaved[ i ], 0, star[ i ], 0, starTop[ i ] );
            }
        starSaved = null;
    }

    //----------------------------------------------------------------

    public static void removeAllControls()
    {
        // Clearing is done by CAnimation and CEvents. blockKeys is reset directly, so the soft key
        // bar's visibility is not changed here the way setBlockKeys would change it.
        CAnimation.removeAllAnimations();
        CEvents.clearAttachedControls();
        needsRepaint = true;
        blockKeys = false;
    }

    public static void removeSoftButtons()
    {
        softKeyBar.setSoftKeys( -1, -1, -1, -1, -1, -1 );
    }

    static boolean blockKeys = false;

    public static void addSoftButtons( int leftImage, int leftButtonTrigger, int rightImage, int rightButtonTrigger )
    {
        // The third and fourth arguments pass no image (-1) and reuse the left trigger.
        softKeyBar.setSoftKeys( leftImage, leftButtonTrigger, -1, leftButtonTrigger, rightImage, rightButtonTrigger );
    }

    public static void addSoftButtons( int leftImage, int rightImage )
    {
        // The default triggers are used only for buttons that have an image; -1 means no
        // button.
        addSoftButtons( leftImage, ( leftImage >= 0 ) ? IEvents.SOFT_LEFT : -1, rightImage, ( rightImage >= 0 ) ? IEvents.SOFT_RIGHT : -1 );
    }

    /**
     * Does nothing when the value is unchanged; blocking hides the soft keys and unblocking shows
     * them.
     */
    public static void setBlockKeys( boolean block )
    {
        if ( blockKeys == block )
            return;

        blockKeys = block;
        softKeyBar.setVisibleKeys( !block );

    }
    //----------------------------------------------------------------
    public static boolean paintFinished = true;
    //----------------------------------------------------------------
    public static boolean firstPaint = true;
    /**
     * Paints only when needsRepaint is set; paintFinished stays false while painting is under way.
     */
    protected void gamePaint( Graphics g )
    {
        if ( g == null )
            g = getGraphics();
        
        // The first paint records the real canvas size and moves the soft key bar to the bottom
        // edge.
        if ( firstPaint )
        {
            firstPaint = false;
            CMIDlet.REAL_SCREEN_WIDTH = getWidth();
            CMIDlet.REAL_SCREEN_HEIGHT = getHeight();
            
            softKeyBar.bounds.top = CMIDlet.REAL_SCREEN_HEIGHT - IConstants.SOFT_BUTTON_HEIGHT;
        }

        if ( !needsRepaint )
        {
            paintFinished = true;
            return;
        }
        needsRepaint = false;

        if ( blockPaint )
        {
            paintFinished = true;
            return;
        }
        paintFinished = false;

        // Slots are painted from the end of aniZQueue to its start, so queue[0] ends up on top;
        // each slot must also pass CAnimation.willBePainted.
        int[] queue = CAnimation.aniZQueue;
        int poz;
        for(int z = CAnimation.aniNumber - 1; z >= 0; z--)
        {
            poz = queue[z];
            if ( CAnimation.willBePainted( poz ) )
                for(int j = tops[poz] - 1; j >= 0; j--)
                {

                    // For each depth j from tops-1 down to 0, only the first control with that
                    // zDepth is handled, and then the scan stops. A control whose depth is outside
                    // 0 to tops-1, or that shares a depth with a lower-index control, is never
                    // painted.
                    for(int k = 0; k < tops[poz]; k++)
                        if (aniList[poz][k] != null && aniList[poz][k].zDepth == j)
                        {
                            // A control that is flagged itself gets a full paint with a null area,
                            // and its flag is cleared; otherwise it is repainted only where it
                            // meets the dirty rectangle, which is passed as a clone.
                            if ( aniList[poz][k].needsRepaint )
                            {
                                aniList[poz][k].paintControl( g, null );
                                aniList[poz][k].needsRepaint = false;
                            }
                            else
                                if ( paintNotify.intersects( aniList[poz][k].bounds) )
                                    aniList[poz][k].paintControl( g, paintNotify.clone() );
                            break;
                        }
                }
        }

        // The soft key bar and the debug output are painted after all slots, so they sit on top;
        // the dirty rectangle is then emptied.
        if ( softKeyBar != null && softKeyBar.needsRepaint )
            softKeyBar.paintControl( g, null );
        CDebug.paintDebug( g );
        clearNotify();
        needsRepaint = false;
        paintFinished = true;
    }

    //----------------------------------------------------------------
    public static void refreshAll()
    {
        // Marks every control in the first aniNumber slots dirty, and the whole real screen too,
        // which forces a full repaint on the next gamePaint.
        for(int i = 0; i < CAnimation.aniNumber; i++)
            for(int j = 0; j < tops[i]; j++)
                aniList[i][j].needsRepaint = true;
        needsRepaint = true;
        addNotify( new CRect( 0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT ) );
    }

//----------------------------------------------------------------

    protected synchronized void _hideNotify()
    {
        // Repeated hides are ignored through paused. Sound, timers and animations are paused, and
        // the hide time is kept for _showNotify.
        if ( paused ) return;
        paused = true;

        CSoundEngine.Stop();

        timeOutOfApp = System.currentTimeMillis();

        CTimers.pauseTimer( CTimers.ALL );
        CAnimation.pauseAllAnimations( true );
    }

    protected synchronized void _showNotify()
    {
        // The first show only clears the initial paused state; there is no time away to report.
        if ( firstShow )
        {
            firstShow = false;
            paused = false;
            return;
        }

        if ( !paused ) return;

        // Turns the stored hide time into the time away. For example, hidden at 10000 ms and shown
        // at 12500 ms gives 2500, which goes to CTimers.timeOut because it is positive. Timers and
        // animations are not resumed here; the FROM_INTERRUPT event is raised instead.
        if ( timeOutOfApp != 0 )
            timeOutOfApp = System.currentTimeMillis() - timeOutOfApp;

        if ( timeOutOfApp > 0 )
            CTimers.timeOut = timeOutOfApp;

        timeOutOfApp = 0;

        CEvents.setExternalEvent( IEvents.FROM_INTERRUPT );
        paused = false;
    }

    protected void keyPressed( int keyCode )
    {
        // Times are milliseconds since appStartTime, held as an int. Any press within MIN_KEY_TIME
        // of the last accepted one is dropped, whatever the key: with the last accepted at 1000, a
        // press at 1250 is dropped and one at 1300 is accepted.
        int keyTime = ( int ) ( System.currentTimeMillis() - appStartTime );
        if( ( keyTime - lastKeyTime ) < MIN_KEY_TIME )
            return;
        lastKeyCode = keyCode;
        lastKeyTime = keyTime;

        CEvents.setExternalEvent( IEvents.KEY_PRESSED, keyCode );
        if ( keyCode == IKeyCodes.KEY_0 )
            CDebug.setDebug( "" );

    }

    protected void keyRepeated( int keyCode )
    {
        System.out.println( "KEY RELEASED" );
    }

    protected void keyReleased( int keyCode )
    {
        // Releases are not debounced, so a release is sent even for a press that keyPressed
        // dropped.
        CEvents.setExternalEvent( IEvents.KEY_RELEASED, keyCode );
    }

    protected void pointerPressed( int x, int y )
    {
        // Packs x into the high 16 bits and y into the low 16, so (10, 20) gives 655380; presses
        // with y beyond getRealHeight are ignored.
        if ( y <= getRealHeight() )
            CEvents.setExternalEvent( IEvents.POINTER_PRESSED, ( x << 16 ) | y );
    }

    protected void pointerReleased( int x, int y )
    {
        // Only the last drag position is kept. It is sent once, just before the release, and then
        // set to -128, which this check treats as no drag.
        if ( pointerDraggedLocation != -128 )
        {
            CEvents.setExternalEvent( IEvents.POINTER_DRAGGED, pointerDraggedLocation );
            pointerDraggedLocation = -128;
        }
        CEvents.setExternalEvent( IEvents.POINTER_RELEASED, ( x << 16 ) | y );
    }

    public static int pointerDraggedLocation;
    protected void pointerDragged( int x, int y )
    {
        // Each drag overwrites the previous position; nothing is sent until pointerReleased.
        pointerDraggedLocation = ( x << 16 ) | y;
    }

    //----------------------------------------------------------------

    // maps trackball and device key codes to the game's key values
    public static int getKeyValue( int keyCode )
    {
        // Device codes for select, the arrows, cancel and the soft keys are checked first. With
        // navigate keys enabled, 5, 2, 6, 4 and 8 act as select, up, right, left and down; any
        // other code becomes the character from getASCII.
        switch ( keyCode )
        {
            case IKeyCodes.KEY_SELECT:
                return IConstants.KEY_SELECT;
            case IKeyCodes.KEY_UP:
                return IConstants.KEY_UP;
            case IKeyCodes.KEY_LEFT:
                return IConstants.KEY_LEFT;
            case IKeyCodes.KEY_RIGHT:
                return IConstants.KEY_RIGHT;
            case IKeyCodes.KEY_DOWN:
                return IConstants.KEY_DOWN;
            case IKeyCodes.KEY_CANCEL:
                return IConstants.KEY_CANCEL;
            case IKeyCodes.KEY_SOFT_RIGHT:
                return IConstants.KEY_SOFT_RIGHT;
            case IKeyCodes.KEY_SOFT_LEFT:
                return IConstants.KEY_SOFT_LEFT;
            default:
                if ( CMIDlet.control.useNavigateKeys() )
                {
                    switch ( keyCode )
                    {
                        case IKeyCodes.KEY_5:
                            return IConstants.KEY_SELECT;
                        case IKeyCodes.KEY_2:
                            return IConstants.KEY_UP;
                        case IKeyCodes.KEY_6:
                            return IConstants.KEY_RIGHT;
                        case IKeyCodes.KEY_4:
                            return IConstants.KEY_LEFT;
                        case IKeyCodes.KEY_8:
                            return IConstants.KEY_DOWN;
                        default:
                            break;
                    }
                }
                return getASCII( keyCode );
        }
    }

    public void verifyScreenHeight()
    {
        // The body runs once, and only after the canvas width matches the recorded
        // REAL_SCREEN_WIDTH. A shorter canvas calls softKeyBar.move with the height difference, so
        // 300 against 320 gives move(0, -20).
        if ( realScreenHeight < 0 )
        {
            if ( getWidth() != CMIDlet.REAL_SCREEN_WIDTH )
                return;

            realScreenHeight = getHeight();

            if ( realScreenHeight < CMIDlet.REAL_SCREEN_HEIGHT )
                softKeyBar.move( 0, realScreenHeight - CMIDlet.REAL_SCREEN_HEIGHT );
        }
    }

    public static int getNumberFromLetter( int keyCode )
    {
        // For '0' to '9', '*' and '#' the result equals keyCode: '7' is at position 7, and 7 + '0'
        // is '7' again. Any other code gives -1. indexOf returns the first match, so '0' is found
        // at position 0.
        int digitIndex = Numbers_Corresp.indexOf( keyCode );
        if ( digitIndex >= 0 )
            if ( digitIndex < 10 )
                keyCode = digitIndex + '0';
            else if ( digitIndex == 11 )
                keyCode = '*';
            else if ( digitIndex == 12 )
                keyCode = '#';
        return ( digitIndex >= 0 ) ? keyCode : -1;
    }

    static char getASCII( int RIMKeyCode )
    {
        // Uses KeypadUtil with a status of 0; getKeyValue widens the char to int.
        return KeypadUtil.getKeyChar( RIMKeyCode, 0 );
    }

    protected boolean navigationClick(int status, int time)
    {
        // A trackball click and unclick become a select press and release, so the click also goes
        // through the keyPressed debounce.
        keyPressed( IKeyCodes.KEY_SELECT );
        return true;
    }

    protected boolean navigationUnclick(int status, int time)
    {
        keyReleased( IKeyCodes.KEY_SELECT );
        return true;
    }

    protected boolean navigationMovement(int dx, int dy, int status, int time)
    {
        // Each move presses one arrow and starts that direction's timer at 0; setTrackballEvents
        // later sends the matching release. A new move in the same direction restarts its timer.
        if ( dx < 0 )
        {
            keyPressed( IKeyCodes.KEY_LEFT );
            rimLeftTime = 0;
        }
        else
            if ( dx > 0 )
            {
                keyPressed( IKeyCodes.KEY_RIGHT );
                rimRightTime = 0;
            }

        // A diagonal move presses only the horizontal key: keyPressed would drop a second press
        // this close to the first, and its release would still be sent.
        if ( dx == 0 && dy < 0 )
        {
            keyPressed( IKeyCodes.KEY_UP );
            rimUpTime = 0;
        }
        else
            if ( dx == 0 && dy > 0 )
            {
                keyPressed( IKeyCodes.KEY_DOWN );
                rimDownTime = 0;
            }

        return true;
    }

    public static final int RIM_KEY_CHECK_TIME = 300;
    /**
     * Release timers for each direction: -1 means idle, and any other value is the milliseconds
     * gathered since the move.
     */
    private static int rimLeftTime = -1;
    private static int rimUpTime = -1;
    private static int rimRightTime = -1;
    private static int rimDownTime = -1;
    private static long rimLastLoopTime = -1;

    // sends the key release for trackball moves once RIM_KEY_CHECK_TIME has passed
    public static void setTrackballEvents( long newTimeMillis )
    {
        int loopTime = 0;
        // The first call only records the time; each later call adds the time since the previous
        // call to every running timer. Whole intervals are added, so a release can come up to one
        // interval before RIM_KEY_CHECK_TIME has passed since the move. Example: with calls every
        // 100 ms, a left move is released on the third call after it, when its timer reaches 300.
        if ( rimLastLoopTime >= 0 )
            loopTime = ( int ) ( newTimeMillis - rimLastLoopTime );
        rimLastLoopTime = newTimeMillis;

        // A clock that has not advanced, or has gone back, changes nothing.
        if ( loopTime <= 0 )
            return;

        if ( rimLeftTime >= 0 )
        {
            rimLeftTime += loopTime;
            if ( rimLeftTime >= RIM_KEY_CHECK_TIME )
            {
                rimLeftTime = -1;
                CEvents.setExternalEvent( IEvents.KEY_RELEASED, IKeyCodes.KEY_LEFT );
            }
        }

        if ( rimUpTime >= 0 )
        {
            rimUpTime += loopTime;
            if ( rimUpTime >= RIM_KEY_CHECK_TIME )
            {
                rimUpTime = -1;
                CEvents.setExternalEvent( IEvents.KEY_RELEASED, IKeyCodes.KEY_UP );
            }
        }

        if ( rimRightTime >= 0 )
        {
            rimRightTime += loopTime;
            if ( rimRightTime >= RIM_KEY_CHECK_TIME )
            {
                rimRightTime = -1;
                CEvents.setExternalEvent( IEvents.KEY_RELEASED, IKeyCodes.KEY_RIGHT );
            }
        }

        if ( rimDownTime >= 0 )
        {
            rimDownTime += loopTime;
            if ( rimDownTime >= RIM_KEY_CHECK_TIME )
            {
                rimDownTime = -1;
                CEvents.setExternalEvent( IEvents.KEY_RELEASED, IKeyCodes.KEY_DOWN );
            }
        }
    }
//----------------------------------------------------------------
//----------------------------------------------------------------
//----------------------------------------------------------------
//listener methods

    public boolean keyChar( char key, int status, int time )
    {
        // Character events are consumed without any action; key codes arrive through keyDown and
        // keyUp instead.
        return true;
    }
    
    public boolean keyDown( int keyCode, int time )
    {
        if ( CWindowManager.getInstance() == null )
            return true;

        // Nothing is forwarded until CController has an instance. KEY_LANG_CHANGE is swallowed,
        // and KEY_CLOSE returns false, which under the KeyListener contract leaves the event
        // unconsumed.
        if ( CController.getInstance() != null )
        {
            if ( keyCode == IKeyCodes.KEY_LANG_CHANGE )
                return true;
            if ( keyCode == IKeyCodes.KEY_CLOSE )
                return false;

            CWindowManager.getInstance().keyPressed( keyCode );
        }

        return true;
    }

    public boolean keyRepeat( int keyCode, int time )
    {
        //no repeat events
        return true;
    }

    public boolean keyStatus( int keyCode, int time )
    {
        return true;
    }

    public boolean keyUp( int keyCode, int time )
    {
        if ( CWindowManager.getInstance() == null )
            return true;

        // Mirrors keyDown and forwards releases to keyReleased, with the same two keys excluded.
        if ( CController.getInstance() != null )
        {
            if ( keyCode == IKeyCodes.KEY_LANG_CHANGE )
                return true;
            if ( keyCode == IKeyCodes.KEY_CLOSE )
                return false;

            CWindowManager.getInstance().keyReleased( keyCode );
        }

        return true;
    }
}
