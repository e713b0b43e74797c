import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * SoundEngine: Handles both WAVs and MIDIs.
 */
public final class CSoundEngine {

    private static final int MIDI_HEADER_LENGTH = 14;
    private static final int MIDI_TRACK_HEADER_LENGTH = 8;// signature[4] +
                                                          // lenght[4]

    private static final int MIDI_EVENT_FIXED_LENGTH = 3;// 2 data bytes +
                                                         // status byte
    private static final int MIDI_EVENT_MAX_SIZE = 8;// longest MIDI event is 8
                                                     // bytes long

    private static final int MIDI_CHANNEL_NUMBER = 16;
    private static final int MICROSECONDS_PER_MINUTE = 60000000;
    private static final int DEFAULT_TEMPO = 500000;// default tempo
                                                    // in
                                                    // microseconds-per-quarter-note
    private static final int SECONDS_PER_MINUTE = 60;// Seconds in a
                                                     // minute.

    private static final byte MIDI_EVENT_TEMPO = 0x51;// define a Tempo
                                                      // change
    private static final byte MIDI_EVENT_TEMPO_LENGTH = 3;// tempo length is
                                                          // fixed at 3
                                                          // bytes
    private static final byte MIDI_EVENT_META = (byte) 0xFF;// start a META
                                                            // event

    private static final int MIDI_RESERVED_CHANNEL_FOR_PERCUSSION = 9;// this
                                                                      // channel
                                                                      // is
                                                                      // reserved
                                                                      // for
                                                                      // percussion
                                                                      // events

    private static final byte MIDI_NOTEON_EVENT_ON_CH0 = (byte) 0x90;// event
                                                                     // status
                                                                     // -
                                                                     // Note
                                                                     // ON
                                                                     // on
                                                                     // channel
                                                                     // 0
    private static final byte MIDI_NOTEON_EVENT_ON_CH15 = (byte) 0x9F;// note
                                                                      // on on
                                                                      // channel
                                                                      // 15
    private static final byte MIDI_NOTEOFF_EVENT_ON_CH0 = (byte) 0x80;// note
                                                                      // off
                                                                      // on
                                                                      // channel
                                                                      // 0
    private static final byte MIDI_NOTEOFF_EVENT_ON_CH15 = (byte) 0x8F;// note
                                                                       // off
                                                                       // on
                                                                       // channel
                                                                       // 15

    private static final int MEMORY_REALLOC_DIMMENSION = 50;// minimum
                                                            // number
                                                            // of
                                                            // bytes
                                                            // to
                                                            // reallocate:
                                                            // used
                                                            // when
                                                            // needed
                                                            // to
                                                            // write
                                                            // into
                                                            // midi
                                                            // file
    private static final int MIDI_MAX_VOL = 127;
    private static final int MIDI_MIN_VOL = 0;
    private static final int MIDI_CONTROLLER_ID = 0xB0;
    private static final byte MIDI_VOLUME_CONTROLLER = 0x07;

    /** Returns the state of the <em>PLAYER</em> when not created */
    private static final int NO_STATE = -10;

    // If I'm in fade mode this value will present the decrement for every step
    // of volume;
    private static final int FADE_STEP = 10;

    /** To be used to identify play over current */
    public static final int PLAY_OVER = 100;

    /** To be used to identify play canceling current */
    public static final int PLAY_CANCEL = 101;

    /** To be used to identify play when current is finished */
    public static final int PLAY_QUEUE = 102;

    /** To be used when we desire to fade the sound */
    public static final int PLAY_FADE = 103;

    /** To be used when we desire to fade in the sound */
    public static final int PLAY_FADE_IN = 104;

    /** To be used when we desire to start the sound */
    public static final int PLAY = 105;

    /** Maximum value for <em>vol</em> variable */
    public static final int VOL_MAX = 100;

    public static final byte TYPE_WAV = 0;

    public static final byte TYPE_MIDI = 1;

    public static final byte TYPE_MMF = 2;

    public static final byte TYPE_AMR = 3;

    public static final byte TYPE_OTT = 4;

    private static final String[] PLAYER_FORMAT = { "audio/wav", "audio/midi", null, "audio/amr",
            null};

    public static final int MODE_NO_SOUNDS = 0;

    public static final int MODE_ON_OFF = 1;

    public static final int MODE_MULTI_LEVEL = 2;

    public static int soundMode = MODE_MULTI_LEVEL;

    private static int tempo = -1;

    /** Player Object to manage the Sounds */
    public static Player player;

    /** Holds the state of the player Obj */
    public static int playerState;

    // Hold last sound played
    public static int lastIndex = -1;

    private static byte[] lastSound;

    public static byte lastSoundType;

    private static byte[] toPlaySound;

    private static byte toPlaySoundType;

    public static int loopCount;

    private static byte[] queuedSound;

    private static byte queuedSoundType;

    private static int queuedSoundIndex;

    private static int queuedSoundLoop;

    /** Holds the current volume setup */
    public static int vol = VOL_MAX;

    // When Fading we need to know the player volume and diminish it each cycle
    private static int fadeVol;

    // This will have the value of the fade of every step
    private static int fadeStep;

