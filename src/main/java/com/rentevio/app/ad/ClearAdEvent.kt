/*
 * An empty class with no fields or methods; instances carry no data.
 */
package com.rentevio.app.ad

class ClearAdEvent
