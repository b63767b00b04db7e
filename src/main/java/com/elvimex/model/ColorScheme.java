/*
 * Plain data holder for a named scheme with its image path, rule and colors.
 */
package com.elvimex.model;

import java.util.List;

public class ColorScheme {
	public String imagePath;
	public String name;
	public Rule rule;
	public List<MacawColor> colors;
}