    // Flag to tell me if it s time to diminish volume or not
    private static boolean isFade;

    static final int[] volumeLevel = new int[] { 0, 25, 50, 75, 100};

    /** signature 'MThd' in the Header */
    static final int MTHD_SIGNATURE = 0x4D546864;
    /** signature 'MTrk' in the Header */
    static final int MTRK_SIGNATURE = 0x4D54726B;

    // Event Types

    /** SysEx or Meta events */
    static final int META_EVENT = -1;
    static final int NORMAL_SYS_EVENT = -16;
    static final int DIVIDED_SYS_EVENT = -9;

    /** Channel Status Byte (0x80 - 0xFF) */
    static final int STATUS_BYTE_MASK = -128;
    static final int PROGRAM_CHANGE_EVENT_MASK = 0xC0;
    static final int CHANNEL_AFTERTOUCH_EVENT_MASK = 0xD0;
    static final int EVENT_TYPE_MASK = 0xF0;

    /** The Start index for RIFF WAV format */
    static final int WAV_DATA_START_INDEX = 44;

    // Set while a sound is being started, so Stop() leaves it alone
    private static boolean inPlay;

    static final int readToInt(final byte b) {
        return b < 0 ? b + 256 : b;
    }

    public static byte[] WriteMidWithVolume(final byte[] inData, final int volume) {
        byte[] out;
        int crVal;
        int inPos = 0;

        if (inData == null) {
            return null;
        }

        try {
            out = new byte[inData.length];
        }
        catch (final Exception exc) {
            return null;
        }

        byte event = 0;
        final int[] returnArray = new int[2];

        try {

            // The first four bytes must read 'MThd', otherwise null is returned rather than a
            // copy.
            int buffer = readToInt(inData[inPos]) << 24;
            buffer += readToInt(inData[inPos + 1]) << 16;
            buffer += readToInt(inData[inPos + 2]) << 8;
            buffer += readToInt(inData[inPos + 3]);
            inPos += 4;

            if (buffer != MTHD_SIGNATURE) {
                return null;
            }

            // Skips the rest of the 14-byte header: 4-byte length, format, track count and
            // division.
            inPos += 10;

            // output header
            System.arraycopy(inData, 0, out, 0, inPos);

            // read number of tracks
            final int nbTraks = (inData[10] << 8) + inData[11];

            // read next track
            for (int trk = 0; trk < nbTraks; trk++) {

                buffer = readToInt(inData[inPos]) << 24;
                buffer += readToInt(inData[inPos + 1]) << 16;
                buffer += readToInt(inData[inPos + 2]) << 8;
                buffer += readToInt(inData[inPos + 3]);
                inPos += 4;

                int size = readToInt(inData[inPos]) << 24;
                size += readToInt(inData[inPos + 1]) << 16;
                size += readToInt(inData[inPos + 2]) << 8;
                size += readToInt(inData[inPos + 3]);
                inPos += 4;

                // flush track header

                System.arraycopy(inData, inPos - 8, out, inPos - 8, 8);

                // Chunks other than 'MTrk' are copied through unchanged.
                if (buffer != MTRK_SIGNATURE) {

                    System.arraycopy(inData, inPos, out, inPos, size);

                    inPos += size;
                    continue;
                }// just read garbage data

                // track header codded
                int startOffset;

                for (startOffset = inPos; inPos < startOffset + size;) {

                    // read Delta
                    readDelay(inData, inPos, returnArray);
                    // incremented with delay + delay read
                    System.arraycopy(inData, inPos, out, inPos, returnArray[1]);
                    inPos += returnArray[1];

                    // read Event
                    if ((inData[inPos] & 0x80) != 0)// new status byte read
                    {
                        event = inData[inPos];
                        out[inPos++] = event;
                    }// else use last event (running status)

                    // Because event is a signed byte, the cases -16, -9 and -1 match status bytes
                    // 0xF0, 0xF7 and 0xFF.
                    switch (event) {
                        case NORMAL_SYS_EVENT: // intentional fall through
                        case DIVIDED_SYS_EVENT:// we can't use this event for
                        // now
                        {
                            // variable length
                            readDelay(inData, inPos, returnArray);
                            // incremented with data length + data length bytes

                            System.arraycopy(inData, inPos, out, inPos, returnArray[1] + returnArray[0]);
                            inPos += returnArray[1] + returnArray[0];

                            break;
                        }
                        case META_EVENT:// we don't care
                        {
                            // type and variable len
                            readDelay(inData, inPos + 1, returnArray);
                            // increment with type, data length + data lenght
                            // bytes

                            System.arraycopy(inData, inPos, out, inPos, 1 + returnArray[1] + returnArray[0]);
                            inPos += 1 + returnArray[1] + returnArray[0];
                            break;
                        }
                        default: {
                            if (((event & EVENT_TYPE_MASK) != PROGRAM_CHANGE_EVENT_MASK)
                                    && ((event & EVENT_TYPE_MASK) != CHANNEL_AFTERTOUCH_EVENT_MASK)) {
                                // Only controller 7 (channel volume) is rewritten; its value is
                                // scaled by the requested volume, the other data bytes are copied.
                                if (((event & EVENT_TYPE_MASK) == MIDI_CONTROLLER_ID) && (inData[inPos] == MIDI_VOLUME_CONTROLLER)) {

                                    out[inPos] = inData[inPos++];

                                    // we have a volume control
                                    crVal = computeVolumeValue(inData[inPos], volume);
                                    out[inPos] = (byte) crVal;
                                    inPos++;

                                } else {
                                    out[inPos] = inData[inPos++];
                                    out[inPos] = inData[inPos++];
                                }
                            } else {
                                // Program change and channel aftertouch have a single data byte.
                                out[inPos] = inData[inPos++];
                            }
                        }
                    }
                }
            }
            return out;
        }
        catch (final Exception ie) {
            ie.printStackTrace();
            return null;
        }
    }

