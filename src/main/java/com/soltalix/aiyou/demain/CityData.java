package com.soltalix.aiyou.demain;

/**
 * Process-wide static store for the current city's name and id; both stay null until their setters
 * run, and any caller can overwrite them.
 */
public class CityData
{
	private static String name;// 保存当前所在市
	private static String areaId;// 保存当前所在市id

	/**
	 * 获取名字
	 */
	public static String getName()
	{
		return name;
	}

	/**
	 * 将城市名称放入Data中
	 */
	public static void setName(String Name)
	{
		name = Name;
	}

	/**
	 * 获取areaId
	 */
	public static String getAreaId()
	{
		return areaId;
	}

	/**
	 * 将areaId放入Data中
	 */
	public static void setAreaId(String areaId)
	{
		CityData.areaId = areaId;
	}

}
