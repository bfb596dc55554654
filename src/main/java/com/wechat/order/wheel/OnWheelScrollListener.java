package com.wechat.order.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel starts scrolling.
 * <p>The onScrollingFinished() method is called when the wheel stopped scrolling.
 */
public interface OnWheelScrollListener {

    /**
     * Paired with onScrollingFinished once the wheel stops.
     */
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
