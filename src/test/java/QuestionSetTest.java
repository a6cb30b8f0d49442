/*
 * For every category 1 to 4 and level 1 to 3, checks that five successive questions each differ
 * from the one before, each has level+1 options, and each has an answer number among them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The questions: each category and level moves through questions of level+1 options. */
public class QuestionSetTest {

	@Test
	public void everyCategoryAndLevelGivesLevelPlusOneOptionsWithTheAnswerAmongThem() {
		for (int category = 1; category <= 4; category++)
			for (int level = 1; level <= 3; level++) {
				QuestionSet quiz = new QuestionSet(false, category, level);
				String previous = null;
				for (int i = 0; i < 5; i++) {
					quiz.refresh();
					assertNotEquals(previous, quiz.questionText());
					previous = quiz.questionText();
					assertEquals(level + 1, quiz.optionsText().length);
					int answer = Integer.parseInt(quiz.currentAnswer());
					assertTrue(answer >= 1 && answer <= level + 1);
				}
			}
	}
}
