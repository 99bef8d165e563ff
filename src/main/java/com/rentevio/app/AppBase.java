/*
 * Declares an empty abstract base type that cannot be instantiated directly.
 */
package com.rentevio.app;

public abstract class AppBase {
}
