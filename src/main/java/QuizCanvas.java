/*
 * Runs a board-and-quiz game on a 128×160 canvas. run() holds a sleeping game loop that animates
 * dice rolls, walks the player along QuizData.pathSteps, fires square events and times questions.
 * keyPressed changes the same fields from the UI side, and paint() draws whichever screen
 * screenState selects into an off-screen buffer shifted by a camera. The two sides share many
 * plain fields and use no locking. Lives, progress, square, level and the bonus flag are saved to
 * the RMS store "SAV". Two markers in the store "IsPaid" are read on every loop pass to decide
 * when to show an SMS confirmation form. loadImages must run before the map or a question is
 * drawn, because resources stays null until then.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that run(), which blocks in Thread.sleep calls, can run apart from the UI
 * callbacks paint and keyPressed that read and write the same fields.
 */
final class QuizCanvas extends Canvas implements Runnable {
    // 主循环控制标志
    boolean inputLocked;
    /**
     * Gates the map loop in run(). showNotify and hideNotify set and clear it, and any key on the
     * map sets it again, which resumes walking after a life square.
     */
    boolean active;
    /**
     * When set, paint draws wordImages[bubbleFrame] straight onto the screen, not the buffer,
     * centred at half of bubbleHeight, so the bubble is not moved by the camera.
     */
    boolean showBubble;
    /**
     * Set once run() has left its main loop, so paint then draws the win or loss image over the
     * map.
     */
    boolean stopping;
    /**
     * Condition of run()'s main loop. It is cleared on a win, on the loss of the last life and on
     * save-and-exit.
     */
    boolean running;
    /**
     * False until the game leaves the title menu. While it is false, drawMenu draws the title
     * picture and key -21 can move the menu cursor; once true, the map is drawn behind menus and
     * the top and bottom bars appear.
     */
    boolean started;
    /**
     * Set by a roll and cleared on arrival, so map keys are ignored while the dice spin and the
     * player walks.
     */
    boolean diceRolling;
    /**
     * Set when the dice animation ends. run() walks toward targetStage while it is set and handles
     * the square's event on arrival.
     */
    boolean movePending;
    /**
     * While set, run() alternates the spin frames and paint draws the dice over the map.
     */
    boolean diceAnimating;
    boolean paused;
    /**
     * Set when progress reaches 6, 12 or 18. It lets the next category-0 square start an exam,
     * makes drawProgress blink the exam light and lets a roll stop at square 29.
     */
    boolean bonusReady;
    /**
     * True while a question waits for an answer, false while the result is shown; the next key
     * turns it back to true.
     */
    boolean questionShown;
    /**
     * run() sets it before the question timer and clears it afterwards. paint only prepares a new
     * question set while it is false.
     */
    boolean busy;
    /**
     * Set by drawMenu when the "SAV" store cannot be opened. The load confirmation then does
     * nothing and the load item is drawn grey.
     */
    boolean storageError;
    boolean won;
    boolean lost;
    /**
     * True on arrival at a question square, so the first paint of the question screen builds the
     * QuestionSet once.
     */
    boolean firstTurn;
    /**
     * While set, paint covers the screen with QuizData.storyLines. The next key only clears it.
     */
    boolean showHelp;
    /**
     * Stops a life square from adding more than one life per roll.
     */
    boolean lifeGiven;
    /**
     * While set, paint skips every per-screen drawing branch, and the next key only clears it.
     */
    boolean skipFirstKey;
    /**
     * True shows the question text with the teacher portrait, false shows the options with the
     * player portrait. Key 6 toggles it.
     */
    boolean questionView;
    /**
     * Set by key 6 so that toggling the view is not graded and paint skips question setup once.
     * paint clears it after drawing.
     */
    boolean keyConsumed;

    // 关卡/场景状态
    int level;
    /**
     * 1 map, 2 question, 3 menu, 4 exam score card. saveProgress writes 0 into it before saving.
     */
    int screenState;
    int menuCursor;
    int menuState;
    /**
     * Index into QuizData.pathSteps of the player's current square. The walk advances it by one
     * for every 8 steps of 2 px.
     */
    int stageIndex;
    /**
     * Square index the current roll ends on, computed in keyPressed from stageIndex plus the dice
     * value.
     */
    int targetStage;
    /**
     * True between an exam square and the score card. In this mode, wrong answers cost no life and
     * correct answers go to categoryScores.
     */
    boolean examMode;

    // 题目与得分
    int questionNo;
    /**
     * Number of questions in a normal quiz (level + 2). An exam sets it to 8.
     */
    int questionLimit;
    /**
     * Answers given in the current quiz. It is compared with questionLimit to end the quiz and
     * reset by resetQuestion.
     */
    int answeredCount;
    int correctCount;
    int wrongCount;
    QuestionSet currentQuiz;
    /**
     * Pending answer mark for paint: [0] is 1 for a correct answer or timeout and 2 for a wrong
     * answer, [1] is the correct option, [2] is the chosen one.
     */
    int[] answerResult;
    /**
     * Correct exam answers per category, each out of 2. The four totals are summed for the pass
     * test on the score card.
     */
    int[] categoryScores;

    // 倒计时
    int timerTicks;

    // 玩家角色/进度
    int lives;
    /**
     * Lights earned, from 0 to 18. Every 6 lights an exam opens, and a failed exam takes 6 away.
     */
    int progress;
    /**
     * Dice result, from 1 to 6, chosen in keyPressed and shown by run() after the spin.
     */
    int diceValue;
    /**
     * Index into diceImages. Values 6 and 7 alternate during the spin, and diceValue - 1 is shown
     * after it.
     */
    int diceFrame;
    /**
     * 0 neutral, 1 after a correct answer, 2 after a wrong one or a timeout. It indexes
     * teacherImages and bigPlayerImages, and drawQuestion resets it to 0.
     */
    int feedbackState;
    /**
     * Walk animation frame, cycled 0 to 3 on every step.
     */
    int walkFrame;

    // 动画帧
    int animFrame;
    int bubbleFrame;
    /**
     * Grows by 15 px per 100 ms up to screenHeight. The bubble centre is at half of it, so the
     * bubble slides down to the middle of the screen.
     */
    int bubbleHeight;

    // UI 输入
    int menuScroll;
    /**
     * Correct answers in the current normal quiz. It is compared with level + 2 to award a light.
     */
    int rightInQuiz;

    // 付费提示文本
    String endMessage;
    /**
     * 1 for the first payment prompt, 2 for the second.
     */
    int endReason;

    // 付费检查计数
    int streakCounter;
    /**
     * Counts normal quizzes started. run() shows the first prompt when it equals 1, and then bumps
     * it to 2.
     */
    int examCount;

    // 画布尺寸
    int screenWidth;
    int screenHeight;

    // 摄像机偏移
    int cameraX;
    int cameraY;

    // 双缓冲资源
    Image backBuffer;
    Graphics backGraphics;

    // 主程序引用与资源
    LifeOneTwoThree owner;
    ImageLoader resources;
    Image background;
    SoundPlayer soundPlayer;

    // 玩家位置（像素）
    int playerX;
    int playerY;

