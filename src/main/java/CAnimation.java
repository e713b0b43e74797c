/*
 * Runs a fixed pool of frame-based animations, each held in a slot number (poz) that indexes the
 * parallel arrays here, one bit in each int mask, and a control row in CWindowManager.
 * startAnimation claims the first free slot, places it in a depth queue, and builds its frame
 * through addAnimationControls. That method reuses, replaces or adds controls from CResManager
 * frame data, then runs a per-animation layout hook chosen in extraModifications. Frames advance
 * on timers: each frame's duration starts a CTimers timer whose CONTINUE_FRAME event
 * continueAnimations consumes, stepping with frameControl and arming a timer for the next frame.
 * Occupied slots stay packed from 0, so a removal shifts every higher slot down and renumbers the
 * masks, queue and window-manager rows; initAnimationEngine must run first.
 */
import java.util.Vector;

public class CAnimation {
    /**
     * Shared 'none' marker, -10. It marks a free slot in aniIndexes, a missing timer id, a loop
     * frame that makes the animation finish, and getPoz's not-found result. Being negative, it is
     * caught by the '< 0' checks most callers make.
     */
    private final static int NA = -10;
    public final static int NO_LOOP_FRAME = NA;

    public static short currentFrames[]; // current frame for every animation
    public static short maxFrames[]; // number of frames for every animation
    private static int aniTimers[]; // timer id
    public static short aniLoopFrames[]; // new frame for reload; -10 flag if the animation doesn't reload
    private static byte aniIndexes[]; // animation index for every animation in memory
    /**
     * Indexed by depth and holding a slot number. Only entries 0 to aniNumber-1 are meaningful,
     * and removal writes -1 into the freed end entry. getPozZ searches it to turn a slot back into
     * a depth.
     */
    public static int aniZQueue[]; // animation z-depth priority queue
    public static short aniLeft[]; // left position of the animation
    public static short aniTop[]; // top position of the animation
    /**
     * One bit per slot, as in the other int masks below, with bit n belonging to slot n;
     * removeAnimation renumbers these bits whenever slots shift down.
     */
    private static int aniDirections; // if bit == 0 the animation plays normal; otherwise it plays reverse
    private static int aniFinished; // if bit == 1 the animation has finished
    private static int aniStarted; // if bit == 1 the animation has started
    public static int aniBlockKeys; // if bit == 1 the animation blocks the keys
    /**
     * Scratch lists refilled by addAnimationControls. Element 0 holds the count, and elements
     * 1..count hold row positions of labels, sprites and color rects. They are shared by all
     * slots, so getLabel, getSprite, getColorRect and the findSprite methods describe only the
     * animation whose controls were rebuilt last.
     */
    private static byte vLabel[], vSprite[], vColorRect[]; // indexes for current animation controls

    /**
     * Occupied slots are always 0 to aniNumber-1, because startAnimation takes the first free slot
     * and every removal path either closes the gap or trims the end.
     */
    public static int aniNumber; // number of animation in memory
    public static int aniDynamic; // if a bit is 1 then the animation is dynamic
    public static int aniBlockPaint; // if a bit is 1 then the animation won't be painted
    public static int aniPause; // if a bit is 1 then the animation is paused

    /**
     * A queue depth, or -1 when unset. startAnimation lifts any requested depth at or below it to
     * one past it, and removeAnimation lowers it when the removed animation sat at or below it.
     */
    public static int aniFrozenZDepth = -1; // frozen z-depth; new animations are started above it

    /**
     * Allocates every per-slot array and the three scratch lists, each sized one larger to hold
     * the count in element 0. It clears all masks and marks each slot free with NA. It must run
     * before any other method, since they index these arrays directly.
     */
    public static void initAnimationEngine() {
        currentFrames = new short[IConstants.MAX_ANIMATIONS];
        maxFrames = new short[IConstants.MAX_ANIMATIONS];
        aniTimers = new int[IConstants.MAX_ANIMATIONS];
        aniLoopFrames = new short[IConstants.MAX_ANIMATIONS];
        aniIndexes = new byte[IConstants.MAX_ANIMATIONS];
        aniLeft = new short[IConstants.MAX_ANIMATIONS];
        aniTop = new short[IConstants.MAX_ANIMATIONS];
        aniZQueue = new int[IConstants.MAX_ANIMATIONS];
        vLabel = new byte[IConstants.MAX_ONE_TYPE_CONTROLS_IN_ANI + 1];
        vSprite = new byte[IConstants.MAX_ONE_TYPE_CONTROLS_IN_ANI + 1];
        vColorRect = new byte[IConstants.MAX_ONE_TYPE_CONTROLS_IN_ANI + 1];

        vLabel[0] = vSprite[0] = vColorRect[0] = 0;

        aniDirections = 0;
        aniPause = 0;
        aniBlockPaint = 0;
        aniBlockKeys = 0;
        aniFinished = 0;
        aniStarted = 0;
        aniDynamic = 0;

        // A slot is free exactly when its aniIndexes entry is NA, which is what startAnimation
        // scans for.
        for (int i = 0; i < IConstants.MAX_ANIMATIONS; ++i) {
            aniIndexes[i] = NA;
            aniTimers[i] = NA;
        }
        aniNumber = 0;
    }

    /**
     * These overloads fill in frame 0, no loop frame (NA) and depth 0 for whatever arguments are
     * left out.
     */
    public final static int startAnimation(byte ani) {
        return startAnimation(ani, 0, NA, 0);
    }

    public final static int startAnimation(byte ani, int frame) {
        return startAnimation(ani, frame, NA, 0);
    }

    public static int startAnimation(byte ani, int frame, int loopFrame) {
        return startAnimation(ani, frame, loopFrame, 0);
    }

    /**
     * Claims a slot and starts animation ani at the given frame. loopFrame is where frameControl
     * jumps when play runs past either end, and NA makes the animation finish there instead.
     * Returns the slot number, or -1 with nothing changed when all MAX_ANIMATIONS slots are in
     * use.
     */
    public static int startAnimation(byte ani, int frame, int loopFrame, int zDepth) {
        int poz;
        // Empty-bodied scan for the first slot whose index is NA.
        for (poz = 0; poz < IConstants.MAX_ANIMATIONS && aniIndexes[poz] != NA; ++poz) ;
        if (poz >= IConstants.MAX_ANIMATIONS) {
            return -1; // no place for animation
        }
        ++aniNumber;

        // Slots are packed, so the free slot found equals the old count, and writing poz at index
        // poz appends it to the end of the queue. setPozZ then moves it to the requested depth.
        // Example: with queue [0,1,2], a new slot 3 at depth 0 gives [3,0,1,2].
        aniZQueue[poz] = poz;
        // With a frozen depth of 2, a request for depth 0, 1 or 2 becomes 3, while a request for 5
        // stays 5.
        if (aniFrozenZDepth >= 0 && zDepth <= aniFrozenZDepth) {
            zDepth = aniFrozenZDepth + 1;
        }
        setPozZ(poz, zDepth);

        aniIndexes[poz] = ani;
        // maxFrames is the bound that frameControl and jumpPozTo check frames against.
        maxFrames[poz] = (short) CResManager.getFrameCount(ani);
        currentFrames[poz] = (short) frame;
        aniLoopFrames[poz] = (short) loopFrame; // -10 means the animation won't reload
        aniLeft[poz] = aniTop[poz] = 0;
        aniDirections &= ~(1 << poz); // the animation plays normal
        aniPause &= ~(1 << poz); // the animation is not paused
        aniFinished &= ~(1 << poz); // the animation has not finished yet
        aniStarted |= (1 << poz); // start flag = 1

        // Timers are only made for animations with more than one frame. A single frame is built
        // once below and never advanced.
        if (maxFrames[poz] > 1) { // multiple frames: the frame changes every x miliseconds
            aniBlockKeys &= ~(1 << poz); // don't block the keys
            short time = getFrameTime(poz, frame);
            // A duration of zero or less, including values getFrameTime reads as negative, leaves
            // the animation on this frame with no timer.
            if (time > 0) {
                // The timer carries ani, not the slot, as its event argument. continueAnimations
                // matches CONTINUE_FRAME back by animation index, so the match survives slot
                // shifts.
                aniTimers[poz] = CTimers.newTimer(time, IEvents.CONTINUE_FRAME, ani, false);
                CTimers.startTimer(aniTimers[poz]);
                aniDynamic |= (1 << poz); // the animation is dynamic
            } else { // time <= 0 means the animation is not dynamic
                aniTimers[poz] = NA;
            }
        } else { // 1 frame: we need to paint the animation once
            aniTimers[poz] = NA;
        }

        // add controls:
        if (ani != IConstants.EMPTY_ANIMATION) {
            // Reached only when ani is not EMPTY_ANIMATION, which therefore holds a slot, a depth
            // and possibly a timer, but no controls.
            addAnimationControls(poz, currentFrames[poz]);
        }
        return poz;
    }

    public static int replaceAnimation(byte oldAni, byte newAni) {
        return replaceAnimation(oldAni, newAni, 0, NA);
    }

    public static int replaceAnimation(byte oldAni, byte newAni, int newAniFrame) {
        return replaceAnimation(oldAni, newAni, newAniFrame, NA);
    }

    /**
     * Starts newAni at the depth oldAni held, so it takes oldAni's place in the queue order. The
     * depth is read before removeAnimation, because once it is removed oldAni can no longer be
     * found.
     */
    public static int replaceAnimation(byte oldAni, byte newAni, int newAniFrame, int newAniLoopFrame) {
        int z = getAniZ(oldAni);
        removeAnimation(oldAni);
        return startAnimation(newAni, newAniFrame, newAniLoopFrame, z);
    }

