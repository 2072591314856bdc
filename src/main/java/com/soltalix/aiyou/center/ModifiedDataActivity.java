/*
 * Runs a screen where the signed-in user edits their profile. It loads the profile, a category
 * list and a photo album from the server, and submits the edited fields back. The profile is
 * queried with coordinates taken either from saved preferences or from a location fix. The
 * intvalue step fills the views and only then builds the category grid, so the grid can pre-select
 * the profile's saved ids. Album photos are shown as placeholders and replaced as background
 * downloads finish. New photos go camera or gallery, then crop, then upload, and delete works by
 * grid index. Per photo, bmp_one, PictrueUrlList, ListPictrueIds, photoPathsOne and the static
 * ChangePhotoActivity.bitmap must stay aligned by index, because every add, delete and rollback
 * works by position or by last element.
 */
package com.soltalix.aiyou.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.AlertDialogUtil;
import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.CityItemData;
import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.GridItem;
import com.soltalix.aiyou.demain.LanguageItemData;
import com.soltalix.aiyou.demain.LanguageItemsAdapter;
import com.soltalix.aiyou.demain.PictrueItemData;
import com.soltalix.aiyou.demain.TourItemData;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.map.LocationAmap;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.photo.Bimp;
import com.soltalix.aiyou.photo.ChangePhotoActivity;
import com.soltalix.aiyou.photo.FileUtilsAiYou;
import com.soltalix.aiyou.util.ImageUtil;
import com.soltalix.aiyou.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifiedDataActivity extends Activity implements View.OnClickListener,LocationAmap.CallbackLocation{
	/**
	 * Request codes that onActivityResult switches on. The spot picker uses 102 and startPhotoZoom
	 * uses 6 directly.
	 */
	private final static int CUT_PHOTO_REQUEST_CODE_ONE = 2;
	private final static int TAKE_PICTURE_ONE = 0;
	private final static int RESULT_LOAD_IMAGE_ONE = 1;
	/**
	 * Fixed file URI stored in imageUri; startPhotoZoom writes its crop there and setPicToView
	 * reads it back.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	private ImageButton back_btn;
	private TextView left_title_name,personal_name,sex,age,people_type,auth_text,car_auth_text,car_license,car_type,car_price,sure;
	private ImageView auth_pic,car_auth_pic;
	private PickerView num;
	private EditText intro;
	private TextView loc;
	/**
	 * Parsed picture records from the album query, replaced by a new list on each successful
	 * response.
	 */
	ArrayList<PictrueItemData> PersonPictrueList = new ArrayList<PictrueItemData>();
	/**
	 * Image URLs by photo index. They are the LruCache keys and tell a finished download which
	 * slot to fill; a successful upload appends the server's message string.
	 */
	ArrayList<String> PictrueUrlList = new ArrayList<String>();
	/**
	 * Server ids by photo index; a delete sends the id at the tapped index, and a successful
	 * upload appends the returned data field.
	 */
	private ArrayList<String> ListPictrueIds = new ArrayList<String>();
	private Uri photoUri_one;
	private HorizontalScrollView sel_img_hscrollView_one;
	private GridView personal_photo_album_scroll_gview;
	/**
	 * Bitmaps shown in the album grid. Its size decides where the add tile sits and enforces the
	 * 20-photo limit.
	 */
	public  List<Bitmap> bmp_one = new ArrayList<Bitmap>();
	/**
	 * Path per photo; its last entry is read as the cropped file after a crop returns.
	 */
	public  List<String> photoPathsOne = new ArrayList<String>();
	private GridAdapterOne adapterOne;
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	CustomProgressDialog dialog = null, uploadDialog = null,submitDialog = null;
	List<String> data = new ArrayList<String>();
	private RelativeLayout age_sel;
	/**
	 * Raw dimension from R.dimen.dp, multiplied by 9.4 for a grid column and 1.6 for a photo
	 * frame.
	 */
	private float dp;
	SharedPreferences sharedPreferences;
	private Long userId;
	private LocationAmap location;
	/**
	 * Coordinates sent with the profile query; set from preferences or from the location callback.
	 */
	Double LatPoint = null;
	Double LonPoint =null;
	String LatPointString,LonPointString;
	/**
	 * Profile parsed from the first record of the query response; intvalue copies it into the
	 * views.
	 */
	TourItemData currguideItemData  = new TourItemData();
	private LinearLayout positioning,scene_spot,wether_has_car;
	/**
	 * Both start empty and checkUploadInfo refuses to submit while either is empty. cityId comes
	 * from the profile or GetLocation, and areaId from the profile or the spot picker.
	 */
	private String cityId="";
	private String areaId="";
	/**
	 * Downloads still running, kept so cancelAllTasks can reach them; each task removes itself
	 * when it posts its result.
	 */
	private HashSet<DownloadBitmapAsyncTask> mDownloadBitmapAsyncTaskHashSet;
	private LruCache<String, Bitmap> mLruCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);      
		// Registers this screen in the ExitApplication list.
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.modified_data_layout);
		// Views are bound first because every later step and every response callback writes to
		// them.
		init();	
		// Coordinates are kept as strings in the "userAddressInfo" preferences; a missing key
		// yields "".
		sharedPreferences = this.getSharedPreferences("userAddressInfo", Activity.MODE_PRIVATE);
		LatPointString = sharedPreferences.getString("LatPoint", "");
		LonPointString = sharedPreferences.getString("LonPoint", "");	
		// With cached coordinates the profile is fetched straight away. Otherwise a location fix
		// is requested, and its callback resolves the city and then loads the profile.
		if(LatPointString!="" && LatPointString!= null){
			LatPoint = Double.parseDouble(LatPointString);
		    LonPoint = Double.parseDouble(LonPointString);
		    getGuideInfo();
		}else{
		    LocationAmap.getInstance(this).activate();
		    location=LocationAmap.getInstance(this);
		    location.setCallbackLocation(this);
		}
		// The album grid and scroll view must be bound before the album response calls
		// gridviewOneInit.
		InitOne();
		getPersonPictrueList();
	}
	
	
	/**
	 * Selectable category grid, created anew by initlanguage each time a profile loads.
	 */
	public LanguageItemsAdapter languageItemsAdapter;
	public List<GridItem> languageItemsList;
	GridView language_grid_view;
	
	
	/**
	 * Queries the profile by coordinates and user id. Only a zero transport status is parsed. A
	 * successful response with at least one record fills the views through intvalue, a refusal
	 * shows a toast with the server message, and any exception, including one thrown inside
	 * intvalue, is only printed.
	 */
	private void getGuideInfo() {
		Long userId = UserData.sharedUserData(this).getUserId();
		String url=API.SERVER_ROOT+"fxPersonDemandInfo.do?method=query"
				+"&lng="+LonPoint+"&lat="+LatPoint
				+"&userId="+userId;
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask(){
			@Override
			public void run() {
				if(this.getStatus() == 0) {
					try {
						String resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message =root.optString("message");
						if(message==null){
							message ="";
						}
						JSONArray arraydata =root.optJSONArray("data");
						if(isSuccess) { 	
							if(arraydata !=null) {
								// Reset before parsing, so an empty data array leaves an empty
								// profile and the views untouched.
								currguideItemData  = new TourItemData();
								if(arraydata.length() > 0) {
									currguideItemData = TourItemData.optTourItemDataFrom(arraydata.getJSONObject(0));
									intvalue();
								}
							} 
						}else{
							Toast.makeText(ModifiedDataActivity.this, "\u83b7\u53d6\u6570\u636e\u5931\u8d25" + message, 30000).show();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}  catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Copies the profile into the views. Sex "0" or "1" and status "0" or "1" pick a text,
	 * background and icon; other codes leave those views as they are. isHaveCarService 0 hides the
	 * car block, and 1 shows the verification state, plate, service name and daily price. It ends
	 * by parsing the saved category ids and building the category grid, so the grid is built only
	 * after the preselection list exists.
	 */
	private void intvalue() {
		personal_name.setText(currguideItemData.userName);
		if(currguideItemData.sex.equals("0")){
			sex.setText("\u7537");
			sex.setBackgroundResource(R.drawable.textview_border_boy);
		}else if(currguideItemData.sex.equals("1")){
			sex.setText("\u5973");
			sex.setBackgroundResource(R.drawable.textview_border_girl);
		}
		age.setText(currguideItemData.age);
		people_type.setText(currguideItemData.tourType); 
		loc.setText(currguideItemData.cityName);
		intro.setText(currguideItemData.note);
		if(currguideItemData.status.equals("0")){
			auth_pic.setImageResource(R.drawable.authentication_gray);
			auth_text.setText("\u672a\u8ba4\u8bc1");
		}else if(currguideItemData.status.equals("1")){
			auth_pic.setImageResource(R.drawable.authentication_main);
			auth_text.setText("\u5df2\u8ba4\u8bc1");
		}
		if(currguideItemData.isHaveCarService==0){
			wether_has_car.setVisibility(View.GONE);
		}else if(currguideItemData.isHaveCarService==1){
			if(currguideItemData.isVerification.equals("0")){
				car_auth_pic.setImageResource(R.drawable.authentication_car);
				car_auth_text.setText("\u672a\u8ba4\u8bc1");
			}else if(currguideItemData.isVerification.equals("1")){
				car_auth_pic.setImageResource(R.drawable.authentication_car_on);
				car_auth_text.setText("\u5df2\u8ba4\u8bc1");
			}
			car_license.setText(currguideItemData.carNum);
			car_type.setText(currguideItemData.carServiceName);
			car_price.setText(currguideItemData.carServicePrice+"\u5143/\u6bcf\u5929");
			}
		// Seeds the ids the submit form needs, so an unchanged profile can be resubmitted without
		// picking a city or spot again.
		cityId=currguideItemData.cityId;
		areaId=currguideItemData.areaId;
		before_has_language = Util.StringToList(currguideItemData.typeId);
		initlanguage();
	}
	
	

	
	/**
	 * Binds the views and makes this activity the click listener for back, submit, positioning,
	 * spot and age; onClick tells them apart by object identity.
	 */
	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		left_title_name = (TextView) findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(R.string.modified_data));
		
		sure=(TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		
		personal_name = (TextView) findViewById(R.id.personal_name);
		sex = (TextView) findViewById(R.id.sex);
		age = (TextView) findViewById(R.id.age);
		people_type = (TextView) findViewById(R.id.people_type);
		auth_pic = (ImageView) findViewById(R.id.auth_pic);
		auth_text = (TextView) findViewById(R.id.auth_text);
		car_auth_pic = (ImageView) findViewById(R.id.car_auth_pic);
		car_auth_text = (TextView) findViewById(R.id.car_auth_text);
		loc = (TextView) findViewById(R.id.location);
		car_license  = (TextView) findViewById(R.id.car_license);
		car_type = (TextView) findViewById(R.id.car_type);
		car_price = (TextView) findViewById(R.id.car_price);
		positioning = (LinearLayout) findViewById(R.id.positioning);
		positioning.setOnClickListener(this);
		scene_spot = (LinearLayout) findViewById(R.id.scene_spot);
		scene_spot.setOnClickListener(this);
		intro = (EditText) findViewById(R.id.intro);
		age_sel=(RelativeLayout) findViewById(R.id.age_sel);
		age_sel.setOnClickListener(this);
		wether_has_car = (LinearLayout) findViewById(R.id.wether_has_car);
	}
	
	/**
	 * Builds a fresh list and adapter, where tapping an item flips its selected flag. It then
	 * fetches the categories; each record becomes an unselected item, and a second pass selects
	 * those whose id is in before_has_language. checkUploadInfo later reads the flags back.
	 */
	private void initlanguage() {
		language_grid_view = (GridView) findViewById(R.id.language_grid_view);
		languageItemsList = new ArrayList<GridItem>();
		languageItemsAdapter = new LanguageItemsAdapter(this, languageItemsList);
		language_grid_view.setAdapter(languageItemsAdapter);
		language_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				GridItem tempItem = languageItemsList.get(position);
				tempItem.setSelect(!tempItem.isSelect());
				languageItemsAdapter.notifyDataSetChanged();	
			}
		});
		
		String url = API.SERVER_ROOT + "fxCareerType.do?method=queryCareerTypeByGroup";
		Log.i("url",url);
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask(){
			
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				if(this.getStatus() == 0) {
					try {
						String resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message =root.optString("message");
						if(message==null){
							message ="";
						}
						JSONArray data =root.optJSONArray("data");
						if(isSuccess) {
							if(data !=null) {
								for(int i = 0; i < data.length(); i++) {										
									GridItem tempItem = new GridItem();
									// Each record is parsed twice, once for its name and once for
									// its id.
									String language = LanguageItemData.optLanguageItemDataFrom(data.getJSONObject(i)).name;
									String Id = LanguageItemData.optLanguageItemDataFrom(data.getJSONObject(i)).Id;
									tempItem.setId(Id);
									tempItem.setName(language);
									tempItem.setSelect(false);
									languageItemsList.add(tempItem);
								}
								for(int i = 0; i < languageItemsList.size(); i++) {	
									if(before_has_language.contains(languageItemsList.get(i).getId())){
										languageItemsList.get(i).setSelect(true);
									}
		    					}
								// The adapter is set again and notified so the grid shows the
								// items added inside the callback.
								language_grid_view.setAdapter(languageItemsAdapter);
								languageItemsAdapter.notifyDataSetChanged();
							} 
						}else{
							Toast.makeText(ModifiedDataActivity.this, message ,3000).show();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}  catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Fetches the album (type 0). Each record appends its URL, id and path plus a default
	 * placeholder bitmap to bmp_one and ChangePhotoActivity.bitmap at the same index. It then
	 * draws the grid and starts downloads. Only PersonPictrueList is recreated here; the other
	 * lists are appended to, not cleared.
	 */
	public void getPersonPictrueList(){	
		Long userId = UserData.sharedUserData(this).getUserId();
		String url=API.SERVER_ROOT+"fxDemandPersonImage.do?method=query"
		+"&userId="+userId
		+"&type="+0;
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask(){
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				if(this.getStatus() == 0) {
					try {
						String resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message =root.optString("message");
						if(message==null){
							message ="";
						}
						JSONArray arraydata =root.optJSONArray("data");
						if(isSuccess) { 		
							PersonPictrueList = new ArrayList<PictrueItemData>();
							if(arraydata !=null) {
								if(arraydata.length() > 0) {
									// The shared bitmap list is replaced only when the album has
									// at least one record.
									ChangePhotoActivity.bitmap = new ArrayList<Bitmap>();
									for(int i = 0; i < arraydata.length(); i++) {
										PersonPictrueList.add(PictrueItemData.optPictrueItemDataFrom(arraydata.getJSONObject(i)));
										PictrueUrlList.add(PictrueItemData.optPictrueItemDataFrom(arraydata.getJSONObject(i)).imageName+"");
										ListPictrueIds.add(PictrueItemData.optPictrueItemDataFrom(arraydata.getJSONObject(i)).id+"");
										photoPathsOne.add(PictrueItemData.optPictrueItemDataFrom(arraydata.getJSONObject(i)).imageName+"");
										// Placeholders hold each slot so a finished download can
										// set(i, ...) the same index instead of appending out of
										// order.
										bmp_one.add(BitmapFactory.decodeResource(getResources(), R.drawable.default_icon));
										ChangePhotoActivity.bitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.default_icon));
									}
								}
								// Runs even for an empty array, leaving only the add tile in the
								// grid.
								gridviewOneInit();
								setPositionPictrue();
							} else {
								Toast.makeText(ModifiedDataActivity.this, "\u672a\u83b7\u53d6\u5230\u7528\u6237\u4f5c\u54c1\u6570\u636e", 3000).show();
								
							}
						} else{
							Toast.makeText(ModifiedDataActivity.this, "\u83b7\u53d6\u5230\u7528\u6237\u4f5c\u54c1\u6570\u636e\u5931\u8d25" + message, 3000).show();
							
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}  catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Starts a download for every index, then replaces the cache with one capped at a sixth of the
	 * heap limit and weighed by sizeOf. For example, a 268435456-byte limit gives 44739242 units.
	 * sizeOf returns one row's byte count, so a 1024-wide ARGB_8888 bitmap counts as 4096.
	 */
	private void setPositionPictrue() {
		loadBitmaps(0, bmp_one.size());
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 6;
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			/**
			 * 返回每张图放到缓存中的值
			 */
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes();
			}
		};
	}
	
	/**
	 * Keeps the first bitmap stored under a URL; later puts for the same key are ignored.
	 */
	public void addBitmapToLruCache(String key, Bitmap bitmap) {
		if (getBitmapFromLruCache(key) == null) {
			mLruCache.put(key, bitmap);
		}
	}

	/**
	 * 从LruCache中获取一张图片，如果不存在就返回null。
	 */
	public Bitmap getBitmapFromLruCache(String key) {
		return mLruCache.get(key);
	}

	/**
	 * 加载bitmap对象。
	 * 
	 * @param firstVisibleItem
	 *            第一张可见图片的下标
	 * @param visibleItemCount
	 *            一屏有多少张图片可见
	 */
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		// Starts with a new cache capped at one entry per URL (default sizeOf is 1) and a new task
		// set, so this call always misses and queues a download per index. The range must lie
		// inside PictrueUrlList; an out-of-range get is caught below and ends the loop.
		mLruCache = new LruCache<String, Bitmap>(PictrueUrlList.size());
		mDownloadBitmapAsyncTaskHashSet = new HashSet<DownloadBitmapAsyncTask>();
		try {
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				final String imageUrl = PictrueUrlList.get(i);
				Bitmap bitmap = getBitmapFromLruCache(imageUrl);
				if (bitmap == null) {
					DownloadBitmapAsyncTask downloadBitmapAsyncTask = new DownloadBitmapAsyncTask();
					mDownloadBitmapAsyncTaskHashSet
							.add(downloadBitmapAsyncTask);
					downloadBitmapAsyncTask.execute(imageUrl);
				} else if (bitmap != null) {
					bmp_one.set(i, bitmap);
					ChangePhotoActivity.bitmap.set(i, bitmap);
					gridviewOneInit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步下载图片的任务。
	 * 
	 */
	class DownloadBitmapAsyncTask extends
			AsyncTask<String, Void, Bitmap> {
		private String imageUrl;
		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept in a field because onPostExecute receives only the bitmap, not the URL.
			imageUrl = params[0];
			Bitmap bitmap = downloadBitmap(params[0]);
			if (bitmap != null) {
				addBitmapToLruCache(params[0], bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			int i = PictrueUrlList.indexOf(imageUrl);
			if(bitmap != null && i != -1){
				bmp_one.set(i, bitmap);
				ChangePhotoActivity.bitmap.set(i, bitmap);
			}
			gridviewOneInit();
			mDownloadBitmapAsyncTaskHashSet.remove(this);
		}
	
	}

	/**
	 * cancel(false) does not interrupt a running download; a cancelled task gets onCancelled
	 * instead of onPostExecute, so it fills no slot.
	 */
	public void cancelAllTasks() {
		if (mDownloadBitmapAsyncTaskHashSet != null) {
			for (DownloadBitmapAsyncTask task : mDownloadBitmapAsyncTaskHashSet) {
				task.cancel(false);
			}
		}
	}

	/**
	 * Connects with 5 s connect and 10 s read timeouts. A bad URL, timeout or undecodable body
	 * gives null, and the connection is closed in every case.
	 */
	private Bitmap downloadBitmap(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection con = null;
		try {
			URL url = new URL(imageUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5 * 1000);
			con.setReadTimeout(10 * 1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			bitmap = BitmapFactory
					.decodeStream(con.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * Reads the dimension that sizes the grid and clears the item highlight.
	 */
	private void InitOne() {
		dp = getResources().getDimension(R.dimen.dp);
		sel_img_hscrollView_one = (HorizontalScrollView) findViewById(R.id.sel_img_hscrollView_one);
		
		personal_photo_album_scroll_gview = (GridView) findViewById(R.id.personal_photo_album_scroll_gview);
		personal_photo_album_scroll_gview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Rebuilds the adapter and resizes the grid to one row. Columns are the photo count plus one
	 * add tile while under 20. For example, with dp 2.0 a column is (int)18.8 = 18 px, and 3
	 * photos give 4 columns and a width of 72. The scroll view then jumps to the end once.
	 */
	private void gridviewOneInit() {
		adapterOne = new GridAdapterOne(ModifiedDataActivity.this,PictrueUrlList,personal_photo_album_scroll_gview);
		final int size = bmp_one.size()<20 ? bmp_one.size() + 1:bmp_one.size();
		ViewGroup.LayoutParams params = personal_photo_album_scroll_gview.getLayoutParams();
		final int width = size*(int) (dp*9.4f);
		params.width = width;
		personal_photo_album_scroll_gview.setLayoutParams(params);
		personal_photo_album_scroll_gview.setColumnWidth((int) (dp*9.4f));
		personal_photo_album_scroll_gview.setStretchMode(GridView.NO_STRETCH);
		personal_photo_album_scroll_gview.setNumColumns(size);
		personal_photo_album_scroll_gview.setAdapter(adapterOne);
		personal_photo_album_scroll_gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) ModifiedDataActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ModifiedDataActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// This position is the add tile, which exists only while fewer than 20 photos are
				// shown.
				if (position == bmp_one.size()) {
					String sdcardState = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
						new PopupWindows(ModifiedDataActivity.this,
								personal_photo_album_scroll_gview);
					} else {
						Toast.makeText(getApplicationContext(), "sdcard\u5df2\u62d4\u51fa\uff0c\u4e0d\u80fd\u9009\u62e9\u7167\u7247",
								Toast.LENGTH_SHORT).show();
					}
				}else {
					// The index passed matches ChangePhotoActivity.bitmap, which this screen keeps
					// aligned with bmp_one.
					Intent intent = new Intent(ModifiedDataActivity.this,ChangePhotoActivity.class);
					intent.putExtra("IDTHREE", position);
					startActivity(intent);
				}
			}
		});
		// 滑动条移到末尾
		sel_img_hscrollView_one.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Scrolls right by the whole grid width so the newest photo and the add
						// tile are in view.
						sel_img_hscrollView_one.scrollTo(width, 0);
						sel_img_hscrollView_one.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// The listener is removed so the scroll happens once per rebuild;
						// returning false skips this one draw pass.
						return false;
					}
				});
	}

	/**
	 * Adapter over bmp_one, read directly from the activity. Every photo cell has a delete button,
	 * and the extra last cell is the add tile.
	 */
	public class GridAdapterOne extends BaseAdapter {
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private LayoutInflater listContainer;
		private int selectedPosition = 0;

		public class ViewHolder {
			public ImageView image;
			public Button bt;
		}

		public GridAdapterOne(Context context, ArrayList<String> pictrueUrlList,
				GridView personal_photo_album_scroll_gview) {
			listContainer = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Same count as the column formula in gridviewOneInit, so cells and columns agree.
			return (bmp_one.size()<20 ? bmp_one.size()+1: bmp_one.size());
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Captured for the delete listener, which runs later for this cell.
			final int sign = position;
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.item_published_grida, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.bt = (Button) convertView
						.findViewById(R.id.item_grida_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add tile shows the add image and hides the delete button.
			if (position == bmp_one.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.add_images));
				holder.bt.setVisibility(View.GONE);
				if (position == 20) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(bmp_one.get(position));
				holder.bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							// Each photo is stored at the same index in ChangePhotoActivity.bitmap,
							// ListPictrueIds, PictrueUrlList, bmp_one and photoPathsOne, so
							// a delete must remove that index from all of them. The id is read
							// before its list shrinks, because after the removes the index points
							// at the next photo.
							ChangePhotoActivity.bitmap.remove(sign);
							DeletePictrue(ListPictrueIds.get(sign));
							ListPictrueIds.remove(sign);
							if (sign < PictrueUrlList.size()) {
								PictrueUrlList.remove(sign);
							}
							bmp_one.get(sign).recycle();
							bmp_one.remove(sign);
							photoPathsOne.remove(sign);
							gridviewOneInit();
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Full-screen popup shown at the bottom with a fade-in. Camera starts photo(), album opens the
	 * gallery picker with RESULT_LOAD_IMAGE_ONE, and cancel only dismisses. The empty background
	 * drawable lets touches outside dismiss it.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(final	Context mContext, View parent) {
			View view = View.inflate(mContext,R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button cameraBtn = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button albumBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						photo();
						dismiss();
				}
			});
			albumBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, RESULT_LOAD_IMAGE_ONE);
						dismiss();
					
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	// 拍照
	public void photo() {
		// The camera writes to tempImage/<millis>.JPEG on external storage. The URI is kept in
		// photoUri_one because the camera returns no data when EXTRA_OUTPUT is set. If storage is
		// not mounted, file stays null and no camera is started.
		try{
		Intent openCameraIntent = new Intent(
                "android.media.action.IMAGE_CAPTURE");
		// 保存照片在SD卡中的tempImage文件夹下
		String sdcardState = Environment.getExternalStorageState();
		String sdcardPathDir = Environment.getExternalStorageDirectory()
				.getPath() + "/tempImage/";
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			File fileDir = new File(sdcardPathDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			file = new File(sdcardPathDir + System.currentTimeMillis() + ".JPEG");
		}
		if (file != null) {
			photoUri_one = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri_one);
			startActivityForResult(openCameraIntent, TAKE_PICTURE_ONE);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Chains picture intents. A camera or gallery result goes to the crop, and a crop result is
	 * uploaded and added to the grid. Result 102 takes the spot chosen in SelSpotActivity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE_ONE: 
		 // New photos are accepted only while fewer than 20 are stored.
		 if(bmp_one.size() < 20 && resultCode == RESULT_OK){
			startPhotoZoomOne(photoUri_one);
		 }
			break;
		case RESULT_LOAD_IMAGE_ONE:
			// The gallery returns the picked image's URI in the result intent, so a null intent or
			// URI skips the crop.
			if (bmp_one.size() < 20 && resultCode == RESULT_OK 	&& data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					startPhotoZoomOne(uri);
				}
			}

			break;
			
		case CUT_PHOTO_REQUEST_CODE_ONE:     
			if (resultCode == RESULT_OK && data != null ) {
				// The last photoPathsOne entry is the path added in startPhotoZoomOne. The image is
				// uploaded first, then the plain bitmap goes to ChangePhotoActivity.bitmap and a
				// framed 1024x1024 copy goes to bmp_one for the grid.
				Bitmap bitmap = Bimp.getLocalBitmap(photoPathsOne.get(photoPathsOne
						.size() - 1));

				// Uploads with type 0. If that upload fails, its callback removes the last entries
				// of the three lists added here, so they must still be last when the response
				// arrives.
				String imageString = ImageUtil.Bitmap2StrByBase64(bitmap);
				submitPersonalPictrue(0, imageString);
				ChangePhotoActivity.bitmap.add(bitmap);
				// The grid copy gets a frame (int)(dp*1.6) wide; the shared list keeps the
				// unframed bitmap.
				bitmap = Bimp.createFramedPhoto(1024, 1024, bitmap,
						(int) (dp * 1.6f));
				bmp_one.add(bitmap);
				gridviewOneInit();
			}
			break;
			// The spot id replaces areaId whenever a result intent comes back; the result code is
			// not checked.
			case 102:
					if(data!=null){
					areaId=data.getExtras().getString("spotIdStr");	
					}
				
				break;			
		}
	}

	/**
	 * Opens the URI through the content resolver; a missing file gives null, and undecodable data
	 * makes decodeStream return null.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	// 裁剪选中的图片
	@SuppressLint("SimpleDateFormat")
	private void startPhotoZoomOne(Uri uri) {

		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddhhmmss");
			String address = sDateFormat.format(new Date());

			if (FileUtilsAiYou.isFileExist("")) {
			} else {
				FileUtilsAiYou.createSDDir("");
			}
			// The crop target path is appended to photoPathsOne before the crop starts. The
			// CUT_PHOTO_REQUEST_CODE_ONE result reads the last entry of photoPathsOne as the cropped
			// file, so nothing may be appended in between.
			photoPathsOne.add(FileUtilsAiYou.SDPATHONE + address + ".JPEG");
			Uri imageUri = Uri.parse("file:///sdcard/Aiyoufmats/"+address+".JPEG");
			Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, "image/*");
	        intent.putExtra("crop", "true");
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        intent.putExtra("outputX", 1024);
	        intent.putExtra("outputY", 1024);
	        intent.putExtra("scale", true); 
	        intent.putExtra("scaleUpIfNeeded", true);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	        intent.putExtra("noFaceDetection", false);
	        intent.putExtra("return-data", false);//若为false则表示不返回数据
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE_ONE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 剪切图片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("return-data", false);//若为false则表示不返回数据
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
		
        intent.putExtra("scale", true); 
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);//取消人脸识别
		startActivityForResult(intent, 6);
	}
	
	
	/**
	 * Shows a reusable progress dialog and posts the photo id for deletion. The caller has already
	 * removed the photo from the local lists, so a refusal does not restore it.
	 */
	private void DeletePictrue(String id) {
		String url = API.SERVER_ROOT+"fxDemandPersonImage.do?method=delUserImage";
		if (dialog == null) {
			dialog = new CustomProgressDialog(ModifiedDataActivity.this, "\u6b63\u5728\u5220\u9664...",
					R.anim.frame);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog.show();
		}
		HttpHelper.postUrlDataFull(url, getHttpHeaderPictrueMap(id), new HttpTask(){
			@Override
			public void run() {
				if(this.getStatus() == 0) {
					// Result codes: 0 deleted, -1 refused, -2 encoding error, -3 JSON error, -4
					// other error; only codes below -1 show the parse-error toast with its number.
					int tmpStatus = 0;
					try {
						String resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						boolean isSuccess = root.optBoolean("success");
						@SuppressWarnings("unused")
						String describe = root.optString("message");
						if(isSuccess) {
							tmpStatus = 0;
							dialog.dismiss();
						}else {
							dialog.dismiss();
							tmpStatus = -1;
						}	
					} catch (UnsupportedEncodingException e) {
						tmpStatus = -2;
						e.printStackTrace();
					} catch (JSONException e) {
						tmpStatus = -3;
						e.printStackTrace();
					} catch(Exception e) {
						tmpStatus = -4;
					}
					if(tmpStatus < -1) {
						Toast.makeText(ModifiedDataActivity.this, ModifiedDataActivity.this.getString(R.string.error_parse_http)+"\n"
								+ ModifiedDataActivity.this.getString(R.string.error_code)+tmpStatus, 3000).show();
					}
				}else {	
					Toast.makeText(ModifiedDataActivity.this, ModifiedDataActivity.this.getString(R.string.error_network), 3000).show();
				}
			}
		});
	}
	
	/**
	 * Delete request body: a single "id" form field.
	 */
	private Map<String, String> getHttpHeaderPictrueMap(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		return params;
	}
	
	/**
	 * Decodes the file at imageUri and uploads it with type 3, which posts to API.SERVER_ROOT
	 * without a method path.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = decodeUriAsBitmap(imageUri);
			String imageString = ImageUtil.Bitmap2StrByBase64(photo);
					submitPersonalPictrue(3,imageString);	
		}
	}
	
	/**
	 * Posts a base64 image; only type 0 appends the album upload method. On success the returned
	 * data is stored as the new id and the message as the new URL, so those two lists grow only
	 * for photos the server accepted. On any failure of a type 0 upload, the last bitmap and path
	 * entries are removed and the grid is redrawn.
	 */
	private void submitPersonalPictrue(int isPerson,final String imageString) {
		String url = API.SERVER_ROOT;
		if(isPerson==0){
			url = url+"fxDemandPersonImage.do?method=addphotoImages";
		}
		if (uploadDialog == null) {
			uploadDialog = new CustomProgressDialog(ModifiedDataActivity.this, "\u6b63\u5728\u4e0a\u4f20...",
					R.anim.frame);
			uploadDialog.show();
			uploadDialog.setCanceledOnTouchOutside(false);
		} else {
			uploadDialog.show();
		}
		HttpHelper.postUrlDataFull(url, getHttpPictrueMap(isPerson,imageString), new HttpTask(){
			@Override
			public void run() {
				boolean loaded = false;
				if(this.getStatus() == 0) {
					int tmpStatus = 0;
					try {
						String resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if(message==null){
							message ="";
						}
						String id =root.optString("data");
						if(isSuccess) {
							tmpStatus = 0;
							loaded = true;
							ListPictrueIds.add(id);
							PictrueUrlList.add(message);
							uploadDialog.dismiss();
							Toast.makeText(ModifiedDataActivity.this, "\u56fe\u7247\u63d0\u4ea4\u6210\u529f" , 3000).show();
						}else {
							Toast.makeText(ModifiedDataActivity.this,message + "\u56fe\u7247\u63d0\u4ea4\u5931\u8d25", 3000).show();
							uploadDialog.dismiss();
							tmpStatus = -1;
						}	
					} catch (UnsupportedEncodingException e) {
						tmpStatus = -2;
						e.printStackTrace();
					} catch (JSONException e) {
						tmpStatus = -3;
						e.printStackTrace();
					} catch(Exception e) {
						tmpStatus = -4;
					}
					if(tmpStatus < -1) {
						Toast.makeText(ModifiedDataActivity.this, ModifiedDataActivity.this.getString(R.string.error_parse_http)+"\n"
								+ ModifiedDataActivity.this.getString(R.string.error_code)+tmpStatus, 3000).show();
					}
					// Dismisses on every parsed response, including the ones that did not dismiss
					// above.
					uploadDialog.dismiss();
				}else {	
					uploadDialog.dismiss();
					Toast.makeText(ModifiedDataActivity.this, ModifiedDataActivity.this.getString(R.string.error_network), 3000).show();
				}
				if (!loaded && isPerson == 0) {// 上传失败，移除刚加入的图片
					ChangePhotoActivity.bitmap.remove(ChangePhotoActivity.bitmap.size() - 1);
					bmp_one.remove(bmp_one.size() - 1);
					photoPathsOne.remove(photoPathsOne.size() - 1);
					gridviewOneInit();
				}
			}
		});
	}
	/**
	 * Builds the upload form. The local areaId shadows the field and is read from the "cityId"
	 * preference, and type is sent as "0" whatever isPerson is.
	 */
	private Map<String, String> getHttpPictrueMap(int isPerson,String imageString) {
		Map<String, String> params = new HashMap<String, String>();
			userId = UserData.sharedUserData(this).getUserId();
			sharedPreferences = this.getSharedPreferences("userAddressInfo", Activity.MODE_PRIVATE);
			String areaId = sharedPreferences.getString("cityId", "");
			params.put("uploadImage", imageString);
			params.put("userId", userId+"");
			params.put("uploadImageName", "jpeg");
			params.put("type", "0");
			params.put("areaId", areaId);
		return params;
	}


	/**
	 * Views are matched by identity. Positioning starts a new location fix whose callback sets the
	 * city. The spot picker opens only once cityId is set, and submit validates before posting.
	 */
	@Override
	public void onClick(View v) {
		if(v==back_btn){
			finish();
		}else if(v==age_sel){
			ageSelDialog();
		}else if(v==positioning){
			LocationAmap.getInstance(this).activate();
		    location=LocationAmap.getInstance(this);
		    location.setCallbackLocation(this);
		}else if(v==scene_spot){
			if(cityId!="" && cityId!=null){
				Intent in=new Intent(this,SelSpotActivity.class);
				Bundle bu=new Bundle();
				bu.putString("cityId", cityId);
				in.putExtras(bu);
				startActivityForResult(in, 102);
			}else{
				Toast.makeText(ModifiedDataActivity.this, "\u8bf7\u5148\u9009\u62e9\u57ce\u5e02", Toast.LENGTH_SHORT).show();
			}
		}else if (v == sure) {
			submitGuidenfo();
		}
	}

	/**
	 * Opens a dialog with a picker over the values 0 to 100 (101 entries); each selection is
	 * written straight into the age view.
	 */
	private void ageSelDialog() {
		 Dialog builder = new AlertDialog.Builder(this).create(); 
		 View	agepickerview = LayoutInflater.from(this).inflate(R.layout.age_picker_layout, null);
		builder.setCancelable(true); 
		builder.show(); 
		builder.setContentView(agepickerview); 
		num = (PickerView) agepickerview.findViewById(R.id.num);
		data = new ArrayList<String>();
		for (int i = 0; i < 101; i++) {
			data.add("" + i);
		}
		num.setData(data);
		num.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				age.setText(text);
			}
		});
	}

	/**
	 * With a non-empty city, stores the fix, resolves the city and reloads the profile. Both
	 * requests run at once, and each writes cityId and the location text, so the later response
	 * wins. An empty or null city re-activates location and waits for the next fix.
	 */
	@Override
	public void callback(double geoLat, double geoLng, String address,
			String city, String district, String adCode) {
		if(city!="" && city!= null){
			LatPoint=geoLat;
			LonPoint=geoLng;
			GetLocation(Double.toString(LatPoint),Double.toString(LonPoint));
			getGuideInfo();
		}else{
			 LocationAmap.getInstance(this).activate();
			 location=LocationAmap.getInstance(this);
			 location.setCallbackLocation(this);
		}
	
	}

	/**
	 * Looks up the area for the coordinates; the first record's name goes to the location view and
	 * its areaId becomes cityId. A refusal shows the server message, and an empty result changes
	 * nothing.
	 */
	private void GetLocation(String lat, String lon) {
		String url = API.SERVER_ROOT + "fxLocation.do?method=queryList"
				+ "&lng=" + lon + "&lat=" + lat;
		Log.i("url", url);
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				if (this.getStatus() == 0) {
					try {
						String resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if (message == null) {
							message = "";
						}
						JSONArray data = root.optJSONArray("data");
						if (isSuccess) {
							if (data != null && data.length() > 0) {												
								loc.setText(CityItemData.optCityItemDataFrom(data.getJSONObject(0)).name);
								cityId = CityItemData.optCityItemDataFrom(data.getJSONObject(0)).areaId;
							}
						} else {
							Toast.makeText(ModifiedDataActivity.this, message,
									3000).show();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Validates first; any message opens an error dialog and nothing is sent. Otherwise it posts
	 * the form with a progress dialog, and on success shows a toast and closes the screen.
	 */
	private void submitGuidenfo() {
		String url = API.SERVER_ROOT+"fxPersonDemandInfo.do?method=addPersonInfo";
		String chkUploadMsg = checkUploadInfo();
		if(! Util.isEmpty(chkUploadMsg)) {
			this.showErrorMsg(chkUploadMsg);
		}else {
			if (submitDialog == null) {
				submitDialog = new CustomProgressDialog(ModifiedDataActivity.this, "\u6b63\u5728\u63d0\u4ea4...",
						R.anim.frame);
				submitDialog.show();
				submitDialog.setCanceledOnTouchOutside(false);
			} else {
				submitDialog.show();
			}
		HttpHelper.postUrlDataFull(url, getPersonalHttpHeaderMap(), new HttpTask(){
			@Override
			public void run() {
				if(this.getStatus() == 0) {
					int tmpStatus = 0;
					try {
						String resp = new String(this.getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						boolean isSuccess = root.optBoolean("success");
						String message =root.optString("message");
						if(message==null){
							message="";
						}
						if(isSuccess) {
							tmpStatus = 0;
							submitDialog.dismiss();
							Toast.makeText(ModifiedDataActivity.this, "\u63d0\u4ea4\u6210\u529f"  ,Toast.LENGTH_SHORT).show(); 
							finish();
						}else {
							submitDialog.dismiss();
							tmpStatus = -1;
							Toast.makeText(ModifiedDataActivity.this, message+"\u63d0\u4ea4\u5931\u8d25"  ,Toast.LENGTH_SHORT).show(); 
						}	
					} catch (UnsupportedEncodingException e) {
						tmpStatus = -2;
						e.printStackTrace();
					} catch (JSONException e) {
						tmpStatus = -3;
						e.printStackTrace();
					} catch(Exception e) {
						tmpStatus = -4;
					}
					// Only parse errors reach here; a refused submit already dismissed the dialog
					// and showed its toast.
					if(tmpStatus < -1) {
						submitDialog.dismiss();
						Toast.makeText(ModifiedDataActivity.this, ModifiedDataActivity.this.getString(R.string.error_parse_http)+"\n"+ModifiedDataActivity.this.getString(R.string.error_code)+tmpStatus, 3000).show();
					}
				}else {	
					submitDialog.dismiss();
					Toast.makeText(ModifiedDataActivity.this, ModifiedDataActivity.this.getString(R.string.error_network), 3000).show();
				}
			}
		});
		}
	}
	
	//最后提交所有的数据
		private Map<String, String> getPersonalHttpHeaderMap() {
			// Form for the final submit. typeId joins language_name_list, which checkUploadInfo
			// rebuilds, so this must run after the check, as submitGuidenfo does. tel is taken
			// from the stored user name.
			Map<String, String> params = new HashMap<String, String>();
		    Long userId = UserData.sharedUserData(this).getUserId();
			String tel = UserData.sharedUserData(this).getUserName();
			params.put("userId", userId+"");
			params.put("cityId", cityId+"");
			params.put("areaId", areaId+"");
			params.put("tel",tel+"");
			params.put("age", age.getText().toString()+"");
			params.put("typeId", Util.listToString(language_name_list));
			params.put("note", intro.getText().toString()+"");
			return params;
		}

		/**
		 * 获取图片名称
		 * @param stringList 图片路径
		 * @return
		 */
		public static String getImageName(String stringList) {
			// Returns the text after the last "/lygl/" segment, or the whole string when none is
			// present; null or "" gives "". For example, "a/lygl/b.jpg" gives "b.jpg". split drops
			// trailing empties, so "a/lygl/" gives "a".
			String s = "";
			if((stringList != null)&&(stringList!="")){
				String[] n = stringList.split("/lygl/");
				 List<String> list = Arrays.asList(n);
				 s = list.get(list.size()-1);
			}	
		   return s;
	    }	
	
	
		/**
		 * Shows msg in an info dialog with no button callback.
		 */
		public void showErrorMsg(String msg) {
			AlertDialogUtil.showInfoDialog(this, msg, null);
		}
		
		
		/**
		 * Category ids selected at submit time, rebuilt by checkUploadInfo.
		 */
		public  List<String> language_name_list = new ArrayList<String>();
		/**
		 * Category ids saved in the profile, used to pre-select grid items.
		 */
		public  List<String> before_has_language = new ArrayList<String>();

		/**
		 * 检测待提交的信息
		 * @return
		 */
		private String checkUploadInfo() {
			// Collects the selected category ids, then adds one line per missing field: city,
			// spot, name, category, introduction and age. An empty result means the form may be
			// sent; for example, with no city and a blank introduction the result has two lines.
			language_name_list = new ArrayList<String>();
		    for(int i = 0; i < languageItemsList.size(); i++) {
		    	if(languageItemsList.get(i).isSelect()){
                    language_name_list.add(languageItemsList.get(i).getId());
		    	}
			}
		    
			StringBuffer sb = new StringBuffer();
		    if(cityId.equals("")) {
		    	sb.append("\u672a\u5b9a\u4f4d\u57ce\u5e02\uff01\n");
		    }
		    if(areaId.equals("")) {
		    	sb.append("\u672a\u9009\u62e9\u666f\u70b9\uff01\n");
		    }
		    if(personal_name.getText().toString().equals("")) {
		    	sb.append("\u672a\u8f93\u5165\u59d3\u540d!\n");
		    }
		    if(Util.listToString(language_name_list).equals("")) {
		    	sb.append("\u672a\u9009\u62e9\u8bed\u8a00!\n");
		    }
		    if(intro.getText().toString().trim().equals("")) {
		    	sb.append("\u672a\u8f93\u5165\u7b80\u4ecb!\n");
		    }
		    if(age.getText().toString().trim().equals("")) {
		    	sb.append("\u672a\u8f93\u5165\u5e74\u9f84!\n");
		    }
		    
		    return sb.toString();
		}
}
