/**
 * Keeps a fixed pool of 20 software timers in a shared static table, one row per slot, and turns
 * elapsed wall-clock time into events. newTimer returns a handle that packs the slot index in the
 * low 16 bits and a random 15-bit stamp above them; each handle-based method checks that stamp
 * against the slot before acting. Timers are created paused, so startTimer or resumeTimer must
 * follow newTimer. Each runTimers call measures the time since the previous call, advances every
 * running timer and posts CEvents.setEvent when a threshold is reached, re-arming periodic timers
 * and freeing one-shot ones.
 */
public final class CTimers {
    private static final int MAX_TIMERS = 20;
    /**
     * Column indices into each timersTable row; a CURRENT_VALUE of -1 marks a free or finished
     * slot.
     */
    private static final int CURRENT_VALUE = 0;
    private static final int TRIGGER_VALUE = 1;
    private static final int EVENT_GENERATED = 2;
    private static final int EVENT_VALUE = 3;
    private static final int INIT_VALUE = 4;
    private static final int PERIOD = 5;
    private static final int MAGIC = 6;
    private static final int TIMERS_TABLE_COLUMNS = 7;

    /**
     * Milliseconds to exclude from the next runTimers interval; a negative value makes that
     * interval zero, and runTimers sets it back to 0 on each call.
     */
    public static long timeOut = -1;
    private static int[][] timersTable = new int[MAX_TIMERS][TIMERS_TABLE_COLUMNS];
    private static boolean[] timersPaused = new boolean[MAX_TIMERS];

    public static final int ALL = -1000;

    /**
     * Number of slots handed out so far; all scans stop below it and it never shrinks.
     */
    private static int maxAllocatedTimer;
    private static long lastUpdateTime;
    private static long updateTime;
    private static int dt;
    private static int dt2;

    public static void runTimers() {
        lastUpdateTime = updateTime;
        updateTime = System.currentTimeMillis();
        // Example: previous update at 1000, now 1500, timeOut 200: lastUpdateTime becomes 1200 and
        // dt is 300. The initial -1 makes the first call's dt zero.
        if (timeOut > 0) {
            lastUpdateTime += timeOut;
        } else if (timeOut < 0) {
            lastUpdateTime = updateTime;
        }
        timeOut = 0;

        dt = (int) ((updateTime - lastUpdateTime) < 0
                ? (lastUpdateTime - updateTime)
                : (updateTime - lastUpdateTime));
        for (int i = 0; i < maxAllocatedTimer; ++i) {
            // A periodic timer advances by at most one period per call, so with period 100 a gap
            // of 350 fires it only once.
            if (0 != (timersTable[i][PERIOD]) && dt > timersTable[i][PERIOD]) {
                dt2 = timersTable[i][PERIOD];
            } else {
                dt2 = dt;
            }

            if (timersTable[i][CURRENT_VALUE] < 0 || timersPaused[i]) {
                continue;
            }

            // For a periodic timer both CURRENT_VALUE and TRIGGER_VALUE keep growing: with period
            // 100, reaching 100 fires and moves the trigger to 200.
            timersTable[i][CURRENT_VALUE] += dt2;
            if (timersTable[i][CURRENT_VALUE] >= timersTable[i][TRIGGER_VALUE]) {
                if (0 != timersTable[i][PERIOD]) {
                    timersTable[i][TRIGGER_VALUE] += timersTable[i][PERIOD];
                } else {
                    // A one-shot timer frees its slot, which lets newTimer reuse it.
                    timersTable[i][CURRENT_VALUE] = -1;
                }

                CEvents.setEvent(timersTable[i][EVENT_GENERATED], timersTable[i][EVENT_VALUE]);
            }
        }
    }

    public static void initTimers() {
        for (int i = 0; i < MAX_TIMERS; ++i) {
            // Marks every slot free and paused; maxAllocatedTimer is left as is.
            timersTable[i][CURRENT_VALUE] = -1;
            timersPaused[i] = true;
        }
    }

