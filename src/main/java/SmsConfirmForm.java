/*
 * Confirmation form that shows the game's end message with Yes and No commands. Yes starts a
 * background thread that sends a text message twice and, once both have gone, stores a payment
 * flag chosen by the canvas's endReason. No tears down the current game and starts a new one. On
 * failure, a SmsRetryForm takes over and shares this form's sentCount, so it can send only the
 * messages still missing.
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

public final class SmsConfirmForm extends Form implements CommandListener,
		Runnable {

	/******************** 组件变量 *********************/
	private Command yesCommand = null;

	private Command noCommand = null;

	MessageConnection connection = null;

	LifeOneTwoThree midlet = null;

	/**
	 * Counts the messages sent so far, here and in any retry form. A payment flag is stored only
	 * when the count is exactly 2.
	 */
	int sentCount = 0;

	/******************** 方法 *********************/
	/** 构造方法 **/
	public SmsConfirmForm(LifeOneTwoThree m) {
		super("");
		midlet = m;
		// 父窗口
		Form parent = new Form("confirmation");
		// Requires midlet.gameScreen to exist already when this form is built.
		append(midlet.gameScreen.endMessage);

		/** 组件初始化 **/
		yesCommand = new Command("是", Command.OK, 1);
		noCommand = new Command("否", Command.CANCEL, 1);
		this.addCommand(yesCommand);
		this.addCommand(noCommand);
		this.setCommandListener(this);
	}

	/**
	 * Stops and releases the current canvas before restartGame replaces it with a new one.
	 */
	private void resetGame() {
		midlet.gameScreen.releaseResources();
		midlet.gameScreen.running = false;
		midlet.gameScreen.active = false;
		midlet.gameScreen.resources = null;
		System.gc();
		midlet.restartGame();
	}

	/** Called when a command action is performed 定义事件方法 **/
	public final void commandAction(Command c, Displayable s) {
		if (c == yesCommand) {
			/**定义点击yes之后的方法处理**/
			Thread sendThread = new Thread(this);
			sendThread.start();
			Alert waiting = new Alert("Sending...", null, null, AlertType.INFO);
			waiting.setString("短信发送中 ......");
			waiting.setTimeout(5000);
			midlet.display.setCurrent(waiting, midlet.gameScreen);
			System.out.println("1111111111111111111111111");
		} else if (c == noCommand) {
			resetGame();
			Alert alert = new Alert("提示", null, null, AlertType.INFO);
			alert.setString("很抱歉！您选择了放弃，您不能继续游戏！");
			alert.setTimeout(4000);
			midlet.display.setCurrent(alert, midlet.gameScreen);
		}
	}

	public final void run() {
		try {
			connection = (MessageConnection) Connector
					.open("sms://55501234");
			TextMessage message = (TextMessage) connection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			String destination = "SERVICE_CODE_PLACEHOLDER";
			message.setPayloadText(destination);
			connection.send(message);
			// If the second send throws, sentCount is left at 1, and the retry form sends just one
			// more message.
			sentCount++;
			connection.send(message);
			sentCount++;
			connection.close();
			// Any endReason other than 1 or 2 stores no flag.
			if (midlet.gameScreen.endReason == 1 && sentCount == 2) {
				QuizCanvas.savePaid("FPaid");
			} else if (midlet.gameScreen.endReason == 2 && sentCount == 2) {
				QuizCanvas.savePaid("SPaid");
			}
		} catch (Exception ex) {
			System.out.println("the exception is:  " + ex);
			// Any failure in opening or sending hands over to a retry form bound to this one.
			SmsRetryForm retryForm = new SmsRetryForm(this);
			midlet.display.setCurrent(retryForm);
		}
		
		finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}
}
