/*
 * Collects a tour-guide application and posts it to the server. The application covers personal
 * details, a located city and a chosen spot, spoken languages, an optional car service, identity
 * and licence pictures, and a horizontal strip of personal photos. onCreate wires the views, loads
 * the car types and languages from the server, and queries each previously uploaded picture type,
 * which fills either the photo strip or one of five single-picture slots. Every new picture passes
 * through a crop activity and is uploaded at once as Base64, and the returned path and id are kept
 * for the delete buttons and the final submit. Submitting runs checkUploadInfo first and posts the
 * form only when it returns no messages.
 */
package com.soltalix.aiyou.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.AlertDialogUtil;
import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.CarItemData;
import com.soltalix.aiyou.demain.CarItemsAdapter;
import com.soltalix.aiyou.demain.CityItemData;
import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.GridItem;
import com.soltalix.aiyou.demain.LanguageItemData;
import com.soltalix.aiyou.demain.LanguageItemsAdapter;
import com.soltalix.aiyou.demain.PictrueItemData;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.map.LocationAmap;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.photo.Bimp;
import com.soltalix.aiyou.photo.ChangePhotoActivity;
import com.soltalix.aiyou.photo.PictrueFileUtils;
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

/**
 * 导游申请页面
 */
@SuppressLint({ "SimpleDateFormat", "ShowToast", "InflateParams", "SdCardPath" })
public class GuideApplicationActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,LocationAmap.CallbackLocation{
	private ImageButton back_btn;
	/** 标题 */
	private TextView left_title_name;

	// Location source started when positioning is tapped; this activity registers itself as its
	// callback each time.
	private LocationAmap location;

	// Ids of the selected language and car items. checkUploadInfo rebuilds them from the grids on
	// every submit, and they are sent as typeId and carServiceId.
	public List<String> language_name_list = new ArrayList<String>();
	public List<String> car_name_list = new ArrayList<String>();
	private TextView loc,age,sure,car_price;
	private EditText personal_name,id_card_name,intro,car_license;
	private ScrollView info_scroll;
	private ToggleButton sex_sel,guide_loc_sel,car_sel;
	private ImageView add_id_card_pic_a,add_id_card_pic_b,add_job_seniority_pic,add_driver_license,add_vehicle_license;
	private Button del_id_card_pic_a,del_id_card_pic_b,del_job_seniority_pic,del_driver_license,del_vehicle_license;
	private LinearLayout positioning,travel_spot,car_info,job_seniority_card;
	private RelativeLayout age_sel;
	// Scroll directions passed to Util.scrollUpOrDown: up once the form is set up, down when the
	// car section is revealed.
	private boolean up = true;
	private boolean down = false;
	private PickerView num;
	// Age choices 0 through 100, refilled each time the age dialog opens.
	List<String> data = new ArrayList<String>();
	public List<GridItem> languageItemsList;// 语言服务数据结构
	public LanguageItemsAdapter languageItemsAdapter;
	GridView language_grid_view ;

	public List<GridItem> carItemsList;// 车型服务数据结构
	public CarItemsAdapter carItemsAdapter;
	GridView car_grid_view ;
	SharedPreferences sharedPreferences;
	// sex becomes 1 when sex_sel is checked. car_has and if_loc are 1 while their toggles are
	// unchecked, and they decide whether the car fields and the tour certificate are required and
	// sent.
	private int sex = 0,car_has = 1,if_loc = 1;
	// Comma-joined file names of the two ID card sides, rebuilt by checkUploadInfo and then read
	// when the submit map is built.
	String id_card_images = "";
	// Upload type set by the last tapped picture slot: 1 driver licence, 2 vehicle licence, 4 ID
	// card, 5 tour certificate. The crop result passes it to submitPersonalPictrue to pick the
	// endpoint and the slot to update.
	private int pic_type = 0;
	// For each single-picture slot, two values are kept: the server path shown in its ImageView
	// and the id that the delete request sends.
	private String guide_pic_name;
	private String car_pic_name,guide_pic_id,car_pic_id;
	private String running_pic_name,running_pic_id;
	private String id_pic_name_a,id_pic_id_a;
	private String id_pic_name_b,id_pic_id_b;
	// Chooses which ID card side a type 4 upload fills: true for side a, false for side b.
	private boolean a_or_b = true;
	// Codes passed to DeletePictrue to choose which image slot to reset after a delete.
	private int del_p = 0,del_id_a = 1,del_id_b = 2,del_job = 3,del_driver = 4,del_vehicle = 5;
	// cityId is only assigned by GetLocation, and areaId only by the spot picker result.
	// checkUploadInfo refuses a submit while either is empty.
	private String cityId = "";
	private String areaId = "";
	// Request codes for startActivityForResult. Each one is handled by one case in
	// onActivityResult, and the literal 102 is used for the spot picker.
	private static final int TAKE_PICTURE = 0;
	CustomProgressDialog submitDialog = null;
	// Created together with the activity on the main thread, so runnables posted to it run on that
	// thread.
	private Handler handler = new Handler();

	private Uri photoUri;
	private GridView personal_photo_album_scroll_gview;//照片列表
	private HorizontalScrollView sel_img_hscrollView;//照片列表
	private GridAdapter picadapter;
	// Pixel size of the R.dimen.dp resource. Each photo-strip column is 9.4 of these wide.
	private float dp;
	private static final int PHOTO_TAILOR_BACK = 6;//裁剪返回

	private static final int RESULT_LOAD_IMAGE = 1;//选择图片
	private static final int CUT_PHOTO_REQUEST_CODE = 2;//裁剪图片
	private static final int CARD_BACK_LOCAL = 4;//选择图片
	private static final int CARD_PHOTO_BACK = 5;//拍照得到的图片

	// Bitmaps shown in the photo strip. The grid cell at index bmp.size() is the add cell.
	public List<Bitmap> bmp = new ArrayList<Bitmap>();//本地图片列表
	public List<String> id_pic = new ArrayList<String>();//形象照id列表
	public List<String> photoPaths = new ArrayList<String>();
	// Fixed crop output for the single-picture slots; each new crop overwrites the same file.
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";//temp file
	Uri  imageUri = Uri.parse(IMAGE_FILE_LOCATION);//The Uri to store the big bitmap
	CustomProgressDialog dialog = null;
	
