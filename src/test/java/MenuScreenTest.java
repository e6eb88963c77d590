/*
 * Checks how touches on MenuScreen turn into held key codes in Game.keyMask and into changes of
 * Game's menu state, and which buttons each screen enables for a given state of Game. Game's
 * fields are static and live across tests, so they are reset before each test, and the service
 * property is cleared after each one. Each touch helper runs one update, so assertions see the
 * effect of that frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives MenuScreen as Game.main does: Game's state, touches, then frames of update().
 */
public class MenuScreenTest
{
    /**
     * Game's fields are all static, so the Game passed here carries no state of its own.
     */
    private final MenuScreen menu = MenuScreen.getInstance(new Game());

    @Before
    public void resetGame()
    {
        // Every field that some test changes is put back, so tests do not depend on the order they
        // run in.
        Game.keyMask = 0;
        Game.currentMenu = 0;
        Game.selectedIndex = 0;
        Game.stateTimer = 0;
        Game.popupActive = false;
        Game.popupRequested = false;
        Game.extraItemEnabled = false;
        Game.levelIndex = 0;
        Game.playing = false;
        Game.hero.actionId = 0;
        Game.hero.altMode = false;
        Game.leftLabel = "Select";
        Game.rightLabel = "Back";
        Game.blockedItems = "";
        Game.lockedIndex = -1;
        Game.progress = new int[10];
        // The soft-keys test turns this on, which moves the soft keys.
        MenuScreen.compactLayout = false;
    }

    @After
    public void serviceOff()
    {
        // A system property lasts for the whole JVM; left set, it would show the service entry in
        // menu 0 for later tests.
        System.clearProperty("platform.service");
    }

    /** Leaves the screen update() last saw, so that it lays this one out anew. */
    private void enter(int screen)
    {
        Game.gameState = -1;
        menu.update();
        Game.gameState = screen;
        menu.update();
    }

    private void down(int x, int y)
    {
        // One frame after each touch, as main runs one after each input line.
        menu.onTouchDown(x, y);
        menu.update();
    }

    private void move(int x, int y)
    {
        menu.onTouchMove(x, y);
        menu.update();
    }

    private void up(int x, int y)
    {
        menu.onTouchUp(x, y);
        menu.update();
    }

    private void tap(int x, int y)
    {
        // A key sent on the lift is still held when tap returns; a further update releases it.
        down(x, y);
        up(x, y);
    }

    private static boolean held(int code)
    {
        // keyBit gives 0 for a code that is not a key, so held is then false.
        return (Game.keyMask & Game.keyBit(code)) != 0;
    }

    @Test
    public void menuTapSelectsRowEntryAndSendsFiveOnLift()
    {
        // Menu 0 without the service and the extra item: rows at y 104, 148 and 192 stand for
        // entries 0, 1 and 4, stepping over 28 and 155.
        enter(2);
        // Rows are 44 apart, so y 200 lies in the row at 192, which is entry 4; the touch-down
        // selects but sends no key.
        down(320, 200);
        assertEquals(4, Game.selectedIndex);
        assertFalse(held(53));
        up(320, 200);
        assertTrue(held(53));
        // One more frame releases 53, so the lift holds it for a single frame.
        menu.update();
        assertFalse(held(53));

        // A lift on another row than the touch-down's sends nothing.
        down(320, 110);
        // The down at 110 selects entry 1 in the row at 104; the lift at 160 lands on another row.
        up(320, 160);
        assertEquals(1, Game.selectedIndex);
        assertFalse(held(53));
    }

