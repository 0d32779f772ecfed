/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.melsalia.pig;

final class EmptyHolder {
}
