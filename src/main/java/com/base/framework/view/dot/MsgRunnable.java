package com.base.framework.view.dot;

class MsgRunnable implements Runnable {
    public DotWrapper wrapper;
    public String msg;

    @Override
    public void run() {
        DotWrapper.refresh(wrapper);
        if (DotWrapper.getDotView(wrapper) != null) {
            DotWrapper.getDotView(wrapper).setMsg(msg);
        }
    }
}
