/**
 * Turns touch events into game key presses for whichever screen Game.gameState names. The touch
 * callbacks store the latest point and touch kind in static fields, and update() lays out a
 * screen's buttons when the state changes, then tests the stored touch against them. Buttons are
 * buttonTable rows holding bounds, key code, state and a type that decides whether they fire on
 * lift, on touch-down or while held. Menu rows live in itemData and fire on a lift over the row
 * already selected. Fired taps are marked so the next update() releases them.
 */
final class MenuScreen
{
    /**
     * These five static flags are raised by screens set up in update() and make onTouchDown ignore
     * the side icons. Screen 2 clears all five, screen 25 clears exitOpen, and screen 8 clears
     * confirmOpen and dialogOpen.
     */
    private static boolean optionsOpen = false;
    private static boolean confirmOpen = false;
    private static boolean dialogOpen = false;
    private static boolean exitOpen = false;
    private static boolean loadingOpen = false;
    /**
     * The Game.gameState value last laid out, compared each frame in update() to spot a screen
     * change. Starting at -1 makes the first update() count as a change unless the state is also
     * -1.
     */
    private int screenId = -1;
    /**
     * When either pending value is not -1, update() treats the frame as a screen change and sets
     * the value back to -1.
     */
    private int pendingScreenId = -1;
    private int pendingSubId = -1;
    /**
     * Whether the current update() is laying out a new screen; each switch case runs its one-time
     * setup only while it is true.
     */
    private boolean screenChanged = true;
    /**
     * One flag for each of the first 16 rows of buttonTable, set by markPressed when a fired key
     * needs releasing; update() sends the release for each set flag at the start of the next frame
     * and clears it.
     */
    private boolean[] pressedButtons = new boolean[16];
    /**
     * Set to -1 by resetTouch() and otherwise only decremented in update(), so in practice the
     * frameCounter < 0 checks pass from the first update() on, including the frame a screen is
     * laid out.
     */
    private int frameCounter = 0;
    private boolean redrawPending = false;
    private int itemCount;
    /**
     * Menu rows packed as groups of five ints: x, y, width, height and key code. itemCount groups
     * are in use, and addItem stops at 100, which fills all 500 slots.
     */
    private int[] itemData = new int[500];
    /**
     * Row chosen by the last touch-down or move inside a row, or -1 for none; findItemAt fires a
     * row's key only when a lift lands on this same row.
     */
    private int selectedItem;
    private boolean menuReady = false;
    private boolean showFirstButton = false;
    private boolean showSecondButton = false;
    /**
     * Read by refreshButtons: while true the left soft button goes to the top-right corner, and
     * hiding it clears the flag.
     */
    private boolean layoutDirty = false;
    public static boolean compactLayout = false;
    /**
     * Once true, showOverlay() lays out the four corner tap buttons. Nothing here clears it, so
     * after any screen has shown the corners, screen 2 switches them off on every frame for menus
     * other than 2.
     */
    private boolean overlayShown = false;
    /**
     * Game.currentMenu whose rows are laid out now, with -1 forcing the next layout pass; menuSize
     * ends up as the number of rows laid out.
     */
    private int menuType = -1;
    private int menuSize = -1;
    /**
     * Item index of an entry hidden in menus 0 and 3, or -1. The row-to-item mapping in update()
     * steps over it, and because it tests > 0, an index of 0 counts as none there.
     */
    private int hiddenServiceIndex = -1;
    private int hiddenExtraIndex = -1;
    /**
     * Key code chosen for button 12 on the play screen this frame; when it differs from the
     * button's previous code, update() sends a key mask picked by the old code.
     */
    private int iconCode = 0;
    
    private static Game gameRef;
    private static MenuScreen instance;
    /**
     * Last touch point and kind, written by the three touch callbacks and read once per frame by
     * update(). The value -9999 puts the point far outside every button and row, and touchState -1
     * means no touch is left to act on.
     */
    public static int touchX = -9999;
    public static int touchY = -9999;
    public static int touchState = -1;

    

    /**
     * touchState is 1 for up, 2 for down and 0 for move. The fields are set before Platform is
     * told.
     */
    final void onTouchUp(int x, int y)
    {
        touchX=x;
        touchY=y;
        touchState=1;
		Platform.touchUp(touchX,touchY);
        
    }

    final void onTouchDown(int x, int y)
    {
        touchX=x;
        touchY=y;
        touchState=2;
        Platform.touchDown(touchX,touchY);
        // On menu 2 a touch-down on the arrow areas above and below the list steps
        // Game.selectedIndex, keeping it within 0 to menuItemCount - 1. This runs even while an
        // overlay flag or popup is up.
        if(Game.currentMenu==2)
        {
            if(Game.selectedIndex>0 && Game.isTouchInside(294,50,54,26)) {
                Game.selectedIndex--;
                Game.playSound(37,1);
            } else
            if(Game.selectedIndex<(Game.menuItemCount-1) && Game.isTouchInside(294,324,54,26)) {
                Game.selectedIndex++;
                Game.playSound(37,1);
            }
        }
        // Any open overlay or popup blocks the three side icons below.
        if(loadingOpen || exitOpen || optionsOpen || dialogOpen || confirmOpen ||Game.popupActive)
            return;
        // menuType is the menu update() last laid out, not Game.currentMenu, so these icons work
        // only once screen 2 has built menu 0 or 3. From bottom to top, the 48-pixel icons open
        // the popup, close the menu and switch to state 6, and close the menu and open menu 7 at
        // its first entry.
        if(menuType==0 || menuType==3) {
            if(Game.isTouchInside(572,256,48,48)) {
                Game.popupActive = true;
                Game.popupRequested = true;
                return;
            } else
            if(Game.isTouchInside(572,188,48,48)) {
                Game.closeMenu();
                Game.changeState(6);
                return;
            } else
            if(Game.isTouchInside(572,120,48,48)) {
                Game.closeMenu();
                Game.selectedIndex = 0;
                Game.currentMenu = 7;
            }
        }
    }

