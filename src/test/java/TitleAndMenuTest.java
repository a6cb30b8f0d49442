/*
 * Checks the start: a splash of about two seconds before the title, a first key that only opens
 * the five-item menu, a cursor that wraps both ways, four keys that choose an item and one that
 * closes it, the sound item switching its label and the music, and help text that scrolls only
 * within bounds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 1, 2, 12 and 13: the start, the main menu, the sound item and the help. */
public class TitleAndMenuTest {
	static final int MENU_BOX = 14742782, MENU_CURSOR = 7196156, TITLE = 0x6fa8dc;

	@Test
	public void splashForTwoSecondsThenTitleAndTheFirstKeyOnlyOpensTheFiveItemMenu() throws Exception {
		QuizCanvas game = Phone.launch(false);
		// 1800 ms allows for the polling delay around a two-second splash.
		assertTrue(System.currentTimeMillis() - Phone.splashShownAt >= 1800);
		assertEquals(TITLE, Phone.pixel(64, 140));
		Phone.key(-6);
		assertEquals(0, game.menuCursor);
		// five rows of 20 px from y 24: the box ends at 126
		Phone.waitUntil("the menu", () -> Phone.pixel(105, 120) == MENU_BOX);
		// The cursor starts on the first row, y 24 to 44.
		assertEquals(MENU_CURSOR, Phone.pixel(105, 30));
		assertEquals(TITLE, Phone.pixel(105, 132));
	}

	@Test
	public void menuCursorWrapsBothWaysAndFourKeysChoose() throws Exception {
		QuizCanvas game = Phone.launch(false);
		// From item 0 one move up wraps to item 4, drawn from y 104 to 124.
		Phone.key(48, -1);
		assertEquals(4, game.menuCursor);
		assertEquals(MENU_CURSOR, Phone.pixel(105, 110));
		Phone.key(50);
		assertEquals(3, game.menuCursor);
		Phone.key(56, -6);
		// Key 8 moves from 3 down to 4, and key -6 wraps on to 0.
		assertEquals(0, game.menuCursor);
		for (int choose : new int[] {53, 35, -20, -22}) {
			// Two moves up from item 0 reach item 3, the help, so each of these keys must open it
			// as menuState 4, and key -21 must close it and reset the cursor.
			Phone.key(-1, -1, choose);
			assertEquals(4, game.menuState);
			Phone.key(-21);
			assertEquals(0, game.menuState);
			assertEquals(0, game.menuCursor);
		}
	}

	@Test
	public void soundItemSwitchesTheLabelAndTheMusicAndWhileOffNoPlayerIsMade() throws Exception {
		QuizCanvas game = Phone.launch(false);
		Phone.waitUntil("the music", () -> game.soundPlayer.player != null);
		Phone.key(48, -6, -6, 53);
		// Switching sound off closes the music player and makes no new one.
		assertEquals("聲音：關", QuizData.menuItems[2]);
		assertFalse(game.soundPlayer.soundOn);
		assertNull(game.soundPlayer.player);
		Phone.key(-6, -6, 53);
		assertEquals("聲音：開", QuizData.menuItems[2]);
		assertNotNull(game.soundPlayer.player);
		Phone.key(-6, -6, 53, 53, 48, 53);
		assertTrue(game.diceRolling);
		assertNull(game.soundPlayer.player);
	}

	@Test
	public void helpScrollsWithinItsBoundsAndThreeKeysGoBack() throws Exception {
		QuizCanvas game = Phone.launch(false);
		Phone.key(48);
		for (int back : new int[] {53, -22, -21}) {
			Phone.key(-1, -1, 53);
			assertEquals(4, game.menuState);
			assertEquals(0, Phone.pixel(120, 150));
			Phone.key(-1);
			// One move up scrolls the help by 20, and after the next three keys the offset rests
			// at -30.
			assertEquals(20, game.menuScroll);
			Phone.key(-6, 56, 50);
			assertEquals(-30, game.menuScroll);
			Phone.key(back);
			assertEquals(0, game.menuState);
		}
	}
}
