package com.base.framework.wx;

public abstract class WxHelperBase {

}
