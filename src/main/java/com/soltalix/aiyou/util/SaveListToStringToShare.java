/*
 * Persists a guide image URL and three lists of strings, each in its own SharedPreferences file
 * under its own key. Lists are stored as one string made by Util.SceneList2String and read back
 * with Util.String2SceneList. A save and its getter must use the same file and key names. Each
 * save replaces the earlier value, and commit writes it before returning.
 */
package com.soltalix.aiyou.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

public class SaveListToStringToShare {
	
	public static void SaveGuideImageUrlSP(Context mContext,String imageUrl){
		SharedPreferences sp = mContext.getSharedPreferences("guideImageUrl", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("guideImageUrl", imageUrl);
		edit.commit();
	}
	
		/**
		 * Returns "" when no URL has been saved.
		 */
		public static String getGuideImageUrlSP(Context mContext){
			SharedPreferences sp = mContext.getSharedPreferences("guideImageUrl", Context.MODE_PRIVATE);
			String imageUrl = sp.getString("guideImageUrl","");
		return imageUrl;
		}
	
	
	
/*	 保存项目id到shreadperence  */
	public static void SaveListToSPProjectId(Context mContext,List ApplyedListProjectId){
		SharedPreferences sp = mContext.getSharedPreferences("myApplyList", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		try {
			// If serialising throws IOException, nothing is committed and the earlier stored list
			// stays.
			String listStr = Util.SceneList2String(ApplyedListProjectId);
			edit.putString("myApplyListStr", listStr);
			edit.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/*  从shareperence里面获取 List<String>  */
	@SuppressWarnings("unchecked")
	public static List getApplyListToSP(Context mContext){
		// Stays null when nothing is stored or decoding throws, so callers get null rather than an
		// empty list.
		List<String> ApplyedListProjectId = null;
		SharedPreferences sp = mContext.getSharedPreferences("myApplyList", Context.MODE_PRIVATE);
		String liststr = sp.getString("myApplyListStr", "");
		if(!TextUtils.isEmpty(liststr)){
			try {
				// The cast is unchecked: element types are not verified here, and a wrong type
				// only fails when an element is read as a String.
				ApplyedListProjectId =  (List<String>)Util.String2SceneList(liststr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ApplyedListProjectId;
	}
	
	 /* 保存收藏用户id列表到shareperence */
		public static void SaveListToSP(Context mContext,List collectUserIdList){
			
			SharedPreferences sp = mContext.getSharedPreferences("myCollectList", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			try {
				// Collected user ids go to myCollectList, kept apart from the applied-project
				// list.
				String listStr = Util.SceneList2String(collectUserIdList);
				edit.putString("myCollectListStr", listStr);
				edit.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		@SuppressWarnings("unchecked")
		public static List getListToSP(Context mContext){
			List<String> collectUserIdList = null;
			
			SharedPreferences sp = mContext.getSharedPreferences("myCollectList", Context.MODE_PRIVATE);
			String liststr = sp.getString("myCollectListStr", "");
			if(!TextUtils.isEmpty(liststr)){
				try {
					collectUserIdList =  (List<String>)Util.String2SceneList(liststr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return collectUserIdList;
		}
		
		/*	保存项目id到shreadperence  */
		public static void SaveListToSPSkillId(Context mContext,List SkillListProjectId){
			SharedPreferences sp = mContext.getSharedPreferences("mySkillList", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			try {
				// Skill ids go to mySkillList under mySkillListStr.
				String listStr = Util.SceneList2String(SkillListProjectId);
				edit.putString("mySkillListStr", listStr);
				edit.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		@SuppressWarnings("unchecked")
		public static List getSkillListToSP(Context mContext){
			List<String> SkillListProjectId = null;
			
			SharedPreferences sp = mContext.getSharedPreferences("mySkillList", Context.MODE_PRIVATE);
			String liststr = sp.getString("mySkillListStr", "");
			if(!TextUtils.isEmpty(liststr)){
				try {
					// Same decode and null rules as getApplyListToSP.
					SkillListProjectId =  (List<String>)Util.String2SceneList(liststr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return SkillListProjectId;
		}
	
	
	
}
