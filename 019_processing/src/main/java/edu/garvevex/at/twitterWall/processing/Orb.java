package edu.garvevex.at.twitterWall.processing;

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
		throw new Error("Unresolved compilation problems: \n"
				+ "	The import processing cannot be resolved\n"
				+ "	The method smooth() is undefined for the type TwitterWall\n"
				+ "	The method noStroke() is undefined for the type TwitterWall\n"
				+ "	The method fill(int, int, int, int) is undefined for the type TwitterWall\n"
				+ "	parent.CENTER cannot be resolved or is not a field\n"
				+ "	The method pushMatrix() is undefined for the type TwitterWall\n"
				+ "	The method color(int, int, int) is undefined for the type TwitterWall\n"
				+ "	The method fill(int, int, int, int) is undefined for the type TwitterWall\n"
				+ "	The method translate(float, float) is undefined for the type TwitterWall\n"
				+ "	PApplet cannot be resolved\n"
				+ "	The method text(String, int, int) is undefined for the type TwitterWall\n"
				+ "	The method popMatrix() is undefined for the type TwitterWall\n"
				+ "	PApplet cannot be resolved\n"
				+ "	The method radians(float) is undefined for the type TwitterWall\n"
				+ "	PApplet cannot be resolved\n"
				+ "	The method radians(float) is undefined for the type TwitterWall\n"
				+ "");
	}

	public void display() {
		throw new Error("Unresolved compilation problems: \n"
				+ "	The method smooth() is undefined for the type TwitterWall\n"
				+ "	The method noStroke() is undefined for the type TwitterWall\n"
				+ "	The method fill(int, int, int, int) is undefined for the type TwitterWall\n"
				+ "	parent.CENTER cannot be resolved or is not a field\n"
				+ "	The method pushMatrix() is undefined for the type TwitterWall\n"
				+ "	The method color(int, int, int) is undefined for the type TwitterWall\n"
				+ "	The method fill(int, int, int, int) is undefined for the type TwitterWall\n"
				+ "	The method translate(float, float) is undefined for the type TwitterWall\n"
				+ "	PApplet cannot be resolved\n"
				+ "	The method text(String, int, int) is undefined for the type TwitterWall\n"
				+ "	The method popMatrix() is undefined for the type TwitterWall\n"
				+ "");
	}

	public void move() {
		throw new Error("Unresolved compilation problems: \n"
				+ "	PApplet cannot be resolved\n"
				+ "	The method radians(float) is undefined for the type TwitterWall\n"
				+ "	PApplet cannot be resolved\n"
				+ "	The method radians(float) is undefined for the type TwitterWall\n"
				+ "");
  }
}