    @Test
    public void menuRowsStepOverOnlyTheHiddenEntries()
    {
        // The extra item on: rows at 114, 158, 202, 246 stand for entries 0, 1, 3 (155) and 4.
        Game.extraItemEnabled = true;
        enter(2);
        // y 210 lies in the row at 202, which is entry 3.
        tap(320, 210);
        assertEquals(3, Game.selectedIndex);
        tap(320, 250);
        assertEquals(4, Game.selectedIndex);

        // The service on: rows at 94, 138, 182, 226 stand for entries 0, 1, 2 (28) and 4.
        Game.extraItemEnabled = false;
        System.setProperty("platform.service", "true");
        // Entering again rebuilds the rows, so the changed property takes effect.
        enter(2);
        tap(320, 190);
        assertEquals(2, Game.selectedIndex);
        tap(320, 230);
        assertEquals(4, Game.selectedIndex);

        // A progress value on menu 0 lays out one row fewer, and row 0 stands for entry 1.
        System.clearProperty("platform.service");
        Game.progress[9] = 1;
        enter(2);
        tap(320, 110);
        assertEquals(1, Game.selectedIndex);
        tap(320, 160);
        assertEquals(4, Game.selectedIndex);

        // Built again with both on, no entry is hidden: rows 104 to 280 stand for entries 0 to 4.
        Game.progress[9] = 0;
        Game.extraItemEnabled = true;
        System.setProperty("platform.service", "true");
        enter(2);
        // Five rows run 104, 148, 192, 236 and 280, so y 290 lies in the last row, entry 4.
        tap(320, 290);
        assertEquals(4, Game.selectedIndex);
    }

    @Test
    public void menuSideButtonsAndListArrows()
    {
        enter(2);
        // At x 580, y 130 opens menu 7 with the selection reset, y 200 goes to screen 6, and y 270
        // opens the popup.
        down(580, 130);
        assertEquals(7, Game.currentMenu);
        assertEquals(0, Game.selectedIndex);

        Game.currentMenu = 0;
        menu.update();
        // The timer is set to a nonzero value so that reading 0 afterwards shows the state change
        // reset it.
        Game.stateTimer = 30;
        down(580, 200);
        assertEquals(6, Game.gameState);
        assertEquals(0, Game.stateTimer);

        // The state is now 6, so screen 2 is entered again.
        enter(2);
        down(580, 270);
        assertTrue(Game.popupActive);
        assertTrue(Game.popupRequested);
        // An open popup blocks the side buttons.
        down(580, 130);
        assertEquals(0, Game.currentMenu);

        // Menu 2's arrows keep selectedIndex within 0 to menuItemCount - 1, popup or not.
        Game.currentMenu = 2;
        // y 60 is the up arrow and y 330 the down arrow; from 0 the up arrow stays at 0.
        down(300, 60);
        assertEquals(0, Game.selectedIndex);
        // Four presses down on three entries stop at index 2.
        for(int i = 0; i < Game.menuItemCount + 1; i++)
            down(300, 330);
        assertEquals(Game.menuItemCount - 1, Game.selectedIndex);
        down(300, 60);
        assertEquals(Game.menuItemCount - 2, Game.selectedIndex);
    }

    @Test
    public void padKeyIsHeldFromTouchDownToLiftAndReleasedOnSlidingOut()
    {
        enter(8);
        assertTrue(MenuScreen.isEnabled(1) && MenuScreen.isEnabled(9) && MenuScreen.isEnabled(12));
        // (10, 250) is button 4, code 52. It stays held while the touch moves within the button
        // and is released when the touch moves out, with no lift.
        down(10, 250);
        assertTrue(held(52));
        assertTrue(MenuScreen.isPressed(4));
        move(20, 260);
        assertTrue(held(52));
        up(20, 260);
        assertFalse(held(52));
        assertFalse(MenuScreen.isPressed(4));

        down(10, 250);
        move(100, 100);
        assertFalse(held(52));
    }