    private static int computeVolumeValue(final int crVal, final int volume) {
        // Scales linearly with volume as a percentage: value 100 at volume 50 becomes 50.
        return ((volume * crVal / 100));

    }

    private static void readDelay(final byte[] midi, int indexStart, final int[] returnArray) {
        int index = indexStart;

        byte c;
        int delay;

        // Reads a variable-length quantity: 7 bits per byte, high bit set on every byte but the
        // last. 0x81 0x00 gives 128 and consumes 2 bytes.
        if (((delay = midi[index++]) & 0x80) != 0) {
            delay &= 0x7F;
            do {
                delay = (delay << 7) + ((c = midi[index++]) & 0x7F);
            }
            while ((c & 0x80) != 0);
        }

        // returnArray[0] is the decoded value, returnArray[1] the number of bytes it took.
        returnArray[0] = delay;
        returnArray[1] = index - indexStart;
    }

    private static int writeDelay(final int value, final byte[] midi, final int lastIndex) {
        int i = lastIndex;
        int buffer;
        int value1 = value;

        // Builds the variable-length bytes in reverse inside one int, lowest group first with no
        // continuation bit; 128 becomes buffer 0x8100 and is written as 0x81 0x00. Values needing
        // more than 4 groups (over 2^28 - 1) do not fit in the int.
        buffer = (value1 & 0x7f);

        while ((value1 >>= 7) != 0) {
            buffer <<= 8;
            buffer |= ((value1 & 0x7F) | 0x80);
        }
        for (;;) {
            midi[i++] = (byte) (buffer & 0xFF);
            // Each byte with the continuation bit set is followed by another; the byte without it
            // ends the quantity.
            if ((buffer & 0x80) != 0) {
                buffer >>= 8;
            } else {
                return i;
            }
        }
    }

    private static int readNextEvent(final byte[] midi, final int indexStart, final byte[] event, final int[] eventLength) {
        int index = indexStart;

        // Only at offset 0 is the file header skipped, together with the first track header; later
        // calls resume inside the single track, so files with more than one track are read as if
        // their data were one stream.
        if ((index == 0) && midi[index] == 'M' && midi[index + 1] == 'T' && midi[index + 2] == 'h'
                && midi[index + 3] == 'd') {
            index += MIDI_HEADER_LENGTH;
            index += MIDI_TRACK_HEADER_LENGTH;
        }

        final int[] delayArray = new int[2];
        final int[] lengthArray = new int[2];

        // Meta events are consumed here and never returned; the loop ends at the first non-meta
        // event or when reading the delay runs off the array, which returns -1.
        while (true) {
            try {
                readDelay(midi, index, delayArray);
            }
            catch (final Exception indexOutOfBounds) {

                return -1;
            }

            index += delayArray[1];

            if (midi[index] != MIDI_EVENT_META) {
                break;
            } else {
                index += 2;
            }// skip type & meta length
            readDelay(midi, index, lengthArray);

            // The byte before index is the meta type, since index was advanced past 0xFF and the
            // type; a tempo event sets the static tempo, so the last one read before end of data
            // wins.
            if (midi[index - 1] == MIDI_EVENT_TEMPO) {
                tempo = 0;
                for (int i = 0; i < MIDI_EVENT_TEMPO_LENGTH; i++) {
                    // Tempo is a 3-byte big-endian value in microseconds per quarter note; bytes
                    // 07 A1 20 give 500000, the default.
                    tempo |= (midi[i + index + 1] & 0xFF) << (8 * (MIDI_EVENT_TEMPO_LENGTH - 1 - i));
                }
            }
            index += lengthArray[0] + lengthArray[1];
        }
        // Steps back over the delta so the returned event starts with its delay bytes; callers
        // re-read the delay from event[0].
        index -= delayArray[1];
        // calculate event length
        int eventInitialLength = MIDI_EVENT_FIXED_LENGTH, lastIndex;
        // The status byte sits after the delta; a non-negative value means running status, so no
        // status byte is present and one byte less is copied.
        final int b = midi[index + delayArray[1]];
        if (b < 0) {
            switch ((b + 256) & EVENT_TYPE_MASK) {
                case CHANNEL_AFTERTOUCH_EVENT_MASK: // intential fall
                // through
                case PROGRAM_CHANGE_EVENT_MASK: {
                    // Program change and channel aftertouch carry one data byte, not two.
                    eventInitialLength--;
                    break;
                }
                default: {

                }
            }
        }
        if ((b & STATUS_BYTE_MASK) == 0) {
            eventInitialLength--;
        }
        lastIndex = delayArray[1] + eventInitialLength;
        eventLength[0] = lastIndex;

        // The event buffer must hold the delta plus at most 3 bytes, which is why callers pass
        // MIDI_EVENT_MAX_SIZE (8) arrays; only channel events reach here because meta events are
        // skipped in the loop above.
        System.arraycopy(midi, index, event, 0, lastIndex);

        lastIndex += index;

        return lastIndex;
    }

