/*
 * Form shown after a failed send. Retry starts a thread that sends only as many messages as are
 * needed to bring the parent's sentCount up to 2. It then stores the same endReason-based payment
 * flag as SmsConfirmForm. Back returns to the confirmation form. The MIDlet and game canvas are
 * always reached through parent.midlet.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsRetryForm extends Form implements CommandListener,
		Runnable {

	private Command retryCommand;

	private Command backCommand;

	MessageConnection connection;

	LifeOneTwoThree midlet = null;

	SmsConfirmForm parent = null;

	public SmsRetryForm(SmsConfirmForm p) {
		super("");
		parent = p;
		midlet = midlet;
		// 父窗口
		Form parent = new Form("错误");
		this.append("发送短信失败，是否重试?");

		/** 组件初始化 **/
		retryCommand = new Command("重试", Command.OK, 1);
		backCommand = new Command("返回", Command.BACK, 1);
		this.addCommand(retryCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	public final void run() {
		try {
			connection = (MessageConnection) Connector
					.open("sms://55501234");
			TextMessage message = (TextMessage) connection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			String destination = "SERVICE_CODE_PLACEHOLDER";
			message.setPayloadText(destination);
			// Each block runs only while fewer than two messages have gone. For example, a count
			// of 1 sends once to reach 2, and the second block is skipped.
			if (parent.sentCount < 2) {
				connection.send(message);
				parent.sentCount++;
				System.out.println("the times33333 is: " + parent.sentCount);
			}
			if (parent.sentCount < 2) {
				connection.send(message);
				parent.sentCount++;
				System.out.println("the times44444 is: " + parent.sentCount);
			}
			connection.close();
			// If the count was already 2 on entry, nothing is sent, but the flag is still stored.
			if (parent.midlet.gameScreen.endReason == 1
					&& parent.sentCount == 2) {
				QuizCanvas.savePaid("FPaid");
			} else if (parent.midlet.gameScreen.endReason == 2
					&& parent.sentCount == 2) {
				QuizCanvas.savePaid("SPaid");
			}
		} catch (Exception ex) {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
			System.out.println("22222222222222");
			// A further failure opens a new retry form on the same parent, so the count carries
			// over from one attempt to the next.
			SmsRetryForm retryForm = new SmsRetryForm(parent);
			parent.midlet.display.setCurrent(retryForm);
			
		}
		finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == retryCommand) {
			/**定义点击重试之后的方法处理**/
			Thread sendThread = new Thread(this);
			sendThread.start();
			Alert waiting = new Alert("Sending...", null, null, AlertType.INFO);
			waiting.setString("短信发送中 ......");
			waiting.setTimeout(5000);
			parent.midlet.display.setCurrent(waiting, parent.midlet.gameScreen);
		} else if (c == backCommand) {
			// Shows the confirmation form again, so its Yes and No commands are available once
			// more.
			parent.midlet.display.setCurrent(parent);
		}

	}
}
