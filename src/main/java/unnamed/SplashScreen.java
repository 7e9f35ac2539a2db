/*
 * Shows each splash image in turn under a white overlay whose alpha falls, holds, and rises again,
 * then switches to the main menu. enter loads the images and advanceImage moves to the next one,
 * resetting alpha to 255 and flipping the sign of fadeStep. update then steps the static state: 2
 * lowers alpha, 4 waits, 3 raises alpha, and 1 sets the menu screen.
 */
package unnamed;

import game.runner.Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {
	
	private static SplashScreen instance;
	private static int state = 0;	
	private int imageIndex;	
	private boolean finished;	
	private Image currentImage;	
	private int alpha;	
	private int fadeStep = 10;	
	private long holdTime;	
	private int nextState;	
	private long elapsed;
	
	public static SplashScreen getInstance(){
		
		if(instance == null){
			instance = new SplashScreen();
		}
		return instance;
	}
	
	public final void resume() 
	{
    } 
	
	public final long getFrameDelay(){
		return 50;
	}
	
	public final void enter() 
	{
		Assets.loadSplash();
		imageIndex = -1;
        finished = false;
        fadeStep = 10;
        advanceImage();
        
	}
	
	private void advanceImage(){
		try
		{
			 alpha = 255;
			 // Each image needs a negative step for its first phase, and enter sets 10 so this
			 // first flip gives -10.
			 fadeStep = - fadeStep;
			 imageIndex++;
			 if(imageIndex >= Assets.splashImages.length)
			 {
			 	finished = true;
			 	return;
			 }
			 currentImage = Assets.splashImages[imageIndex];
			 state = 2;
			 elapsed = 0;
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public final void update() 
	{		
	if(!Main.paused){
		switch(state){
			
			case 1:
				RunLoop.getInstance().setScreen(MainMenuScreen.getInstance());
				break;
			 
			case 2:
				// Starting from 255 in steps of -10, alpha reaches -5 on the 26th update, is
				// clamped to 0, and the hold begins.
				alpha += fadeStep;
				 if(alpha <= 0)
				 {
					 alpha = 0;
					 fadeStep = -fadeStep;
					 holdTime = 1000L;
					 nextState = 3;
					 state = 4;
				 }
				 break;
				 
			case 3:
				alpha += fadeStep;
				// Starting from 0 in steps of 10, this takes 26 updates. advanceImage then starts
				// the next image, or sets finished so the next update opens the menu.
				if(alpha >= 255)
				{
					advanceImage();
					if(finished){
						state = 1;
					}
				}
				break;
				
			case 4:
				
				// Elapsed climbs by 50, matching getFrameDelay, and wraps to 0 once the next step
				// would pass holdTime. With a holdTime of 1000 it resets on the 21st update.
				this.elapsed = (this.elapsed + 50L > this.holdTime) ? 0 : this.elapsed
						+ 50L;
				
				if (this.elapsed == 0) {
					state = nextState;
				}
				break;
		}
	}
		
}
	
	public final void paint(Graphics g){
		
		if(!Main.paused){
		try
		{
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, BaseCanvas.getScreenWidth(), BaseCanvas.getScreenHeight());
			BaseCanvas.drawImage(g,currentImage, BaseCanvas.getCenterX(), BaseCanvas.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
			// Keeps the overlay alpha within 0 to 255, whatever update left.
			if (alpha < 0) {
				alpha = 0;
			}
			if (alpha > 255) {
				alpha = 255;
			}

			BaseCanvas.fillAlphaRect(g, 0, 0,
					BaseCanvas.getScreenWidth(), BaseCanvas.getScreenHeight(),
					alpha, 0xFFFFFF);
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		}else{
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, RunLoop.getInstance().getWidth(), RunLoop
					.getInstance().getHeight());
			g.setColor(0x000000);
			Main.wrappedLines = BaseCanvas.wrapText(null, Localizer.translate(
					"LANDE_SCAPE_MSG").toUpperCase(), RunLoop.getInstance()
					.getWidth()
					- (RunLoop.getInstance().getWidth() / 3), Main.landscapeFont);
			for (int i = 0; i < Main.wrappedLines.size(); i++) {
				g.drawString(Main.wrappedLines.elementAt(i).toString()
						.toUpperCase(), RunLoop.getInstance().getWidth() / 2
						- Main.landscapeFont.measure(Main.wrappedLines
								.elementAt(i).toString().toUpperCase()) / 2,
						RunLoop.getInstance().getHeight() / 2
								+ (Main.landscapeFont.getHeight() * i)
								- (Main.landscapeFont.getHeight() / 2),
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	public final void dispose(){
		
		Assets.unloadSplash();
		System.gc();
	}
	
	public final void pause() 
	{
    }
	
	public final void keyPressed(int code)
	{
	}

        public final void keyReleased(int code) {
	}
	
	public final void sizeChanged(int width, int  height){
		if((width == Main.screenWidth) && (height == Main.screenHeight)){
			Main.paused =  false;
			
			System.err.println("game resume");
		}
		else if((width != Main.screenWidth) || (height != Main.screenHeight)){
			Main.paused = true;
		
			System.err.println("size changed the game must be paused w="+width+" h="+height);
		}
	}
    
}