    public static int newTimer(int value, int event, boolean retrigger) {
        return newTimer(value, event, 0, retrigger);
    }

    public static int newTimer(int value, int event, int eventValue, boolean retrigger) {
        int i;
        int timerIndex = 0;
        // Reuses the first free slot below maxAllocatedTimer before growing the pool. Once all
        // MAX_TIMERS slots are taken, no timer is made and -1 is returned.
        for (i = 0; i < maxAllocatedTimer; ++i) {
            if (timersTable[i][CURRENT_VALUE] < 0) {
                timerIndex = i;
                break;
            }
        }
        if (i == maxAllocatedTimer) {
            if (maxAllocatedTimer == MAX_TIMERS) {
                return -1;
            }
            timerIndex = maxAllocatedTimer++;
        }

        // A retriggering timer uses its first delay as its period.
        if (retrigger) {
            setTimer(timerIndex, value, event, eventValue, value);
        } else {
            setTimer(timerIndex, value, event, eventValue, 0);
        }

        // The handle is built after setTimer so it carries the new stamp.
        return getTimerHandler(timerIndex);
    }

    private static int getTimerIndex(int timerHandler) {
        if (timerHandler < 0) {
            return -1;
        }

        // A stamp that differs from the slot's current MAGIC means the timer was killed or the
        // slot reused, so the handle is rejected.
        if ((timerHandler >> 16) != timersTable[timerHandler & 0xFFFF][MAGIC]) {
            CDebug.show("WARNING: Illegal access on timer " + (timerHandler & 0xFFFF));
            return -1;
        }

        return timerHandler & 0xFFFF;
    }

    private static int getTimerHandler(int timerIndex) {
        // Example: slot 3 with MAGIC 0x1234 gives handle 0x12340003. MAGIC stays within 15 bits,
        // so handles are never negative and cannot clash with -1 or ALL.
        return (timerIndex & 0xFFFF) | (timersTable[timerIndex][MAGIC] << 16);
    }

    public static int getEventOnTimer(int timerHandler) {
        int timerIndex = getTimerIndex(timerHandler);
        if (timerIndex < 0) {
            return -1;
        }
        return timersTable[timerIndex][EVENT_GENERATED];
    }

    public static int getEventValueOnTimer(int timerHandler) {
        int timerIndex = getTimerIndex(timerHandler);
        if (timerIndex < 0) {
            return 0;
        }
        return timersTable[timerIndex][EVENT_VALUE];
    }

    private static void setTimer(int timerIndex, int value, int event, int eventValue, int period) {
        if (timerIndex < 0) {
            return;
        }

        timersTable[timerIndex][CURRENT_VALUE] = 0;
        timersTable[timerIndex][TRIGGER_VALUE] = value;
        timersTable[timerIndex][EVENT_GENERATED] = event;
        timersTable[timerIndex][EVENT_VALUE] = eventValue;
        timersTable[timerIndex][INIT_VALUE] = value;
        timersTable[timerIndex][PERIOD] = period;
        // A fresh random stamp invalidates handles issued for an earlier timer in this slot; the
        // timer stays paused until started.
        timersTable[timerIndex][MAGIC] = CAMARandom.getNextInt() & 0x7FFF;
        timersPaused[timerIndex] = true;
    }

    public static void resetTimer(int timerHandler) {
        int timerIndex = getTimerIndex(timerHandler);
        if (timerIndex < 0) {
            return;
        }

        // Restarts the count from zero without changing the paused state.
        timersTable[timerIndex][TRIGGER_VALUE] = timersTable[timerIndex][INIT_VALUE];
        timersTable[timerIndex][CURRENT_VALUE] = 0;
    }

    public static void resetTimer(int timerHandler, boolean retrig) {
        int timerIndex = getTimerIndex(timerHandler);
        if (timerIndex < 0) {
            return;
        }

        // With retrig false nothing changes.
        if (retrig) {
            timersTable[timerIndex][TRIGGER_VALUE] = timersTable[timerIndex][INIT_VALUE];
            timersTable[timerIndex][CURRENT_VALUE] = 0;
            timersPaused[timerIndex] = false;
        }
    }