    final void onTouchMove(int x, int y)
    {
        touchX=x;
        touchY=y;
        touchState=0;
        Platform.touchMove(touchX,touchY);
    }
    
    /**
     * Tells whether two points lie within 80 units, using an integer estimate of their distance. A
     * first point of (-1, -1) means no point and gives false, and extra does not affect the
     * result. For a gap of 30 by 40 the minimum is 30, so the estimate is 70 - 15 - 7 + 3 = 51,
     * close to the true 50.
     */
    static boolean isWithinRange(int x1, int y1, int x2, int y2, int extra)
    {
        if(x1 == -1 && y1 == -1)
            return false;
        int absDx = Math.abs(x1 - x2);
        int absDy = Math.abs(y1 - y2);
        int approx;
        if(absDx == 0 && absDy == 0)
        {
            approx = 0;
        } else
        {
            int min = absDx > absDy ? absDy : absDx;
            // integer approximation of the euclidean distance
            approx = absDx + absDy - (min >> 1) - (min >> 2) + (min >> 3);
        }
        return approx <= 80;
    }
    
    /**
     * Consumes the current touch. Moving the point to -9999 makes every hit test fail, and
     * touchState -1 makes processButtons and findItemAt return early, so one lift acts once. It
     * also sets frameCounter to -1.
     */
    private void resetTouch()
    {
        touchX = -9999;
        touchY = -9999;
        touchState = -1;
        frameCounter = -1;
    }

