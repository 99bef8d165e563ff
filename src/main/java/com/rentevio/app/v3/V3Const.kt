/*
 * Declares V3Const, an empty object in the v3 package that has no members.
 */
package com.rentevio.app.v3

object V3Const
