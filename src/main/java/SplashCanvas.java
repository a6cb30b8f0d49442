import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas implements Runnable {
    /** Variable Declaration **/
    LifeOneTwoThree midlet;
    Image buffer = Image.createImage(128, 160);
    Graphics bufferGraphics = buffer.getGraphics();
    
    /** Splash Screen Constructor 
     * @param m **/
    public SplashCanvas(LifeOneTwoThree m)
    {
   	setFullScreenMode(true);
	this.midlet = m;
    }
    
    /** Display Image To Screen **/
    protected final void paint(Graphics g)
    {
	g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT); 
    }
    
    /** Thread Run Method**/
    public final void run()
    {
       	/** Initialize The Screen Buffer **/
    	bufferGraphics.setColor(0xffffff) ;
    	bufferGraphics.fillRect(0, 0, 128, 160);
		bufferGraphics.setColor(0x00000);
	
		/** Show Splash Screen **/
		Image m;
		try {
			/** Initialize The Screen Buffer 先清屏 **/
        	bufferGraphics.setColor(0xffffff) ;
        	bufferGraphics.fillRect(0, 0, 128, 160);
        	
        	/** Game Launching 装载游戏LOGO**/
        	long end = System.currentTimeMillis() + 2000L;
        	m = Image.createImage("/splash.png") ;
        	bufferGraphics.drawImage(m, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        	repaint();
        	while (end > System.currentTimeMillis()) //长度设定
        		Thread.sleep(200) ;
        	/** 转入开始界面 **/
        	System.gc();
        	midlet.resetGame() ;
        	midlet.resumeGame() ;
        	Thread.sleep(200) ;
		
		}catch(Exception ex){
		    ex.printStackTrace();
		} 
    }
}
