/*
 * Runs the game's state machine. Each pass of run feeds timers, pointer drags, interrupts and
 * sound into CEvents and calls the current state's handler. When CHANGE_STATE is raised, it runs
 * the exit step, an optional detour through a loading state and the entry step, then repaints.
 * Each screen has entry and do methods, and some have an exit method. Popups, pause and the
 * screen-flip notice rely on freezeApp and unfreezeApp, a stack of saved animation, timer, event
 * and soft-key state. The puzzle is a 6x6 board whose current level lives in levelDiff; each move
 * slides to the nearest unvisited listed cell and negates the cell it leaves.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

public final class CController extends CFSM implements Runnable {
    /**
     * Shared window manager, taken from CMIDlet in the constructor; every screen draws, sets soft
     * buttons and looks up labels and sprites through it.
     */
    static CWindowManager winManager = null;
    /**
     * Single controller object, created on the first getInstance call.
     */
    private static CController instance = null;
    /**
     * Time in ms at the start of the current loop pass; run refreshes it every pass and wait4them
     * measures from it.
     */
    public static long updateTime;
    /**
     * Direction of the last accepted move, or KEY_NONE after a fresh level start. nextMove never
     * searches the opposite of this direction, and the idle animations face it. It holds -5 before
     * any level has started.
     */
    public static byte lastKeyPressedInGame = -5;
    /**
     * Path animation started by the last successful move, chosen by direction and distance; doGame
     * waits for it to finish before it accepts another move.
     */
    static byte lastAnimation = -1;
    /**
     * Target cell returned by the last nextMove call made by a move method, or -1 when that move
     * was refused; playLevel resets it to -1.
     */
    public static int move = -1;
    /**
     * True from playLevel until the first successful move; while it is set, a failed move makes
     * doGame restart the IDLE animation.
     */
    private static boolean startLevel = false;
    /**
     * Set while play has left for the quick menu. playLevel then keeps the visited marks and the
     * current cell instead of restarting, and clears the flag when it is done.
     */
    public static boolean inQuickMenu = false;
    /**
     * Height of one board circle sprite, measured on the first doGame pass; 0 means not yet
     * measured. A drag must exceed twice this height to count as a move.
     */
    private static int circleHeight = 0;
    /**
     * Selects what entryPopup and doPopup show: 1 resume, 2 exit confirmation, 3 level won, 4
     * level lost, 5 demo limit, as their branch comments say.
     */
    private static byte typePopup = 1;
    // index of the ad currently shown in the advertise screen
    private static byte igaIndex = 0;
    /**
     * Last press on the game screen. A value of zero in either coordinate means no press is
     * pending, so drags are ignored until a new press arrives.
     */
    int pressedX = 0;
    int pressedY = 0;
    /**
     * Latest drag sample, compared with the press to detect a swipe.
     */
    int draggedX = 0;
    int draggedY = 0;
    int releasedX = 0;
    int releasedY = 0;
    private static final int GC_MAX_LIMIT = 50000;
    public static byte screenState = -1;
    public static int updateTimer = -1;
    public static boolean loadFinished;
    /**
     * Bit flags for freezeApp that combine with the | operator; GRAY_BACKGROUND |
     * SAVE_CURRENT_LOOP_EVENTS, for example, is 5.
     */
    private static final int FREEZE_FLAG_NONE = 0;
    private static final int FREEZE_FLAG_GRAY_BACKGROUND = 1;
    private static final int FREEZE_FLAG_PLAY_ANIMS = 2;
    private static final int FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS = 4;
    /**
     * Stack of saved state with one slot per nested freezeApp call, indexed by freezeSaveIndex;
     * every array gets three slots on first use.
     */
    private static int[] pausedAnimations;
    private static int[] aniBlockedKeys;
    private static int[] aniDynamic;
    private static boolean[] aniAreFrozen;
    private static int[] pausedTimers;
    private static int[] blockedPaintAnimations;
    private static int[] pausedAnimFrozenZ;
    /**
     * Number of freeze levels currently pushed; unfreezeApp pops from it and does nothing when it
     * is zero.
     */
    private static int freezeSaveIndex;

    /**
     * Creates the controller on the first call and returns the same object afterwards; there is no
     * locking around the null check.
     */
    public static CController getInstance() {
        if (instance == null) {
            instance = new CController();
        }
        return instance;
    }

    /**
     * Reads CMIDlet.winManager, so that field must be set before the first getInstance call. It
     * then requests LANGUAGE_SEL behind the LOAD_AMA loading effect as the first transition.
     */
    private CController() {
        winManager = CMIDlet.winManager;
        transitTo(IState.LANGUAGE_SEL, IState.LOAD_AMA);
    }

    /**
     * Main loop, which runs until CMIDlet.midletState becomes 2 and then destroys the MIDlet. Each
     * pass checks orientation, skips all work while paused, merges external events, runs timers,
     * posts drags, handles interrupts and sound, dispatches to the state, performs any requested
     * transition, clears the pass's events and repaints.
     */
    public void run() {
        updateTime = System.currentTimeMillis();
        while (CMIDlet.midletState != 2) {
            try {
                Thread.yield();
                int canvasWidth = winManager.getWidth();
                int canvasHeight = winManager.getHeight();
                // The screen counts as flipped only when both width and height differ from the
                // real screen size. The current state is remembered and FLIP_SCREEN is entered
                // without running the current exit handler. States that are already flipping,
                // starting or doing the first load are excluded.
                if (!CWindowManager.paused && canvasWidth != CMIDlet.REAL_SCREEN_WIDTH && canvasHeight != CMIDlet.REAL_SCREEN_HEIGHT && getCurrentState() != IState.FLIP_SCREEN && getCurrentState() != IState.STARTING && getCurrentState() != IState.LOAD_AMA) {
                    CFlags.flipScreenReturnState = currentState;
                    transitTo(IState.FLIP_SCREEN, IState.LOAD_NONE);
                    executeExit = false;
                } else if (CWindowManager.paused == false && canvasWidth == CMIDlet.REAL_SCREEN_WIDTH && canvasHeight == CMIDlet.REAL_SCREEN_HEIGHT && getCurrentState() == IState.FLIP_SCREEN) {
                    CEvents.setEvent(IEvents.RETURN_FROM_FLIP);
                }
                updateTime = System.currentTimeMillis();
                // While paused, none of the steps below run, so timers, events and painting stop;
                // the loop keeps spinning and keeps checking orientation.
                if (CWindowManager.paused) {
                    continue;
                }
                CWindowManager.setTrackballEvents(updateTime);
                // Events posted from outside the loop are merged here so the handlers see them in
                // this same pass.
                if (CEvents.hasEventsInExternalQueue()) {
                    CEvents.moveExternalEventsToMainEventQueue();
                }

                CTimers.runTimers();
                // The drag coordinate is held in a single slot, where -128 means none. It is
                // posted once, dropped while keys are blocked, and the slot is then reset.
                if (CWindowManager.pointerDraggedLocation != -128) {
                    if (!CWindowManager.blockKeys) {
                        CEvents.setEvent(IEvents.POINTER_DRAGGED, CWindowManager.pointerDraggedLocation);
                    }
                    CWindowManager.pointerDraggedLocation = -128;
                }
                processSpecialEvents();
                CSoundEngine.run();

                // Handlers run only when some event is set or when processDo asks for a pass
                // without events, as the loading states do.
                if (CEvents.getEvent() || processDo == true) {
                    // If a state change was already pending when the pass began, the do handler is
                    // skipped so the new state is entered first.
                    if (!CEvents.getEvent(IEvents.CHANGE_STATE)) {
                        // Dynamic animations advance before queued events are processed and before
                        // the state handler runs.
                        if (CAnimation.aniDynamic != 0) {
                            CAnimation.continueAnimations();
                        }
                        if (CEvents.hasEventsInQueue()) {
                            CEvents.processEventQueue();
                        }
                        doAction();
                        // exitPopup sets wasInPopup. After the state under the popup has seen
                        // RETURNED_FROM_POPUP once, the soft-key bar is notified with code 75
                        // unless that handler requested another change. The flag and the event are
                        // then cleared, so this happens only once per popup.
                        if (CFlags.wasInPopup) {
                            if (!CEvents.getEvent(IEvents.CHANGE_STATE)) {
                                winManager.softKeyBar.notifyParent((byte) 75);
                            }
                            CFlags.wasInPopup = false;
                            CEvents.clearEvent(IEvents.RETURNED_FROM_POPUP);
                        }
                    }
                    if (CEvents.getEvent(IEvents.CHANGE_STATE)) {
                        // When executeExit is false, as transitPauseApp, transitQuickMenu,
                        // transitPopup and the flip detection can set it, the current exit handler
                        // is skipped and only a pending repaint is flushed.
                        if (executeExit == true) {
                            doExitAction();
                        } else {
                            if (winManager.needsRepaint) {
                                winManager.gamePaint(null);
                                winManager.flushGraphics();
                            }
                        }
                        CEvents.clearEvent(IEvents.CHANGE_STATE);

                        // A transition with a loading effect is rerouted: the real target moves
                        // into transitDestination and the loading state becomes current. For
                        // LOAD_WAIT, fsmPrepareLoading decides whether anything needs loading; if
                        // nothing does, the effect is dropped and the target is entered directly.
                        // ADVERTISE always goes through loading.
                        if (transitionEffect != IState.LOAD_NONE) {
                            boolean goToLoadingState = true;
                            if (transitionEffect == IState.LOAD_WAIT) {
                                goToLoadingState = CResManager.fsmPrepareLoading(nextState, IState.LOAD_WAIT);
                            }
                            if (nextState == IState.ADVERTISE) {
                                goToLoadingState = true;
                            }
                            if (goToLoadingState == true) {
                                transitDestination = nextState;
                                nextState = transitionEffect;
                                processDo = true;
                            } else {
                                transitionEffect = IState.LOAD_NONE;
                            }
                        }
                        // Leaving LOAD_WAIT does not overwrite lastState, so lastState keeps the
                        // state from before the load.
                        if (currentState != IState.LOAD_WAIT) {
                            lastState = currentState;
                        }

                        currentState = nextState;
                        Thread.yield();
                        // During a loading transition only fsmStateExit is called, with the final
                        // destination. A direct transition exits and enters the new state's
                        // resources at once, before doEntryAction runs.
                        if (executeEntry == true) {
                            if (transitionEffect != IState.LOAD_NONE) {
                                CResManager.fsmStateExit(transitDestination);
                            } else {
                                CResManager.fsmStateExit(currentState);
                                CResManager.fsmStateEntry(currentState);
                            }
                            doEntryAction();
                        }
                    }
                    // The pass's events are cleared before the next pass, so a handler must react
                    // in the pass in which an event is set.
                    CEvents.clearEvents();
                }
                // The screen is repainted only when something marked it dirty; paintFinished is
                // reset first.
                if (winManager.needsRepaint) {
                    winManager.paintFinished = false;
                    winManager.gamePaint(null);
                    winManager.flushGraphics();
                }

            } catch (Throwable t) {
                // Any failure in a pass is logged together with the free heap in KB, and the
                // screen is repainted; the loop keeps running.
                t.printStackTrace();
                CDebug.appendDebug("t:" + t.toString() + "  " + Runtime.getRuntime().freeMemory() / 1024);
                winManager.gamePaint(null);
                winManager.flushGraphics();
            }
        }

        // Reached only after midletState becomes 2, for example from the exit confirmation, the
        // demo purchase or an ad link.
        CMIDlet.theMidlet.destroyApp(false);
    }

    /**
     * Busy-waits, yielding the thread, until delta ms have passed since updateTime; with
     * updateTime 1000 and delta 40 it returns at 1040. If the clock reads earlier than updateTime,
     * the first test fails and it returns at once.
     */
    public static void wait4them(long delta) {
        while (((System.currentTimeMillis() - updateTime) >= 0) && ((System.currentTimeMillis() - updateTime) < delta)) {
            Thread.yield();
        }
    }

    /**
     * Runs before the state handlers in each pass. It raises RETURNED_FROM_POPUP after a popup has
     * closed, lets the soft-key bar turn key presses into its own events, and converts an
     * interrupt into a quick-menu or pause transition.
     */
    public void processSpecialEvents() {
        if (CFlags.wasInPopup) {
            CEvents.setEvent(IEvents.RETURNED_FROM_POPUP);
        }
        if (CEvents.getEvent(IEvents.KEY_PRESSED) == true) {
            if (winManager.softKeyBar != null) {
                winManager.softKeyBar.generateSoftKeyBarEvents();
            }
        }
        //Intra in quick menu prin InterruptReturnType
        if (CEvents.getEvent(IEvents.FROM_INTERRUPT)) {
            // The interrupt is only recorded here; getInterruptReturnState chooses the quick menu
            // for GAME, the pause popup for menu screens, and nothing for the rest.
            CEvents.clearEvent(IEvents.FROM_INTERRUPT);
            CFlags.goToInterrupt = true;
            // Evaluated immediately, so a load in progress already resolves to its destination
            // state.
            CFlags.interruptReturnType = getInterruptReturnState();
            winManager.refreshAll();

        }
        // The transition waits while loading, while flipping and while another change is pending;
        // goToInterrupt stays set until then. When there is no target, the timers are simply
        // resumed.
        if (CFlags.goToInterrupt && currentState != IState.LOAD_WAIT && currentState != IState.FLIP_SCREEN && !CEvents.getEvent(IEvents.CHANGE_STATE)) {
            CFlags.goToInterrupt = false;
            switch (CFlags.interruptReturnType) {
                case IConstants.INT_QUICK_MENU:
                    transitQuickMenuWithSave();
                    break;
                case IConstants.INT_PAUSE_POPUP:
                    transitPauseApp();
                    break;
                default:
                    CTimers.resumeTimer(CTimers.ALL);
            }
        }
    }

    /**
     * Ends a load by calling returnFromLoading and then fsmClearLoading; both the first load and
     * later LOAD_WAIT loads end here.
     */
    public void finishLoading() {
        returnFromLoading();
        CResManager.fsmClearLoading();
    }

    public void goToNextGameState() {
    }

    public void goToPreviousGameState() {
    }

    /**
     * The soft keys drive the generic forward and back steps, which are empty here; returns true
     * when either key was handled.
     */
    public boolean processGameFlowEvents() {
        if (CEvents.getEvent(IEvents.SOFT_LEFT)) {
            goToNextGameState();
            return true;
        } else if (CEvents.getEvent(IEvents.SOFT_RIGHT)) {
            goToPreviousGameState();
            return true;
        }
        return false;
    }

    /**
     * Shows the wait message and opens the graphics stream only when fsmPrepareLoading left images
     * to load, so doLoadWait can read them.
     */
    public void entryLoadWait() {
        CFlags.waitMessage = true;
        winManager.needsRepaint = true;
        if (CResManager.fsmImgNumber > 0) {
            CResManager.openStream(CResManager.GFX_LIB);
        }
    }

    /**
     * Loads one image per pass, which keeps the loop responsive. When none remain it returns to
     * the destination and closes the stream, under the same condition that opened it in
     * entryLoadWait.
     */
    public void doLoadWait() {
        if (CResManager.loadNextFsmImage() == false) {
            finishLoading();
            CFlags.waitMessage = false;
            if (CResManager.fsmImgNumber > 0) {
                CResManager.closeStream(CResManager.GFX_LIB);
            }
        }
    }

    /**
     * Freezes the app with the current events saved, pauses sound and shows EXIT_POPUP with the
     * switch-phone text over a full-canvas black rectangle.
     */
    public void entryFlipScreen() {
        winManager.softKeyBar.isVisible = false;
        winManager.softKeyBar.setVisible(false);
        freezeApp(FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS);
        // Opresc toate sunetele
        CSoundEngine.Pause();
        int aniPos = CAnimation.startAnimation(IHardcoded.EXIT_POPUP);
        winManager.removeSoftButtons();
        winManager.getLabel(aniPos, 0).changeText(ITxt.SWITCH_PHONE + CGame.selLanguage);

        CRect canvasRect = new CRect(0, 0, winManager.getWidth(), winManager.getHeight());

        CColorRect overlay = new CColorRect(canvasRect.left, canvasRect.top, canvasRect.width, canvasRect.height, IColor.BLACK);

        //Repozitionez animatia
        int i = 0;
        // The popup's controls are laid out for the real screen size, so each one is shifted by
        // half the size difference to stay centred; a 320-wide canvas with a 240-wide real screen
        // moves them 40 pixels right. The loop stops at the first empty slot, leaving i as the
        // control count.
        for (; i < winManager.aniList[aniPos].length && winManager.aniList[aniPos][i] != null; i++) {
            winManager.aniList[aniPos][i].bounds.move((canvasRect.width - CMIDlet.REAL_SCREEN_WIDTH) >> 1, (canvasRect.height - CMIDlet.REAL_SCREEN_HEIGHT) >> 1);
        }

        // The overlay takes the depth just after the last control and is attached to the same
        // animation.
        overlay.zDepth = (byte) i;
        winManager.addToAni(aniPos, overlay);
        overlay.notifyParent(overlay.zDepth);
    }

    /**
     * Returns straight to the remembered state through quickTransitTo once run sees the real
     * screen size again.
     */
    public void doFlipScreen() {
        if (CEvents.getEvent(IEvents.RETURN_FROM_FLIP)) {
            quickTransitTo(CFlags.flipScreenReturnState);
            winManager.verifyScreenHeight();
        }
    }

    /**
     * Undoes entryFlipScreen in reverse order: it drops the popup animation, pops the freeze,
     * shows the soft keys again and resumes sound.
     */
    public void exitFlipScreen() {
        CAnimation.removeLastAnimations(1);
        unfreezeApp();
        winManager.softKeyBar.isVisible = true;
        winManager.softKeyBar.setVisible(true);
        winManager.refreshAll();
        CSoundEngine.Resume();
    }

    /**
     * First load. It sets up the animation engine, resources and RMS in that order, opens the
     * graphics stream and prepares loading for the destination. It then shows the loading
     * animation, paused and blocking keys, and drives it with a repeating DUMMY timer. processDo
     * keeps the loop calling doLoadAma even when no event is set.
     */
    public void entryLoadAma() {
        winManager.verifyScreenHeight();
        winManager.softKeyBar.setVisible(false);

        //Inialize the animation engine.
        CAnimation.initAnimationEngine();
        //Prepare the resource manager
        CResManager.initResources();
        CRMSManager.initRMS();
        //Start the loading.
        CResManager.openStream(CResManager.GFX_LIB);
        CResManager.fsmPrepareLoading(transitDestination, IState.LOAD_AMA);
        CAnimation.startAnimation(IHardcoded.LOADING_AMA);

        CAnimation.setBlockKeysProperty(IHardcoded.LOADING_AMA, true);
        CAnimation.pauseAnimation(CAnimation.getPoz(IHardcoded.LOADING_AMA), true);

        CFlags.ttimer = CTimers.newTimer(IConstants.LOAD_ANI_FRAME_TIME, IEvents.DUMMY, true);
        CTimers.startTimer(CFlags.ttimer);
        loadFinished = false;
        processDo = true;
    }

    /**
     * Loads one image per pass. After the last image, the frame timer is replaced by a one-shot
     * 1000 ms ADVANCE_STATE timer, so the loading screen stays for another second; that event then
     * ends the load.
     */
    public void doLoadAma() {
        boolean drawAni = false;

        if (CEvents.getEvent(IEvents.DUMMY) == true) {
            drawAni = true;
        }
        if (CEvents.getEvent(IEvents.ADVANCE_STATE) == true) {
            CTimers.killTimer(CFlags.ttimer);
            CFlags.ttimer = -1;
            finishLoading();
            return;
        }

        // loadFinished stops further loading attempts while the one-second timer runs.
        if (loadFinished == false) {
            if (CResManager.loadNextFsmImage() == false) {
                loadFinished = true;
                CResManager.closeStream(CResManager.GFX_LIB);
                CTimers.killTimer(CFlags.ttimer);
                CFlags.ttimer = CTimers.newTimer(1000, IEvents.ADVANCE_STATE, false);
                CTimers.startTimer(CFlags.ttimer);
            }
        }
    }

    public void entrySoundAma() {
        CAnimation.startAnimation(IHardcoded.SOUND_AMA);
        winManager.addSoftButtons(IGfx.BTN_SELECT, IGfx.BTN_EXIT);
        winManager.softKeyBar.setVisible(true);
    }

    /**
     * The left soft key turns sounds on and the right one turns them off; both continue to SPLASH
     * through LOAD_WAIT.
     */
    public void doSoundAma() {
        if (CEvents.getEvent(IEvents.SOFT_LEFT) || CEvents.getEvent(IEvents.SOFT_RIGHT)) {
            if (CEvents.getEvent(IEvents.SOFT_LEFT)) {
                CSoundEngine.soundMode = CSoundEngine.MODE_ON_OFF;
            } else {
                CSoundEngine.soundMode = CSoundEngine.MODE_NO_SOUNDS;
            }
            winManager.softKeyBar.setVisible(false);
            transitTo(IState.SPLASH, IState.LOAD_WAIT);
        }
    }

    /**
     * The splash is held for SPLASH_TIME by a one-shot timer.
     */
    public void entrySplash() {
        winManager.softKeyBar.setVisible(false);
        CAnimation.startAnimation(IHardcoded.SPLASH);
        CFlags.ttimer = CTimers.newTimer(IConstants.SPLASH_TIME, IEvents.ADVANCE_STATE, false);
        CTimers.startTimer(CFlags.ttimer);
    }

    /**
     * Any key, tap or the timer ends the splash. Every palette of the main menu tile image is
     * marked for fading before the menu loads.
     */
    public void doSplash() {
        if (CEvents.getEvent(IEvents.ADVANCE_STATE) || CEvents.getEvent(IEvents.KEY_PRESSED) || CEvents.getEvent(IEvents.POINTER_PRESSED)) {
            CTimers.killTimer(CFlags.ttimer);
            CFlags.ttimer = -1;
            winManager.softKeyBar.setVisible(true);

            int imageTileIGfxID = IGfx.MAIN_MENU_TILE;
            int imgIndex = CResManager.getSpriteImageId(imageTileIGfxID);
            int sprIndex = CResManager.getSpriteId(imageTileIGfxID);
            for (int i = 0; i < CResManager.getPaletteCount(imageTileIGfxID); i++) {
                CResManager.markImageNeedsFade(CResManager.getInterfaceId(imgIndex, sprIndex, i));
            }

            transitTo(IState.MAIN_MENU, IState.LOAD_WAIT);
        }
    }

    /**
     * Starts the looping menu music, the background and the main menu, with select and exit
     * buttons.
     */
    public void entryMainMenu() {
        if (winManager.softKeyBar.isVisible == false) {
            winManager.softKeyBar.setVisible(true);
        }
        CSoundEngine.Play(ISnd.MAIN_MENU, CSoundEngine.TYPE_MIDI, -1);
        CAnimation.startAnimation(IHardcoded.MENU_BKG);
        CMenu.createMenu(CMenu.MENU_MAIN);
        winManager.addSoftButtons(IGfx.BTN_SELECT, IGfx.BTN_EXIT);
    }

    /**
     * Menu labels hold a text id offset by the selected language, so subtracting selLanguage gives
     * the base id used in the switch. With language 2, a label showing MENU_HELP + 2 selects help.
     */
    public void doMainMenu() {
        if (CEvents.getEvent(IEvents.POINTER_PRESSED)) {
            CMenu.processPointerEvent();
        }
        if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_UP)) {
            CMenu.selectPreviousItem();
        } else if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_DOWN)) {
            CMenu.selectNextItem();
        } else if (CEvents.getEvent(IEvents.SOFT_LEFT)) {
            CLabel selectedLabel = winManager.getLabel(CAnimation.getPoz(IHardcoded.MAIN_MENU), CMenu.curSelection);
            switch (selectedLabel.txtIndex - CGame.selLanguage) {
                case ITxt.MENU_START: {
                    // Records are loaded before the difficulty screen opens; level and difficulty
                    // default to 0 when they are unset (-1).
                    CRMSManager.loadRecords();
                    if (CGame.level == -1) {
                        CGame.level = 0;
                    }
                    if (CGame.currentDiff == -1) {
                        CGame.currentDiff = 0;
                    }
                    transitTo(IState.FEATURES_MENU, IState.LOAD_WAIT);
                    break;
                }
                case ITxt.MENU_TOP: {
                    // Music stops before the ad screen, which run always routes through loading.
                    if (CMIDlet.hasSound) {
                        CSoundEngine.Stop();
                    }
                    transitTo(IState.ADVERTISE, IState.LOAD_NONE);
                    break;
                }
                case ITxt.SOUND_ON: {
                    // Turning sound off needs an open menu animation whose label can be changed;
                    // the label switches to the other text.
                    if (CSoundEngine.soundMode == CSoundEngine.MODE_ON_OFF && CMenu.menuAnimationPoz != -1) {
                        CSoundEngine.Stop();
                        CSoundEngine.soundMode = CSoundEngine.MODE_NO_SOUNDS;
                        winManager.getLabel(CMenu.menuAnimationPoz, CMenu.curSelection).changeText(ITxt.SOUND_OFF + CGame.selLanguage);
                    }
                    break;
                }
                case ITxt.SOUND_OFF: {
                    if (CSoundEngine.soundMode == CSoundEngine.MODE_NO_SOUNDS) {
                        CSoundEngine.soundMode = CSoundEngine.MODE_ON_OFF;
                        winManager.getLabel(CMenu.menuAnimationPoz, CMenu.curSelection).changeText(ITxt.SOUND_ON + CGame.selLanguage);
                        CSoundEngine.Play(ISnd.MAIN_MENU, CSoundEngine.TYPE_MIDI, -1);
                    }
                    break;
                }
                case ITxt.MENU_HELP: {
                    transitTo(IState.HELP, IState.LOAD_WAIT);
                    break;
                }
                case ITxt.MENU_CREDITS: {
                    transitTo(IState.CREDITS, IState.LOAD_WAIT);
                    break;
                }
                default:
                    break;
            }

        } else if (CEvents.getEvent(IEvents.RETURNED_FROM_POPUP)) {
            // Answer from a popup shown above the menu. Confirming EXIT_CONF sets midletState to 2
            // so run ends; the sound questions set the mode and start or stop the music.
            if (CFlags.popupKeyEventPressed == IEvents.SOFT_LEFT) {
                if (CFlags.popupText == ITxt.EXIT_CONF) {
                    CMIDlet.midletState = 2;
                } else if (CFlags.popupText == ITxt.SOUNDS_Q_ENABLE) {
                    CSoundEngine.soundMode = CSoundEngine.MODE_ON_OFF;
                    CSoundEngine.Play(ISnd.MAIN_MENU, CSoundEngine.TYPE_MIDI, -1);
                } else if (CFlags.popupText == ITxt.SOUNDS_Q_DISABLE) {
                    CSoundEngine.soundMode = CSoundEngine.MODE_NO_SOUNDS;
                    CSoundEngine.Stop();
                }
            }
        } else if (CEvents.getEvent(IEvents.SOFT_RIGHT)) {
            // The exit button opens the exit confirmation popup.
            typePopup = 2;
            transitTo(IState.POPUP, IState.LOAD_NONE);
        }
    }

    /**
     * Removes a leftover TEXT_SCREEN, freezes with a gray background and saved events, and shows
     * the help text with only a back button.
     */
    public void entryHelp() {
        if (CAnimation.isStarted(IHardcoded.TEXT_SCREEN) == true) {
            CAnimation.removeAnimation(IHardcoded.TEXT_SCREEN);
        }

        freezeApp(FREEZE_FLAG_GRAY_BACKGROUND | FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS);
        int poz = CAnimation.startAnimation(IHardcoded.HELP);
        winManager.getLabel(poz, 0).changeText(ITxt.HELP + CGame.selLanguage);
        winManager.getLabel(poz, 0).changeText(ITxt.HELP + CGame.selLanguage);
        winManager.addSoftButtons(IGfx.NONE, IGfx.BTN_BACK);
    }

    /**
     * Back pops the freeze and returns to the quick menu when help was opened from it, otherwise
     * to the main menu.
     */
    public void doHelp() {
        if (CEvents.getEvent(IEvents.SOFT_RIGHT)) {
            unfreezeApp();
            if (inQuickMenu) {
                transitTo(IState.QUICK_MENU, IState.LOAD_WAIT);
            } else {
                transitTo(IState.MAIN_MENU, IState.LOAD_WAIT);
            }
        }
    }

    /**
     * Same layout as help, but it shows the credits text on TEXT_SCREEN.
     */
    public void entryCredits() {
        if (CAnimation.isStarted(IHardcoded.TEXT_SCREEN) == true) {
            CAnimation.removeAnimation(IHardcoded.TEXT_SCREEN);
        }

        freezeApp(FREEZE_FLAG_GRAY_BACKGROUND | FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS);
        int poz = CAnimation.startAnimation(IHardcoded.TEXT_SCREEN);
        winManager.getLabel(poz, 0).changeText(ITxt.CREDITS + CGame.selLanguage);
        winManager.addSoftButtons(IGfx.NONE, IGfx.BTN_BACK);
    }

    public void doCredits() {
        if (CEvents.getEvent(IEvents.SOFT_RIGHT)) {
            unfreezeApp();
            transitTo(IState.MAIN_MENU, IState.LOAD_WAIT);
        }
    }

    /**
     * Shows the difficulty menu over the menu background, with select and back buttons and the
     * menu music.
     */
    public void entryFeaturesMenu() {
        winManager.removeSoftButtons();
        winManager.addSoftButtons(IGfx.BTN_SELECT, IGfx.BTN_BACK);
        CAnimation.startAnimation(IHardcoded.MENU_BKG);
        CMenu.createMenu(CMenu.MENU_FEATURES);
        CSoundEngine.Play(ISnd.MAIN_MENU, CSoundEngine.TYPE_MIDI, -1);
    }

    /**
     * The menu cursor becomes currentDiff (0 easy, 1 medium, 2 hard). A saved level above 0 for
     * that difficulty is loaded into CGame.level and a resume popup is shown. The demo check comes
     * after the easy resume but before the other resumes, so a demo build blocks medium and hard.
     * Otherwise the game starts at the current level.
     */
    public void doFeaturesMenu() {
        // Level -1 means no level has been chosen, as after leaving through the quick menu; 0 is
        // used instead.
        if (CGame.level == -1) {
            CGame.level = 0;
        }
        if (CEvents.getEvent(IEvents.POINTER_PRESSED)) {
            CMenu.processPointerEvent();
        }
        if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_UP)) {
            CMenu.selectPreviousItem();
        } else if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_DOWN)) {
            CMenu.selectNextItem();
        }

        if (CEvents.getEvent(IEvents.SOFT_LEFT)) {
            if (CMIDlet.hasSound) {
                CSoundEngine.Stop();
            }
            CGame.currentDiff = CMenu.curSelection;
            if (CMenu.curSelection == 0 && CGame.P_INFO_EASY > 0) {
                typePopup = 1;
                CGame.level = CGame.P_INFO_EASY;
                transitPopup(IConstants.POPUP_ID_GENERIC, ITxt.RESUME_GAME);
            } else if (CMIDlet.isDemo && CGame.currentDiff > 0) {
                typePopup = 5;
                transitPopup((byte) 0, 0);
            } else if (CMenu.curSelection == 1 && CGame.P_INFO_MEDIUM > 0) {
                typePopup = 1;
                CGame.level = CGame.P_INFO_MEDIUM;
                transitPopup(IConstants.POPUP_ID_GENERIC, ITxt.RESUME_GAME);
            } else if (CMenu.curSelection == 2 && CGame.P_INFO_HARD > 0) {
                typePopup = 1;
                CGame.level = CGame.P_INFO_HARD;
                transitPopup(IConstants.POPUP_ID_GENERIC, ITxt.RESUME_GAME);
            } else {
                transitTo(IState.GAME, IState.LOAD_WAIT);
            }
        }
        // Back also resets the difficulty cursor for the next visit.
        if (CEvents.getEvent(IEvents.SOFT_RIGHT)) {
            transitTo(IState.MAIN_MENU, IState.LOAD_WAIT);
            CMenu.currentMenuItem[CMenu.MENU_FEATURES] = 0;
        }
    }

    /**
     * Shows the background and the 36-sprite board, builds the level and paints at once rather
     * than waiting for the loop.
     */
    public void entryGame() {
        CAnimation.startAnimation(IHardcoded.GAME_BKG);
        int poz = CAnimation.startAnimation(IHardcoded.FULL_TABLE);
        playLevel((byte) poz, CGame.level, CGame.currentDiff);

        winManager.needsRepaint = true;
        winManager.gamePaint(null);
        winManager.flushGraphics();
        winManager.addSoftButtons(IGfx.NONE, IGfx.BTN_BACK_MAIN_MENU);
    }

    /**
     * Game logic for one pass. Taps and drags become direction keys, and the right soft key opens
     * the quick menu. A move is made only when a direction key is pressed, the level is not lost,
     * the last path animation has finished and an idle animation is playing. Otherwise the pass
     * advances the win or lose sequence: animation and sound, then a popup, or the final screen
     * after the last level.
     */
    public void doGame() {
        // Measured lazily from a fresh sprite, because processPointerEvent needs the circle size
        // for its swipe threshold.
        if (circleHeight == 0) {
            circleHeight = new CSprite(0, 0, IGfx.CERCURI_GAME_SPRITE_1).bounds.height;
        }

        // Runs before the key checks below, so a swipe can post a direction key that this pass
        // handles.
        if (CEvents.getEvent(IEvents.POINTER_PRESSED) || CEvents.getEvent(IEvents.POINTER_DRAGGED)) {
            processPointerEvent();
        }

        if (CAnimation.isFinished(IHardcoded.DISPERSIE_CERC)) {
            CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
        }

        if (CEvents.getEvent(IEvents.SOFT_RIGHT)) {
            inQuickMenu = true;
            transitTo(IState.QUICK_MENU, IState.LOAD_WAIT);
        }

        // With the left soft key on a finished level, the level's visited marks are undone
        // (negated cells made positive, ±99 reset to 0) so it can be replayed, and the level index
        // advances. While the index is below the last row, the next level is built on the same
        // board after the win, lose and dispersion animations are cleared.
        if (CEvents.getEvent(IEvents.SOFT_LEFT) && finishLevel(CGame.level)) {
            for (int i = 0; i < levelDiff[CGame.level].length; i++) {
                if (levelDiff[CGame.level][i] == -99 || levelDiff[CGame.level][i] == 99) {
                    levelDiff[CGame.level][i] = 0;
                }
                levelDiff[CGame.level][i] = Math.abs(levelDiff[CGame.level][i]);
            }
            CAnimation.removeAnimation(lastAnimation);
            CGame.level++;

            if (CGame.level < levelDiff.length - 1) {
                if (CAnimation.isStarted(IHardcoded.WIN_LEVEL) == true) {
                    CAnimation.removeAnimation(IHardcoded.WIN_LEVEL);
                }
                if (CAnimation.isStarted(IHardcoded.WIN_LAUGH) == true) {
                    CAnimation.removeAnimation(IHardcoded.WIN_LAUGH);
                }
                if (CAnimation.isStarted(IHardcoded.LOSE_LEVEL) == true) {
                    CAnimation.removeAnimation(IHardcoded.LOSE_LEVEL);
                }
                if (CAnimation.isStarted(IHardcoded.DISPERSIE_CERC) == true) {
                    CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
                }
                CAnimation.startAnimation(IHardcoded.IDLE, 0, 0);
                playLevel((byte) CAnimation.getPoz(IHardcoded.FULL_TABLE), CGame.level, CGame.currentDiff);
            }
            // Once the final screen is showing, level is reset to -1 and play returns to
            // difficulty selection.
            if (CAnimation.isStarted(IHardcoded.FINISH_DIFF) == true) {
                CGame.level = -1;
                transitTo(IState.FEATURES_MENU, IState.LOAD_WAIT);
            }
        }

        // On level 0 during play the back button is re-added, because the win and lose sequences
        // remove all soft buttons.
        if (CGame.level == 0 && (!finishLevel(CGame.level) && !loseLevel(CGame.level))) {
            winManager.removeSoftButtons();
            winManager.addSoftButtons(IGfx.NONE, IGfx.BTN_BACK_MAIN_MENU);
        }
        // Nothing below runs once the final screen is shown; only the left soft key branch above
        // leaves it.
        if (CAnimation.isStarted(IHardcoded.FINISH_DIFF) != true) {

            // After a move's path animation ends in an open level, a finished WIN_LAUGH is
            // replaced by dispersion and the idle animation that faces lastKeyPressedInGame.
            if ((!finishLevel(CGame.level) && !loseLevel(CGame.level)) && CAnimation.isFinished(lastAnimation) == true && move != -1) {
                if (!finishLevel(CGame.level) && CAnimation.isStarted(IHardcoded.WIN_LAUGH) != true && CAnimation.isStarted(IHardcoded.IDLE_UP) != true && CAnimation.isStarted(IHardcoded.IDLE) != true && CAnimation.isStarted(IHardcoded.IDLE_LEFT) != true && CAnimation.isStarted(IHardcoded.IDLE_RIGHT) != true) {
                    CAnimation.removeAnimation(IHardcoded.IDLE);
                    CAnimation.removeAnimation(IHardcoded.IDLE_UP);
                    CAnimation.removeAnimation(IHardcoded.IDLE_LEFT);
                    CAnimation.removeAnimation(IHardcoded.IDLE_RIGHT);
                }

                if (CAnimation.isFinished(IHardcoded.WIN_LAUGH)) {
                    if (lastKeyPressedInGame == IConstants.KEY_UP
                            && CAnimation.isStarted(IHardcoded.IDLE_UP) != true) {
                        CAnimation.removeAnimation(IHardcoded.WIN_LAUGH);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
                        CAnimation.startAnimation(IHardcoded.DISPERSIE_CERC);
                        CAnimation.startAnimation(IHardcoded.IDLE_UP, 0, 0);
                    } else if (lastKeyPressedInGame == IConstants.KEY_DOWN
                            && CAnimation.isStarted(IHardcoded.IDLE) != true) {
                        CAnimation.removeAnimation(IHardcoded.WIN_LAUGH);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
                        CAnimation.startAnimation(IHardcoded.DISPERSIE_CERC);
                        CAnimation.startAnimation(IHardcoded.IDLE, 0, 0);
                    } else if (lastKeyPressedInGame == IConstants.KEY_LEFT
                            && CAnimation.isStarted(IHardcoded.IDLE_LEFT) != true) {
                        CAnimation.removeAnimation(IHardcoded.WIN_LAUGH);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
                        CAnimation.startAnimation(IHardcoded.DISPERSIE_CERC);
                        CAnimation.startAnimation(IHardcoded.IDLE_LEFT, 0, 0);
                    } else if (lastKeyPressedInGame == IConstants.KEY_RIGHT
                            && CAnimation.isStarted(IHardcoded.IDLE_RIGHT) != true) {
                        CAnimation.removeAnimation(IHardcoded.WIN_LAUGH);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
                        CAnimation.startAnimation(IHardcoded.DISPERSIE_CERC);
                        CAnimation.startAnimation(IHardcoded.IDLE_RIGHT, 0, 0);
                    }
                }

                winManager.gamePaint(null);
                winManager.flushGraphics();
            }

            // Operator precedence groups the last four tests together. The move branch in the else
            // part therefore runs only when a direction key is pressed, the level is not lost, the
            // last path animation has finished and at least one idle animation is playing. Every
            // other pass goes through the win and lose checks.
            if (!CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_RIGHT) && !CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_LEFT) && !CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_UP) && !CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_DOWN)
                    || loseLevel(CGame.level) || !CAnimation.isFinished(lastAnimation)
                    || !CAnimation.isStarted(IHardcoded.IDLE) && !CAnimation.isStarted(IHardcoded.IDLE_UP)
                    && !CAnimation.isStarted(IHardcoded.IDLE_LEFT) && !CAnimation.isStarted(IHardcoded.IDLE_RIGHT)) {

                // First win stage: it clears dispersion, soft buttons, path and idle animations,
                // then plays the win sound and starts WIN_LEVEL with WIN_LAUGH. The WIN_LEVEL test
                // keeps this from restarting on later passes.
                if (finishLevel(CGame.level) && CAnimation.isStarted(IHardcoded.WIN_LEVEL) != true && CAnimation.isFinished(lastAnimation) == true) {
                    CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
                    winManager.removeSoftButtons();
                    if (CAnimation.isFinished(lastAnimation)) {
                        CAnimation.removeAnimation(lastAnimation);
                    } else {
                        CAnimation.removeAnimation(lastAnimation);
                    }
                    if (CAnimation.isStarted(IHardcoded.IDLE)) {
                        CAnimation.removeAnimation(IHardcoded.IDLE);
                    }
                    if (CAnimation.isStarted(IHardcoded.IDLE_UP)) {
                        CAnimation.removeAnimation(IHardcoded.IDLE_UP);
                    }
                    if (CAnimation.isStarted(IHardcoded.IDLE_RIGHT)) {
                        CAnimation.removeAnimation(IHardcoded.IDLE_RIGHT);
                    }
                    if (CAnimation.isStarted(IHardcoded.IDLE_LEFT)) {
                        CAnimation.removeAnimation(IHardcoded.IDLE_LEFT);
                    }
                    CSoundEngine.Play(ISnd.WIN_AMR, CSoundEngine.TYPE_AMR, CSoundEngine.PLAY_OVER, 1);
                    CAnimation.startAnimation(IHardcoded.WIN_LEVEL);
                    CAnimation.startAnimation(IHardcoded.WIN_LAUGH, 0, 0);
                } else if (finishLevel(CGame.level) && CAnimation.isFinished(IHardcoded.WIN_LEVEL) && CAnimation.isFinished(lastAnimation) == true) {
                    if (CGame.level != levelDiff.length - 1) {
                        typePopup = 3;
                        transitTo(IState.POPUP);
                    } else {
                        CAnimation.removeAnimation(IHardcoded.WIN_LAUGH);
                        CAnimation.removeAnimation(IHardcoded.WIN_LEVEL);
                        CAnimation.startAnimation(IHardcoded.FINISH_DIFF);
                        winManager.addSoftButtons(IGfx.BTN_SELECT, IGfx.NONE);
                    }
                } else if (loseLevel(CGame.level) && CAnimation.isStarted(IHardcoded.LOSE_LEVEL) != true) {
                    winManager.removeSoftButtons();
                    if (loseLevel(CGame.level) && CAnimation.isFinished(lastAnimation) == true) {
                        CSoundEngine.Play(ISnd.FAIL_AMR, CSoundEngine.TYPE_AMR, CSoundEngine.PLAY_OVER, 1);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.startAnimation(IHardcoded.LOSE_LEVEL);
                    }
                } else if (CAnimation.isFinished(IHardcoded.LOSE_LEVEL) && loseLevel(CGame.level) && CAnimation.isFinished(lastAnimation) == true) {
                    winManager.removeSoftButtons();
                    typePopup = 4;
                    transitTo(IState.POPUP);
                } else if (CAnimation.isFinished(IHardcoded.LOSE_LEVEL) && CEvents.getEvent(IEvents.SOFT_LEFT) == true) {
                    CAnimation.removeAnimation(lastAnimation);
                    CAnimation.removeAnimation(IHardcoded.IDLE);
                    CAnimation.removeAnimation(IHardcoded.IDLE_UP);
                    CAnimation.removeAnimation(IHardcoded.IDLE_LEFT);
                    CAnimation.removeAnimation(IHardcoded.IDLE_RIGHT);
                    CAnimation.removeAnimation(IHardcoded.LOSE_LEVEL);
                    CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
                    playLevel((byte) CAnimation.getPoz(IHardcoded.FULL_TABLE), CGame.level, CGame.currentDiff);
                }
            } else {
                // Move branch. Idle animations are cleared unless the left soft key is also
                // pressed, then the first pressed direction is tried, checked in the order right,
                // left, down, up.
                CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);

                if (!CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_SOFT_LEFT)) {
                    CAnimation.removeAnimation(IHardcoded.IDLE);
                    CAnimation.removeAnimation(IHardcoded.IDLE_LEFT);
                    CAnimation.removeAnimation(IHardcoded.IDLE_RIGHT);
                    CAnimation.removeAnimation(IHardcoded.IDLE_UP);
                    CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
                }
                if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_RIGHT)) {
                    moveRight();
                } else if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_LEFT)) {
                    moveLeft();
                } else if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_DOWN)) {
                    moveDown();
                } else if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_UP)) {
                    moveUp();
                }

                // If the level's first move failed, startLevel is still true and IDLE is started
                // again so an idle animation is showing.
                if (startLevel) {
                    CAnimation.removeAnimation(IHardcoded.IDLE);
                    CAnimation.removeAnimation(IHardcoded.IDLE_LEFT);
                    CAnimation.removeAnimation(IHardcoded.IDLE_RIGHT);
                    CAnimation.removeAnimation(IHardcoded.IDLE_UP);
                    CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
                    CAnimation.startAnimation(IHardcoded.IDLE, 0, 0);
                }
                // Prints the level's cell list to standard output after each move attempt.
                for (int i = 0; i < levelDiff[CGame.level].length; i++) {
                    System.out.print(levelDiff[CGame.level][i] + " ");
                }
                System.out.println();
            }
        }
    }

    /**
     * Turns a swipe into one direction key. A press clears all coordinates and records the last
     * pressed point. Drag samples are compared with it, and the first one that moves more than
     * twice circleHeight, mostly along one axis, posts a key and zeroes the press, so the rest of
     * the gesture is ignored.
     */
    private void processPointerEvent() {
        if (CEvents.getEvent(IEvents.POINTER_PRESSED)) {
            pressedX = 0;
            pressedY = 0;
            releasedX = 0;
            releasedY = 0;
            draggedX = 0;
            draggedY = 0;
            int[] locationsList = CEvents.getEventValues(IEvents.POINTER_PRESSED);
            for (int i = 0; i < locationsList.length; i++) {
                // Pointer values pack x into the high 16 bits and y into the low 16; when several
                // presses are queued, the last one wins.
                pressedX = locationsList[i] >> 16;
                pressedY = locationsList[i] & 0xffff;
            }
        }

        //Pointer Dragged: a long enough drag becomes a direction key event
        if (CEvents.getEvent(IEvents.POINTER_DRAGGED) && (pressedX != 0 && pressedY != 0)) {
            // A press at x 0 or y 0 counts as no press here, so a drag from there is ignored.
            int[] locationsList = CEvents.getEventValues(IEvents.POINTER_DRAGGED);
            for (int i = 0; i < locationsList.length; i++) {
                draggedX = locationsList[i] >> 16;
                draggedY = locationsList[i] & 0xffff;
                // With circleHeight 20, a press at (100,100) dragged to (110,145) gives dy 45 > 40
                // and |dx| 10 < 45, so KEY_DOWN is posted.
                if (draggedY - pressedY > 2 * circleHeight && Math.abs(pressedX - draggedX) < Math.abs(pressedY - draggedY)) {
                    CEvents.setEvent(IEvents.KEY_PRESSED, IConstants.KEY_DOWN);
                    pressedX = 0;
                    pressedY = 0;
                    break;
                } else if (pressedY - draggedY > 2 * circleHeight && Math.abs(pressedX - draggedX) < Math.abs(pressedY - draggedY)) {
                    CEvents.setEvent(IEvents.KEY_PRESSED, IConstants.KEY_UP);
                    pressedX = 0;
                    pressedY = 0;
                    break;
                } else if (pressedX - draggedX > 2 * circleHeight && Math.abs(pressedY - draggedY) < Math.abs(pressedX - draggedX)) {
                    CEvents.setEvent(IEvents.KEY_PRESSED, IConstants.KEY_LEFT);
                    pressedX = 0;
                    pressedY = 0;
                    break;
                } else if (draggedX - pressedX > 2 * circleHeight && Math.abs(pressedY - draggedY) < Math.abs(pressedX - draggedX)) {
                    CEvents.setEvent(IEvents.KEY_PRESSED, IConstants.KEY_RIGHT);
                    pressedX = 0;
                    pressedY = 0;
                    break;
                }
            }
        }
    }

    public void exitGame() {
    }

    public void entryHallOfFame() {
    }

    public void doHallOfFame() {
    }

    /**
     * Pause overlay. It freezes with a gray background and saved events, pauses sound, and shows
     * the resume text with a select button. It records whether the soft keys were visible and
     * forces them on. serviceRepaints makes the queued repaint finish before returning, so the
     * overlay is drawn at once.
     */
    public void entryPauseApp() {
        freezeApp(FREEZE_FLAG_GRAY_BACKGROUND | FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS);
        // Opresc toate sunetele
        CSoundEngine.Pause();
        int poz = CAnimation.startAnimation(IHardcoded.PAUSE_APP);
        winManager.getLabel(poz, 0).changeText(ITxt.RESUME_APP + CGame.selLanguage);
        winManager.addSoftButtons(IGfx.BTN_SELECT, IGfx.NONE);
        CFlags.pauseAppSoftVisible = winManager.softKeyBar.isVisible;
        winManager.softKeyBar.setVisible(true);

        winManager.repaint();
        winManager.serviceRepaints();
    }

    /**
     * Select returns to the state saved by transitPauseApp through quickTransitTo.
     */
    public void doPauseApp() {
        if (CEvents.getEvent(IEvents.SOFT_LEFT)) {
            quickTransitTo(CFlags.pauseAppReturnState);
        }
    }

    /**
     * Reverses entryPauseApp. A looping sound (loopCount -1) is restarted from its saved index and
     * type, and the soft bar is hidden again if it was hidden before the pause.
     */
    public void exitPauseApp() {
        CAnimation.removeLastAnimations(1);
        unfreezeApp();
        if (CSoundEngine.loopCount == -1) {
            CSoundEngine.Play(CSoundEngine.lastIndex, CSoundEngine.lastSoundType, CSoundEngine.loopCount);
        }
        if (CFlags.pauseAppSoftVisible == false) {
            winManager.softKeyBar.setVisible(false);
        }
    }

    /**
     * Shows the quick menu over the menu background with only a select button.
     */
    public void entryQuickMenu() {
        winManager.removeSoftButtons();
        winManager.addSoftButtons(IGfx.BTN_SELECT, IGfx.NONE);
        CAnimation.startAnimation(IHardcoded.MENU_BKG);
        CMenu.createMenu(CMenu.MENU_QUICK);
    }

    /**
     * Decodes labels the same way as the main menu, but here the sound entries only switch the
     * mode and the label text.
     */
    public void doQuickMenu() {
        if (CEvents.getEvent(IEvents.POINTER_PRESSED)) {
            CMenu.processPointerEvent();
        }
        if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_UP)) {
            CMenu.selectPreviousItem();
        } else if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_DOWN)) {
            CMenu.selectNextItem();
        }
        if (CEvents.getEvent(IEvents.SOFT_LEFT)) {
            CLabel selectedLabel = winManager.getLabel(CAnimation.getPoz(IHardcoded.QUICK_MENU), CMenu.curSelection);
            System.out.println("temp = " + (selectedLabel.txtIndex - CGame.selLanguage));

            switch (selectedLabel.txtIndex - CGame.selLanguage) {
                case ITxt.SOUND_ON: {
                    if (CSoundEngine.soundMode == CSoundEngine.MODE_ON_OFF) {
                        CSoundEngine.soundMode = CSoundEngine.MODE_NO_SOUNDS;
                        winManager.getLabel(CMenu.menuAnimationPoz, CMenu.curSelection).changeText(ITxt.SOUND_OFF + CGame.selLanguage);
                    }
                    break;
                }
                case ITxt.SOUND_OFF: {
                    if (CSoundEngine.soundMode == CSoundEngine.MODE_NO_SOUNDS) {
                        CSoundEngine.soundMode = CSoundEngine.MODE_ON_OFF;
                        winManager.getLabel(CMenu.menuAnimationPoz, CMenu.curSelection).changeText(ITxt.SOUND_ON + CGame.selLanguage);
                    }
                    break;
                }
                case ITxt.MENU_HELP: {
                    transitTo(IState.HELP, IState.LOAD_WAIT);
                    break;
                }
                // Back to difficulty selection. Records are saved while level and difficulty still
                // hold the game's values, then both reset to -1 so the next start asks again. The
                // difficulty cursor is set to the difficulty just played.
                case ITxt.QM_MENU: {
                    transitTo(IState.FEATURES_MENU, IState.LOAD_WAIT);
                    inQuickMenu = false;
                    CMenu.currentMenuItem[CMenu.MENU_QUICK] = 0;
                    CMenu.currentMenuItem[CMenu.MENU_FEATURES] = CGame.currentDiff;
                    CRMSManager.saveRecords();
                    CGame.level = -1;
                    CGame.currentDiff = -1;
                    break;
                }
                // Resume keeps inQuickMenu set, so playLevel restores the board position instead
                // of restarting.
                case ITxt.RESUME_QM: {
                    transitTo(IState.GAME, IState.LOAD_WAIT);
                    CMenu.currentMenuItem[CMenu.MENU_QUICK] = 0;
                    break;
                }
                // Retry clears inQuickMenu, so playLevel rebuilds the level from its start cell.
                case ITxt.RETRY: {
                    transitTo(IState.GAME, IState.LOAD_WAIT);
                    CMenu.currentMenuItem[CMenu.MENU_QUICK] = 0;
                    inQuickMenu = false;
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void exitQuickMenu() {
    }

    /**
     * Freezes with a gray background, without saving events, and shows EXIT_POPUP; typePopup
     * decides the text and the soft buttons.
     */
    public void entryPopup() {
        freezeApp(FREEZE_FLAG_GRAY_BACKGROUND);
        CAnimation.startAnimation(IHardcoded.EXIT_POPUP);
        CAnimation.removeLastAnimations(1);
        int poz = CAnimation.startAnimation(IHardcoded.EXIT_POPUP);
        if (typePopup == 1) // POP_UP-ul prezinta ce nivel resume
        {
            winManager.getLabel(poz, 0).changeText(ITxt.RESUME_GAME + CGame.selLanguage);
            winManager.removeSoftButtons();
            winManager.addSoftButtons(IGfx.BTN_SELECT, IGfx.BTN_EXIT);
        } else if (typePopup == 2) // exit confirmation
        {
            winManager.getLabel(poz, 0).changeText(ITxt.EXIT_CONF + CGame.selLanguage);
            winManager.removeSoftButtons();
            winManager.addSoftButtons(IGfx.BTN_SELECT, IGfx.BTN_EXIT);
        } else if (typePopup == 3) // level completed
        {
            winManager.getLabel(poz, 0).changeText(ITxt.WIN_LEVEL + CGame.selLanguage);
            winManager.removeSoftButtons();
            winManager.addSoftButtons(IGfx.BTN_SELECT, IGfx.NONE);
        } else if (typePopup == 4) // level lost
        {
            winManager.getLabel(poz, 0).changeText(ITxt.LOST_LEVEL + CGame.selLanguage);
            winManager.removeSoftButtons();
            winManager.addSoftButtons(IGfx.BTN_RETRY, IGfx.NONE);
        } else if (typePopup == 5) // demo limit reached
        {
            winManager.getLabel(poz, 0).changeText(130 + CGame.selLanguage);
            winManager.removeSoftButtons();
            winManager.addSoftButtons(8, 5);
        }
    }

    public void doPopup() {
        // Resume popup: left keeps the saved level that doFeaturesMenu put in CGame.level; right
        // starts over at level 0 of the chosen difficulty and saves that before the game loads.
        if (typePopup == 1) {
            if (CEvents.getEvent(IEvents.SOFT_LEFT)) {
                unfreezeApp();
                transitTo(IState.GAME, IState.LOAD_WAIT);
            }
            if (CEvents.getEvent(IEvents.SOFT_RIGHT)) {
                unfreezeApp();
                transitTo(IState.GAME, IState.LOAD_WAIT);
                CGame.level = 0;
                CGame.currentDiff = CMenu.curSelection;
                CRMSManager.saveRecords();
            }
        } else if (typePopup == 2) {
            // Exit confirmation: left destroys the MIDlet directly, right returns to the main
            // menu.
            if (CEvents.getEvent(IEvents.SOFT_LEFT)) {
                CMIDlet.theMidlet.destroyApp(true);
            }
            if (CEvents.getEvent(IEvents.SOFT_RIGHT)) {
                unfreezeApp();
                transitTo(IState.MAIN_MENU, IState.LOAD_WAIT);
            }
        } else if (typePopup == 3) {
            // Level won: left advances the level while more rows remain and rebuilds the game
            // without a loading effect.
            if (CEvents.getEvent(IEvents.SOFT_LEFT)) {
                unfreezeApp();
                if (CGame.level < levelDiff.length - 1) {
                    CGame.level++;
                    transitTo(IState.GAME);
                }
            }
        } else if (typePopup == 4) {
            // Level lost: left replays the same level.
            if (CEvents.getEvent(IEvents.SOFT_LEFT)) {
                unfreezeApp();
                transitTo(IState.GAME);
            }
        } else if (typePopup == 5) {
            // Demo limit: one choice opens CMIDlet.demoBuyURL when it is not empty and then ends
            // the app; the other unfreezes and leaves through a loading transition.
            if (CEvents.getEvent(17)) {
                try {
                    // Open the purchase URL of the full version
                    String URLPlatformRequest = CMIDlet.demoBuyURL;
                    if (URLPlatformRequest != null && URLPlatformRequest.compareTo("") != 0) {
                        platformRequest(URLPlatformRequest);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CMIDlet.midletState = 2;
                CMIDlet.theMidlet.destroyApp(true);
            }
            if (CEvents.getEvent(18)) {
                unfreezeApp();
                transitTo((short) 14, (short) 3);
            }
        }
    }

    /**
     * Pops the popup's freeze and sets wasInPopup, so the next pass raises RETURNED_FROM_POPUP for
     * the state underneath.
     */
    public void exitPopup() {
        unfreezeApp();
        CFlags.clearFreezes = false;
        CFlags.wasInPopup = true;
    }

    /**
     * Ad screen. It stops music, clears the remembered sound and shows the first entry of the
     * parallel CMIDlet.texts, images and urls vectors, with buy and back buttons. The image is
     * loaded from the JAR root, the sprite is resized to it, then centred horizontally on the
     * screen and vertically in the space above the soft buttons and the label. A missing image is
     * printed and the text still shows.
     */
    public void entryAdvertise() {
        CSoundEngine.Stop();
        CSoundEngine.lastIndex = ISnd.NONE;
        CSoundEngine.loopCount = -1;
        CAnimation.startAnimation(IHardcoded.IGA);
        winManager.addSoftButtons(IGfx.BTN_BUY, IEvents.SOFT_LEFT, IGfx.BTN_BACK, IEvents.SOFT_RIGHT);
        winManager.softKeyBar.setVisible(true);
        igaIndex = 0;
        winManager.getLabel(CAnimation.getPoz(IHardcoded.IGA), 0).changeText(CMIDlet.texts.elementAt(igaIndex).toString().getBytes());
        try {
            Image adImage = Image.createImage("/" + CMIDlet.images.elementAt(igaIndex).toString());
            winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).bounds.width = adImage.getWidth();
            winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).bounds.height = adImage.getHeight();
            winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).img = adImage;
            winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
            winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).centerVertically(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT - IConstants.SOFT_BUTTON_HEIGHT - winManager.getLabel(CAnimation.getPoz(IHardcoded.IGA), 0).bounds.height), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Browses ads while no TEXT_SCREEN is showing. Taps near the two arrow sprites become left and
     * right keys, which step igaIndex around the list and reload the text and image. The first
     * left soft key shows a browser-support notice; a second one opens the current ad's URL and
     * ends the app. The right soft key leaves for the main menu, or only closes the notice.
     */
    public void doAdvertise() {
        if (CEvents.getEvent(IEvents.POINTER_PRESSED) && !CAnimation.isStarted(IHardcoded.TEXT_SCREEN)) {
            int[] locationsList = CEvents.getEventValues(IEvents.POINTER_PRESSED);
            for (int i = 0; i < locationsList.length; i++) {
                int x = locationsList[i] >> 16;
                int y = locationsList[i] & 0xffff;
                if (winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 1).isVisible == true) {
                    // Tap zone for the left arrow, sprite 1: it starts at x 0 and three arrow
                    // heights above the arrow, and is five widths wide and seven heights tall. A
                    // 10x10 arrow with top 100 gives a zone starting at (0,70), 50 wide and 70
                    // tall.
                    if ((new CRect(0, winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 1).bounds.top - (winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 1).bounds.height * 3), 5 * winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 1).bounds.width, winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 1).bounds.height * 7)).containsPoint(x, y)) {
                        CEvents.setEvent(IEvents.KEY_PRESSED, IConstants.KEY_LEFT);
                    }
                }
                if (winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 2).isVisible == true) {
                    // Mirror zone for the right arrow, sprite 2, anchored at the right edge of the
                    // screen.
                    if ((new CRect(CMIDlet.REAL_SCREEN_WIDTH - (5 * winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 2).bounds.width), winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 2).bounds.top - (winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 2).bounds.height * 3), 5 * winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 2).bounds.width, winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 2).bounds.height * 7)).containsPoint(x, y)) {
                        CEvents.setEvent(IEvents.KEY_PRESSED, IConstants.KEY_RIGHT);
                    }
                }
            }
        }
        if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_RIGHT) && !CAnimation.isStarted(IHardcoded.TEXT_SCREEN)) {
            // Wraps forward: with three ads, index 2 becomes 0.
            igaIndex++;
            igaIndex %= CMIDlet.texts.size();
            winManager.getLabel(CAnimation.getPoz(IHardcoded.IGA), 0).changeText(CMIDlet.texts.elementAt(igaIndex).toString().getBytes());

            try {
                Image adImage = Image.createImage("/" + CMIDlet.images.elementAt(igaIndex).toString());
                winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).bounds.width = adImage.getWidth();
                winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).bounds.height = adImage.getHeight();
                winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).img = adImage;
                winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
                winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).centerVertically(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT - IConstants.SOFT_BUTTON_HEIGHT - winManager.getLabel(CAnimation.getPoz(IHardcoded.IGA), 0).bounds.height), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_LEFT) && !CAnimation.isStarted(IHardcoded.TEXT_SCREEN)) {
            // Wraps backward: adding the list size before the modulo keeps the index non-negative;
            // with three ads, 0 becomes -1, then 2, and stays 2.
            igaIndex--;
            igaIndex = (byte) (CMIDlet.texts.size() + igaIndex);
            igaIndex %= CMIDlet.texts.size();
            winManager.getLabel(CAnimation.getPoz(IHardcoded.IGA), 0).changeText(CMIDlet.texts.elementAt(igaIndex).toString().getBytes());
            try {
                Image adImage = Image.createImage("/" + CMIDlet.images.elementAt(igaIndex).toString());
                winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).bounds.width = adImage.getWidth();
                winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).bounds.height = adImage.getHeight();
                winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).img = adImage;
                winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
                winManager.getSprite(CAnimation.getPoz(IHardcoded.IGA), 0).centerVertically(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT - IConstants.SOFT_BUTTON_HEIGHT - winManager.getLabel(CAnimation.getPoz(IHardcoded.IGA), 0).bounds.height), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (CEvents.getEvent(IEvents.SOFT_RIGHT) && !CAnimation.isStarted(IHardcoded.TEXT_SCREEN)) {
            winManager.removeAllControls();
            winManager.softKeyBar.setVisible(true);
            CSoundEngine.Play(ISnd.MAIN_MENU, CSoundEngine.TYPE_MIDI, -1);
            transitTo(IState.MAIN_MENU, IState.LOAD_WAIT);
        }
        // With the notice open, the right soft key pops its freeze and removes it, staying on the
        // ad screen.
        if (CEvents.getEvent(IEvents.SOFT_RIGHT) && CAnimation.isStarted(IHardcoded.TEXT_SCREEN)) {
            //skip
            unfreezeApp();
            CAnimation.removeLastAnimations(1);
            CAnimation.removeAnimation(IHardcoded.TEXT_SCREEN);
        }

        // Second left press: the app ends whether or not the platform request succeeded.
        if (CEvents.getEvent(IEvents.SOFT_LEFT) && CAnimation.isStarted(IHardcoded.TEXT_SCREEN)) {
            try {
                String URLPlatformRequest = CMIDlet.urls.elementAt(igaIndex).toString();
                if (URLPlatformRequest != null && URLPlatformRequest.compareTo("") != 0) {
                    platformRequest(URLPlatformRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CMIDlet.midletState = 2;
                CMIDlet.theMidlet.destroyApp(true);
            }
            CMIDlet.midletState = 2;
            CMIDlet.theMidlet.destroyApp(true);
        } else if (CEvents.getEvent(IEvents.SOFT_LEFT)) {
            // First left press: gray freeze, then the browser-support notice with select and back.
            freezeApp(FREEZE_FLAG_GRAY_BACKGROUND);
            CAnimation.startAnimation(IHardcoded.TEXT_SCREEN);
            winManager.getLabel(CAnimation.getPoz(IHardcoded.TEXT_SCREEN), 0).changeText(ITxt.BROWSER_SUPPORT_FAULTY + CGame.selLanguage);
            winManager.addSoftButtons(IGfx.BTN_SELECT, IGfx.BTN_BACK);
        }
    }

    public void exitAdvertise() {
    }

    /********************************************************************************************
     * FREEZE APP
     * ----------------------------------------
     * Freeze the current application state. The parameter is a combination of flags:
     *
     * FREEZE_FLAG_GRAY_BACKGROUND: a gray background animation is shown behind the next screen.
     * FREEZE_FLAG_PLAY_ANIMS: animations keep playing and only the non-animation timers are paused.
     * FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS: the events of the current loop are kept for the unfreeze.
     ********************************************************************************************/
    private static int freezeGrayBackgroundSlot = -1; //Slotul care contine backgroundul grayed

    static final int GRAY_COUNT = 1;

    /**
     * Pushes one level of saved state: soft keys, the events of this pass, paint blocking, the
     * animation pause state, the frozen z depth and the paused timers. It then stops animations
     * and timers. Calls nest up to the three slots allocated here, and each call must be matched
     * by exactly one unfreezeApp.
     */
    public static void freezeApp(int freezeFlags) {
        if (pausedAnimations == null) {
            pausedAnimations = new int[3];
            aniAreFrozen = new boolean[3];
            aniBlockedKeys = new int[3];
            aniDynamic = new int[3];
            pausedTimers = new int[3];
            blockedPaintAnimations = new int[3];
            pausedAnimFrozenZ = new int[3];
            freezeSaveIndex = 0;
        }

        winManager.softKeyBar.saveSoftKeys();

        //Mark current event queue for saving.
        if ((freezeFlags & FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS) != 0) {
            // With SAVE_CURRENT_LOOP_EVENTS, the events of this pass are kept so that unfreezeApp
            // can hand them back to the screen underneath.
            CEvents.saveEvents(true);
        } else {
            CEvents.saveEvents(false);
        }

        // Events are cleared after being marked, so the new screen starts with an empty pass.
        CEvents.clearAttachedControls();
        CEvents.clearEvents();
        blockedPaintAnimations[freezeSaveIndex] = CAnimation.aniBlockPaint;

        //Stop animations processing.
        if ((freezeFlags & FREEZE_FLAG_PLAY_ANIMS) == 0) {
            aniAreFrozen[freezeSaveIndex] = true;

            pausedAnimations[freezeSaveIndex] = CAnimation.aniPause;
            // Sets one pause bit per animation; with aniNumber 5 the mask is 31 (binary 11111).
            // The dynamic and key-blocking masks are saved and zeroed, so no frozen animation
            // advances or blocks keys.
            CAnimation.aniPause = (1 << CAnimation.aniNumber) - 1;
            aniDynamic[freezeSaveIndex] = CAnimation.aniDynamic;
            CAnimation.aniDynamic = 0;
            aniBlockedKeys[freezeSaveIndex] = CAnimation.aniBlockKeys;
            CAnimation.aniBlockKeys = 0;
            CAnimation.updateBlockKeys();
        } else {
            aniAreFrozen[freezeSaveIndex] = false;
        }

        // The frozen z depth is saved here and written back by unfreezeApp, then released for the
        // new screen.
        pausedAnimFrozenZ[freezeSaveIndex] = CAnimation.aniFrozenZDepth;
        CAnimation.unfreezeAnimationZ();

        if ((freezeFlags & FREEZE_FLAG_GRAY_BACKGROUND) != 0) {
            // Only one gray backdrop exists at a time. The stack index of the level that added it
            // is kept, so the matching unfreezeApp removes it. Its controls get depths 0, 1 and so
            // on inside an EMPTY_ANIMATION.
            if (freezeGrayBackgroundSlot < 0) {
                CControl[] ctrls = getGraySnapshot(GRAY_COUNT);
                if (ctrls != null && ctrls.length > 0) {
                    int poz = CAnimation.startAnimation(IConstants.EMPTY_ANIMATION);
                    for (int i = 0; i < ctrls.length; i++) {
                        ctrls[i].zDepth = (byte) i;
                        winManager.addToAni(poz, ctrls[i]);
                    }
                    freezeGrayBackgroundSlot = freezeSaveIndex;
                }
            }
        }
        // The set of timers already paused is packed before pausing, so unfreezeApp can restore
        // exactly that set.
        pausedTimers[freezeSaveIndex] = CTimers.getPausedTimersPack();

        //Stop timers processing.
        if ((freezeFlags & FREEZE_FLAG_PLAY_ANIMS) == 0) {
            // PLAY_ANIMS instead leaves the animation timers running.
            CTimers.pauseTimer(CTimers.ALL);
        } else {
            // With PLAY_ANIMS, the animation timers keep running and every other timer is paused.
            CTimers.pauseTimersExceptAnimationTimers();
        }

        // Pushed last, so a failure earlier in this method leaves the stack depth unchanged.
        freezeSaveIndex++;
    }

    /********************************************************************************************
     * UNFREEZE APP
     * ----------------------------------------
     * Unfreezes the previously freezed game state. All preserved values are reinstated.
     ********************************************************************************************/
    public static void unfreezeApp() {
        // A pop with nothing pushed is ignored.
        if (freezeSaveIndex <= 0) {
            return;
        }

        freezeSaveIndex--;

        // The gray backdrop belongs to the level that created it and is removed when that level is
        // popped.
        if (freezeSaveIndex == freezeGrayBackgroundSlot) {
            CAnimation.removeAnimation(IConstants.EMPTY_ANIMATION);
            freezeGrayBackgroundSlot = -1;
        }

        // Current events are discarded and the events saved by freezeApp, if any, are restored.
        CEvents.clearAttachedControls();
        CEvents.clearEvents();
        CEvents.loadSavedEvents();
        CTimers.resumeTimersFromPack(pausedTimers[freezeSaveIndex]);
        CAnimation.aniBlockPaint = (short) blockedPaintAnimations[freezeSaveIndex];
        CAnimation.aniFrozenZDepth = pausedAnimFrozenZ[freezeSaveIndex];

        // Animation masks are restored only when that level actually froze them, that is, when it
        // was pushed without FREEZE_FLAG_PLAY_ANIMS.
        if (aniAreFrozen[freezeSaveIndex]) {
            CAnimation.aniPause = pausedAnimations[freezeSaveIndex];
            CAnimation.aniDynamic = aniDynamic[freezeSaveIndex];
            CAnimation.aniBlockKeys = aniBlockedKeys[freezeSaveIndex];
        }
        // The soft keys saved by freezeApp come back last, after the gray backdrop and the
        // animations are restored.
        winManager.softKeyBar.loadSoftKeys();
    }

    /**
     * The shorter overloads fill in the defaults: return to the current state, no autoclose,
     * background type 0.
     */
    public void transitPopup(byte popupID, int popupText) {
        transitPopup(popupID, popupText, currentState, false, 0);
    }

    public void transitPopup(byte popupID, int popupText, boolean autoclose) {
        transitPopup(popupID, popupText, currentState, autoclose, 0);
    }

    public void transitPopup(byte popupID, int popupText, boolean autoclose, int backgroundType) {
        transitPopup(popupID, popupText, currentState, autoclose, backgroundType);
    }

    public void transitPopup(byte popupID, int popupText, short returnState, boolean autoclose) {
        transitPopup(popupID, popupText, returnState, autoclose, 0);
    }

    /**
     * Saves the shown popup's flags into its slot, then packs the new popup into the next slot.
     * From and return state share one int: state 7 returning to 3 gives 0x00070003. Id, autoclose
     * and background share another: id 2, autoclose, background 5 gives 0x285. The masks keep the
     * low 8 id bits and 6 background bits. executeExit is cleared unless POPUP is already current,
     * so the state underneath is not exited.
     */
    public void transitPopup(byte popupID, int popupText, short returnState, boolean autoclose, int backgroundType) {
        savePopupFlags();
        popupsData[popupIndex + 1] = new int[IConstants.POPUP_FLAGS_LENGTH];
        popupsData[popupIndex + 1][IConstants.POPUP_FLAG_TEXT] = popupText;
        // [1]: from state in the high 16 bits, return state in the low 16 bits
        int popupInfo = 0;
        popupInfo |= ((currentState & 0xFFFF) << 16);
        popupInfo |= (returnState & 0xFFFF);
        popupsData[popupIndex + 1][IConstants.POPUP_FLAG_STATES] = popupInfo;
        // [2]: popup id in bits 8-15, autoclose in bit 7, background type in bits 0-5
        popupInfo = 0;
        popupInfo |= (0xFF00 & (popupID << 8));
        popupInfo |= ((autoclose ? 1 : 0) << 7);
        popupInfo |= (0x3F & backgroundType);
        popupsData[popupIndex + 1][IConstants.POPUP_FLAG_GENERAL] = popupInfo;
        CFlags.popupKeyLeft = -1;
        CFlags.popupKeyRight = -1;
        transitTo(IState.POPUP, IState.LOAD_NONE);
        if (currentState != IState.POPUP) {
            executeExit = false;
        }
    }

    /********************************************************************************************
     * SM_POPUP_SETBUTTONS
     * ----------------------------------------
     * Sets the texts of the left and right popup buttons.
     ********************************************************************************************/
    public void setPopupButtons(int leftTxt, int rightTxt) {
        // transitPopup resets both values to -1, so this must be called after it.
        CFlags.popupKeyLeft = leftTxt;
        CFlags.popupKeyRight = rightTxt;
    }

    /**
     * Three slots of packed popup data, each POPUP_FLAGS_LENGTH ints long; popupIndex picks the
     * popup being shown and transitPopup fills the slot after it.
     */
    public int[][] popupsData = new int[3][];

    /**
     * -1 when no popup data is current; savePopupFlags then does nothing.
     */
    public byte popupIndex = -1;
    /**
     * Level table of the current difficulty, set by playLevel from CGame; rows are CGame's own
     * arrays, so marks written here change CGame's tables. Each row is a level listing its cells
     * as row*6+column, with the start cell first. Visited cells are negated, and -99 stands for a
     * visited cell 0 because -0 equals 0.
     */
    private static int[][] levelDiff;

    /**
     * Unpacks the slot at popupIndex into CFlags, the reverse of the packing in transitPopup and
     * savePopupFlags; 0x00070003 gives from state 7 and return state 3.
     */
    public void setPopupFlags() {
        CFlags.popupText = popupsData[popupIndex][IConstants.POPUP_FLAG_TEXT];

        int popupInfo = popupsData[popupIndex][IConstants.POPUP_FLAG_STATES];
        CFlags.popupFromState = (short) ((popupInfo >> 16) & 0xFFFF);
        CFlags.popupReturnState = (short) (popupInfo & 0xFFFF);
        popupInfo = popupsData[popupIndex][IConstants.POPUP_FLAG_GENERAL];
        CFlags.popupID = (byte) ((popupInfo >> 8) & 0xFF);
        CFlags.popupAutoclose = (1 == ((popupInfo >> 7) & 0x01));
        CFlags.popupBackgroundType = popupInfo & 0x3F;
    }

    /**
     * Writes the CFlags popup fields back into the current slot using the same layout as
     * transitPopup, so a popup opened over another one can later be restored.
     */
    public void savePopupFlags() {
        if (popupIndex < 0) {
            return;
        }
        popupsData[popupIndex] = new int[IConstants.POPUP_FLAGS_LENGTH];
        popupsData[popupIndex][IConstants.POPUP_FLAG_TEXT] = CFlags.popupText;
        int popupInfo = 0;
        popupInfo |= ((CFlags.popupFromState & 0xFFFF) << 16);
        popupInfo |= (CFlags.popupReturnState & 0xFFFF);
        popupsData[popupIndex][IConstants.POPUP_FLAG_STATES] = popupInfo;
        popupInfo = 0;
        popupInfo |= (0xFF00 & (CFlags.popupID << 8));
        popupInfo |= ((CFlags.popupAutoclose ? 1 : 0) << 7);
        popupInfo |= (0x3F & CFlags.popupBackgroundType);
        popupsData[popupIndex][IConstants.POPUP_FLAG_GENERAL] = popupInfo;
    }

    /********************************************************************************************
     * TRANSIT TO PAUSE SCREEN
     * ----------------------------------------
     * Makes the transition from the current state to the pause state.
     ********************************************************************************************/
    public void transitPauseApp() {
        // The return state is stored for doPauseApp.
        CFlags.pauseAppReturnState = currentState;
        transitTo(IState.PAUSE_APP, IState.LOAD_NONE);

        executeExit = false; //Pretinde ca switch la state-ul nou, fara exit de la state-ul actual.
    }

    public void transitQuickMenu() {
        // Resets the quick menu index and remembers the state to return to. It sets inQuickMenu so
        // that playLevel restores the board on return.
        CFlags.quickMenuIDX = 0;
        CFlags.quickMenuReturnState = currentState;
        inQuickMenu = true;
        transitTo(IState.QUICK_MENU, IState.LOAD_WAIT);

        executeExit = false; //Pretinde ca switch la state-ul nou, fara exit de la state-ul actual.
    }

    public void transitQuickMenuWithSave() {
        // Salvez progresul.
        saveProgress();
        transitQuickMenu();
    }

    /********************************************************************************************
     * SM_GET_MAIN_STATE
     * ----------------------------------------
     * When a popup or other transitory state is the current state this function returns
     * the underlying state.
     ********************************************************************************************/
    public short getMainState(short state) {
        // A pending change to any state other than POPUP already counts as the main state. Loading
        // resolves to its destination and a popup to the state that opened it, so LOAD_WAIT
        // heading to GAME gives GAME.
        if (CEvents.getEvent(IEvents.CHANGE_STATE) == true) {
            if (nextState != IState.POPUP) {
                state = nextState;
            }
        }

        if (state == IState.LOAD_WAIT) {
            state = transitDestination;
        }
        if (state == IState.POPUP) {
            state = CFlags.popupFromState;
        }
        return state;
    }

    /********************************************************************************************
     * SM_GET_INTERRUPT_RETURN_STATE
     * ----------------------------------------
     * This function takes current state and returns where current state/event should resume:
     * 0 for the quick menu, 1 for the pause screen, -1 for none.
     ********************************************************************************************/
    public int getInterruptReturnState() {
        // Maps the underlying state to the interrupt response: the game goes to the quick menu,
        // menu-type screens to the pause popup, and loading, flipping, quick menu, pause and
        // unknown states to none.
        int state = getMainState(currentState);
        switch (state) {
            case IState.LOAD_AMA:
            case IState.QUICK_MENU:
            case IState.FLIP_SCREEN:
            case IState.PAUSE_APP:
                return IConstants.INT_NO_STATE;
            case IState.SOUND_AMA:
            case IState.MAIN_MENU:
            case IState.ADVERTISE:
            case IState.HELP:
            case IState.CREDITS:
            case IState.FEATURES_MENU:
                return IConstants.INT_PAUSE_POPUP;
            case IState.GAME:
                return IConstants.INT_QUICK_MENU;
            default:
                return IConstants.INT_NO_STATE;
        }
    }

    public boolean isQuickMenuEnabled() {
        // True only while the underlying state is GAME.
        return (getInterruptReturnState() == IConstants.INT_QUICK_MENU);
    }

    public static CControl[] getGraySnapshot(int imgCount) {
        // Builds the gray backdrop for freezeApp: a single black full-screen rectangle drawn with
        // gray fill.
        CColorRect clr = new CColorRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT, IColor.BLACK);
        clr.setFillType(CColorRect.FILL_GRAY);
        return new CControl[]{clr};
    }

    /********************************************************************************************
     * SM_SAVE_PROGRESS
     * ----------------------------------------
     * Saves the progress to resume it after a program is resumed.
     ********************************************************************************************/
    public void saveProgress() {
        saveProgress(currentState);
    }

    public void saveProgress(short state) {
        if (state == IState.POPUP) {
            state = CFlags.popupFromState;
        }
        // Saves all RMS records, whichever state is passed in.
        CRMSManager.saveRecords();
    }

    public void resumeProgress(short state) {
    }

    /********************************************************************************************
     * SM_USE_NAVIGATE_KEYS
     * ----------------------------------------
     * Sets if navigation keys should be used. Returns TRUE by default.
     ********************************************************************************************/
    public boolean useNavigateKeys() {
        return true;
    }

    /** Triggers the platformRequest method of the MIDlet too.
     */
    public static void platformRequest(String URL) {
        // Asks the platform to handle the URL. Any failure, including ConnectionNotFoundException
        // when the device cannot handle it, is printed and not passed on to the caller.
        try {
            CMIDlet.theMidlet.platformRequest(URL);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        } catch (Throwable ex1) {
            ex1.printStackTrace();
        }
    }

    public void entryMrc() {
    }

    public void doMrc() {
    }

    /**
     * Builds the level of the given difficulty on the 36-sprite board at animation poz. A fresh
     * start undoes all visited marks and places the player on the first cell. A return from the
     * quick menu keeps the marks and restores the current cell so it is drawn. Then it starts
     * idle, win or lose animations, paints, clears inQuickMenu and records the level as that
     * difficulty's saved progress.
     */
    public static void playLevel(byte poz, int level, int difficulty) {
        move = -1;
        startLevel = true;
        CAnimation.removeAnimation(IHardcoded.IDLE);
        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
        winManager.removeSoftButtons();
        winManager.addSoftButtons(IGfx.NONE, IGfx.BTN_BACK_MAIN_MENU);

        // Difficulty 0, 1 or 2 selects the easy, medium or hard table; any other value keeps the
        // previous table.
        switch (difficulty) {
            case 0:
                levelDiff = CGame.easyLevels;
                break;
            case 1:
                levelDiff = CGame.mediumLevels;
                break;
            case 2:
                levelDiff = CGame.hardLevels;
                break;
            default:
                break;
        }

        // An out-of-range level changes nothing beyond the resets above.
        if (level < levelDiff.length) {

            // All 36 board sprites are hidden first, so cells from the previous level do not stay
            // on screen.
            for (int i = 0; i < 36; i++) {
                winManager.getSprite(poz, i).setVisible(false);
            }

            for (int i = 0; i < levelDiff[level].length; i++) {
                // Fresh start: visited marks are undone, with -99 and 99 becoming 0 and other
                // negatives their absolute value. These lines index by CGame.level rather than
                // level, so the two must be equal.
                if (!inQuickMenu) {
                    if (levelDiff[CGame.level][i] == -99 || levelDiff[CGame.level][i] == 99) {
                        levelDiff[CGame.level][i] = 0;
                    }
                    if (levelDiff[CGame.level][i] < 0) {
                        levelDiff[CGame.level][i] = Math.abs(levelDiff[CGame.level][i]);
                    }
                } else {
                    if (levelDiff[level][0] < 0) {
                        System.out.println("muie steaua");
                    } else if (CGame.currentPositionInLevel != levelDiff[level][0]) {
                        winManager.getSprite(poz, levelDiff[level][0]).setVisible(false);
                    } else {
                        winManager.getSprite(poz, levelDiff[level][0]).changeSprite(IGfx.CERCURI_GAME_SPRITE_2, true);
                    }
                    // The current cell is made unvisited again so it is drawn; cell 0 is matched
                    // through its -99 mark.
                    if (Math.abs(levelDiff[CGame.level][i]) == Math.abs(CGame.currentPositionInLevel) || (CGame.currentPositionInLevel == 0 && levelDiff[CGame.level][i] == -99)) {
                        levelDiff[CGame.level][i] = Math.abs(levelDiff[CGame.level][i]);
                        if (levelDiff[level][i] == 99) {
                            levelDiff[level][i] = 0;
                        }
                    }
                }
                // Every unvisited cell is shown with the plain circle sprite.
                if (levelDiff[level][i] >= 0) {
                    winManager.getSprite(poz, levelDiff[level][i]).setVisible(true);
                    winManager.getSprite(poz, levelDiff[level][i]).changeSprite(IGfx.CERCURI_GAME_SPRITE_1, true);
                }
            }

            // Fresh start: the first cell becomes current and gets the second sprite, and the last
            // key is cleared so that no direction is refused.
            if (!inQuickMenu) {
                winManager.getSprite(poz, levelDiff[level][0]).changeSprite(IGfx.CERCURI_GAME_SPRITE_2, true);
                CGame.currentPositionInLevel = levelDiff[level][0];
                lastKeyPressedInGame = IConstants.KEY_NONE;
            }
            // Returning while on cell 0 with the start marked -99, the start is reset to 0 and
            // shown with the second sprite.
            if (inQuickMenu && level < levelDiff[level].length && CGame.currentPositionInLevel == 0 && levelDiff[level][0] == -99) {
                levelDiff[CGame.level][0] = 0;
                winManager.getSprite(poz, levelDiff[level][0]).setVisible(true);
                winManager.getSprite(poz, levelDiff[level][0]).changeSprite(IGfx.CERCURI_GAME_SPRITE_2, true);
            }
            // These checks mark the current cell visited through nextMove. An open level shows an
            // idle animation, facing the last move when play returns from the quick menu.
            if (!loseLevel(CGame.level) && !finishLevel(CGame.level)) {
                if (inQuickMenu) {
                    switch (lastKeyPressedInGame) {
                        case IConstants.KEY_RIGHT:
                            CAnimation.startAnimation(IHardcoded.IDLE_RIGHT, 0, 0);
                            break;
                        case IConstants.KEY_LEFT:
                            CAnimation.startAnimation(IHardcoded.IDLE_LEFT, 0, 0);
                            break;
                        case IConstants.KEY_DOWN:
                            CAnimation.startAnimation(IHardcoded.IDLE, 0, 0);
                            break;
                        case IConstants.KEY_UP:
                            CAnimation.startAnimation(IHardcoded.IDLE_UP, 0, 0);
                            break;
                        default:
                            CAnimation.startAnimation(IHardcoded.IDLE, 0, 0);
                            break;
                    }
                } else {
                    CAnimation.startAnimation(IHardcoded.IDLE, 0, 0);
                }
            } else {
                if (loseLevel(CGame.level) && CAnimation.isStarted(IHardcoded.LOSE_LEVEL) != true) {
                    winManager.removeSoftButtons();

                    if (loseLevel(CGame.level) && CAnimation.isFinished(lastAnimation) == true) {
                        CSoundEngine.Play(ISnd.FAIL_AMR, CSoundEngine.TYPE_AMR, CSoundEngine.PLAY_OVER, 1);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.startAnimation(IHardcoded.LOSE_LEVEL);
                    }
                }
                if (finishLevel(CGame.level) && CAnimation.isStarted(IHardcoded.WIN_LEVEL) != true) {
                    winManager.removeSoftButtons();

                    if (finishLevel(CGame.level) && CAnimation.isFinished(lastAnimation) == true) {
                        CSoundEngine.Play(ISnd.WIN_AMR, CSoundEngine.TYPE_AMR, CSoundEngine.PLAY_OVER, 1);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.startAnimation(IHardcoded.WIN_LEVEL);
                        CAnimation.startAnimation(IHardcoded.WIN_LAUGH);
                    }
                }
            }
            CWindowManager.needsRepaint = true;
            winManager.gamePaint(null);
            winManager.flushGraphics();
            inQuickMenu = false;

            // Saved progress for the difficulty is the level just built, so resuming from the
            // difficulty menu reopens it.
            CGame.P_GAME_DIFF = CGame.currentDiff;
            switch (CGame.currentDiff) {
                case 0:
                    CGame.P_INFO_EASY = CGame.level;
                    break;
                case 1:
                    CGame.P_INFO_MEDIUM = CGame.level;
                    break;
                case 2:
                    CGame.P_INFO_HARD = CGame.level;
                    break;
                default:
                    break;
            }
        }
    }

    // Finds the next cell of the 6x6 grid reachable from poz in the given direction
    // and marks poz as visited (negated, or -99 for cell 0).
    public static int nextMove(int level, int poz, int direction) {
        // poz is split into row and column; 14 gives row 2, column 2. The search walks outward
        // along that row or column and takes the first cell still listed non-negatively, jumping
        // over visited cells. The direction opposite lastKeyPressedInGame is never searched and
        // yields -1. From 14 moving right, with 15 visited (-15) and 17 listed, the result is 17.
        int target = -1;
        int line = poz / 6;
        int column = poz % 6;
        switch (direction) {
            case IConstants.KEY_RIGHT:
                if (lastKeyPressedInGame != IConstants.KEY_LEFT) {
                    for (int i = column + 1; i < 6; i++) {
                        for (int j = 0; j < levelDiff[level].length; j++) {
                            if (levelDiff[level][j] == line * 6 + i && levelDiff[level][j] != poz) {
                                target = levelDiff[level][j];
                                break;
                            }
                        }
                        if (target != -1) {
                            break;
                        }
                    }
                }
                break;
            case IConstants.KEY_LEFT:
                if (lastKeyPressedInGame != IConstants.KEY_RIGHT) {
                    for (int i = column - 1; i >= 0; i--) {
                        for (int j = 0; j < levelDiff[level].length; j++) {
                            if (levelDiff[level][j] == line * 6 + i && levelDiff[level][j] != poz) {
                                target = levelDiff[level][j];
                                break;
                            }
                        }
                        if (target != -1) {
                            break;
                        }
                    }
                }
                break;
            case IConstants.KEY_DOWN:
                if (lastKeyPressedInGame != IConstants.KEY_UP) {
                    for (int i = line + 1; i < 6; i++) {
                        for (int j = 0; j < levelDiff[level].length; j++) {
                            if (levelDiff[level][j] == 6 * i + column && levelDiff[level][j] != poz) {
                                target = levelDiff[level][j];
                                break;
                            }
                        }
                        if (target != -1) {
                            break;
                        }
                    }
                }
                break;
            case IConstants.KEY_UP:
                if (lastKeyPressedInGame != IConstants.KEY_DOWN) {
                    for (int i = line - 1; i >= 0; i--) {
                        for (int j = 0; j < levelDiff[level].length; j++) {
                            if (levelDiff[level][j] == 6 * i + column && levelDiff[level][j] != poz) {
                                target = levelDiff[level][j];
                                break;
                            }
                        }
                        if (target != -1) {
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The mark is applied even when the search failed. Negating 0 would leave the cell
        // unvisited, so cell 0 gets -99 instead.
        for (int i = 0; i < levelDiff[level].length; i++) {
            if (levelDiff[level][i] == poz) {
                if (levelDiff[level][i] == 0) {
                    levelDiff[level][i] = -99;
                } else {
                    levelDiff[level][i] = -levelDiff[level][i];
                }
            }
        }
        return target;
    }

    /**
     * True when the level is not lost and no entry is non-negative, that is, when every cell has
     * been visited. A call also marks the current cell, through loseLevel.
     */
    public static boolean finishLevel(int level) {
        if (loseLevel(level)) {
            return false;
        }
        boolean finished = true;
        int unvisitedCount = 0;
        for (int k = 0; k < levelDiff[level].length; k++) {
            if (levelDiff[level][k] >= 0) {
                unvisitedCount++;
            }
        }
        if (unvisitedCount > 0) {
            finished = false;
        }
        return finished;
    }

    /**
     * Lost when cells remain unvisited but nextMove finds no target in any direction, or when cell
     * 0 is the only unvisited cell and the player stands on it. The count is taken before the four
     * nextMove calls, which negate the current cell, so the first call after arriving still counts
     * that cell and later calls do not.
     */
    public static boolean loseLevel(int level) {
        boolean lost = false;
        boolean firstPos = false;
        int unvisitedCount = 0;

        for (int k = 0; k < levelDiff[level].length; k++) {
            if (levelDiff[level][k] >= 0) {
                unvisitedCount++;
            }
            if (levelDiff[level][k] == 0) {
                firstPos = true;
            }
        }
        if (unvisitedCount > 0 && nextMove(level, CGame.currentPositionInLevel, IConstants.KEY_RIGHT) == -1 && nextMove(level, CGame.currentPositionInLevel, IConstants.KEY_LEFT) == -1 && nextMove(level, CGame.currentPositionInLevel, IConstants.KEY_UP) == -1 && nextMove(level, CGame.currentPositionInLevel, IConstants.KEY_DOWN) == -1) {
            lost = true;
        }
        if (firstPos && unvisitedCount == 1 && CGame.currentPositionInLevel == 0) {
            lost = true;
        }

        return lost;
    }

    /**
     * Tries a downward move. On success the old path animation is replaced by the move sound, the
     * dispersion start and a vertical path animation, the old cell's sprite is hidden and the
     * target becomes current. A refused move in an open level shows WRONG_DOWN, blocks the loop
     * thread for 500 ms, then restores the idle animation for the last direction.
     */
    public void moveDown() {
        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC_BEGIN);
        move = nextMove(CGame.level, CGame.currentPositionInLevel, IConstants.KEY_DOWN);
        if (lastKeyPressedInGame != IConstants.KEY_UP && move != -1) {
            CAnimation.removeAnimation(lastAnimation);
            CSoundEngine.Play(ISnd.MOVE_AMR, CSoundEngine.TYPE_AMR, CSoundEngine.PLAY_OVER, 1);
            CAnimation.startAnimation(IHardcoded.DISPERSIE_CERC_BEGIN);
            // Rows travelled pick the path animation: from 8 down to 26 is 18/6 = 3 rows, so
            // UP_DOWN_1 + 2.
            lastAnimation = (byte) (IHardcoded.UP_DOWN_1 + Math.abs(move - CGame.currentPositionInLevel) / 6 - 1);
            CAnimation.startAnimation(lastAnimation);
            lastKeyPressedInGame = IConstants.KEY_DOWN;
            winManager.getSprite((byte) CAnimation.getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).setVisible(false);
            CGame.currentPositionInLevel = move;
            // Arriving at cell 0 marks it -99 at once, because negation cannot mark 0.
            if (CGame.currentPositionInLevel == 0) {
                for (int i = 0; i < levelDiff[CGame.level].length; i++) {
                    if (levelDiff[CGame.level][i] == 0) {
                        levelDiff[CGame.level][i] = -99;
                    }
                }
            }
            inQuickMenu = false;
            winManager.gamePaint(null);
            winManager.flushGraphics();
        } else {
            if (!finishLevel(CGame.level) && !loseLevel(CGame.level)) {
                if (lastKeyPressedInGame == IConstants.KEY_UP || move == -1) {
                    CAnimation.removeAnimation(lastAnimation);
                    CAnimation.removeAnimation(IHardcoded.IDLE);
                    CAnimation.removeAnimation(IHardcoded.IDLE_UP);
                    CAnimation.removeAnimation(IHardcoded.IDLE_LEFT);
                    CAnimation.removeAnimation(IHardcoded.IDLE_RIGHT);

                    CAnimation.startAnimation(IHardcoded.WRONG_DOWN);
                }

                winManager.gamePaint(null);
                winManager.flushGraphics();
                try {
                    // The whole loop thread sleeps here, so no events, timers or painting run for
                    // half a second.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                CAnimation.removeAnimation(lastAnimation);
                CAnimation.removeAnimation(IHardcoded.WRONG_DOWN);
                if (lastKeyPressedInGame == IConstants.KEY_LEFT) {
                    CAnimation.startAnimation(IHardcoded.IDLE_LEFT, 0, 0);
                } else if (lastKeyPressedInGame == IConstants.KEY_RIGHT) {
                    CAnimation.startAnimation(IHardcoded.IDLE_RIGHT, 0, 0);
                } else if (lastKeyPressedInGame == IConstants.KEY_UP) {
                    CAnimation.startAnimation(IHardcoded.IDLE_UP, 0, 0);
                } else if (lastKeyPressedInGame == IConstants.KEY_DOWN) {
                    CAnimation.startAnimation(IHardcoded.IDLE, 0, 0);
                }
            }
        }

        // startLevel survives only failed moves from a freshly started level; any successful move
        // clears it.
        if (startLevel && move == -1) {
            startLevel = true;
        } else {
            startLevel = false;
        }
        CWindowManager.needsRepaint = true;
        winManager.gamePaint(null);
        winManager.flushGraphics();
    }

    /**
     * Mirror of moveDown for the up direction, using DOWN_UP_1 path animations and WRONG_UP.
     */
    public void moveUp() {
        System.out.println("moveUp");
        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC_BEGIN);
        move = nextMove(CGame.level, CGame.currentPositionInLevel, IConstants.KEY_UP);
        if (lastKeyPressedInGame != IConstants.KEY_DOWN && move != -1) {
            CAnimation.removeAnimation(lastAnimation);
            CSoundEngine.Play(ISnd.MOVE_AMR, CSoundEngine.TYPE_AMR, CSoundEngine.PLAY_OVER, 1);
            CAnimation.startAnimation(IHardcoded.DISPERSIE_CERC_BEGIN);
            lastAnimation = (byte) (IHardcoded.DOWN_UP_1 + Math.abs(move - CGame.currentPositionInLevel) / 6 - 1);
            CAnimation.startAnimation(lastAnimation);
            lastKeyPressedInGame = IConstants.KEY_UP;
            winManager.getSprite((byte) CAnimation.getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).setVisible(false);
            CGame.currentPositionInLevel = move;
            if (CGame.currentPositionInLevel == 0) {
                for (int i = 0; i < levelDiff[CGame.level].length; i++) {
                    if (levelDiff[CGame.level][i] == 0) {
                        levelDiff[CGame.level][i] = -99;
                    }
                }
            }
            inQuickMenu = false;
            winManager.gamePaint(null);
            winManager.flushGraphics();
        } else {
            if (!finishLevel(CGame.level) && !loseLevel(CGame.level)) {
                if (lastKeyPressedInGame == IConstants.KEY_DOWN || move == -1) {
                    CAnimation.removeAnimation(lastAnimation);
                    CAnimation.removeAnimation(IHardcoded.IDLE);
                    CAnimation.removeAnimation(IHardcoded.IDLE_UP);
                    CAnimation.removeAnimation(IHardcoded.IDLE_LEFT);
                    CAnimation.removeAnimation(IHardcoded.IDLE_RIGHT);
                    CAnimation.startAnimation(IHardcoded.WRONG_UP);
                }
                winManager.gamePaint(null);
                winManager.flushGraphics();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                CAnimation.removeAnimation(lastAnimation);
                CAnimation.removeAnimation(IHardcoded.WRONG_UP);
                if (lastKeyPressedInGame == IConstants.KEY_LEFT) {
                    CAnimation.startAnimation(IHardcoded.IDLE_LEFT, 0, 0);
                } else if (lastKeyPressedInGame == IConstants.KEY_RIGHT) {
                    CAnimation.startAnimation(IHardcoded.IDLE_RIGHT, 0, 0);
                } else if (lastKeyPressedInGame == IConstants.KEY_UP) {
                    CAnimation.startAnimation(IHardcoded.IDLE_UP, 0, 0);
                } else if (lastKeyPressedInGame == IConstants.KEY_DOWN) {
                    CAnimation.startAnimation(IHardcoded.IDLE, 0, 0);
                }
            }
        }
        if (startLevel && move == -1) {
            startLevel = true;
        } else {
            startLevel = false;
        }
        CWindowManager.needsRepaint = true;
        winManager.gamePaint(null);
        winManager.flushGraphics();
    }

    /**
     * Horizontal mirror of moveDown: the path animation is RIGHT_LEFT_1 plus columns travelled
     * minus one, so moving from 17 to 14 gives RIGHT_LEFT_1 + 2; a refusal shows WRONG_LEFT.
     */
    public void moveLeft() {
        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC_BEGIN);
        move = nextMove(CGame.level, CGame.currentPositionInLevel, IConstants.KEY_LEFT);
        if (lastKeyPressedInGame != IConstants.KEY_RIGHT && move != -1) {
            CAnimation.removeAnimation(lastAnimation);
            CSoundEngine.Play(ISnd.MOVE_AMR, CSoundEngine.TYPE_AMR, CSoundEngine.PLAY_OVER, 1);
            CAnimation.startAnimation(IHardcoded.DISPERSIE_CERC_BEGIN);
            lastAnimation = (byte) (IHardcoded.RIGHT_LEFT_1 + Math.abs(move - CGame.currentPositionInLevel) - 1);
            CAnimation.startAnimation(lastAnimation);
            lastKeyPressedInGame = IConstants.KEY_LEFT;
            winManager.getSprite((byte) CAnimation.getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).setVisible(false);
            CGame.currentPositionInLevel = move;
            if (CGame.currentPositionInLevel == 0) {
                for (int i = 0; i < levelDiff[CGame.level].length; i++) {
                    if (levelDiff[CGame.level][i] == 0) {
                        levelDiff[CGame.level][i] = -99;
                    }
                }
            }
            inQuickMenu = false;
            winManager.gamePaint(null);
            winManager.flushGraphics();
        } else {
            if (!finishLevel(CGame.level) && !loseLevel(CGame.level)) {
                if (lastKeyPressedInGame == IConstants.KEY_RIGHT || move == -1) {
                    CAnimation.removeAnimation(lastAnimation);
                    CAnimation.removeAnimation(IHardcoded.IDLE);
                    CAnimation.removeAnimation(IHardcoded.IDLE_UP);
                    CAnimation.removeAnimation(IHardcoded.IDLE_LEFT);
                    CAnimation.removeAnimation(IHardcoded.IDLE_RIGHT);
                    CAnimation.startAnimation(IHardcoded.WRONG_LEFT);
                    winManager.gamePaint(null);
                    winManager.flushGraphics();
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                CAnimation.removeAnimation(lastAnimation);
                CAnimation.removeAnimation(IHardcoded.WRONG_LEFT);
                if (lastKeyPressedInGame == IConstants.KEY_LEFT) {
                    CAnimation.startAnimation(IHardcoded.IDLE_LEFT, 0, 0);
                } else if (lastKeyPressedInGame == IConstants.KEY_RIGHT) {
                    CAnimation.startAnimation(IHardcoded.IDLE_RIGHT, 0, 0);
                } else if (lastKeyPressedInGame == IConstants.KEY_UP) {
                    CAnimation.startAnimation(IHardcoded.IDLE_UP, 0, 0);
                } else if (lastKeyPressedInGame == IConstants.KEY_DOWN) {
                    CAnimation.startAnimation(IHardcoded.IDLE, 0, 0);
                }
                winManager.gamePaint(null);
                winManager.flushGraphics();
            }
        }
        if (startLevel && move == -1) {
            startLevel = true;
        } else {
            startLevel = false;
        }
        CWindowManager.needsRepaint = true;
        winManager.gamePaint(null);
        winManager.flushGraphics();
    }

    /**
     * Same pattern for the right, using LEFT_RIGHT_1 and WRONG_RIGHT; a successful move here
     * paints only in the common paint at the end.
     */
    public void moveRight() {
        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC);
        CAnimation.removeAnimation(IHardcoded.DISPERSIE_CERC_BEGIN);
        move = nextMove(CGame.level, CGame.currentPositionInLevel, IConstants.KEY_RIGHT);
        if (lastKeyPressedInGame != IConstants.KEY_LEFT && move != -1) {
            CAnimation.removeAnimation(lastAnimation);
            CSoundEngine.Play(ISnd.MOVE_AMR, CSoundEngine.TYPE_AMR, CSoundEngine.PLAY_OVER, 1);
            CAnimation.startAnimation(IHardcoded.DISPERSIE_CERC_BEGIN);

            lastAnimation = (byte) (IHardcoded.LEFT_RIGHT_1 + Math.abs(move - CGame.currentPositionInLevel) - 1);
            CAnimation.startAnimation(lastAnimation);
            lastKeyPressedInGame = IConstants.KEY_RIGHT;
            winManager.getSprite((byte) CAnimation.getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).setVisible(false);
            CGame.currentPositionInLevel = move;
            if (CGame.currentPositionInLevel == 0) {
                for (int i = 0; i < levelDiff[CGame.level].length; i++) {
                    if (levelDiff[CGame.level][i] == 0) {
                        levelDiff[CGame.level][i] = -99;
                    }
                }
            }
            inQuickMenu = false;
        } else {
            if (!finishLevel(CGame.level) && !loseLevel(CGame.level)) {
                if (lastKeyPressedInGame == IConstants.KEY_LEFT || move == -1) {
                    CAnimation.removeAnimation(lastAnimation);
                    CAnimation.removeAnimation(IHardcoded.IDLE);
                    CAnimation.removeAnimation(IHardcoded.IDLE_UP);
                    CAnimation.removeAnimation(IHardcoded.IDLE_LEFT);
                    CAnimation.removeAnimation(IHardcoded.IDLE_RIGHT);
                    CAnimation.startAnimation(IHardcoded.WRONG_RIGHT);
                    winManager.gamePaint(null);
                    winManager.flushGraphics();
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                CAnimation.removeAnimation(IHardcoded.WRONG_RIGHT);
                CAnimation.removeAnimation(lastAnimation);
                if (lastKeyPressedInGame == IConstants.KEY_LEFT) {
                    CAnimation.startAnimation(IHardcoded.IDLE_LEFT, 0, 0);
                } else if (lastKeyPressedInGame == IConstants.KEY_RIGHT) {
                    CAnimation.startAnimation(IHardcoded.IDLE_RIGHT, 0, 0);
                } else if (lastKeyPressedInGame == IConstants.KEY_UP) {
                    CAnimation.startAnimation(IHardcoded.IDLE_UP, 0, 0);
                } else if (lastKeyPressedInGame == IConstants.KEY_DOWN) {
                    CAnimation.startAnimation(IHardcoded.IDLE, 0, 0);
                }
            }
        }
        if (startLevel && move == -1) {
            startLevel = true;
        } else {
            startLevel = false;
        }
        CWindowManager.needsRepaint = true;
        winManager.gamePaint(null);
        winManager.flushGraphics();
    }

    /**
     * Labels 0 to 3 of animation slot 0 receive the four language names, counted up from LANG_EN,
     * and the current language's sprite is highlighted.
     */
    public void entryLanguageSel() {
        int poz = CAnimation.startAnimation(IHardcoded.LANGUAGE_SEL);
        for (int i = 0; i < 4; i++) {
            winManager.getLabel(0, i).changeText(ITxt.LANG_EN + i);
        }
        winManager.getSprite(poz, CGame.selLanguage).changeSprite(IGfx.MAIN_MENU_TILE_SELECTED, true);
        winManager.addSoftButtons(IGfx.BTN_SELECT, IGfx.NONE);
        winManager.softKeyBar.setVisible(true);
    }

    /**
     * The left soft key, or a tap on the highlighted language, confirms the choice. Devices with
     * sound get the sound question; others go straight to the splash with sounds off.
     */
    public void doLanguageSel() {
        if (CEvents.getEvent(IEvents.SOFT_LEFT)) {
            if (CMIDlet.hasSound) {
                transitTo(IState.SOUND_AMA, IState.LOAD_WAIT);
            } else {
                CSoundEngine.soundMode = CSoundEngine.MODE_NO_SOUNDS;
                transitTo(IState.SPLASH, IState.LOAD_WAIT);
            }
        }

        if (CEvents.getEvent(IEvents.POINTER_PRESSED)) {
            int[] locationsList = CEvents.getEventValues(IEvents.POINTER_PRESSED);
            for (int i = 0; i < locationsList.length; i++) {
                int x = locationsList[i] >> 16;
                int y = locationsList[i] & 0xFFFF;

                for (int j = 0; j < 4; j++) {
                    if (winManager.getSprite(0, j).bounds.containsPoint(x, y)) {
                        // A tap on another language only moves the highlight; a second tap on it
                        // confirms.
                        if (j == CGame.selLanguage) {
                            if (CMIDlet.hasSound) {
                                transitTo(IState.SOUND_AMA, IState.LOAD_WAIT);
                            } else {
                                CSoundEngine.soundMode = CSoundEngine.MODE_NO_SOUNDS;
                                transitTo(IState.SPLASH, IState.LOAD_WAIT);
                            }
                        } else {
                            winManager.getSprite(0, CGame.selLanguage).changeSprite(IGfx.MAIN_MENU_TILE, true);
                            CGame.selLanguage = j;
                            winManager.getSprite(0, CGame.selLanguage).changeSprite(IGfx.MAIN_MENU_TILE_SELECTED, true);
                        }
                    }
                }
            }
        }

        if (CEvents.getEvent(IEvents.KEY_PRESSED)) {
            if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_UP)) {
                winManager.getSprite(0, CGame.selLanguage).changeSprite(IGfx.MAIN_MENU_TILE, true);
                CGame.selLanguage--;
                // Up and down move the highlight and wrap around within 0 to 3.
                if (CGame.selLanguage < 0) {
                    CGame.selLanguage = 3;
                }
                winManager.getSprite(0, CGame.selLanguage).changeSprite(IGfx.MAIN_MENU_TILE_SELECTED, true);
            }
            if (CEvents.getEvent(IEvents.KEY_PRESSED, IConstants.KEY_DOWN)) {
                winManager.getSprite(0, CGame.selLanguage).changeSprite(IGfx.MAIN_MENU_TILE, true);
                CGame.selLanguage++;
                if (CGame.selLanguage > 3) {
                    CGame.selLanguage = 0;
                }
                winManager.getSprite(0, CGame.selLanguage).changeSprite(IGfx.MAIN_MENU_TILE_SELECTED, true);
            }
        }
    }
}