    /**
     * Runs once per frame. It first releases the taps fired last frame, then checks for a screen
     * change. On a change it drops the touch, empties the menu rows, hides the soft buttons and
     * switches every button off before the screen's case lays it out. Each case does its layout
     * only when screenChanged is true and handles touch on every frame.
     */
    public final void update()
    {
        // Releases come before any new press, so a tapped key stays down until the next update().
        // When any flag was set, the stored touch kind is cleared as well.
        for (int i = 0; i < pressedButtons.length; i++)
        {
            if(pressedButtons[i])
            {
                Game.keyReleased(buttonTable[i][4]);
                touchState = -1;
                pressedButtons[i] = false;
            }
        }

        boolean changed = false;
        int newScreenId = Game.gameState;
        if(newScreenId != screenId)
        {
            screenId = newScreenId;
            changed = true;
        }
        if(pendingScreenId != -1)
        {
            pendingScreenId = -1;
            changed = true;
        }
        if(pendingSubId != -1)
        {
            pendingSubId = -1;
            changed = true;
        }
        screenChanged = changed;
        if(screenChanged)
        {
            resetTouch();
            resetLayout();
            setTextFlags(false, false);
            // deactivate sends the release of any hold button still held, so such a key goes up as
            // the old screen's buttons go off.
            for (int i = 0; i < buttonTable.length; i++) {
                deactivate(i);
            }

        } else
        {
            frameCounter--;
        }
        int width = 0;
        int pos = 0;
        int value = 0;
        switch(screenId)
        {
        case 12:
            if(screenChanged)
            {
                // Screen 12 starts with both soft buttons hidden; checkTextChanged() below shows
                // each one once Game has a label for its side.
                redrawPending = false;
                setTextFlags(false, false);
                refreshButtons();
                // Rows 14 and 15 are the left and right soft buttons; on these screens they send
                // -6 and -7 instead of their table codes 6 and 7.
                setCode(14, -6);
                setCode(15, -7);
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                processButtons(touchX, touchY);
                checkTextChanged();
            }
            break;

        // Screens 21 and 15 start with both soft buttons shown.
        case 21:
        case 15:
            if(screenChanged)
            {
                redrawPending = false;
                setTextFlags(true, true);
                refreshButtons();
                setCode(14, -6);
                setCode(15, -7);
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                processButtons(touchX, touchY);
                checkTextChanged();
            }
            break;

        case 22:
            if(screenChanged)
            {
                redrawPending = false;
                setTextFlags(true, false);
                refreshButtons();
                setCode(14, -6);
                setCode(15, -7);
                // Screen 22 adds one hold button, row 8, and raises confirmOpen, which blocks the
                // side icons in onTouchDown.
                setButton(8, 297, 320, 45, 40, 0);
                confirmOpen = true;
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                processButtons(touchX, touchY);
                checkTextChanged();
            }
            break;

        // Menu screen: it lays out one row per visible menu entry, hit-tests them each frame and
        // turns a touched row into Game.selectedIndex, stepping over hidden entries.
        case 2:
            if(screenChanged)
            {
                redrawPending = false;
                // Entering the screen resets the list offset and clears every overlay flag, and
                // menuType -1 makes the first frame below build the rows.
                Game.menuOffset = 0;
                setTextFlags(false, false);
                refreshButtons();
                setCode(14, -6);
                setCode(15, -7);
                menuType = -1;
                menuSize = -1;
                hiddenServiceIndex = -1;
                resetLayout();
                optionsOpen = false;
                confirmOpen = false;
                dialogOpen = false;
                exitOpen = false;
                loadingOpen = false;
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                // Menu 2 gets the four corner tap buttons; other menus have them switched off on
                // each frame once they have been shown.
                if(menuType == 2)
                {
                    overlayShown = true;
                    showOverlay();
                } else
                if(overlayShown)
                {
                    deactivate(1);
                    deactivate(3);
                    deactivate(7);
                    deactivate(9);
                }
                // Rows are rebuilt only when Game.currentMenu differs from the menu laid out last,
                // so switching menus while on this screen lays the list out again.
                if(menuType < 0 || menuType != Game.currentMenu)
                {
                    resetLayout();
                    hiddenServiceIndex = -1;
                    hiddenExtraIndex = -1;
                    menuType = Game.currentMenu;
                    menuSize = menuType == 2 ? Game.menuItemCount : Game.menuItems[menuType].length;
                    // Menus 0 and 3 keep three entries out of the list.
                    if(menuType == 0 || menuType == 3)
                        menuSize -= 3;
                    // Records where an entry with code 28 or 155 sits when the service or the
                    // extra item is off. The scan stops at code 155, so a 28 placed after it is
                    // not recorded.
                    if((menuType == 0 || menuType == 3) && (!Platform.isServiceAvailable() || !Game.extraItemEnabled))
                    {
                        for(value = 0; value < menuSize; value++)
                        {
                            if(!Platform.isServiceAvailable() && Game.menuItems[menuType][value] == 28)
                                hiddenServiceIndex = value;
                            if(!Game.extraItemEnabled && Game.menuItems[menuType][value] == 155)
                            {
                                hiddenExtraIndex = value;
                                break;
                            }
                        }

                    }
                    // Top of the list, centring menuSize rows 44 apart around y 180, plus 31. For
                    // 6 rows that is 180 - 132 + 31 = 79. Menus 0 and 3 then add 10 when the extra
                    // item is enabled, and 10 more with the service or 20 without it. The count
                    // used here is taken before the hidden entries below are removed.
                    pos = 180 - (menuSize * 44) / 2 + 15 + 16;
                    if(menuType == 2)
                        pos += 10;
                    if((menuType == 3 || menuType == 0) && Game.extraItemEnabled)
                        pos += 10;
                    if(menuType == 3 || menuType == 0)
                    {
                        if(Platform.isServiceAvailable())
                            pos += 10;
                        else
                            pos += 20;
                    }
                    width = Screen.menuWidth;
                    // Left edge that centres the menu width on the screen.
                    value = (Screen.width - width) / 2;
                    if(menuSize > 0)
                        if(menuType != 2)
                        {
                            // Each hidden entry removes one row: one in menus 5 and 6 in short
                            // mode, one in menu 0 once progress value 9 or 4 is set, and the
                            // service and extra entries of menus 0 and 3.
                            if((menuType == 5 || menuType == 6) && Game.shortMenu)
                                menuSize--;
                            if(Game.currentMenu == 0 && (Game.getValue(Game.progress, 9) > 0 || Game.getValue(Game.progress, 4) > 0))
                                menuSize--;
                            if(menuType == 3 || menuType == 0)
                            {
                                if(!Platform.isServiceAvailable())
                                    menuSize--;
                                if(!Game.extraItemEnabled)
                                    menuSize--;
                            }
                            // Rows are 34 high on a 44 step, starting 17 above pos, and each sends
                            // key 53 when fired. With pos 99 the rows start at 82, 126 and 170.
                            layoutItems(menuSize, value, pos - 17, width, 34, 0, 44, 53);
                        } else
                        {
                            // Menu 2 shows at most three 450-wide rows, or a single row in list
                            // mode 1. They are centred horizontally and shifted down by half a 68
                            // step for each missing row. For one row in list mode 1 the top is 86
                            // + 68 - 20 = 134; for two rows in other modes it is 86 + 34 = 120.
                            int rows = Game.listMode == 1 ? 1 : (3 <= Game.menuItemCount ? 3 : Game.menuItemCount);
                            if(Game.listMode == 1)
                                layoutItems(rows, Screen.width / 2 - 225, 86 + (68 * (3 - rows)) / 2 - 20, 450, 50, 0, 68, 53);
                            else
                                layoutItems(rows, Screen.width / 2 - 225, 86 + (68 * (3 - rows)) / 2, 450, 50, 0, 68, 53);
                        }
                }
                // Buttons are checked before the rows, so a lift that fires a button drops the
                // touch before findItemAt sees it.
                processButtons(touchX, touchY);
                if(!Game.popupActive)
                {
                    // findItemAt gives the visible row, which is mapped back to an item index here
                    // by stepping over entries that are not shown.
                    pos = findItemAt(touchX, touchY);
                    if(pos >= 0)
                    {
                        // When menu 0 hides its first entry because of progress, every row moves
                        // one item down.
                        if(Game.currentMenu == 0 && (Game.getValue(Game.progress, 9) > 0 || Game.getValue(Game.progress, 4) > 0))
                            pos++;
                        // For menus 0 and 3 the row steps past hidden entries and wraps to the
                        // menu length. Without the service, landing on code 28, 91 or 92 steps one
                        // past it. With a hidden service entry at index 2 and none for the extra
                        // item, row 3 gives pos 4, while rows 0 and 1 map to themselves.
                        if(menuType == 0 || menuType == 3)
                            if(!Platform.isServiceAvailable() && (Game.menuItems[menuType][pos] == 28 || Game.menuItems[menuType][pos] == 91 || Game.menuItems[menuType][pos] == 92))
                            {
                                pos++;
                                if(!Game.extraItemEnabled && Game.menuItems[menuType][pos] == 155)
                                    pos++;
                                pos %= Game.menuItems[menuType].length;
                            } else
                            if(!Game.extraItemEnabled && Game.menuItems[menuType][pos] == 155)
                            {
                                pos++;
                                if(hiddenServiceIndex > 0)
                                    pos++;
                                pos %= Game.menuItems[menuType].length;
                            } else
                            if(hiddenExtraIndex > 0 && pos > hiddenExtraIndex)
                            {
                                pos++;
                                if(hiddenServiceIndex > 0)
                                    pos++;
                                pos %= Game.menuItems[menuType].length;
                            } else
                            if(hiddenServiceIndex > 0 && pos > hiddenServiceIndex)
                            {
                                pos++;
                                pos %= Game.menuItems[menuType].length;
                            }
                        // Game.menuOffset adds the list offset, and the touch is then dropped. A
                        // later lift on the same row still fires the row's key in findItemAt,
                        // because selectedItem is kept.
                        Game.selectedIndex = pos + Game.menuOffset;
                        resetTouch();
                    }
                }
                checkTextChanged();
            }
            break;

        // Play screen: a keypad of 62-pixel hold buttons on the left, an action button 12 whose
        // code follows the hero, a large hold button 5, and a touch row in the top-left corner.
        case 8:
            if(screenChanged)
            {
                redrawPending = false;
                setTextFlags(false, true);
                refreshButtons();
                setCode(14, -6);
                setCode(15, -7);
                // Level 7 gets none of these keypad or action buttons, and levels of type 2 get no
                // diagonal keys.
                if(Game.levelIndex != 7)
                {
                    if(Game.levelTypes[Game.levelIndex] != 2)
                    {
                        setButton(1, 0, 174, 62, 62, 0);
                        setButton(3, 124, 174, 62, 62, 0);
                        setButton(9, 124, 298, 62, 62, 0);
                        setButton(7, 0, 298, 62, 62, 0);
                    }
                    setButton(4, 0, 236, 62, 62, 0);
                    setButton(6, 124, 236, 62, 62, 0);
                    setButton(8, 62, 298, 62, 62, 0);
                    setButton(2, 62, 174, 62, 62, 0);
                    // Button 12 is 100 pixels square at the right edge and starts with code 50;
                    // the per-frame code below switches it between 49, 50 and 51.
                    setButton(12, 540, 160, 100, 100, 0);
                    setCode(12, 50);
                    setButton(5, 470, 260, 100, 100, 0);
                }
                // The 160 by 90 row at the top-left, sending key 42, is added unless the level is
                // of type 2.
                if(Game.levelTypes[Game.levelIndex] != 2)
                    addItem(0, 0, 160, 90, 42);
                // optionsOpen keeps the side icons of onTouchDown inactive during play.
                optionsOpen = true;
                confirmOpen = false;
                dialogOpen = false;
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                // During play on a level not of type 2 only the right soft button shows, and
                // otherwise only the left one. setBounds then moves them to the top-right and
                // bottom-right for this screen, without changing whether they are on.
                if(Game.playing && Game.levelTypes[Game.levelIndex] != 2)
                {
                    showSecondButton = true;
                    showFirstButton = false;
                } else
                {
                    showSecondButton = false;
                    showFirstButton = true;
                }
                setTextFlags(showFirstButton, showSecondButton);
                refreshButtons();
                setBounds(14, 585, 0, 55, 55);
                setBounds(15, 466, 325, 174, 35);
                // Outside altMode the code is 50 on a type 2 level, otherwise 51, or 49 during
                // actions 5, 4 and 71. In altMode it is 49, or 51 during actions 5, 4, 157 and 71.
                if(!Game.hero.altMode)
                {
                    if(Game.levelTypes[Game.levelIndex] == 2)
                        iconCode = 50;
                    else
                    {
                        iconCode = 51;
                        if(Game.hero.actionId == 5 || Game.hero.actionId == 4 || Game.hero.actionId == 71)
                            iconCode = 49;
                    }
                    value = getIconCode(12);
                    setCode(12, iconCode);
                } else
                {
                    iconCode = 49;
                    if(Game.hero.actionId == 5 || Game.hero.actionId == 4 || Game.hero.actionId == 157 || Game.hero.actionId == 71)
                        iconCode = 51;
                    value = getIconCode(12);
                    setCode(12, iconCode);
                }
                // A change of code sends a mask picked by the old code. For example, code 51
                // turning into 49 when the hero starts action 4 sends mask 8.
                if(value != iconCode)
                {
                    if(value == 49)
                        Game.sendKeyMask(2);
                    else
                    if(value == 51)
                        Game.sendKeyMask(8);
                    else
                    if(value == 50)
                        Game.sendKeyMask(16388);
                }
                // The action button is hidden while the game is busy during play, and laid out
                // again only while off, so a held one stays held.
                if(Game.playing && Game.isBusy())
                    deactivate(5);
                else
                if(!isActive(5))
                    setButton(5, 470, 260, 100, 100, 0);
                processButtons(touchX, touchY);
                pos = findItemAt(touchX, touchY);
            }
            break;

        // Loading screen: from stateTimer 90 on, a full-viewport hold button 5 is laid out, and
        // before that it is kept off.
        case 9:
            if(screenChanged)
            {
                redrawPending = false;
                loadingOpen = true;
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                if(Game.stateTimer > 89)
                {
                    if(!isActive(5))
                        showPanel(5, 0, 0, Viewport.width, Viewport.height, false);
                } else
                if(isActive(5))
                    deactivate(5);
                processButtons(touchX, touchY);
            }
            break;

        // Screen 25 sets only the left soft code and lowers exitOpen. handleSlideButtons lets
        // lifts on the two arrow areas step through Game's options.
        case 25:
            if(screenChanged)
            {
                redrawPending = false;
                setTextFlags(false, false);
                refreshButtons();
                setCode(14, -6);
                exitOpen = false;
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                processButtons(touchX, touchY);
                checkTextChanged();
                handleSlideButtons();
            }
            break;

        case 5:
            if(screenChanged)
            {
                redrawPending = false;
                setTextFlags(false, false);
                refreshButtons();
                setCode(14, -6);
                setCode(15, -7);
                // Screen 5 places hold buttons 4 and 6 on the same two rectangles that
                // handleSlideButtons tests, and raises dialogOpen.
                setButton(4, 216, 297, 54, 54, 0);
                setButton(6, 370, 297, 54, 54, 0);
                dialogOpen = true;
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                processButtons(touchX, touchY);
                checkTextChanged();
                handleSlideButtons();
            }
            break;

        case 6:
            if(screenChanged)
            {
                redrawPending = false;
                setTextFlags(false, false);
                refreshButtons();
                setCode(14, -6);
                setCode(15, -7);
                setButton(8, 297, 320, 45, 40, 0);
                confirmOpen = true;
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                processButtons(touchX, touchY);
                checkTextChanged();
            }
            break;

        // Screen 7 raises exitOpen. While that flag stays set, the right soft button is forced on
        // and the left one off on each frame, whatever Game's labels are.
        case 7:
            if(screenChanged)
            {
                redrawPending = false;
                setTextFlags(false, true);
                refreshButtons();
                setCode(15, -7);
                exitOpen = true;
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                if(exitOpen)
                {
                    showSecondButton = true;
                    showFirstButton = false;
                }
                setTextFlags(showFirstButton, showSecondButton);
                refreshButtons();
                processButtons(touchX, touchY);
                handleSlideButtons();
            }
            break;

        case 19:
            if(screenChanged)
            {
                redrawPending = false;
                // Dialog type 1 gets two hold keys and a large hold button 5 instead of the soft
                // buttons.
                if(Game.dialogType == 1)
                {
                    setButton(8, 320, 145, 70, 70, 0);
                    setButton(2, 250, 145, 70, 70, 0);
                    setButton(5, 540, 130, 100, 100, 0);
                } else
                {
                    setTextFlags(true, true);
                    refreshButtons();
                    setCode(14, -6);
                    setCode(15, -7);
                }
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                processButtons(touchX, touchY);
                checkTextChanged();
            }
            break;

        case 31:
            if(screenChanged)
            {
                redrawPending = false;
                setTextFlags(false, false);
                refreshButtons();
                setCode(14, -6);
                setCode(15, -7);
                // Arrow modes 0, 1 and 4 get left and right edge keys, and mode 2 gets up and down
                // keys. Mode 3 falls through and gets all four; any other mode gets none.
                switch(Game.arrowMode)
                {
                case 0:
                case 1:
                case 4:
                    setButton(4, 0, 150, 40, 60, 0);
                    setButton(6, 600, 150, 40, 60, 0);
                    break;

                case 3:
                    setButton(4, 0, 150, 40, 60, 0);
                    setButton(6, 600, 150, 40, 60, 0);
                case 2:
                    setButton(2, 290, 50, 60, 40, 0);
                    setButton(8, 290, 270, 60, 40, 0);
                    break;
                }
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                // The corner tap buttons are laid out again on every frame of this screen.
                overlayShown = true;
                showOverlay();
                processButtons(touchX, touchY);
                checkTextChanged();
            }
            break;

        case 14:
            if(screenChanged)
            {
                redrawPending = false;
                setTextFlags(false, false);
                refreshButtons();
                setCode(14, -6);
                setCode(15, -7);
                menuType = -1;
                menuSize = -1;
                resetLayout();
                refreshButtons();
            }
            // Screen 14 builds and hit-tests its rows in updateMenuList.
            if(frameCounter < 0)
                updateMenuList();
            break;

        case 16:
            if(screenChanged)
            {
                redrawPending = false;
                // Screen 16 covers the whole viewport with hold button 5 from its first frame.
                showPanel(5, 0, 0, Viewport.width, Viewport.height, false);
                loadingOpen = true;
                refreshButtons();
            }
            if(frameCounter < 0)
                processButtons(touchX, touchY);
            break;

        case 4:
            if(screenChanged)
            {
                redrawPending = false;
                setTextFlags(false, false);
                refreshButtons();
                setCode(14, -6);
                setCode(15, -7);
                refreshButtons();
            }
            if(frameCounter < 0)
            {
                processButtons(touchX, touchY);
                checkTextChanged();
            }
            break;
        }
    }

    

    

    

