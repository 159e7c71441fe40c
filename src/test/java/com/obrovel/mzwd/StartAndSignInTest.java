package com.obrovel.mzwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAndSignInTest extends ServerTestCase {

	@Test
	public void launcherChecksTheVersionThenOpensWelcome() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Welcome welcome = next(main, Welcome.class);
		assertTrue(main.isFinishing());
		assertTrue(welcome.findViewById(R.id.viewpager).isShown());
	}
}
