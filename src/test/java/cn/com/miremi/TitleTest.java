package cn.com.miremi;

import static cn.com.miremi.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.GameState;
import unnamed.LoadingScreen;
import unnamed.MenuScreen2;
import unnamed.Progress;

/** The title's pages; exit only as far as its confirm page, which would end the MIDlet. */
public class TitleTest {
	private static int page() {
		return ((Number) field(GameCanvas.scene, "state")).intValue();
	}

	@Test
	public void opensEachPageAndComesBack() {
		toTitle();
		GameCanvas.setScene(new LoadingScreen(new MenuScreen2(true)));
		waitForScreen(MenuScreen2.class);
		while (page() == 0) {
			key(OK); // any key once the intro has played
		}
		assertEquals(1, page());

		key(DOWN);
		key(OK);
		assertEquals("load page", 2, page());
		key(RIGHT_SOFT);
		assertEquals(1, page());

		key(RIGHT); // nothing on the wheel, and not carried to the sound page
		key(DOWN);
		key(OK);
		assertEquals("sound page", 3, page());
		key(OK);
		assertTrue("the page opens on the current setting", GameState.musicOn);
		key(OK);
		key(RIGHT);
		key(OK);
		assertFalse(GameState.musicOn);
		key(OK);
		key(LEFT);
		key(OK);
		assertTrue(GameState.musicOn);

		key(DOWN);
		key(OK);
		assertEquals("help page", 4, page());
		key(RIGHT_SOFT);
		key(DOWN);
		key(OK);
		assertEquals("about page", 5, page());
		key(OK);
		assertEquals(1, page());

		Progress.startMode = -1;
		key(DOWN);
		key(OK);
		assertEquals("more games opens the tool page", 0, Progress.startMode);
		assertEquals(1, page());

		key(DOWN);
		key(OK);
		assertEquals("exit asks first", 6, page());
		key(RIGHT_SOFT);
		assertEquals(1, page());
		assertTrue(GameCanvas.scene instanceof MenuScreen2);
	}
}