    // 初始化主要状态：重置关卡、角色、UI 等
    private void resetGame() {
        cameraX = 0;
        cameraY = 0;
        storageError = false;
        screenState = 3; // 菜单
        skipFirstKey = true;
        started = false;
        diceRolling = false;
        showBubble = false;
        firstTurn = true;
        diceAnimating = false;
        busy = false;
        questionShown = true; // 题目是否在显示
        examMode = false;
        targetStage = 0;
        bubbleFrame = 0;
        questionNo = 0;
        menuState = 0;
        animFrame = 0;
        progress = 0;
        stageIndex = 0;
        // A fresh array, so an answer mark from a previous game is not drawn again.
        answerResult = new int[3];
        lives = 5;
        level = 1;
        menuCursor = 0;
        // Must follow the level assignment: 1 + 2 = 3 questions per quiz at the start.
        questionLimit = level + 2;
        paused = false;
        // Starts the help text one pixel above the top of the box.
        menuScroll = -1;
        categoryScores = new int[4];
        // 第一次进入时放到起点位置
        playerX = QuizData.pathSteps[stageIndex][0] * 16;
        playerY = QuizData.pathSteps[stageIndex][1] * 16;
        keyConsumed = false;
        questionView = true;
        bonusReady = false;
        showHelp = false;
        lifeGiven = false;
        running = true;
        active = true;
        inputLocked = false;
        stopping = false;
        won = false;
        lost = false;
        // The sound flag is rebuilt from the menu label, which keyPressed rewrites when sound is
        // toggled, so the setting survives a reset.
        soundPlayer.soundOn = QuizData.menuItems[2].equals("聲音：開");
        System.out.println("初始");
        try {
            // If loading fails, the error is printed and background keeps its previous value.
            background = Image.createImage("/image/main.png");
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    // 构造：初始化画布尺寸、音频、首次游戏状态
    public QuizCanvas(LifeOneTwoThree owner) {
        setFullScreenMode(true); // 全屏绘制
        System.out.println("沟槽");
        // 初始化音频播放器
        soundPlayer = new SoundPlayer();
        resetGame();
        this.owner = owner; // 记录主程序引用，用于退出/重启
        screenHeight = 160;
        screenWidth = 128;
        // 创建双缓冲（比屏幕稍大，考虑摄像机剪裁）
        backBuffer = Image.createImage(176, 192);
        backGraphics = backBuffer.getGraphics();
        backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)); // 默认字体
        // Draws the title picture into the buffer once, 8 px up, so the buffer already holds it
        // before the first paint.
        backGraphics.drawImage(background, 0, -8, Graphics.TOP | Graphics.LEFT); // 预绘制
        System.gc(); // 提示垃圾回收
    };

