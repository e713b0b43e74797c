/**
 * Numbers the quick-menu screens 0 to 3, from the list to exit confirmation.
 */
public interface IScreenState {
    public final static byte QM_LIST = 0;
    public final static byte QM_SOUNDS = 1;
    public final static byte QM_HELPER = 2;
    public final static byte QM_EXIT_CONF = 3;
    
}
