package com.base.framework.wx;

public class Util {
}