    /**
     * Linear search of the live part of the depth queue for slot poz; returns its depth, or -1.
     */
    private static int getPozZ(int poz) {
        for (int i = aniNumber - 1; i >= 0; --i) {
            if (aniZQueue[i] == poz) {
                return i;
            }
        }
        return -1;
    }

    // return -1 if animation does not exist
    public static int getAniZ(byte ani) {
        int poz = getPoz(ani);
        if (poz < 0) {
            return -1;
        }
        return getPozZ(poz);
    }

    // move the animation on position poz to z-depth newZ
    private static void setPozZ(int poz, int newZ) {
        if (aniZQueue[newZ] == poz) {
            return;
        }

        // Entries between the old and new depth slide one step toward the old depth to close the
        // gap, and then poz is written at newZ. Example: [A,B,C,D] moving A from 0 to 2 gives
        // [B,C,A,D]. poz must already be in the queue and newZ must be a valid index.
        int oldZ = getPozZ(poz);
        int dif = (oldZ < newZ) ? 1 : -1;
        for (int z = oldZ; z != newZ; z += dif) {
            aniZQueue[z] = aniZQueue[z + dif];
        }
        aniZQueue[newZ] = poz;
    }

    /**
     * Looks ani up and moves it to depth newZ; does nothing when ani is not running.
     */
    public static void setAniZ(byte ani, int newZ) {
        int poz = getPoz(ani);
        if (poz < 0) {
            return;
        }
        setPozZ(poz, newZ);
    }

    // removes an animation from z-depth queue
    // does not notify other animations
    private static void removePozFromZQueue(int poz) {
        // The shift runs up to aniNumber-1 using the current count. Callers that also shrink
        // aniNumber must therefore call this before decrementing it, as both removal paths do.
        int z = getPozZ(poz);
        if (z < 0) {
            return;
        }
        while (z < aniNumber - 1) {
            aniZQueue[z] = aniZQueue[z + 1];
            z++;
        }
        // The vacated end entry is marked -1.
        aniZQueue[z] = -1;
    }

    // block or unblock the keys for an animation
    public static void setBlockKeysProperty(byte ani, boolean block) {
        // Missing animations are ignored. The key block is recomputed over all animations
        // afterwards, because another one may still hold it.
        int poz = getPoz(ani);
        if (poz < 0) {
            return;
        }

        if (block) {
            aniBlockKeys |= 1 << poz;
        } else {
            aniBlockKeys &= ~(1 << poz);
        }
        updateBlockKeys();
    }

    // works with animation index
    public static void setBlockPaintAnimation(byte ani, boolean block) {
        // getPoz reports a missing animation as NA, which this test compares against directly.
        int poz = getPoz(ani);
        if (poz == NA) { // doesn't exist
            return;
        }
        // The repaint is skipped when the bit already has the requested value.
        if (block == ((aniBlockPaint & 1 << poz) != 0)) {// no change
            return;
        }
        if (block) {
            aniBlockPaint |= 1 << poz;
        } else {
            aniBlockPaint &= ~(1 << poz);
        }
        // refresh makes each of the animation's controls notify its parent, so the change in paint
        // blocking takes effect on screen.
        refresh(ani);
    }

    // freeze the z-depth of the given animation; new animations are started above it
    public static void freezeAnimationsOnTopZ(byte lowestAniOnZDepth) {
        // Records ani's current queue depth. An unknown animation leaves any earlier frozen depth
        // as it was.
        int z = getAniZ(lowestAniOnZDepth);
        if (z < 0) {
            return;
        }
        aniFrozenZDepth = z;
    }

    // clear the frozen z-depth
    public static void unfreezeAnimationZ() {
        aniFrozenZDepth = -1;
    }

    // pozition must exist!
    public final static boolean willBePainted(int poz) {
        // True when the slot's paint-block bit is clear.
        return (aniBlockPaint & 1 << poz) == 0;
    }

    /**
     * Pauses or resumes every occupied slot in slot order, using the same steps that
     * pauseAnimation applies to one slot.
     */
    public static void pauseAllAnimations(boolean pause) {
        for (int poz = 0; poz < aniNumber; ++poz) {
            if (pause) {
                aniPause |= 1 << poz; // animation paused
                if (maxFrames[poz] > 1) {
                    // Both this test and the timer made on resume read the duration of frame 0,
                    // not that of the current frame.
                    short time = getFrameTime(poz, 0);
                    if (time > 0 && aniTimers[poz] >= 0) {
                        CTimers.pauseTimer(aniTimers[poz]);
                        aniDynamic &= ~(1 << poz); // no longer dynamic while it's paused
                    }
                }
                // The paused event is raised for every slot, whether or not a timer was paused.
                CEvents.setEvent(IEvents.ANIMATION_PAUSED, aniIndexes[poz]);
            } else {
                // onAniResume runs before the pause bit is cleared.
                onAniResume(aniIndexes[poz]);
                aniPause &= ~(1 << poz);
                if (maxFrames[poz] > 1) {
                    // On resume, any old timer is killed and a new one starts with frame 0's
                    // duration. The current frame then lasts that long before continueAnimations
                    // advances it.
                    short time = getFrameTime(poz, 0);
                    if (time > 0) {
                        if (aniTimers[poz] >= 0) {
                            CTimers.killTimer(aniTimers[poz]);
                        }
                        aniTimers[poz] = CTimers.newTimer(time, IEvents.CONTINUE_FRAME, aniIndexes[poz], false);
                        CTimers.startTimer(aniTimers[poz]);
                        aniDynamic |= (1 << poz); // the animation is dynamic again
                    }
                }
                CEvents.setEvent(IEvents.ANIMATION_RESUMED, aniIndexes[poz]);
            }
            // Only an animation that blocks keys can change the overall key block, so otherwise
            // the recompute is skipped.
            if ((aniBlockKeys & 1 << poz) != 0) {
                updateBlockKeys();
            }
        }
    }

    /**
     * Pauses or resumes the animation in slot poz. A negative slot, such as getPoz's NA, is
     * ignored. Pausing calls CTimers.pauseTimer on the existing timer, while resuming kills that
     * timer and makes a new one.
     */
    public static void pauseAnimation(int poz, boolean pause) {
        if (poz < 0) {
            return;
        }
        if (pause) {
            aniPause |= 1 << poz; // animation paused
            if (maxFrames[poz] > 1) {
                // As in pauseAllAnimations, the duration checked and used is that of frame 0.
                short time = getFrameTime(poz, 0);
                if (time > 0 && aniTimers[poz] >= 0) {
                    CTimers.pauseTimer(aniTimers[poz]);
                    aniDynamic &= ~(1 << poz); // no longer dynamic while it's paused
                }
            }
            CEvents.setEvent(IEvents.ANIMATION_PAUSED, aniIndexes[poz]);
        } else {
            onAniResume(aniIndexes[poz]);
            aniPause &= ~(1 << poz);
            if (maxFrames[poz] > 1) {
                short time = getFrameTime(poz, 0);
                if (time > 0) {
                    if (aniTimers[poz] >= 0) {
                        CTimers.killTimer(aniTimers[poz]);
                    }
                    aniTimers[poz] = CTimers.newTimer(time, IEvents.CONTINUE_FRAME, aniIndexes[poz], false);
                    CTimers.startTimer(aniTimers[poz]);
                    aniDynamic |= (1 << poz); // the animation is dynamic again
                }
            }
            CEvents.setEvent(IEvents.ANIMATION_RESUMED, aniIndexes[poz]);
        }
        // Pausing a key-blocking animation may lift the block and resuming it may restore it, so
        // the block is recomputed.
        if ((aniBlockKeys & 1 << poz) != 0) {
            updateBlockKeys();
        }
    }

    /**
     * Switches ani to reverse play and immediately steps one frame back through jumpPozTo, which
     * also restarts the timer and rebuilds the controls. From frame 0, jumpPozTo rejects the step
     * to -1, so only the direction changes.
     */
    public static void reverseAnimation(byte ani) {
        int poz = getPoz(ani);
        if (poz < 0) {
            return;
        }
        setDirection(poz, false);
        jumpPozTo(poz, currentFrames[poz] - 1);
    }

    /**
     * true selects normal play by clearing the bit, and false selects reverse by setting it.
     * Negative slots are ignored.
     */
    public static void setDirection(int poz, boolean dir) {
        if (poz < 0) {
            return;
        }
        if (dir) {
            aniDirections &= ~(1 << poz);
        } else {
            aniDirections |= (1 << poz);
        }
    }

    // return true if animation not in memory
    public static boolean getDirection(byte ani) {
        int poz = getPoz(ani);
        if (poz < 0) {
            return true;
        }
        // A cleared bit, and so true, means normal direction.
        return (aniDirections & (1 << poz)) == 0;
    }

    // NOTE: poz must exist!
    public static boolean getDirectionPoz(int poz) {
        return (aniDirections & (1 << poz)) == 0;
    }

    /**
     * index counts only controls of this type, starting at 0, and element index+1 of the scratch
     * list gives the control's row position. Example: getSprite(poz, 1) reads vSprite[2], the
     * position recorded for the frame's second sprite.
     */
    private static CLabel getLabel(int poz, int index) { // index = control nr; return null if it does not exist
        return (index >= vLabel[0]) ? null : (CLabel) CWindowManager.aniList[poz][vLabel[index + 1]];
    }

