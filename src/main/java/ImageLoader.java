/*
 * Loads the game's PNG images from the application's resources into package-visible fields that
 * other classes read. The constructor loads the main-screen images at once, and each load method
 * fills one more group when it is called. Sprite sheets are cut into equal-sized frames with
 * Image.createImage(image, x, y, w, h, transform). Every loader catches its own exception and only
 * prints it, so after a failure the field stays null or the array is left partly filled, and the
 * caller carries on without knowing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class ImageLoader {
	Image upImage = null;

	Image dodoImage = null;

	Image mapImage = null;

	Image testImage = null;

	Image answerImage = null;
	
	Image answer0Image = null;
	
	Image[] digitImages = null;

	/**
	 * Walk frames indexed by row and step, four rows of four steps, filled by loadPlayer.
	 */
	Image[][] playerImages = null;

	Image[] bigPlayerImages = null;
	
	Image[] teacherImages = null;

	Image diceFormImage = null;

	Image[] diceImages = null;

	Image[] lightImages = null;
	
	Image[] wordImages = null;

	Image[] resultImages = null;

	Image berImage = null;

	Image bberImage = null;

	Image rjImage,
	ljImage; 

	/**
	 * 构造函数
	 *  加载与主界面相关的图片
	 */
	public ImageLoader() {
		// All loads share one try block, so the first missing file stops the rest and those fields
		// stay null.
		try {
			mapImage = Image.createImage("/image/map.png");
			System.out.println("地图加载成功!");
			lightImages = new Image[3];
			lightImages[0] = Image.createImage("/image/Light0.png");
			lightImages[1] = Image.createImage("/image/Light1.png");
			lightImages[2] = Image.createImage("/image/Light2.png");
			resultImages = new Image[2];
			resultImages[0] = Image.createImage("/image/right.png");
			resultImages[1] = Image.createImage("/image/wrong.png");
			diceFormImage = Image.createImage("/image/diceform.png");
			berImage = Image.createImage("/image/ber.png");
			bberImage = Image.createImage("/image/bber.png");
			rjImage = Image.createImage("/image/rj.png");
			ljImage = Image.createImage("/image/lj.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 加载数字图片 ***** */
	public final void loadDigits() {
		Image reserve = null;
		try {
			reserve = Image.createImage("/image/index.png");
			digitImages = new Image[10];
			for (int i = 0; i < 10; i++) {
				// Each digit is a 10x11 tile laid side by side across index.png, so digit 3 is cut
				// from x = 30.
				digitImages[i] = Image.createImage(reserve, i * 10, 0, 10, 11,
						Sprite.TRANS_NONE);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/** 加载 upup 图片 ***** */
	public final void loadUpImage() {
		try {
			upImage = Image.createImage("/image/upup.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void loadTestImage() {
		try {
			testImage = Image.createImage("/image/test.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 加载 dodo 图片 ***** */
	public final void loadDodoImage() {
		try {
			dodoImage = Image.createImage("/image/dodo.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 加载骰子图片 ***** */
	public final void loadDice() {
		Image reserve = null;
		try {
			reserve = Image.createImage("/image/dice.png"); // 创建骰子图片
			diceImages = new Image[8];
			// The sheet holds eight 16x16 faces in one row, so diceImages[5] starts at x = 80.
			for (int i = 0; i < 8; i++) {
				diceImages[i] = Image.createImage(reserve, i * 16, 0, 16, 16,
						Sprite.TRANS_NONE);
			}
			System.out.println("骰子加载成功");
		} catch (Exception e) {
			System.out.println("骰子加载错误!\n" + e);
		}
	}

	/** 加载老师图片，参数为图中的行号（从1开始） ***** */
	public final void loadTeacher(int row) {
		Image reserve = null;
		try {
			reserve = Image.createImage("/image/teacher.png");
			teacherImages = new Image[3];
			for (int ii = 0; ii < 3; ii++) {
				// The row argument counts from 1, so row 2 reads from y = 32. Row 0 gives a
				// negative y, which createImage rejects, and the exception is caught with
				// teacherImages still holding nulls.
				teacherImages[ii] = Image.createImage(reserve, ii * 32,
						(row - 1) * 32, 32, 32, Sprite.TRANS_NONE);
			}
			System.out.println("老师图片加载成功");
		} catch (Exception e) {
			System.out.println("老师图片加载错误!\n" + e);
		}
		// Drops the local reference to the full sheet before asking for garbage collection.
		reserve = null;
		System.gc();
	}

	/** 加载大人物图片 **** */
	public final void loadBigPlayer() {
		Image reserve = null;
		try {
			/** 加载大角色图片 * */
			reserve = Image.createImage("/image/Bplayer.png");
			bigPlayerImages = new Image[3];
			for (int ii = 0; ii < 3; ii++) {
				bigPlayerImages[ii] = Image.createImage(reserve, ii * 32, 0,
						32, 32, Sprite.TRANS_NONE);
			}
			System.out.println("角色加载成功! bin go");
		} catch (Exception e) {
			System.out.println("玩家图片加载错误!\n" + e);
		}
		reserve = null;
		System.gc();
	}

	/** 加载小人物图片 ***** */
	public final void loadPlayer() {
		Image reserve = null;
		try {
			/** 加载玩家图片* */
			Image[] frames = new Image[12];
			reserve = Image.createImage("/image/player.png");
			for (int ii = 0; ii < 12; ii++) {
				// The sheet has three columns of 16x32 frames, taken row by row. For example, ii =
				// 7 gives column 1 and row 2, so x = 16 and y = 64.
				frames[ii] = Image.createImage(reserve, (ii % 3) * 16, (ii / 3)
						* 32, 16, 32, Sprite.TRANS_NONE);
			}
			// In each row, step 0 and step 2 both use the row's first frame, so cycling 0..3 plays
			// frame A, B, A, C as a walk.
			playerImages = new Image[4][4];
			playerImages[0][0] = frames[0];
			playerImages[0][1] = frames[1];
			playerImages[0][2] = frames[0];
			playerImages[0][3] = frames[2];
			playerImages[1][0] = frames[3];
			playerImages[1][1] = frames[4];
			playerImages[1][2] = frames[3];
			playerImages[1][3] = frames[5];
			playerImages[2][0] = frames[6];
			playerImages[2][1] = frames[7];
			playerImages[2][2] = frames[6];
			playerImages[2][3] = frames[8];
			playerImages[3][0] = frames[9];
			playerImages[3][1] = frames[10];
			playerImages[3][2] = frames[9];
			playerImages[3][3] = frames[11];
			// Clearing the temporary array leaves the frames reachable through playerImages.
			for (int ii = 0; ii < frames.length; ii++) {
				frames[ii] = null;
			}
			System.gc();
			System.out.println("角色加载成功!");
		} catch (Exception e) {
			System.out.println("玩家图片加载错误!\n" + e);
		}
		reserve = null;
		System.gc();
	}

	// 加载回答框
	public final void loadAnswer() {
		try {
			answerImage = Image.createImage("/image/answer.png");
			answer0Image = Image.createImage("/image/answer0.png");
			System.out.println("显示边框!");
		} catch (Exception e) {
			System.out.println("加载边框错误\n" + e);
		}
	}
	
	public final void loadWords() {
		try {
			wordImages = new Image[9];
			// Reads /image/word/0.png to 8.png in order. If one is missing, it and every later
			// entry stay null.
			for (int i = 0; i < 9; i++)
				wordImages[i] = Image.createImage("/image/word/" + i + ".png");
			System.out.println("文字加载成功");
		} catch (Exception e) {
			System.out.println("Word error!!\n" + e);
		}
	}
}
