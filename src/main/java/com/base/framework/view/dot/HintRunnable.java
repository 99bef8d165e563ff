package com.base.framework.view.dot;

class HintRunnable implements Runnable {

    public DotWrapper wrapper;
    public boolean hint;
    @Override
    public void run() {
        DotWrapper.refresh(wrapper);
        if (DotWrapper.getDotView(wrapper)!=null){
            DotWrapper.getDotView(wrapper).setHint(hint);
        }
    }
}
