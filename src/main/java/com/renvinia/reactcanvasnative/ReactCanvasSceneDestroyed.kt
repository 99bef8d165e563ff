package com.renvinia.reactcanvasnative

/** Raised when a destroyed [ReactCanvasScene] is used again. */
class ReactCanvasSceneDestroyed : IllegalStateException()
