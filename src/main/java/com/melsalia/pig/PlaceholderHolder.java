/*
 * Empty final class with no fields or methods; it holds nothing.
 */
package com.melsalia.pig;

final class PlaceholderHolder {
}
