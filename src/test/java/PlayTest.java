/*
 * Exercises the map: the story cover and the new-game confirmation, a dice roll and the walk node
 * by node, the roll target wrapping past the last node or held at the exam, the life node's cap of
 * nine, pausing with the star key, and the menu opened over the map.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 3, 4, 8 and 9 on the map, and the rules of the walk and the life node. */
public class PlayTest {
	static final int MAP = 0x93c47d, MENU_BOX = 14742782, PAUSE_BAND = 4515580;

	@Test
	public void newGameShowsTheCoverThenTheMapAndOnceStartedAsksFirst() throws Exception {
		QuizCanvas game = Phone.launch(false);
		Phone.key(48, 53);
		assertTrue(game.showHelp);
		// The cover is drawn over the screen, so this sample must be black before key 0 reveals
		// the map.
		assertEquals(0, Phone.pixel(64, 150));
		Phone.key(48);
		Phone.waitUntil("the map", () -> Phone.pixel(64, 80) == MAP);
		assertEquals(5, game.lives);
		game.progress = 4;
		// With progress at 4 the new-game choice opens a yes/no box instead of restarting at once.
		Phone.key(-22, 53);
		assertEquals(1, game.menuState);
		Phone.waitUntil("the yes/no box", () -> Phone.pixel(100, 110) == MENU_BOX);
		// The box sits low on the screen, so a sample higher up must not show its colour.
		assertNotEquals(MENU_BOX, Phone.pixel(100, 60));
		Phone.key(-6, 53);
		assertEquals(0, game.menuState);
		// Key -6 then key 5 closes the box and keeps the progress, and two presses of key 5 then
		// confirm and reset it to 0.
		assertEquals(4, game.progress);
		Phone.key(53, 53);
		assertEquals(0, game.progress);
		assertEquals(1, game.screenState);
	}

	@Test
	public void rollSettlesOnAFaceAndWalksNodeByNodeToAQuiz() throws Exception {
		QuizCanvas game = Phone.newGame();
		Phone.key(53);
		assertTrue(game.diceAnimating);
		Phone.waitUntil("the dice", () -> !game.diceAnimating);
		assertTrue(game.diceValue >= 1 && game.diceValue <= 6);
		// The face rests on frame diceValue-1, so a roll of 4 shows frame 3, and the target is the
		// roll counted from node 0.
		assertEquals(game.diceValue - 1, game.diceFrame);
		assertEquals(game.diceValue, game.targetStage);
		List<Integer> walked = new ArrayList<>();
		Phone.waitUntil("the quiz", () -> {
			// Records each new stageIndex seen while polling, so the list must read 0, 1, 2 and
			// onward with no gap, ending on the target.
			if (walked.isEmpty() || walked.get(walked.size() - 1) != game.stageIndex)
				walked.add(game.stageIndex);
			return game.screenState == 2 && game.currentQuiz != null;
		});
		for (int i = 0; i < walked.size(); i++)
			assertEquals(i, (int) walked.get(i));
		assertEquals(game.targetStage, game.stageIndex);
		assertEquals(QuizData.pathSteps[game.targetStage][0] * 16, game.playerX);
		assertEquals(QuizData.pathSteps[game.targetStage][1] * 16, game.playerY);
	}

	@Test
	public void diceTargetWrapsPastTheLastNodeButIsHeldAtTheExamWithABonus() throws Exception {
		// nextInt fixed at 2 gives the same roll every time. From node 27 that roll passes node 29
		// and wraps to 0, but with 6 lights and a bonus ready it stops at 29, the exam.
		Random three = new Random() {
			public int nextInt() {
				return 2;
			}
		};
		QuizCanvas game = Phone.newGame();
		QuizData.random = three;
		Phone.standOn(27);
		Phone.key(53);
		assertEquals(0, game.targetStage);
		Phone.waitUntil("the walk", () -> game.stageIndex == 0 && game.screenState == 2);
		// Positions are grid steps times 16 pixels, so the y coordinate must be node 0's row.
		assertEquals(QuizData.pathSteps[0][1] * 16, game.playerY);

		QuizCanvas next = Phone.newGame();
		QuizData.random = three;
		next.progress = 6;
		next.bonusReady = true;
		Phone.standOn(27);
		Phone.key(53);
		assertEquals(29, next.targetStage);
		Phone.waitUntil("the exam", () -> next.screenState == 2 && next.examMode);
		assertEquals(2, next.level);
	}

	@Test
	public void lifeNodeGivesOneLifeUpToNine() throws Exception {
		QuizCanvas game = Phone.newGame();
		// From 8 the life node gives 9, and a second landing at 9 leaves it at 9.
		game.lives = 8;
		Phone.landOn(7);
		Phone.waitUntil("the life", () -> game.lifeGiven);
		assertEquals(9, game.lives);
		assertFalse(game.diceRolling);
		// the life is given once a landing; the next roll clears lifeGiven
		game.lifeGiven = false;
		Phone.key(48);
		Phone.waitUntil("the second life", () -> game.lifeGiven);
		assertEquals(9, game.lives);
	}

	@Test
	public void starPausesTheGameTheMusicAndTheDiceAndPauseAppPausesToo() throws Exception {
		QuizCanvas game = Phone.launch(false);
		Phone.waitUntil("the music", () -> game.soundPlayer.player != null);
		Phone.key(42);
		assertTrue(game.paused);
		assertEquals(PAUSE_BAND, Phone.pixel(2, 80));
		// Star stops the music player, which leaves it PREFETCHED, and a second star starts it
		// again.
		assertEquals(Player.PREFETCHED, game.soundPlayer.player.getState());
		Phone.key(42);
		assertFalse(game.paused);
		assertEquals(Player.STARTED, game.soundPlayer.player.getState());
		Phone.key(53, 48, 42, 53);
		// While star has the game paused, key 5 must not start a roll.
		assertFalse(game.diceRolling);
		Phone.key(42);
		// pauseApp from the platform pauses the canvas as well, just as star does.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(game.paused);
	}

	@Test
	public void rightSoftKeyOpensTheMenuOnTheMapAndTheLeftGoesBack() throws Exception {
		QuizCanvas game = Phone.newGame();
		Phone.key(-22);
		assertEquals(3, game.screenState);
		Phone.waitUntil("the menu", () -> Phone.pixel(105, 120) == MENU_BOX);
		Phone.key(-21);
		assertEquals(1, game.screenState);
		Phone.waitUntil("the map", () -> Phone.pixel(105, 120) == MAP);
	}
}
