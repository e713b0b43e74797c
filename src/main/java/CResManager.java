import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CResManager
{
    // Used to build full filenames in code
    private static final String[] RES_FILE_NAMES = {
        "/ani.res",
        "/snd.res",
        "/gfx.res",
        "/txt.res",
        "/fsm.res"
    };

    // Values correspond to indexes in RES_FILE_NAMES
    public static final byte ANI_LIB = 0;
    public static final byte SND_LIB = 1;
    public static final byte GFX_LIB = 2;
    public static final byte TXT_LIB = 3;
    public static final byte FSM_LIB = 4;

    // Number of second level resource files
    public static final int RES_FILES_NO = RES_FILE_NAMES.length;

    // Constant used with cacheData to cache all elements of a certain lib
    public static final int ALL_AT_ONCE = -1;

    // image and sprite flags, used in CControl
    public static final int IMG_MASK = 0x0000FFFF;
    public static final int SPRITE_MASK = 0x00FF0000;
    // Palette id
    public static final int PALETTE_MASK = 0xFF000000;

    /* Two-dimensional array.
     * Used for extra support for palette swaps. For each line in the array,
     * the image found at index 0 gets the number of palettes at index 1;
     * every palette after the first one gets its own image slot. */
    public static final int[][] palettesFromGfx = {
        // { sourceImage, paletteCount }
        {0, 2},
        {1, 2}
    };

    // Holds current offset in each res file (start of header)
    private static int[] currentOffset = new int[RES_FILE_NAMES.length];

    // data[i] contains the bytes as read from elements of package i
    private static byte[][][] data = new byte[RES_FILES_NO][][];

    // raw header bytes, to get element offsets
    private static int[][] header = new int[RES_FILES_NO][];

    static InputStream[] streams = new InputStream[RES_FILE_NAMES.length];
    static int[] indexes = new int[RES_FILE_NAMES.length];//index of how many elements are allocated per lib not necessarily the index from which to load
    /* TODO change for exact amount of elements stored in each FS archive
     * if possible, otherwise set in adaequate manner
     */
    static int[] elementCount = {IHardcoded.COUNT, 1, IGfx.IMG_NO, ITxt.COUNT, 1};
    public static int[] elementIncrement = {IConstants.LOADING_ANI_INCREMENT, IConstants.LOADING_SND_INCREMENT,
            IConstants.LOADING_GFX_INCREMENT, IConstants.LOADING_TXT_INCREMENT, IConstants.LOADING_FSM_INCREMENT};

    // Controls which lib is currently open
    private static int openLib = -1;
    /*
     * Flags for images needed in the current state
     */
    /* neededImages[i] indicates if image with id i needs to be in memory
     * during the current state */
    private static int[] neededImages;
    /* fsmLoadingImages - array of all images loaded only for the loading screen
     * if null, that means that all images that were loaded for the loading screen
     * were needed during the next state also */

    private static int[] fsmLoadingImages;
    /*
     * Counters of how many images and from what id, were needed during the
     * current state
     */
    static short fsmImgPointer;
    static short fsmImgLoaded;
    static short fsmImgNumber;
    // Size of image array
    public static int imageCount;
    // Associative array of all images. ID (integer) -> Image
    private static Image[] images;
    public static byte[][][] spriteData;
    // Transparent images are stored raw
    public static Object[] imageTrns;
    /*
     * Associative array: an image id and a palette id it is associated with.
     * Returns the map's index in images[] or spriteData[].
     */
    public static int[][] imagePalIds;

    public static short[][][] hardcode;
    public static short[] library;// shared controls referenced by animation frames
    public static short[] byteCounts;
    public static boolean[][] imgNeedsFade;

    // Char used in text files as a replacement token
    public static final byte[] TXT_REPLACE_TOKEN = {'^'};

    // Raw fsm data, as read from the fsm package
    private static byte[] cachedFSM;
    public static byte[][] stateDescriptors;

    // FSM state defines

    /*
     * Byte at start of state descriptor. Flags to get info of what is following
     */
    private static final byte HAS_ANIMATIONS = (byte) (1 << 0);
    private static final byte HAS_GRAPHICS = (byte) (1 << 1);
    public static final byte KEEP_WINDOW = (byte) (1 << 2);
    public static final byte KEEP_TIMERS = (byte) (1 << 3);
    public static final byte HAS_ENTRY = (byte) (1 << 4);
    public static final byte HAS_DO = (byte) (1 << 5);
    public static final byte HAS_EXIT = (byte) (1 << 6);

    public static final byte HAS_PARENT = (byte) (1 << 7);

    // State types passed to fsmGetData
    public static final short FSM_TYPE_ANIMATIONS = 0;
    public static final short FSM_TYPE_GRAPHICS = 1;
    public static final short FSM_TYPE_FLAGS = 2;
    public static final short FSM_TYPE_PARENT = 3;

    //////////////////////////////////////////////////////////////////
    // *** Resources API methods: *** //
    ///////////////////////////////////////////////////////////////
    public static void initResources()
    {
        // Just a bunch of init methods
        loadFSM();
        // FSM data goes first, and the image arrays must exist before initAnimationFramework,
        // which marks fade flags in imgNeedsFade.
        initImageArrays();
        initAnimationFramework();
        initTexts();
        initSoundEngine();
    }
    ///////////////////////////////////////////////////////////////////
    // IO subsystem (open/close)//
    ///////////////////////////////////////////////////////////////////

    public static void openStream(int lib)
    {
        // Already opened, return
        if (streams[lib] != null)
        {
            return;
        }
        // Open stream from the specified package

        try
        {
            streams[lib] = "".getClass().getResourceAsStream(RES_FILE_NAMES[lib]);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (streams[lib] == null)
        {
            CDebug.show("openStream() exception!");
        }
        currentOffset[lib] = 0;

    }

    public static void closeStream(int lib)
    {
        if (streams[lib] == null)
        {
            return;
        }

        try
        {
            streams[lib].close();
            streams[lib] = null;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            CDebug.show("closeStream() exception!");
        }
    }
    /////////////////////////////////////////////////////////////////////////////////
    /**
     * Return raw bytes from the specified element of a package
     * @param lib input package
     * @param id element index in package
     * @return byte array containing the element data
     */
    /////////////////////////////////////////////////////////////////////////////////

    public static byte[] getData(byte lib, int id)
    {
        // A cached element is returned without touching the stream. getData opens and closes the
        // stream only if it was closed on entry.
        if (data[lib] != null && data[lib][id] != null)
        {
            return data[lib][id];
        }
        // Open stream and load header if necessary
        boolean closeStream = false;
        if (streams[lib] == null)
        {
            openStream(lib);
            closeStream = true;
        }
        if (header[lib] == null)
        {
            cacheHeader(lib);
        }
        cacheData(lib, id);
        if (closeStream == true)
        {
            closeStream(lib);
        }

        return data[lib][id];
    }

    /**
     * Modified readFully, made so it actually reads them fully, for all the arguments passed
     *
     */
    public static void isRead(InputStream is, byte[] buf)
    {
        int bytesRead = 0;

        try
        {
            while (bytesRead < buf.length)
            {
                // read may return fewer bytes than requested, so the loop continues until the
                // buffer is full. A -1 at end of stream would lower bytesRead, so a truncated
                // archive never leaves this loop.
                bytesRead += is.read(buf, bytesRead, buf.length - bytesRead);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CDebug.show("isRead exception!");
        }
    }

    /* InputStream.skip may skip fewer bytes than asked for, so it is called until all are skipped */
    private static void skipFully(InputStream is, long n) throws IOException
    {
        while (n > 0)
        {
            long skipped = is.skip(n);
            if (skipped <= 0)
            {
                // nothing skipped: a byte is read instead, and the end of the stream stops here
                if (is.read() < 0)
                {
                    return;
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

    /* Move the stream of a package to the given offset */
    public static void setStreamOffset(int lib, int offset)
    {
        if (currentOffset[lib] == offset)
        {
            return;
        }
        try
        {
            if (currentOffset[lib] < offset)
            {
                skipFully(streams[lib], offset - currentOffset[lib]);
            }
            else
            {
                // Streams can't go backwards:
                // Close & reopen stream with skip offset
                closeStream(lib);
                openStream(lib);
                skipFully(streams[lib], offset);
            }
            currentOffset[lib] = offset;
        }
        catch (Exception ex)
        {
            CDebug.show("ERROR setting offset for stream " + lib + ": " + ex.toString());
        }
    }

    ///////////////////////////////////////////////////////////////////
    // *** Daemons *** //
    ///////////////////////////////////////////////////////////////////
    /**
     * Load header into memory. To be used once per package
     * @param lib input package
     */
    public static void cacheHeader(int lib)
    {
        // Don't do it if already loaded
        if (header[lib] != null)
        {
            return;
        }
        boolean closeStream = false;
        try
        {
            // Open stream if necessary
            if (streams[lib] == null)
            {
                closeStream = true;
                openStream(lib);
            }
            else
            {
                setStreamOffset(lib, 0);
            }
            // First two bytes show header count
            int nItems;
            nItems = (streams[lib].read() & 0xFF);
            nItems = nItems + ((streams[lib].read() & 0xFF) << 8);
            // Create header offset array
            header[lib] = new int[nItems];
            // Read header offsets from stream. 4 bytes each
            byte[] buffer = new byte[4 * nItems];
            isRead(streams[lib], buffer);
            // start of data is now
            int startOffset = 2 + 4 * nItems;
            // Save relative offset (where data actually starts)
            for (int i = 0; i < nItems; i++)
            {
                // Stored offsets are relative to the end of the header table. Adding 2 + 4*nItems
                // makes them absolute stream positions. With 3 items, data starts at 14.
                header[lib][i] = startOffset + Bitwise.bytesToInt(buffer, i * 4, false);
            }
            currentOffset[lib] = startOffset;
        }
        catch (Exception e)
        {
            // this will happen only if our archive got corrupted (or if lib number is out of index)
            CDebug.show("ERROR: cache header");
        }
        if (closeStream)
        {
            // Close stream if necessary
            closeStream(lib);
        }
    }
    /**
     * Load specified <index> level 2 resource element into memory from file system
     *
     */

    public static void cacheData(byte lib, int i)
    {
        if (data[lib] == null)
        {
            // The header holds one more offset than there are elements, because each element's
            // size is the next offset minus its own. That is why data has length-1 slots.
            data[lib] = new byte[header[lib].length - 1][];
        }
        boolean allAtOnce = false;

        if (i == ALL_AT_ONCE)
        {
            allAtOnce = true;
            i = 0;
        }

        if (i < data[lib].length)
        {
            do
            {
                // Element size is the distance to the next offset. For offsets 14 and 40, element
                // 0 is 26 bytes.
                data[lib][i] = new byte[header[lib][i + 1] - header[lib][i]];
                setStreamOffset(lib, header[lib][i]);
                try
                {
                    isRead(streams[lib], data[lib][i]);
                }
                catch (Exception ex)
                {
                    CDebug.show("cacheData exception!");
                }
                // isRead leaves the stream at the end of this element. Recording that position
                // lets the next sequential element skip nothing.
                currentOffset[lib] = header[lib][i + 1];
                i++; // Load next
            }
            while (i < data[lib].length && allAtOnce == true);
        }
        if (allAtOnce == true)
        {
            // Free header cache
            header[lib] = null;
        }
    }

    public static int loadNext(byte lib)
    {
        switch (lib)
        {

            case GFX_LIB:
                try
                {
                    if (header[GFX_LIB] == null)
                    {
                        cacheHeader(GFX_LIB);
                    }
                    for (int i = 0; i < elementIncrement[GFX_LIB] && hasMoreElements(GFX_LIB); i++)
                    {
                        // GFX element data is discarded after each image is built, so only the
                        // decoded Image stays in memory.
                        cacheData(GFX_LIB, indexes[GFX_LIB]);
                        loadImage(indexes[GFX_LIB]);
                        // Free data bytes (no point anymore)
                        data[GFX_LIB][indexes[GFX_LIB]] = null;
                        indexes[GFX_LIB]++;
                    }
                    // The loop leaves indexes one past the last loaded element. This decrement
                    // undoes that so the shared increment below is applied only once.
                    indexes[GFX_LIB]--;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    CDebug.show("loadNext exception! lib: " + lib + " index: " + indexes[lib]);
                }
                break;
            case TXT_LIB:
                try
                {
                    if (header[TXT_LIB] == null)
                    {
                        cacheHeader(TXT_LIB);
                    }
                    for (int i = 0; i < elementIncrement[TXT_LIB] && hasMoreElements(TXT_LIB); i++)
                    {
                        cacheData(TXT_LIB, indexes[TXT_LIB]);

                        indexes[TXT_LIB]++;
                    }
                    indexes[TXT_LIB]--;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    CDebug.show("loadNext exception! lib: " + lib + " index: " + indexes[lib]);
                }
                break;
            case ANI_LIB:
            case FSM_LIB:
                break;
        }

        // For ANI and FSM nothing is loaded, but the index still advances. The return value is the
        // next index to load.
        indexes[lib]++;
        return indexes[lib];
    }

    /**
     * @return true if there are more elements available in the specified package,
     * that haven't been loaded yet; false, otherwise
     */
    public static boolean hasMoreElements(int library)
    {
        return indexes[library] < elementCount[library];
    }

    public static int getLibCount(int library)
    {
        return elementCount[library];
    }

    public static void nullStaticFields()
    {
        CSoundEngine.nullStaticFields();
    }

    //////////////////////////////////////////////
    ///////////////////////////////////////////////
    ////// sound engine
    /////////////////////////////
    ////////////////////////
    public static void initSoundEngine()
    {
        openStream(SND_LIB);
        // Setup header for this package
        if (header[SND_LIB] == null)
        {
            cacheHeader(SND_LIB);
        }
        // Load all elements now
        cacheData(SND_LIB, ALL_AT_ONCE);
        // Close stream now, no more loading required
        closeStream(SND_LIB);
        header[SND_LIB] = null;
        // Init sound engine
        CSoundEngine.soundMode = CSoundEngine.MODE_ON_OFF;
    }

    /////////////////////////////////////////////////////
    /////////////////////////////////////////////////////
    /////////////////////////////////////////
    ///////// load images
    //////////////////////////////////////
    ////////////////////////////////
    /* Create arrays for images, sprites and image needFade flags.*/
    private static void initImageArrays()
    {
        // Ids 0 to 49 are the images in the graphics package. Extra-palette images get the ids
        // that follow.
        imageCount = IGfx.IMG_NO;
        imageCount += readExtraPalettes();
        // One bit per image id, packed 32 to an int. With 52 images that is (52>>5)+1 = 2 ints.
        neededImages = new int[(imageCount >> 5) + 1];
        images = new Image[imageCount];
        spriteData = new byte[imageCount][][];
        imgNeedsFade = new boolean[imageCount][];
    }

    public static int readExtraPalettes()
    {
        // Create mapping of image ids to extra palette image ids.
        // Each extra image id = 50 + extra image's index
        int nrExtraPals = 0;
        imagePalIds = new int[IGfx.IMG_NO][];
        for (int i = 0; i < palettesFromGfx.length; i++)
        {
            int imageId = palettesFromGfx[i][0];
            int nrPals = palettesFromGfx[i][1];
            imagePalIds[imageId] = new int[nrPals];
            for (int k = 1; k < nrPals; k++)
            {
                // Extra images are numbered in palettesFromGfx order. With {0,2},{1,2}, image 0
                // palette 1 maps to 50 and image 1 palette 1 maps to 51. Slot 0 stays 0, meaning
                // the original.
                imagePalIds[imageId][k] = (IGfx.IMG_NO + nrExtraPals);
                nrExtraPals++;
            }
        }
        return nrExtraPals;
    }

    public static int getOriginalImageId(int imageId, int palette)
    {
        if (imageId < IGfx.IMG_NO)
        {
            return imageId;
        }
        for (int i = 0; i < IGfx.IMG_NO; i++)
        {
            if (imagePalIds[i] != null && palette < imagePalIds[i].length)
            {
                if (palette >= 0 && imageId == imagePalIds[i][palette])
                {
                    // Found
                    // encode the palette id
                    return i | (palette << 24);
                }
                // Search all extra palettes of this image
                for (int j = 1; j < imagePalIds[i].length; j++)
                {
                    if (imagePalIds[i][j] == imageId)
                    {
                        // Found; require palette id too
                        return i | (j << 24);
                    }
                }
            }
        }
        return -1;// not an extra palette image
    }

    public static void loadImage(int image, boolean needsFade)
    {
        if (needsFade)
        {
            markImageNeedsFade(image);
        }
        loadImage(image);
    }

    public static void loadImage(int image)
    {
        // Is this a sprite image?
        int igfxID = image;
        int plte = 0;
        if ((image & SPRITE_MASK) != 0)
        {
            // Get sprite only
            image = image & ~SPRITE_MASK;
        }
        // Get the right palette
        if ((image & PALETTE_MASK) != 0)
        {
            // The result of >> 24 is sign-extended, so palettes 128 and above come out negative
            // and are treated like palette 0.
            plte = (image & PALETTE_MASK) >> 24;
            image = image & ~PALETTE_MASK;
        }
        // Special case for image swap
        if (image >= IGfx.IMG_NO)
        {
            // An extra-palette id is turned back into source id | palette<<24, so the code below
            // loads the source bytes and stores the result in the extra slot.
            loadImage(getOriginalImageId(image, -1));
            return;
        }
        byte[] imgData = getData(GFX_LIB, image);
        // Load sprite data if necessary
        if (CPNG.hasSpriteChunk(imgData) && spriteData[image] == null)
        {
            // Load sprites
            spriteData[image] = CPNG.buildAllSpritesFromChunk(imgData, 0, imgData.length);
        }
        // Do we load the original image or an extra palette?
        if (plte > 0)
        {
            // extra palettes
            int orig = image;
            image = imagePalIds[image][plte];
            if (spriteData[orig] != null)
            {
                // Share sprite data with the original image
                spriteData[image] = spriteData[orig];
            }
            // Original palette = 0 => as-is
        }
        // Need to load the image with an alpha mask?
        if (imageOrSpritesNeedFade(image))
        {
            // loads image to be altered later
            byte[] imageBuffer = CPNG.buildPNGArray(imgData, 0, imgData.length, plte);
            if (imageTrns == null)
            {
                imageTrns = new Object[images.length];
            }
            // Within each array there is a pair:
            //  - buffer to alter the alpha
            //  - linked list of images with different alpha values
            imageTrns[image] = new Object[2];
            Object[] imageBuf = (Object[]) imageTrns[image];
            // The expanded PNG bytes are kept so that an image with a new alpha can be generated
            // later in getImage(int, byte).
            imageBuf[0] = CPNG.expandAlphaChunkOnPngArray(imageBuffer);
            images[image] = CPNG.createImage(imgData, 0, imgData.length, plte);
        }
        else
        {
            images[image] = CPNG.createImage(imgData, 0, imgData.length, plte);
        }
        // Check for font
        if (CPNG.hasFontChunk(imgData))
        {
            int currentFont;

            for (currentFont = 0; currentFont < CFontManager.FONT_IMAGES.length; currentFont++)
            {
                // If no font entry matches, currentFont ends up equal to FONT_IMAGES.length.
                if (igfxID == CFontManager.FONT_IMAGES[currentFont])
                {
                    break;
                }
            }
            CFontManager.loadFontChunk(CPNG.getFontChunk(imgData, 0, imgData.length), currentFont, 0);
        }
    }

    public static void unloadImage(int image)
    {
        if ((image & SPRITE_MASK) != 0)
        {
            image = image & ~SPRITE_MASK;
        }
        if ((image & PALETTE_MASK) != 0)
        {
            int plte = (image & PALETTE_MASK) >> 24;
            image = image & ~PALETTE_MASK;
            image = imagePalIds[image][plte];
        }
        images[image] = null;
        spriteData[image] = null;
        if (imageTrns != null && imageTrns[image] != null)
        {
            // Transparent image ; just free the image buffer
            imageTrns[image] = null;
        }
    }

    public static Image getImage(int image)
    {
        if ((image & SPRITE_MASK) != 0)
        {
            // Get sprite only
            image = image & ~SPRITE_MASK;
        }
        // Get the right palette
        if ((image & PALETTE_MASK) != 0)
        {
            int plte = (image & PALETTE_MASK) >> 24;
            image = image & ~PALETTE_MASK;

            image = imagePalIds[image][plte];
        }
        // Get the image if it's been loaded
        if (images[image] == null)
        {
            // Images loaded for fading are stored only in imageTrns. With alpha -1 this generates,
            // or reuses, the version with alpha -1 and counts one more reference to it.
            return CResManager.getImage(image, (byte) -1);
        }
        // Normal image, return
        return images[image];
    }

    /**
     * imageTrns[image] is {pngBytes, firstNode}. Each node is {Image, {alpha, refCount},
     * nextNode}, and the list is kept per alpha value.
     */
    public static Image getImage(int image, byte alpha)// returns the image for the given alpha and increments its reference count
    {
        if (imageTrns == null || imageTrns[image] == null || alpha == 0)
        {
            // No alpha image to generate
            return null;
        }
        Object[] imgBuf = (Object[]) imageTrns[image];
        byte[] bArray = (byte[]) imgBuf[0];
        Object[] bufferAdd = null;

        if (imgBuf[1] == null)
        {
            // No alphas available - generate the first one
            imgBuf[1] = new Object[3];
            bufferAdd = (Object[]) imgBuf[1];
        }
        else
        {
            imgBuf = (Object[]) imgBuf[1];
            while (bufferAdd == null)
            {
                byte[] info = (byte[]) imgBuf[1];
                if (info[0] == alpha)
                {
                    // Increment reference counter
                    info[1]++;
                    return ((Image) imgBuf[0]);
                }
                else
                {
                    if (imgBuf[2] == null)
                    {
                        imgBuf[2] = new Object[3];
                        bufferAdd = (Object[]) imgBuf[2];
                    }
                    else
                    {
                        imgBuf = (Object[]) imgBuf[2];
                    }
                }
            }
        }
        // Generate new alpha buffer
        CPNG.changeAlphaOnPngArray(bArray, alpha);
        // Create the image; the new entry starts with one reference
        Image img = Image.createImage(bArray, 0, bArray.length);
        bufferAdd[0] = img;
        byte[] info = new byte[2];
        info[0] = alpha;
        info[1] = 1;
        bufferAdd[1] = info;
        return img;
    }

    public static void releaseTrnsImage(int image, byte alpha)
    {
        if (imageTrns == null || image < 0 || image >= imageTrns.length || imageTrns[image] == null || alpha == 0)
        {
            // No such image
            return;
        }
        Object[] imgBuf = (Object[]) imageTrns[image];
        Object[] parent;

        if (imgBuf[1] == null)
        {
            return;
        }
        else
        {
            parent = imgBuf;
            imgBuf = (Object[]) imgBuf[1];
            while (imgBuf != null)
            {
                byte[] info = (byte[]) imgBuf[1];
                if (info[0] == alpha)
                {
                    // The reference count is a byte, so more than 127 references to one alpha wrap
                    // it around.
                    info[1]--;
                    if (info[1] == 0)
                    {
                        break;
                    }
                    else
                    {
                        return;// still referenced
                    }
                }
                parent = imgBuf;
                imgBuf = (Object[]) imgBuf[2];
            }

            if (imgBuf == null)
            {
                return;
            }

        }

        // Remove this one from the list, setting references and removing it
        imgBuf[0] = null;
        imgBuf[1] = null;
        // The last elem of the parent array is the reference to the next entry
        parent[parent.length - 1] = imgBuf[2];
        imgBuf = null;

    }

    public static boolean isImageLoaded(int image)
    {
        if ((image & CResManager.SPRITE_MASK) != 0)
        {
            image = image & ~CResManager.SPRITE_MASK;
        }
        if ((image & PALETTE_MASK) != 0)
        {
            int pal = (image & PALETTE_MASK) >> 24;
            image = image & ~PALETTE_MASK;
            image = imagePalIds[image][pal];
        }
        if (images[image] != null)
        {
            return true;
        }
        else if (imageTrns != null)
        {
            if (imageTrns[image] != null)
            {
                return true;
            }
        }

        return false;
    }

    public static int getImageWidth(int image)
    {
        // Is sprite?
        if ((image & SPRITE_MASK) != 0)
        {
            return getSpriteWidth(getSpriteImageId(image), getSpriteId(image));
        }
        if ((image & PALETTE_MASK) != 0)
        {
            int pal = (image & PALETTE_MASK) >> 24;
            image = image & ~PALETTE_MASK;
            image = imagePalIds[image][pal];
        }
        // A normal image (or transparent)
        if (images[image] != null)
        {
            return images[image].getWidth();
        }
        else if (imageTrns != null && imageTrns[image] != null)
        {
            Object[] buf = (Object[]) imageTrns[image];
            if (buf[1] != null)
            {
                return ((Image) ((Object[]) buf[1])[0]).getWidth();
            }
            else
            {
                byte[] arr = (byte[]) buf[0];
                // Bytes 16 to 19 of a PNG are the IHDR width, big-endian. Bytes 20 to 23 below are
                // the height.
                return Bitwise.bytesToInt(arr, 16, true);
            }
        }
        else
        {
            return CPNG.getImageWidth(getData(GFX_LIB, image), 0);
        }
    }

    public static int getImageHeight(int image)
    {
        // Is sprite?
        if ((image & SPRITE_MASK) != 0)
        {
            return getSpriteHeight(getSpriteImageId(image), getSpriteId(image));
        }
        if ((image & PALETTE_MASK) != 0)
        {
            int pal = (image & PALETTE_MASK) >> 24;
            image = image & ~PALETTE_MASK;
            image = imagePalIds[image][pal];
        }
        // A normal image
        if (images[image] != null)
        {
            return images[image].getHeight();
        }
        else if (imageTrns != null && imageTrns[image] != null)
        {
            Object[] buf = (Object[]) imageTrns[image];
            if (buf[1] != null)
            {
                return ((Image) ((Object[]) buf[1])[0]).getHeight();
            }
            else
            {
                byte[] arr = (byte[]) buf[0];
                return Bitwise.bytesToInt(arr, 20, true);
            }
        }
        else
        {
            return CPNG.getImageHeight(getData(GFX_LIB, image), 0);
        }
    }

    public static int getSpriteWidth(int imageIdx, int spriteIdx)
    {
        if (imageIdx < 0 || imageIdx >= spriteData.length
                || spriteData[imageIdx] == null
                || spriteIdx < 0 || spriteIdx >= spriteData[imageIdx].length
                || spriteData[imageIdx][spriteIdx] == null)
        {
            CDebug.show("Sprite not loaded: " + imageIdx + ", " + spriteIdx);
        }
        return CPNG.getSpriteWidth(spriteData[imageIdx][spriteIdx]);
    }

    public static int getSpriteHeight(int imageIdx, int spriteIdx)
    {
        if (imageIdx < 0 || imageIdx >= spriteData.length
                || spriteData[imageIdx] == null
                || spriteIdx < 0 || spriteIdx >= spriteData[imageIdx].length
                || spriteData[imageIdx][spriteIdx] == null)
        {
            CDebug.show("Sprite not loaded: " + imageIdx + ", " + spriteIdx);
        }
        return CPNG.getSpriteHeight(spriteData[imageIdx][spriteIdx]);
    }

    public static int getSpriteImageId(int interfaceID)
    {
        return interfaceID & IMG_MASK;
    }

    public static int getSpriteId(int interfaceID)
    {
        int spriteID = (interfaceID & SPRITE_MASK) >> 16;
        // The sprite field stores index+1, so 0 means no sprite. A field of 0 gives -1, and field
        // 1 gives sprite 0.
        return spriteID - 1;
    }

    public static int getPaletteId(int interfaceID)
    {
        return (interfaceID & PALETTE_MASK) >> 24;
    }

    public static int getPaletteCount(int interfaceID)
    {
        int imgID = getSpriteImageId(interfaceID);
        if (imagePalIds[imgID] == null)
        {
            return 0;
        }
        return imagePalIds[imgID].length;
    }

    public static int getInterfaceId(int imageId, int spriteId, int paletteId)
    {
        // spriteId + 1 is shifted before it is masked, so sprite -1 encodes as a whole-image id
        // with no sprite bits.
        return imageId
                | ((spriteId + 1 << 16) & SPRITE_MASK)
                | ((paletteId << 24) & PALETTE_MASK);
    }

    /**
     * Record a provided image ID and its coresponding sprite ID as need to be drawn
     * with constant alpha scaling
     */
    public static void markImageNeedsFade(int interfaceID)
    {
        int imageId = getSpriteImageId(interfaceID);
        int spriteId = getSpriteId(interfaceID);
        int paletteId = getPaletteId(interfaceID);
        if (paletteId > 0)
        {
            // Use palette id to obtain real image
            imageId = imagePalIds[imageId][paletteId];
        }
        if (imgNeedsFade[imageId] == null)
        {
            // Assume we have at most one element
            if (spriteId < 0)
            {
                imgNeedsFade[imageId] = new boolean[1];
            }
            else if (spriteId < 16)
            {
                imgNeedsFade[imageId] = new boolean[16];
            }
            else
            {
                imgNeedsFade[imageId] = new boolean[spriteId * 2];
            }
        }
        // Slot 0 is the whole image and slot s+1 is sprite s. The array grows to twice the needed
        // size, so sprite 20 gives 42 slots.
        if (spriteId + 1 >= imgNeedsFade[imageId].length)
        {
            boolean[] temp = imgNeedsFade[imageId];
            // Copy existing values
            imgNeedsFade[imageId] = new boolean[(spriteId + 1) * 2];
            System.arraycopy(temp, 0, imgNeedsFade[imageId], 0, temp.length);
            temp = null;
        }
        if (spriteId < -1)
        {
            spriteId = -1;
        }
        imgNeedsFade[imageId][spriteId + 1] = true;
    }

    public static boolean imageOrSpritesNeedFade(int imageId)
    {
        if (imgNeedsFade[imageId] == null)
        {
            return false;
        }
        for (int i = 0; i < imgNeedsFade[imageId].length; i++)
        {
            if (imgNeedsFade[imageId][i])
            {
                return true;
            }
        }
        return false;
    }

    public static boolean imageNeedsFade(int imageId)
    {
        return imageNeedsFade(imageId, -1);
    }

    public static boolean imageNeedsFade(int imageId, int spriteId)
    {
        // Sprites beyond the array have never been marked, so they do not need fading.
        if (imgNeedsFade[imageId] == null || spriteId + 1 >= imgNeedsFade[imageId].length)
        {
            return false;
        }
        if (spriteId < -1)
        {
            spriteId = -1;
        }
        return imgNeedsFade[imageId][spriteId + 1];
    }

    public static void drawImage(Graphics g, int imageId, int left, int top)
    {
        if ((imageId & CResManager.SPRITE_MASK) != 0)
        {
            CPNG.drawSprite(g, CResManager.getImage(imageId),
                    CResManager.spriteData[CResManager.getSpriteImageId(imageId)][CResManager.getSpriteId(imageId)],
                    left, top);
        }
        else
        {
            g.drawImage(CResManager.getImage(imageId), left, top, Graphics.LEFT | Graphics.TOP);
        }
    }
    //////////////////////////////////////////////
    ///////////////////////////////////////////////
    ////// textual  elements
    /////////////////////////////
    ////////////////////////
    private static void initTexts()
    {
        openStream(TXT_LIB);

        cacheHeader(TXT_LIB);

        cacheData((byte) TXT_LIB, ALL_AT_ONCE);

        closeStream(TXT_LIB);
    }

    public static String getString(int stringID)
    {
        String str = CString.newString(getData(TXT_LIB, stringID));

        return str;
    }

    public static byte[] getTextBytes(int id)
    {
        return getData(CResManager.TXT_LIB, id);
    }

    public static byte getByte(int offset)
    {
        // Returns the first byte of the given txt.res element
        return getData(TXT_LIB, offset)[0];
    }

    ////////////////////////////////////////
    ////////////////////////////////
    //////// animations methods
    ///////////////////////
    //////////////////
    private static void initAnimationFramework()
    {
        openStream(ANI_LIB);
        setStreamOffset(ANI_LIB, 0);
        try
        {
            int value = streams[ANI_LIB].read();
            CDebug.show("No ctrl types: "+value);

            int noCtrlTypes = value;
            byteCounts = new short[noCtrlTypes];
            for (int i = 0; i < noCtrlTypes; i++)
            {
                if ((i & 1) == 0)
                {
                    value = streams[ANI_LIB].read();
                }
                // Byte counts are 4-bit values packed two per byte, high nibble first. The byte
                // 0x53 gives counts 5 and 3.
                byteCounts[i] = (short) ((value >> (((i & 1) == 0) ? 4 : 0)) & 0xF);
            }
            short[] buf = new short[6000];
            int libCnt = (streams[ANI_LIB].read() & 0xFF);
            // The shared control count is a little-endian 16-bit value.
            libCnt = libCnt | ((streams[ANI_LIB].read() & 0xFF) << 8);
            if (libCnt > 0)
            {
                int ctrl = 0, bit = 0, length = 0;
                short[][] controls = new short[libCnt][];

                for (ctrl = 0; ctrl < libCnt; ctrl++)
                {
                    // Read type
                    short byteRead = (short) streams[ANI_LIB].read();
                    // The control type is the high nibble of the first byte, and it selects how
                    // many bytes the control occupies.
                    int type = (byteRead >> 4) & 0xF;
                    // Read bytes into controls array
                    controls[ctrl] = new short[byteCounts[type]];
                    length += controls[ctrl].length;
                    controls[ctrl][0] = byteRead;
                    for (int k = 1; k < controls[ctrl].length; k++)
                    {
                        controls[ctrl][k] = (short) streams[ANI_LIB].read();
                    }
                    switch (type)
                    {
                        // Controls drawn with alpha need faded images
                        case 1:
                            {
                                short imageID = (short) Bitwise.read(10, controls[ctrl], 24);
                                short spriteID = (short) Bitwise.read(8, controls[ctrl], 34, true);
                                // Values above 128 mean no sprite. The sprite field of a type-1
                                // control starts at bit 34, after the 24-bit header and the 10-bit
                                // image id.
                                if (spriteID > 128)
                                {
                                    spriteID = -1;
                                }
                                markImageNeedsFade(CResManager.getInterfaceId(imageID, spriteID, 0));
                            }
                    }
                }

                library = new short[length];
                for (ctrl = 0; ctrl < libCnt; ctrl++)
                {
                    System.arraycopy(controls[ctrl], 0, library, bit, controls[ctrl].length);
                    bit += controls[ctrl].length;
                }
            }

            int noAni = streams[ANI_LIB].read();
            hardcode = new short[noAni][][];
            for (int i = 0; i < noAni; i++)
            {
                value = streams[ANI_LIB].read();
                int nFrames = value;

                hardcode[i] = new short[nFrames][];
                // Slot 0 is overwritten by frame 0 inside the loop below.
                hardcode[i][0] = library;
                for (int j = 0; j < nFrames; j++)
                {
                    short[] descr = new short[3]; // descriptorStream
                    int bit;
                    for (bit = 0; bit < descr.length; bit++)
                    {
                        descr[bit] = (short) streams[ANI_LIB].read();
                    }
                    // Read each frame
                    int nControls = descr[descr.length - 1];
                    int crt = 0;

                    for (int k = 0; k < nControls; k++)
                    {
                        buf[crt++] = (short) streams[ANI_LIB].read();
                        // Reference to standard animation
                        if ((buf[crt - 1] & 0x80) != 0)
                        {
                            buf[crt++] = (short) streams[ANI_LIB].read();
                            buf[crt++] = (short) streams[ANI_LIB].read();
                        } // Animation-specific control
                        else
                        {
                            int pointer = crt - 1;
                            int type = (buf[crt - 1] >> 4) & 0xF;
                            int length = byteCounts[type] - 1;
                            for (bit = 0; bit < length; bit++)
                            {
                                buf[crt++] = (short) streams[ANI_LIB].read();
                            }
                            switch (type)
                            {
                                // Controls drawn with alpha need faded images
                                case 1:
                                    {
                                        // pointer*8 turns the element index into a bit offset,
                                        // because buf holds one byte per short.
                                        short imageID = (short) Bitwise.read(10, buf, pointer * 8 + 24);
                                        short spriteID = (short) Bitwise.read(8, buf, pointer * 8 + 34, true);
                                        if (spriteID > 128)
                                        {
                                            spriteID = -1;
                                        }
                                        markImageNeedsFade(CResManager.getInterfaceId(imageID, spriteID, 0));
                                    }
                            }
                        }
                    }
                    // Copy contents to easy access array
                    hardcode[i][j] = new short[crt + descr.length];
                    System.arraycopy(descr, 0, hardcode[i][j], 0, descr.length);
                    System.arraycopy(buf, 0, hardcode[i][j], descr.length, crt);

                }
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            CDebug.show("Animation load error!");
        }
        closeStream(ANI_LIB);
    }

    public static int getFrameCount(int animation)
    {
        if (animation >= 0 && animation < hardcode.length)
        {
            return hardcode[animation].length;
        }
        else
        {
            return 1;
        }
    }

    public static int getControlNumber(int animation, int frame)
    {
        if (hardcode[animation][frame] == null)
        {
            return 0;
        }
        // Each frame starts with 3 descriptor bytes, and the last of them is the number of
        // controls.
        return hardcode[animation][frame][2];// last descriptor entry is the control count
    }

    public static CControl getControl(int[] date)
    {
        return assignControlProperties(null, date);
    }

    public static boolean changeControlProps(CControl c, int[] date)
    {
        return assignControlProperties(c, date) != null;
    }

    private static CControl assignControlProperties(CControl c, int[] date)
    {
        byte type = (byte) date[0];
        short left = (short) date[1];
        short top = (short) date[2];
        // The z depth is always the last unpacked field, whatever the control type.
        byte z = (byte) date[date.length - 1];
        boolean notify = true;

        switch (type)
        {
            case 2:
                short width = (short) date[3];
                short height = (short) date[4];
                if (c == null)
                {
                    c = new CColorRect(left, top, width, height, 0xFF00FF);
                }
                else
                {
                    if (!((CColorRect) c).changeProps(left, top, width, height, 0xFF00FF))
                    {
                        notify = false;
                    }
                }
                break;

            case 3:
                width = (short) date[3];
                height = (short) date[4];
                byte font = (byte) date[5];
                byte alignment = (byte) date[6];

                if (c == null)
                {
                    c = new CLabel(left, top, width, height, -1, font, alignment);
                }
                else
                {
                    if (!((CLabel) c).changeProps(left, top, width, height, -1, font, alignment))
                    {
                        notify = false;
                    }
                }
                break;

            case 0:
            case 1:
            case 7:

                int image = date[3];

                byte spriteIndex = (byte) date[4];
                if (spriteIndex >= 0)
                {
                    // The sprite is stored as index+1 in bits 16-23, matching getInterfaceId. A
                    // negative index leaves the sprite bits clear.
                    image |= (spriteIndex + 1) << 16;
                }

                byte opacity;
                if (type == 0)
                {
                    // Type 0 carries no opacity field, and -1 marks it as opaque.
                    opacity = -1;
                }
                else
                {
                    opacity = (byte) date[5];
                }

                if (type == 7)
                {
                    int palette = date[6];
                    image |= (palette << 24);

                }
                if (c == null)
                {
                    c = new CSprite(left, top, image, opacity);
                }
                else
                {
                    if (!((CSprite) c).changeProps(left, top, image, opacity))
                    {
                        notify = false;
                    }
                }
                break;
        }// switch

        // A control type other than 0, 1, 2, 3 or 7 leaves c as passed in, which is null for
        // getControl.
        c.zDepth = z;
        if (!notify)
        {
            return null;
        }
        return c;
    }

    public static int convertType(int t)
    {
        switch (t)
        {
            case 0:
            case 1:
                t = 3;
                break;
            case 2:
                t = 4;
                break;
            case 3:
                t = 5;
                break;
            case 4:
            case 5:
                t = 2;
                break;
            default:
                t = -1;
        }
        return t;
    }

    /**
     * Returns control parameters, making sure to properly unpack compressed controls
     *
     */
    public static int[] getControlData(int animation, int frame, int index)
    {
        int newZ = -1;
        int realAni = animation;

        // Get offset of the given index in the virtual library controlStream
        int offset = 3;// offset is set on the the control type field
        //first repeats for each control starting from the first,
        //to set offset to the first field of its corresponding control so we could parse afterwards
        for (int ctrl = 0; ctrl < index; ctrl++)
        {
            if ((hardcode[realAni][frame][offset] & 0x80) != 0)// if it has that bit set it's a reference to a control from the shared library
            {
                offset += 3;
            }
            else
            {
                int type = hardcode[realAni][frame][offset] >> 4;// control type is in the high nibble
                offset += byteCounts[type];
            }
        }
        // Virtual byte library
        short[] info;
        int type;
        if ((hardcode[realAni][frame][offset] & 0x80) != 0)
        {
            // Get library ctrl id
            int indLib = hardcode[realAni][frame][offset++] & ~0x80;
            // Get array index and type
            int libOffset = 0;
            // The library index is 15 bits: the low 7 bits of the first byte, then a second full
            // byte. The index 0x0102 means control 258.
            indLib = (indLib << 8) | (hardcode[realAni][frame][offset] & 0xFF);
            // Shared controls have variable length, so reaching control n means walking the n
            // controls before it.
            for (int i = 0; i < indLib; i++)
            {
                int libType = library[libOffset] >> 4;
                libOffset += byteCounts[libType];
            }
            type = (library[libOffset] >> 4);
            // Unpack
            info = new short[byteCounts[type]];
            System.arraycopy(library, libOffset, info, 0, info.length);
            // The z depth byte of the reference replaces the library control's own z field after
            // unpacking.
            newZ = hardcode[realAni][frame][offset + 1];// library references carry their own z depth
        }
        else
        {
            // Unpack
            type = (hardcode[realAni][frame][offset] >> 4);
            info = new short[byteCounts[type]];
            System.arraycopy(hardcode[realAni][frame], offset, info, 0, info.length);
        }

        int[] date = unpack(info, type);
        if (newZ != -1)
        {
            date[date.length - 1] = newZ;
        }
        return date;
    }

    /**
     * Unpack compressed control of the given type from array <bits>
     */
    public static int[] unpack(short[] bits, int type)
    {
        int[] rez = null;
        // Offset in source bits
        int offset = 0;

        switch (type)
        {
            case 0:
                rez = new int[6];
                rez[0] = Bitwise.read(4, bits, offset);
                offset += 4;
                rez[1] = Bitwise.read(10, bits, offset, true);
                offset += 10;
                rez[2] = Bitwise.read(10, bits, offset, true);
                offset += 10;
                rez[3] = Bitwise.read(10, bits, offset);
                offset += 10;
                rez[4] = Bitwise.read(8, bits, offset, true);
                offset += 8;
                rez[5] = Bitwise.read(6, bits, offset);
                break;

            case 1:
                rez = new int[7];
                rez[0] = Bitwise.read(4, bits, offset);
                offset += 4;
                rez[1] = Bitwise.read(10, bits, offset, true);
                offset += 10;
                rez[2] = Bitwise.read(10, bits, offset, true);
                offset += 10;
                rez[3] = Bitwise.read(10, bits, offset);
                offset += 10;
                rez[4] = Bitwise.read(8, bits, offset, true);
                offset += 8;
                rez[5] = Bitwise.read(8, bits, offset);
                offset += 8;
                rez[6] = Bitwise.read(6, bits, offset);
                break;

            case 2:
                rez = new int[6];
                rez[0] = Bitwise.read(4, bits, offset);
                offset += 4;
                rez[1] = Bitwise.read(10, bits, offset, true);
                offset += 10;
                rez[2] = Bitwise.read(10, bits, offset, true);
                offset += 10;
                rez[3] = Bitwise.read(9, bits, offset);
                offset += 9;
                rez[4] = Bitwise.read(9, bits, offset);
                offset += 9;
                rez[5] = Bitwise.read(6, bits, offset);
                break;

            case 3:
                rez = new int[8];
                rez[0] = Bitwise.read(4, bits, offset);
                offset += 4;
                rez[1] = Bitwise.read(10, bits, offset, true);
                offset += 10;
                rez[2] = Bitwise.read(10, bits, offset, true);
                offset += 10;
                rez[3] = Bitwise.read(9, bits, offset);
                offset += 9;
                rez[4] = Bitwise.read(9, bits, offset);
                offset += 9;
                rez[5] = Bitwise.read(5, bits, offset);
                offset += 5;

                rez[6] = Bitwise.read(3, bits, offset);
                offset += 3;
                rez[7] = Bitwise.read(6, bits, offset);
                break;

            case 4:
                rez = new int[6];
                rez[0] = Bitwise.read(4, bits, offset);
                offset += 4;
                rez[1] = Bitwise.read(10, bits, offset, true);
                offset += 10;
                rez[2] = Bitwise.read(10, bits, offset, true);
                offset += 10;
                rez[3] = Bitwise.read(10, bits, offset);
                offset += 10;
                rez[4] = Bitwise.read(8, bits, offset, true);
                offset += 8;
                rez[5] = Bitwise.read(6, bits, offset);
                break;

            case 5:
                rez = new int[9];
                rez[0] = Bitwise.read(4, bits, offset);
                offset += 4;
                rez[1] = Bitwise.read(10, bits, offset, true);
                offset += 10;
                rez[2] = Bitwise.read(10, bits, offset, true);
                offset += 10;
                rez[3] = Bitwise.read(9, bits, offset);
                offset += 9;
                rez[4] = Bitwise.read(9, bits, offset);
                offset += 9;
                rez[5] = Bitwise.read(4, bits, offset);
                offset += 4;
                rez[6] = Bitwise.read(4, bits, offset);
                offset += 4;
                rez[7] = Bitwise.read(8, bits, offset);
                offset += 8;
                rez[8] = Bitwise.read(6, bits, offset);
                break;

            case 7:
                rez = new int[8];
                rez[0] = Bitwise.read(4, bits, offset);
                offset += 4;
                rez[1] = Bitwise.read(9, bits, offset);
                offset += 9;
                rez[2] = Bitwise.read(9, bits, offset);
                offset += 9;
                rez[3] = Bitwise.read(9, bits, offset);
                offset += 9;
                rez[4] = Bitwise.read(7, bits, offset, true);
                offset += 7;
                rez[5] = Bitwise.read(8, bits, offset);
                offset += 8;
                rez[6] = Bitwise.read(4, bits, offset);
                offset += 4;
                rez[7] = Bitwise.read(6, bits, offset);
                break;
        }//switch
        return rez;
    }
    // fsm
    ///////////////////////////////////////
    /////////////////////////////////
    public static void cacheFSM()
    {
        boolean closeStream = false;
        if (streams[FSM_LIB] == null)
        {
            closeStream = true;
            openStream(FSM_LIB);
        }

        setStreamOffset(FSM_LIB, 0);
        try
        {
            short len = (short) streams[FSM_LIB].read();
            // A little-endian 16-bit length. Values above 32767 become negative in a short, and
            // the array allocation would then throw.
            len = (short) (len | (streams[FSM_LIB].read() << 8));
            cachedFSM = new byte[len];
            isRead(streams[FSM_LIB], cachedFSM);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        if (closeStream)
        {
            closeStream(FSM_LIB);
        }
    }

    public static void fsmSetParent(int state, int newParent)
    {
        // Modify fsm cache
        short flags = stateDescriptors[state][0];
        // flags is a sign-extended byte, so this test matches HAS_PARENT (bit 7) and no other
        // flag.
        if ((flags & 0xFF80) != 0)// state has a parent
        {
            // Set new parent
            stateDescriptors[state][1] = (byte) newParent;
        }
    }

    public static void loadFSM()// read from the cached res
    {
        if (cachedFSM == null)
        {
            cacheFSM();
        }
        int offset = 0;
        //<state counter>[<state descriptor>]*
        int nrState = Bitwise.readShort(cachedFSM, offset);
        // Layout: a 2-byte state count, then per state a flags byte, an optional 2-byte parent, an
        // optional animation count plus one byte per animation, and an optional 2-byte graphics
        // count plus 3 bytes per graphic.
        offset += 2;
        stateDescriptors = new byte[nrState][];

        for (int i = 0; i < nrState; i++)
        {
            int startOffset = offset;
            int nrbytes = 0;
            // extract data
            byte flags = cachedFSM[offset++];
            // A byte read into an int is sign-extended, so the 0xFF80 test is true exactly when
            // bit 7 (HAS_PARENT) is set. The two bytes that follow hold the parent id.
            if ((flags & 0xFF80) != 0)
            {
                // +2 parent id
                offset += 2;
            }
            if ((flags & HAS_ANIMATIONS) != 0)
            {
                int nrAnimations = cachedFSM[offset++];
                offset += nrAnimations;
            }
            if ((flags & HAS_GRAPHICS) != 0)
            {
                int nrGfx = Bitwise.readShort(cachedFSM, offset);
                offset += 2;
                offset += nrGfx * 3;
            }
            nrbytes = offset - startOffset;
            stateDescriptors[i] = new byte[nrbytes];
            System.arraycopy(cachedFSM, startOffset, stateDescriptors[i], 0, nrbytes);
        }
        // The raw bytes are dropped once every descriptor is copied, so a later loadFSM call has
        // to read the package again.
        cachedFSM = null;
    }

    // Used internally
    private static short[] fsmGetData(int state, int type)
    {
        int offset = 0;
        short flags = stateDescriptors[state][offset++];
        // State types outside of animations and graphics
        if (type == FSM_TYPE_FLAGS)
        {
            return new short[]
                {
                    flags
                };
        }
        // A parent id is present only when bit 7 is set. It always comes first, so it must be
        // skipped before the animation or graphics lists can be read.
        if ((flags & 0xFF80) != 0)
        {
            if (type == FSM_TYPE_PARENT)
            {
                short[] rez = new short[1];
                rez[0] = Bitwise.readShort(stateDescriptors[state], offset);
                return rez;
            }
            else
            {
                offset += 2;
            }
        }
        if ((flags & HAS_ANIMATIONS) != 0)
        {
            int nrAnis = stateDescriptors[state][offset++];
            if (type == FSM_TYPE_ANIMATIONS)
            {
                short[] rez = new short[nrAnis];
                for (int i = 0; i < nrAnis; i++)
                {
                    rez[i] = stateDescriptors[state][i + offset];
                }
                return rez;
            }
            else
            {
                offset += nrAnis;
            }
        }
        if ((flags & HAS_GRAPHICS) != 0)
        {
            int nrGfx = Bitwise.readShort(stateDescriptors[state], offset);
            offset += 2;
            if (type == FSM_TYPE_GRAPHICS)
            {
                short[] rez = new short[nrGfx];
                for (int i = 0; i < nrGfx; i++)
                {
                    // Each graphics entry is 3 bytes: a 2-byte image id followed by a 1-byte
                    // palette id. For example, entry i=2 starts at offset+6.
                    rez[i] = Bitwise.readShort(stateDescriptors[state], i * 3 + offset);
                    // Map extra palettes to their own image ids
                    // <gfx>[i++] [n1][n2][pltid]
                    int pal = stateDescriptors[state][i * 3 + offset + 2];
                    if (pal > 0)
                    {
                        // A nonzero palette maps to the extra-palette image slot, so neededImages
                        // and loading refer to that slot and not to the source image.
                        rez[i] = (short) imagePalIds[rez[i]][pal];
                    }
                }
                return rez;
            }
            else
            {
                offset += 3 * nrGfx;
            }
        }
        return new short[0];
    }

    public static boolean fsmPrepareLoading(short nextState, short loadingState)
    {
        // Images of state 0 are always kept, along with those of the next state and of every
        // ancestor.
        fsmGetData(nextState, FSM_TYPE_FLAGS);
        // Report images still marked as needed
        for (int i = 0; i < neededImages.length; i++)
        {
            if (neededImages[i] != 0)
            {
                System.out.print("Warning! Needed images outside of fsm load: ");
                for (int k = 0; k < 32; k++)
                {
                    if ((neededImages[i] & (1 << k)) != 0)
                    {
                        System.out.print((i << 5) + k + ", ");
                    }
                }
                System.out.println();
            }
        }// for

        // Mark the images of state 0 and of the next state as needed
        int i = 0;
        short[] needed = fsmGetData(0, FSM_TYPE_GRAPHICS);
        for (i = 0; i < needed.length; i++)
        {
            // Sets bit id%32 of word id/32. Image 37 sets bit 5 of word 1.
            neededImages[needed[i] >> 5] |= 1 << (needed[i] & 31);
        }

        needed = fsmGetData(nextState, FSM_TYPE_GRAPHICS);
        for (i = 0; i < needed.length; i++)
        {
            neededImages[needed[i] >> 5] |= 1 << (needed[i] & 31);
        }
        // Mark the images of all parents of the next state
        for (short[] parImg = fsmGetData(nextState, FSM_TYPE_PARENT); parImg.length > 0; parImg = fsmGetData(parImg[0], FSM_TYPE_PARENT))
        {
            needed = fsmGetData(parImg[0], FSM_TYPE_GRAPHICS);
            for (i = 0; i < needed.length; i++)
            {
                neededImages[needed[i] >> 5] |= 1 << (needed[i] & 31);
            }
        }

        // Image load loop indices; images that are not needed are freed
        fsmImgPointer = 0;
        fsmImgNumber = 0;
        fsmImgLoaded = 0;

        for (i = 0; i < imageCount; i++)
        {
            if ((neededImages[i >> 5] & (1 << (i & 31))) != 0)
            {
                // Image needed
                if (!isImageLoaded(i))
                {
                    fsmImgNumber++;
                }
                else
                {
                    // An already loaded image has its flag cleared, so loadNextFsmImage only
                    // visits images that still need loading.
                    neededImages[i >> 5] &= ~(1 << (i & 31));
                }
            }
            else if (isImageLoaded(i))
            {
                // Unload image
                unloadImage(i);
            }
        }

        if (fsmImgNumber == 0)
        {
            return false;
        }
        // Check current loading screen
        if (loadingState >= 0 && loadingState < 17)
        {
            // Load the images of the loading state
            needed = fsmGetData(loadingState, FSM_TYPE_GRAPHICS);
            if (needed.length > 0)
            {
                int[] img = new int[needed.length];
                int loadingImgNeeded = 0;
                for (i = 0; i < needed.length; i++)
                {
                    if (!isImageLoaded(needed[i]))
                    {
                        loadImage(needed[i]);
                        // Only the loading screen images that the next state does not need are
                        // remembered, so fsmClearLoading frees just those.
                        if ((neededImages[needed[i] >> 5] & (1 << (needed[i] & 31))) == 0)
                        {
                            img[loadingImgNeeded++] = needed[i];
                        }
                    }
                }
                if (loadingImgNeeded < needed.length)
                {
                    // Array size optimization .. loaded images not needed next
                    fsmLoadingImages = new int[loadingImgNeeded];
                    System.arraycopy(img, 0, fsmLoadingImages, 0, loadingImgNeeded);
                }
                else
                {
                    fsmLoadingImages = img;
                }
                img = null;
            }
            needed = null;
        }
        return true;
    }

    public static void fsmClearLoading()
    {
        if (fsmLoadingImages == null)
        {
            return;
        }
        for (int i = 0; i < fsmLoadingImages.length; i++)
        {
            unloadImage(fsmLoadingImages[i]);
        }
        fsmLoadingImages = null;
    }

    public static void fsmSetNeededGraphics(short state)
    {
        short[] needed = fsmGetData(state, FSM_TYPE_GRAPHICS);
        for (int i = 0; i < needed.length; i++)
        {
            // Mark image as needed
            neededImages[needed[i] >> 5] |= 1 << (needed[i] & 31);
        }
    }

    public static void fsmSetImageAsNeeded(int image)
    {
        neededImages[image >> 5] |= 1 << (image & 31);
    }
    // Load next image; false when there aren't any others
    public static boolean loadNextFsmImage()
    {
        // fsmImgNumber counts the flags that are still set. Each call clears one, so the scan
        // below always finds a set bit while images remain.
        if (fsmImgLoaded == fsmImgNumber)
        {
            return false;
        }
        // Find next needed image
        while ((neededImages[fsmImgPointer >> 5] & (1 << (fsmImgPointer & 31))) == 0)
        {
            fsmImgPointer++;
        }
        if (!isImageLoaded(fsmImgPointer))
        {
            // load image
            loadImage(fsmImgPointer);
        }
        neededImages[fsmImgPointer >> 5] &= ~(1 << (fsmImgPointer & 31));
        fsmImgPointer++;
        fsmImgLoaded++;
        return true;
    }

    public static void fsmStateEntry(int state)
    {
        // ANI only for now
        // Don't do anything if fsm has not been initialized
        if (stateDescriptors == null)
        {
            return;
        }
        short[] data = fsmGetData(state, FSM_TYPE_ANIMATIONS);
        for (int i = 0; i < data.length; i++)
        {
            CAnimation.startAnimation((byte) data[i]);
        }
    }

    public static void fsmStateExit(int state)
    {

        // Don't do anything if fsm has not been initialized
        if (stateDescriptors == null)
        {
            return;
        }
        short[] data = fsmGetData(state, FSM_TYPE_FLAGS);
        // Window controls and timers are cleared on exit unless the state's flags say to keep
        // them.
        if ((data[0] & KEEP_WINDOW) == 0)
        {
            CWindowManager.removeAllControls();
        }
        if ((data[0] & KEEP_TIMERS) == 0)
        {
            CTimers.killAllTimers();

        }
    }
}
