/*
 * Lands on the exam node with a bonus ready, answers its eight questions and checks the
 * per-category scores. It also checks that a pass raises the level and clears the bonus, a fail
 * takes back six lights, and a pass at eighteen lights wins.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 6, the exam, and its rules: a fail takes back 6 lights, a pass at 18 wins. */
public class ExamTest {
	static final int SCORE_SHEET = 0xfff8e7, WIN = 0xffe599;

	/** Lands on the exam node with a bonus pending and answers its eight questions. */
	static QuizCanvas exam(int progress, int level, boolean pass) throws Exception {
		QuizCanvas game = Phone.newGame();
		game.progress = progress;
		game.level = level;
		game.bonusReady = true;
		Phone.quiz(29);
		for (int q = 0; q < 8; q++) {
			Phone.waitUntil("the question", () -> game.busy && game.questionShown);
			// Question q belongs to category q/2+1, two per category from 1 to 4. A fresh exam
			// bank is refreshed once for the first of each pair and twice for the second, so its
			// text must match what the game shows.
			QuestionSet pair = new QuestionSet(true, q / 2 + 1, game.level);
			for (int i = 0; i <= q % 2; i++)
				pair.refresh();
			assertEquals(pair.questionText(), game.currentQuiz.questionText());
			// A pass answers the first six right, giving scores 2,2,2,0, and a fail answers four,
			// giving 2,2,0,0.
			Phone.answer(pass ? q < 6 : q < 4);
			Phone.key(48);
		}
		return game;
	}

	@Test
	public void examAsksTwoOfEachCategoryShowsTheScoresAndAPassRaisesTheLevel() throws Exception {
		QuizCanvas game = exam(6, 1, true);
		assertEquals(4, game.screenState);
		assertArrayEquals(new int[] {2, 2, 2, 0}, game.categoryScores);
		assertEquals(SCORE_SHEET, Phone.pixel(120, 150));
		Phone.key(48);
		assertEquals(2, game.level);
		assertEquals(6, game.progress);
		assertFalse(game.bonusReady);
		assertEquals(1, game.screenState);
	}

	@Test
	public void aFailedExamTakesBackSixLights() throws Exception {
		QuizCanvas game = exam(12, 2, false);
		assertArrayEquals(new int[] {2, 2, 0, 0}, game.categoryScores);
		Phone.key(48);
		// Twelve lights less six leaves 6, while the level stays at 2.
		assertEquals(6, game.progress);
		assertEquals(2, game.level);
		assertEquals(1, game.screenState);
	}

	@Test
	public void aPassAtEighteenLightsWinsThenAFreshTitle() throws Exception {
		QuizCanvas game = exam(18, 3, true);
		assertTrue(game.won);
		Phone.waitUntil("the win", () -> Phone.pixel(64, 80) == WIN);
		Phone.waitUntil("a fresh title", () -> Phone.midlet.gameScreen != game && Phone.current() == Phone.midlet.gameScreen);
		assertTrue(Phone.midlet.gameScreen.skipFirstKey);
	}
}