    public static int GetTimeDivision(final byte[] midi) {
        int tempo;

        tempo = CSoundEngine.GetTempo(midi);

        // The division is the last two header bytes (12 and 13).
        final byte b1 = midi[MIDI_HEADER_LENGTH - 2], b2 = midi[MIDI_HEADER_LENGTH - 1];

        int timeDiv = 0;

        // High bit clear means ticks per quarter note; tempo / ticks gives microseconds per tick,
        // e.g. 500000 / 96 = 5208.
        if ((b1 & 0x80) == 0) { // Fill time division in MIDI ticks/sec
            timeDiv = ((b1 & 0x7F) << 8) + ((b2 < 0) ? 256 + b2 : b2);
            timeDiv = (tempo) / timeDiv;
        } else { // Fill time division in frames/sec
            timeDiv = ((b2 < 0) ? 256 + b2 : b2) * (b1 & 0x7F);
            timeDiv = 1000000 / (timeDiv);
        }

        return timeDiv;
    }

    public static int GetTempo(final byte[] midi) {
        int index = 0, lastIndex;

        final int[] evLength = new int[1];
        final byte[] event = new byte[MIDI_EVENT_MAX_SIZE];

        // Reset so a file with no tempo event falls back to DEFAULT_TEMPO (120 beats per minute).
        tempo = -1;
        do {
            lastIndex = readNextEvent(midi, index, event, evLength);
            if (lastIndex < 0) {
                break;
            }

            index = lastIndex;
        }
        while (true);
        if (tempo <= 0) {
            return DEFAULT_TEMPO;
        }

        return tempo;
    }

    public static int GetMidiDuration(final byte[] midi, final boolean microseconds) {
        int duration = 0;
        int index = 0, lastIndex;

        final int[] evLength = new int[1];
        final byte[] event = new byte[MIDI_EVENT_MAX_SIZE];

        final int[] delayArray = new int[2];

        while ((lastIndex = readNextEvent(midi, index, event, evLength)) >= 0) {
            index = lastIndex;

            readDelay(event, 0, delayArray);

            // Sums the delta ticks of every channel event; deltas of skipped meta events are not
            // counted.
            duration += delayArray[0];
        }

        if (microseconds) {
            // Converts ticks to microseconds using the per-tick value of GetTimeDivision.
            duration *= GetTimeDivision(midi);
        }

        return duration;
    }

