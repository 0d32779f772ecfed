/*
 * Plain mutable holder grouping a color, a point value and a letter.
 */
package com.melsalia.pig;

final class PointColor {
	public int Color;
	public int Point;
	public char letter;
}
