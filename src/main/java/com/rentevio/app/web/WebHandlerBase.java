/*
 * Declares an empty abstract base class that can only be subclassed.
 */
package com.rentevio.app.web;

public abstract class WebHandlerBase {
}
