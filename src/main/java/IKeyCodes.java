/**
 * Holds two sets of key values. The KEYS_ flags are each a single bit, so groups combine with |
 * (KEYS_NAVIGATE | KEYS_NUMERIC = 9). The KEY_ values are raw device codes that differ from the
 * normalized ones in IConstants; for example, up is 1 here but -1 there, so the two sets are not
 * interchangeable.
 */
public interface IKeyCodes {

    public final static int KEYS_NAVIGATE = 1;
    public final static int KEYS_SELECT = 2;
    public final static int KEYS_EXTENDED_NAVIGATE = 4;
    public final static int KEYS_NUMERIC = 8;
    public final static int KEYS_STAR_POUND = 16;
    public final static int KEYS_LETTERS = 32;
    public final static int KEYS_LETTERS_MULTILINE = 64;
    public final static int KEYS_NUMERIC_EDIT = 128;
    
    /**
     * Digit codes are neither consecutive nor ordered, so a digit cannot be computed by
     * subtracting KEY_0.
     */
    public final static int KEY_0 = 3145728;
    public final static int KEY_1 = 5701632;
    public final static int KEY_2 = 4521984;
    public final static int KEY_3 = 5373952;
    public final static int KEY_4 = 5439488;
    public final static int KEY_5 = 4456448;
    public final static int KEY_6 = 4587520;
    public final static int KEY_7 = 5898240;
    public final static int KEY_8 = 5767168;
    public final static int KEY_9 = 4390912;
    
    public final static int KEY_UP = 1;
    public final static int KEY_DOWN = 6;
    public final static int KEY_LEFT = 2;
    public final static int KEY_RIGHT = 5;
    public final static int KEY_SELECT = -8;
    public final static int KEY_SOFT_LEFT = 268566528;
    public final static int KEY_SOFT_RIGHT = 1769472;
    public final static int KEY_CANCEL = 524288;
    public final static int KEY_SPACE = 2097152;
    public final static int KEY_ENTER = 655360;
    public final static int KEY_CLOSE = 1179648;
    public final static int KEY_LANG_CHANGE = 32768;
}
