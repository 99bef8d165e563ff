package com.base.framework.wx;

/**
 * <p>Description 微信基类</p>
 * <p>
 */
public abstract class WxBase {

}
