package com.soltalix.aiyou.time;

/**
 * Контур прослушиватель кликнули на колесо
 */
public interface OnWheelClickedListener {
    /**
     * Звонил, когда предмет кликнул
     *
     * @param wheel     WheelView, на который нажали.
     * @param ItemIndex индекс элемента, на который нажали.
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
