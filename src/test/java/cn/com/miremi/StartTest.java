package cn.com.miremi;

import org.junit.Test;

import unnamed.MenuScreen2;

public class StartTest {
	@Test
	public void splashLeadsToTheTitle() {
		Play.start();
		Play.waitForScreen(MenuScreen2.class);
	}
}
