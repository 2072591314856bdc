package com.soltalix.aiyou.time;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Интерфейс класса WheelView адаптер.
 */
public interface WheelViewAdapter {
	/**
	 * Возвращает количество пунктов
	 * @return количество пунктов
	 */
	public int getItemsCount();
	
	/**
	 * Возвращает постоянных представлений предмета.
	 * Если вы вернетесь 'null', элемент постоянной не будет существовать.
	 * @return представления элемента, или NULL
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	
	/**
	 * Возвращает View, соответствующий элементу в указанной позиции.
	 * @param index индекс элемента
	 * @param convertView старый вид, чтобы использовать, если есть
	 * @param parent парента этот вид будет частью
	 * @return представление соответствующее элемента
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Регистрация адаптера DataSetObserver
	 * @param observer наблюдатель, который получит обновленные сообщения
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Отменить регистрацию адаптера DataSetObserver
	 * @param observer наблюдатель, который больше не получит обновленные сообщения 
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
