/*
 * Checks that lives never drop below zero. A wrong answer takes the last life, and after a paid
 * retry another wrong answer still leaves zero without a loss. The game is lost only once the quiz
 * ends, after which the loss screen gives way to a new title canvas.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: with no lives left the game is lost, then a fresh title. */
public class EndTest {
	static final int LOST = 0x999999;

	@Test
	public void noLivesLeftLosesNeverGoesBelowZeroAndEndsOnAFreshTitle() throws Exception {
		QuizCanvas game = Phone.newGame();
		game.lives = 1;
		Phone.quiz(1);
		Phone.answer(false);
		assertEquals(0, game.lives);
		Phone.pay();
		Phone.nextQuestion();
		Phone.answer(false);
		assertEquals(0, game.lives);
		assertFalse(game.lost);
		Phone.nextQuestion();
		Phone.answer(true);
		// Dismissing the third mark ends the quiz, and only then is lost set.
		Phone.key(48);
		assertTrue(game.lost);
		Phone.waitUntil("the loss", () -> Phone.pixel(64, 80) == LOST);
		Phone.waitUntil("a fresh title", () -> Phone.midlet.gameScreen != game && Phone.current() == Phone.midlet.gameScreen);
		assertTrue(Phone.midlet.gameScreen.skipFirstKey);
		assertEquals(3, Phone.midlet.gameScreen.screenState);
	}
}