    @Test
    public void levelsOfTheirOwnLayOutTheirOwnPads()
    {
        // Level 7 has type 0, like level 0, yet it has no button 4 or 12 and does have button 14.
        Game.levelIndex = 7;
        enter(8);
        assertFalse(MenuScreen.isEnabled(4));
        assertFalse(MenuScreen.isEnabled(12));
        assertTrue(MenuScreen.isEnabled(14));

        // Level 4 is of type 2: no diagonals, and button 12 sends 50.
        Game.levelIndex = 4;
        enter(8);
        assertTrue(MenuScreen.isEnabled(2) && MenuScreen.isEnabled(4));
        assertFalse(MenuScreen.isEnabled(1) || MenuScreen.isEnabled(9));
        // (590, 200) is button 12.
        down(590, 200);
        assertTrue(held(50));
    }

    @Test
    public void buttonTwelveFollowsTheHeroAndReleasesTheIconLeft()
    {
        enter(8);
        // Button 12 sends 51 at first. When the hero is busy, the next frame releases it, and a
        // new touch sends 49.
        down(590, 200);
        assertTrue(held(51));
        Game.hero.actionId = 4;
        menu.update();
        assertFalse(held(51));
        up(590, 200);
        down(590, 200);
        assertTrue(held(49));

        // altMode swaps the two icons.
        Game.hero.altMode = true;
        menu.update();
        assertFalse(held(49));
        up(590, 200);
        down(590, 200);
        assertTrue(held(51));
        up(590, 200);

        // Leaving icon 50 releases '2' through sendKeyMask(16388).
        Game.levelIndex = 4;
        Game.hero.altMode = false;
        enter(8);
        down(590, 200);
        // Pressing 48 by hand shows that the release clears only 50's bit.
        Game.keyPressed(48);
        Game.hero.altMode = true;
        menu.update();
        assertFalse(held(50));
        assertTrue(held(48));
    }

    @Test
    public void actionButtonIsOffWhilePlayingAndBusy()
    {
        enter(8);
        // Button 5 is off only when the game is playing and the hero is busy; with playing false
        // it is on, even though actionId is still 3.
        Game.playing = true;
        Game.hero.actionId = 3;
        menu.update();
        assertFalse(MenuScreen.isEnabled(5));
        Game.playing = false;
        menu.update();
        assertTrue(MenuScreen.isEnabled(5));

        // Held over frames, it stays held, and sliding out releases 53.
        down(500, 300);
        menu.update();
        assertTrue(MenuScreen.isPressed(5));
        move(300, 100);
        assertFalse(held(53));
    }

    @Test
    public void sliderArrowsStepOnceATapAndWrap()
    {
        for(int screen : new int[] {25, 7})
        {
            enter(screen);
            Game.selectedIndex = 0;
            // Left from 0 wraps to optionCount - 1. The frame after the lift does not step again,
            // and right from the last choice wraps to 0.
            tap(220, 300);
            menu.update();
            assertEquals(Game.optionCount - 1, Game.selectedIndex);
            tap(380, 300);
            menu.update();
            assertEquals(0, Game.selectedIndex);
            tap(380, 300);
            assertEquals(1, Game.selectedIndex);
        }
    }

    @Test
    public void softKeysFollowTheLabelsAndSendOnTheLift()
    {
        // Soft key 14 at (50, 340) sends -6 and soft key 15 at (500, 340) sends -7, each on the
        // lift.
        enter(12);
        assertTrue(MenuScreen.isEnabled(14) && MenuScreen.isEnabled(15));
        down(50, 340);
        assertTrue(MenuScreen.isPressed(14));
        assertFalse(held(-6));
        up(50, 340);
        assertTrue(held(-6));
        assertFalse(MenuScreen.isPressed(14));
        menu.update();
        assertFalse(held(-6));
        tap(500, 340);
        assertTrue(held(-7));

        // With no right label, key 15 is off and key 14 stays on.
        Game.rightLabel = null;
        enter(4);
        assertTrue(MenuScreen.isEnabled(14));
        assertFalse(MenuScreen.isEnabled(15));

        // compactLayout moves them to the middle of the screen.
        MenuScreen.compactLayout = true;
        enter(15);
        tap(50, 340);
        // The old place no longer sends anything.
        assertFalse(held(-6));
        tap(300, 170);
        assertTrue(held(-6));
    }