    /**
     * Same lookup as getLabel, over color rects; getSprite below does the same over sprites.
     */
    private static CColorRect getColorRect(int poz, int index) { // index = control nr; return null if it does not exist
        return (index >= vColorRect[0]) ? null : (CColorRect) CWindowManager.aniList[poz][vColorRect[index + 1]];
    }

    private static CSprite getSprite(int poz, int index) { // index = control nr; return null if it does not exist
        return (index >= vSprite[0]) ? null : (CSprite) CWindowManager.aniList[poz][vSprite[index + 1]];
    }

    /**
     * Rebuilds slot poz's control row for the frame. Control i of the frame data reuses row entry
     * i when that entry exists with the same type, replaces it when the type differs, and is
     * appended when the row is shorter. Entries past the frame's control count are then removed.
     * Each control is shifted by the animation's left/top offset, so a position set by setXY
     * carries over to every frame. The scratch lists are refilled along the way, and the layout
     * hook that runs last depends on them.
     */
    public static void addAnimationControls(int poz, int frame) {
        CControl oldControl, newControl;
        boolean notify = false;
        int[] date;
        // Resetting the counts first makes the scratch lists describe only this frame of this
        // slot.
        vLabel[0] = vSprite[0] = vColorRect[0] = 0;

        int n = CResManager.getControlNumber(aniIndexes[poz], frame);
        int i;
        for (i = 0; i < n; ++i) {
            date = CResManager.getControlData(aniIndexes[poz], frame, i);
            // tops[poz] is the number of controls currently in the slot's row.
            if (i < CWindowManager.tops[poz]) { // control already exists
                oldControl = CWindowManager.aniList[poz][i];
                if (oldControl.type == CResManager.convertType(date[0])) { // we can change properties
                    // Bounds and visor are copied before changeControlProps, so the area the
                    // control covered before the change is still known afterwards.
                    CRect oldControlBounds = oldControl.bounds.clone();
                    boolean isVisored = oldControl.isVisored;
                    CRect oldControlVisor = null;
                    if (isVisored) {
                        oldControlVisor = oldControl.visor.clone();
                    }
                    notify = CResManager.changeControlProps(oldControl, date);
                    if (notify) {
                        // The old area is queued for repaint only when it overlaps the screen and,
                        // for a visored control, also its visor.
                        if (oldControlBounds.intersects(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT)) { // notify only visible controls
                            if (!isVisored || oldControlBounds.intersect(oldControlVisor)) {
                                CWindowManager.addNotify(oldControlBounds);
                            }
                        }
                    }
                    newControl = oldControl;
                    // Frame data positions are relative to the animation, so its current offset is
                    // added; with offset (0, 0) no move is needed.
                    if (getLeft(poz) != 0 || getTop(poz) != 0) // move control
                    {
                        newControl.bounds.move(getLeft(poz), getTop(poz));
                    }
                    // A reused control is set visible again, even if a layout hook hid it on an
                    // earlier frame.
                    newControl.isVisible = true;
                    if (notify) {
                        // The parent is notified only when a property changed, and is passed the
                        // frame's control count n.
                        newControl.notifyParent((byte) n);
                    }
                } else { // create new control
                    newControl = CResManager.getControl(date);
                    if (getLeft(poz) != 0 || getTop(poz) != 0) // move control
                    {
                        newControl.bounds.move(getLeft(poz), getTop(poz));
                    }
                    CWindowManager.replaceInAni(oldControl, newControl, false);
                }
            } else { // control does not exist
                newControl = CResManager.getControl(date);
                if (getLeft(poz) != 0 || getTop(poz) != 0) // move control
                {
                    newControl.bounds.move(getLeft(poz), getTop(poz));
                }
                CWindowManager.addToAni(poz, newControl);
            }

            // remember the position:
            switch (newControl.type) {
                // Controls of other types are not recorded, so getSprite, getLabel and
                // getColorRect cannot reach them.
                case IConstants.CONTROL_SPRITE:
                    // The pre-increment raises the count in element 0 and uses the new count as
                    // the index, so the first sprite goes to element 1.
                    vSprite[++vSprite[0]] = newControl.indexInWindow;
                    break;
                case IConstants.CONTROL_COLOR_RECT:
                    vColorRect[++vColorRect[0]] = newControl.indexInWindow;
                    break;
                case IConstants.CONTROL_LABEL:
                    vLabel[++vLabel[0]] = newControl.indexInWindow;
                    break;
            }
        }
        // we have the last available position in i
        CWindowManager.removeFrom(i, poz);
        // Exceptions from clearing stars or from the layout hook are shown through CDebug and
        // printed, then swallowed. The rebuilt controls stay in place.
        try { // just to catch those rare exceptions
            CWindowManager.removeAllStars(poz);
            extraModifications(poz, frame);
        } catch (Exception ex) {
            CDebug.show("ani: " + aniIndexes[poz] + " EM exception: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Linear search of occupied slots; slot order is not depth order.
     */
    static int getPoz(byte ani) { // return -10 if animation not found
        for (int poz = 0; poz < aniNumber; ++poz) {
            if (aniIndexes[poz] == ani) {
                return poz;
            }
        }
        return NA;
    }

    /**
     * A negative slot, such as NA, reads as offset 0; getTop below does the same.
     */
    static int getLeft(int aniPoz) { // return 0 if animation does not exist
        if (aniPoz < 0) {
            return 0;
        }
        return aniLeft[aniPoz];
    }

    static int getTop(int aniPoz) { // return 0 if animation does not exist
        if (aniPoz < 0) {
            return 0;
        }
        return aniTop[aniPoz];
    }

    /**
     * The frame duration is stored as two bytes, low byte first: [0] is the low byte and [1] the
     * high byte, each masked to 0..255. Example: [0]=0xF4 and [1]=0x01 give 0x01F4 = 500. The
     * short result is negative when the high byte is 0x80 or more, and callers treat any value of
     * 0 or less as no timer.
     */
    static short getFrameTime(int poz, int frame) {
        int animID = aniIndexes[poz];
        short time = (short) ((CResManager.hardcode[animID][frame][1] & 0xFF) << 8);
        time |= (short) (CResManager.hardcode[animID][frame][0] & 0xFF);
        return time;
    }

    /**
     * Expects ani to be running, since the slot from getPoz is used without a check.
     */
    public static short getCurrentFrame(byte ani) {
        int poz = getPoz(ani);
        return currentFrames[poz];
    }

    /**
     * Advances animations. Each unpaused slot that has a live timer, and whose CONTINUE_FRAME
     * event is set for its animation index, moves one frame through frameControl. It then gets a
     * timer for the new frame's duration and a control rebuild. A slot whose animation ended in
     * frameControl gets no new timer, because onAniEnd has already paused it.
     */
    public static void continueAnimations() {
        for (int poz = 0; poz < aniNumber; ++poz) {
            if ((aniPause & 1 << poz) == 0) { // animation not paused
                byte aniIndex = aniIndexes[poz];
                // CONTINUE_FRAME is the frame timer firing. The timer is single-shot, so it is
                // killed, and a new one is made for the next frame's own duration.
                if (aniTimers[poz] >= 0 && CEvents.getEvent(IEvents.CONTINUE_FRAME, aniIndex)) {
                    CTimers.killTimer(aniTimers[poz]);
                    aniTimers[poz] = NA;
                    // frameControl returns NA when play ran off the end with no loop frame, and
                    // then nothing is rebuilt.
                    if (frameControl(poz) != NA) { // the animation continues -> change time
                        // A key-blocking animation sets the block again on every frame it
                        // advances.
                        if ((aniBlockKeys & 1 << poz) != 0) {
                            CWindowManager.setBlockKeys(true);
                        }
                        short time = getFrameTime(poz, currentFrames[poz]);
                        if (time > 0) {
                            aniTimers[poz] = CTimers.newTimer(time, IEvents.CONTINUE_FRAME, aniIndex, false);
                            CTimers.startTimer(aniTimers[poz]);
                            aniDynamic |= (1 << poz); // the animation is still dynamic
                        } else { // no more time change -> not dynamic anymore
                            aniTimers[poz] = NA;
                            aniDynamic &= ~(1 << poz);
                        }
                        // Controls are rebuilt after the timer is set, and the frame-changed event
                        // follows, so the event is raised once the new frame's controls are in
                        // place.
                        addAnimationControls(poz, currentFrames[poz]);
                        CEvents.setEvent(IEvents.ANIMATION_FRAME_CHANGED, aniIndex);
                        // If the rebuild or its layout hook removed animations below this one, its
                        // slot shifts down. Resetting poz to the new slot lets the loop continue
                        // with the slot right after it instead of skipping one.
                        int newPoz = getPoz(aniIndex); // animation position may have changed
                        if (newPoz < poz) {
                            poz = newPoz;
                        }
                    }
                }
            }
        }
    }

    /**
     * Steps slot poz one frame in its direction, stores the result in currentFrames and returns 0.
     * Past either end (a frame >= maxFrames or < 0) it jumps to the loop frame. With no loop frame
     * it leaves the frame unchanged, runs onAniEnd and returns NA. Example: with 5 frames, frame 4
     * forward and loop frame 1 give 1; reverse from 0 with loop frame 3 gives 3.
     */
    public static int frameControl(int poz) { // you might need to see if the animation has ended or not
        short nextFrame;
        if ((aniDirections & 1 << poz) == 0) { // play normal
            nextFrame = (short) (currentFrames[poz] + 1);
        } else { // play reverse
            nextFrame = (short) (currentFrames[poz] - 1);
        }
        if (nextFrame >= maxFrames[poz] || nextFrame < 0) { // check end limit
            if (aniLoopFrames[poz] == NA) { // the scene has ended
                // Errors raised by the end handling are printed through CDebug and swallowed, and
                // the end is still reported as NA.
                try { // just to catch rare exceptions
                    onAniEnd(aniIndexes[poz], currentFrames[poz]);
                } catch (Exception ex) {
                    CDebug.show("ani: " + aniIndexes[poz] + " END exception: " + ex.toString());
                    ex.printStackTrace();
                }
                return NA;
            }
            // The same loop frame is used whichever end was passed, and it is not range-checked
            // here.
            nextFrame = aniLoopFrames[poz];
        }
        currentFrames[poz] = nextFrame;
        return 0;
    }

    /**
     * Tears down every animation at once. It disposes disposable controls, empties all control
     * rows and star lists, frees every slot and kills timers. It clears counts, offsets, masks and
     * the frozen depth, and ends by calling softKeyBar.setVisibleKeys(true). Nothing happens when
     * no animation is running.
     */
    public static void removeAllAnimations() {
        if (aniNumber <= 0) {
            return;
        }

        int i;
        // clear controls from all animations:
        for (i = 0; i < aniNumber; ++i) {
            for (int j = 0; j < CWindowManager.tops[i]; ++j) {
                if (CWindowManager.aniList[i][j] != null) {
                    if (CWindowManager.aniList[i][j].disposable) {
                        CWindowManager.aniList[i][j].dispose();
                    }
                    CWindowManager.aniList[i][j] = null;
                }
            }
            CWindowManager.tops[i] = 0;
        }
        for (i = 0; i < aniNumber; ++i) {
            CWindowManager.removeAllStars(i);
        }

        // All MAX_ANIMATIONS slots are marked free, not only the occupied ones, so that
        // startAnimation can find space.
        for (i = 0; i < IConstants.MAX_ANIMATIONS; ++i) {
            aniIndexes[i] = NA;
        }

        // Only slots below the old aniNumber are checked for timers.
        for (i = 0; i < aniNumber; ++i) {
            if (aniTimers[i] >= 0) {
                CTimers.killTimer(aniTimers[i]);
                aniTimers[i] = NA;
            }
        }
        aniNumber = 0;
        aniFrozenZDepth = -1;

        aniBlockPaint = aniBlockKeys = aniPause = aniFinished = aniStarted = aniDynamic = 0;

        for (i = 0; i < aniLeft.length; ++i) {
            aniLeft[i] = aniTop[i] = 0;
        }

        CWindowManager.softKeyBar.setVisibleKeys(true);
    }

    /**
     * Removes the n animations in the highest slots, aniNumber-n to aniNumber-1, so lower slots
     * keep their numbers and need no renumbering. An n of 0 does nothing, and an n at or above the
     * count falls back to removeAllAnimations.
     */
    public static void removeLastAnimations(int n) {
        if (n == 0) {
            return;
        }
        if (n >= aniNumber) {
            removeAllAnimations();
            return;
        }

        for (int i = aniNumber - n; i < aniNumber; ++i) {
            aniIndexes[i] = NA;
            // removePozFromZQueue is called while aniNumber still holds the old count, which it
            // needs in order to find and close up the entry.
            removePozFromZQueue(i);

            aniLeft[i] = aniTop[i] = 0;

            if (aniTimers[i] >= 0) {
                CTimers.killTimer(aniTimers[i]);
                aniTimers[i] = NA;
            }

            aniStarted &= ~(1 << i);
            aniFinished &= ~(1 << i);
            aniPause &= ~(1 << i);
            aniBlockPaint &= ~(1 << i);
            aniBlockKeys &= ~(1 << i);
            aniDynamic &= ~(1 << i);

            CWindowManager.removeAllStars(i);
            // Starting removeFrom at index 0, where addAnimationControls starts it at the frame's
            // control count, takes the whole row.
            CWindowManager.removeFrom(0, i);
        }

        // The count shrinks only after the loop, and then the key block is recomputed without the
        // removed slots.
        aniNumber -= n;
        updateBlockKeys();
    }

    // removes animation 'ani' from animation groups and screens
    public static void removeAnimation(byte ani) {

        int poz = getPoz(ani);
        // getPoz returns NA, not -1, when the animation is missing. The check against
        // MAX_ANIMATIONS guards an index that is past the last slot.
        if (poz == IConstants.MAX_ANIMATIONS || poz == NA) { // animation not found
            return;
        }

        // the animation loses all its dynamic properties before being removed:
        if (aniTimers[poz] >= 0) {
            CTimers.killTimer(aniTimers[poz]);
            aniTimers[poz] = NA;
            aniDynamic &= ~(1 << poz);
        }

        // When poz lies at or below the frozen depth, that depth drops by one so that it stays on
        // the same animation once the queue closes up below it.
        if (getPozZ(poz) <= aniFrozenZDepth) {
            aniFrozenZDepth--;
        }

        // After the entry is dropped from the queue, every remaining entry naming a higher slot is
        // lowered by one to match the slot shift below. Example: queue [3,0,1,2] with slot 1
        // removed becomes [3,0,2] and then [2,0,1].
        removePozFromZQueue(poz);

        // The loop stops at aniNumber-1 because the queue now has one entry fewer, so the -1 left
        // at the end is not touched.
        for (int i = 0; i < aniNumber - 1; ++i) {
            if (aniZQueue[i] >= poz) {
                aniZQueue[i]--;
            }
        }

        // The slot's stars and whole control row are cleared before the shift below overwrites the
        // row.
        CWindowManager.removeAllStars(poz);
        CWindowManager.removeFrom(0, poz);

        if (poz < aniNumber - 1) { // if to be removed is not the last one
            // Each slot above poz moves down one. Control rows move by reference, and each moved
            // control's ani field is lowered so it keeps naming its own slot. Star entries are
            // copied one by one.
            for (int i = poz; i < aniNumber - 1; ++i) {
                aniIndexes[i] = aniIndexes[i + 1];
                aniTimers[i] = aniTimers[i + 1];
                CWindowManager.aniList[i] = CWindowManager.aniList[i + 1];
                CWindowManager.tops[i] = CWindowManager.tops[i + 1];
                for (int j = 0; j < CWindowManager.tops[i]; ++j) {
                    CWindowManager.aniList[i][j].ani--;
                }

                maxFrames[i] = maxFrames[i + 1];
                currentFrames[i] = currentFrames[i + 1];
                aniLoopFrames[i] = aniLoopFrames[i + 1];
                aniLeft[i] = aniLeft[i + 1];
                aniTop[i] = aniTop[i + 1];
                CWindowManager.starTop[i] = CWindowManager.starTop[i + 1];
                for (int j = 0; j < CWindowManager.starTop[i]; ++j) {
                    CWindowManager.star[i][j] = CWindowManager.star[i + 1][j];
                }
            }
        } else { // maybe those aren't necessary, but it does not matter
            aniLeft[poz] = aniTop[poz] = 0;
        }

        // Each mask drops bit poz and shifts the higher bits down one. (mask & ~((1<<(poz+1))-1))
        // >> 1 keeps the bits above poz, moved down, and (mask & ((1<<poz)-1)) keeps the bits
        // below. Example: poz=1 and mask 1011b give 1000b>>1 = 100b plus low part 1b, so 101b. The
        // short cast keeps the low 16 bits and sign-extends bit 15.
        aniStarted = (short) (((aniStarted & ~((1 << (poz + 1)) - 1)) >> 1) | (aniStarted & ((1 << (poz)) - 1)));
        aniDynamic = (short) (((aniDynamic & ~((1 << (poz + 1)) - 1)) >> 1) | (aniDynamic & ((1 << (poz)) - 1)));
        aniFinished = (short) (((aniFinished & ~((1 << (poz + 1)) - 1)) >> 1) | (aniFinished & ((1 << (poz)) - 1)));
        aniDirections = (short) (((aniDirections & ~((1 << (poz + 1)) - 1)) >> 1) | (aniDirections & ((1 << (poz)) - 1)));
        aniPause = (short) (((aniPause & ~((1 << (poz + 1)) - 1)) >> 1) | (aniPause & ((1 << (poz)) - 1)));
        aniBlockKeys = (short) (((aniBlockKeys & ~((1 << (poz + 1)) - 1)) >> 1) | (aniBlockKeys & ((1 << (poz)) - 1)));
        aniBlockPaint = (short) (((aniBlockPaint & ~((1 << (poz + 1)) - 1)) >> 1) | (aniBlockPaint & ((1 << (poz)) - 1)));

        // the last animation must be reset:
        --aniNumber;
        // The old top slot is now either a duplicate left by the shift or the removed slot itself,
        // so it is reset to free, with no timer and no controls. It also gets a new empty row,
        // which ends the sharing of the row reference copied into the slot below.
        aniIndexes[aniNumber] = NA;
        aniTimers[aniNumber] = NA;
        CWindowManager.tops[aniNumber] = 0;

        CWindowManager.aniList[aniNumber] = null;
        CWindowManager.aniList[aniNumber] = new CControl[IConstants.MAX_CONTROLS_IN_ANI];

        // Removing a key-blocking animation may lift the block.
        updateBlockKeys();
    }

    /**
     * Keys are blocked while at least one occupied slot both blocks keys and is not paused.
     * CWindowManager is called only when this result differs from its current setting.
     */
    public static void updateBlockKeys() {
        boolean isBlocked = false; // do not block keys, by default
        for (int i = 0; i < aniNumber; ++i) {
            if ((aniBlockKeys & 1 << i) != 0 && (aniPause & 1 << i) == 0) {
                isBlocked = true;
                break;
            }
        }
        if (CWindowManager.blockKeys != isBlocked) {
            CWindowManager.setBlockKeys(isBlocked);
        }
    }

    // sets left and top in screen coordinates
    public static void setXY(byte ani, int x, int y, boolean notifyOldPos) {
        // Places the animation's origin at (x, y) by moving every control by the difference from
        // the stored offset. Example: going from offset (10, 20) to (40, 25) moves each control by
        // (30, 5). With notifyOldPos each control's own move is used; otherwise only its bounds
        // move and notifyParent is called. A missing animation or an unchanged position is
        // ignored.
        int aniPoz = getPoz(ani);
        if (aniPoz < 0) {
            return;
        }
        if (aniLeft[aniPoz] == x && aniTop[aniPoz] == y) { // no change
            return;
        }
        for (int i = 0; i < CWindowManager.tops[aniPoz]; ++i) {
            if (notifyOldPos) {
                CWindowManager.aniList[aniPoz][i].move(x - aniLeft[aniPoz], y - aniTop[aniPoz]);
            } else {
                CWindowManager.aniList[aniPoz][i].bounds.move(x - aniLeft[aniPoz], y - aniTop[aniPoz]);
                CWindowManager.aniList[aniPoz][i].notifyParent((byte) 75);
            }
        }
        // The new offset is stored after the move, so addAnimationControls places later frames at
        // the same spot; the values are cast to short.
        aniLeft[aniPoz] = (short) x;
        aniTop[aniPoz] = (short) y;
    }

    // events for some animations when drawing (continuing) was resumed
    private static void onAniResume(byte ani) {
        getPoz(ani); // to see if animation exists
        switch (ani) {
            default:
                break;
        }
    }

    /**
     * End handling, chosen by animation index, with only a default case. It pauses the animation,
     * which raises ANIMATION_PAUSED, marks it finished, recomputes the key block and raises
     * ANIMATION_FINISHED.
     */
    private static void onAniEnd(byte ani, int frame) {
        int poz = getPoz(ani);
        switch (ani) {

            default:
                pauseAnimation(poz, true);
                aniFinished |= 1 << poz; // animation has finished

                updateBlockKeys();
                CEvents.setEvent(IEvents.ANIMATION_FINISHED, ani);
                break;
        }
    }

    /**
     * Moves animation anim so that sprite 0 of slot poz sits on the FULL_TABLE sprite numbered
     * CGame.currentPositionInLevel, then diffX to the right and diffY up. The applied delta is
     * target.left - sprite0.left + diffX, so sprite 0 ends at target.left + diffX and target.top -
     * diffY. Sprite 0 is read through the shared scratch list, so this holds only while poz's
     * controls are the last rebuilt, as in the layout hooks.
     */
    public static void placeAnimOnCircle(int poz, byte anim, int direction) {
        int oldX = aniLeft[getPoz(anim)];
        int oldY = aniTop[getPoz(anim)];

        int diffY = CResManager.getImageHeight(IGfx.CERCURI_GAME_SPRITE_1) / 2;
        int diffX = 0;
        // Offsets by direction code, with CERCURI_GAME_SPRITE_1 at 40x30 and
        // PERS_ANIM_DOWN_SPRITE_1 20 wide: code 0 gives diffX 10, diffY 15; code 3 gives 10, 15;
        // code 2 gives 10, 20; any other code, such as 1, gives 0, 15.
        if (direction == 0) {
            diffX = CResManager.getImageWidth(IGfx.CERCURI_GAME_SPRITE_1) / 4;
        } else if (direction == 3) {
            diffX = (CResManager.getImageWidth(IGfx.CERCURI_GAME_SPRITE_1) - CResManager.getImageWidth(IGfx.PERS_ANIM_DOWN_SPRITE_1)) / 2;
        } else if (direction == 2) {
            diffX = (CResManager.getImageWidth(IGfx.CERCURI_GAME_SPRITE_1) - CResManager.getImageWidth(IGfx.PERS_ANIM_DOWN_SPRITE_1)) / 2;
            diffY = CResManager.getImageHeight(IGfx.CERCURI_GAME_SPRITE_1) * 2 / 3;
        }

        setXY(anim,
                oldX - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.left + getSprite(poz, 0).bounds.left) + diffX,
                oldY - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.top + getSprite(poz, 0).bounds.top) - diffY, true);
    }

    /**
     * Same placement as placeAnimOnCircle with other offsets. Codes 0 and 1 shift by a quarter of
     * the CERCURI_GAME_SPRITE_1 width, and codes 2 and 3 centre PERS_ANIM_IMPOS_MOVE_SPRITE_1's
     * width on it. Other codes give no horizontal shift, and diffY is always half the
     * CERCURI_GAME_SPRITE_1 height.
     */
    public static void placeWrongAnimOnCircle(int poz, byte anim, int direction) {
        int oldX = aniLeft[getPoz(anim)];
        int oldY = aniTop[getPoz(anim)];

        int diffY = CResManager.getImageHeight(IGfx.CERCURI_GAME_SPRITE_1) / 2;
        int diffX = 0;
        if (direction == 0 || direction == 1) {
            diffX = CResManager.getImageWidth(IGfx.CERCURI_GAME_SPRITE_1) / 4;
        } else if (direction == 2 || direction == 3) {
            diffX = (CResManager.getImageWidth(IGfx.CERCURI_GAME_SPRITE_1) - CResManager.getImageWidth(IGfx.PERS_ANIM_IMPOS_MOVE_SPRITE_1)) / 2;
        }

        setXY(anim,
                oldX - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.left + getSprite(poz, 0).bounds.left) + diffX,
                oldY - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.top + getSprite(poz, 0).bounds.top) - diffY, true);
    }

    /**
     * Layout-hook dispatch, run by addAnimationControls after each rebuild of slot poz for the
     * given frame. Animation indexes without a case get no extra layout.
     */
    private static void extraModifications(int poz, int frame) {
        switch (aniIndexes[poz]) {
            case IHardcoded.LOADING_AMA:
                emLoadingAma(poz, frame);
                break;
            case IHardcoded.MENU_BKG:
                emMenuBkg(poz, frame);
                break;
            case IHardcoded.MAIN_MENU:
                emMainMenu(poz, frame);
                break;
            case IHardcoded.QUICK_MENU:
                emQuickMenu(poz, frame);
                break;
            case IHardcoded.SOUND_AMA:
                emSoundAma(poz, frame);
                break;
            case IHardcoded.LANGUAGE_SEL:
                emLanguageSel(poz, frame);
                break;
            case IHardcoded.SPLASH:
                emSplash(poz, frame);
                break;
            case IHardcoded.FEATURES_MENU:
                emFeaturesMenu(poz, frame);
                break;
            case IHardcoded.TEXT_SCREEN:
                emTextScreen(poz, frame);
                break;
            case IHardcoded.PAUSE_APP:
                emPauseApp(poz, frame);
                break;
            case IHardcoded.HELP:
                emHelp(poz, frame);
                break;
            case IHardcoded.EXIT_POPUP:
                emExitPopup(poz, frame);
                break;
            case IHardcoded.IGA:
                emIga(poz, frame);
                break;
            case IHardcoded.FULL_TABLE:
                emFullTable(poz, frame);
                break;
            case IHardcoded.GAME_BKG:
                emGameBkg(poz, frame);
                break;

            case IHardcoded.LEFT_RIGHT_1:
                emLeftRight1(poz, frame);
                break;
            case IHardcoded.LEFT_RIGHT_2:
                emLeftRight2(poz, frame);
                break;
            case IHardcoded.LEFT_RIGHT_3:
                emLeftRight3(poz, frame);
                break;
            case IHardcoded.LEFT_RIGHT_4:
                emLeftRight4(poz, frame);
                break;
            case IHardcoded.LEFT_RIGHT_5:
                emLeftRight5(poz, frame);
                break;
            case IHardcoded.RIGHT_LEFT_1:
                emRightLeft1(poz, frame);
                break;
            case IHardcoded.RIGHT_LEFT_2:
                emRightLeft2(poz, frame);
                break;
            case IHardcoded.RIGHT_LEFT_3:
                emRightLeft3(poz, frame);
                break;
            case IHardcoded.RIGHT_LEFT_4:
                emRightLeft4(poz, frame);
                break;
            case IHardcoded.RIGHT_LEFT_5:
                emRightLeft5(poz, frame);
                break;
            case IHardcoded.UP_DOWN_1:
                emUpDown1(poz, frame);
                break;
            case IHardcoded.UP_DOWN_2:
                emUpDown2(poz, frame);
                break;
            case IHardcoded.UP_DOWN_3:
                emUpDown3(poz, frame);
                break;
            case IHardcoded.UP_DOWN_4:
                emUpDown4(poz, frame);
                break;
            case IHardcoded.UP_DOWN_5:
                emUpDown5(poz, frame);
                break;
            case IHardcoded.DOWN_UP_1:
                emDownUp1(poz, frame);
                break;
            case IHardcoded.DOWN_UP_2:
                emDownUp2(poz, frame);
                break;
            case IHardcoded.DOWN_UP_3:
                emDownUp3(poz, frame);
                break;
            case IHardcoded.DOWN_UP_4:
                emDownUp4(poz, frame);
                break;
            case IHardcoded.DOWN_UP_5:
                emDownUp5(poz, frame);
                break;

            case IHardcoded.DISPERSIE_CERC:
                emDispersieCerc(poz, frame);
                break;
            case IHardcoded.DISPERSIE_CERC_BEGIN:
                emDispersieCercBegin(poz, frame);
                break;

            case IHardcoded.IDLE:
                emIdle(poz, frame);
                break;
            case IHardcoded.IDLE_LEFT:
                emIdleLeft(poz, frame);
                break;
            case IHardcoded.IDLE_UP:
                emIdleUp(poz, frame);
                break;
            case IHardcoded.IDLE_RIGHT:
                emIdleRight(poz, frame);
                break;
            case IHardcoded.LOSE_LEVEL:
                emLoseLevel(poz, frame);
                break;
            case IHardcoded.WIN_LEVEL:
                emWinLevel(poz, frame);
                break;
            case IHardcoded.WIN_LAUGH:
                emWinLaugh(poz, frame);
                break;
            case IHardcoded.FINISH_DIFF:
                emFinishDiff(poz, frame);
                break;

            case IHardcoded.WRONG_DOWN:
                emWrongDown(poz, frame);
                break;
            case IHardcoded.WRONG_UP:
                emWrongUp(poz, frame);
                break;
            case IHardcoded.WRONG_LEFT:
                emWrongLeft(poz, frame);
                break;
            case IHardcoded.WRONG_RIGHT:
                emWrongRight(poz, frame);
                break;
        }
    }

    // return false if animation not in memory
    static boolean isPaused(byte ani) {
        int poz = getPoz(ani);
        if (poz < 0) {
            return false;
        }
        return (aniPause & 1 << poz) != 0;
    }

    /**
     * A missing animation reads as finished, unlike isPaused and isStarted, which read false for
     * it.
     */
    static boolean isFinished(byte ani) {
        int poz = getPoz(ani);
        if (poz < 0) {
            return true; // not in memory
        }
        return (aniFinished & 1 << poz) != 0;
    }

    // this is for start animations
    // return false if animation not in memory
    static boolean isStarted(byte ani) {
        int poz = getPoz(ani);
        if (poz < 0) {
            return false; // animation not yet started
        }
        // The started bit is set by startAnimation and cleared only when the slot is removed.
        return (aniStarted & 1 << poz) != 0;
    }

    /**
     * Makes every control of ani notify its parent with argument 75, as setXY does. ani must be
     * running, because its slot is used unchecked.
     */
    public static void refresh(byte ani) {
        int poz = getPoz(ani);
        for (int i = 0; i < CWindowManager.tops[poz]; ++i) {
            CWindowManager.aniList[poz][i].notifyParent((byte) 75);
        }
    }

    // sprites and frames loop between [0, max-1]
    public static void jumpTo(byte ani, int frame) {
        int poz = getPoz(ani);
        if (poz < 0) {
            return; // animation not found
        }
        jumpPozTo(poz, frame);
    }

    /**
     * Jumps slot poz to frame, or does nothing when frame is out of range. Any timer is killed. An
     * unpaused animation gets a new timer for the target frame's duration, or loses its dynamic
     * bit when that duration is 0 or less. A paused one stays without a timer until it is resumed.
     * Controls are rebuilt either way.
     */
    public static void jumpPozTo(int poz, int frame) {
        if (frame < 0 || frame >= maxFrames[poz]) {
            return; // frame limit exceeded
        }
        currentFrames[poz] = (short) frame;
        if (aniTimers[poz] != NA) {
            CTimers.killTimer(aniTimers[poz]);
            aniTimers[poz] = NA;
        }
        if ((aniPause & 1 << poz) == 0) { // animation is not paused
            if ((aniBlockKeys & 1 << poz) != 0) {
                CWindowManager.setBlockKeys(true);
            }
            short time = getFrameTime(poz, currentFrames[poz]);
            if (time > 0) {
                aniTimers[poz] = CTimers.newTimer(time, IEvents.CONTINUE_FRAME, aniIndexes[poz], false);
                CTimers.startTimer(aniTimers[poz]);
                aniDynamic |= (1 << poz);
                if ((aniPause & 1 << poz) != 0) {
                    pauseAnimation(poz, false); // resume if it's already paused
                }
            } else { // no more time change => not dynamic anymore
                aniTimers[poz] = NA;
                aniDynamic &= ~(1 << poz);
            }
        }

        // the controls are reset because the jump involves large changes
        addAnimationControls(poz, frame);
    }

    /**
     * Changes the frame and rebuilds controls only, with no range check and no timer change. A
     * running timer therefore keeps the old frame's timing and then continues from the new frame.
     */
    public static void instantJumpTo(byte ani, int frame) {
        int poz = getPoz(ani);
        if (poz < 0) {
            return;
        }
        currentFrames[poz] = (short) frame;
        addAnimationControls(poz, frame);
    }

    /**
     * Rebuilds ani's controls from the frame data of its current frame. ani must be running, as
     * its slot is used unchecked.
     */
    public static void resetAnimationControls(byte ani) {
        int poz = getPoz(ani);
        instantJumpTo(ani, currentFrames[poz]); // reset frame controls
    }

    /**
     * Same search as getPoz, answered as a boolean.
     */
    public static boolean exists(int aniIndex) {
        for (int i = 0; i < aniNumber; i++) {
            if (aniIndexes[i] == aniIndex) // this checks for the running animations
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the sprites, from the last rebuilt animation's scratch list, whose imgIndex equals
     * CResManager's sprite image id for image. Returns null rather than an empty array when none
     * match.
     */
    public static CSprite[] findSpritesFromImage(int poz, int image) { // find all the sprites from an image
        Vector v = new Vector();
        boolean found = false;
        for (int i = 0; i < vSprite[0]; ++i) {
            CSprite cs = getSprite(poz, i);
            if (cs.imgIndex == CResManager.getSpriteImageId(image)) {
                found = true;
                v.addElement(cs);
            }
        }
        if (found) {
            CSprite[] mySprites = new CSprite[v.size()];
            for (int i = 0; i < mySprites.length; ++i) {
                mySprites[i] = (CSprite) v.elementAt(i);
            }
            return mySprites;
        } else {
            return null;
        }
    }

    public static CSprite findSprite(int poz, int image) { // returns the first sprite from that image
        return findSprite(poz, image, 0);
    }

    /**
     * Returns match number nr, counting from 0, among sprites whose interface image id equals
     * image, or null when there are not that many. Example: nr=2 returns the third match. Unlike
     * findSpritesFromImage, it compares with getImageInterfaceID directly, with no id conversion.
     */
    public static CSprite findSprite(int poz, int image, int nr) { // returns the first sprite from that image with subindex nr
        for (int i = 0; i < vSprite[0]; ++i) {
            CSprite cs = getSprite(poz, i);
            if (cs.getImageInterfaceID() == image) {
                if ((--nr) < 0) {
                    return cs;
                }
            }
        }
        return null;
    }

    /**
     * The layout hooks from here on each run right after their animation's controls are rebuilt,
     * so getSprite and the like address that animation. This one whitens color rect 0 and centres
     * sprite 0 on the screen using its image size.
     */
    private static void emLoadingAma(int poz, int frame) {
        getColorRect(poz, 0).setColor(0xffffff);
        getSprite(poz, 0).moveTo(
                (CMIDlet.REAL_SCREEN_WIDTH - CResManager.getImageWidth(getSprite(poz, 0).getImageInterfaceID())) / 2,
                (CMIDlet.REAL_SCREEN_HEIGHT - CResManager.getImageHeight(getSprite(poz, 0).getImageInterfaceID())) / 2);
    }

    /**
     * Puts sprite 0 half its image height from the top, centred across the screen. Label 0 goes
     * centred just above a strip of SOFT_BUTTON_HEIGHT at the bottom, with its text id offset by
     * CGame.selLanguage.
     */
    private static void emSoundAma(int poz, int frame) {
        getColorRect(poz, 0).setColor(0xffffff);

        getSprite(poz, 0).moveTo(0, CResManager.getImageHeight(getSprite(poz, 0).getImageInterfaceID()) / 2);
        getSprite(poz, 0).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);

        getLabel(poz, 0).moveTo((CMIDlet.REAL_SCREEN_WIDTH - getLabel(poz, 0).bounds.width) / 2, CMIDlet.REAL_SCREEN_HEIGHT - IConstants.SOFT_BUTTON_HEIGHT - getLabel(poz, 0).bounds.height);
        getLabel(poz, 0).changeText(ITxt.SOUNDS_Q_ENABLE + CGame.selLanguage);
    }

    /**
     * Sprite 0 goes one pixel in from the bottom-left corner. Sprites 2 and 1 sit at two and four
     * times sprite 2's image height from the top, and sprite 3 starts at mid-height, each centred
     * across the screen.
     */
    private static void emSplash(int poz, int frame) {
        getColorRect(poz, 0).setColor(IColor.WHITE);

        getSprite(poz, 0).moveTo(1, CMIDlet.REAL_SCREEN_HEIGHT - CResManager.getImageHeight(getSprite(poz, 0).getImageInterfaceID()) - 1);
        getSprite(poz, 1).moveTo(0, CResManager.getImageHeight(getSprite(poz, 2).getImageInterfaceID()) * 4);
        getSprite(poz, 1).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
        getSprite(poz, 2).moveTo(0, CResManager.getImageHeight(getSprite(poz, 2).getImageInterfaceID()) * 2);
        getSprite(poz, 2).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
        getSprite(poz, 3).moveTo(0, CMIDlet.REAL_SCREEN_HEIGHT / 2);
        getSprite(poz, 3).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
    }

    private static void emMainMenu(int poz, int frame) {

    }

    private static void emFeaturesMenu(int poz, int frame) {

    }

    private static void emMrc(int poz, int frame) {
    }

    /**
     * Sprite 0 sits at half its image height from the top and sprite 1 at a quarter of its height,
     * centred. Sprite 2 sits at mid-screen, centred.
     */
    private static void emMenuBkg(int poz, int frame) {
        getColorRect(poz, 0).setColor(0xffffff);

        getSprite(poz, 0).moveTo(0, CResManager.getImageHeight(getSprite(poz, 0).getImageInterfaceID()) / 2);
        getSprite(poz, 1).moveTo(0, CResManager.getImageHeight(getSprite(poz, 1).getImageInterfaceID()) / 4);
        getSprite(poz, 1).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
        getSprite(poz, 2).moveTo(0, CMIDlet.REAL_SCREEN_HEIGHT / 2);
        getSprite(poz, 2).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
    }

    /**
     * Moves the whole animation so sprite 0's image is centred in the screen minus 25 pixels at
     * the bottom; the shift is the target corner minus sprite 0's current corner. Example: on a
     * 240x320 screen, a 100x50 image at (10, 0) with offset (0, 0) gives target (70, 122) and new
     * offset (60, 122). On later rebuilds sprite 0 is already in place, so setXY sees no change.
     */
    private static void emTextScreen(int poz, int frame) {
        int oldY = aniTop[getPoz(IHardcoded.TEXT_SCREEN)];
        int oldX = aniLeft[getPoz(IHardcoded.TEXT_SCREEN)];

        setXY(IHardcoded.TEXT_SCREEN,
                oldX - (getSprite(poz, 0).bounds.left - (CMIDlet.REAL_SCREEN_WIDTH - CResManager.getImageWidth(getSprite(poz, 0).getImageInterfaceID())) / 2),
                oldY - (getSprite(poz, 0).bounds.top - (CMIDlet.REAL_SCREEN_HEIGHT - 25 - CResManager.getImageHeight(getSprite(poz, 0).getImageInterfaceID())) / 2), false);
        getColorRect(poz, 0).setColor(0xffffff);
    }

    /**
     * Same centring as emTextScreen, but passing notifyOldPos true so each control moves itself.
     */
    private static void emExitPopup(int poz, int frame) {
        int oldY = aniTop[getPoz(IHardcoded.EXIT_POPUP)];
        int oldX = aniLeft[getPoz(IHardcoded.EXIT_POPUP)];

        setXY(IHardcoded.EXIT_POPUP,
                oldX - (getSprite(poz, 0).bounds.left - (CMIDlet.REAL_SCREEN_WIDTH - CResManager.getImageWidth(getSprite(poz, 0).getImageInterfaceID())) / 2),
                oldY - (getSprite(poz, 0).bounds.top - (CMIDlet.REAL_SCREEN_HEIGHT - 25 - CResManager.getImageHeight(getSprite(poz, 0).getImageInterfaceID())) / 2), true);
        getColorRect(poz, 0).setColor(0xffffff);
    }

    /**
     * Same centring as emExitPopup.
     */
    private static void emHelp(int poz, int frame) {
        int oldY = aniTop[getPoz(IHardcoded.HELP)];
        int oldX = aniLeft[getPoz(IHardcoded.HELP)];

        setXY(IHardcoded.HELP,
                oldX - (getSprite(poz, 0).bounds.left - (CMIDlet.REAL_SCREEN_WIDTH - CResManager.getImageWidth(getSprite(poz, 0).getImageInterfaceID())) / 2),
                oldY - (getSprite(poz, 0).bounds.top - (CMIDlet.REAL_SCREEN_HEIGHT - 25 - CResManager.getImageHeight(getSprite(poz, 0).getImageInterfaceID())) / 2), true);
        getColorRect(poz, 0).setColor(0xffffff);
    }

    /**
     * Centres color rect 0, by its own bounds, in the screen minus 25 pixels at the bottom, moving
     * the whole animation with it.
     */
    private static void emFullTable(int poz, int frame) {
        int oldX = aniLeft[getPoz(IHardcoded.FULL_TABLE)];
        int oldY = aniTop[getPoz(IHardcoded.FULL_TABLE)];

        setXY(IHardcoded.FULL_TABLE,
                oldX - (getColorRect(poz, 0).bounds.left - (CMIDlet.REAL_SCREEN_WIDTH - getColorRect(poz, 0).bounds.width) / 2),
                oldY - (getColorRect(poz, 0).bounds.top - (CMIDlet.REAL_SCREEN_HEIGHT - getColorRect(poz, 0).bounds.height - 25) / 2), true);
    }

    private static void emGameBkg(int poz, int frame) {
        getColorRect(poz, 0).setColor(0xffffff);
    }

    /**
     * Placement on the table happens only when frame 0 is built, and later frames keep the offset
     * through addAnimationControls. Right-left animations use code 0, left-right 1, up-down 3,
     * down-up 2, and the idle ones 2.
     */
    private static void emLeftRight5(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.LEFT_RIGHT_5, 1);
        }
    }

    private static void emRightLeft5(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.RIGHT_LEFT_5, 0);
        }
    }

    private static void emLeftRight4(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.LEFT_RIGHT_4, 1);
        }
    }

    private static void emRightLeft4(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.RIGHT_LEFT_4, 0);
        }
    }

    private static void emLeftRight3(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.LEFT_RIGHT_3, 1);
        }
    }

    private static void emRightLeft3(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.RIGHT_LEFT_3, 0);
        }
    }

    private static void emLeftRight2(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.LEFT_RIGHT_2, 1);
        }
    }

    private static void emRightLeft2(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.RIGHT_LEFT_2, 0);
        }
    }

    private static void emLeftRight1(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.LEFT_RIGHT_1, 1);
        }
    }

    private static void emRightLeft1(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.RIGHT_LEFT_1, 0);
        }
    }

    private static void emUpDown1(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.UP_DOWN_1, 3);
        }
    }

    private static void emUpDown2(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.UP_DOWN_2, 3);
        }
    }

    private static void emUpDown3(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.UP_DOWN_3, 3);
        }
    }

    private static void emUpDown4(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.UP_DOWN_4, 3);
        }
    }

    private static void emUpDown5(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.UP_DOWN_5, 3);
        }
    }

    private static void emDownUp5(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.DOWN_UP_5, 2);
        }
    }

    private static void emDownUp4(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.DOWN_UP_4, 2);
        }
    }

    private static void emDownUp3(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.DOWN_UP_3, 2);
        }
    }

    private static void emDownUp2(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.DOWN_UP_2, 2);
        }
    }

    private static void emDownUp1(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.DOWN_UP_1, 2);
        }
    }

    private static void emIdle(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.IDLE, 2);
        }
    }

    /**
     * Inline form of the code-3 offsets: it centres PERS_ANIM_LOSE_SPRITE_3's width on
     * CERCURI_GAME_SPRITE_1 and raises the animation by half that image's height.
     */
    private static void emLoseLevel(int poz, int frame) {
        if (frame == 0) {
            int oldX = aniLeft[getPoz(IHardcoded.LOSE_LEVEL)];
            int oldY = aniTop[getPoz(IHardcoded.LOSE_LEVEL)];

            int diffY = CResManager.getImageHeight(IGfx.CERCURI_GAME_SPRITE_1) / 2;
            int diffX = 0;
            diffX = (CResManager.getImageWidth(IGfx.CERCURI_GAME_SPRITE_1) - CResManager.getImageWidth(IGfx.PERS_ANIM_LOSE_SPRITE_3)) / 2;

            setXY(IHardcoded.LOSE_LEVEL,
                    oldX - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.left + getSprite(poz, 0).bounds.left) + diffX,
                    oldY - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.top + getSprite(poz, 0).bounds.top) - diffY, true);
        }
    }

    /**
     * Same as emLoseLevel, measuring PERS_ANIM_WIN_SPRITE_1's width instead.
     */
    private static void emWinLevel(int poz, int frame) {
        if (frame == 0) {
            int oldX = aniLeft[getPoz(IHardcoded.WIN_LEVEL)];
            int oldY = aniTop[getPoz(IHardcoded.WIN_LEVEL)];

            int diffY = CResManager.getImageHeight(IGfx.CERCURI_GAME_SPRITE_1) / 2;
            int diffX = 0;
            diffX = (CResManager.getImageWidth(IGfx.CERCURI_GAME_SPRITE_1) - CResManager.getImageWidth(IGfx.PERS_ANIM_WIN_SPRITE_1)) / 2;

            setXY(IHardcoded.WIN_LEVEL,
                    oldX - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.left + getSprite(poz, 0).bounds.left) + diffX,
                    oldY - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.top + getSprite(poz, 0).bounds.top) - diffY, true);
        }
    }

    /**
     * Same placement as emWinLevel, applied to WIN_LAUGH.
     */
    private static void emWinLaugh(int poz, int frame) {
        if (frame == 0) {
            int oldX = aniLeft[getPoz(IHardcoded.WIN_LAUGH)];
            int oldY = aniTop[getPoz(IHardcoded.WIN_LAUGH)];

            int diffY = CResManager.getImageHeight(IGfx.CERCURI_GAME_SPRITE_1) / 2;
            int diffX = 0;
            diffX = (CResManager.getImageWidth(IGfx.CERCURI_GAME_SPRITE_1) - CResManager.getImageWidth(IGfx.PERS_ANIM_WIN_SPRITE_1)) / 2;

            setXY(IHardcoded.WIN_LAUGH,
                    oldX - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.left + getSprite(poz, 0).bounds.left) + diffX,
                    oldY - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.top + getSprite(poz, 0).bounds.top) - diffY, true);
        }
    }

    private static void emIdleLeft(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.IDLE_LEFT, 2);
        }
    }

    private static void emIdleUp(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.IDLE_UP, 2);
        }
    }

    private static void emIdleRight(int poz, int frame) {
        if (frame == 0) {
            placeAnimOnCircle(poz, IHardcoded.IDLE_RIGHT, 2);
        }
    }

    /**
     * The wrong-move placements use placeWrongAnimOnCircle codes 3 for down, 2 for up, 0 for left
     * and 1 for right.
     */
    private static void emWrongDown(int poz, int frame) {
        if (frame == 0) {
            placeWrongAnimOnCircle(poz, IHardcoded.WRONG_DOWN, 3);
        }
    }

    private static void emWrongUp(int poz, int frame) {
        if (frame == 0) {
            placeWrongAnimOnCircle(poz, IHardcoded.WRONG_UP, 2);
        }
    }

    private static void emWrongLeft(int poz, int frame) {
        if (frame == 0) {
            placeWrongAnimOnCircle(poz, IHardcoded.WRONG_LEFT, 0);
        }
    }

    private static void emWrongRight(int poz, int frame) {
        if (frame == 0) {
            placeWrongAnimOnCircle(poz, IHardcoded.WRONG_RIGHT, 1);
        }
    }

    private static void emDispersieCerc(int poz, int frame) {
        // Moving into FULL_TABLE's queue index pushes the table one step toward this animation's
        // old depth. Example: [T, A, D], with D moved to T's depth 0, becomes [D, T, A].
        if (frame == 0) {
            // Puts this animation at the depth of FULL_TABLE.
            setAniZ(IHardcoded.DISPERSIE_CERC, getAniZ(IHardcoded.FULL_TABLE));
            // No offsets are added, so sprite 0 lands exactly on the current table sprite.
            int oldX = aniLeft[getPoz(IHardcoded.DISPERSIE_CERC)];
            int oldY = aniTop[getPoz(IHardcoded.DISPERSIE_CERC)];

            setXY(IHardcoded.DISPERSIE_CERC,
                    oldX - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.left + getSprite(poz, 0).bounds.left),
                    oldY - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.top + getSprite(poz, 0).bounds.top), true);
        }
    }

    /**
     * Centres color rect 0 as emFullTable does, then resizes it to the full width and the screen
     * height minus 25 and pins it to (0, 0). The rect thus ignores the offset just applied, while
     * the other controls keep it.
     */
    private static void emLanguageSel(int poz, int frame) {
        int oldX = aniLeft[getPoz(IHardcoded.LANGUAGE_SEL)];
        int oldY = aniTop[getPoz(IHardcoded.LANGUAGE_SEL)];

        setXY(IHardcoded.LANGUAGE_SEL,
                oldX - (getColorRect(poz, 0).bounds.left - (CMIDlet.REAL_SCREEN_WIDTH - getColorRect(poz, 0).bounds.width) / 2),
                oldY - (getColorRect(poz, 0).bounds.top - (CMIDlet.REAL_SCREEN_HEIGHT - getColorRect(poz, 0).bounds.height - 25) / 2), true);

        getColorRect(poz, 0).resize(CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT - 25);
        getColorRect(poz, 0).bounds.left = 0;
        getColorRect(poz, 0).bounds.top = 0;
        getColorRect(poz, 0).setColor(0xffffff);
    }

    /**
     * Same as emDispersieCerc, for DISPERSIE_CERC_BEGIN.
     */
    private static void emDispersieCercBegin(int poz, int frame) {
        if (frame == 0) {
            setAniZ(IHardcoded.DISPERSIE_CERC_BEGIN, getAniZ(IHardcoded.FULL_TABLE));
            int oldX = aniLeft[getPoz(IHardcoded.DISPERSIE_CERC_BEGIN)];
            int oldY = aniTop[getPoz(IHardcoded.DISPERSIE_CERC_BEGIN)];

            setXY(IHardcoded.DISPERSIE_CERC_BEGIN,
                    oldX - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.left + getSprite(poz, 0).bounds.left),
                    oldY - (-CWindowManager.getSprite(getPoz(IHardcoded.FULL_TABLE), CGame.currentPositionInLevel).bounds.top + getSprite(poz, 0).bounds.top), true);
        }
    }

    private static void emQuickMenu(int poz, int frame) {

    }

    /**
     * Centred as in emExitPopup. Label 0 and sprite 1 then switch on CGame.currentDiff: 0, 1 and 2
     * pick the EASY_WIN, MEDIUM_WIN and HARD_WIN text and image, and other values keep what the
     * frame data gave.
     */
    private static void emFinishDiff(int poz, int frame) {
        int oldY = aniTop[getPoz(IHardcoded.FINISH_DIFF)];
        int oldX = aniLeft[getPoz(IHardcoded.FINISH_DIFF)];

        setXY(IHardcoded.FINISH_DIFF,
                oldX - (getSprite(poz, 0).bounds.left - (CMIDlet.REAL_SCREEN_WIDTH - CResManager.getImageWidth(getSprite(poz, 0).getImageInterfaceID())) / 2),
                oldY - (getSprite(poz, 0).bounds.top - (CMIDlet.REAL_SCREEN_HEIGHT - 25 - CResManager.getImageHeight(getSprite(poz, 0).getImageInterfaceID())) / 2), true);
        getColorRect(poz, 0).setColor(0xffffff);

        if (CGame.currentDiff == 0) {
            getLabel(poz, 0).changeText(ITxt.EASY_WIN + CGame.selLanguage);
            getSprite(poz, 1).changeSprite(IGfx.EASY_WIN, true);
        } else if (CGame.currentDiff == 1) {
            getLabel(poz, 0).changeText(ITxt.MEDIUM_WIN + CGame.selLanguage);
            getSprite(poz, 1).changeSprite(IGfx.MEDIUM_WIN, true);
        } else if (CGame.currentDiff == 2) {
            getLabel(poz, 0).changeText(ITxt.HARD_WIN + CGame.selLanguage);
            getSprite(poz, 1).changeSprite(IGfx.HARD_WIN, true);
        }

    }

    /**
     * Centres sprite 0 over the area above the 25-pixel strip and label 0, and puts label 0 just
     * above that strip, centred. Sprite 1 goes one of its widths from the left and sprite 2 two
     * widths from the right, both centred vertically in that area. Sprites 1 and 2 are hidden when
     * CMIDlet.images, texts and urls each hold exactly one entry.
     */
    private static void emIga(int poz, int frame) {
        getColorRect(poz, 0).setColor(0xffffff);

        getSprite(poz, 0).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
        getSprite(poz, 0).centerVertically(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT - 25 - getLabel(poz, 0).bounds.height), true);

        getLabel(poz, 0).bounds.top = CMIDlet.REAL_SCREEN_HEIGHT - 25 - getLabel(poz, 0).bounds.height;
        getLabel(poz, 0).centerHorizontally(new CRect(0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT), true);
        getLabel(poz, 0).changeText(ITxt.BROWSER_SUPPORT_FAULTY + CGame.selLanguage);

        getSprite(poz, 1).bounds.left = 1 * getSprite(poz, 1).bounds.width;
        getSprite(poz, 1).centerVertically(new CRect(0, 0, 2 * getSprite(poz, 1).bounds.width, CMIDlet.REAL_SCREEN_HEIGHT - 25 - getLabel(poz, 0).bounds.height), true);

        getSprite(poz, 2).bounds.left = CMIDlet.REAL_SCREEN_WIDTH - 2 * getSprite(poz, 2).bounds.width;
        getSprite(poz, 2).centerVertically(new CRect(CMIDlet.REAL_SCREEN_WIDTH - 2 * getSprite(poz, 2).bounds.width, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT - 25 - getLabel(poz, 0).bounds.height), true);

        if (CMIDlet.images.size() == 1 && CMIDlet.texts.size() == 1 && CMIDlet.urls.size() == 1) {
            getSprite(poz, 1).setVisible(false);
            getSprite(poz, 2).setVisible(false);
        }
    }

    /**
     * Same centring as emTextScreen, also passing notifyOldPos false.
     */
    private static void emPauseApp(int poz, int frame) {
        int oldY = aniTop[getPoz(IHardcoded.PAUSE_APP)];
        int oldX = aniLeft[getPoz(IHardcoded.PAUSE_APP)];

        setXY(IHardcoded.PAUSE_APP,
                oldX - (getSprite(poz, 0).bounds.left - (CMIDlet.REAL_SCREEN_WIDTH - CResManager.getImageWidth(getSprite(poz, 0).getImageInterfaceID())) / 2),
                oldY - (getSprite(poz, 0).bounds.top - (CMIDlet.REAL_SCREEN_HEIGHT - 25 - CResManager.getImageHeight(getSprite(poz, 0).getImageInterfaceID())) / 2), false);
        getColorRect(poz, 0).setColor(0xffffff);
    }
}