    /**
     * Marks the first of the first 16 rows whose code matches. Rows 1 and 12, or 3 and 13, can
     * share a code; the earlier row is marked, which gives the same release because update()
     * releases by code.
     */
    private void markPressed(int code)
    {
        for(int i = 0; i < pressedButtons.length; i++)
        {
            if(buttonTable[i][4] != code)
                continue;
            pressedButtons[i] = true;
            break;
        }

    }

    

    /**
     * On means state 1 or held state 2.
     */
    private static boolean isActive(int id)
    {
        return buttonTable[id][5] > 0;
    }

    /**
     * State 0 also makes processButtons skip the row.
     */
    private static void deactivate(int id)
    {
        // A held hold button sends its release as it goes off.
        if(isPressed(id) && buttonTable[id][6] == 0)
            Game.keyReleased(buttonTable[id][4]);
        buttonTable[id][5] = 0;
    }

    /**
     * Places a row, sets it on in state 1, so a held row starts again as not held, and sets how it
     * reacts: 0 hold, 1 tap, 2 fire on touch-down. The key code is kept.
     */
    private static void setButton(int id, int x, int y, int w, int h, int type)
    {
        buttonTable[id][0] = x;
        buttonTable[id][1] = y;
        buttonTable[id][2] = w;
        buttonTable[id][3] = h;
        buttonTable[id][5] = 1;
        buttonTable[id][6] = type;
    }

