package com.renvinia.staticcanvas
