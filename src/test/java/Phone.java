import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;
import org.microemu.util.MemoryRecordStoreManager;

/** The phone as the tests hold it: the MIDlet as the emulator runs it, its keys, screen and stores. */
final class Phone {
	static LifeOneTwoThree midlet;

	static long splashShownAt;

	/** Starts the MIDlet afresh in the headless emulator and waits for its title screen. */
	static QuizCanvas launch(boolean keepStores) throws Exception {
		org.microemu.cldc.sms.Connection.paid = false;
		org.microemu.cldc.sms.Connection.sent.removeAllElements();
		// A fresh process starts with QuizData as it is written.
		QuizData.menuItems[2] = "聲音：開";
		QuizData.random = new java.util.Random();
		if (MIDletBridge.getMicroEmulator() == null) {
			Headless.main(new String[] {"--appclassloader", "system", "LifeOneTwoThree"});
		} else {
			// The old game's thread leaves its loops and stops drawing.
			if (midlet != null && midlet.gameScreen != null) {
				midlet.gameScreen.active = false;
				midlet.gameScreen.questionShown = false;
				midlet.gameScreen.running = false;
			}
			Common emulator = (Common) MIDletBridge.getMicroEmulator();
			if (!keepStores)
				emulator.setRecordStoreManager(new MemoryRecordStoreManager());
			emulator.initMIDlet(true);
		}
		midlet = (LifeOneTwoThree) MIDletBridge.getCurrentMIDlet();
		waitUntil("the splash", () -> current() instanceof SplashCanvas);
		splashShownAt = System.currentTimeMillis();
		waitUntil("the title", () -> current() == midlet.gameScreen && midlet.gameScreen != null);
		return midlet.gameScreen;
	}

	/** A fresh launch, past the title and the story cover, on the map. */
	static QuizCanvas newGame() throws Exception {
		return newGame(false);
	}

	/** A launch, past the title and the story cover, on the map; the stores stay when asked. */
	static QuizCanvas newGame(boolean keepStores) throws Exception {
		QuizCanvas game = launch(keepStores);
		key(48, 53, 48);
		waitUntil("the map", () -> game.screenState == 1 && !game.showHelp);
		return game;
	}

	/** Puts the player on a node of the map, as if a walk had ended there. */
	static void standOn(int node) {
		QuizCanvas game = midlet.gameScreen;
		game.playerX = QuizData.pathSteps[node][0] * 16;
		game.playerY = QuizData.pathSteps[node][1] * 16;
		game.stageIndex = game.targetStage = node;
	}

	/** Sets the player down on a node at the end of a walk; the landing follows. */
	static void landOn(int node) {
		standOn(node);
		midlet.gameScreen.diceRolling = true;
		midlet.gameScreen.movePending = true;
	}

	/** Lands on a quiz or exam node and waits until its first question counts down. */
	static QuizCanvas quiz(int node) throws Exception {
		QuizCanvas game = midlet.gameScreen;
		landOn(node);
		waitUntil("the question", () -> game.screenState == 2 && game.currentQuiz != null && game.busy);
		return game;
	}

	/** Answers the question shown, right or wrong; returns the option chosen. */
	static int answer(boolean right) throws Exception {
		QuizCanvas game = midlet.gameScreen;
		int answer = Integer.parseInt(game.currentQuiz.currentAnswer());
		int choice = right ? answer : answer % (game.level + 1) + 1;
		key(48 + choice);
		// a player reads the mark while the countdown notices the answer
		waitUntil("the feedback", () -> !game.busy);
		return choice;
	}

	/** Dismisses the mark and waits until the next question counts down. */
	static void nextQuestion() throws Exception {
		QuizCanvas game = midlet.gameScreen;
		key(48);
		waitUntil("the next question", () -> game.busy && game.questionShown);
	}

	/** Pays at the SMS prompt through the billing stand-in, set to paid, and goes back to the game. */
	static void pay() throws Exception {
		waitUntil("the SMS prompt", () -> current() instanceof SmsConfirmForm);
		int sent = org.microemu.cldc.sms.Connection.sent.size();
		org.microemu.cldc.sms.Connection.paid = true;
		command("是");
		waitUntil("both messages", () -> org.microemu.cldc.sms.Connection.sent.size() == sent + 2);
		command("OK");
		waitUntil("the game", () -> current() == midlet.gameScreen);
	}

	/** The record of a store as the game writes it, or null when there is none. */
	static String record(String store, int id) throws Exception {
		try {
			RecordStore records = RecordStore.openRecordStore(store, false);
			byte[] data = records.getRecord(id);
			records.closeRecordStore();
			return new java.io.DataInputStream(new java.io.ByteArrayInputStream(data)).readUTF();
		} catch (javax.microedition.rms.RecordStoreException e) {
			return null;
		}
	}

	static Displayable current() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	/** Presses keys one by one, each handled and painted before the next. */
	static void key(int... codes) throws Exception {
		for (int code : codes) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
			settle();
		}
	}

	/** Chooses the command with this label on the screen shown, as its soft key does. */
	static void command(String label) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		Displayable shown = display.getCurrent();
		Vector commands = display.getCurrentUI().getCommandsUI();
		for (Object command : commands)
			if (((CommandUI) command).getCommand().getLabel().equals(label)) {
				midlet.display.callSerially(() -> display.commandAction(((CommandUI) command).getCommand(), shown));
				settle();
				return;
			}
		throw new AssertionError("no command " + label + " on " + shown);
	}

	/** Waits until the events queued so far, and the paints they asked for, have run. */
	static void settle() throws Exception {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			midlet.display.callSerially(done::countDown);
			done.await(5, TimeUnit.SECONDS);
		}
	}

	static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** The colour the phone's screen shows at x, y. */
	static int pixel(int x, int y) throws Exception {
		settle();
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		return ((BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage()).getRGB(x, y) & 0xffffff;
	}
}
