package com.soltalix.aiyou.time;

/**
 * Контур слушателя для <code>WheelView</code> прокручивается.
 */
public interface OnWheelScrollListener {
    /**
     * Звонил, когда началось колесо скроллинг
     *
     * @param wheel колесо, которое начало скроллинг
     */
    void onScrollingStarted(WheelView wheel);
    /**
     * Звонил, когда остановилось скроллинг
     *
     * @param wheel колесо, которое закончило скроллинг
     */
    void onScrollingFinished(WheelView wheel);
}