    /**
     * Musical time given by the offset of the track, is ofter given using /8 o
     * /4 etc., so we work with integers here
     */
    public static byte[] MergeMidi(final byte[][] midis, final int[] offsetArray) {
        int i, midiLength;
        byte[] midi;

        final int[] timeDiv = new int[midis.length];// time divisions of the
        // tracks
        int minTimeDiv = -1;

        int midiWithMinTimeDiv = -1;

        int nrOfMidiSounds = 0;

        /*
         * Compute nr of actual midi-s passed in. This is needed since it may be
         * that in the midis array some divisions are set to null, to leave them
         * unused
         */
        for (i = 0; i < midis.length; i++) {
            // Null entries are allowed and excluded from the minimum time division search; at
            // least one entry must be non-null, otherwise midiWithMinTimeDiv stays -1.
            if (midis[i] == null) {
                timeDiv[i] = -1;
            } else {
                nrOfMidiSounds++;
                timeDiv[i] = CSoundEngine.GetTimeDivision(midis[i]);
                if (minTimeDiv < 0 || timeDiv[i] < minTimeDiv) {
                    minTimeDiv = timeDiv[i];
                    midiWithMinTimeDiv = i;
                }

            }
        }

        // offsetArray holds pairs: an index into midis, then that track's start offset in
        // microseconds.
        final int nrOfTracks = offsetArray.length / 2;
        final int[] offsets = new int[offsetArray.length];

        int totalLength = 0;
        int tempInt;
        for (i = 0; i < nrOfTracks; i++) {
            tempInt = i * 2;
            midiLength = midis[offsetArray[tempInt]].length;
            // We add 1/3 of the length of every track because every delay can
            // be increased with one byte ( if every delay
            // is maxuimum)
            totalLength += midiLength + midiLength / 3;
            offsets[tempInt] = offsetArray[tempInt];
            tempInt++;
            // The offset becomes ticks of the output division, which is the smallest
            // microseconds-per-tick value.
            offsets[tempInt] = offsetArray[tempInt] / minTimeDiv;
        }
        midi = new byte[totalLength];

        int midiIndex = 0;
        // We set the time division equal to the minimum of the time divisions
        // of the tracks
        midiIndex = MIDI_HEADER_LENGTH + MIDI_TRACK_HEADER_LENGTH;
        // The header and track header of the chosen MIDI are reused; the track length written into
        // it is replaced at the end.
        System.arraycopy(midis[midiWithMinTimeDiv], 0, midi, 0, midiIndex);

        midi[midiIndex++] = 0; // delta
        midi[midiIndex++] = MIDI_EVENT_META;// event type
        midi[midiIndex++] = MIDI_EVENT_TEMPO;// event on meta type
        midi[midiIndex++] = MIDI_EVENT_TEMPO_LENGTH;

        // The tempo value is filled in after merging, once GetTempo has been run on the source
        // MIDI.
        final int tempoIndex = midiIndex;
        midiIndex += MIDI_EVENT_TEMPO_LENGTH;// tempo length is fixed
        // at 3 bytes
        // Initialize the cahnnel array

        final int[] channelBusy = new int[MIDI_CHANNEL_NUMBER];
        // -1 represents free, 0 <= i < number_of_tracks represents occupied

        for (i = 0; i < MIDI_CHANNEL_NUMBER; i++) {
            channelBusy[i] = -1;
        }
        // Array containing , for every track, the alocated channel number
        final byte[][] channelCorespondance = new byte[nrOfTracks][MIDI_CHANNEL_NUMBER];
        for (i = 0; i < nrOfTracks; i++) {
            for (int j = 0; j < MIDI_CHANNEL_NUMBER; j++) {
                channelCorespondance[i][j] = -1;
            }
        }
        final int[] midiIndexes = new int[nrOfTracks];
        int lastTime = 0;
        final int[] midiTimes = new int[nrOfTracks];
        final byte[] lastEvent = new byte[nrOfTracks];
        int lastTrack = 0;
        int t;
        final byte[][] lastReadEvent = new byte[nrOfTracks][MIDI_EVENT_MAX_SIZE];
        final int[] lastReadEventLength = new int[nrOfTracks];
        final int[] lastDelay = new int[nrOfTracks];
        int minDelay;
        int minOffset = -1;
        for (int j = 0; j < nrOfTracks; j++) {
            // Initialize the Time for every track

            midiIndexes[j] = 0;

            // Negative start offsets are clamped to 0.
            t = offsets[2 * j + 1];

            if (t < 0) {
                t = 0;
            }
            midiTimes[j] = t;
            if (midiTimes[j] < minOffset || minOffset < 0) {
                minOffset = midiTimes[j];
            }
            lastReadEventLength[j] = -1;

        }

        int mfActive;
        int track;
        final int[] delayArray = new int[2];
        int eventLength, eventLengthValue, delay;
        int ctrlPos;// position of the control Byte in the event
        int ch;// channel byte of the event
        int fc = 0;
        byte chEv;

        int trackDelay = 0;
        final int[] eventLength1 = new int[1];
        final byte[] event = new byte[MIDI_EVENT_MAX_SIZE];
        while (true) {
            // pick the track whose next event comes first
            minDelay = -1;
            mfActive = -1;
            for (int mf = 0; mf < nrOfTracks; mf++) {
                track = offsets[2 * mf];
                if (lastReadEventLength[mf] < 0)// event is not yet read
                {
                    // A finished track releases its channels so other tracks can take them.
                    if ((midiIndexes[mf]) > ((midis[track].length) - 1))// we
                    // reached
                    // the
                    // end of
                    // the
                    // track
                    {
                        // liberate channels
                        for (i = 0; i < MIDI_CHANNEL_NUMBER; i++) {
                            if (channelBusy[i] == mf) {
                                channelBusy[i] = -1;
                            }
                        }

                        continue;
                    }

                    final int lastIndex = CSoundEngine.readNextEvent(midis[track], midiIndexes[mf], event, eventLength1);
                    eventLength = eventLength1[0];
                    if (lastIndex < 0) {
                        midiIndexes[mf] = midis[track].length;
                        continue;
                    }

                    CSoundEngine.readDelay(event, 0, delayArray);
                    // Deltas are scaled into output ticks: 10 ticks at 2000 microseconds per tick
                    // become 20 ticks at 1000.
                    if (timeDiv[track] != minTimeDiv) {
                        trackDelay = (delayArray[0] * timeDiv[track]) / minTimeDiv;
                    } else {
                        trackDelay = delayArray[0];
                    }

                    // next event for current track read, lets update some
                    // values accordind to the event
                    midiIndexes[mf] = lastIndex;
                    midiTimes[mf] += trackDelay;

                    System.arraycopy(event, 0, lastReadEvent[mf], 0, eventLength);
                    lastReadEventLength[mf] = eventLength;
                    lastDelay[mf] = midiTimes[mf];
                }
                // Picks the track with the earliest absolute time; ties go to the lowest track
                // number.
                if ((minDelay > lastDelay[mf]) || (minDelay < 0)) {
                    minDelay = lastDelay[mf];
                    mfActive = mf;
                }

            }

            // No track has a pending event, so every track is exhausted.
            if (mfActive < 0) {
                break;
            }

            // insert event in the new MIDI file
            track = 2 * mfActive;
            eventLength = lastReadEventLength[mfActive];
            eventLengthValue = eventLength;
            System.arraycopy(lastReadEvent[mfActive], 0, event, 0, eventLength);

            trackDelay = lastDelay[mfActive];
            track = offsets[2 * mfActive];

            CSoundEngine.readDelay(event, 0, delayArray);

            ctrlPos = delayArray[1];
            ch = event[ctrlPos];

            ch = ch < 0 ? ch + 256 : ch;

            if ((ch & CSoundEngine.STATUS_BYTE_MASK) != 0) {
                ch &= 0xF;
                // Percussion stays on channel 9 for every track and is never recorded as taken.
                if (ch == MIDI_RESERVED_CHANNEL_FOR_PERCUSSION) {
                    fc = MIDI_RESERVED_CHANNEL_FOR_PERCUSSION;
                    channelBusy[fc] = -1;
                } else if (channelCorespondance[mfActive][ch] == -1) {
                    // Finds the first free channel other than 9; with all 15 in use the merge
                    // fails and returns null.
                    for (i = 0, fc = -1; (i < MIDI_CHANNEL_NUMBER)
                            && ((channelBusy[i] >= 0) || (i == MIDI_RESERVED_CHANNEL_FOR_PERCUSSION)); i++) {
                    }

                    if (i == MIDI_CHANNEL_NUMBER) {
                        return null;
                    }

                    fc = i;
                    channelCorespondance[mfActive][ch] = (byte) i;
                    channelBusy[fc] = mfActive;
                } else {
                    fc = channelCorespondance[mfActive][ch];
                }
                chEv = event[ctrlPos];
                chEv &= ~0xF;
                chEv |= fc;
                event[ctrlPos] = chEv;
                chEv = event[ctrlPos];
                lastEvent[mfActive] = chEv;
            } else if (lastTrack != mfActive) {
                // running status from another track: insert the track's last
                // status byte
                chEv = lastEvent[mfActive];
                System.arraycopy(event, ctrlPos, event, ctrlPos + 1, eventLength - ctrlPos);
                event[ctrlPos] = chEv;
                eventLengthValue += 1;
            }

            // Delays are written as the gap since the previous written event, in output ticks.
            delay = trackDelay - lastTime;

            // Keeps at least 50 bytes free before each write, enough for one delay and one event.
            if (midi.length - midiIndex < MEMORY_REALLOC_DIMMENSION)// we
            // count
            // always
            // the
            // maximum
            // length
            // of
            // the
            // event
            // to
            // read
            {
                final byte[] midi2 = new byte[midi.length + MEMORY_REALLOC_DIMMENSION];
                System.arraycopy(midi, 0, midi2, 0, midiIndex);
                midi = midi2;
                System.gc();
            }

            midiIndex = writeDelay(delay, midi, midiIndex);

            // we have to output the event starting at the status byte because
            // we might have to output an inexistent status byte from past
            System.arraycopy(event, ctrlPos, midi, midiIndex, eventLengthValue - ctrlPos);

            midiIndex += eventLengthValue - ctrlPos;

            lastReadEventLength[mfActive] = -1;
            lastTime = midiTimes[mfActive];
            lastTrack = mfActive;
        }

        // Write the meta event of teh tempo

        int tempoToWrite = GetTempo(midis[midiWithMinTimeDiv]);
        for (int j = 0; j < MIDI_EVENT_TEMPO_LENGTH; j++) {
            midi[tempoIndex + j] = (byte) ((tempoToWrite >> (8 * (MIDI_EVENT_TEMPO_LENGTH - 1 - j))) & 0xFF);
        }

        // Write END OF TRACK meta event, copied from the end of the midi whose header was reused
        System.arraycopy(midis[midiWithMinTimeDiv], midis[midiWithMinTimeDiv].length - 4, midi, midiIndex, 4);
        midiIndex += 4;
        // Write the real length of the track
        final int trackLength = midiIndex - MIDI_HEADER_LENGTH - MIDI_TRACK_HEADER_LENGTH;
        final int pos = MIDI_HEADER_LENGTH + MIDI_TRACK_HEADER_LENGTH - 4;

        // Track length is stored big-endian in the 4 bytes just before the track data.
        for (i = 0; i < 4; i++) {
            midi[i + pos] = (byte) ((trackLength >> (8 * (4 - 1 - i))) & 0xFF);
        }
        final byte[] midi2 = new byte[midiIndex];
        System.arraycopy(midi, 0, midi2, 0, midi2.length);
        return midi2;
    }

