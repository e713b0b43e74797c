public class CMenu{
    //===========================================================================
    //============= DATA =============
    //===========================================================================
    // Menu numbers
    public static final byte    MENU_MAIN                 = 0;
    public static final byte    MENU_FEATURES             = 1;
    public static final byte    MENU_QUICK                = 2;
    // the number of menus
    private static final int    MENUS_COUNT               = 3;

    /** --------- the saved indexes of the items selected in each menu -------------------- */
    public static int[]         currentMenuItem           = new int[MENUS_COUNT];

    /**this is the stringID of the text in each  menu item; */
    private static int[]        menuText                  = new int[5];
    /**this is the stringID of the text in each  menu item; */
    private static int[]        menuFeaturesText          = {ITxt.EASY + CGame.selLanguage, ITxt.MEDIUM + CGame.selLanguage, ITxt.HARD + CGame.selLanguage};
    /**this is the stringID of the text in each  menu item; */
    private static int[]        menuQuickText             = new int[6];
    /**this is the sprite index of the icon in each main menu item; */
    private static int[]        menuIcon                  = new int[5];
    /**this is the sprite index of the icon in each features menu item; */
    private static int[]        menuFeatureIcon           = {IGfx.EASY_BUTTON, IGfx.MEDIUM_BUTTON, IGfx.HARD_BUTTON};
    /**this is the sprite index of the icon in each quick menu item; */
    private static int[]        menuQuickIcon             = new int[6];
    /**the id of the current menu that is active ------------ */
    public static int           currentMenu               = 0;

    /**the number of items in the main menu, to be used by the following arrays like indexing */
    public static int           menuItemsNumber;
    /**the number of items in the features menu, to be used  */
    public static int           menuFeaturesItemsNumber   = 3;
    /**the number of items in the quick menu, to be used  */
    public static int           menuQuickItemsNumber      = 3;

    /**----------the index of the currently selected menu item ------------ */
    public static int           curSelection              = 0;
    /**----------the animation position on which the current menu is started;
    used for controlling(changing) the control ID(cursor) of the menu items; ------------ */
    public static int           menuAnimationPoz          = -1;
    /**the index of the top item of the menu; used for scrolling purpose*/
    private static int          firstVisibleItemIdx       = 0;

    /**the space that should separate the items in the menu on the vertical axis */
    private static int          vSpacing;
    /**the height of a menu item */
    private static int          menuItemHeight;

    public static final int     FEATURES_MENU_FLICKER     = 0;
    public static final int     FEATURES_MENU_NEXT        = 1;

    public static boolean       lockMenu                  = true;

    /**
     * this will hold the adjustment needed to center the label of the user menu item
     */
    public static int           userMenuLabelOffset       = 0;


    //===========================================================================
    //============= MAIN METHODS =============
    //===========================================================================

    /**
     * Create a the requested menu
     * @param menuID
     */
	public static void createMenu(int menuID)
	{
		// currentMenu must be set before selectItem runs below, because that call uses it to pick
		// the menu-specific handler and the slot in currentMenuItem.
		currentMenu = menuID;
		// Reset so no control lookup reaches the previous menu's animation; the create method
		// below replaces it with the new animation.
		menuAnimationPoz = -1;
		firstVisibleItemIdx = 0;
		switch(menuID)
		{
			case MENU_MAIN:
				createMainMenu(IHardcoded.MAIN_MENU);
                // The saved index overrides the curSelection = 0 set inside the create method, so
                // reopening a menu keeps its last choice.
                curSelection = currentMenuItem[currentMenu];
				break;
			case MENU_FEATURES:
				createFeaturesMenu(IHardcoded.FEATURES_MENU);
                curSelection = currentMenuItem[currentMenu];
				break;
			case MENU_QUICK:
				createQuickMenu(IHardcoded.QUICK_MENU);
                curSelection = currentMenuItem[currentMenu];
				break;
			default:
				break;
		}
        // selectItem runs after the menu is built, so the saved selection of this menu is restored
        // and its sprite switched to the selected look.
        selectItem(curSelection);
	}

    /**
     * Perform an action based on the position of the pointer and the current state of the menu.
     */
	public static void processPointerEvent()
	{
        int itemCount = 0;//this will hold the number of menu items to process;
        // The controller state picks which item count applies; in any other state itemCount stays 0
        // and no item is tested.
        if(CController.getInstance().currentState == IState.MAIN_MENU)
        {
        	itemCount = menuItemsNumber;
        }
        if(CController.getInstance().currentState == IState.FEATURES_MENU)
        {
        	itemCount = menuFeaturesItemsNumber;
        }
        if(CController.getInstance().currentState == IState.QUICK_MENU)
        {
        	itemCount = menuQuickItemsNumber;
        }

        // Each location packs x in the high 16 bits and y in the low 16 bits; for example
        // 0x00640032 gives x = 100 and y = 50.
        int[] locationsList = CEvents.getEventValues(IEvents.POINTER_PRESSED);
        for (int i = 0; i < locationsList.length; i++){
            // each location packs x in the high 16 bits and y in the low 16 bits
            int x = locationsList[i] >> 16;
            int y = locationsList[i] & 0x0000FFFF;
            for(int j = 0; j < itemCount; j++){
                // Controls are looked up as item j * 3 within the menu animation, so the hit test
                // relies on the order in which controls were added to that animation.
                if (   (CWindowManager.getSprite(menuAnimationPoz, j * 3 ).isVisible
                        && CWindowManager.getSprite(menuAnimationPoz, j * 3 ).bounds.containsPoint(x, y))
                    || (     curSelection == j
                        && CWindowManager.getSprite(menuAnimationPoz, j * 3 ).bounds.containsPoint(x, y) )) {

                        // A touch on an item that is not selected only moves the selection; a
                        // touch on the item already selected raises event 17 instead.
                        if(curSelection != j)
                        {
                            changeSelection(curSelection, j);
                            curSelection = j;
                            selectItem(curSelection);
                        }else{
                            CEvents.setEvent(IEvents.SOFT_LEFT);
                        }

                        // Only the first matching item is handled for each reported location.
                        break;
                }
            }
        }
	}

    /**
     * Change the selection state of the current menu item
     * @param prevItemIndex - the index of the previously selected item
     * @param curItemIndex - the index of the currently selected item
     */
    public static void changeSelection(int prevItemIndex, int curItemIndex)
    {
        // The previous item gets the plain tile and the new one the selected tile.
        CWindowManager.getSprite(menuAnimationPoz, prevItemIndex * 3 ).changeSprite(IGfx.MAIN_MENU_TILE, false);
        CWindowManager.getSprite(menuAnimationPoz, curItemIndex * 3 ).changeSprite(IGfx.MAIN_MENU_TILE_SELECTED, false);
    }



    //===========================================================================
    //=========================== MENU SPECIFIC METHODS =========================
    //===========================================================================

    /**
     * Select the specified menu item and call the appropriate sub-selection method
     * @param itemIndex - the id of the desired menu item
     * @return boolean - always true
     */
	public static boolean selectItem(int itemIndex)
	{
		switch (currentMenu)
		{
			case MENU_MAIN:
				selectMainMenuItem(itemIndex);
				break;
			case MENU_FEATURES:
				selectFeaturesMenuItem(itemIndex);
				break;
			case MENU_QUICK:
				selectQuickMenuItem(itemIndex);
				break;
			default:
				break;
		}
		// Stores the choice per menu so createMenu can restore it the next time this menu opens.
		currentMenuItem[currentMenu] = itemIndex;
        curSelection = itemIndex;
		return true;
	}

    /**
     * Select the previous valid menu item
     * @return boolean - the selection got changed
     */
	public static boolean selectPreviousItem()
	{
        int itemCount = -1;

        if(CController.getInstance().currentState == IState.MAIN_MENU)
        {
        	itemCount = menuItemsNumber;
        }
        else if(CController.getInstance().currentState == IState.FEATURES_MENU)
        {
        	itemCount = menuFeaturesItemsNumber;
        }
        else if(CController.getInstance().currentState == IState.QUICK_MENU)
        {
        	itemCount = menuQuickItemsNumber;
        }

		int oldSelection = curSelection;
		int itemID = curSelection;
		do
		{
			// Adding itemCount before the modulo keeps the result non-negative, since Java's % keeps
			// the sign of the dividend; from item 0 with 4 items this gives (0 - 1 + 4) % 4 = 3,
			// the last item. If itemCount is still -1 or 0 because the controller state matched none
			// of MAIN_MENU, FEATURES_MENU or QUICK_MENU, the modulo divides by zero.
			itemID = (itemID - 1 + itemCount) % itemCount;
		}
		while(itemID != oldSelection && !selectItem(itemID));
		return itemID != oldSelection;
	}

    /**
     * Select the next valid menu item
     * @return boolean - the selection got changed
     */
	public static boolean selectNextItem()
	{
        int itemCount = -1;

        if(CController.getInstance().currentState == IState.MAIN_MENU)
        {
        	itemCount = menuItemsNumber;
        }
        else if(CController.getInstance().currentState == IState.FEATURES_MENU)
        {
        	itemCount = menuFeaturesItemsNumber;
        }
        else if(CController.getInstance().currentState == IState.QUICK_MENU)
        {
        	itemCount = menuQuickItemsNumber;
        }

		int oldSelection = curSelection;
		int itemID = curSelection;
		do
		{
			// Wraps from the last item back to 0; as above, the menu must have at least one item
			// or this divides by zero.
			itemID = (itemID + 1) % itemCount;
		}
		while(itemID != oldSelection && !selectItem(itemID));
		return itemID != oldSelection;
	}

    /**
     * Method to select the first menu item
     */
	public static void selectFirstActiveItem()
	{
        int itemCount = -1;

        if(CController.getInstance().currentState == IState.MAIN_MENU)
        {
        	itemCount = menuItemsNumber;
        }
        else if(CController.getInstance().currentState == IState.FEATURES_MENU)
        {
        	itemCount = menuFeaturesItemsNumber;
        }
        else if(CController.getInstance().currentState == IState.QUICK_MENU)
        {
        	itemCount = menuQuickItemsNumber;
        }

		// Only the first pass of this loop runs because of the unconditional break, so it either
		// selects item 0 or does nothing when item 0 is already selected.
		for(int i = 0; i < itemCount; i++)
		{
			if(i != curSelection)
				selectItem(i);
			break;
		}
	}

	/**
     * Create the main menu and store the reference to the menu animation.
     * It sets up the size of the background rectangle, the number of menu items and the gaps between them.
     * @param animation - the id of the animation to be used
     */
    private static void createMainMenu(byte animation)
    {
        curSelection = 0;

        menuAnimationPoz = CAnimation.startAnimation(animation);

        // Three items are always present; the IGA entry and the sound entry each add one, so the
        // count ranges from 3 to 5, which matches the size of menuText and menuIcon.
        menuItemsNumber = 3;
        if(CMIDlet.hasIGA){
            menuItemsNumber++;
        }
        if(CMIDlet.hasSound){
            menuItemsNumber++;
        }

        // The four branches cover every combination of hasIGA and hasSound, and each fills exactly
        // menuItemsNumber entries of the text and icon arrays.
        if (!CMIDlet.hasIGA && !CMIDlet.hasSound){
            menuText[0] = ITxt.MENU_START + CGame.selLanguage;
            menuText[1] = ITxt.MENU_HELP + CGame.selLanguage;
            menuText[2] = ITxt.MENU_CREDITS + CGame.selLanguage;
            menuIcon[0] = IGfx.PLAY_BUTTON;
            menuIcon[1] = IGfx.HELP_BUTTON;
            menuIcon[2] = IGfx.INFO_BUTTON;
        }
        if (CMIDlet.hasIGA && !CMIDlet.hasSound){
            menuText[0] = ITxt.MENU_START + CGame.selLanguage;
            menuText[1] = ITxt.MENU_TOP + CGame.selLanguage;
            menuText[2] = ITxt.MENU_HELP + CGame.selLanguage;
            menuText[3] = ITxt.MENU_CREDITS + CGame.selLanguage;
            menuIcon[0] = IGfx.PLAY_BUTTON;
            menuIcon[1] = IGfx.GMG_BUTTON;
            menuIcon[2] = IGfx.HELP_BUTTON;
            menuIcon[3] = IGfx.INFO_BUTTON;
        }
        if (!CMIDlet.hasIGA && CMIDlet.hasSound){
            menuText[0] = ITxt.MENU_START + CGame.selLanguage;
            // In sound mode 1 the sound entry shows a different string than in the other modes, so
            // the label matches the current sound state.
            if (CSoundEngine.soundMode == CSoundEngine.MODE_ON_OFF)
                menuText[1] = ITxt.SOUND_ON + CGame.selLanguage;
            else
                menuText[1] = ITxt.SOUND_OFF + CGame.selLanguage;
            menuText[2] = ITxt.MENU_HELP + CGame.selLanguage;
            menuText[3] = ITxt.MENU_CREDITS + CGame.selLanguage;
            menuIcon[0] = IGfx.PLAY_BUTTON;
            menuIcon[1] = IGfx.SOUND_BUTTON;
            menuIcon[2] = IGfx.HELP_BUTTON;
            menuIcon[3] = IGfx.INFO_BUTTON;
        }
        if (CMIDlet.hasIGA && CMIDlet.hasSound){
            menuText[0] = ITxt.MENU_START + CGame.selLanguage;
            menuText[1] = ITxt.MENU_TOP + CGame.selLanguage;
            if (CSoundEngine.soundMode == CSoundEngine.MODE_ON_OFF)
                menuText[2] = ITxt.SOUND_ON + CGame.selLanguage;
            else
                menuText[2] = ITxt.SOUND_OFF + CGame.selLanguage;
            menuText[3] = ITxt.MENU_HELP + CGame.selLanguage;
            menuText[4] = ITxt.MENU_CREDITS + CGame.selLanguage;
            menuIcon[0] = IGfx.PLAY_BUTTON;
            menuIcon[1] = IGfx.GMG_BUTTON;
            menuIcon[2] = IGfx.SOUND_BUTTON;
            menuIcon[3] = IGfx.HELP_BUTTON;
            menuIcon[4] = IGfx.INFO_BUTTON;
        }

         CColorRect menuRect = (CColorRect)CWindowManager.getControlOfType(menuAnimationPoz, IConstants.CONTROL_COLOR_RECT);
         // The menu background starts one third of the way across the screen and leaves one and a
         // half heights of image 14 above and below it.
         menuRect.bounds.left = CMIDlet.REAL_SCREEN_WIDTH / 3;
         menuRect.bounds.top = CResManager.getImageHeight(IGfx.ESCAPE_TITLE) * 3 / 2;
         menuRect.bounds.height = CMIDlet.REAL_SCREEN_HEIGHT - CResManager.getImageHeight(IGfx.ESCAPE_TITLE) * 3;
         menuRect.setColor(IColor.RED );
        CSprite menuItem = (CSprite)CWindowManager.getControlOfType(menuAnimationPoz, IConstants.CONTROL_SPRITE, 0);
        CSprite circleEmptyItem = (CSprite)CWindowManager.getControlOfType(menuAnimationPoz, IConstants.CONTROL_SPRITE, 1);
        CSprite typeIconItem = (CSprite)CWindowManager.getControlOfType(menuAnimationPoz, IConstants.CONTROL_SPRITE, 2);
        
        // horizontal overlap between the circle icon and the menu item background
        int difX = ((circleEmptyItem.bounds.left + circleEmptyItem.bounds.width) - menuItem.bounds.left);
        int difY = circleEmptyItem.bounds.height - menuItem.bounds.height;
        
        // The template controls only supply positions and image indexes; they are removed so that
        // just the per-item copies built below get drawn.
        CWindowManager.removeFromAni(menuRect);
        CWindowManager.removeFromAni(menuItem);
        CWindowManager.removeFromAni(circleEmptyItem);
        CWindowManager.removeFromAni(typeIconItem);
        
        menuItemHeight = circleEmptyItem.bounds.height;
        // Splits the leftover height into menuItemsNumber + 1 equal gaps, one above each item and
        // one below the last; with 200px of height, 3 items of 40px gives (200 - 120) / 4 = 20.
        vSpacing = (menuRect.bounds.height - menuItemHeight * menuItemsNumber) / (menuItemsNumber + 1);
        
        menuItem.bounds.left = menuRect.bounds.left ;
        menuItem.bounds.top = menuRect.bounds.top + vSpacing ;

        for(int i = 0; i < menuItemsNumber; i++)
        {
            // This is always true inside the loop, so every item starts out visible.
            boolean visible = (i < menuItemsNumber)?true:false;


            CSprite clearTypeIconItem =  new CSprite(menuItem.bounds.left, menuItem.bounds.top + (vSpacing  + menuItemHeight) * i, circleEmptyItem.imgIndex);
            // The item background is shifted left by difX so it tucks under the circle, and down
            // by half the height difference so both share a vertical centre; with a 40px circle
            // and a 30px background, difY/2 is 5.
            CSprite newMenuItem = new CSprite(menuItem.bounds.left + clearTypeIconItem.bounds.width - difX, menuItem.bounds.top + (vSpacing  + menuItemHeight) * i + difY/2,  menuItem.imgIndex);
            CSprite newTypeIconItem = new CSprite(menuItem.bounds.left + circleEmptyItem.bounds.width / 2, menuItem.bounds.top + 10 + (vSpacing  + menuItemHeight) * i, menuIcon[i]);
            newTypeIconItem.centerHorizontally(new CRect(clearTypeIconItem.bounds.left, clearTypeIconItem.bounds.top, clearTypeIconItem.bounds.width, clearTypeIconItem.bounds.height), false);
            newTypeIconItem.centerVertically(new CRect(clearTypeIconItem.bounds.left, clearTypeIconItem.bounds.top, clearTypeIconItem.bounds.width, clearTypeIconItem.bounds.height), false);
            CLabel itemText = new CLabel(newMenuItem.bounds.left + difX, newMenuItem.bounds.top, newMenuItem.bounds.width - difX, newMenuItem.bounds.height, menuText[i], (byte) 3, (byte) 1);
            // The text is centred in a box moved right by a third of the overlap, so it sits a
            // little away from the circle.
            itemText.centerHorizontally(new CRect(newMenuItem.bounds.left + difX/3, newMenuItem.bounds.top, newMenuItem.bounds.width, newMenuItem.bounds.height), false);


                // Each item adds four controls in a fixed order: background, label, circle and
                // icon. The lookups by index in the pointer and selection code depend on this
                // order.
                CWindowManager.addToAni(menuAnimationPoz,  newMenuItem, true);
                CWindowManager.addToAni(menuAnimationPoz,  itemText, true);
                CWindowManager.addToAni(menuAnimationPoz,  clearTypeIconItem, true);
                CWindowManager.addToAni(menuAnimationPoz,  newTypeIconItem, true);
                newMenuItem.isVisible = visible;
                itemText.isVisible = visible;
                clearTypeIconItem.isVisible = visible;
                newTypeIconItem.isVisible = visible;

        }

    }

    private static void selectMainMenuItem(int itemIndex)
    {
        int oldSelection = curSelection;
        // Signed distance of the move: negative when moving up the list, positive when moving
        // down.
        int steps = itemIndex - curSelection;
        CSprite itemSprite = null;
        // changeSelection reads curSelection as the previous item, so it has to run before
        // curSelection is set to the new index.
        changeSelection(curSelection, itemIndex);
        for(int i = 0; i <= 1; i++){
            itemSprite = CWindowManager.getSprite(menuAnimationPoz, ((i == 0) ? oldSelection : curSelection) * 3 );

            curSelection = itemIndex;
        }

        // Scrolls only when the new item's sprite is hidden; steps becomes the number of rows to
        // shift so the new item lands at the top edge when moving up, or at the bottom edge when
        // moving down.
        if (!itemSprite.isVisible){
            // scroll the items so the newly selected one becomes visible
            if (steps < 0)
                steps += (oldSelection - firstVisibleItemIdx);
            else
                steps += (oldSelection - firstVisibleItemIdx) - menuItemsNumber + 1;

            firstVisibleItemIdx += steps;

            for(int index = 0; index < menuItemsNumber; index++){
                itemSprite = CWindowManager.getSprite(menuAnimationPoz, index * 3 );
                // Each row is vSpacing + menuItemHeight tall, so a shift of 2 rows with 20px gaps
                // and 40px items moves everything 120px.
                itemSprite.move(0, -(vSpacing + menuItemHeight) * steps);
                // Only items within the window that starts at firstVisibleItemIdx and spans
                // menuItemsNumber rows stay visible.
                itemSprite.setVisible(index >= firstVisibleItemIdx && index <= firstVisibleItemIdx + menuItemsNumber - 1);
                itemSprite.needsRepaint = true;


                CLabel itemText = CWindowManager.getLabel(menuAnimationPoz, index);
                itemText.move(0, -(vSpacing + menuItemHeight) * steps);
                itemText.isVisible = (index >= firstVisibleItemIdx && index <= firstVisibleItemIdx + menuItemsNumber - 1);
                itemText.needsRepaint = true;
            }

        }

    }

	/**
	 * Select the specified item in the features menu
	 * @param itemIndex - the id of the item to be selected
	 */
	static void selectFeaturesMenuItem(int itemIndex)
	{
		changeSelection(curSelection, itemIndex);
	}

    /**
     * Select the specified item in the quick menu
     * @param itemIndex - the id of the item to be selected
     */
    static void selectQuickMenuItem(int itemIndex)
    {
        changeSelection(curSelection, itemIndex);
    }


	/**
	 * Create the features menu
	 * @param animation - the id of the animation to be used
	 */
    private static void createFeaturesMenu(byte animation)
    {
        menuFeaturesItemsNumber = 3;
        curSelection = 0;

        // The animation id is cut to a byte here, so ids above 127 would turn negative.
        menuAnimationPoz = (byte) CAnimation.startAnimation(animation);

        CColorRect menuRect = (CColorRect)CWindowManager.getControlOfType(menuAnimationPoz, IConstants.CONTROL_COLOR_RECT);
        menuRect.bounds.left = CMIDlet.REAL_SCREEN_WIDTH / 3;
        menuRect.bounds.top = CResManager.getImageHeight(IGfx.ESCAPE_TITLE) * 2;
        menuRect.bounds.height = CMIDlet.REAL_SCREEN_HEIGHT - CResManager.getImageHeight(IGfx.ESCAPE_TITLE) * 4;
        CSprite menuItem = (CSprite)CWindowManager.getControlOfType(menuAnimationPoz, IConstants.CONTROL_SPRITE, 0);
        CSprite circleEmptyItem = (CSprite)CWindowManager.getControlOfType(menuAnimationPoz, IConstants.CONTROL_SPRITE, 1);
        CSprite typeIconItem = (CSprite)CWindowManager.getControlOfType(menuAnimationPoz, IConstants.CONTROL_SPRITE, 2);

        int difX = ((circleEmptyItem.bounds.left + circleEmptyItem.bounds.width) - menuItem.bounds.left);
        int difY = circleEmptyItem.bounds.height - menuItem.bounds.height;
        
        CWindowManager.removeFromAni(menuRect);
        CWindowManager.removeFromAni(menuItem);
        CWindowManager.removeFromAni(circleEmptyItem);
        CWindowManager.removeFromAni(typeIconItem);
        
        menuItemHeight = circleEmptyItem.bounds.height;
        // Same spacing rule as the main menu: menuFeaturesItemsNumber + 1 equal gaps share the
        // space left after the items.
        vSpacing = (menuRect.bounds.height - menuItemHeight * menuFeaturesItemsNumber) / (menuFeaturesItemsNumber + 1);
        
        menuItem.bounds.left = menuRect.bounds.left ;
        menuItem.bounds.top = menuRect.bounds.top + vSpacing ;

        // In the demo the second and third features use icon 28 in place of their own icons.
        if(CMIDlet.isDemo){
            // the demo shows the last two features as locked
            menuFeatureIcon[2] = 28;
            menuFeatureIcon[1] = 28;
        }


        for(int i = 0; i < menuFeaturesItemsNumber; i++)
        {
            boolean visible = (i < menuFeaturesItemsNumber)?true:false;


            CSprite clearTypeIconItem =  new CSprite(menuItem.bounds.left, menuItem.bounds.top + (vSpacing  + menuItemHeight) * i, circleEmptyItem.imgIndex);
            CSprite newMenuItem = new CSprite(menuItem.bounds.left + clearTypeIconItem.bounds.width - difX, menuItem.bounds.top + (vSpacing  + menuItemHeight) * i  + difY/2,  menuItem.imgIndex);
            CSprite newTypeIconItem = new CSprite(menuItem.bounds.left + circleEmptyItem.bounds.width / 2, menuItem.bounds.top + 10 + (vSpacing  + menuItemHeight) * i, menuFeatureIcon[i]);
            newTypeIconItem.centerHorizontally(new CRect(clearTypeIconItem.bounds.left, clearTypeIconItem.bounds.top, clearTypeIconItem.bounds.width, clearTypeIconItem.bounds.height), false);
            newTypeIconItem.centerVertically(new CRect(clearTypeIconItem.bounds.left, clearTypeIconItem.bounds.top, clearTypeIconItem.bounds.width, clearTypeIconItem.bounds.height), false);
            CLabel itemText = new CLabel(newMenuItem.bounds.left + difX, newMenuItem.bounds.top, newMenuItem.bounds.width - difX, newMenuItem.bounds.height, menuFeaturesText[i], (byte) 3, (byte) 1);
            // Unlike the main and quick menus, the features text is centred across the full item
            // background with no offset.
            itemText.centerHorizontally(new CRect(newMenuItem.bounds.left, newMenuItem.bounds.top, newMenuItem.bounds.width, newMenuItem.bounds.height), false);


                CWindowManager.addToAni(menuAnimationPoz,  newMenuItem, true);
                CWindowManager.addToAni(menuAnimationPoz,  itemText, true);
                CWindowManager.addToAni(menuAnimationPoz,  clearTypeIconItem, true);
                CWindowManager.addToAni(menuAnimationPoz,  newTypeIconItem, true);
                newMenuItem.isVisible = visible;
                itemText.isVisible = visible;
                clearTypeIconItem.isVisible = visible;
                newTypeIconItem.isVisible = visible;

        }
        // The menu is painted and flushed at once so it appears without waiting for the next
        // frame.
        CMIDlet.winManager.needsRepaint = true;
        CMIDlet.winManager.gamePaint(null);
        CMIDlet.winManager.flushGraphics();
    }

	/**
	 * Create the quick menu
	 * @param animation - the id of the animation to be used
	 */
    private static void createQuickMenu(byte animation)
    {
        // Four items are always present and sound adds a fifth; menuQuickText and menuQuickIcon
        // hold up to 6 entries, so both cases fit.
        menuQuickItemsNumber = 4;
        menuQuickText[0] = ITxt.RESUME_QM + CGame.selLanguage;
        menuQuickText[1] = ITxt.RETRY + CGame.selLanguage;

        menuQuickIcon[0] = IGfx.PLAY_BUTTON;
        menuQuickIcon[1] = IGfx.RETRY_BUTTON;

        // With sound on, the sound entry goes in slot 2 and the later entries move down one slot;
        // without sound, slots 2 and 3 hold those same two entries.
        if (CMIDlet.hasSound){
            menuQuickItemsNumber++;
            if (CSoundEngine.soundMode == CSoundEngine.MODE_ON_OFF)
                menuQuickText[2] = ITxt.SOUND_ON + CGame.selLanguage;
            else
                menuQuickText[2] = ITxt.SOUND_OFF + CGame.selLanguage;
            menuQuickText[3] = ITxt.QM_MENU + CGame.selLanguage;
            menuQuickText[4] = ITxt.MENU_HELP + CGame.selLanguage ;

            menuQuickIcon[2] = IGfx.SOUND_BUTTON;
            menuQuickIcon[3] = IGfx.MAIN_MENU_BUTTON;
            menuQuickIcon[4] = IGfx.HELP_BUTTON;
        }else{
            menuQuickText[2] = ITxt.QM_MENU + CGame.selLanguage;
            menuQuickText[3] = ITxt.MENU_HELP + CGame.selLanguage ;
            menuQuickIcon[2] = IGfx.MAIN_MENU_BUTTON;
            menuQuickIcon[3] = IGfx.HELP_BUTTON;
        }

        // Reset before the animation starts; createMenu then replaces it with the saved index.
        curSelection = 0;

        menuAnimationPoz = (byte) CAnimation.startAnimation(animation);

        CColorRect menuRect = (CColorRect)CWindowManager.getControlOfType(menuAnimationPoz, IConstants.CONTROL_COLOR_RECT);
        menuRect.bounds.left = CMIDlet.REAL_SCREEN_WIDTH / 3;
        menuRect.bounds.top = CResManager.getImageHeight(IGfx.ESCAPE_TITLE) * 2;
        menuRect.bounds.height = CMIDlet.REAL_SCREEN_HEIGHT - CResManager.getImageHeight(IGfx.ESCAPE_TITLE) * 4;
        CSprite menuItem = (CSprite)CWindowManager.getControlOfType(menuAnimationPoz, IConstants.CONTROL_SPRITE, 0);
        CSprite circleEmptyItem = (CSprite)CWindowManager.getControlOfType(menuAnimationPoz, IConstants.CONTROL_SPRITE, 1);
        CSprite typeIconItem = (CSprite)CWindowManager.getControlOfType(menuAnimationPoz, IConstants.CONTROL_SPRITE, 2);

        int difX = ((circleEmptyItem.bounds.left + circleEmptyItem.bounds.width) - menuItem.bounds.left);
        int difY = circleEmptyItem.bounds.height - menuItem.bounds.height;
        
        CWindowManager.removeFromAni(menuRect);
        CWindowManager.removeFromAni(menuItem);
        CWindowManager.removeFromAni(circleEmptyItem);
        CWindowManager.removeFromAni(typeIconItem);
        
        menuItemHeight = circleEmptyItem.bounds.height;
        vSpacing = (menuRect.bounds.height - menuItemHeight * menuQuickItemsNumber) / (menuQuickItemsNumber + 1);
        
        menuItem.bounds.left = menuRect.bounds.left ;
        menuItem.bounds.top = menuRect.bounds.top + vSpacing ;

        for(int i = 0; i < menuQuickItemsNumber; i++)
        {
            boolean visible = (i < menuQuickItemsNumber)?true:false;


            CSprite clearTypeIconItem =  new CSprite(menuItem.bounds.left, menuItem.bounds.top + (vSpacing  + menuItemHeight) * i, circleEmptyItem.imgIndex);
            CSprite newMenuItem = new CSprite(menuItem.bounds.left + clearTypeIconItem.bounds.width - difX, menuItem.bounds.top + (vSpacing  + menuItemHeight) * i + difY/2,  menuItem.imgIndex);
            CSprite newTypeIconItem = new CSprite(menuItem.bounds.left + circleEmptyItem.bounds.width / 2, menuItem.bounds.top + 10 + (vSpacing  + menuItemHeight) * i, menuQuickIcon[i]);
            newTypeIconItem.centerHorizontally(new CRect(clearTypeIconItem.bounds.left, clearTypeIconItem.bounds.top, clearTypeIconItem.bounds.width, clearTypeIconItem.bounds.height), false);
            newTypeIconItem.centerVertically(new CRect(clearTypeIconItem.bounds.left, clearTypeIconItem.bounds.top, clearTypeIconItem.bounds.width, clearTypeIconItem.bounds.height), false);
            CLabel itemText = new CLabel(newMenuItem.bounds.left + difX, newMenuItem.bounds.top, newMenuItem.bounds.width - difX, newMenuItem.bounds.height, menuQuickText[i], (byte) 3, (byte) 1);
            itemText.centerHorizontally(new CRect(newMenuItem.bounds.left + difX/3, newMenuItem.bounds.top, newMenuItem.bounds.width, newMenuItem.bounds.height), false);


                CWindowManager.addToAni(menuAnimationPoz,  newMenuItem, true);
                CWindowManager.addToAni(menuAnimationPoz,  itemText, true);
                CWindowManager.addToAni(menuAnimationPoz,  clearTypeIconItem, true);
                CWindowManager.addToAni(menuAnimationPoz,  newTypeIconItem, true);
                newMenuItem.isVisible = visible;
                itemText.isVisible = visible;
                clearTypeIconItem.isVisible = visible;
                newTypeIconItem.isVisible = visible;

        }
        // Repaints and flushes at once, the same as the features menu, so the new menu shows
        // straight away.
        CMIDlet.winManager.needsRepaint = true;
        CMIDlet.winManager.gamePaint(null);
        CMIDlet.winManager.flushGraphics();


    }

}