    @Test
    public void loadingPanelComesAfterTheTimerAndSendsFive()
    {
        enter(9);
        // At 89 the panel is still off; at 90 it is on, and its centre sends 53 on the touch-down.
        Game.stateTimer = 89;
        menu.update();
        assertFalse(MenuScreen.isEnabled(5));
        Game.stateTimer = 90;
        menu.update();
        down(320, 180);
        assertTrue(held(53));

        // 53 is still held from the touch-down, so it is cleared before screen 16.
        Game.keyMask = 0;
        enter(16);
        assertTrue(MenuScreen.isEnabled(5));
        down(320, 180);
        assertTrue(held(53));
    }

    @Test
    public void listTapPicksEntryUnlessBlockedOrLocked()
    {
        // Menu 1's three rows: y 120, 160 and 200, 40 high.
        Game.currentMenu = 1;
        // y 170 lies in the row from 160 to 200, which is entry 1.
        enter(14);
        Game.stateTimer = 50;
        tap(300, 170);
        assertEquals(1, Game.selectedIndex);
        // Picking an entry also resets the timer and sends 53.
        assertEquals(0, Game.stateTimer);
        assertTrue(held(53));
        // This frame releases 53 before the next tap.
        menu.update();

        // A blocked entry swallows one tap.
        Game.blockedItems = "2";
        tap(300, 210);
        assertFalse(held(53));
        // The blocked entry is taken out of the string once it has swallowed the tap.
        assertEquals("", Game.blockedItems);
        tap(300, 210);
        assertTrue(held(53));
        menu.update();

        // The locked entry sends nothing on any tap.
        Game.lockedIndex = 2;
        tap(300, 210);
        assertFalse(held(53));
    }

    @Test
    public void arrowModesAndDialogTypesSwitchTheirRows()
    {
        // For each arrowMode, the rows among 2, 4, 6 and 8 that are on; the count check makes sure
        // the others are off.
        int[][] rowsOn = {{4, 6}, {4, 6}, {2, 8}, {2, 4, 6, 8}, {4, 6}};
        for(int mode = 0; mode < rowsOn.length; mode++)
        {
            Game.arrowMode = mode;
            enter(31);
            int on = 0;
            for(int row : new int[] {2, 4, 6, 8})
                on += MenuScreen.isEnabled(row) ? 1 : 0;
            assertEquals("mode " + mode, rowsOn[mode].length, on);
            for(int row : rowsOn[mode])
                assertTrue("mode " + mode + " row " + row, MenuScreen.isEnabled(row));
        }

        // On screen 19, dialog type 1 turns on rows 2, 8 and 5, and type 0 turns all three off.
        Game.dialogType = 1;
        enter(19);
        assertTrue(MenuScreen.isEnabled(2) && MenuScreen.isEnabled(8) && MenuScreen.isEnabled(5));
        Game.dialogType = 0;
        enter(19);
        assertFalse(MenuScreen.isEnabled(2) || MenuScreen.isEnabled(8) || MenuScreen.isEnabled(5));
    }

    @Test
    public void isWithinRangeAboutEighty()
    {
        // The distance 80 and about 80.6 count as within; 81 and about 84.9 do not.
        assertTrue(MenuScreen.isWithinRange(0, 0, 57, 57, 0));
        assertTrue(MenuScreen.isWithinRange(100, 100, 100, 180, 0));
        assertFalse(MenuScreen.isWithinRange(0, 0, 60, 60, 0));
        assertFalse(MenuScreen.isWithinRange(100, 100, 100, 181, 0));
        // (-1, -1) counts as outside, even at distance zero.
        assertFalse(MenuScreen.isWithinRange(-1, -1, -1, -1, 0));
    }
}