    /**
     * Tap button that fires on a lift inside.
     */
    private void showButton(int id, int x, int y, int w, int h)
    {
        setButton(id, x, y, w, h, 1);
    }

    /**
     * flag is not used.
     */
    private void showPanel(int id, int x, int y, int w, int h, boolean flag)
    {
        // Panels are hold buttons, so one covering the viewport presses its key on any touch and
        // releases it on the lift.
        setButton(id, x, y, w, h, 0);
    }

    /**
     * Edges count as inside on all four sides, so a 62-wide button at x 0 and one at x 62 both
     * contain x 62.
     */
    private static boolean hitTest(int id, int x, int y)
    {
        return x >= buttonTable[id][0] && x <= buttonTable[id][0] + buttonTable[id][2] && y >= buttonTable[id][1] && y <= buttonTable[id][1] + buttonTable[id][3];
    }

    /**
     * Steps Game.selectedIndex through Game.optionCount entries on a lift over the left or right
     * arrow area, wrapping at both ends; the right arrow plays no sound when it wraps to 0. It
     * runs after processButtons, so it only sees a lift no button consumed, and then consumes that
     * lift itself.
     */
    private static void handleSlideButtons()
    {
        if(Game.isTouchInside(216, 297, 54, 54) && touchState == 1)
        {
            Game.selectedIndex--;
            if(Game.selectedIndex < 0)
                Game.selectedIndex = Game.optionCount - 1;
            Game.playSound(37, 1);
        } else
        if(Game.isTouchInside(370, 297, 54, 54) && touchState == 1)
        {
            Game.selectedIndex++;
            if(Game.selectedIndex >= Game.optionCount)
                Game.selectedIndex = 0;
            else
                Game.playSound(37, 1);
        } else
        {
            return;
        }
        touchState = -1;
    }

