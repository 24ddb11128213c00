/*
 * Draws a text label orbiting the centre (x, y) on the parent sketch; call move before display
 * each frame, since px and py stay zero until move sets them.
 */
package edu.garvevex.at.twitterWall.processing;

import processing.core.PApplet;

public class Orb {
	TwitterWall parent;
	float x;
	float y;
	float radius;
	float angle;
	float angle1;
	float px;
	float py;
	float frequency;
	String text;

	public Orb(TwitterWall parent, String text, float xpos, float ypos, float rad, float ang,
			float freq) {
		this.parent = parent;
		this.text = text;
		x = xpos;
		y = ypos;
		radius = rad;
		angle = ang;
		frequency = freq;
	}

	public void display() {
		parent.smooth();
		parent.noStroke();
		parent.textAlign(PApplet.CENTER);
		parent.pushMatrix();
		parent.translate(px, py);
		parent.fill(parent.color(255, 255, 255), 200);
		parent.text(text, 0, 0);
		parent.popMatrix();
	}

	public void move() {
		// Frequency is degrees per call: 6 gives a full circle every 60 calls.
		angle += PApplet.radians(frequency);
		px = x + PApplet.cos(angle) * radius;
		py = y + PApplet.sin(angle) * radius;
  }
}
