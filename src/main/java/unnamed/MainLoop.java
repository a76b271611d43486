package unnamed;

import be.jalritro.midlet.BaseMidlet;


/**
 * Runnable which displays the loading screen
 */

public final class MainLoop implements Runnable {

	private BaseMidlet midlet;
	private LoadingView canvas;

	public MainLoop(BaseMidlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Makes sure the loading screen is displayed until the start of the app
	 * has finished
	 */
	public void run() {
		canvas = new LoadingView(midlet);
        midlet.showScreen(canvas);
		
		canvas.repaint();
		canvas.serviceRepaints();
		
		while (!midlet.isReady()) {
			try {
				Thread.yield();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
