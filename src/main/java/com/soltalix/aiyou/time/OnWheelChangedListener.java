package com.soltalix.aiyou.time;

/**
 * Контур слушателя для <code>WheelView</code>.
 */
public interface OnWheelChangedListener {
    /** Вызывается при изменении значения.
     *
     * @param wheel колесо, значение которого изменилось
     * @param oldValue старое значение
     * @param newValue новое значение
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
