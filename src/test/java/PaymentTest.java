/*
 * Checks the prompt that follows the first quiz answer. When billing refuses, yes leads to retry
 * forms and no to a fresh game, with nothing stored or sent. When billing accepts, yes sends two
 * identical messages, writes record 1 of IsPaid and the quiz goes on.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Job 14: the trial ends at the first quiz; the SMS payment, refused by the billing stand-in or paid. */
public class PaymentTest {

	@Test
	public void unpaidYesEndsOnRetryBackReturnsToThePromptAndNoRestarts() throws Exception {
		QuizCanvas game = Phone.newGame();
		Phone.quiz(1);
		Phone.answer(true);
		Phone.waitUntil("the prompt", () -> Phone.current() instanceof SmsConfirmForm);
		// endReason 1 marks the trial ending at the first quiz.
		assertEquals(1, game.endReason);
		Phone.command("是");
		Phone.waitUntil("the retry form", () -> Phone.current() instanceof SmsRetryForm);
		Displayable retry = Phone.current();
		Phone.command("重试");
		// Each retry builds a new form, so the wait compares identity with the earlier one.
		Phone.waitUntil("another retry form", () -> Phone.current() instanceof SmsRetryForm && Phone.current() != retry);
		Phone.command("返回");
		Phone.waitUntil("the prompt again", () -> Phone.current() instanceof SmsConfirmForm);
		Phone.command("否");
		Phone.waitUntil("a fresh game", () -> Phone.midlet.gameScreen != game && Phone.current() == Phone.midlet.gameScreen);
		assertNull(Phone.record("IsPaid", 1));
		assertTrue(Connection.sent.isEmpty());
	}

	@Test
	public void paidYesSendsTwoMessagesMarksTheStoreAndTheQuizGoesOn() throws Exception {
		Phone.newGame();
		Phone.quiz(1);
		Phone.answer(true);
		Phone.pay();
		// One payment sends exactly two messages.
		assertEquals(2, Connection.sent.size());
		for (Object message : Connection.sent) {
			assertEquals("sms://55501234", ((Connection.TextSms) message).address);
			assertEquals("SERVICE_CODE_PLACEHOLDER", ((Connection.TextSms) message).payloadText);
		}
		assertEquals("FPaid", Phone.record("IsPaid", 1));
		Phone.nextQuestion();
	}
}