	// Downloaded photo-strip bitmaps keyed by URL. Both loadBitmaps and setPositionPictrue assign
	// a fresh instance.
	private LruCache<String, Bitmap> mLruCache;
	// Downloads in flight, kept so that cancelAllTasks can reach them. Each task removes itself
	// when onPostExecute runs.
	private HashSet<DownloadBitmapAsyncTask> mDownloadBitmapAsyncTaskHashSet;
	ArrayList<PictrueItemData> PersonPictrueList = new ArrayList<PictrueItemData>();
	public List<String> image_name_list = new ArrayList<String>();
	ArrayList<String> PictrueUrlList = new ArrayList<String>();//图片路径列表（最长20）
	private ArrayList<String> ListPictrueIds =new ArrayList<String>();//返回形象照缓存列表
	// Set only by the location callback, just before it calls GetLocation.
	Double LatPoint = null,LonPoint = null;
	String LatPointString,LonPointString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before the server requests below start, because their callbacks write into
		// views that it looks up, such as car_price, the picture slots and the delete buttons.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.guide_application_layout);
		init();
		initcar();
		initlanguage();
		// getPic only queues its queries through handler, so they run after onCreate returns. By
		// then initPictruePost has set dp and found the photo grid that a type 0 result rebuilds.
		getPic();
		initPictruePost();
	}
	/** 获取图片 */
	private void getPic(){
		// Queries picture types 0, 1, 2, 4 and 5 with one request each; type 3 is skipped.
		for (int i = 0; i < 6; i++) {
			if (i != 3) {
				getPictrue(i);
			}
		}
	}
	/** 获取图片 */
	private void getPictrue(final int i){
		// The worker thread does nothing but post back to handler, so getGuidePictrue itself is
		// called on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						getGuidePictrue(i);
					}
				});
			}
		}).start();
	}
	/** 按类型查询已上传的图片 */
	public void getGuidePictrue(final int k){
		// Type k decides where the result goes: 0 fills the photo strip, 1 the driver licence
		// slot, 2 the vehicle licence slot, 4 both ID card sides, and 5 the tour certificate slot.
		// A slot that receives a path shows the image, disables its add view and shows its delete
		// button.
		Long userId = UserData.sharedUserData(GuideApplicationActivity.this).getUserId();
		String url = API.SERVER_ROOT + "fxDemandPersonImage.do?method=query"
				+ "&userId=" + userId + "&type=" + k;
		Log.i("查询图片", url);
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			public void run() {
				if (getStatus() == 0) {
					// try分析
					String resp;
					try {
						resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						JSONArray arraydata = root.optJSONArray("data");
						if (isSuccess) {
							PersonPictrueList = new ArrayList<PictrueItemData>();
							if (arraydata != null){
								if (arraydata.length() > 0) {
									if (k == 0) {
										// The static list shared with ChangePhotoActivity is reset
										// only for type 0. It then grows in step with bmp, one
										// placeholder per photo.
										ChangePhotoActivity.bitmap = new ArrayList<Bitmap>();
										for (int i = 0; i < arraydata.length(); i++) {
											PersonPictrueList.add(PictrueItemData
													.optPictrueItemDataFrom(arraydata
															.getJSONObject(i)));
											PictrueUrlList.add(
													PictrueItemData.optPictrueItemDataFrom(arraydata.getJSONObject(i)).imageName
													+ "");
											ListPictrueIds.add(
													PictrueItemData.optPictrueItemDataFrom(arraydata.getJSONObject(i)).id
													+ "");
											photoPaths.add(PictrueItemData.optPictrueItemDataFrom(
													arraydata.getJSONObject(i)).imageName
													+ "");
											// A placeholder holds each slot until
											// DownloadBitmapAsyncTask replaces it at the same
											// index. PictrueUrlList, ListPictrueIds, photoPaths and bmp
											// grow together, one entry per photo.
											bmp.add(BitmapFactory.decodeResource(getResources(), R.drawable.default_icon));
											ChangePhotoActivity.bitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.default_icon));
										}
										// The grid is first rebuilt with placeholders.
										// setPositionPictrue then starts the downloads that swap
										// the real bitmaps in by index.
										gridviewInit();//显示服务图片列表
										setPositionPictrue();
									}
									else if(k == 1){
										// The single-picture types use only the first entry of the
										// array.
										car_pic_name =  PictrueItemData.optPictrueItemDataFrom(
												arraydata.getJSONObject(0)).imageName;
										car_pic_id =  PictrueItemData.optPictrueItemDataFrom(
												arraydata.getJSONObject(0)).id
												+ "";
										if(car_pic_name != "" && car_pic_name != null){
											ImageUtil.loadAsyncBitmap(GuideApplicationActivity.this, add_driver_license, car_pic_name, 320);
											add_driver_license.setEnabled(false);
											del_driver_license.setVisibility(View.VISIBLE);
										}
									}
									else if(k == 2){
										running_pic_name =  PictrueItemData.optPictrueItemDataFrom(
												arraydata.getJSONObject(0))
												.imageName;
										running_pic_id =  PictrueItemData.optPictrueItemDataFrom(
												arraydata.getJSONObject(0)).id
												+ "";
										if(running_pic_name != "" && running_pic_name != null){
											ImageUtil.loadAsyncBitmap(GuideApplicationActivity.this, add_vehicle_license, running_pic_name, 320);
											add_vehicle_license.setEnabled(false);
											del_vehicle_license.setVisibility(View.VISIBLE);
										}
									}
									else if(k == 4){
										id_pic_name_a =  PictrueItemData.optPictrueItemDataFrom(
												arraydata.getJSONObject(0)).imageName;
										id_pic_id_a =  PictrueItemData.optPictrueItemDataFrom(
												arraydata.getJSONObject(0)).id
												+ "";
										if(id_pic_name_a != "" && id_pic_name_a != null){
											ImageUtil.loadAsyncBitmap(GuideApplicationActivity.this, add_id_card_pic_a, id_pic_name_a, 320);
											add_id_card_pic_a.setEnabled(false);
											del_id_card_pic_a.setVisibility(View.VISIBLE);
										}
										// Side b comes from the second entry. With a one-entry
										// array, getJSONObject(1) throws and the catch below
										// swallows the exception, so only side a is shown.
										id_pic_name_b =  PictrueItemData.optPictrueItemDataFrom(
												arraydata.getJSONObject(1))
												.imageName;
										id_pic_id_b =  PictrueItemData.optPictrueItemDataFrom(
												arraydata.getJSONObject(1))
												.id
												+ "";
										if(id_pic_name_b != "" && id_pic_name_b != null){
											ImageUtil.loadAsyncBitmap(GuideApplicationActivity.this, add_id_card_pic_b, id_pic_name_b, 320);
											add_id_card_pic_b.setEnabled(false);
											del_id_card_pic_b.setVisibility(View.VISIBLE);
										}
									}
									else if(k == 5){
										guide_pic_name =  PictrueItemData.optPictrueItemDataFrom(
												arraydata.getJSONObject(0))
												.imageName;
										guide_pic_id =  PictrueItemData.optPictrueItemDataFrom(
												arraydata.getJSONObject(0)).id
												+ "";
										if(guide_pic_name != "" && guide_pic_name != null){
											ImageUtil.loadAsyncBitmap(GuideApplicationActivity.this, add_job_seniority_pic, guide_pic_name, 320);
											add_job_seniority_pic.setEnabled(false);
											del_job_seniority_pic.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						}
					} catch (UnsupportedEncodingException e) {// UTF-8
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
	/** 初始化车型 */
	private void initcar(){
		// Builds the car-type grid on an empty list and fills it when the server answers. A tap
		// shows the tapped item's price.
		car_grid_view = (GridView) findViewById(R.id.car_gridview);
		carItemsList = new ArrayList<GridItem>();
		carItemsAdapter = new CarItemsAdapter(this, carItemsList);
		car_grid_view.setAdapter(carItemsAdapter);
		car_grid_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Because every item is cleared first, the toggle below always selects.
						// Taps therefore keep exactly one car type selected and never leave none.
						for (int i = 0; i < carItemsList.size(); i++) {
							carItemsList.get(i).setSelect(false);
						}
						GridItem tempItem = carItemsList.get(position);
						tempItem.setSelect(!tempItem.isSelect());
						car_price.setText(tempItem.getprice()+"元/每辆");
						carItemsAdapter.notifyDataSetChanged();
					}
				});
		
		String url = API.SERVER_ROOT + "fxCarService.do?method=query"
				+ "&type=" + 0;
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			public void run() {
				if (getStatus() == 0) {
					// try分析
					String resp;
					try {
						resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if (message == null) {
							message = "";
						}
						JSONArray data = root.optJSONArray("data");
						if (isSuccess) {
							if (data != null) {
								// The first car type starts selected with its price shown, so one
								// is chosen even if the user never taps.
								for (int i = 0; i < data.length(); i++) {
									GridItem tempItem = new GridItem();
									String car = CarItemData
											.optCarItemDataFrom(
													data.getJSONObject(i)).name;
									String Id = CarItemData
											.optCarItemDataFrom(
													data.getJSONObject(i)).Id;
									String price = CarItemData
											.optCarItemDataFrom(
													data.getJSONObject(i)).price;
									tempItem.setId(Id);
									tempItem.setName(car);
									tempItem.setprice(price);
									if (i == 0) {
										tempItem.setSelect(true);
										car_price.setText(tempItem.getprice()+"元/每辆");
									} else {
										tempItem.setSelect(false);
									}
									carItemsList.add(tempItem);
								}
								// Re-setting the adapter and notifying it redraws the grid with
								// the appended items.
								car_grid_view.setAdapter(carItemsAdapter);
								carItemsAdapter.notifyDataSetChanged();
							}
						} else { // 失败
							// On a failed response, the server's message is shown as a toast and
							// the grid stays empty.
							Toast.makeText(GuideApplicationActivity.this, message,
									3000).show();
						}
					} catch (UnsupportedEncodingException e) {// UTF-8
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
	/** 初始化语言服务 */
	private void initlanguage(){
		// Unlike the car grid, a tap here toggles only the tapped item. Any number of languages
		// can be selected, including none.
		language_grid_view = (GridView) findViewById(R.id.language_grid_view);
		languageItemsList = new ArrayList<GridItem>();
		languageItemsAdapter = new LanguageItemsAdapter(this, languageItemsList);
		language_grid_view.setAdapter(languageItemsAdapter);
		language_grid_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						GridItem tempItem = languageItemsList.get(position);
						tempItem.setSelect(!tempItem.isSelect());
						languageItemsAdapter.notifyDataSetChanged();
					}
				});
		String url = API.SERVER_ROOT + "fxCareerType.do?method=queryCareerTypeByGroup";
		Log.i("url", url);
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			public void run() {
				if (getStatus() == 0) {
					// try分析
					String resp;
					try {
						resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if (message == null) {
							message = "";
						}
						JSONArray data = root.optJSONArray("data");
						if (isSuccess) {
							if (data != null) {
								for (int i = 0; i < data.length(); i++) {
									GridItem tempItem = new GridItem();
									String language = LanguageItemData
											.optLanguageItemDataFrom(
													data.getJSONObject(i)).name;
									String Id = LanguageItemData
											.optLanguageItemDataFrom(
													data.getJSONObject(i)).Id;
									tempItem.setId(Id);
									tempItem.setName(language);
									// The first language starts selected. checkUploadInfo rejects
									// a submit when no language is selected.
									if (i == 0) {
										tempItem.setSelect(true);
									} else {
										tempItem.setSelect(false);
									}
									languageItemsList.add(tempItem);
								}
								language_grid_view.setAdapter(languageItemsAdapter);
								languageItemsAdapter.notifyDataSetChanged();
							}
						} else { // 失败
							Toast.makeText(GuideApplicationActivity.this, message,
									3000).show();
						}
					} catch (UnsupportedEncodingException e) {// UTF-8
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
	/** 形象照初始化 */
	private void initPictruePost(){
		// dp must be read before gridviewInit, which sizes the columns from it.
		dp = getResources().getDimension(R.dimen.dp);
		sel_img_hscrollView = (HorizontalScrollView) findViewById(R.id.sel_img_hscrollView);
		personal_photo_album_scroll_gview = (GridView) findViewById(R.id.personal_photo_album_scroll_gview);//形象照
		personal_photo_album_scroll_gview.setSelector(new ColorDrawable(Color.TRANSPARENT));//设置GridView透明
		gridviewInit();
	}
	/** 初始化界面 */
	private void init(){
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		left_title_name = (TextView)findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(R.string.guide_application));

		info_scroll = (ScrollView) findViewById(R.id.info_scroll);
		age = (TextView) findViewById(R.id.age);
		car_price = (TextView) findViewById(R.id.car_price);
		loc = (TextView) findViewById(R.id.location);
		personal_name = (EditText) findViewById(R.id.personal_name);
		id_card_name = (EditText) findViewById(R.id.id_card_name);
		intro = (EditText) findViewById(R.id.intro);
		car_license = (EditText) findViewById(R.id.car_license);
		
		sex_sel = (ToggleButton) findViewById(R.id.sex_sel);
		// All three toggles report to onCheckedChanged, which keeps sex, if_loc and car_has in
		// step with them.
		sex_sel.setOnCheckedChangeListener(this);
		guide_loc_sel = (ToggleButton) findViewById(R.id.guide_loc_sel);
		guide_loc_sel.setOnCheckedChangeListener(this);
		car_sel = (ToggleButton) findViewById(R.id.car_sel);
		car_sel.setOnCheckedChangeListener(this);
		
		travel_spot = (LinearLayout) findViewById(R.id.travel_spot);//旅游景点选择
		travel_spot.setOnClickListener(this);
		positioning = (LinearLayout) findViewById(R.id.positioning);//定位
		positioning.setOnClickListener(this);
		car_info = (LinearLayout) findViewById(R.id.car_info);//出租车信息
		job_seniority_card = (LinearLayout) findViewById(R.id.job_seniority_card);//旅游证
		age_sel = (RelativeLayout) findViewById(R.id.age_sel);//年龄选择区域
		age_sel.setOnClickListener(this);
		
		add_id_card_pic_a = (ImageView) findViewById(R.id.add_id_card_pic_a);
		add_id_card_pic_b = (ImageView) findViewById(R.id.add_id_card_pic_b);
		add_job_seniority_pic = (ImageView) findViewById(R.id.add_job_seniority_pic);
		add_id_card_pic_a.setOnClickListener(this);
		add_id_card_pic_b.setOnClickListener(this);
		add_job_seniority_pic.setOnClickListener(this);
		add_driver_license = (ImageView) findViewById(R.id.add_driver_license);
		add_vehicle_license = (ImageView) findViewById(R.id.add_vehicle_license);
		add_driver_license.setOnClickListener(this);
		add_vehicle_license.setOnClickListener(this);
		
		del_id_card_pic_a = (Button) findViewById(R.id.del_id_card_pic_a);
		del_id_card_pic_b = (Button) findViewById(R.id.del_id_card_pic_b);
		del_driver_license = (Button) findViewById(R.id.del_driver_license);
		del_vehicle_license = (Button) findViewById(R.id.del_vehicle_license);
		del_job_seniority_pic = (Button) findViewById(R.id.del_job_seniority_pic);
		del_id_card_pic_a.setOnClickListener(this);
		del_id_card_pic_b.setOnClickListener(this);
		del_driver_license.setOnClickListener(this);
		del_vehicle_license.setOnClickListener(this);
		del_job_seniority_pic.setOnClickListener(this);
		
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		Util.scrollUpOrDown(up, info_scroll);
	}
	/**
	 * 选择拍照或者本地图片列表
	 *
	 */
	private void ShowPickDialog() {
		// Both choices lead to startPhotoZoom. The album choice returns CARD_BACK_LOCAL with the
		// picked URI. The camera choice writes AiYouPic.jpeg in the external storage root and
		// returns CARD_PHOTO_BACK, whose handler rebuilds that path. pic_type and a_or_b were
		// already set by onClick.
		new AlertDialog.Builder(this)
				.setTitle("上传证件")
				.setNegativeButton("本地",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_PICK,
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setDataAndType(
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent,
										CARD_BACK_LOCAL);
								dialog.dismiss();
							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes the full-size shot here, and the
								// CARD_PHOTO_BACK case crops from the same file.
								i.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"/AiYouPic.jpeg")));
								startActivityForResult(i,
										CARD_PHOTO_BACK);
								dialog.dismiss();
							}
						}).show();
	}
	private void ageSelDialog(){
		Dialog builder = new AlertDialog.Builder(this).create();
		View agepickerview = LayoutInflater.from(this).inflate(R.layout.age_picker_layout, null);
		builder.setCancelable(true);
		builder.show();
		builder.setContentView(agepickerview);
		num = (PickerView) agepickerview.findViewById(R.id.num);
		data = new ArrayList<String>();
		// 101 entries give the ages 0 to 100. Each pick is written straight into the age field,
		// which checkUploadInfo requires to be non-empty.
		for (int i = 0; i < 101; i++) {
			data.add(i + "");
		}
		num.setData(data);
		num.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				age.setText(text);
			}
		});
	}
	// Starts loading every photo-strip URL through loadBitmaps, which creates its own cache sized
	// by PictrueUrlList.size(). It then replaces mLruCache with a cache of a sixth of the maximum
	// heap, and downloads that finish later store into this one.
	private void setPositionPictrue(){
		loadBitmaps(0, bmp.size());
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// 内存缓存总容量：
		int cacheSize = maxMemory / 6;
		// Each entry is weighed by getRowBytes(), the byte count of a single pixel row. A 1024 px
		// wide ARGB_8888 bitmap counts as 4096.
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			protected int sizeOf(String key, Bitmap bitmap) {
				// 这个方法会在每次存入缓存的时候调用
				// 返回的是存储的数据的大小
				return bitmap.getRowBytes();
			}
		};
	}
	// The first bitmap stored for a URL is kept; a later bitmap for the same key is not stored.
	public void addBitmapToLruCache(String key, Bitmap bitmap) {
		if (getBitmapFromLruCache(key) == null) {
			mLruCache.put(key, bitmap);
		}
	}
	public Bitmap getBitmapFromLruCache(String key) {
		return mLruCache.get(key);
	}

	// For each index in the range, a cached bitmap is put in place at once; otherwise a
	// DownloadBitmapAsyncTask fetches the URL. The cache is recreated just above, so on this call
	// every index starts a download. It is called with (0, bmp.size()), and an index past the end
	// of PictrueUrlList throws, which ends the loop in the catch.
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		mLruCache = new LruCache<String, Bitmap>(PictrueUrlList.size());
		mDownloadBitmapAsyncTaskHashSet = new HashSet<DownloadBitmapAsyncTask>();
		try {
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				String imageUrl = PictrueUrlList.get(i);
				Bitmap bitmap = getBitmapFromLruCache(imageUrl);
				if (bitmap == null) {
					DownloadBitmapAsyncTask downloadBitmapAsyncTask = new DownloadBitmapAsyncTask();
					mDownloadBitmapAsyncTaskHashSet.add(downloadBitmapAsyncTask);
					downloadBitmapAsyncTask.execute(imageUrl);
				} else {
					if (bitmap != null) {
						bmp.set(i, bitmap);
						ChangePhotoActivity.bitmap.set(i, bitmap);
						gridviewInit();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// cancel(false) lets a running download finish. AsyncTask then calls onCancelled instead of
	// onPostExecute, so that bitmap never reaches the lists.
	public void cancelAllTasks() {
		if (mDownloadBitmapAsyncTaskHashSet != null) {
			for (DownloadBitmapAsyncTask task : mDownloadBitmapAsyncTaskHashSet) {
				task.cancel(false);
			}
		}
	}

	// Runs on the AsyncTask worker thread. Any failure, including a timeout after 5 s of
	// connecting or 10 s without data, is logged and yields null. The connection is closed on
	// every path.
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
			bitmap = BitmapFactory.decodeStream(con.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return bitmap;
	}
	

	// Downloads one URL on a worker thread and then, on the main thread, places the bitmap at that
	// URL's current index.
	class DownloadBitmapAsyncTask extends AsyncTask<String, Void, Bitmap> {
		private String imageUrl;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept in a field because onPostExecute receives only the bitmap and has to find its
			// index by URL.
			imageUrl = params[0];
			// 在后台开始下载图片
			Bitmap bitmap = downloadBitmap(params[0]);
			if (bitmap != null) {
				// 图片下载完成后缓存到LruCache中
				addBitmapToLruCache(params[0], bitmap);
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// 按图片地址找到列表中的位置，替换为下载好的图片并刷新列表
			int i = PictrueUrlList.indexOf(imageUrl);
			if (bitmap != null && i != -1) {
				bmp.set(i, bitmap);
				ChangePhotoActivity.bitmap.set(i, bitmap);
			}
			// The grid is rebuilt even when the download failed, and the task leaves the set
			// whatever the outcome.
			gridviewInit();
			mDownloadBitmapAsyncTaskHashSet.remove(this);
		}

	}
	/**
	 * 形象照初始化
	 *
	 */
	private void gridviewInit() {
		// Builds a new adapter and lays the grid out as a single row of s columns. s counts the
		// photos, plus the add cell while there are fewer than 20 photos.
		picadapter = new GridAdapter(this);
		picadapter.setSelectedPosition(0);
		int s;
		if (bmp.size() < 20) {
			s = bmp.size()+1;
		} else {
			s = bmp.size();
		}
		ViewGroup.LayoutParams params = personal_photo_album_scroll_gview
				.getLayoutParams();
		// 设置GridView宽度根据列数，间距而变化
		final int width = s * ((int) (dp * 9.4F));
		params.width = width;
		personal_photo_album_scroll_gview.setLayoutParams(params);
		personal_photo_album_scroll_gview
				.setColumnWidth((int) (dp * 9.4F));
		personal_photo_album_scroll_gview.setStretchMode(GridView.NO_STRETCH);
		personal_photo_album_scroll_gview.setNumColumns(s);
		personal_photo_album_scroll_gview.setAdapter(picadapter);

		personal_photo_album_scroll_gview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 隐藏软键盘
						View v = GuideApplicationActivity.this.getCurrentFocus();

						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								v.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						// Index bmp.size() is the add cell, which exists only below 20 photos. It
						// opens the camera/album popup when external storage is mounted and shows
						// a toast otherwise.
						if (position == bmp.size()) {
							String sdcardState = Environment.getExternalStorageState();
							if (Environment.MEDIA_MOUNTED.equals(sdcardState)){
								new PopupWindows(GuideApplicationActivity.this,
								personal_photo_album_scroll_gview);
							}
							else {
								Toast.makeText(GuideApplicationActivity.this,
										"sdcard已拔出，不能选择照片", 0).show();
							}
						} else {
							// Other cells open ChangePhotoActivity with the index as IDAIYOU.
							// ChangePhotoActivity.bitmap holds the same bitmaps in the same order
							// as bmp.
							Intent intent = new Intent(GuideApplicationActivity.this,ChangePhotoActivity.class);
							intent.putExtra("IDAIYOU", position);
							startActivity(intent);
						}
					}
		});
		// 绘制前滚动到列表末尾
		ViewTreeObserver vto = sel_img_hscrollView.getViewTreeObserver();
		vto.addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onPreDraw() {
				sel_img_hscrollView.scrollTo(width, 0);
				sel_img_hscrollView.getViewTreeObserver()
						.removeOnPreDrawListener(this);
				return false;
			}
		});

	}

	/**
	 * 调用系统的拍照功能
	 */
	public void photo() {
		// Writes the shot to a new timestamped file under tempImage on external storage and keeps
		// its URI in photoUri. The TAKE_PICTURE handler crops from photoUri, not from the returned
		// intent. Nothing is launched when storage is not mounted.
		try {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 存放照片的文件夹
			String sdcardState = Environment.getExternalStorageState();
			String sdcardPathDir = Environment.getExternalStorageDirectory()
					.getPath() + "/tempImage/";
			File fileDir = null;
			File file = null;
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				fileDir = new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				file = new File(sdcardPathDir + System.currentTimeMillis()
						+ ".JPEG");
			}
			if (file != null) {
				photoUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Dims the whole window. PopupWindows sets 0.8 when it opens, and its dismiss listener
		// restores 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);

	}
	/**
	 * 处理拍照、选图、裁剪和景点选择的返回结果
	 *
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Two chains share this switch. The photo strip runs TAKE_PICTURE or RESULT_LOAD_IMAGE,
		 // then startPhotoZoomOne, then CUT_PHOTO_REQUEST_CODE, which uploads as type 0. The
		 // single-picture slots run CARD_BACK_LOCAL or CARD_PHOTO_BACK, then startPhotoZoom, then
		 // PHOTO_TAILOR_BACK, which uploads as pic_type.
		 switch (requestCode) {
		    // Result of the spot picker started from onClick; the chosen spot ids become areaId.
		    case 102:
		    	if (data != null) {
			    	areaId = data.getExtras().getString("spotIdStr");
		    	}
		        break;
		 	case TAKE_PICTURE://拍照
		 		// The 20-photo cap is checked again here, so a result that arrives at the cap is
		 		// dropped before any crop.
		 		if (bmp.size() < 20) {
		 			if (resultCode == RESULT_OK ) {
		 				startPhotoZoomOne(photoUri);
		 			}
		 		}
		 		break;
			case RESULT_LOAD_IMAGE: //本地获取，压缩到1024*1024
				if (bmp.size() < 20) {
					if (resultCode == RESULT_OK  && data != null) {
						Uri uri = data.getData();
						if (uri != null) {
							startPhotoZoomOne(uri);
						}
					}
				}
				break;
			case CUT_PHOTO_REQUEST_CODE: {//上传并加入列表
					if (resultCode == RESULT_OK && data !=null) {
						// Relies on startPhotoZoomOne having appended the crop's output path to
						// photoPaths before it launched the crop, so the last entry is the file just
						// written.
						Bitmap bitmap = Bimp.getLocalBitmap(photoPaths.get(photoPaths.size()-1));
						String imageString = ImageUtil.Bitmap2StrByBase64(
								bitmap);
						// The upload starts before the bitmap is appended. On failure its callback
						// removes the last entry of bmp, ChangePhotoActivity.bitmap and
						// photoPaths, and those are this photo's entries only once the adds below
						// have run.
						submitPersonalPictrue(0, imageString);
						bmp.add(bitmap);//界面动态添加图片
						ChangePhotoActivity.bitmap.add(bitmap);
						Bimp.createFramedPhoto(1024, 1024,
								bitmap, (int) (dp * 1.6F));
						gridviewInit();
					}
				}
				break;
			case CARD_BACK_LOCAL: {// 本地
					// Without an intent there is no URI to crop, so handling ends here.
					if (data == null ) {
						return;
					}else if(resultCode == RESULT_OK){
					Uri uri = data.getData();
						if (uri != null)
							startPhotoZoom(data.getData());
					}
				}
				break;
			case CARD_PHOTO_BACK: {//相机
					if (resultCode == RESULT_OK) {
						// Rebuilds the same path that the camera was told to write to in
						// ShowPickDialog.
						File temp = new File(Environment.getExternalStorageDirectory()
								+ "/AiYouPic.jpeg");
						startPhotoZoom(Uri.fromFile(temp));
					}
				}
				break;
			case PHOTO_TAILOR_BACK: {
						// The crop writes to imageUri instead of returning data. The intent only
						// gates this step, and setPicToView decodes the file.
						if (data == null) {
						        return;
						}else if( imageUri != null){
						        setPicToView(data);
						}
						}
				break;
					default:
		 }
			
	}
	// Asks a crop activity for a square 500 by 500 JPEG written to the fixed temp file imageUri.
	// return-data is off, so the bitmap is read back from the file rather than from the result
	// intent. The result arrives as PHOTO_TAILOR_BACK.
	public void startPhotoZoom(Uri uri) {
		 Intent intent = new Intent("com.android.camera.action.CROP");
		 intent.setDataAndType(uri, "image/*");
		 intent.putExtra("crop", "true");
		 // aspectX aspectY 是宽高的比例
		 intent.putExtra("aspectX", 1);
		 intent.putExtra("aspectY", 1);
		 // outputX outputY 是裁剪图片宽高
		 intent.putExtra("outputX", 500);
		 intent.putExtra("outputY", 500);
		 intent.putExtra("return-data", false);
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		 intent.putExtra("scale", true);
		 intent.putExtra("scaleUpIfNeeded", true);// 黑边
		 intent.putExtra("outputFormat",
		 Bitmap.CompressFormat.JPEG.toString());
		 intent.putExtra("noFaceDetection", false);
		 startActivityForResult(intent, PHOTO_TAILOR_BACK );
	}
	// Runs only when the result intent carries extras. It decodes the cropped temp file and
	// uploads it under the current pic_type.
	private void setPicToView(Intent picdata) {
		   
		    Bundle extras = picdata.getExtras();
		    if (extras != null) {
				Bitmap photo = null;
				photo = decodeUriAsBitmap(imageUri);
				String imageString = ImageUtil.Bitmap2StrByBase64(photo);
				submitPersonalPictrue(pic_type, imageString);
		    }
	}
	// Returns null when the URI cannot be opened.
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

	/** 裁剪到1024*1024并保存到本地 */
	private void startPhotoZoomOne(Uri uri) {
		// Names the output after the current time to the second on a 12-hour clock, records its
		// path in photoPaths, and asks for a 1024 by 1024 square crop written there. The local
		// imageUri shadows the field, so the temp file of the single-picture slots is untouched.
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddhhmmss");
			String address = sDateFormat.format(new Date());
			
			// The IOException caught below can only come from these PictrueFileUtils calls. They
			// run before the path is recorded, so a failure leaves photoPaths unchanged and starts
			// no crop.
			if (!PictrueFileUtils.isFileExist("")) {
				PictrueFileUtils.createSDDir("");
			}
			
			// The stored path and the crop output path must name the same file, because the
			// CUT_PHOTO_REQUEST_CODE result decodes the last entry of photoPaths.
			photoPaths.add(PictrueFileUtils.SDPATHONE + address +".JPEG");
			Uri imageUri = Uri.parse("file:///sdcard/Aiyoufmats/" +address+ ".JPEG");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 1024);
			intent.putExtra("outputY", 1024);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);// 黑边
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
	/**
	 * 上传图片
	 * 
	 */
	private void submitPersonalPictrue(final int pic_type,String imageString) {
		// The type picks the endpoint: 0 photos, 1 driving, 2 running, 4 ID card, 5 tour. Any
		// other value posts to the bare API.SERVER_ROOT. A single progress dialog is created on
		// first use and reused afterwards.
		String url = API.SERVER_ROOT;
		if(pic_type == 0){
			url = API.SERVER_ROOT + "fxDemandPersonImage.do?method=addphotoImages";
		}else if(pic_type == 1){
			url = API.SERVER_ROOT + "fxDemandPersonImage.do?method=addDrivingImages";
		}else if(pic_type == 2){
			url = API.SERVER_ROOT + "fxDemandPersonImage.do?method=addRuningImages";
		}else if(pic_type == 4){
			url = API.SERVER_ROOT + "fxDemandPersonImage.do?method=addIdCardImages";
		}else if(pic_type == 5){
			url = API.SERVER_ROOT + "fxDemandPersonImage.do?method=addTourImages";
		}
		if (dialog == null) {
			dialog = new CustomProgressDialog(GuideApplicationActivity.this,
					"正在上传...", R.anim.frame);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog.show();
		}
		Log.i("上传图片url", url);
		HttpHelper.postUrlDataFull(url, getHttpPictrueMap(pic_type,imageString), new HttpTask() {
			 public void run() {
					boolean loaded = false;
					if (getStatus() == 0) {
						// try分析
						int tmpStatus = 0;
						String resp;
						try {
							resp = new String(getData(), "UTF-8");
							JSONObject root = new JSONObject(resp);
							boolean isSuccess = root.optBoolean("success");
							String message = root.optString("message");
							if(message == null){
								message = "";
							}
							// On success, "message" carries the stored image path and "data" the
							// new image id, which each type keeps for its delete.
							String id = root.optString("data");
							if (isSuccess) {
								loaded = true;
								// Type 0 appends the new id, so that the delete button of that
								// grid cell can send it later.
								if(pic_type == 0){
									ListPictrueIds.add(id);
									image_name_list.add(message);
								}else if(pic_type == 1){
									car_pic_name = message;
									car_pic_id = id;
									ImageUtil.loadAsyncBitmap(GuideApplicationActivity.this, add_driver_license, car_pic_name, 320);
									add_driver_license.setEnabled(false);
									del_driver_license.setVisibility(View.VISIBLE);
								}else if(pic_type == 2){
									running_pic_name = message;
									running_pic_id = id;
									ImageUtil.loadAsyncBitmap(GuideApplicationActivity.this, add_vehicle_license, running_pic_name, 320);
									add_vehicle_license.setEnabled(false);
									del_vehicle_license.setVisibility(View.VISIBLE);
								}else if(pic_type == 4){
									// a_or_b is read when the response arrives and decides which
									// ID card side receives the path and id.
									if(a_or_b){
										id_pic_name_a = message;
										id_pic_id_a = id;
										ImageUtil.loadAsyncBitmap(GuideApplicationActivity.this, add_id_card_pic_a, id_pic_name_a, 320);
										add_id_card_pic_a.setEnabled(false);
										del_id_card_pic_a.setVisibility(View.VISIBLE);
									}else {
										id_pic_name_b = message;
										id_pic_id_b = id;
										ImageUtil.loadAsyncBitmap(GuideApplicationActivity.this, add_id_card_pic_b, id_pic_name_b, 320);
										add_id_card_pic_b.setEnabled(false);
										del_id_card_pic_b.setVisibility(View.VISIBLE);
									}
								}else if(pic_type == 5){
									guide_pic_name = message;
									guide_pic_id = id;
									ImageUtil.loadAsyncBitmap(GuideApplicationActivity.this, add_job_seniority_pic, guide_pic_name, 320);
									add_job_seniority_pic.setEnabled(false);
									del_job_seniority_pic.setVisibility(View.VISIBLE);
								}
								
								dialog.dismiss();
								Toast.makeText(GuideApplicationActivity.this,
										"上传成功", 3000).show();
				        	}else{
				        		tmpStatus = -1;
				        		dialog.dismiss();
								Toast.makeText(GuideApplicationActivity.this,
										"上传失败", 3000).show();
				        	}
						} catch (UnsupportedEncodingException e) {//UTF-8
							tmpStatus = -2;
							e.printStackTrace();
						} catch (JSONException e) {
							tmpStatus = -3;
							e.printStackTrace();
						} catch (Exception e) {
							tmpStatus = -4;
						}
						// Only parse failures (-2 encoding, -3 JSON, -4 anything else) add the
						// coded error toast, because -1 already showed 上传失败. Example: a body that
						// is not JSON shows error code -3.
						if(tmpStatus <-1){
							Toast.makeText(GuideApplicationActivity.this,
									getString(R.string.error_parse_http)+"\n"+getString(R.string.error_code)+tmpStatus,
									3000).show();
						}
						// Dismissing again here also closes the dialog on the exception paths,
						// which skip the dismiss calls above.
						dialog.dismiss();
					} else {
						dialog.dismiss();
						Toast.makeText(GuideApplicationActivity.this,
								getString(R.string.error_network), 3000).show();
					}
					// Every type 0 attempt that did not succeed, including network and parse
					// failures, removes the entries appended for it in startPhotoZoomOne and
					// onActivityResult. No local photo is left without a server id.
					if (!loaded && pic_type == 0) {// 上传失败，移除刚加入的图片
						ChangePhotoActivity.bitmap.remove(ChangePhotoActivity.bitmap.size() - 1);
						bmp.remove(bmp.size() - 1);
						photoPaths.remove(photoPaths.size() - 1);
						gridviewInit();
					}
				}
			});
	}
	
	//上传图片请求参数
	private Map<String, String> getHttpPictrueMap(int pic_type,String imageString) {
		// The local areaId is the city id read fresh from the userAddressInfo preferences on each
		// upload. It shadows the areaId field that the spot picker sets. The image travels as a
		// Base64 string with the extension jpeg.
		Map<String, String> params = new HashMap<>();
		Long userId = UserData.sharedUserData(this).getUserId();
		sharedPreferences = getSharedPreferences("userAddressInfo", Context.MODE_PRIVATE);
		String areaId = sharedPreferences.getString("cityId", "");
		params.put("uploadImage", imageString);
		params.put("userId", userId + "");
		params.put("uploadImageName", "jpeg");// 后缀名
		params.put("type", pic_type + "");// 图片类型
		params.put("areaId", areaId);// 所在城市
		return params;
	}
	/** 删除图片 */
	private void DeletePictrue(final String id,final int delType) {
		// Deletes by server id. On success it resets the slot named by delType: the add view is
		// enabled with the placeholder image, the delete button is hidden, and the stored path is
		// emptied, so checkUploadInfo treats the slot as missing again.
		String url = API.SERVER_ROOT + "fxDemandPersonImage.do?method=delUserImage";
		HttpHelper.postUrlDataFull(url, getHttpHeaderPictrueMap(id), new HttpTask() {
			@SuppressLint("NewApi")
			public void run() {
				if (getStatus() == 0) {
					// try分析
					int tmpStatus = 0;
					String resp;
					try {
						resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if (isSuccess) {
							Toast.makeText(GuideApplicationActivity.this, "删除图片成功",
									3000).show();
							// del_p matches no branch here, because a photo-strip delete has
							// already removed its local entries before the request was sent.
							if(delType == del_id_a){
								add_id_card_pic_a.setEnabled(true);
								add_id_card_pic_a.setImageResource(R.drawable.add_pictrue_depth);
								del_id_card_pic_a.setVisibility(View.GONE);
								id_pic_name_a = "";
							}else if(delType == del_id_b){
								add_id_card_pic_b.setEnabled(true);
								add_id_card_pic_b.setImageResource(R.drawable.add_pictrue_depth);
								del_id_card_pic_b.setVisibility(View.GONE);
								id_pic_name_b = "";
							}else if(delType == del_job){
								add_job_seniority_pic.setEnabled(true);
								add_job_seniority_pic.setImageResource(R.drawable.add_pictrue_depth);
								del_job_seniority_pic.setVisibility(View.GONE);
								guide_pic_name = "";
							}else if(delType == del_driver){
								add_driver_license.setEnabled(true);
								add_driver_license.setImageResource(R.drawable.add_pictrue_depth);
								del_driver_license.setVisibility(View.GONE);
								car_pic_name = "";
							}else if(delType == del_vehicle){
								add_vehicle_license.setEnabled(true);
								add_vehicle_license.setImageResource(R.drawable.add_pictrue_depth);
								del_vehicle_license.setVisibility(View.GONE);
								running_pic_name = "";
							}
				        } else {
							tmpStatus = -1;
				        	Toast.makeText(GuideApplicationActivity.this, "删除图片失败",
									3000).show();
				        }
					} catch (UnsupportedEncodingException e) {//UTF-8
						tmpStatus = -2;
						e.printStackTrace();
					} catch (JSONException e) {
						tmpStatus = -3;
						e.printStackTrace();
					} catch (Exception e) {
						tmpStatus = -4;
					}
					// As in the upload, only parse failures below -1 show the coded error toast.
					if(tmpStatus <-1){
						Toast.makeText(GuideApplicationActivity.this,
								getString(R.string.error_parse_http)+"\n"+getString(R.string.error_code)+tmpStatus,
								3000).show();
					}
				} else {
					Toast.makeText(GuideApplicationActivity.this,
							getString(R.string.error_network), 3000).show();
				}
			}
		});
		
	}
	// The delete request carries nothing but the image id.
	private Map<String, String> getHttpHeaderPictrueMap(String id) {
		Map<String, String> params = new HashMap<>();
		params.put("id", id);
		return params;
	}
	/** 上传导游信息 */
	private void submitGuidenfo() {
		// Validation runs first, and a non-empty message list is shown in a dialog with nothing
		// posted. checkUploadInfo also fills language_name_list, car_name_list and id_card_images,
		// which getPersonalHttpHeaderMap reads, so it must run before the map is built.
		String url = API.SERVER_ROOT + "fxPersonDemandInfo.do?method=addPersonInfo";
		String chkUploadMsg = checkUploadInfo();
		if(!Util.isEmpty(chkUploadMsg)){
			showErrorMsg(chkUploadMsg);
		}else{
			if(submitDialog == null){
				submitDialog = new CustomProgressDialog(GuideApplicationActivity.this, "正在提交...", R.anim.frame);
				submitDialog.show();
				submitDialog.setCanceledOnTouchOutside(false);
			}else {
				submitDialog.show();
			}
			HttpHelper.postUrlDataFull(url, getPersonalHttpHeaderMap(), new HttpTask() {
	     		 public void run() {
	 				if (getStatus() == 0) {
	 					// try分析
	 					int tmpStatus = 0;
	 					String resp;
	 					try {
	 						resp = new String(getData(), "UTF-8");
	 						JSONObject root = new JSONObject(resp);
	 						boolean isSuccess = root.optBoolean("success");
	 						String message = root.optString("message");
	 						if(message == null){
	 							message = "";
	 						}
	 						if(isSuccess){
								// 申请成功
								if (submitDialog != null) {
									submitDialog.dismiss();
								}
								// On success the user is marked with outer id 1, and the entered
								// name and sex are cached before the page closes.
								UserData.setOuterId("1");
								UserData.sharedUserData(
										GuideApplicationActivity.this).setRealName(
										personal_name.getText()
												.toString());
								UserData.sharedUserData(
										GuideApplicationActivity.this).setSex(
										sex + "");
								Toast.makeText(GuideApplicationActivity.this,
										"提交成功", Toast.LENGTH_SHORT).show();
								finish();
							}else{
								tmpStatus = -1;
								if(submitDialog != null){
	 								submitDialog.dismiss();
	 							}
	 							
								Toast.makeText(GuideApplicationActivity.this,
										message+"提交失败",
										Toast.LENGTH_SHORT).show();
							}
							} catch (UnsupportedEncodingException e) {//UTF-8
								e.printStackTrace();
								tmpStatus = -2;
							} catch (JSONException e) {
								e.printStackTrace();
								tmpStatus = -3;
							} catch (Exception e) {
								tmpStatus = -4;
							}
							// Parse failures close the dialog here, because the try block exited
							// before reaching a dismiss.
							if(tmpStatus <-1){
								if(submitDialog != null){
									submitDialog.dismiss();
								}
								Toast.makeText(GuideApplicationActivity.this,
										getString(R.string.error_parse_http)+"\n"+getString(R.string.error_code)+tmpStatus,
										3000).show();
							}
							
					} else {
						if(submitDialog != null){
							submitDialog.dismiss();
						}
						Toast.makeText(GuideApplicationActivity.this,
								getString(R.string.error_network), 3000).show();
					}
				}
			});
		}
	}
	// Builds the submit form from the fields and from the lists that checkUploadInfo has just
	// rebuilt. The car fields and the coordinates are included only while car_has is 1.
	private Map<String, String> getPersonalHttpHeaderMap() {
		Map<String, String> params = new HashMap<>();
		Long userId = UserData.sharedUserData(this).getUserId();
		String tel = UserData.sharedUserData(this).getUserName();
		params.put("userId", userId + "");
		params.put("cityId", cityId+"");
		params.put("areaId", areaId + "");
		params.put("userName", personal_name.getText().toString());
		params.put("tel", tel+"");
		params.put("age", age.getText().toString()+"");//年龄
		params.put("type", if_loc+"");//是否申请导游证
		params.put("idCardNo", id_card_name.getText().toString()+"");
		// typeId carries the selected language ids, and priceServiceId is always sent as 0.
		params.put("typeId", Util.listToString(language_name_list));
		params.put("note", intro.getText().toString()+"");//简介
		params.put("sex", sex+"");//性别
		params.put("priceServiceId", "0"+"");//价格id
		params.put("isHaveCarService", car_has+"");//是否有车型服务
		// id_card_images is filled by checkUploadInfo, which always runs before this map is built.
		params.put("idCardImages", id_card_images+"");//身份证照
		params.put("tourImages", getImageName(guide_pic_name)+"");//导游证照
		if(car_has == 1){
			params.put("carNum", car_license.getText().toString()+"");
			params.put("carServiceId",Util.listToString(car_name_list)+"");
			params.put("drivingImage", getImageName(car_pic_name)+"");//驾驶证
			params.put("runingImage", getImageName(running_pic_name)+"");//行驶证
			// LatPoint and LonPoint are always set when this runs. Validation requires cityId,
			// which is assigned only by GetLocation, and GetLocation is called only after the
			// callback has stored both points.
			params.put("lng", Double.toString(LonPoint)+"");
			params.put("lat", Double.toString(LatPoint)+"");
		}
		return params;
	}
	/** 获得图片名 */
	public static String getImageName(String stringList){
	    // Returns the part after the last /lygl/ in a stored path, or the whole string if the
	    // marker is absent. Null or empty input gives an empty string. Example: a/lygl/b.jpeg
	    // gives b.jpeg.
	    List<String> list = null;
	    String[] arr = null;
	    if(stringList !=null && stringList !=""){
		   	arr = stringList.split("/lygl/");
		    list = Arrays.asList(arr);
			return list.get(list.size() - 1);
		}else{
			return "";
		}
	}	
	
	public void showErrorMsg(String msg) {
		AlertDialogUtil.showInfoDialog(this, msg, null);
	}

	// Collects every problem found, one per line, so an empty result means the form may be sent.
	private String checkUploadInfo() {
		// Both id lists are rebuilt from the current grid selection on each call.
		language_name_list = new ArrayList<String>();//清空list
		for (int i = 0; i < languageItemsList.size(); i++) {
			if (languageItemsList.get(i).isSelect()) {
				language_name_list.add(languageItemsList.get(i).getId());
			}
		}
		car_name_list = new ArrayList<String>();//清空list
		for (int i = 0; i < carItemsList.size(); i++) {
			if (carItemsList.get(i).isSelect()) {
				car_name_list.add(carItemsList.get(i).getId());
			}
		}
		// id_card_images becomes "a,b" only when both sides are present. A single side has no comma and
		// fails the check below.
		id_card_images = "";
		if(id_pic_name_a != null && id_pic_name_a != ""){
			id_card_images = getImageName(id_pic_name_a);
			if(id_pic_name_b != null && id_pic_name_b != ""){
				id_card_images = getImageName(id_pic_name_a) + "," + getImageName(id_pic_name_b);
			}
		}else if(id_pic_name_b != null && id_pic_name_b != ""){
			id_card_images = getImageName(id_pic_name_b);
		}
		StringBuffer sb = new StringBuffer();
		if (cityId.equals("")) {
			sb.append("未定位城市！\n");
		}
		if (areaId.equals("")) {
			sb.append("未选择景点！\n");
		}
		if (personal_name.getText().toString().equals("")) {
			sb.append("未输入姓名!\n");
		}
		// The ID number must be exactly 18 characters; no other format check is made.
		if (id_card_name.getText().toString().equals("")
				|| id_card_name.getText().toString().length() != 18) {
			sb.append("未输入身份证号或格式错误!\n");
		}
		if (Util.listToString(language_name_list).equals("")) {
			sb.append("未选择语言!\n");
		}
		if (intro.getText().toString().trim().equals("")) {
			sb.append("未输入简介!\n");
		}
		if (age.getText().toString().trim().equals("")) {
			sb.append("未输入年龄!\n");
		}
		// The tour certificate is required only while if_loc is 1, which is the case when the
		// certificate toggle is unchecked.
		if (if_loc == 1 && getImageName(guide_pic_name).equals("")) {
			sb.append("未上传导游证图!\n");
		}
		if(!id_card_images.contains(",")){
			sb.append("身份证照未上全!\n");
		}
		// The car checks apply only while car_has is 1.
		if(car_has == 1){
			if (car_license.getText().toString().equals("")) {
				sb.append("未输入车牌号!\n");
			}
			if (Util.listToString(car_name_list).equals("")) {
				sb.append("未选择车型!\n");
			}
			if (getImageName(car_pic_name).equals("")) {
				sb.append("未上传驾驶证图!\n");
			}
			if (getImageName(running_pic_name).equals("")) {
				sb.append("未上传行驶证图!\n");
			}
		}
		return sb.toString();
		}
	// Each add view first records the upload type, and for the ID card also the side, then opens
	// the source dialog whose crop result reads them. Each delete view sends its slot's stored
	// server id and slot code.
	@Override
	public void onClick(View v) {
		if (v == back_btn) {
			finish();
		} else if (v == add_id_card_pic_a) {
			pic_type = 4;
			a_or_b = true;
			ShowPickDialog();
		} else if (v == add_id_card_pic_b) {
			pic_type = 4;
			a_or_b = false;
			ShowPickDialog();
		} else if (v == add_job_seniority_pic) {
			pic_type = 5;
			ShowPickDialog();
		} else if (v == add_driver_license) {
			pic_type = 1;
			ShowPickDialog();
		} else if (v == add_vehicle_license) {
			pic_type = 2;
			ShowPickDialog();
		} else if (v == del_id_card_pic_a) {
			DeletePictrue(id_pic_id_a,del_id_a);
		} else if (v == del_id_card_pic_b) {
			DeletePictrue(id_pic_id_b,del_id_b);
		} else if (v == del_driver_license) {
			DeletePictrue(car_pic_id,del_driver);
		} else if (v == del_vehicle_license) {
			DeletePictrue(running_pic_id,del_vehicle);
		} else if (v == del_job_seniority_pic) {
			DeletePictrue(guide_pic_id,del_job);
		} else if (v == age_sel) {
			ageSelDialog();
		} else if (v == positioning) {
			// Starts a location fix; the callback method below receives the result.
			LocationAmap.getInstance(GuideApplicationActivity.this).activate();
			location = LocationAmap.getInstance(GuideApplicationActivity.this);
			location.setCallbackLocation(this);
		}
		else if (v == travel_spot) {
			// The spot picker needs a located city, and its result comes back as request code 102.
			if (cityId != "" && cityId != null) {
				Intent in = new Intent(GuideApplicationActivity.this,
						SelSpotActivity.class);
				Bundle bu = new Bundle();
				bu.putString("cityId", cityId);
				in.putExtras(bu);
				startActivityForResult(in, 102);
			} else {
				Toast.makeText(GuideApplicationActivity.this,
						"请先选择城市", 0).show();
			}
		} else if (v == sure) {
			submitGuidenfo();
		}
	}
	// Keeps sex, if_loc and car_has in step with the toggles, and shows or hides the matching form
	// sections.
	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		if (btn == sex_sel) {// 性别选择
			if (isChecked) {
				sex = 1;
			} else {
				sex = 0;
			}
		}else if (btn == guide_loc_sel) {// 导游证选择
			// Checking guide_loc_sel hides the tour certificate and sets if_loc to 0. That drops
			// the certificate requirement and is sent as type.
			if (isChecked) {
				job_seniority_card.setVisibility(View.GONE);
				if_loc = 0;
			} else {
				job_seniority_card.setVisibility(View.VISIBLE);
				if_loc = 1;
			}
		}else if (btn == car_sel) {// 是否选择出租车选择
			// car_sel works in reverse: unchecked means the guide offers a car, so the car fields
			// are shown and the form scrolls down to them.
			if (!isChecked) {
				car_info.setVisibility(View.VISIBLE);
				Util.scrollUpOrDown(down, info_scroll);
				car_has = 1;
			} else {
				car_has = 0;
				car_info.setVisibility(View.GONE);
			}
		}
	}
	//形象照列表适配器
	public class GridAdapter extends BaseAdapter {
		/**
		 * Adapter over bmp for the photo strip. getItem and getItemId return fixed values, and the
		 * grid's click listener works from the position alone.
		 */
		private LayoutInflater listContainer;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			listContainer = LayoutInflater.from(context);
		}

		public int getCount() {
			// Example: 5 photos give 6 cells with the add cell at index 5. At 20 photos there are
			// 20 cells and no add cell.
			return bmp.size() < 20 ? bmp.size() + 1 : bmp.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final int sign = position;
			ViewHolder holder = null;
			// Each cell view is inflated once and reused through the ViewHolder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_published_grida, null);
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.bt = (Button) convertView.findViewById(R.id.item_grida_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == bmp.size()) {
				// 最后一格为添加按钮
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.add_images));
				holder.bt.setVisibility(View.GONE);
				if (position == 20) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(bmp.get(position));
				// sign is the captured position. The entry is removed from
				// ChangePhotoActivity.bitmap, the server is asked to delete the id taken out of
				// ListPictrueIds at that index, a saved photo's URL leaves PictrueUrlList, the bitmap
				// is recycled and dropped from bmp and photoPaths, and the grid is rebuilt right away so the
				// recycled bitmap is no longer shown.
				holder.bt.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ChangePhotoActivity.bitmap.remove(sign);
						DeletePictrue(ListPictrueIds.remove(sign), del_p);
						if (sign < PictrueUrlList.size()) {
							PictrueUrlList.remove(sign);
						}
						bmp.get(sign).recycle();
						bmp.remove(sign);
						photoPaths.remove(sign);
						gridviewInit();
					}
				});
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public Button bt;
		}
	}
	//拍照、本地相册
	public class PopupWindows extends PopupWindow {
		
		/**
		 * Full-screen popup at the bottom of the parent, offering camera through photo(), album
		 * through RESULT_LOAD_IMAGE, and cancel. Every button dismisses it, and the window stays
		 * dimmed to 0.8 until the dismiss listener restores it.
		 */
		public PopupWindows(Context mContext, View parent) {
			
			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button cameraBtn = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button albumBtn = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			albumBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_IMAGE);
					dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			backgroundAlpha(0.8f);
			setOnDismissListener(new poponDismissListener());
		}
	}
	// Restores full window opacity once the popup closes, whichever button closed it.
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
		
	}
	// A fix is accepted only with a non-empty city and both coordinates non-zero. Otherwise
	// location is activated again and this activity re-registers, so a bad fix leads to another
	// attempt.
	@Override
	public void callback(double geoLat, double geoLng, String address,
			String city, String district, String adCode) {
		if (city != "" && city != null && geoLng !=0 && geoLat != 0) {
			LatPoint = geoLat;
			LonPoint = geoLng;
			GetLocation(Double.toString(LatPoint),Double.toString(LonPoint));
		} else {
			// 高德定位
			LocationAmap.getInstance(GuideApplicationActivity.this).activate();
			location = LocationAmap.getInstance(GuideApplicationActivity.this);
			location.setCallbackLocation(this);
			
		}
		
	}
	/** 根据坐标获取所在城市 */
	private void GetLocation(String lat, String lon) {
		// Asks the server which city the coordinates fall in. The first entry's name fills the
		// location field, and its areaId becomes cityId, which enables the spot picker and
		// satisfies the submit check. An empty list leaves cityId unchanged.
		String url = API.SERVER_ROOT + "fxLocation.do?method=queryList" +"&lng="+lon+"&lat="+lat;
		Log.i("url", url);

		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			public void run() {
				if (getStatus() == 0) {
					// try分析
					String resp;
					try {
						resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if (message == null) {
							message = "";
						}
						JSONArray data = root.optJSONArray("data");
						if (isSuccess) {
							if (data != null && data.length() > 0) {
								loc.setText(CityItemData.optCityItemDataFrom(
										data.getJSONObject(0)).name);
								cityId = CityItemData.optCityItemDataFrom(
										data.getJSONObject(0)).areaId;
							}
						} else {
							Toast.makeText(GuideApplicationActivity.this, message,
									3000).show();
						}
					} catch (UnsupportedEncodingException e) {// UTF-8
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

	
}