    // 屏幕立即绘制：根据状态调用不同渲染分支
    protected final void paint(Graphics g) {
        // 清屏
        g.fillRect(0, 0, 128, 160);
        // cameraX is playerX / 3, 0 below 5 and 50 above 45. For example, playerX 96 gives 32, and
        // playerX 150 gives 50.
        if (playerX / 3 > 45) { // 限制相机位置
            cameraX = 50;
        } else if (playerX / 3 < 5) {
            cameraX = 0;
        } else {
            cameraX = playerX / 3;
        }
        // cameraY follows playerY / 2 the same way, with 0 below 5 and 70 above 60. For example,
        // playerY 100 gives 50.
        if (playerY / 2 > 60) {
            cameraY = 70;
        } else if (playerY / 2 < 5) {
            cameraY = 0;
        } else {
            cameraY = playerY / 2;
        }
        try {
            if (!skipFirstKey) {
                switch (screenState) {
                    case 3: // 菜单
                        switch (menuState) {
                            case 0: // 主菜单
                                drawMenu(QuizData.menuItems);
                                break;
                            case 1: // 新游戏确认
                            case 2: // 读取进度确认
                            case 3: // 存档退出确认
                                drawMenu(QuizData.buttonLabels);
                                break;
                            case 4: // 帮助
                                drawOptions();
                                break;
                        }
                        break;
                    case 2: // 答题中
                        // Column 3 of a path entry is the square's question category. A -1 square
                        // has no question, so the else branch sends the game back to the map.
                        if (QuizData.pathSteps[stageIndex][3] != -1) {
                            if (questionShown) {
                                // New questions are only set up while run() is outside its timer
                                // section and the last key was not key 6.
                                if (!busy && !keyConsumed) {
                                    if (firstTurn) {
                                        if (examMode) {
                                            System.out.println("开始考试");
                                            // 换老师形象
                                            resources.loadTeacher(questionNo / 2 + 1);
                                            startExam();
                                        } else {
                                            // On arrival targetStage equals stageIndex, so this is
                                            // the current square's category.
                                            resources.loadTeacher(QuizData.pathSteps[targetStage][3]);
                                            startQuiz();
                                            examCount++;
                                        }
                                        // rightInQuiz is reset only here, at the start of each
                                        // quiz; a wrong answer does not clear it.
                                        rightInQuiz = 0;
                                        firstTurn = false;
                                    }
                                    // In an exam, each even questionNo starts a new category set.
                                    // At questionNo 0 this builds it a second time in the same
                                    // paint.
                                    if ((questionNo % 2) == 0 && examMode)
                                        startExam();
                                    // The set is refreshed before the first answer of a quiz and
                                    // at the start of each exam category. After that, answers
                                    // trigger the refresh.
                                    if (answeredCount == 0 || (examMode && questionNo % 2 == 0))
                                        currentQuiz.refresh();
                                }
                                // 绘制题目/选项
                                drawQuestion(backGraphics);
                                // Cleared so that the next paint after key 6 does its normal setup
                                // again.
                                keyConsumed = false;
                            }
                            // 倒计时条
                            if (questionShown && (!paused)) {
                                for (int slot = 0; slot < 10; slot++) {
                                    backGraphics.setColor(65280); // 绿色底
                                    backGraphics.fillRect(6 + (12 * slot) + cameraX - 5, 4 + cameraY - 16, 8, 5);
                                    backGraphics.setColor(16777215); // 白框
                                    backGraphics.drawRect(6 + (12 * slot) + cameraX - 5, 4 + cameraY - 16, 8, 5);
                                }
                                for (int slot = 0; slot < timerTicks - 1; slot++) {
                                    backGraphics.setColor(16711680); // 红色前景
                                    backGraphics.fillRect(6 + (12 * slot) + cameraX - 5, 4 + cameraY - 16, 8, 5);
                                    backGraphics.setColor(16777215);
                                    backGraphics.drawRect(6 + (12 * slot) + cameraX - 5, 4 + cameraY - 16, 8, 5);
                                }
                            }
                            if (questionView) {
                                this.backGraphics.drawImage(this.resources.teacherImages[this.feedbackState], 94 + this.cameraX - 6, 94 + this.cameraY - 17,
                                        Graphics.TOP | Graphics.LEFT);
                                this.backGraphics.drawImage(this.resources.rjImage, 70 + this.cameraX - 4, 100 + this.cameraY - 16, Graphics.TOP | Graphics.LEFT);
                            } else {
                                this.backGraphics.drawImage(this.resources.bigPlayerImages[this.feedbackState], 94 + this.cameraX - 6, 94 + this.cameraY - 17,
                                        Graphics.TOP | Graphics.LEFT);
                                this.backGraphics.drawImage(this.resources.ljImage, 20 + this.cameraX - 4, 100 + this.cameraY - 16, Graphics.TOP | Graphics.LEFT);
                            }
                            // lives stays in 0 to 9, so it always names a digit image.
                            this.backGraphics.drawImage(this.resources.digitImages[this.lives], 45 + this.cameraX, 88 + this.cameraY, Graphics.TOP | Graphics.LEFT);
                            // The mark is drawn into the buffer once and answerResult[0] is set
                            // back to 0, so later frames do not draw it again.
                            if (!this.paused)
                                switch (this.answerResult[0]) {
                                    case 1:
                                        drawAnswerMark(1, this.answerResult[1], this.answerResult[2]);
                                        this.answerResult[0] = 0;
                                        break;
                                    case 2:
                                        drawAnswerMark(2, this.answerResult[1], this.answerResult[2]);
                                        this.answerResult[0] = 0;
                                        break;
                                }
                        } else /* 当前格没有题目，返回地图 */ {
                            // Same map-return state as resetQuestion, without clearing the quiz or
                            // the teacher images.
                            this.screenState = 1;
                            this.active = true;
                            this.busy = false;
                            this.diceRolling = false;
                            this.firstTurn = true;
                        }
                        System.gc();
                        break;
                    case 4: // 成绩单
                        drawScore();
                        break;
                    case 1: // 地图
                        this.backGraphics.drawImage(this.resources.mapImage, 0, 16, Graphics.TOP | Graphics.LEFT);
                        // Column 2 of the current path entry selects the player image set, and
                        // walkFrame selects the frame. The image is drawn 16 px above the tile.
                        this.backGraphics.drawImage(this.resources.playerImages[QuizData.pathSteps[this.stageIndex][2]][this.walkFrame],
                                this.playerX, this.playerY - 32 + 16, Graphics.TOP | Graphics.LEFT);
                        this.backGraphics.drawImage(this.resources.digitImages[this.lives], 92, 92, Graphics.TOP | Graphics.LEFT);
                        if (this.diceAnimating) {
                            this.backGraphics.drawImage(this.resources.diceFormImage, 64 + this.cameraX - 16, 80 + this.cameraY - 16, Graphics.TOP | Graphics.LEFT);
                            this.backGraphics.drawImage(this.resources.diceImages[this.diceFrame], 64 + this.cameraX - 8, 80 + this.cameraY - 8, Graphics.TOP | Graphics.LEFT);
                        }
                        if (this.paused) {
                            this.backGraphics.setColor(4515580);
                            this.backGraphics.fillRect(0, 70, 128, 20);
                            this.backGraphics.setColor(0);
                            this.backGraphics.drawString("暫     停", 60, 70, Graphics.TOP | Graphics.LEFT);
                        }
                        // After the main loop ends, the win or loss image is centred on the view.
                        if (this.stopping)
                            if (this.won) {
                                // The end image is centred on that point.
                                this.backGraphics.drawImage(this.resources.upImage, 65 + this.cameraX - 5, 80 + this.cameraY - 16, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (this.lost) {
                                this.backGraphics.drawImage(this.resources.dodoImage, 65 + this.cameraX - 5, 80 + this.cameraY - 16, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        break;
                }
            }
            // 公共：画地图顶底栏与进度灯
            if (this.started && this.screenState == 1) {
                this.backGraphics.drawImage(this.resources.berImage, 0 + this.cameraX - 5, 134 + this.cameraY - 16, Graphics.TOP | Graphics.LEFT);
                this.backGraphics.drawImage(this.resources.bberImage, 0 + this.cameraX - 5, 0 + this.cameraY - 16, Graphics.TOP | Graphics.LEFT);
                drawProgress();
            }
            // 将缓冲画到屏幕
            g.drawImage(this.backBuffer, -this.cameraX + 5, -this.cameraY + 16, Graphics.TOP | Graphics.LEFT);
            // 对白气泡
            if (this.showBubble)
                g.drawImage(this.resources.wordImages[this.bubbleFrame], this.screenWidth / 2, this.bubbleHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            // 游戏说明阶段：封面
            if (this.showHelp) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(16777215);
                for (int line = 0; line < QuizData.storyLines.length; line++)
                    g.drawString(QuizData.storyLines[line], this.screenWidth / 2, 6 + line * 16, Graphics.TOP | Graphics.HCENTER);
                // Sound is released on every frame while the story cover is shown.
                this.soundPlayer.release();
            }
            // Alternates 0 and 1 on each frame to drive the blinking lights.
            this.animFrame++;
            this.animFrame %= 2;
        } catch (Exception exception) {
            System.out.println("Pinaly .............\n" + exception);
            exception.printStackTrace();
        }
        // 覆盖暂停图，最后再画到暂停
        if (this.paused) {
            g.setColor(4515580);
            g.fillRect(0, 70, 128, 20);
            g.setColor(0);
            g.drawString("暫     停", 60, 70, Graphics.TOP | Graphics.LEFT);
        }
    }

    // 帮助文本
    private void drawOptions() {
        this.backGraphics.setColor(0);
        this.backGraphics.fillRect(0 + this.cameraX - 5, 0 + this.cameraY - 16, this.screenWidth, this.screenHeight);
        this.backGraphics.setColor(16777215);
        for (int i = 0; i < QuizData.helpText.length; i++)
            this.backGraphics.drawString(QuizData.helpText[i], 1 + this.cameraX - 5, this.menuScroll + i * 16 + this.cameraY - 16, Graphics.TOP | Graphics.LEFT);
        this.backGraphics.drawString("↑", 152 + this.cameraX - 5, 17 + this.cameraY - 16, Graphics.TOP | Graphics.LEFT);
        this.backGraphics.drawString("↓", 152 + this.cameraX - 5, 160 + this.cameraY - 16, Graphics.TOP | Graphics.LEFT);
    }

    // 成绩单
    private void drawScore() {
        try {
            int textY = 25 + this.cameraY - 16;
            int textX = 25 + this.cameraX - 5;
            int total = 0;
            this.backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            this.backGraphics.setColor(0);
            this.backGraphics.drawImage(this.resources.testImage, (this.screenWidth - this.resources.testImage.getWidth()) / 2 + this.cameraX - 5,
                    0 + this.cameraY - 16, Graphics.TOP | Graphics.LEFT);
            this.backGraphics.drawString("數學", textX, textY + 0, Graphics.TOP | Graphics.LEFT);
            this.backGraphics.drawString("理科", textX, textY + 18, Graphics.TOP | Graphics.LEFT);
            this.backGraphics.drawString("文學", textX, textY + 36, Graphics.TOP | Graphics.LEFT);
            this.backGraphics.drawString("課外", textX, textY + 54, Graphics.TOP | Graphics.LEFT);
            this.backGraphics.drawString("評估", textX, textY + 72, Graphics.TOP | Graphics.LEFT);
            this.backGraphics.drawString(this.categoryScores[0] + "/2", textX + 30, textY + 0, Graphics.TOP | Graphics.LEFT);
            this.backGraphics.drawString(this.categoryScores[1] + "/2", textX + 30, textY + 18, Graphics.TOP | Graphics.LEFT);
            this.backGraphics.drawString(this.categoryScores[2] + "/2", textX + 30, textY + 36, Graphics.TOP | Graphics.LEFT);
            this.backGraphics.drawString(this.categoryScores[3] + "/2", textX + 30, textY + 54, Graphics.TOP | Graphics.LEFT);
            for (int index = 0; index < this.categoryScores.length; index++)
                total += this.categoryScores[index];
            // wordImages 6 is shown for a pass and 5 for a fail. For example, scores 2, 1, 1, 1
            // give 5, so 6 is shown.
            this.backGraphics.drawImage(this.resources.wordImages[total > 4 ? 6 : 5], textX + 30, textY + 72, Graphics.TOP | Graphics.LEFT);
            if (total > 4) {
                if (this.bonusReady) {
                    // Passing the last exam, at 18 lights, wins the game and ends run()'s main
                    // loop. Earlier passes only play sound 5.
                    if (this.progress == 18) {
                        this.won = true;
                        this.running = false;
                        this.active = false;
                    } else {
                        this.soundPlayer.play(5);
                    }
                }
                this.bonusReady = false;
            } else {
                if (this.bonusReady)
                    this.soundPlayer.play(4);
                this.bonusReady = false;
            }
        } catch (Exception exception) {
            System.out.println("成绩单\n" + exception);
        }
    }

    // 绘制进度灯
    private void drawProgress() {
        if (this.progress > 0)
            for (int i = 0; i < this.progress; i++)
                this.backGraphics.drawImage(this.resources.lightImages[0], 16 + (4 * i - 1) + ((i >= 6) ? 7 : 0) + ((i >= 12) ? 7 : 0) + 4 + (this.cameraX -
                        5), 3 + (this.cameraY - 16), Graphics.TOP | Graphics.LEFT);
        if (this.bonusReady) {
            Image image;
            switch (this.progress) {
                case 6:
                    image = this.resources.lightImages[this.animFrame + 1];
                    backGraphics.drawImage(image, 44 + (this.cameraX - 5), 2 + (this.cameraY - 16), Graphics.TOP | Graphics.LEFT);
                    break;
                case 12:
                    image = this.resources.lightImages[this.animFrame + 1];
                    backGraphics.drawImage(image, 77 + (this.cameraX - 5), 2 + (this.cameraY - 16), Graphics.TOP | Graphics.LEFT);
                    break;
                case 18:
                    image = this.resources.lightImages[this.animFrame + 1];
                    backGraphics.drawImage(image, 111 + (this.cameraX - 5), 2 + (this.cameraY - 16), Graphics.TOP | Graphics.LEFT);
                    break;
            }
        }
    }

    // 解析：读取已付款标记记录
    private static String readPaid(int i) {
        try {
            RecordStore recordStore = null;
            recordStore = RecordStore.openRecordStore("IsPaid", false);
            byte[] arrayOfByte = recordStore.getRecord(i);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            String str = dataInputStream.readUTF();
            byteArrayInputStream.close();
            dataInputStream.close();
            recordStore.closeRecordStore();
            return str;
        } catch (Exception exception) {
            exception.printStackTrace();
            return "wrong";
        }
    }

    // 保存：写入已付款标记记录
    public static void savePaid(String str) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("IsPaid", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.flush();
            dataOutputStream.writeUTF(str);
            byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
            recordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
            byteArrayOutputStream.close();
            dataOutputStream.close();
            recordStore.closeRecordStore();
            return;
        } catch (Exception exception) {
            System.out.println("打开111SAV异常!");
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Each pass checks the payment markers, runs the map phase (dice, walking, square events)
     * while active, then the question timer, then handles a timeout. When running is cleared, it
     * shows the end sequence, releases resources and calls owner.gameOver.
     */
    public final void run() { // 游戏主循环
        this.soundPlayer.play(0);
        // A step moves the player 2 px. After 8 steps stageIndex advances one square.
        int step = 0; // 行走步数，每 8 步前进一格
        while (this.running) {
            // Both markers are read on every pass, including paused ones.
            String str = readPaid(1);
            String str2 = readPaid(2);
            int delay = 100; // 掷骰动画的帧间隔
            // First prompt: after the first normal quiz starts, when record 1 does not hold
            // "FPaid". examCount moves on to 2, so the prompt shows once.
            if (this.examCount == 1 && (!str.equals("FPaid") || str.equals("wrong"))) {
                this.examCount++;
                this.endMessage = "游戏试用结束，如需继续使用，请点击确认发送短信，短信资费3元/2条，是否继续？";
                this.endReason = 1;
                SmsConfirmForm smsConfirmForm = new SmsConfirmForm(this.owner);
                this.owner.display.setCurrent(smsConfirmForm);
                System.gc();
            }
            // Second prompt: when the sixth light has just been earned and record 1 holds "FPaid"
            // but record 2 does not hold "SPaid". If a failed exam drops progress back below 6,
            // earning the sixth light again brings streakCounter back to 6.
            if (this.streakCounter == 6 && str.equals("FPaid") && (!str2.equals("SPaid") || str2.equals("wrong"))) {
                this.streakCounter++;
                this.endMessage = "游戏试用结束，如需继续使用，请点击确认发送短信，短信资费3元/2条，本次为最后一次收费，是否继续？";
                this.endReason = 2;
                SmsConfirmForm smsConfirmForm = new SmsConfirmForm(this.owner);
                this.owner.display.setCurrent(smsConfirmForm);
                System.gc();
            }
            // While paused, the outer loop keeps polling without running the map or the timer.
            if (this.paused)
                continue;
            while (this.active & (this.screenState != 2)) { // 地图阶段：掷骰、行走
                while (this.diceAnimating && !this.paused) { // 掷色子动画
                    // Spin frames alternate between 6 and 7. The delay grows 20 ms per frame from
                    // 120 to 320, which gives 11 frames and about 2.4 s before the face is shown.
                    this.diceFrame = 6 + ++this.diceFrame % 2;
                    if (delay <= 300) {
                        delay += 20;
                        repaint();
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException interruptedException) {
                            System.out.println("Run--0>\n" + interruptedException);
                        }
                        continue;
                    }
                    // Shows the rolled face for 1.5 s, then hands over to the walk through
                    // movePending.
                    long endTime = System.currentTimeMillis() + 1500L;
                    this.diceFrame = this.diceValue - 1;
                    repaint();
                    while (endTime > System.currentTimeMillis()) {
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException interruptedException) {}
                    }
                    this.diceAnimating = false;
                    this.movePending = true;
                    break;
                }
                // Resets the spin delay for the next roll.
                delay = 100;
                if (this.movePending) {
                    if (this.stageIndex == this.targetStage) { // 已到目的地
                        step = 0;
                        // boardTiles is indexed [y][x] with the path entry's tile coordinates. On
                        // a tile of value 3, no event runs and diceRolling is left as it is.
                        if (QuizData.boardTiles[QuizData.pathSteps[this.stageIndex][1]][QuizData.pathSteps[this.stageIndex][0]] != 3) {
                            long endTime = System.currentTimeMillis() + 2000L;
                            this.bubbleHeight = 0;
                            switch (QuizData.pathSteps[this.stageIndex][3]) {
                                case -1:
                                    // movePending stays true in this branch, so it is entered
                                    // again every 150 ms. lifeGiven stops the life being given
                                    // more than once, and the next roll clears it.
                                    if (!this.lifeGiven) {
                                        long bonusEnd = System.currentTimeMillis() + 3000L;
                                        this.showBubble = true;
                                        this.bubbleFrame = 7;
                                        while (bonusEnd > System.currentTimeMillis()) {
                                            // 15 px per 100 ms reaches the 160 px height after 11
                                            // steps. The frame then switches to 8.
                                            this.bubbleHeight = Math.min(this.bubbleHeight += 15, this.screenHeight);
                                            if (this.screenHeight == this.bubbleHeight)
                                                this.bubbleFrame = 8;
                                            repaint();
                                            try {
                                                Thread.sleep(100L);
                                            } catch (InterruptedException interruptedException) {
                                                interruptedException.printStackTrace();
                                            }
                                        }
                                        // Adds one life, capped at 9. Clearing active ends the map
                                        // loop until a key or showNotify sets it again.
                                        this.lives = Math.min(++this.lives, 9);
                                        repaint();
                                        this.showBubble = false;
                                        this.active = false;
                                        this.lifeGiven = true;
                                    }
                                    break;
                                case 0:
                                    // A category-0 square starts an exam only when 6, 12 or 18
                                    // lights are earned and bonusReady is set. Otherwise nothing
                                    // happens and movePending stays set.
                                    if (this.progress > 1 && (this.progress % 6) == 0 && this.bonusReady) {
                                        this.bubbleFrame = QuizData.pathSteps[this.stageIndex][3];
                                        this.soundPlayer.play(3);
                                        this.showBubble = true;
                                        while (endTime > System.currentTimeMillis()) {
                                            this.bubbleHeight = Math.min(this.bubbleHeight += 15, this.screenHeight);
                                            repaint();
                                            try {
                                                Thread.sleep(100L);
                                            } catch (InterruptedException interruptedException) {
                                                interruptedException.printStackTrace();
                                            }
                                        }
                                        this.questionLimit = 8;
                                        this.examMode = true;
                                        // The exam runs one level higher, capped at 3. keyPressed
                                        // lowers it again when the exam ends and raises it on a
                                        // pass. For example, level 1 goes to 2 for the exam, back
                                        // to 1 at the end, then to 2 on a pass.
                                        this.level = Math.min(++this.level, 3);
                                        this.showBubble = false;
                                        this.screenState = 2;
                                        this.active = false;
                                        this.movePending = false;
                                    }
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    // Categories 1 to 4 show the bubble with the matching frame
                                    // for 2 s, then switch to the question screen.
                                    this.bubbleFrame = QuizData.pathSteps[this.stageIndex][3];
                                    this.showBubble = true;
                                    while (endTime > System.currentTimeMillis()) {
                                        this.bubbleHeight = Math.min(this.bubbleHeight += 15, this.screenHeight);
                                        repaint();
                                        try {
                                            Thread.sleep(100L);
                                        } catch (InterruptedException interruptedException) {
                                            interruptedException.printStackTrace();
                                        }
                                    }
                                    this.showBubble = false;
                                    this.screenState = 2;
                                    this.active = false;
                                    this.movePending = false;
                                    break;
                            }
                            // Allows the next roll once the square's event has run.
                            this.diceRolling = false;
                        }
                    } else if (this.stageIndex != this.targetStage && !this.paused) {
                        try {
                            if (QuizData.pathSteps[this.stageIndex][0] < QuizData.pathSteps[this.stageIndex + 1][0]) {
                                this.playerX += 2;
                            } else if (QuizData.pathSteps[this.stageIndex][0] > QuizData.pathSteps[this.stageIndex + 1][0]) {
                                this.playerX -= 2;
                            }
                            if (QuizData.pathSteps[this.stageIndex][1] < QuizData.pathSteps[this.stageIndex + 1][1]) {
                                this.playerY += 2;
                            } else if (QuizData.pathSteps[this.stageIndex][1] > QuizData.pathSteps[this.stageIndex + 1][1]) {
                                this.playerY -= 2;
                            }
                        } catch (Exception exception) {
                            // 已是最后一格，朝起点移动
                            if (QuizData.pathSteps[this.stageIndex][0] < QuizData.pathSteps[0][0]) {
                                this.playerX += 2;
                            } else if (QuizData.pathSteps[this.stageIndex][0] > QuizData.pathSteps[0][0]) {
                                this.playerX -= 2;
                            }
                            if (QuizData.pathSteps[this.stageIndex][1] < QuizData.pathSteps[0][1]) {
                                this.playerY += 2;
                            } else if (QuizData.pathSteps[this.stageIndex][1] > QuizData.pathSteps[0][1]) {
                                this.playerY -= 2;
                            }
                        }
                        this.walkFrame = ++this.walkFrame % 4;
                        step++;
                        // For example, when step goes from 7 to 8, stageIndex goes up by one and
                        // step wraps to 0.
                        this.stageIndex += step / 8;
                        // Wraps the index modulo length - 1, so the path is walked as a loop.
                        this.stageIndex %= QuizData.pathSteps.length - 1;
                        step %= 8;
                    }
                }
                repaint();
                try {
                    Thread.sleep(150L);
                } catch (InterruptedException interruptedException) {
                    System.out.println("Run--0>\n" + interruptedException);
                }
            }
            // Stays set through the timer section, so paint does not rebuild the question set
            // meanwhile.
            this.busy = true;
            // Each unpaused pass waits up to 1.1 s plus 100 ms, then adds a tick. The wait is
            // skipped while timerTicks is 0, so the first tick comes at once. An answer sets
            // questionShown false and timerTicks 0, which ends the loop.
            while (this.timerTicks - 1 <= 10 && this.questionShown && this.screenState == 2) { // 答题倒计时循环
                if (!this.paused) {
                    long endTime = System.currentTimeMillis() + 1100L;
                    repaint();
                    while (endTime > System.currentTimeMillis() && this.timerTicks > 0) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException interruptedException) {}
                    }
                    this.timerTicks++;
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException interruptedException) {
                        System.out.println("Run--1>\n" + interruptedException);
                    }
                }
            }
            // A timeout counts as a wrong answer: it costs a life outside exams. It uses mark type
            // 1, so only the correct option is marked.
            if (this.questionShown && this.timerTicks > 9) {
                this.answeredCount++;
                this.timerTicks = 0;
                this.answerResult[0] = 1;
                // The correct option is parsed from the set's answer string as an integer.
                this.answerResult[1] = Integer.parseInt(this.currentQuiz.currentAnswer());
                this.soundPlayer.play(1);
                this.questionShown = false;
                this.feedbackState = 2;
                if (!this.examMode) {
                    this.wrongCount++;
                    this.lives = Math.max(this.lives - 1, 0);
                }
                this.timerTicks = 0;
                if (this.lives == 0) {
                    this.lost = true;
                    this.resources.loadTestImage();
                    this.active = false;
                    this.running = false;
                }
                // answeredCount was just incremented, so this refresh always runs.
                if (this.answeredCount != 0 || (this.examMode && this.questionNo % 2 != 0))
                    this.currentQuiz.refresh();
            }
            this.busy = false;
            repaint();
            System.gc();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException interruptedException) {
                System.out.println("Run--2>\n" + interruptedException);
            }
        }
        // Loads the image paint shows for the result while stopping is set.
        if (this.won) {
            this.resources.loadUpImage();
        } else if (this.lost) {
            this.resources.loadDodoImage();
        }
        this.stopping = true;
        // Polls once a second until won or lost is set.
        while (true) {
            System.out.println("延时...");
            if (this.won || this.lost)
                break;
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException interruptedException) {
                System.out.println("Run--2>\n" + interruptedException);
            }
        }
        // Pauses 2 s after a win. After a loss the loop exits at once.
        long waitEnd = System.currentTimeMillis() + 2000L;
        while (waitEnd > System.currentTimeMillis() && !this.lost) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException interruptedException) {
                System.out.println("Run--2>\n" + interruptedException);
            }
        }
        // Goes back to the map screen, where paint draws the end image over the map because
        // stopping is set.
        this.screenState = 1;
        repaint();
        if (this.won) {
            this.soundPlayer.play(7);
            System.out.println("毕业了");
        }
        // Keeps the result on screen for about 3 s, repainting once a second.
        long resultEnd = System.currentTimeMillis() + 3000L;
        while (resultEnd > System.currentTimeMillis()) {
            System.out.println("结果了..");
            repaint();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException interruptedException) {
                System.out.println("Run--2>\n" + interruptedException);
            }
        }
        // Drops the buffer, sound and large images before handing control to the owner.
        this.backBuffer = null;
        this.backGraphics = null;
        this.soundPlayer.release();
        this.soundPlayer.player = null;
        this.soundPlayer = null;
        this.background = null;
        this.resources.mapImage = null;
        this.resources.dodoImage = null;
        this.resources.upImage = null;
        this.owner.gameOver();
        System.gc();
    }

    /**
     * Frees the same buffer, sound and images as the end of run(), without calling owner.gameOver.
     * Afterwards soundPlayer and backGraphics are null, so the canvas can no longer draw or play
     * sound.
     */
    public final void releaseResources() {
        this.backBuffer = null;
        this.backGraphics = null;
        this.soundPlayer.release();
        System.gc();
        this.soundPlayer.player = null;
        this.soundPlayer = null;
        System.gc();
        this.background = null;
        this.resources.mapImage = null;
        this.resources.dodoImage = null;
        this.resources.upImage = null;
        System.gc();
    }

    /**
     * Ends a quiz or exam and returns to the map. It drops the QuestionSet and all teacher images,
     * so the next question square must call loadTeacher again, which paint does on firstTurn.
     */
    private void resetQuestion() {
        try {
            System.out.println("清洁");
            this.screenState = 1;
            this.currentQuiz = null;
            this.active = true;
            this.busy = false;
            this.diceRolling = false;
            this.firstTurn = true;
            this.answeredCount = 0;
            for (int i = 0; i < this.resources.teacherImages.length; i++)
                this.resources.teacherImages[i] = null;
            this.resources.teacherImages = null;
            System.gc();
            System.out.println("清洁成功");
        } catch (Exception exception) {
            System.out.println("这儿!!");
        }
    }

    /**
     * Draws a menu box over the title picture or, once started, over the map and top bar, with a
     * highlight bar on menuCursor and two fixed soft-key labels.
     */
    private void drawMenu(String[] items) {
        int offsetX = this.cameraX - 5;
        int offsetY = this.cameraY - 16;
        try {
            if (!this.started) {
                this.backGraphics.drawImage(this.background, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
            } else {
                this.background = null;
                this.backGraphics.drawImage(this.resources.mapImage, offsetX, offsetY + 16, Graphics.TOP | Graphics.LEFT);
                this.backGraphics.drawImage(this.resources.bberImage, this.cameraX - 5, this.cameraY - 16, Graphics.TOP | Graphics.LEFT);
            }
            int shadowColor = 6316128;
            int borderColor = 9361917;
            int boxColor = 14742782;
            int cursorColor = 7196156;
            int textColor = 2105376;
            int left;
            int boxTop;
            // Lists with more than 2 items are centred vertically. For example, 5 items give
            // boxTop (160 - 100) / 2 = 30, a box 106 px high and the cursor bar at 24 + 20·cursor
            // px. Two-item confirmations sit 18 px lower and 8 px further right.
            if (items.length > 2) {
                left = 19 + offsetX;
                boxTop = (160 - items.length * 20) / 2;
            } else {
                left = 27 + offsetX;
                boxTop = (160 - items.length * 20) / 2 + 18;
            }
            int top = boxTop - 10 + offsetY;
            this.backGraphics.setColor(shadowColor);
            this.backGraphics.fillRect(left + 2, top + 2, 90, items.length * 20 + 6);
            this.backGraphics.setColor(boxColor);
            this.backGraphics.fillRect(left, top, 90, items.length * 20 + 6);
            this.backGraphics.setColor(cursorColor);
            this.backGraphics.fillRect(left, top + this.menuCursor * 20 + 4, 90, 20);
            for (int item = 0; item < items.length; item++) {
                this.backGraphics.setColor(textColor);
                // 没有存档时“读取进度”一项显示为灰色
                if (items.length > 3 && item == 1) {
                    try {
                        RecordStore recordStore = RecordStore.openRecordStore("SAV", false);
                        recordStore.closeRecordStore();
                        this.storageError = false;
                    } catch (Exception exception) {
                        this.backGraphics.setColor(13421772);
                        this.storageError = true;
                    }
                }
                this.backGraphics.drawString(items[item], left + 15, top + item * 20 + 5, Graphics.TOP | Graphics.LEFT);
            }
            this.backGraphics.drawString("取消", 5 + offsetX, 135 + offsetY - 4, Graphics.TOP | Graphics.LEFT);
            this.backGraphics.drawString("確定", 98 + offsetX, 135 + offsetY - 4, Graphics.TOP | Graphics.LEFT);
            this.backGraphics.setColor(borderColor);
            this.backGraphics.drawRect(left, top, 90, items.length * 20 + 6);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Handles keys in a fixed order: star toggles pause, a won or lost game locks input, a key
     * dismisses the story cover or the first-key guard, and only then is the key passed to the
     * current screen's handler. Star also reaches the screen handler after it unpauses.
     */
    public final void keyPressed(int keyCode) {
        // KEY_STAR toggles pause on any screen and pauses or resumes the sound with it.
        if (keyCode == KEY_STAR) {
            this.paused = !this.paused;
            if (this.paused) {
                this.soundPlayer.pause();
            } else {
                this.soundPlayer.resume();
            }
            repaint();
        }
        // Once the game is won or lost, inputLocked stays set, so only pause still works.
        if (this.won || this.lost) {
            repaint();
            this.inputLocked = true;
        }
        if (this.showHelp) {
            this.showHelp = false;
            return;
        }
        if (this.skipFirstKey) {
            this.skipFirstKey = false;
            return;
        }
        if (!this.inputLocked && !this.paused) {
            keys:
            switch (this.screenState) {
                // Any map key sets active again, which resumes the map loop after a life square.
                case 1:
                    try {
                        this.active = true;
                        if (this.diceRolling)
                            break;
                        switch (keyCode) {
                            // Key -22 leaves the map for the menu and stops the dice animation.
                            case -22:
                                this.diceAnimating = false;
                                this.screenState = 3;
                                break keys;
                            case -20:
                            case KEY_NUM5:
                                this.soundPlayer.play(6);
                                this.lifeGiven = false;
                                this.diceRolling = true;
                                this.diceAnimating = true;
                                // Rolls 1 to 6. The target is the current square plus the roll.
                                this.diceValue = Math.abs(QuizData.random.nextInt()) % 6 + 1;
                                this.targetStage = this.stageIndex + this.diceValue;
                                // While an exam is due, a roll past square 29 stops at 29.
                                // Otherwise the target wraps modulo length - 1, the same way the
                                // walk does. For example, stageIndex 27 with a roll of 5 gives 32,
                                // which stops at 29.
                                if (this.bonusReady && this.targetStage > 29 && this.progress > 1) {
                                    System.out.println("拉下来．．");
                                    this.targetStage = 29;
                                } else {
                                    this.targetStage %= QuizData.pathSteps.length - 1;
                                }
                                break keys;
                        }
                        // Other keys return here, skipping the repaint.
                        return;
                    } catch (Exception exception) {
                        System.out.println("投掷色子错误\n" + exception);
                        break;
                    }
                case 2:
                    if (!this.paused) {
                        // While a result is shown, any key moves on to the next question.
                        if (!this.questionShown) {
                            if (this.examMode) {
                                this.questionNo++;
                                if (this.examMode &&
                                        this.questionNo % 2 == 0) {
                                    // The teacher index is capped at 7, so it maps to teachers 1
                                    // to 4 via index / 2 + 1.
                                    int teacherIndex = this.questionNo;
                                    if (teacherIndex > 7)
                                        teacherIndex = 7;
                                    this.resources.loadTeacher(teacherIndex / 2 + 1);
                                }
                                // The eighth exam answer opens the score card: questionNo 8 is
                                // greater than 8 - 1.
                                if (this.questionNo > this.questionLimit - 1) {
                                    this.level--;
                                    this.questionLimit = this.level + 2;
                                    this.screenState = 4;
                                    this.resources.loadTestImage();
                                }
                            }
                            this.questionView = true;
                            this.questionShown = !this.questionShown;
                            // A normal quiz ends after questionLimit answers. For example, at
                            // level 1 it ends after 3. It checks for a loss and then returns to
                            // the map.
                            if (this.answeredCount == this.questionLimit && !this.examMode) {
                                if (this.lives == 0) {
                                    this.lost = true;
                                    this.resources.loadTestImage();
                                    this.active = false;
                                    this.running = false;
                                }
                                resetQuestion();
                            }
                        } else {
                            // Keys 1 to 4 pick an option. Option 3 needs level 2 or higher
                            // and option 4 needs level 3; otherwise the key is ignored.
                            int choice = 0;
                            switch (keyCode) {
                                case KEY_NUM1:
                                    choice = 1;
                                    break;
                                case KEY_NUM2:
                                    choice = 2;
                                    break;
                                case KEY_NUM3:
                                    if (this.level > 1) {
                                        choice = 3;
                                    } else {
                                        return;
                                    }
                                    break;
                                case KEY_NUM4:
                                    if (this.level > 2) {
                                        choice = 4;
                                    } else {
                                        return;
                                    }
                                    break;
                                case KEY_NUM6:
                                    this.keyConsumed = true;
                                    this.questionView = !this.questionView;
                                    break;
                                default:
                                    return;
                            }
                            if (!this.keyConsumed) {
                                // The chosen option number is compared with the set's answer
                                // string parsed as an integer.
                                int answer = Integer.parseInt(this.currentQuiz.currentAnswer());
                                if (choice == answer) {
                                    this.answerResult[0] = 1;
                                    this.answerResult[1] = answer;
                                    this.answerResult[2] = choice;
                                    this.soundPlayer.play(2);
                                    this.questionShown = false;
                                    this.feedbackState = 1;
                                    if (this.examMode) {
                                        // questionNo / 2 gives categories 0 to 3 across the eight
                                        // exam questions.
                                        this.categoryScores[this.questionNo / 2]++;
                                        this.timerTicks = 0;
                                    } else {
                                        this.correctCount++;
                                        this.timerTicks = 0;
                                        this.rightInQuiz++;
                                    }
                                    // A light is earned when the correct answers in this quiz
                                    // reach exactly level + 2, and only while progress is below
                                    // level * 6. At level 1, progress therefore stops at 6 until
                                    // an exam is passed. Exam answers never count, because
                                    // rightInQuiz stays 0 during an exam.
                                    if (this.level + 2 == this.rightInQuiz && this.level * 6 > this.progress) {
                                        // For example, at level 2 the fourth correct answer in a
                                        // quiz adds a light while progress is below 12. The copy
                                        // into streakCounter feeds run()'s second payment check.
                                        this.progress++;
                                        this.streakCounter = this.progress;
                                        // Arms the exam when progress reaches 6, 12 or 18.
                                        if ((this.progress % 6) == 0 && this.progress > 1)
                                            this.bonusReady = true;
                                    }
                                    System.out.println("回答正确!");
                                } else {
                                    // Marks both the correct and the chosen option. A life is lost
                                    // only outside exams.
                                    this.answerResult[0] = 2;
                                    this.answerResult[1] = answer;
                                    this.answerResult[2] = choice;
                                    this.soundPlayer.play(1);
                                    this.questionShown = false;
                                    this.feedbackState = 2;
                                    if (!this.examMode) {
                                        this.wrongCount++;
                                        this.lives = Math.max(this.lives - 1, 0);
                                    }
                                    this.timerTicks = 0;
                                    System.out.println("回答错误!");
                                }
                                this.answeredCount++;
                                if (this.answeredCount != 0 || (this.examMode && this.questionNo % 2 != 0))
                                    this.currentQuiz.refresh();
                                System.gc();
                            }
                        }
                    }
                    break;
                case 3:
                    // Up keys (-1 and 2) and down keys (-6 and 8) move the cursor, wrapping at
                    // either end of the current list. On the help page the same keys scroll the
                    // text by 50 px, and -21 goes back to the main menu.
                    if (keyCode == -1 || keyCode == -6 || keyCode == KEY_NUM2 || keyCode == KEY_NUM8 || (
                            keyCode == -21 && !this.started)) {
                        if (keyCode == -1 || keyCode == KEY_NUM2) {
                            this.menuCursor--;
                        } else if (keyCode == -6 || keyCode == KEY_NUM8) {
                            this.menuCursor++;
                        }
                        if (this.menuState == 0) {
                            if (this.menuCursor < 0)
                                this.menuCursor = QuizData.menuItems.length - 1;
                            if (this.menuCursor > QuizData.menuItems.length - 1)
                                this.menuCursor = 0;
                        } else {
                            if (this.menuCursor < 0)
                                this.menuCursor = QuizData.buttonLabels.length - 1;
                            if (this.menuCursor > QuizData.buttonLabels.length - 1)
                                this.menuCursor = 0;
                        }
                        if (this.menuState == 4)
                            switch (keyCode) {
                                case -21:
                                    this.menuState = 0;
                                    break;
                                case -6:
                                case KEY_NUM8:
                                    System.out.println("---");
                                    this.menuScroll -= 50;
                                    this.menuScroll = Math.max(this.menuScroll, -850);
                                    break;
                                case -1:
                                case KEY_NUM2:
                                    System.out.println("++++");
                                    this.menuScroll += 50;
                                    this.menuScroll = Math.min(this.menuScroll, 20);
                                    break;
                            }
                        break;
                    }
                    if (keyCode == -22 || keyCode == KEY_NUM5 || keyCode == -20 || keyCode == KEY_POUND) {
                        switch (this.menuState) {
                            case 0:
                                switch (this.menuCursor) {
                                    case 0:
                                        // On the first start this loads the images, shows the map
                                        // with the story cover and marks the game started. Later
                                        // it asks for a new-game confirmation instead.
                                        if (!this.started) {
                                            loadImages();
                                            this.screenState = 1;
                                            this.showHelp = true;
                                            this.started = true;
                                        } else {
                                            this.menuState = 1;
                                        }
                                        break;
                                    case 1:
                                        this.menuState = 2;
                                        break;
                                    case 2:
                                        System.out.println("setl 1");
                                        // Toggles sound and rewrites the menu label, which
                                        // resetGame reads back. Turning sound on before the game
                                        // starts restarts the title music.
                                        soundPlayer.soundOn = !soundPlayer.soundOn;
                                        if (soundPlayer.soundOn) {
                                            QuizData.menuItems[2] = "聲音：開";
                                            if (!started)
                                                soundPlayer.play(0);
                                            break;
                                        } else {
                                            QuizData.menuItems[2] = "聲音：關";
                                            soundPlayer.release();
                                            break;
                                        }
                                    case 3:
                                        this.menuState = 4;
                                        break;
                                    case 4:
                                        this.menuState = 3;
                                        break;
                                }
                                break;
                            case 1:
                                if (this.menuCursor == 0) {
                                    // New game: resetGame resets the state but keeps the loaded
                                    // images. The map opens without the story cover.
                                    resetGame();
                                    this.screenState = 1;
                                    this.started = true;
                                    this.skipFirstKey = false;
                                    break;
                                } else {
                                    this.menuState = 0;
                                    break;
                                }
                            case 2:
                                if (this.menuCursor == 0) {
                                    // Does nothing when drawMenu found no "SAV" store.
                                    if (this.storageError)
                                        break;
                                    resetGame();
                                    loadProgress();
                                    // Right after launch nothing has loaded the images yet.
                                    if (this.resources == null)
                                        loadImages();
                                    this.started = true;
                                    this.screenState = 1;
                                    this.showHelp = false;
                                    this.skipFirstKey = false;
                                    this.soundPlayer.release();
                                    break;
                                } else {
                                    this.menuState = 0;
                                    break;
                                }
                            case 3:
                                if (this.menuCursor == 0) {
                                    // Saves, stops both loops and asks the owner to exit.
                                    saveProgress();
                                    this.running = false;
                                    this.active = false;
                                    this.owner.exitApp();
                                } else {
                                    this.menuState = 0;
                                }
                                if (keyCode == -21)
                                    this.menuState = 0;
                                break;
                            case 4:
                                switch (keyCode) {
                                    case -22:
                                    case KEY_NUM5:
                                    case -21:
                                        this.menuState = 0;
                                        break;
                                }
                                break;
                        }
                        // The cursor goes back to the top after any confirm key.
                        this.menuCursor = 0;
                        break;
                    }
                    // 游戏进行中按返回键：回到地图或上一级菜单
                    if ((keyCode == -21 || keyCode == KEY_STAR || keyCode == -11) && this.started) {
                        if (this.menuState == 0) {
                            this.screenState = 1;
                        } else {
                            this.menuState = 0;
                        }
                    }
                    break;
                // Any key on the score card ends the exam. A pass (total above 4) raises the level
                // by one, making the quiz length level + 2, and clears bonusReady. A fail takes 6
                // lights away, for example 12 to 6, and leaves bonusReady and the level as they
                // are.
                case 4:
                    System.out.println("for In 4...");
                    this.examMode = false;
                    this.questionNo = 0;
                    int total = 0;
                    for (int category = 0; category < this.categoryScores.length; category++)
                        total += this.categoryScores[category];
                    if (total > 4) {
                        if (this.progress == 18)
                            this.won = true;
                        this.bonusReady = false;
                        this.level++;
                        this.questionLimit = this.level + 2;
                    } else {
                        this.progress -= 6;
                    }
                    for (int category = 0; category < this.categoryScores.length; category++)
                        this.categoryScores[category] = 0;
                    resetQuestion();
                    break;
            }
            this.repaint();
            System.gc();
        }
    }

    // 加载游戏中用到的图片
    private void loadImages() {
        // Creates a fresh ImageLoader and loads the image sets paint uses. Teacher, score-card and
        // end images are loaded later, when needed.
        this.resources = new ImageLoader();
        this.resources.loadPlayer();
        this.resources.loadDice();
        this.resources.loadWords();
        this.resources.loadAnswer();
        this.resources.loadBigPlayer();
        this.resources.loadDigits();
    }

    /**
     * Exam questions come from category questionNo / 2 + 1 (1 to 4) at the current level.
     */
    private void startExam() {
        System.out.println("抽题开始");
        System.out.println("抽取:" + (this.questionNo / 2 + 1));
        int classNo = this.questionNo / 2 + 1;
        System.out.println("选择出题 kaositi:" + this.questionNo + "\nclassed:" + classNo);
        this.currentQuiz = new QuestionSet(true, classNo, this.level);
    }

    /**
     * Normal quizzes take the category of the square the player stands on.
     */
    private void startQuiz() {
        System.out.println("抽题开始");
        System.out.println("抽取:" + QuizData.pathSteps[this.stageIndex][3]);
        int classNo = QuizData.pathSteps[this.stageIndex][3];
        System.out.println("选择出题" + classNo + "原:" + QuizData.pathSteps[this.stageIndex][3]);
        this.currentQuiz = new QuestionSet(false, classNo, this.level);
    }

    /**
     * Question view draws the question text in 8-character lines, 16 px apart, and resets the
     * portrait to neutral. Options view draws one option per 16 px line. Errors are printed and
     * the frame is left as drawn.
     */
    private void drawQuestion(Graphics graphics) {
        try {
            int left = this.cameraX - 5;
            int top = this.cameraY - 16;
            System.out.println("GameGame....");
            graphics.setColor(0);
            if (this.questionView) {
                graphics.drawImage(this.resources.answerImage, left, top, Graphics.TOP | Graphics.LEFT);
                String[] lines = splitLines(this.currentQuiz.questionText(), 8);
                for (int j = 0; j < lines.length; j++) {
                    graphics.drawString(lines[j], left + 4, top + 6 + j * 16 + 10, Graphics.TOP | Graphics.LEFT);
                }
                this.feedbackState = 0;
                System.gc();
                return;
            }
            graphics.drawImage(this.resources.answer0Image, left, top, Graphics.TOP | Graphics.LEFT);
            String[] options = this.currentQuiz.optionsText();
            for (int j = 0; j < options.length; j++) {
                graphics.drawString(options[j], left + 4, top + 6 + j * 16 + 10, Graphics.TOP | Graphics.LEFT);
            }
            return;
        } catch (Exception exception) {
            System.out.println("GameGame....");
            return;
        }
    }

    /**
     * Cuts text into fixed-width chunks, with the remainder in the last one. For example, 20
     * characters at width 8 give 8, 8 and 4. Exactly 16 characters give 8, 8 and an empty last
     * line. A null text or a width of 0 returns null.
     */
    private static String[] splitLines(String text, int width) {
        if (text == null || width == 0)
            return null;
        String[] lines = new String[text.length() / width + 1];
        for (int i = 0; i < lines.length - 1; i++)
            lines[i] = text.substring(i * width, (i + 1) * width);
        lines[lines.length - 1] = text.substring(width * (lines.length - 1));
        return lines;
    }

    /**
     * Marks options only in the options view. Mark 1 draws resultImages[0] on the correct option's
     * row. Mark 2 adds resultImages[1] on the chosen row. Rows are 16 px apart, so option 3 is 32
     * px below option 1.
     */
    private void drawAnswerMark(int mark, int correctOption, int chosenOption) {
        if (this.questionView) {
            return;
        }
        if (mark == 1) {
            backGraphics.drawImage(resources.resultImages[0], 6 + (cameraX - 5), (16 + (cameraY - 16)) + (correctOption - 1) * 16, Graphics.TOP | Graphics.LEFT);
        } else if (mark == 2) {
            backGraphics.drawImage(resources.resultImages[0], 6 + (cameraX - 5), (16 + (cameraY - 16)) + (correctOption - 1) * 16, Graphics.TOP | Graphics.LEFT);
            backGraphics.drawImage(resources.resultImages[1], 6 + (cameraX - 5), (16 + (cameraY - 16)) + (chosenOption - 1) * 16, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Appends one UTF string record to "SAV", creating the store if needed. Each call opens and
     * closes the store, so record IDs follow the order of the calls.
     */
    private static void writeSave(String value) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("SAV", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.flush();
            dataOutputStream.writeUTF(value);
            byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
            recordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
            byteArrayOutputStream.close();
            dataOutputStream.close();
            recordStore.closeRecordStore();
            return;
        } catch (Exception exception) {
            System.out.println("打开SAV异常!");
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Returns the UTF string stored under recordId in "SAV", or null on any failure.
     */
    private static String readSave(int recordId) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("SAV", false);
            byte[] arrayOfByte = recordStore.getRecord(recordId);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            String str = dataInputStream.readUTF();
            byteArrayInputStream.close();
            dataInputStream.close();
            recordStore.closeRecordStore();
            return str;
        } catch (Exception exception) {
            System.out.println("加载进度出错.....");
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Appends six records in a fixed order, so record IDs 1 to 6 hold screenState, progress,
     * lives, stageIndex, level and the bonus flag, and loadProgress reads them back by those IDs.
     * screenState is set to 0 first, so the saved value is always 0. addRecord only appends, so
     * an older save that was never loaded is deleted first. loadProgress deletes the store after
     * reading.
     */
    private void saveProgress() {
        screenState = 0;
        try {
            // The delete fails when no store exists yet, and that case is ignored.
            RecordStore.deleteRecordStore("SAV");
        } catch (Exception exception) {
            // no older save
        }
        writeSave(Integer.toString(screenState));
        writeSave(Integer.toString(progress));
        writeSave(Integer.toString(lives));
        writeSave(Integer.toString(stageIndex));
        writeSave(Integer.toString(level));
        writeSave(bonusReady ? "T" : "F");
        System.gc();
        System.out.println("存储成功!");
    }

    /**
     * Reads back the six records saveProgress wrote, by ID, and places the player on the saved
     * square at 16 px per tile. It then deletes the store, so a save can be loaded once and the
     * menu then shows the load item as unavailable.
     */
    private void loadProgress() {
        this.screenState = Integer.parseInt(readSave(1));
        this.progress = Integer.parseInt(readSave(2));
        this.lives = Integer.parseInt(readSave(3));
        this.stageIndex = Integer.parseInt(readSave(4));
        this.level = Integer.parseInt(readSave(5));
        this.bonusReady = readSave(6).equals("T");
        this.playerX = QuizData.pathSteps[this.stageIndex][0] * 16;
        this.playerY = QuizData.pathSteps[this.stageIndex][1] * 16;
        System.gc();
        try {
            RecordStore.deleteRecordStore("SAV");
        } catch (Exception exception) {
            System.out.println("删除出错.");
            exception.printStackTrace();
        }
        System.out.println("加载成功!");
    }

    public final void showNotify() {
        // Resumes the map loop when the canvas becomes visible.
        this.active = true;
    }

    public final void hideNotify() {
        // Pauses the map loop while the canvas is hidden, because the loop only runs while active
        // is set.
        this.active = false;
    }
}