    /**
     * Checks every active row in table order against the given point, acting by each row's type,
     * and does nothing when there is no touch. Once one row consumes the touch, later rows
     * containing the point no longer react to it this frame.
     */
    private void processButtons(int x, int y)
    {
        if(touchState == -1)
            return;
        for(int n = 0; n < buttonTable.length; n++)
        {
            int type = buttonTable[n][6];
            if(isActive(n))
                switch(type)
                {
                // Type 1 is a tap. A lift inside presses the key and marks it, so the next
                // update() releases it. The touch is dropped, so no later row reacts this frame.
                // A touch-down or move inside marks the row held.
                case 1:
                    if(hitTest(n, x, y))
                    {
                        if(touchState == 1)
                        {
                            Game.keyPressed(buttonTable[n][4]);
                            resetTouch();
                            buttonTable[n][5] = 1;
                            markPressed(buttonTable[n][4]);
                        } else
                        if(touchState == 2 || touchState == 0)
                            buttonTable[n][5] = 2;
                    } else
                    {
                        buttonTable[n][5] = 1;
                    }
                    break;

                // Type 0 is a hold button. A touch-down or move inside sends the press once, on
                // the step into state 2, and sliding out while held sends the release. A lift
                // inside sends the release and drops the touch.
                case 0:
                    if(hitTest(n, x, y))
                    {
                        if(touchState == 1)
                        {
                            Game.keyReleased(buttonTable[n][4]);
                            touchState = -1;
                            buttonTable[n][5] = 1;
                            resetTouch();
                        } else
                        if(touchState == 2 || touchState == 0)
                        {
                            if(buttonTable[n][5] != 2)
                                Game.keyPressed(buttonTable[n][4]);
                            buttonTable[n][5] = 2;
                        }
                    } else
                    {
                        if(buttonTable[n][5] == 2)
                            Game.keyReleased(buttonTable[n][4]);
                        buttonTable[n][5] = 1;
                    }
                    break;

                // Type 2 fires on a touch-down inside. resetTouch() has already set touchState to
                // -1, so the check below then fails and the row stays at 1. A move inside only
                // marks it held.
                case 2:
                    if(hitTest(n, x, y))
                    {
                        if(touchState == 2)
                        {
                            Game.keyPressed(buttonTable[n][4]);
                            resetTouch();
                            markPressed(buttonTable[n][4]);
                            buttonTable[n][5] = 1;
                        }
                        if(touchState == 2 || touchState == 0)
                            buttonTable[n][5] = 2;
                    } else
                    {
                        buttonTable[n][5] = 1;
                    }
                    break;
                }
        }

    }

