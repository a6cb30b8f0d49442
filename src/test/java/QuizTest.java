/*
 * Checks a quiz on the map: the question and options views, the marks for right and wrong choices,
 * the lives taken for a wrong answer and a timeout, the return to the map after three questions,
 * and how all-right quizzes add a light and make the bonus ready.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 5, the quiz, and the rules of the lights and the bonus. */
public class QuizTest {
	static final int QUESTION = 0xfffbea, OPTIONS = 0xeaf4ff, RIGHT = 0x38a800, WRONG = 0xe02020;

	@Test
	public void quizMarksAnswersTakesLivesForWrongAndTimeoutAndGoesBackAfterThree() throws Exception {
		QuizCanvas game = Phone.newGame();
		Phone.quiz(1);
		assertEquals(QUESTION, Phone.pixel(64, 12));
		Phone.key(54);
		assertFalse(game.questionView);
		assertEquals(OPTIONS, Phone.pixel(64, 12));
		Phone.key(51);
		// Level 1 offers two options, so key 3 is no answer and the question stays shown.
		assertTrue("key 3 answers only from level 2", game.questionShown);
		int answer = Integer.parseInt(game.currentQuiz.currentAnswer());
		int chosen = Phone.answer(false);
		assertFalse(game.questionShown);
		assertEquals(4, game.lives);
		// Option rows lie 16 pixels apart from y 18, so answer 2 is sampled at y 34.
		assertEquals(RIGHT, Phone.pixel(8, 18 + (answer - 1) * 16));
		assertEquals(WRONG, Phone.pixel(8, 18 + (chosen - 1) * 16));
		Phone.pay();
		Phone.nextQuestion();
		// Moving the timer on to 11 ticks lets the question time out, which costs a life and sets
		// feedback state 2.
		game.timerTicks = 11;
		Phone.waitUntil("the timeout", () -> !game.questionShown);
		assertEquals(3, game.lives);
		assertEquals(2, game.feedbackState);
		Phone.nextQuestion();
		Phone.answer(true);
		assertEquals(1, game.feedbackState);
		Phone.key(48);
		assertEquals(1, game.screenState);
		// A quiz with a wrong answer earns no light, so progress stays at 0.
		assertEquals(0, game.progress);
		assertEquals(3, game.lives);
	}

	@Test
	public void allRightGivesALightBelowLevelTimesSixTheBonusAtSixAndTheSecondPrompt() throws Exception {
		QuizCanvas game = Phone.newGame();
		game.progress = 5;
		Phone.quiz(2);
		Phone.answer(true);
		Phone.pay();
		for (int i = 0; i < 2; i++) {
			Phone.nextQuestion();
			Phone.answer(true);
		}
		// 5 lights plus one all-right quiz makes 6, which readies the bonus and brings a second
		// prompt, stored as record 2.
		assertEquals(6, game.progress);
		assertTrue(game.bonusReady);
		Phone.pay();
		assertEquals("SPaid", Phone.record("IsPaid", 2));
		Phone.key(48);
		assertEquals(1, game.screenState);

		// At level 1 the cap is 1×6 = 6 lights, so another all-right quiz adds nothing.
		game.bonusReady = false;
		Phone.quiz(3);
		for (int i = 0; i < 3; i++) {
			Phone.waitUntil("the countdown", () -> game.busy && game.questionShown);
			Phone.answer(true);
			Phone.key(48);
		}
		assertEquals(1, game.screenState);
		assertEquals("level 1 stops at 6 lights", 6, game.progress);
	}
}
