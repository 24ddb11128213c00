package edu.garvevex.at.twitterWall.processing;

import processing.core.PApplet;

/**
 * The sketch of the wall: each text it is given circles in its window as an {@link Orb}.
 */
public class TwitterWall extends PApplet {
	Orb[] orbs;

	public void settings() {
		size(800, 400);
	}

	public void setup() {
		textSize(20);
		int n = args == null ? 0 : args.length;
		orbs = new Orb[n];
		for (int i = 0; i < n; i++) {
			orbs[i] = new Orb(this, args[i], width * (i + 1) / (n + 1), height / 2, 80, TWO_PI * i / n, 1 + i);
		}
	}

	public void draw() {
		background(0);
		for (Orb orb : orbs) {
			orb.move();
			orb.display();
		}
	}

	/**
	 * Opens the wall with the texts given as arguments.
	 */
	public static void main(String[] texts) {
		PApplet.main(TwitterWall.class.getName(), texts);
	}
}
