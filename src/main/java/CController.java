import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class CController extends CFSM implements Runnable {
    static CWindowManager winManager = null;
    private static CController instance = null;
    public static long updateTime;
    public static byte lastKeyPressedInGame = -5;
    static byte lastAnimation = -1;
    public static int move = -1;
    private static boolean startLevel = false;
    public static boolean inQuickMenu = false;
    private static int circleHeight = 0;
    private static byte typePopup = 1;
    // index of the ad currently shown in the advertise screen
    private static byte nbIGA = 0;
    int pressedX = 0;
    int pressedY = 0;
    int draggedX = 0;
    int draggedY = 0;
    int releasedX = 0;
    int releasedY = 0;
    private static final int GC_MAX_LIMIT = 50000;
    public static byte screenState = -1;
    public static int updateTimer = -1;
    public static boolean loadFinished;
    private static final int FREEZE_FLAG_NONE = 0;
    private static final int FREEZE_FLAG_GRAY_BACKGROUND = 1;
    private static final int FREEZE_FLAG_PLAY_ANIMS = 2;
    private static final int FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS = 4;
    private static int[] pausedAnimations;
    private static int[] aniBlockedKeys;
    private static int[] aniDynamic;
    private static boolean[] aniAreFrozen;
    private static int[] pausedTimers;
    private static int[] blockedPaintAnimations;
    private static int[] pausedAnimFrozenZ;
    private static int freezeSaveIndex;

    public static CController getInstance() {
        if (instance == null) {
            instance = new CController();
        }
        return instance;
    }

    private CController() {
        winManager = CMIDlet.winManager;
        transitTo((short) 16, (short) 2);
    }

    public void run() {
        updateTime = System.currentTimeMillis();
        // Runs until midletState becomes 2, then destroys the app. Each pass handles resize,
        // timers, input, the state machine and the repaint.
        while (CMIDlet.midletState != 2) {
            try {
                Thread.yield();
                int canvasWidth = ((Displayable) winManager).getWidth();
                int canvasHeight = ((Displayable) winManager).getHeight();
                // When the canvas size differs from the real screen, the current state is saved
                // and the flip-screen state 11 is entered. Its exit action is skipped, so the
                // screen can be restored when event 22 arrives.
                if (!CWindowManager.paused && canvasWidth != CMIDlet.REAL_SCREEN_WIDTH && canvasHeight != CMIDlet.REAL_SCREEN_HEIGHT && getCurrentState() != 11 && getCurrentState() != 0 && getCurrentState() != 2) {
                    CFlags.flipScreenReturnState = currentState;
                    transitTo((short) 11, (short) 1);
                    executeExit = false;
                } else if (CWindowManager.paused == false && canvasWidth == CMIDlet.REAL_SCREEN_WIDTH && canvasHeight == CMIDlet.REAL_SCREEN_HEIGHT && getCurrentState() == 11) {
                    CEvents.setEvent(22);
                }
                updateTime = System.currentTimeMillis();
                // While paused the loop only spins, and no timers or events are processed.
                if (CWindowManager.paused) {
                    continue;
                }
                CWindowManager.setTrackballEvents(updateTime);
                if (CEvents.hasEventsInExternalQueue()) {
                    CEvents.moveExternalEventsToMainEventQueue();
                }

                CTimers.runTimers();
                // The value -128 means no pending drag. It is reset after each use, so a drag
                // produces at most one event per pass.
                if (CWindowManager.pointerDraggedLocation != -128) {
                    if (!CWindowManager.blockKeys) {
                        CEvents.setEvent(4, CWindowManager.pointerDraggedLocation);
                    }
                    CWindowManager.pointerDraggedLocation = -128;
                }
                processSpecialEvents();
                CSoundEngine.run();

                if (CEvents.getEvent() || processDo == true) {
                    if (!CEvents.getEvent(6)) {
                        if (CAnimation.aniDynamic != 0) {
                            CAnimation.continueAnimations();
                        }
                        if (CEvents.hasEventsInQueue()) {
                            CEvents.processEventQueue();
                        }
                        doAction();
                        if (CFlags.wasInPopup) {
                            if (!CEvents.getEvent(6)) {
                                winManager.softKeyBar.notifyParent((byte) 75);
                            }
                            CFlags.wasInPopup = false;
                            CEvents.clearEvent(29);
                        }
                    }
                    // Event 6 marks a requested transition. The exit action runs first, then the
                    // state changes, then the entry action runs.
                    if (CEvents.getEvent(6)) {
                        if (executeExit == true) {
                            doExitAction();
                        } else {
                            if (winManager.needsRepaint) {
                                winManager.gamePaint(null);
                                ((GameCanvas) winManager).flushGraphics();
                            }
                        }
                        CEvents.clearEvent(6);

                        // For a non-instant effect, the real target is stored in
                        // transitDestination and nextState becomes the effect state. State 8
                        // always goes through it, and effect 3 does so only when loading is
                        // required.
                        if (transitionEffect != 1) {
                            boolean goToLoadingState = true;
                            if (transitionEffect == 3) {
                                goToLoadingState = CResManager.fsmPrepareLoading(nextState, (short) 3);
                            }
                            if (nextState == 8) {
                                goToLoadingState = true;
                            }
                            if (goToLoadingState == true) {
                                transitDestination = nextState;
                                nextState = transitionEffect;
                                processDo = true;
                            } else {
                                transitionEffect = 1;
                            }
                        }
                        // The transition state 3 is never recorded as lastState.
                        if (currentState != 3) {
                            lastState = currentState;
                        }

                        currentState = nextState;
                        Thread.yield();
                        if (executeEntry == true) {
                            if (transitionEffect != 1) {
                                CResManager.fsmStateExit(transitDestination);
                            } else {
                                CResManager.fsmStateExit(currentState);
                                CResManager.fsmStateEntry(currentState);
                            }
                            doEntryAction();
                        }
                    }
                    CEvents.clearEvents();
                }
                if (winManager.needsRepaint) {
                    winManager.paintFinished = false;
                    winManager.gamePaint(null);
                    ((GameCanvas) winManager).flushGraphics();
                }

            } catch (Throwable t) {
                t.printStackTrace();
                CDebug.appendDebug("t:" + t.toString() + "  " + Runtime.getRuntime().freeMemory() / 1024);
                winManager.gamePaint(null);
                ((GameCanvas) winManager).flushGraphics();
            }
        }

        CMIDlet.theMidlet.destroyApp(false);
    }

    public static void wait4them(long delta) {
        // This busy-waits until delta ms have passed since updateTime. If the clock goes
        // backwards, the difference turns negative and the wait ends at once.
        while (((System.currentTimeMillis() - updateTime) >= 0) && ((System.currentTimeMillis() - updateTime) < delta)) {
            Thread.yield();
        }
    }

    public void processSpecialEvents() {
        if (CFlags.wasInPopup) {
            CEvents.setEvent(29);
        }
        if (CEvents.getEvent(0) == true) {
            if (winManager.softKeyBar != null) {
                winManager.softKeyBar.generateSoftKeyBarEvents();
            }
        }
        //Intra in quick menu prin InterruptReturnType
        if (CEvents.getEvent(21)) {
            CEvents.clearEvent(21);
            CFlags.goToInterrupt = true;
            CFlags.interruptReturnType = getInterruptReturnState();
            winManager.refreshAll();

        }
        // The interrupt waits until no transition is pending and the state is neither transition 3
        // nor flip 11, so that it is not lost in the middle of a change.
        if (CFlags.goToInterrupt && currentState != 3 && currentState != 11 && !CEvents.getEvent(6)) {
            CFlags.goToInterrupt = false;
            switch (CFlags.interruptReturnType) {
                case 0:
                    transitQuickMenuWithSave();
                    break;
                case 1:
                    transitPauseApp();
                    break;
                default:
                    CTimers.resumeTimer(-1000);
            }
        }
    }

    public void finishLoading() {
        returnFromLoading();
        CResManager.fsmClearLoading();
    }

    public void goToNextGameState() {
    }

    public void goToPreviousGameState() {
    }

    public boolean processGameFlowEvents() {
        if (CEvents.getEvent(17)) {
            goToNextGameState();
            return true;
        } else if (CEvents.getEvent(18)) {
            goToPreviousGameState();
            return true;
        }
        return false;
    }

    public void entryLoadWait() {
        CFlags.waitMessage = true;
        winManager.needsRepaint = true;
        if (CResManager.fsmImgNumber > 0) {
            CResManager.openStream(2);
        }
    }

    public void doLoadWait() {
        // Loads one image per pass. A false result means all images are loaded, and then the
        // stream opened in entryLoadWait is closed.
        if (CResManager.loadNextFsmImage() == false) {
            finishLoading();
            CFlags.waitMessage = false;
            if (CResManager.fsmImgNumber > 0) {
                CResManager.closeStream(2);
            }
        }
    }

    public void entryFlipScreen() {
        winManager.softKeyBar.isVisible = false;
        winManager.softKeyBar.setVisible(false);
        freezeApp(FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS);
        // Opresc toate sunetele
        CSoundEngine.Pause();
        int aniPos = CAnimation.startAnimation((byte) 11);
        winManager.removeSoftButtons();
        winManager.getLabel(aniPos, 0).changeText(90 + CGame.selLanguage);

        CRect r = new CRect(0, 0, ((Displayable) winManager).getWidth(), ((Displayable) winManager).getHeight());

        CColorRect overlay = new CColorRect(r.left, r.top, r.width, r.height, 0);

        //Repozitionez animatia
        int i = 0;
        // The animation was laid out for the real screen size. Each control is shifted by half the
        // size difference, which centers it. For example, a canvas 40 px wider moves it 20 px
        // right.
        for (; i < winManager.aniList[aniPos].length && winManager.aniList[aniPos][i] != null; i++) {
            winManager.aniList[aniPos][i].bounds.move((r.width - CMIDlet.REAL_SCREEN_WIDTH) >> 1, (r.height - CMIDlet.REAL_SCREEN_HEIGHT) >> 1);
        }

        // The overlay gets the next free z slot after the existing controls.
        overlay.zDepth = (byte) i;
        winManager.addToAni(aniPos, overlay);
        overlay.notifyParent(overlay.zDepth);
    }

    public void doFlipScreen() {
        if (CEvents.getEvent(22)) {
            quickTransitTo(CFlags.flipScreenReturnState);
            winManager.verifyScreenHeight();
        }
    }

    public void exitFlipScreen() {
        CAnimation.removeLastAnimations(1);
        unfreezeApp();
        winManager.softKeyBar.isVisible = true;
        winManager.softKeyBar.setVisible(true);
        winManager.refreshAll();
        CSoundEngine.Resume();
    }

    public void entryLoadAma() {
        winManager.verifyScreenHeight();
        winManager.softKeyBar.setVisible(false);

        //Inialize the animation engine.
        CAnimation.initAnimationEngine();
        //Prepare the resource manager
        CResManager.initResources();
        CRMSManager.initRMS();
        //Start the loading.
        CResManager.openStream(2);
        CResManager.fsmPrepareLoading(transitDestination, (short) 2);
        CAnimation.startAnimation((byte) 0);

        CAnimation.setBlockKeysProperty((byte) 0, true);
        CAnimation.pauseAnimation(CAnimation.getPoz((byte) 0), true);

        // A repeating 100 ms timer (event 27) drives the loading animation. It is replaced by a
        // one-shot 1000 ms timer (event 37) once loading ends, so the logo stays on screen for a
        // moment.
        CFlags.ttimer = CTimers.newTimer(100, 27, true);
        CTimers.startTimer(CFlags.ttimer);
        loadFinished = false;
        processDo = true;
    }

    public void doLoadAma() {
        boolean drawAni = false;

        if (CEvents.getEvent(27) == true) {
            drawAni = true;
        }
        if (CEvents.getEvent(37) == true) {
            CTimers.killTimer(CFlags.ttimer);
            CFlags.ttimer = -1;
            finishLoading();
            return;
        }

        if (loadFinished == false) {
            if (CResManager.loadNextFsmImage() == false) {
                loadFinished = true;
                CResManager.closeStream(2);
                CTimers.killTimer(CFlags.ttimer);
                CFlags.ttimer = CTimers.newTimer(1000, 37, false);
                CTimers.startTimer(CFlags.ttimer);
            }
        }
    }

    public void entrySoundAma() {
        CAnimation.startAnimation((byte) 4);
        winManager.addSoftButtons(4, 5);
        winManager.softKeyBar.setVisible(true);
    }

    public void doSoundAma() {
        if (CEvents.getEvent(17) || CEvents.getEvent(18)) {
            if (CEvents.getEvent(17)) {
                CSoundEngine.soundMode = 1;
            } else {
                CSoundEngine.soundMode = 0;
            }
            winManager.softKeyBar.setVisible(false);
            transitTo((short) 5, (short) 3);
        }
    }

    public void entrySplash() {
        winManager.softKeyBar.setVisible(false);
        CAnimation.startAnimation((byte) 6);
        CFlags.ttimer = CTimers.newTimer(3000, 37, false);
        CTimers.startTimer(CFlags.ttimer);
    }

    public void doSplash() {
        if (CEvents.getEvent(37) || CEvents.getEvent(0) || CEvents.getEvent(3)) {
            CTimers.killTimer(CFlags.ttimer);
            CFlags.ttimer = -1;
            winManager.softKeyBar.setVisible(true);

            int imageTileIGfxID = 15;
            int imgIndex = CResManager.getSpriteImageId(imageTileIGfxID);
            int sprIndex = CResManager.getSpriteId(imageTileIGfxID);
            // Every palette variant of interface graphic 15 is marked to fade before the main menu
            // is shown.
            for (int i = 0; i < CResManager.getPaletteCount(imageTileIGfxID); i++) {
                CResManager.markImageNeedsFade(CResManager.getInterfaceId(imgIndex, sprIndex, i));
            }

            transitTo((short) 6, (short) 3);
        }
    }

    public void entryMainMenu() {
        if (winManager.softKeyBar.isVisible == false) {
            winManager.softKeyBar.setVisible(true);
        }
        CSoundEngine.Play(0, (byte) 1, -1);
        CAnimation.startAnimation((byte) 1);
        CMenu.createMenu(0);
        winManager.addSoftButtons(4, 5);
    }

    public void doMainMenu() {
        if (CEvents.getEvent(3)) {
            CMenu.processPointerEvent();
        }
        if (CEvents.getEvent(0, -1)) {
            CMenu.selectPreviousItem();
        } else if (CEvents.getEvent(0, -2)) {
            CMenu.selectNextItem();
        } else if (CEvents.getEvent(17)) {
            CLabel temp = winManager.getLabel(CAnimation.getPoz((byte) 2), CMenu.curSelection);
            // Menu labels store their text id plus the language offset. Subtracting selLanguage
            // gives a language-independent id to switch on.
            switch (temp.txtIndex - CGame.selLanguage) {
                case 16: {
                    CRMSManager.loadRecords();
                    if (CGame.level == -1) {
                        CGame.level = 0;
                    }
                    if (CGame.currentDiff == -1) {
                        CGame.currentDiff = 0;
                    }
                    transitTo((short) 14, (short) 3);
                    break;
                }
                case 20: {
                    if (CMIDlet.hasSound) {
                        CSoundEngine.Stop();
                    }
                    transitTo((short) 8, (short) 1);
                    break;
                }
                case 24: {
                    if (CSoundEngine.soundMode == 1 && CMenu.menuAnimationPoz != -1) {
                        CSoundEngine.Stop();
                        CSoundEngine.soundMode = 0;
                        winManager.getLabel(CMenu.menuAnimationPoz, CMenu.curSelection).changeText(28 + CGame.selLanguage);
                    }
                    break;
                }
                case 28: {
                    if (CSoundEngine.soundMode == 0) {
                        CSoundEngine.soundMode = 1;
                        winManager.getLabel(CMenu.menuAnimationPoz, CMenu.curSelection).changeText(24 + CGame.selLanguage);
                        CSoundEngine.Play(0, (byte) 1, -1);
                    }
                    break;
                }
                case 32: {
                    transitTo((short) 9, (short) 3);
                    break;
                }
                case 36: {
                    transitTo((short) 10, (short) 3);
                    break;
                }
                default:
                    break;
            }

        } else if (CEvents.getEvent(29)) {
            // Event 29 is raised on the pass after a popup closes. Key 17 means the popup was
            // confirmed, and popupText tells which popup it was.
            if (CFlags.popupKeyEventPressed == 17) {
                if (CFlags.popupText == 56) {
                    CMIDlet.midletState = 2;
                } else if (CFlags.popupText == 8) {
                    CSoundEngine.soundMode = 1;
                    CSoundEngine.Play(0, (byte) 1, -1);
                } else if (CFlags.popupText == 12) {
                    CSoundEngine.soundMode = 0;
                    CSoundEngine.Stop();
                }
            }
        } else if (CEvents.getEvent(18)) {
            typePopup = 2;
            transitTo((short) 13, (short) 1);
        }
    }

    public void entryHelp() {
        if (CAnimation.isStarted((byte) 8) == true) {
            CAnimation.removeAnimation((byte) 8);
        }

        freezeApp(FREEZE_FLAG_GRAY_BACKGROUND | FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS);
        int poz = CAnimation.startAnimation((byte) 10);
        winManager.getLabel(poz, 0).changeText(81 + CGame.selLanguage);
        winManager.getLabel(poz, 0).changeText(81 + CGame.selLanguage);
        winManager.addSoftButtons(-1, 6);
    }

    public void doHelp() {
        if (CEvents.getEvent(18)) {
            unfreezeApp();
            if (inQuickMenu) {
                transitTo((short) 7, (short) 3);
            } else {
                transitTo((short) 6, (short) 3);
            }
        }
    }

    public void entryCredits() {
        if (CAnimation.isStarted((byte) 8) == true) {
            CAnimation.removeAnimation((byte) 8);
        }

        freezeApp(FREEZE_FLAG_GRAY_BACKGROUND | FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS);
        int poz = CAnimation.startAnimation((byte) 8);
        winManager.getLabel(poz, 0).changeText(86 + CGame.selLanguage);
        winManager.addSoftButtons(-1, 6);
    }

    public void doCredits() {
        if (CEvents.getEvent(18)) {
            unfreezeApp();
            transitTo((short) 6, (short) 3);
        }
    }

    public void entryFeaturesMenu() {
        winManager.removeSoftButtons();
        winManager.addSoftButtons(4, 6);
        CAnimation.startAnimation((byte) 1);
        CMenu.createMenu(1);
        CSoundEngine.Play(0, (byte) 1, -1);
    }

    public void doFeaturesMenu() {
        if (CGame.level == -1) {
            CGame.level = 0;
        }
        if (CEvents.getEvent(3)) {
            CMenu.processPointerEvent();
        }
        if (CEvents.getEvent(0, -1)) {
            CMenu.selectPreviousItem();
        } else if (CEvents.getEvent(0, -2)) {
            CMenu.selectNextItem();
        }

        if (CEvents.getEvent(17)) {
            if (CMIDlet.hasSound) {
                CSoundEngine.Stop();
            }
            CGame.currentDiff = CMenu.curSelection;
            // When the chosen difficulty has a saved level, a resume popup is shown first. Demo
            // builds allow only difficulty 0.
            if (CMenu.curSelection == 0 && CGame.P_INFO_EASY > 0) {
                typePopup = 1;
                CGame.level = CGame.P_INFO_EASY;
                transitPopup((byte) 0, 98);
            } else if (CMIDlet.isDemo && CGame.currentDiff > 0) {
                typePopup = 5;
                transitPopup((byte) 0, 0);
            } else if (CMenu.curSelection == 1 && CGame.P_INFO_MEDIUM > 0) {
                typePopup = 1;
                CGame.level = CGame.P_INFO_MEDIUM;
                transitPopup((byte) 0, 98);
            } else if (CMenu.curSelection == 2 && CGame.P_INFO_HARD > 0) {
                typePopup = 1;
                CGame.level = CGame.P_INFO_HARD;
                transitPopup((byte) 0, 98);
            } else {
                transitTo((short) 15, (short) 3);
            }
        }
        if (CEvents.getEvent(18)) {
            transitTo((short) 6, (short) 3);
            CMenu.currentMenuItem[1] = 0;
        }
    }

    public void entryGame() {
        CAnimation.startAnimation((byte) 14);
        int poz = CAnimation.startAnimation((byte) 13);
        playLevel((byte) poz, CGame.level, CGame.currentDiff);

        winManager.needsRepaint = true;
        winManager.gamePaint(null);
        ((GameCanvas) winManager).flushGraphics();
        winManager.addSoftButtons(-1, 9);
    }

    public void doGame() {
        if (circleHeight == 0) {
            // The cell sprite's height is measured once and sets the drag threshold in
            // processPointerEvent.
            circleHeight = new CSprite(0, 0, 65565).bounds.height;
        }

        if (CEvents.getEvent(3) || CEvents.getEvent(4)) {
            processPointerEvent();
        }

        if (CAnimation.isFinished((byte) 35)) {
            CAnimation.removeAnimation((byte) 35);
        }

        if (CEvents.getEvent(18)) {
            inQuickMenu = true;
            transitTo((short) 7, (short) 3);
        }

        if (CEvents.getEvent(17) && finishLevel(CGame.level)) {
            // Before advancing, the finished level's table is reset: visited marks are cleared and
            // -99 or 99 becomes 0 again, so the level can be replayed.
            for (int i = 0; i < levelDiff[CGame.level].length; i++) {
                if (levelDiff[CGame.level][i] == -99 || levelDiff[CGame.level][i] == 99) {
                    levelDiff[CGame.level][i] = 0;
                }
                levelDiff[CGame.level][i] = Math.abs(levelDiff[CGame.level][i]);
            }
            CAnimation.removeAnimation(lastAnimation);
            CGame.level++;

            // The next level is built only while another one exists. Otherwise animation 48 marks
            // the end of all levels.
            if (CGame.level < levelDiff.length - 1) {
                if (CAnimation.isStarted((byte) 46) == true) {
                    CAnimation.removeAnimation((byte) 46);
                }
                if (CAnimation.isStarted((byte) 47) == true) {
                    CAnimation.removeAnimation((byte) 47);
                }
                if (CAnimation.isStarted((byte) 41) == true) {
                    CAnimation.removeAnimation((byte) 41);
                }
                if (CAnimation.isStarted((byte) 35) == true) {
                    CAnimation.removeAnimation((byte) 35);
                }
                CAnimation.startAnimation((byte) 37, 0, 0);
                playLevel((byte) CAnimation.getPoz((byte) 13), CGame.level, CGame.currentDiff);
            }
            if (CAnimation.isStarted((byte) 48) == true) {
                CGame.level = -1;
                transitTo((short) 14, (short) 3);
            }
        }

        if (CGame.level == 0 && (!finishLevel(CGame.level) && !loseLevel(CGame.level))) {
            winManager.removeSoftButtons();
            winManager.addSoftButtons(-1, 9);
        }
        if (CAnimation.isStarted((byte) 48) != true) {

            if ((!finishLevel(CGame.level) && !loseLevel(CGame.level)) && CAnimation.isFinished(lastAnimation) == true && move != -1) {
                if (!finishLevel(CGame.level) && CAnimation.isStarted((byte) 47) != true && CAnimation.isStarted((byte) 39) != true && CAnimation.isStarted((byte) 37) != true && CAnimation.isStarted((byte) 38) != true && CAnimation.isStarted((byte) 40) != true) {
                    CAnimation.removeAnimation((byte) 37);
                    CAnimation.removeAnimation((byte) 39);
                    CAnimation.removeAnimation((byte) 38);
                    CAnimation.removeAnimation((byte) 40);
                }

                if (CAnimation.isFinished((byte) 47)) {
                    if (lastKeyPressedInGame == -1
                            && CAnimation.isStarted((byte) 39) != true) {
                        CAnimation.removeAnimation((byte) 47);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.removeAnimation((byte) 35);
                        CAnimation.startAnimation((byte) 35);
                        CAnimation.startAnimation((byte) 39, 0, 0);
                    } else if (lastKeyPressedInGame == -2
                            && CAnimation.isStarted((byte) 37) != true) {
                        CAnimation.removeAnimation((byte) 47);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.removeAnimation((byte) 35);
                        CAnimation.startAnimation((byte) 35);
                        CAnimation.startAnimation((byte) 37, 0, 0);
                    } else if (lastKeyPressedInGame == -3
                            && CAnimation.isStarted((byte) 38) != true) {
                        CAnimation.removeAnimation((byte) 47);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.removeAnimation((byte) 35);
                        CAnimation.startAnimation((byte) 35);
                        CAnimation.startAnimation((byte) 38, 0, 0);
                    } else if (lastKeyPressedInGame == -4
                            && CAnimation.isStarted((byte) 40) != true) {
                        CAnimation.removeAnimation((byte) 47);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.removeAnimation((byte) 35);
                        CAnimation.startAnimation((byte) 35);
                        CAnimation.startAnimation((byte) 40, 0, 0);
                    }
                }

                winManager.gamePaint(null);
                ((GameCanvas) winManager).flushGraphics();
            }

            if (!CEvents.getEvent(0, -4) && !CEvents.getEvent(0, -3) && !CEvents.getEvent(0, -1) && !CEvents.getEvent(0, -2)
                    || loseLevel(CGame.level) || !CAnimation.isFinished(lastAnimation)
                    || !CAnimation.isStarted((byte) 37) && !CAnimation.isStarted((byte) 39)
                    && !CAnimation.isStarted((byte) 38) && !CAnimation.isStarted((byte) 40)) {

                if (finishLevel(CGame.level) && CAnimation.isStarted((byte) 46) != true && CAnimation.isFinished(lastAnimation) == true) {
                    CAnimation.removeAnimation((byte) 35);
                    winManager.removeSoftButtons();
                    if (CAnimation.isFinished(lastAnimation)) {
                        CAnimation.removeAnimation(lastAnimation);
                    } else {
                        CAnimation.removeAnimation(lastAnimation);
                    }
                    if (CAnimation.isStarted((byte) 37)) {
                        CAnimation.removeAnimation((byte) 37);
                    }
                    if (CAnimation.isStarted((byte) 39)) {
                        CAnimation.removeAnimation((byte) 39);
                    }
                    if (CAnimation.isStarted((byte) 40)) {
                        CAnimation.removeAnimation((byte) 40);
                    }
                    if (CAnimation.isStarted((byte) 38)) {
                        CAnimation.removeAnimation((byte) 38);
                    }
                    CSoundEngine.Play(9, (byte) 3, 100, 1);
                    CAnimation.startAnimation((byte) 46);
                    CAnimation.startAnimation((byte) 47, 0, 0);
                } else if (finishLevel(CGame.level) && CAnimation.isFinished((byte) 46) && CAnimation.isFinished(lastAnimation) == true) {
                    // On the last level there is no next-level popup, and the end animation 48 is
                    // shown in its place.
                    if (CGame.level != levelDiff.length - 1) {
                        typePopup = 3;
                        transitTo((short) 13);
                    } else {
                        CAnimation.removeAnimation((byte) 47);
                        CAnimation.removeAnimation((byte) 46);
                        CAnimation.startAnimation((byte) 48);
                        winManager.addSoftButtons(4, -1);
                    }
                } else if (loseLevel(CGame.level) && CAnimation.isStarted((byte) 41) != true) {
                    winManager.removeSoftButtons();
                    if (loseLevel(CGame.level) && CAnimation.isFinished(lastAnimation) == true) {
                        CSoundEngine.Play(8, (byte) 3, 100, 1);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.startAnimation((byte) 41);
                    }
                } else if (CAnimation.isFinished((byte) 41) && loseLevel(CGame.level) && CAnimation.isFinished(lastAnimation) == true) {
                    winManager.removeSoftButtons();
                    typePopup = 4;
                    transitTo((short) 13);
                } else if (CAnimation.isFinished((byte) 41) && CEvents.getEvent(17) == true) {
                    CAnimation.removeAnimation(lastAnimation);
                    CAnimation.removeAnimation((byte) 37);
                    CAnimation.removeAnimation((byte) 39);
                    CAnimation.removeAnimation((byte) 38);
                    CAnimation.removeAnimation((byte) 40);
                    CAnimation.removeAnimation((byte) 41);
                    CAnimation.removeAnimation((byte) 35);
                    playLevel((byte) CAnimation.getPoz((byte) 13), CGame.level, CGame.currentDiff);
                }
            } else {
                CAnimation.removeAnimation((byte) 35);

                if (!(CEvents.getEvent(0, -6))) {
                    CAnimation.removeAnimation((byte) 37);
                    CAnimation.removeAnimation((byte) 38);
                    CAnimation.removeAnimation((byte) 40);
                    CAnimation.removeAnimation((byte) 39);
                    CAnimation.removeAnimation((byte) 35);
                }
                if (CEvents.getEvent(0, -4)) {
                    moveRight();
                } else if (CEvents.getEvent(0, -3)) {
                    moveLeft();
                } else if (CEvents.getEvent(0, -2)) {
                    moveDown();
                } else if (CEvents.getEvent(0, -1)) {
                    moveUp();
                }

                if (startLevel) {
                    CAnimation.removeAnimation((byte) 37);
                    CAnimation.removeAnimation((byte) 38);
                    CAnimation.removeAnimation((byte) 40);
                    CAnimation.removeAnimation((byte) 39);
                    CAnimation.removeAnimation((byte) 35);
                    CAnimation.startAnimation((byte) 37, 0, 0);
                }
                for (int i = 0; i < levelDiff[CGame.level].length; i++) {
                    System.out.print(levelDiff[CGame.level][i] + " ");
                }
                System.out.println();
            }
        }
    }

    private void processPointerEvent() {
        if (CEvents.getEvent(3)) {
            pressedX = 0;
            pressedY = 0;
            releasedX = 0;
            releasedY = 0;
            draggedX = 0;
            draggedY = 0;
            int[] locationsList = CEvents.getEventValues(3);
            for (int i = 0; i < locationsList.length; i++) {
                // Each pointer value packs x into the high 16 bits and y into the low 16 bits. For
                // example, 0x00500078 is x 80 and y 120. Only the last press is kept.
                pressedX = locationsList[i] >> 16;
                pressedY = locationsList[i] & 0xffff;
            }
        }

        //Pointer Dragged: a long enough drag becomes a direction key event
        if (CEvents.getEvent(4) && (pressedX != 0 && pressedY != 0)) {
            int[] locationsList = CEvents.getEventValues(4);
            for (int i = 0; i < locationsList.length; i++) {
                draggedX = locationsList[i] >> 16;
                draggedY = locationsList[i] & 0xffff;
                // A drag counts only when it is longer than two cell heights along its main axis.
                // For example, with a 20 px cell, a drag of 41 px down and 10 px across gives a
                // down key (-2).
                if (draggedY - pressedY > 2 * circleHeight && Math.abs(pressedX - draggedX) < Math.abs(pressedY - draggedY)) {
                    CEvents.setEvent(0, -2);
                    pressedX = 0;
                    pressedY = 0;
                    break;
                } else if (pressedY - draggedY > 2 * circleHeight && Math.abs(pressedX - draggedX) < Math.abs(pressedY - draggedY)) {
                    CEvents.setEvent(0, -1);
                    pressedX = 0;
                    pressedY = 0;
                    break;
                } else if (pressedX - draggedX > 2 * circleHeight && Math.abs(pressedY - draggedY) < Math.abs(pressedX - draggedX)) {
                    CEvents.setEvent(0, -3);
                    pressedX = 0;
                    pressedY = 0;
                    break;
                } else if (draggedX - pressedX > 2 * circleHeight && Math.abs(pressedY - draggedY) < Math.abs(pressedX - draggedX)) {
                    CEvents.setEvent(0, -4);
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

    public void entryPauseApp() {
        freezeApp(FREEZE_FLAG_GRAY_BACKGROUND | FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS);
        // Opresc toate sunetele
        CSoundEngine.Pause();
        int poz = CAnimation.startAnimation((byte) 9);
        winManager.getLabel(poz, 0).changeText(69 + CGame.selLanguage);
        winManager.addSoftButtons(4, -1);
        CFlags.pauseAppSoftVisible = winManager.softKeyBar.isVisible;
        winManager.softKeyBar.setVisible(true);

        ((Canvas) winManager).repaint();
        ((Canvas) winManager).serviceRepaints();
    }

    public void doPauseApp() {
        if (CEvents.getEvent(17)) {
            quickTransitTo(CFlags.pauseAppReturnState);
        }
    }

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

    public void entryQuickMenu() {
        winManager.removeSoftButtons();
        winManager.addSoftButtons(4, -1);
        CAnimation.startAnimation((byte) 1);
        CMenu.createMenu(2);
    }

    public void doQuickMenu() {
        if (CEvents.getEvent(3)) {
            CMenu.processPointerEvent();
        }
        if (CEvents.getEvent(0, -1)) {
            CMenu.selectPreviousItem();
        } else if (CEvents.getEvent(0, -2)) {
            CMenu.selectNextItem();
        }
        if (CEvents.getEvent(17)) {
            CLabel temp = winManager.getLabel(CAnimation.getPoz((byte) 3), CMenu.curSelection);
            System.out.println("temp = " + (temp.txtIndex - CGame.selLanguage));

            switch (temp.txtIndex - CGame.selLanguage) {
                case 24: {
                    if (CSoundEngine.soundMode == 1) {
                        CSoundEngine.soundMode = 0;
                        winManager.getLabel(CMenu.menuAnimationPoz, CMenu.curSelection).changeText(28 + CGame.selLanguage);
                    }
                    break;
                }
                case 28: {
                    if (CSoundEngine.soundMode == 0) {
                        CSoundEngine.soundMode = 1;
                        winManager.getLabel(CMenu.menuAnimationPoz, CMenu.curSelection).changeText(24 + CGame.selLanguage);
                    }
                    break;
                }
                case 32: {
                    transitTo((short) 9, (short) 3);
                    break;
                }
                case 60: {
                    transitTo((short) 14, (short) 3);
                    inQuickMenu = false;
                    CMenu.currentMenuItem[2] = 0;
                    CMenu.currentMenuItem[1] = CGame.currentDiff;
                    CRMSManager.saveRecords();
                    CGame.level = -1;
                    CGame.currentDiff = -1;
                    break;
                }
                case 73: {
                    transitTo((short) 15, (short) 3);
                    CMenu.currentMenuItem[2] = 0;
                    break;
                }
                case 77: {
                    transitTo((short) 15, (short) 3);
                    CMenu.currentMenuItem[2] = 0;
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

    public void entryPopup() {
        freezeApp(FREEZE_FLAG_GRAY_BACKGROUND);
        CAnimation.startAnimation((byte) 11);
        // The popup animation is started, removed and started again, so only one copy of it is
        // active.
        CAnimation.removeLastAnimations(1);
        int poz = CAnimation.startAnimation((byte) 11);
        if (typePopup == 1) // POP_UP-ul prezinta ce nivel resume
        {
            winManager.getLabel(poz, 0).changeText(98 + CGame.selLanguage);
            winManager.removeSoftButtons();
            winManager.addSoftButtons(4, 5);
        } else if (typePopup == 2) // exit confirmation
        {
            winManager.getLabel(poz, 0).changeText(56 + CGame.selLanguage);
            winManager.removeSoftButtons();
            winManager.addSoftButtons(4, 5);
        } else if (typePopup == 3) // level completed
        {
            winManager.getLabel(poz, 0).changeText(106 + CGame.selLanguage);
            winManager.removeSoftButtons();
            winManager.addSoftButtons(4, -1);
        } else if (typePopup == 4) // level lost
        {
            winManager.getLabel(poz, 0).changeText(102 + CGame.selLanguage);
            winManager.removeSoftButtons();
            winManager.addSoftButtons(7, -1);
        } else if (typePopup == 5) // demo limit reached
        {
            winManager.getLabel(poz, 0).changeText(130 + CGame.selLanguage);
            winManager.removeSoftButtons();
            winManager.addSoftButtons(8, 5);
        }
    }

    public void doPopup() {
        if (typePopup == 1) {
            if (CEvents.getEvent(17)) {
                unfreezeApp();
                transitTo((short) 15, (short) 3);
            }
            if (CEvents.getEvent(18)) {
                unfreezeApp();
                transitTo((short) 15, (short) 3);
                CGame.level = 0;
                CGame.currentDiff = CMenu.curSelection;
                CRMSManager.saveRecords();
            }
        } else if (typePopup == 2) {
            if (CEvents.getEvent(17)) {
                CMIDlet.theMidlet.destroyApp(true);
            }
            if (CEvents.getEvent(18)) {
                unfreezeApp();
                transitTo((short) 6, (short) 3);
            }
        } else if (typePopup == 3) {
            if (CEvents.getEvent(17)) {
                unfreezeApp();
                if (CGame.level < levelDiff.length - 1) {
                    CGame.level++;
                    transitTo((short) 15);
                }
            }
        } else if (typePopup == 4) {
            if (CEvents.getEvent(17)) {
                unfreezeApp();
                transitTo((short) 15);
            }
        } else if (typePopup == 5) {
            if (CEvents.getEvent(17)) {
                try {
                    // Open the purchase URL of the full version
                    String URLPlatformRequest = CMIDlet.demoBuyURL;
                    // An empty or missing link is skipped, and the app exits either way.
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

    public void exitPopup() {
        // wasInPopup makes the next loop pass raise event 29 and notify the soft-key bar, so the
        // screen underneath sees the popup's result.
        unfreezeApp();
        CFlags.clearFreezes = false;
        CFlags.wasInPopup = true;
    }

    public void entryAdvertise() {
        CSoundEngine.Stop();
        CSoundEngine.lastIndex = -1;
        CSoundEngine.loopCount = -1;
        CAnimation.startAnimation((byte) 12);
        winManager.addSoftButtons(8, 17, 6, 18);
        winManager.softKeyBar.setVisible(true);
        nbIGA = 0;
        winManager.getLabel(CAnimation.getPoz((byte) 12), 0).changeText(CMIDlet.texts.elementAt(nbIGA).toString().getBytes());
        try {
            Image temp = Image.createImage("/" + CMIDlet.images.elementAt(nbIGA).toString());
            winManager.getSprite(CAnimation.getPoz((byte) 12), 0).bounds.width = temp.getWidth();
            winManager.getSprite(CAnimation.getPoz((byte) 12), 0).bounds.height = temp.getHeight();
            winManager.getSprite(CAnimation.getPoz((byte) 12), 0).img = temp;
            winManager.getSprite(CAnimation.getPoz((byte) 12), 0).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
            // The image is centered in the screen height minus 25 px and minus the label height,
            // so it does not overlap the text below.
            winManager.getSprite(CAnimation.getPoz((byte) 12), 0).centerVertically(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT - 25 - winManager.getLabel(CAnimation.getPoz((byte) 12), 0).bounds.height), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doAdvertise() {
        if (CEvents.getEvent(3) && !CAnimation.isStarted((byte) 8)) {
            int[] locationsList = CEvents.getEventValues(3);
            for (int i = 0; i < locationsList.length; i++) {
                int x = locationsList[i] >> 16;
                int y = locationsList[i] & 0xffff;
                if (winManager.getSprite(CAnimation.getPoz((byte) 12), 1).isVisible == true) {
                    // The tap area is widened to 5 sprite widths and 7 heights, centered on the
                    // arrow, so that small arrows are easy to hit.
                    if ((new CRect(0, winManager.getSprite(CAnimation.getPoz((byte) 12), 1).bounds.top - (winManager.getSprite(CAnimation.getPoz((byte) 12), 1).bounds.height * 3), 5 * winManager.getSprite(CAnimation.getPoz((byte) 12), 1).bounds.width, winManager.getSprite(CAnimation.getPoz((byte) 12), 1).bounds.height * 7)).containsPoint(x, y)) {
                        CEvents.setEvent(0, -3);
                    }
                }
                if (winManager.getSprite(CAnimation.getPoz((byte) 12), 2).isVisible == true) {
                    if ((new CRect(CMIDlet.REAL_SCREEN_WIDTH - (5 * winManager.getSprite(CAnimation.getPoz((byte) 12), 2).bounds.width), winManager.getSprite(CAnimation.getPoz((byte) 12), 2).bounds.top - (winManager.getSprite(CAnimation.getPoz((byte) 12), 2).bounds.height * 3), 5 * winManager.getSprite(CAnimation.getPoz((byte) 12), 2).bounds.width, winManager.getSprite(CAnimation.getPoz((byte) 12), 2).bounds.height * 7)).containsPoint(x, y)) {
                        CEvents.setEvent(0, -4);
                    }
                }
            }
        }
        if (CEvents.getEvent(0, -4) && !CAnimation.isStarted((byte) 8)) {
            nbIGA++;
            // Moving forward wraps around. With 3 ads, index 2 goes back to 0.
            nbIGA %= CMIDlet.texts.size();
            winManager.getLabel(CAnimation.getPoz((byte) 12), 0).changeText(CMIDlet.texts.elementAt(nbIGA).toString().getBytes());

            try {
                Image temp = Image.createImage("/" + CMIDlet.images.elementAt(nbIGA).toString());
                winManager.getSprite(CAnimation.getPoz((byte) 12), 0).bounds.width = temp.getWidth();
                winManager.getSprite(CAnimation.getPoz((byte) 12), 0).bounds.height = temp.getHeight();
                winManager.getSprite(CAnimation.getPoz((byte) 12), 0).img = temp;
                winManager.getSprite(CAnimation.getPoz((byte) 12), 0).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
                winManager.getSprite(CAnimation.getPoz((byte) 12), 0).centerVertically(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT - 25 - winManager.getLabel(CAnimation.getPoz((byte) 12), 0).bounds.height), true);
                temp = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (CEvents.getEvent(0, -3) && !CAnimation.isStarted((byte) 8)) {
            nbIGA--;
            // Adding the size before the modulo keeps the index from going negative. With 3 ads, 0
            // becomes -1, then 2, and 2 % 3 = 2.
            nbIGA = (byte) (CMIDlet.texts.size() + nbIGA);
            nbIGA %= CMIDlet.texts.size();
            winManager.getLabel(CAnimation.getPoz((byte) 12), 0).changeText(CMIDlet.texts.elementAt(nbIGA).toString().getBytes());
            try {
                Image temp = Image.createImage("/" + CMIDlet.images.elementAt(nbIGA).toString());
                winManager.getSprite(CAnimation.getPoz((byte) 12), 0).bounds.width = temp.getWidth();
                winManager.getSprite(CAnimation.getPoz((byte) 12), 0).bounds.height = temp.getHeight();
                winManager.getSprite(CAnimation.getPoz((byte) 12), 0).img = temp;
                winManager.getSprite(CAnimation.getPoz((byte) 12), 0).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
                winManager.getSprite(CAnimation.getPoz((byte) 12), 0).centerVertically(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT - 25 - winManager.getLabel(CAnimation.getPoz((byte) 12), 0).bounds.height), true);
                temp = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (CEvents.getEvent(18) && !CAnimation.isStarted((byte) 8)) {
            winManager.removeAllControls();
            winManager.softKeyBar.setVisible(true);
            CSoundEngine.Play(0, (byte) 1, -1);
            transitTo((short) 6, (short) 3);
        }
        // While the confirm overlay (animation 8) is shown, the back key only closes the overlay
        // and undoes its freeze.
        if (CEvents.getEvent(18) && CAnimation.isStarted((byte) 8)) {
            //skip
            unfreezeApp();
            CAnimation.removeLastAnimations(1);
            CAnimation.removeAnimation((byte) 8);
        }

        // A second confirm while the overlay is shown opens the current ad's link and then exits
        // the app.
        if (CEvents.getEvent(17) && CAnimation.isStarted((byte) 8)) {
            try {
                String URLPlatformRequest = CMIDlet.urls.elementAt(nbIGA).toString();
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
        } else if (CEvents.getEvent(17)) {
            freezeApp(FREEZE_FLAG_GRAY_BACKGROUND);
            CAnimation.startAnimation((byte) 8);
            winManager.getLabel(CAnimation.getPoz((byte) 8), 0).changeText(122 + CGame.selLanguage);
            winManager.addSoftButtons(4, 6);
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
     * Pushes one frame onto a stack of saved states that at most three nested freezes can hold.
     * Each call must be matched by exactly one unfreezeApp, which pops the frames in reverse
     * order.
     */
    public static void freezeApp(int freezeFlags) {
        // The save arrays are created lazily on the first freeze and then reused. Their size of 3
        // is the maximum nesting depth.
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

        // The soft keys are saved before anything is cleared, so that unfreezeApp can bring back
        // the buttons of the frozen screen.
        winManager.softKeyBar.saveSoftKeys();

        //Mark current event queue for saving.
        if ((freezeFlags & FREEZE_FLAG_SAVE_CURRENT_LOOP_EVENTS) != 0) {
            CEvents.saveEvents(true);
        } else {
            CEvents.saveEvents(false);
        }

        CEvents.clearAttachedControls();
        CEvents.clearEvents();
        // The paint-block mask is saved in every mode, because unfreezeApp restores it
        // unconditionally.
        blockedPaintAnimations[freezeSaveIndex] = CAnimation.aniBlockPaint;

        //Stop animations processing.
        if ((freezeFlags & FREEZE_FLAG_PLAY_ANIMS) == 0) {
            aniAreFrozen[freezeSaveIndex] = true;

            pausedAnimations[freezeSaveIndex] = CAnimation.aniPause;
            // This sets one pause bit for every loaded animation. For example, aniNumber 5 gives
            // (1 << 5) - 1 = 31 (binary 11111), so all five are paused.
            CAnimation.aniPause = (1 << CAnimation.aniNumber) - 1;
            aniDynamic[freezeSaveIndex] = CAnimation.aniDynamic;
            // aniDynamic is zeroed so that run() stops calling continueAnimations while the app is
            // frozen.
            CAnimation.aniDynamic = 0;
            aniBlockedKeys[freezeSaveIndex] = CAnimation.aniBlockKeys;
            CAnimation.aniBlockKeys = 0;
            // Key blocking is cleared and recomputed so that the frozen animations no longer
            // swallow input meant for the screen shown on top.
            CAnimation.updateBlockKeys();
        } else {
            aniAreFrozen[freezeSaveIndex] = false;
        }

        pausedAnimFrozenZ[freezeSaveIndex] = CAnimation.aniFrozenZDepth;
        // The current frozen-z value is stored first, because unfreezeAnimationZ resets it and
        // unfreezeApp has to put it back.
        CAnimation.unfreezeAnimationZ();

        if ((freezeFlags & FREEZE_FLAG_GRAY_BACKGROUND) != 0) {
            // Only one gray overlay exists at a time. freezeGrayBackgroundSlot records the stack
            // level that created it, so that only the matching unfreeze removes animation 49.
            if (freezeGrayBackgroundSlot < 0) {
                CControl[] ctrls = getGraySnapshot(GRAY_COUNT);
                if (ctrls != null && ctrls.length > 0) {
                    int poz = CAnimation.startAnimation((byte) 49);
                    for (int i = 0; i < ctrls.length; i++) {
                        ctrls[i].zDepth = (byte) i;
                        winManager.addToAni(poz, ctrls[i]);
                    }
                    freezeGrayBackgroundSlot = freezeSaveIndex;
                }
            }
        }
        // The paused-timer pack is taken before pausing. On unfreeze, timers that were already
        // paused stay paused and only the ones paused here resume.
        pausedTimers[freezeSaveIndex] = CTimers.getPausedTimersPack();

        //Stop timers processing.
        if ((freezeFlags & FREEZE_FLAG_PLAY_ANIMS) == 0) {
            // In this call, -1000 acts on all timers. PLAY_ANIMS instead leaves the animation
            // timers running.
            CTimers.pauseTimer(-1000);
        } else {
            CTimers.pauseTimersExceptAnimationTimers();
        }

        freezeSaveIndex++;
    }

    /********************************************************************************************
     * UNFREEZE APP
     * ----------------------------------------
     * Unfreezes the previously freezed game state. All preserved values are reinstated.
     ********************************************************************************************/
    public static void unfreezeApp() {
        // An unfreeze without a matching freeze does nothing, so an extra call from an exit
        // handler is harmless.
        if (freezeSaveIndex <= 0) {
            return;
        }

        freezeSaveIndex--;

        // The gray overlay is removed only when this exact level added it. Overlays from outer
        // freezes stay in place.
        if (freezeSaveIndex == freezeGrayBackgroundSlot) {
            CAnimation.removeAnimation((byte) 49);
            freezeGrayBackgroundSlot = -1;
        }

        CEvents.clearAttachedControls();
        CEvents.clearEvents();
        // Events saved by the matching freeze are replayed after the queue is cleared, so this
        // screen's pending events are not mixed with them.
        CEvents.loadSavedEvents();
        CTimers.resumeTimersFromPack(pausedTimers[freezeSaveIndex]);
        CAnimation.aniBlockPaint = (short) blockedPaintAnimations[freezeSaveIndex];
        CAnimation.aniFrozenZDepth = pausedAnimFrozenZ[freezeSaveIndex];

        // Animation pause, dynamic and key masks are restored only if this level froze them.
        // PLAY_ANIMS levels left them untouched.
        if (aniAreFrozen[freezeSaveIndex]) {
            CAnimation.aniPause = pausedAnimations[freezeSaveIndex];
            CAnimation.aniDynamic = aniDynamic[freezeSaveIndex];
            CAnimation.aniBlockKeys = aniBlockedKeys[freezeSaveIndex];
        }
        winManager.softKeyBar.loadSoftKeys();
    }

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
     * The new popup goes into slot popupIndex + 1. savePopupFlags first writes the popup that is
     * currently open back into its own slot. popupsData has three slots, so popupIndex + 1 must
     * stay below 3.
     */
    public void transitPopup(byte popupID, int popupText, short returnState, boolean autoclose, int backgroundType) {
        savePopupFlags();
        popupsData[popupIndex + 1] = new int[3];
        popupsData[popupIndex + 1][0] = popupText;
        // [1]: from state in the high 16 bits, return state in the low 16 bits
        int popupInfo = 0;
        // The from-state is packed into the high 16 bits and the return-state into the low 16
        // bits. For example, from 15 and return 6 gives 0x000F0006. setPopupFlags unpacks them
        // with the same masks.
        popupInfo |= ((currentState & 0xFFFF) << 16);
        popupInfo |= (returnState & 0xFFFF);
        popupsData[popupIndex + 1][1] = popupInfo;
        // [2]: popup id in bits 8-15, autoclose in bit 7, background type in bits 0-5
        popupInfo = 0;
        // The id is packed into bits 8-15, autoclose into bit 7 and the background type into bits
        // 0-5. For example, id 2, autoclose true and background 3 gives 0x200 | 0x80 | 0x3 =
        // 0x283. Background types above 63 lose their high bits.
        popupInfo |= (0xFF00 & (popupID << 8));
        popupInfo |= ((autoclose ? 1 : 0) << 7);
        popupInfo |= (0x3F & backgroundType);
        popupsData[popupIndex + 1][2] = popupInfo;
        CFlags.popupKeyLeft = -1;
        CFlags.popupKeyRight = -1;
        transitTo((short) 13, (short) 1);
        // If the transition did not leave the popup state, the current state's exit handler is
        // suppressed, so the screen under the popup stays intact.
        if (currentState != 13) {
            executeExit = false;
        }
    }

    /********************************************************************************************
     * SM_POPUP_SETBUTTONS
     * ----------------------------------------
     * Sets the texts of the left and right popup buttons.
     ********************************************************************************************/
    public void setPopupButtons(int leftTxt, int rightTxt) {
        CFlags.popupKeyLeft = leftTxt;
        CFlags.popupKeyRight = rightTxt;
    }

    public int[][] popupsData = new int[3][];

    public byte popupIndex = -1;
    private static int[][] levelDiff;

    /**
     * Reverses the packing in transitPopup and savePopupFlags. The layouts of all three must stay
     * identical.
     */
    public void setPopupFlags() {
        CFlags.popupText = popupsData[popupIndex][0];

        int popupInfo = popupsData[popupIndex][1];
        // The & 0xFFFF followed by the cast to short gives back a negative state, such as -1,
        // exactly as it was stored.
        CFlags.popupFromState = (short) ((popupInfo >> 16) & 0xFFFF);
        CFlags.popupReturnState = (short) (popupInfo & 0xFFFF);
        popupInfo = popupsData[popupIndex][2];
        CFlags.popupID = (byte) ((popupInfo >> 8) & 0xFF);
        CFlags.popupAutoclose = (1 == ((popupInfo >> 7) & 0x01));
        CFlags.popupBackgroundType = (int) (popupInfo & 0x3F);
    }

    public void savePopupFlags() {
        // popupIndex starts at -1, so when no popup is open there is nothing to save.
        if (popupIndex < 0) {
            return;
        }
        popupsData[popupIndex] = new int[3];
        popupsData[popupIndex][0] = CFlags.popupText;
        int popupInfo = 0;
        popupInfo |= ((CFlags.popupFromState & 0xFFFF) << 16);
        popupInfo |= (CFlags.popupReturnState & 0xFFFF);
        popupsData[popupIndex][1] = popupInfo;
        popupInfo = 0;
        popupInfo |= (0xFF00 & (CFlags.popupID << 8));
        popupInfo |= ((CFlags.popupAutoclose ? 1 : 0) << 7);
        popupInfo |= (0x3F & CFlags.popupBackgroundType);
        popupsData[popupIndex][2] = popupInfo;
    }

    /********************************************************************************************
     * TRANSIT TO PAUSE SCREEN
     * ----------------------------------------
     * Makes the transition from the current state to the pause state.
     ********************************************************************************************/
    public void transitPauseApp() {
        CFlags.pauseAppReturnState = currentState;
        transitTo((short) 12, (short) 1);

        // executeExit is cleared after transitTo, so the current state's exit action is skipped
        // while the pause screen is shown.
        executeExit = false; //Pretinde ca switch la state-ul nou, fara exit de la state-ul actual.
    }

    public void transitQuickMenu() {
        CFlags.quickMenuIDX = 0;
        CFlags.quickMenuReturnState = currentState;
        inQuickMenu = true;
        transitTo((short) 7, (short) 3);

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
        // While a transition is pending (event 6), the state being entered counts as the main
        // state, unless that state is the popup.
        if (CEvents.getEvent(6) == true) {
            if (nextState != 13) {
                state = nextState;
            }
        }

        // State 3 is the transition state. Its real target is transitDestination, which is
        // resolved before the popup check so that a transition into a popup is handled too.
        if (state == 3) {
            state = transitDestination;
        }
        if (state == 13) {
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
        int state = getMainState(currentState);
        switch (state) {
            case 2:
            case 7:
            case 11:
            case 12:
                return -1;
            case 4:
            case 6:
            case 8:
            case 9:
            case 10:
            case 14:
                return 1;
            case 15:
                return 0;
            default:
                return -1;
        }
    }

    public boolean isQuickMenuEnabled() {
        return (getInterruptReturnState() == 0);
    }

    public static CControl[] getGraySnapshot(int imgCount) {
        CColorRect clr = new CColorRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT, 0);
        clr.setFillType((byte) 4);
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
        // For a popup, the state under it is used. The records are saved in either case.
        if (state == 13) {
            state = CFlags.popupFromState;
        }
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
        // Failures are only printed. Callers go on, and in most cases destroy the app whatever the
        // outcome.
        try {
            ((MIDlet) CMIDlet.theMidlet).platformRequest(URL);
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

    public static void playLevel(byte poz, int level, int difficulty) {
        // These resets must come first: move = -1 keeps doGame from acting on a previous level's
        // move, and startLevel marks that no move has been made yet.
        move = -1;
        startLevel = true;
        CAnimation.removeAnimation((byte) 37);
        CAnimation.removeAnimation((byte) 35);
        winManager.removeSoftButtons();
        winManager.addSoftButtons(-1, 9);

        // An unknown difficulty leaves levelDiff as it was, so the previous difficulty's table is
        // used.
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

        // Levels past the end of the table are ignored, and the board is left as it is.
        if (level < levelDiff.length) {

            // The board has 36 sprites, one per cell of the 6x6 grid. All are hidden before the
            // level's cells are shown.
            for (int i = 0; i < 36; i++) {
                winManager.getSprite(poz, i).setVisible(false);
            }

            for (int i = 0; i < levelDiff[level].length; i++) {
                // On a fresh start, the visited marks left by an earlier play are undone. The
                // value -99 or 99 becomes cell 0 again, and negative cells become positive.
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
                        winManager.getSprite(poz, levelDiff[level][0]).changeSprite(131101, true);
                    }
                    if (Math.abs(levelDiff[CGame.level][i]) == Math.abs(CGame.currentPositionInLevel) || (CGame.currentPositionInLevel == 0 && levelDiff[CGame.level][i] == -99)) {
                        levelDiff[CGame.level][i] = Math.abs(levelDiff[CGame.level][i]);
                        if (levelDiff[level][i] == 99) {
                            levelDiff[level][i] = 0;
                        }
                    }
                }
                // Only unvisited cells (values 0 and above) are drawn. Negative entries stay
                // hidden.
                if (levelDiff[level][i] >= 0) {
                    winManager.getSprite(poz, levelDiff[level][i]).setVisible(true);
                    winManager.getSprite(poz, levelDiff[level][i]).changeSprite(65565, true);
                }
            }

            // On a fresh start the player stands on the first cell of the table, and -128 means
            // that no direction has been pressed yet.
            if (!inQuickMenu) {
                winManager.getSprite(poz, levelDiff[level][0]).changeSprite(131101, true);
                CGame.currentPositionInLevel = levelDiff[level][0];
                lastKeyPressedInGame = -128;
            }
            if (inQuickMenu && level < levelDiff[level].length && CGame.currentPositionInLevel == 0 && levelDiff[level][0] == -99) {
                levelDiff[CGame.level][0] = 0;
                winManager.getSprite(poz, levelDiff[level][0]).setVisible(true);
                winManager.getSprite(poz, levelDiff[level][0]).changeSprite(131101, true);
            }
            if (!loseLevel(CGame.level) && !finishLevel(CGame.level)) {
                if (inQuickMenu) {
                    switch (lastKeyPressedInGame) {
                        case -4:
                            CAnimation.startAnimation((byte) 40, 0, 0);
                            break;
                        case -3:
                            CAnimation.startAnimation((byte) 38, 0, 0);
                            break;
                        case -2:
                            CAnimation.startAnimation((byte) 37, 0, 0);
                            break;
                        case -1:
                            CAnimation.startAnimation((byte) 39, 0, 0);
                            break;
                        default:
                            CAnimation.startAnimation((byte) 37, 0, 0);
                            break;
                    }
                } else {
                    CAnimation.startAnimation((byte) 37, 0, 0);
                }
            } else {
                if (loseLevel(CGame.level) && CAnimation.isStarted((byte) 41) != true) {
                    winManager.removeSoftButtons();

                    if (loseLevel(CGame.level) && CAnimation.isFinished(lastAnimation) == true) {
                        CSoundEngine.Play(8, (byte) 3, 100, 1);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.startAnimation((byte) 41);
                    }
                }
                if (finishLevel(CGame.level) && CAnimation.isStarted((byte) 46) != true) {
                    winManager.removeSoftButtons();

                    if (finishLevel(CGame.level) && CAnimation.isFinished(lastAnimation) == true) {
                        CSoundEngine.Play(9, (byte) 3, 100, 1);
                        CAnimation.removeAnimation(lastAnimation);
                        CAnimation.startAnimation((byte) 46);
                        CAnimation.startAnimation((byte) 47);
                    }
                }
            }
            CWindowManager.needsRepaint = true;
            winManager.gamePaint(null);
            ((GameCanvas) winManager).flushGraphics();
            // This flag is cleared only after the resume branches above have used it, so the next
            // playLevel is a fresh start.
            inQuickMenu = false;

            // Saves the level reached for the current difficulty. doFeaturesMenu reads these
            // values to offer a resume.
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
        int temp = -1;
        // Example: poz 14 is line 2 and column 2, so a right move scans 15, 16 and 17 and returns
        // the first of these that is still positive in the table.
        int line = poz / 6;
        int column = poz % 6;
        switch (direction) {
            case -4:
                // Reversing the last direction is not allowed. For example, after a left move
                // (-3), a right move (-4) finds nothing and returns -1.
                if (lastKeyPressedInGame != -3) {
                    for (int i = column + 1; i < 6; i++) {
                        for (int j = 0; j < levelDiff[level].length; j++) {
                            // Only unvisited cells match, because visited cells are negative and
                            // never equal a grid index of 0 or more. The player jumps over gaps to
                            // the nearest such cell.
                            if (levelDiff[level][j] == line * 6 + i && levelDiff[level][j] != poz) {
                                temp = levelDiff[level][j];
                                break;
                            }
                        }
                        if (temp != -1) {
                            break;
                        }
                    }
                }
                break;
            case -3:
                if (lastKeyPressedInGame != -4) {
                    for (int i = column - 1; i >= 0; i--) {
                        for (int j = 0; j < levelDiff[level].length; j++) {
                            if (levelDiff[level][j] == line * 6 + i && levelDiff[level][j] != poz) {
                                temp = levelDiff[level][j];
                                break;
                            }
                        }
                        if (temp != -1) {
                            break;
                        }
                    }
                }
                break;
            case -2:
                if (lastKeyPressedInGame != -1) {
                    for (int i = line + 1; i < 6; i++) {
                        for (int j = 0; j < levelDiff[level].length; j++) {
                            if (levelDiff[level][j] == 6 * i + column && levelDiff[level][j] != poz) {
                                temp = levelDiff[level][j];
                                break;
                            }
                        }
                        if (temp != -1) {
                            break;
                        }
                    }
                }
                break;
            case -1:
                if (lastKeyPressedInGame != -2) {
                    for (int i = line - 1; i >= 0; i--) {
                        for (int j = 0; j < levelDiff[level].length; j++) {
                            if (levelDiff[level][j] == 6 * i + column && levelDiff[level][j] != poz) {
                                temp = levelDiff[level][j];
                                break;
                            }
                        }
                        if (temp != -1) {
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Every call, including the probing calls from loseLevel, marks poz as visited. The scan
        // above runs first, so poz itself is never returned.
        for (int i = 0; i < levelDiff[level].length; i++) {
            if (levelDiff[level][i] == poz) {
                if (levelDiff[level][i] == 0) {
                    levelDiff[level][i] = -99;
                } else {
                    levelDiff[level][i] = -levelDiff[level][i];
                }
            }
        }
        // Returns the target cell, or -1 when no unvisited cell lies in that direction.
        return temp;
    }

    public static boolean finishLevel(int level) {
        // A lost board never counts as finished, even when its counts would match.
        if (loseLevel(level)) {
            return false;
        }
        boolean temp = true;
        int nb = 0;
        for (int k = 0; k < levelDiff[level].length; k++) {
            if (levelDiff[level][k] >= 0) {
                nb++;
            }
        }
        // The level is finished only when no cell is left at 0 or above, that is, when every cell
        // has been visited.
        if (nb > 0) {
            temp = false;
        }
        return temp;
    }

    public static boolean loseLevel(int level) {
        boolean temp = false;
        boolean firstPos = false;
        int nb = 0;

        for (int k = 0; k < levelDiff[level].length; k++) {
            if (levelDiff[level][k] >= 0) {
                nb++;
            }
            // This records whether cell 0 is still unvisited. Cell 0 is stored as 0, while the
            // value -99 means it has been visited.
            if (levelDiff[level][k] == 0) {
                firstPos = true;
            }
        }
        // The level is lost when unvisited cells remain but none can be reached in any of the four
        // directions.
        if (nb > 0 && nextMove(level, CGame.currentPositionInLevel, -4) == -1 && nextMove(level, CGame.currentPositionInLevel, -3) == -1 && nextMove(level, CGame.currentPositionInLevel, -1) == -1 && nextMove(level, CGame.currentPositionInLevel, -2) == -1) {
            temp = true;
        }
        // The level is also lost when the only unvisited cell left is 0 and the player is standing
        // on it.
        if (firstPos && nb == 1 && CGame.currentPositionInLevel == 0) {
            temp = true;
        }

        return temp;
    }

    public void moveDown() {
        CAnimation.removeAnimation((byte) 35);
        CAnimation.removeAnimation((byte) 36);
        move = nextMove(CGame.level, CGame.currentPositionInLevel, -2);
        if (lastKeyPressedInGame != -1 && move != -1) {
            CAnimation.removeAnimation(lastAnimation);
            CSoundEngine.Play(7, (byte) 3, 100, 1);
            CAnimation.startAnimation((byte) 36);
            // This picks the slide animation by distance: 25 + lines - 1. For example, moving from
            // 2 to 14 is 12 / 6 = 2 lines, so the animation is 26. Up moves use base 30, left
            // moves 20 and right moves 15.
            lastAnimation = (byte) (25 + Math.abs(move - CGame.currentPositionInLevel) / 6 - 1);
            CAnimation.startAnimation(lastAnimation);
            lastKeyPressedInGame = -2;
            winManager.getSprite((byte) CAnimation.getPoz((byte) 13), CGame.currentPositionInLevel).setVisible(false);
            CGame.currentPositionInLevel = move;
            // Landing on cell 0 marks it visited at once as -99, because nextMove's negation
            // cannot mark it.
            if (CGame.currentPositionInLevel == 0) {
                for (int i = 0; i < levelDiff[CGame.level].length; i++) {
                    if (levelDiff[CGame.level][i] == 0) {
                        levelDiff[CGame.level][i] = (-99);
                    }
                }
            }
            inQuickMenu = false;
            winManager.gamePaint(null);
            ((GameCanvas) winManager).flushGraphics();
        } else {
            if (!finishLevel(CGame.level) && !loseLevel(CGame.level)) {
                if (lastKeyPressedInGame == -1 || move == -1) {
                    CAnimation.removeAnimation(lastAnimation);
                    CAnimation.removeAnimation((byte) 37);
                    CAnimation.removeAnimation((byte) 39);
                    CAnimation.removeAnimation((byte) 38);
                    CAnimation.removeAnimation((byte) 40);

                    CAnimation.startAnimation((byte) 42);
                }

                winManager.gamePaint(null);
                ((GameCanvas) winManager).flushGraphics();
                try {
                    // This blocks the game loop for half a second so that the blocked-move
                    // animation stays on screen.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                CAnimation.removeAnimation(lastAnimation);
                CAnimation.removeAnimation((byte) 42);
                if (lastKeyPressedInGame == -3) {
                    CAnimation.startAnimation((byte) 38, 0, 0);
                } else if (lastKeyPressedInGame == -4) {
                    CAnimation.startAnimation((byte) 40, 0, 0);
                } else if (lastKeyPressedInGame == -1) {
                    CAnimation.startAnimation((byte) 39, 0, 0);
                } else if (lastKeyPressedInGame == -2) {
                    CAnimation.startAnimation((byte) 37, 0, 0);
                }
            }
        }

        // startLevel stays true only while no move has succeeded yet. doGame uses it to keep
        // showing the start animation.
        if (startLevel && move == -1) {
            startLevel = true;
        } else {
            startLevel = false;
        }
        CWindowManager.needsRepaint = true;
        winManager.gamePaint(null);
        ((GameCanvas) winManager).flushGraphics();
    }

    public void moveUp() {
        System.out.println("moveUp");
        CAnimation.removeAnimation((byte) 35);
        CAnimation.removeAnimation((byte) 36);
        move = nextMove(CGame.level, CGame.currentPositionInLevel, -1);
        if (lastKeyPressedInGame != -2 && move != -1) {
            CAnimation.removeAnimation(lastAnimation);
            CSoundEngine.Play(7, (byte) 3, 100, 1);
            CAnimation.startAnimation((byte) 36);
            lastAnimation = (byte) (30 + Math.abs(move - CGame.currentPositionInLevel) / 6 - 1);
            CAnimation.startAnimation(lastAnimation);
            lastKeyPressedInGame = -1;
            winManager.getSprite((byte) CAnimation.getPoz((byte) 13), CGame.currentPositionInLevel).setVisible(false);
            CGame.currentPositionInLevel = move;
            if (CGame.currentPositionInLevel == 0) {
                for (int i = 0; i < levelDiff[CGame.level].length; i++) {
                    if (levelDiff[CGame.level][i] == 0) {
                        levelDiff[CGame.level][i] = (-99);
                    }
                }
            }
            inQuickMenu = false;
            winManager.gamePaint(null);
            ((GameCanvas) winManager).flushGraphics();
        } else {
            if (!finishLevel(CGame.level) && !loseLevel(CGame.level)) {
                if (lastKeyPressedInGame == -2 || move == -1) {
                    CAnimation.removeAnimation(lastAnimation);
                    CAnimation.removeAnimation((byte) 37);
                    CAnimation.removeAnimation((byte) 39);
                    CAnimation.removeAnimation((byte) 38);
                    CAnimation.removeAnimation((byte) 40);
                    CAnimation.startAnimation((byte) 43);
                }
                winManager.gamePaint(null);
                ((GameCanvas) winManager).flushGraphics();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                CAnimation.removeAnimation(lastAnimation);
                CAnimation.removeAnimation((byte) 43);
                if (lastKeyPressedInGame == -3) {
                    CAnimation.startAnimation((byte) 38, 0, 0);
                } else if (lastKeyPressedInGame == -4) {
                    CAnimation.startAnimation((byte) 40, 0, 0);
                } else if (lastKeyPressedInGame == -1) {
                    CAnimation.startAnimation((byte) 39, 0, 0);
                } else if (lastKeyPressedInGame == -2) {
                    CAnimation.startAnimation((byte) 37, 0, 0);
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
        ((GameCanvas) winManager).flushGraphics();
    }

    public void moveLeft() {
        CAnimation.removeAnimation((byte) 35);
        CAnimation.removeAnimation((byte) 36);
        move = nextMove(CGame.level, CGame.currentPositionInLevel, -3);
        if (lastKeyPressedInGame != -4 && move != -1) {
            CAnimation.removeAnimation(lastAnimation);
            CSoundEngine.Play(7, (byte) 3, 100, 1);
            CAnimation.startAnimation((byte) 36);
            // For horizontal moves the distance is the difference in cells. For example, moving
            // from 8 to 10 gives 20 + 2 - 1 = 21.
            lastAnimation = (byte) (20 + Math.abs(move - CGame.currentPositionInLevel) - 1);
            CAnimation.startAnimation(lastAnimation);
            lastKeyPressedInGame = -3;
            winManager.getSprite((byte) CAnimation.getPoz((byte) 13), CGame.currentPositionInLevel).setVisible(false);
            CGame.currentPositionInLevel = move;
            if (CGame.currentPositionInLevel == 0) {
                for (int i = 0; i < levelDiff[CGame.level].length; i++) {
                    if (levelDiff[CGame.level][i] == 0) {
                        levelDiff[CGame.level][i] = (-99);
                    }
                }
            }
            inQuickMenu = false;
            winManager.gamePaint(null);
            ((GameCanvas) winManager).flushGraphics();
        } else {
            if (!finishLevel(CGame.level) && !loseLevel(CGame.level)) {
                if (lastKeyPressedInGame == -4 || move == -1) {
                    CAnimation.removeAnimation(lastAnimation);
                    CAnimation.removeAnimation((byte) 37);
                    CAnimation.removeAnimation((byte) 39);
                    CAnimation.removeAnimation((byte) 38);
                    CAnimation.removeAnimation((byte) 40);
                    CAnimation.startAnimation((byte) 44);
                    winManager.gamePaint(null);
                    ((GameCanvas) winManager).flushGraphics();
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                CAnimation.removeAnimation(lastAnimation);
                CAnimation.removeAnimation((byte) 44);
                if (lastKeyPressedInGame == -3) {
                    CAnimation.startAnimation((byte) 38, 0, 0);
                } else if (lastKeyPressedInGame == -4) {
                    CAnimation.startAnimation((byte) 40, 0, 0);
                } else if (lastKeyPressedInGame == -1) {
                    CAnimation.startAnimation((byte) 39, 0, 0);
                } else if (lastKeyPressedInGame == -2) {
                    CAnimation.startAnimation((byte) 37, 0, 0);
                }
                winManager.gamePaint(null);
                ((GameCanvas) winManager).flushGraphics();
            }
        }
        if (startLevel && move == -1) {
            startLevel = true;
        } else {
            startLevel = false;
        }
        CWindowManager.needsRepaint = true;
        winManager.gamePaint(null);
        ((GameCanvas) winManager).flushGraphics();
    }

    public void moveRight() {
        CAnimation.removeAnimation((byte) 35);
        CAnimation.removeAnimation((byte) 36);
        move = nextMove(CGame.level, CGame.currentPositionInLevel, -4);
        if (lastKeyPressedInGame != -3 && move != -1) {
            CAnimation.removeAnimation(lastAnimation);
            CSoundEngine.Play(7, (byte) 3, 100, 1);
            CAnimation.startAnimation((byte) 36);

            // Example: moving from 6 to 9 is 3 columns, so 15 + 3 - 1 = 17 is started.
            lastAnimation = (byte) (15 + Math.abs(move - CGame.currentPositionInLevel) - 1);
            CAnimation.startAnimation(lastAnimation);
            lastKeyPressedInGame = -4;
            winManager.getSprite((byte) CAnimation.getPoz((byte) 13), CGame.currentPositionInLevel).setVisible(false);
            CGame.currentPositionInLevel = move;
            if (CGame.currentPositionInLevel == 0) {
                for (int i = 0; i < levelDiff[CGame.level].length; i++) {
                    if (levelDiff[CGame.level][i] == 0) {
                        levelDiff[CGame.level][i] = (-99);
                    }
                }
            }
            inQuickMenu = false;
        } else {
            if (!finishLevel(CGame.level) && !loseLevel(CGame.level)) {
                if (lastKeyPressedInGame == -3 || move == -1) {
                    CAnimation.removeAnimation(lastAnimation);
                    CAnimation.removeAnimation((byte) 37);
                    CAnimation.removeAnimation((byte) 39);
                    CAnimation.removeAnimation((byte) 38);
                    CAnimation.removeAnimation((byte) 40);
                    CAnimation.startAnimation((byte) 45);
                    winManager.gamePaint(null);
                    ((GameCanvas) winManager).flushGraphics();
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                CAnimation.removeAnimation((byte) 45);
                CAnimation.removeAnimation(lastAnimation);
                if (lastKeyPressedInGame == -3) {
                    CAnimation.startAnimation((byte) 38, 0, 0);
                } else if (lastKeyPressedInGame == -4) {
                    CAnimation.startAnimation((byte) 40, 0, 0);
                } else if (lastKeyPressedInGame == -1) {
                    CAnimation.startAnimation((byte) 39, 0, 0);
                } else if (lastKeyPressedInGame == -2) {
                    CAnimation.startAnimation((byte) 37, 0, 0);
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
        ((GameCanvas) winManager).flushGraphics();
    }

    public void entryLanguageSel() {
        int poz = CAnimation.startAnimation((byte) 5);
        // There are four languages (0 to 3). Text ids 94 to 97 are their labels, and sprite 16
        // marks the selected one while 15 marks the others.
        for (int i = 0; i < 4; i++) {
            winManager.getLabel(0, i).changeText(94 + i);
        }
        winManager.getSprite(poz, CGame.selLanguage).changeSprite(16, true);
        winManager.addSoftButtons(4, -1);
        winManager.softKeyBar.setVisible(true);
    }

    public void doLanguageSel() {
        if (CEvents.getEvent(17)) {
            if (CMIDlet.hasSound) {
                transitTo((short) 4, (short) 3);
            } else {
                CSoundEngine.soundMode = 0;
                transitTo((short) 5, (short) 3);
            }
        }

        if (CEvents.getEvent(3)) {
            int[] locationsList = CEvents.getEventValues(3);
            for (int i = 0; i < locationsList.length; i++) {
                int x = locationsList[i] >> 16;
                int y = locationsList[i] & 0xFFFF;

                for (int j = 0; j < 4; j++) {
                    if (winManager.getSprite(0, j).bounds.containsPoint(x, y)) {
                        // Tapping the language that is already selected confirms it. Tapping any
                        // other language only moves the selection.
                        if (j == CGame.selLanguage) {
                            if (CMIDlet.hasSound) {
                                transitTo((short) 4, (short) 3);
                            } else {
                                CSoundEngine.soundMode = 0;
                                transitTo((short) 5, (short) 3);
                            }
                        } else {
                            winManager.getSprite(0, CGame.selLanguage).changeSprite(15, true);
                            CGame.selLanguage = j;
                            winManager.getSprite(0, CGame.selLanguage).changeSprite(16, true);
                        }
                    }
                }
            }
        }

        if (CEvents.getEvent(0)) {
            if (CEvents.getEvent(0, -1)) {
                winManager.getSprite(0, CGame.selLanguage).changeSprite(15, true);
                CGame.selLanguage--;
                // Moving up past the first language wraps to the last, and moving down past the
                // last wraps to 0.
                if (CGame.selLanguage < 0) {
                    CGame.selLanguage = 3;
                }
                winManager.getSprite(0, CGame.selLanguage).changeSprite(16, true);
            }
            if (CEvents.getEvent(0, -2)) {
                winManager.getSprite(0, CGame.selLanguage).changeSprite(15, true);
                CGame.selLanguage++;
                if (CGame.selLanguage > 3) {
                    CGame.selLanguage = 0;
                }
                winManager.getSprite(0, CGame.selLanguage).changeSprite(16, true);
            }
        }
    }
}
