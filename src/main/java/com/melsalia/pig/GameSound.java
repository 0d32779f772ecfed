/*
 * Empty class with only a package-private no-argument constructor.
 */
package com.melsalia.pig;

public class GameSound {
	GameSound() {
	}
}