    public static byte[] changeWavVolume(final byte[] wavIn, int value) {
        final int len = wavIn.length;
        final byte[] wavOut = new byte[len];

        System.arraycopy(wavIn, 0, wavOut, 0, len);

        // Samples start after the 44-byte RIFF header; bytes are treated as 8-bit unsigned PCM
        // centered on 128.
        final int p = WAV_DATA_START_INDEX;

        for (int j = p; j < len; j++) {
            final int val = readToInt(wavOut[j]);
            // normalize from -128 to 127
            int newval = val - 128;
            // At value 50 a sample of 228 (offset +100) becomes 178.
            newval = (value * newval) / 100;
            newval += 128;
            // back to 0 to 255
            wavOut[j] = (byte) (newval);
        }
        return wavOut;
    }

    /**
     * Changes the <em>vol</em> variable value; in multi level mode the
     * current sound is stopped and, if it was playing, replayed with the new
     * volume
     */
    public static void SetVolume(int volume) {
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }

        // Modes without levels only keep full or silent: 50 and above is full volume.
        if ((MODE_NO_SOUNDS == soundMode) || (MODE_ON_OFF == soundMode)) {
            if (volume >= 50) {
                vol = 100;
            } else {
                vol = 0;
            }
            return;
        }

        // Rounds to one of the five levels; volume 60 gives 240, remainder 40, level index 2, so
        // vol becomes 50. A remainder of exactly 50 rounds down.
        int volIndex = volume * (volumeLevel.length - 1);
        // volume is retained with values from 0 to 100
        // volume needs to be modified since multiples from the volumelevel
        // round to the nearest level
        if ((volIndex % 100) > 50) {
            volIndex = (volIndex / 100) + 1;
        } else {
            volIndex = (volIndex / 100);
        }
        // volIndex an not be negative;

