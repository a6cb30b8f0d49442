/*
 * MIDlet entry point that switches the display between the splash canvas and the quiz canvas. On
 * the first start it shows the splash, whose thread later calls resetGame and then resumeGame to
 * build the QuizCanvas and start its thread. A later start shows the existing game again.
 * restartGame runs the same reset-then-resume pair for a new round.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class LifeOneTwoThree extends MIDlet{
	//MIDlet对象
	Display display = null;
	//引用MIDlet主要类的接口
	//游戏界面
	QuizCanvas gameScreen = null;
	SplashCanvas splashScreen = null;
    //MIDlet主类的构造方法
    public LifeOneTwoThree() {
		display = Display.getDisplay(this);
    }
    
    /**
     * gameScreen is still null on the first start and while the splash is showing.
     */
    protected void startApp() throws MIDletStateChangeException {
    	/** 启动应用程序 **/
    	if (gameScreen == null)
			showSplash();
		else
			display.setCurrent(gameScreen);
    }
    
    //暂停当前应用程序
    protected void pauseApp() {
		// Splash 界面显示期间游戏界面尚未创建
		if (gameScreen != null)
			gameScreen.paused = true;
    }
    
    //停止运行当前应用程序
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	System.out.println("quit ing");
    }
    /**
     * Builds a new canvas and thread but does not start them. resumeGame must follow, and since a
     * Thread can be started only once, it needs this fresh thread each time.
     */
    public final void resetGame() {
		/** 与游戏相关的变量赋空 */
		gameThread = null;
		splashThread = null;
		splashScreen = null;
		gameScreen = null;
		System.gc();//强制垃圾回收
		gameScreen = new QuizCanvas(this);
		gameThread = new Thread(gameScreen);
    }
    public final void restartGame() {
		resetGame();
		resumeGame();
    }
    //胜利或失败之后，回到新的标题画面
    public final void gameOver() {
		restartGame();
    }
    
    //开始启动运行应用程序
    public final void resumeGame() {	
		System.gc();
		display.setCurrent(gameScreen);
		gameThread.start();
    }
    
    /** 显示 Splash 界面 / SPlash Screen **/
    Thread splashThread;
    Thread gameThread;
    public final void showSplash() {
    	System.out.println("开始游戏");
		/** 只保留Splash界面的变量，其他与游戏运行相关变量赋空值。 **/
    	gameThread = null;
		gameScreen = null;
		splashScreen = new SplashCanvas(this);
		splashThread = new Thread(splashScreen);
		display.setCurrent(splashScreen);
    	splashThread.start();
    	System.gc();
    }
    //结束使用，用于销毁应用程序
    public final void exitApp() {
		try{
	    	System.gc();
	    	destroyApp(true);
	    	notifyDestroyed();
		}catch(Exception ex){
	    	ex.printStackTrace();
		}
    }
}
