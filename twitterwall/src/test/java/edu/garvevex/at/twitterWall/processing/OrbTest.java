/*
 * Tests Orb's motion against positions worked out by hand, and its drawing against the pixels of
 * an offscreen canvas set as the sketch's g.
 */
package edu.garvevex.at.twitterWall.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;
import processing.core.PGraphics;

public class OrbTest {

	@Test
	public void moveKeepsTheOrbOnItsCircleAndAdvancesItByItsFrequency() {
		Orb orb = new Orb(new TwitterWall(), "hello", 100, 50, 30, 0, 90);
		orb.move();
		// Starting from (100,50) with 30 and 90 as the later arguments, each move is expected to
		// add HALF_PI to the angle, so the first move gives (100, 50+30) and the second gives
		// (100-30, 50).
		assertEquals(PApplet.HALF_PI, orb.angle, 1e-5);
		assertEquals(100, orb.px, 1e-3);
		assertEquals(80, orb.py, 1e-3);
		orb.move();
		assertEquals(70, orb.px, 1e-3);
		assertEquals(50, orb.py, 1e-3);
	}

	@Test
	public void displayDrawsTheTextAtTheOrbsPositionOnAnOffscreenCanvas() {
		TwitterWall wall = new TwitterWall();
		PGraphics canvas = new PGraphicsJava2D();
		canvas.setParent(wall);
		canvas.setPrimary(false);
		canvas.setSize(200, 100);
		wall.g = canvas;
		Orb orb = new Orb(wall, "orb", 150, 50, 0, 0, 0);
		orb.move();
		canvas.beginDraw();
		canvas.background(0);
		orb.display();
		canvas.endDraw();
		canvas.loadPixels();
		int left = 0, right = 0;
		for (int i = 0; i < canvas.pixels.length; i++) {
			// Masking off alpha counts any non-black pixel as drawn; the orb stays at x 150, and
			// the test expects all of its text in columns 100 and up.
			if ((canvas.pixels[i] & 0xFFFFFF) != 0) {
				if (i % canvas.width < 100) left++; else right++;
			}
		}
		assertEquals(0, left);
		assertTrue(right > 0);
	}
}