        vol = CSoundEngine.volumeLevel[volIndex];

        final boolean playerStarted = (player != null) && (player.getState() == Player.STARTED);

        // Stop() clears the last sound and pause counter, so they are saved and put back to replay
        // with the new volume, as Resume does.
        final byte[] tempSound = lastSound;
        final int tempPauseCounter = pauseCounter;
        final byte tempSoundType = lastSoundType;
        Stop();
        pauseCounter = tempPauseCounter;
        lastSound = tempSound;
        lastSoundType = tempSoundType;
        if (playerStarted) {
            Play(tempSound, lastIndex, tempSoundType, PLAY_OVER, loopCount);
        }
    }

    // dummy
    public static void Prefetch(final int index, final byte soundType) {
    }

    // dummy
    public static void Prefetch(final byte[] sound, final byte soundType, final int index) {
    }

    // dummy
    public static void freePlayer(final int index) {
    }

    public static boolean isStarted() {
        if ((player == null) || (player.getState() != Player.STARTED)) {
            return false;
        }
        return true;
    }

    /** Starts playing the sound indicated by the given sound's index */
    public static void Play(final byte[] sound, final int index, final byte playerType,
            int playMode, final int loopingCount) {

        if ((MODE_NO_SOUNDS == soundMode) || (sound == null)) {
            return;
        }

        // Valid modes are the range PLAY_OVER to PLAY, i.e. 100 to 105.
        if (index < 0 || playMode < PLAY_OVER || playMode > PLAY) {
            return;
        }

        boolean isStarted = (null != player) && (player.getState() == Player.STARTED);

        if (lastIndex == index) {
            // Re-requesting the same index while it plays is ignored except in over and fade
            // modes, which restart it.
            if (isStarted && ((playMode == PLAY_CANCEL) || (playMode == PLAY) || (playMode == PLAY_QUEUE))) {
                return;
            } else {
                System.out.println("!!" + CMIDlet.winManager.paused + " <> " + isStarted);
                if (!isStarted && CMIDlet.winManager.paused) {
                    Stop();
                }
                /* LATEST sound playing completed OR user wish to play the same sound again */

            }
        }
        if (playMode == PLAY_CANCEL && isStarted) {
            return; // don't stop current
        }
        // Queued sounds are kept until run() sees the player stop; without a playing sound the
        // request becomes pending at once.
        if (PLAY_QUEUE == playMode) {
            if (isStarted) {
                queuedSound = sound;
                queuedSoundType = playerType;
                queuedSoundLoop = loopingCount;
                queuedSoundIndex = index;
            } else {

                toPlaySound = sound;
                toPlaySoundType = playerType;

                loopCount = loopingCount;
                lastIndex = index;
            }
            return;
        }
        if ((MODE_ON_OFF == soundMode) && ((PLAY_FADE == playMode) || (PLAY_FADE_IN == playMode))) {
            playMode = PLAY_OVER;
        }

        // Fade modes are played as PLAY_OVER; no fading is done.
        if ((PLAY_FADE == playMode) || (PLAY_FADE_IN == playMode)) {
            playMode = PLAY_OVER;
        }

        if (playMode == PLAY_OVER) {
            Stop();

        }
        // Play only records the request; run() later starts it through play().
        toPlaySound = sound;
        toPlaySoundType = playerType;
        loopCount = loopingCount;
        lastSound = sound;
        lastSoundType = playerType;
        lastIndex = index;
        pauseCounter = 0;
    }

    /**
     * Play the sound that's describe by the given index once, in <b> PLAY
     * mode </b>
     */
    public static void Play(final int index, final byte playerType) {
        Play(index, playerType, PLAY, 1);
    }

    public static void Play(final int index, final byte playerType, final int loopingCount) {
        Play(index, playerType, PLAY, loopingCount);
    }

    /** Play the sound that's describe by the given index in the given <em> mode
     * </em> */
    public static void Play(final int index, final byte playerType, final int mode, final int loopingCount) {
        if (index < 0) {
            return;
        }

        if (CFlags.noWavs && playerType == TYPE_WAV) {
            return;
        }

        if (MODE_NO_SOUNDS != soundMode) {
            final byte[] snd = CResManager.getData(CResManager.SND_LIB, index);
            Play(snd, index, playerType, mode, loopingCount);
        }

    }

    /**
     * Stops playing the current sound & deallocate system resources
     */
    public static synchronized void Stop() {

        try {
            pauseCounter = 0;
            // While play() is building a player, Stop() neither clears the pending sound nor
            // touches the player.
            if (!inPlay) {
                toPlaySound = null;
                lastSound = null;

            }
            if (inPlay || player == null) {
                return;
            }

            try {
                player.stop();
                playerState = Player.PREFETCHED;
                player.deallocate();
            }
            catch (final Exception ex) {
            }

            player.close();
            player = null;

            // Variables cleanUp
            isFade = false;
        }
        catch (final Exception e) {
            CDebug.show(" exceptie stop sound ");
            e.printStackTrace();
        }

    }

    /** Starts queued or pending sounds; meant to be called periodically */
    public static void run() {

        try {

            // Nothing starts while paused.
            if (pauseCounter > 0) {
                return;
            }

            if (null != player) {
                playerState = player.getState();
            } else {
                playerState = NO_STATE;
            }
            // A queued sound waits until nothing is playing and nothing is pending.
            if (((Player.STARTED != playerState)) && (null != queuedSound) && (null == toPlaySound)) {
                Play(queuedSound, queuedSoundIndex, queuedSoundType, CSoundEngine.PLAY_OVER, queuedSoundLoop);
                queuedSound = null;
            }

            if (null != toPlaySound) {
                try {
                    play();

                }
                catch (final Exception ex) {
                    System.out.println("Play Exception");

                    inPlay = false;
                }
                // The pending request is dropped even when starting it failed, so it is not
                // retried on each call.
                toPlaySound = null;
            }

        }
        catch (final Exception e) {
            e.printStackTrace();
            CDebug.appendDebug("run exc");
            System.out.println("exceptie run in sound engine");
        }

    }

    static synchronized void play() throws Exception {

        try {
            // With zero volume nothing is created; inPlay stays false.
            if ((soundMode == MODE_NO_SOUNDS) || (vol <= 0)) {
                return;
            }

            inPlay = true;

            final int type = toPlaySoundType;
            byte[] mSound = toPlaySound;
            // Volume is baked into the data only in multi-level mode; other types play unchanged.
            if (MODE_MULTI_LEVEL == soundMode) {
                switch (type) {

                    case TYPE_WAV: {
                        // no volume-changed wavs on these platforms
                        if (System.getProperty("microedition.platform").startsWith("Nokia7370")
                                || System.getProperty("microedition.platform").startsWith("Nokia6270")) {
                            toPlaySound = null;
                            inPlay = false;
                            return;
                        }
                        mSound = changeWavVolume(toPlaySound, vol);
                        break;
                    }
                    case TYPE_MIDI: {
                        mSound = WriteMidWithVolume(toPlaySound, vol);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            final ByteArrayInputStream stream = new ByteArrayInputStream(mSound);
            toPlaySound = null;

            System.out.println("PLAY REQUEST");

            if (null != player) {
                System.out.println("NULL");
                player.close();
                player = null;
            }

            // The format comes from PLAYER_FORMAT by type; MMF and OTT have no entry and pass
            // null.
            player = Manager.createPlayer(stream, PLAYER_FORMAT[type]);

            player.realize();
            player.prefetch();
            // A loop count of 0 leaves the player's default of one playback.
            if (loopCount != 0) {
                player.setLoopCount(loopCount);
            }
            // When the window is paused the player is prepared but not started.
            if (!CMIDlet.winManager.paused) {
                player.start();
            }
            inPlay = false;
        }
        catch (final Exception ex) {
            inPlay = false;
            ex.printStackTrace();
            CDebug.appendDebug("play exceptie");
            System.out.println("exceptie play sound engine");
        }
    }

    public static int pauseCounter = 0;

    /** Pauses all music playing */
    public static synchronized void Pause() {
        // Pauses nest; only the first call stops playback.
        if (pauseCounter++ > 0) {
            return;
        }

        final byte[] tempSound = lastSound;
        final byte tempSoundType = lastSoundType;
        Stop();
        lastSound = tempSound;
        lastSoundType = tempSoundType;
        // Set again because Stop() reset it to 0.
        pauseCounter = 1;// Stop() resets it

    }

    /** Resumes the last sound if it was looping */
    public static void Resume() {

        // Only the call that balances the first Pause resumes.
        if (--pauseCounter != 0) {
            return;
        }
        if (loopCount == 0) {
            return;
        }
        // Single-play sounds are not restarted after a pause; only looping or repeated ones are.
        if (loopCount == 1) {
            return;
        }
        if (null == lastSound) {
            return;
        }

        Play(lastSound, lastIndex, lastSoundType, PLAY_OVER, loopCount);
    }

    public static void playJumpTone() {
        try {
            Manager.playTone(50, 400, 100);
        }
        catch (final Exception me) {
        }
    }

    public static void nullStaticFields() {
        player = null;
        toPlaySound = null;
        queuedSound = null;
    }

}
