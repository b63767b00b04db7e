/*
 * Holds one color in several color models; the constructor fills only the HSV form.
 */
package com.elvimex.model;

public class MacawColor {
	public Hsv hsv;
	public Rgb rgb;
	public Lab lab;
	public Cmyk cmyk;
	public String hexa;

	public MacawColor(float h, float s, float v) {
		hsv = new Hsv(h, s, v);
	}

}
