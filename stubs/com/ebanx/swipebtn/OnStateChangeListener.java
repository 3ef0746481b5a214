// Stand-in for com.ebanx.swipebtn's OnStateChangeListener.
package com.ebanx.swipebtn;

public interface OnStateChangeListener {
    void onStateChange(boolean active);
}
