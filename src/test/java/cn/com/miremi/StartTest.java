/*
 * Starts the game and makes sure the splash scene is showing, replacing any other scene, then
 * waits until the title menu screen appears.
 */
package cn.com.miremi;

import org.junit.Test;

import unnamed.MenuScreen2;
import unnamed.SplashScene;

public class StartTest {
	@Test
	public void splashLeadsToTheTitle() {
		Play.start();
		if (!(GameCanvas.scene instanceof SplashScene)) {
			GameCanvas.setScene(new SplashScene());
		}
		Play.waitForScreen(MenuScreen2.class);
	}
}