    public static void killTimer(int timerHandler) {
        int timerIndex = getTimerIndex(timerHandler);
        if (timerIndex < 0) {
            return;
        }

        timersTable[timerIndex][CURRENT_VALUE] = -1;
        // Zeroing MAGIC stops any handle with a nonzero stamp from matching this slot.
        timersTable[timerIndex][MAGIC] = 0;
        timersPaused[timerIndex] = true;
    }

    public static void killAllTimers() {
        for (int i = 0; i < maxAllocatedTimer; ++i) {
            timersTable[i][CURRENT_VALUE] = -1;
            timersTable[i][MAGIC] = 0;
            timersPaused[i] = true;
        }
    }

    public static void startTimer(int timerHandler) {
        if (timerHandler == ALL) { /* all */
            for (int i = 0; i < maxAllocatedTimer; ++i) {
                timersPaused[i] = false;
            }
        } else {
            int timerIndex = getTimerIndex(timerHandler);
            if (timerIndex < 0) {
                return;
            }

            timersPaused[timerIndex] = false;
        }
    }

    public static void pauseTimer(int timerHandler) {
        if (timerHandler == ALL) { /* all */
            for (int i = 0; i < maxAllocatedTimer; ++i) {
                timersPaused[i] = true;
            }
        } else {
            int timerIndex = getTimerIndex(timerHandler);
            if (timerIndex < 0) {
                return;
            }

            timersPaused[timerIndex] = true;
        }
    }

    public static void pauseTimersExceptAnimationTimers() {
        for (int i = 0; i < maxAllocatedTimer; ++i) {
            // CONTINUE_FRAME is the animation frame event
            if (timersTable[i][EVENT_GENERATED] != IEvents.CONTINUE_FRAME) {
                timersPaused[i] = true;
            }
        }
    }

    public static void resumeTimer(int timerHandler) {
        if (timerHandler == ALL) { /* all */
            for (int i = 0; i < maxAllocatedTimer; ++i) {
                timersPaused[i] = false;
            }
        } else {
            int timerIndex = getTimerIndex(timerHandler);
            if (timerIndex < 0) {
                return;
            }

            timersPaused[timerIndex] = false;
        }
    }

    public static int getPausedTimersPack() {
        int timers = 0;
        for (int i = 0; i < maxAllocatedTimer; ++i) {
            if (timersPaused[i]) {
                // Bit i is set for each paused slot; the 20 slots fit in an int.
                timers |= (1 << i);
            }
        }
        return timers;
    }

    public static void resumeTimersFromPack(int timersPack) {
        for (int i = 0; i < maxAllocatedTimer; ++i) {
            // Only slots whose bit was clear, i.e. running when the pack was taken, are resumed;
            // the rest keep their current state.
            if ((timersPack & (1 << i)) == 0) {
                timersPaused[i] = false;
            }
        }
    }

    public static boolean isTimerActive(int timerHandle) {
        int timerIndex = getTimerIndex(timerHandle);
        return isActive(timerIndex);
    }

    private static boolean isActive(int timerIndex) {
        if (timerIndex < 0) {
            return false;
        }
        // Running means not paused and not free.
        return (!timersPaused[timerIndex]
                && (timersTable[timerIndex][CURRENT_VALUE] != (-1)));
    }

    public static int getTimerByEvent(int event) {
        for (int i = 0; i < maxAllocatedTimer; ++i) {
            // Returns the handle of the first running timer for the event, or -1.
            if (timersTable[i][EVENT_GENERATED] == event && isActive(i)) {
                return getTimerHandler(i);
            }
        }
        return -1;
    }

    public static void changeTimerEvent(int timerHandler, int event, int eventValue) {
        if (timerHandler < 0) {
            return;
        }
        int timerIndex = getTimerIndex(timerHandler);
        if (timerIndex < 0) {
            return;
        }

        timersTable[timerIndex][EVENT_GENERATED] = event;
        timersTable[timerIndex][EVENT_VALUE] = eventValue;
    }
}