    /**
     * Held means state 2, which only processButtons sets.
     */
    public static boolean isPressed(int id)
    {
        return buttonTable[id][5] == 2;
    }

    /**
     * True for rows that are on or held.
     */
    public static boolean isEnabled(int id)
    {
        return buttonTable[id][5] != 0;
    }

    /**
     * Moves a row without changing its state, type or code, so a row that is off stays off.
     */
    private static void setBounds(int id, int x, int y, int w, int h)
    {
        buttonTable[id][0] = x;
        buttonTable[id][1] = y;
        buttonTable[id][2] = w;
        buttonTable[id][3] = h;
    }

    /**
     * Changes the key a row presses and releases; a hold button held while its code changes sends
     * its release with the new code.
     */
    private static void setCode(int id, int code)
    {
        buttonTable[id][4] = code;
    }

    private static int getIconCode(int id)
    {
        return buttonTable[id][4];
    }

    /**
     * Empties the menu rows; old values stay in itemData but are no longer read.
     */
    private void resetLayout()
    {
        itemCount = 0;
        selectedItem = -1;
    }

    /**
     * pad is not used. The first row starts selected.
     */
    private void layoutItems(int count, int x, int y, int w, int h, int pad,
                             int spacing, int code)
    {
        // Rows go down by spacing from y, each w by h with the same key code. Count 3 from y 86
        // with spacing 68 gives rows at 86, 154 and 222.
        int itemY = y;
        for(int n = 0; n < count; n++)
        {
            addItem(x, itemY, w, h, code);
            itemY += spacing;
        }

        selectedItem = 0;
    }

    private void addItem(int x, int y, int w, int h, int code)
    {
        // Rows past the hundredth are dropped without notice.
        if(itemCount < 100)
        {
            int j = itemCount * 5;
            itemData[j]     = x;
            itemData[j + 1] = y;
            itemData[j + 2] = w;
            itemData[j + 3] = h;
            itemData[j + 4] = code;
            itemCount++;
        }
    }

    /**
     * Returns the first row containing the point, or -1. Unlike hitTest, the right and bottom
     * edges are outside. A touch-down or move only selects the row; a lift is handled below.
     */
    private int findItemAt(int x, int y)
    {
        if(touchState == -1)
            return -1;
        int found = -1;
        int offset = 0;
        for(int n = 0; n < itemCount; n++)
        {
            int itemX = itemData[offset];
            int itemY = itemData[offset + 1];
            // Menu 6 rows are tested 51 pixels higher, and each row after the first 5 pixels lower
            // than that.
            if(Game.currentMenu == 6)
                itemY = itemY - 51 + (n > 0 ? 5 : 0);
            int itemW = itemData[offset + 2];
            int itemH = itemData[offset + 3];
            offset += 5;
            if(x >= itemX && y >= itemY && x < itemX + itemW && y < itemY + itemH)
            {
                found = n;
                break;
            }
        }

        // A lift fires a row's key only if the touch-down or a move already selected that row. A
        // lift on another row drops the touch instead.
        if(found >= 0)
            switch(touchState)
            {
            case 0:
            case 2:
                selectedItem = found;
                break;

            case 1:
                // A row listed in Game.blockedItems swallows one lift, and the list is
                // cleared so the block applies once. The test is a substring search on the decimal
                // index.
                if(Game.blockedItems.indexOf(found + "") != -1)
                {
                    // A list of "10" blocks rows 0, 1 and 10 alike, since each index is searched
                    // as text.
                    Game.blockedItems = "";
                    return -1;
                }
                if(selectedItem == found)
                {
                    // The key is held back while Game.selectedIndex equals Game.lockedIndex;
                    // otherwise the row's key is pressed and marked, so update() releases it next
                    // frame.
                    if(Game.selectedIndex != Game.lockedIndex)
                    {
                        Game.keyPressed(itemData[found * 5 + 4]);
                        markPressed(itemData[found * 5 + 4]);
                    }
                } else
                {
                    resetTouch();
                }
                break;
            }
        // found is returned even for a lift that fired or was dropped, and screen 2 in update()
        // uses it as the touched row.
        return found;
    }

    /**
     * Lays out or hides the soft buttons, rows 14 and 15, from showFirstButton and
     * showSecondButton. Both are 174 by 35 taps, left at the bottom-left and right at the
     * bottom-right, or stacked near the centre when compactLayout is set.
     */
    private void refreshButtons()
    {
        if(!layoutDirty)
        {
            if(showFirstButton)
            {
                if(compactLayout)
                    showButton(14, 230, 153, 174, 35);
                else
                    showButton(14, 0, 325, 174, 35);
            } else
            {
                deactivate(14);
            }
        } else
        if(showFirstButton)
        {
            showButton(14, 585, 0, 55, 55);
        } else
        {
            deactivate(14);
            layoutDirty = false;
        }
        if(showSecondButton)
        {
            if(compactLayout)
                showButton(15, 230, 218, 174, 35);
            else
                showButton(15, 466, 325, 174, 35);
        } else
        {
            deactivate(15);
        }
    }

