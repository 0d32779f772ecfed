/*
 * Mutable pair of int coordinates; the constructor sets both to zero.
 */
package com.melsalia.pig;

/**
 * 点
 * 
 */
final class Point2 {
	public int x;
	public int y;

	public Point2() {
		this.x = 0;
		this.y = 0;
	}
}
