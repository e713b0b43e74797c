/**
 * The state machine under CController. A transition is only asked for here; CController.run
 * carries it out on its next pass, running the exit action of the current state and the entry
 * action of the new one, through a loading state when the effect asks for it.
 */
public abstract class CFSM
{
    public short currentState = IState.STARTING;
    public short nextState = IState.STARTING;
    public short lastState = IState.STARTING;
    public short transitDestination = IState.STARTING;
    public short transitionEffect = IState.LOAD_NONE;

    // doAction runs on every pass while set, even without events (the loading states)
    public boolean processDo = false;
    public boolean executeExit = false;
    public boolean executeEntry = false;

    /**
     * effect is LOAD_NONE (1) for a direct change, LOAD_AMA (2) or LOAD_WAIT (3) to pass through
     * that loading state first.
     */
    public void transitTo( short state, short effect )
    {
        // Only the request is recorded. A second call before it is carried out replaces the first,
        // since there is one nextState.
        nextState = state;
        transitionEffect = effect;
        executeExit = true;
        executeEntry = true;
        // Raised in this pass's events, or queued when the pass is full.
        CEvents.setEvent( IEvents.CHANGE_STATE );
    }

    public void transitTo( short state )
    {
        transitTo( state, IState.LOAD_NONE );
    }

    /**
     * Returns to a state that was frozen rather than left: its entry action is not run again.
     */
    public void quickTransitTo( short state )
    {
        transitTo( state, IState.LOAD_NONE );
        // Cleared after transitTo, which sets it. Swapping the two lines would run the entry
        // action again.
        executeEntry = false;
    }

    public void returnFromLoading()
    {
        // Cleared first so the loading state's doAction stops running. The change to the
        // destination uses LOAD_NONE, so it does not pass through loading again.
        processDo = false;
        transitTo( transitDestination, IState.LOAD_NONE );
    }

    public short getCurrentState()
    {
        return currentState;
    }

    public void doEntryAction()
    {
        // The object must be a CController; any other subclass throws ClassCastException here.
        CController c = ( CController ) this;
        // States not listed have no entry action.
        switch ( currentState )
        {
            case IState.LOAD_AMA: c.entryLoadAma(); break;
            case IState.LOAD_WAIT: c.entryLoadWait(); break;
            case IState.SOUND_AMA: c.entrySoundAma(); break;
            case IState.SPLASH: c.entrySplash(); break;
            case IState.MAIN_MENU: c.entryMainMenu(); break;
            case IState.QUICK_MENU: c.entryQuickMenu(); break;
            case IState.ADVERTISE: c.entryAdvertise(); break;
            case IState.HELP: c.entryHelp(); break;
            case IState.CREDITS: c.entryCredits(); break;
            case IState.FLIP_SCREEN: c.entryFlipScreen(); break;
            case IState.PAUSE_APP: c.entryPauseApp(); break;
            case IState.POPUP: c.entryPopup(); break;
            case IState.FEATURES_MENU: c.entryFeaturesMenu(); break;
            case IState.GAME: c.entryGame(); break;
            case IState.LANGUAGE_SEL: c.entryLanguageSel(); break;
        }
    }

    public void doAction()
    {
        CController c = ( CController ) this;
        switch ( currentState )
        {
            case IState.LOAD_AMA: c.doLoadAma(); break;
            case IState.LOAD_WAIT: c.doLoadWait(); break;
            case IState.SOUND_AMA: c.doSoundAma(); break;
            case IState.SPLASH: c.doSplash(); break;
            case IState.MAIN_MENU: c.doMainMenu(); break;
            case IState.QUICK_MENU: c.doQuickMenu(); break;
            case IState.ADVERTISE: c.doAdvertise(); break;
            case IState.HELP: c.doHelp(); break;
            case IState.CREDITS: c.doCredits(); break;
            case IState.FLIP_SCREEN: c.doFlipScreen(); break;
            case IState.PAUSE_APP: c.doPauseApp(); break;
            case IState.POPUP: c.doPopup(); break;
            case IState.FEATURES_MENU: c.doFeaturesMenu(); break;
            case IState.GAME: c.doGame(); break;
            case IState.LANGUAGE_SEL: c.doLanguageSel(); break;
        }
    }

    public void doExitAction()
    {
        CController c = ( CController ) this;
        // Only these states have an exit action. Any other state is left without one.
        switch ( currentState )
        {
            case IState.QUICK_MENU: c.exitQuickMenu(); break;
            case IState.ADVERTISE: c.exitAdvertise(); break;
            case IState.FLIP_SCREEN: c.exitFlipScreen(); break;
            case IState.PAUSE_APP: c.exitPauseApp(); break;
            case IState.POPUP: c.exitPopup(); break;
            case IState.GAME: c.exitGame(); break;
        }
    }
}