    /**
     * Only sets the flags; a refreshButtons() call is needed before the buttons change.
     */
    private void setTextFlags(boolean first, boolean second)
    {
        showFirstButton = first;
        showSecondButton = second;
    }

    /**
     * Corner tap buttons 1, 3, 7 and 9, each 90 by 65.
     */
    private void showOverlay()
    {
        if(overlayShown)
        {
            showButton(1, 0, 0, 90, 65);
            showButton(3, 550, 0, 90, 65);
            showButton(7, 0, 260, 90, 65);
            showButton(9, 550, 260, 90, 65);
        }
    }

    /**
     * Shows a soft button only while Game has a label for that side. refreshButtons() is called
     * only when that changes, since it resets the buttons' state.
     */
    private void checkTextChanged()
    {
        boolean hasLeft = Game.leftLabel != null && Game.leftLabel != "";
        boolean hasRight = Game.rightLabel != null && Game.rightLabel != "";
        if(hasLeft != showFirstButton || hasRight != showSecondButton)
        {
            showFirstButton = hasLeft;
            showSecondButton = hasRight;
            refreshButtons();
        }
    }

    /**
     * Menu list for screen 14: rebuilds the rows when Game.currentMenu changes, then hit-tests
     * buttons and rows and moves Game.selectedIndex to a touched row.
     */
    private void updateMenuList()
    {
        if(menuType < 0 || menuType != Game.currentMenu)
        {
            resetLayout();
            menuType = Game.currentMenu;
            menuSize = menuType == 2 ? Game.menuItemCount : Game.menuItems[menuType].length;
            if(menuSize > 0)
            {
                for(int n = 0; n < menuSize; n++)
                {
                    // 6 / length is integer division done before the addition, so with 4 entries
                    // entry is n + 1 and with 7 or more it is n; menu 6 adds one more.
                    int entry = n + 6 / Game.menuItems[menuType].length;
                    if(menuType == 6)
                        entry++;
                    // The item's layout width is used as the row height. For most menus the row
                    // top lands at 180 plus the layout offset, and menu 6 rows sit 30 higher: with
                    // offset 20 and width 40, the tops are 200 and 170.
                    int w = Game.display.layout.itemWidth(entry);
                    int center = 180 + Game.display.layout.itemOffset(entry, 0) + w / 2 - 30;
                    if(menuType == 6)
                        addItem(Screen.listX, center - w / 2, 270, w, 53);
                    else
                        addItem(Screen.listX, center + 30 - w / 2, 270, w, 53);
                    // Building any row turns on the corner tap buttons.
                    overlayShown = true;
                    showOverlay();
                }

            }
        }
        processButtons(touchX, touchY);
        int i = 0;
        if(!Game.popupActive)
        {
            i = findItemAt(touchX, touchY);
            // Touching a row other than the selected entry selects it, restarts Game.stateTimer
            // and drops the touch. A lift on that row can still fire its key through findItemAt.
            if(i >= 0 && i != Game.selectedIndex)
            {
                Game.selectedIndex = i;
                Game.stateTimer = 0;
                resetTouch();
            }
        }
        checkTextChanged();
    }
    
    /**
     * Only getInstance creates the object; the game is kept in a static field.
     */
    private MenuScreen(Game game)
    {
        gameRef = game;
    }
    
    /**
     * The first call creates the single instance; later calls return it and ignore their argument.
     */
    public static MenuScreen getInstance(Game gameApp)
    {
        if(instance == null)
            instance = new MenuScreen(gameApp);
        return instance;
    }

    //Button Table
    private static int buttonTable[][] = {
            //0 X, 1 Y, 2 W, 3 H, 4 Button Code, 5 State (0 = off, 1 = on, 2 = held), 6 Type
            {-1, -1, -1, -1, 48, 0, 0}, //0
            {-1, -1, -1, -1, 49, 0, 0}, //1
            {-1, -1, -1, -1, 50, 0, 0}, //2
            {-1, -1, -1, -1, 51, 0, 0}, //3
            {-1, -1, -1, -1, 52, 0, 0}, //4
            {-1, -1, -1, -1, 53, 0, 0}, //5
            {-1, -1, -1, -1, 54, 0, 0}, //6
            {-1, -1, -1, -1, 55, 0, 0}, //7
            {-1, -1, -1, -1, 56, 0, 0}, //8
            {-1, -1, -1, -1, 57, 0, 0}, //9
            {-1, -1, -1, -1, 35, 0, 0}, //10 #
            {-1, -1, -1, -1, 42, 0, 0}, //11 *
            {-1, -1, -1, -1, 49, 0, 0}, //12
            {-1, -1, -1, -1, 51, 0, 0}, //13
            {-1, -1, -1, -1, 6, 0, 0}, //14 left soft button
            {-1, -1, -1, -1, 7, 0, 0}, //15 right soft button
            {-1, -1, -1, -1, -1, 0, 0}, //16
            {-1, -1, -1, -1, 17, 0, 0}, //17
            {-1, -1, -1, -1, 18, 0, 0}, //18
    };
}
