/*
 * Saves a game from the map menu and exits, then checks the six SAV records. It also checks that a
 * fresh launch can load the save, which deletes it and lets play go on, that a later save replaces
 * an unloaded one, and that with no save the load item does nothing.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 10 and 11: save and exit, then load in a fresh launch. */
public class SaveLoadTest {
	static final int MAP = 0x93c47d;

	/** Plays to a state, then chooses "save and exit" and yes from the menu on the map. */
	static void saveAndExit(boolean keepStores, int progress) throws Exception {
		QuizCanvas game = Phone.newGame(keepStores);
		game.progress = progress;
		game.lives = 3;
		game.level = 2;
		game.bonusReady = true;
		Phone.standOn(13);
		// Opens the menu, moves up to the save item and chooses it. The yes press goes straight to
		// the display because settle would wait on a MIDlet that has ended.
		Phone.key(-22, -1, 53);
		// yes: the MIDlet ends with this key, its event queue with it
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(53);
		Phone.waitUntil("the exit", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
	}

	@Test
	public void saveAndExitWritesSixRecordsAndEnds() throws Exception {
		saveAndExit(false, 12);
		// Record 1 is 0, then come progress, lives, node, level, and T for a ready bonus.
		String[] saved = {"0", "12", "3", "13", "2", "T"};
		for (int id = 1; id <= 6; id++)
			assertEquals(saved[id - 1], Phone.record("SAV", id));
	}

	@Test
	public void loadAfterAFreshLaunchGivesTheSavedGameBackDeletesTheSaveAndPlaysOn() throws Exception {
		saveAndExit(false, 12);
		QuizCanvas game = Phone.launch(true);
		// Key 0 leaves the title, then key -6 and two presses of key 5 choose load and confirm it.
		Phone.key(48, -6, 53, 53);
		assertEquals(1, game.screenState);
		assertEquals(12, game.progress);
		assertEquals(3, game.lives);
		assertEquals(13, game.stageIndex);
		assertEquals(2, game.level);
		assertTrue(game.bonusReady);
		assertNull(Phone.record("SAV", 1));
		Phone.waitUntil("the map", () -> Phone.pixel(64, 80) == MAP);
		Phone.key(53);
		// A roll from node 13 ends either in a quiz or on the life node, which raises lives from 3
		// to 4.
		Phone.waitUntil("the landing", () -> game.screenState == 2 && game.currentQuiz != null || game.lives == 4);
	}

	@Test
	public void aNewGameSavedOverAnUnloadedSaveIsTheOneLoaded() throws Exception {
		saveAndExit(false, 12);
		// With the stores kept, the second save replaces the first, so the load gives progress 6.
		saveAndExit(true, 6);
		QuizCanvas game = Phone.launch(true);
		Phone.key(48, -6, 53, 53);
		assertEquals(6, game.progress);
	}

	@Test
	public void withoutASaveLoadIsGreyAndDoesNothing() throws Exception {
		QuizCanvas game = Phone.launch(false);
		Phone.key(48);
		// storageError is set once the title finds no save, which greys the load item.
		Phone.waitUntil("the grey item", () -> game.storageError);
		Phone.key(-6, 53, 53);
		assertEquals(3, game.screenState);
		assertFalse(game.started);
		assertEquals(5, game.lives);
	}
}
