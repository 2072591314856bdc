/*
 * Runs the screen where a user applies to register a chartered car by entering a plate number and
 * car type, locating the current city, and attaching a driving-licence image and a vehicle-licence
 * image. On creation it asks the server for any image already stored for each of the two types and
 * shows it with a delete button. A new image goes from the gallery or camera to a system crop into
 * a fixed file, and is then uploaded as Base64. Submitting first checks that the plate, the city
 * id and both image names are set, then posts the form. The image name and id fields and cityId
 * carry state between the network callbacks and the final submit.
 */
package com.soltalix.aiyou.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalix.aiyou.API;
import com.soltalix.aiyou.AlertDialogUtil;
import com.soltalix.aiyou.ExitApplication;
import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.CityItemData;
import com.soltalix.aiyou.demain.CustomProgressDialog;
import com.soltalix.aiyou.demain.PictrueItemData;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.map.LocationAmap;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.util.ImageUtil;
import com.soltalix.aiyou.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 包车申请
 */
@SuppressLint({ "ShowToast", "SdCardPath" })
public class CharterApplicationActivity extends Activity implements
		View.OnClickListener, LocationAmap.CallbackLocation {

	private TextView left_title_name;// 页面标题
	private ImageButton back_btn;// 返回
	private LinearLayout positioning;// 定位
	private TextView sure;// 确认

	private EditText car_license;// 车牌号
	private EditText carType;// 车型

	private ImageView add_driver_license;// 驾驶证
	private ImageView add_vehicle_license;// 行驶证

	private Button del_driver_license;// 删除驾驶证
	private Button del_vehicle_license;// 删除行驶证

	// Server image paths of the two licences. The query, upload and delete callbacks write them,
	// and checkUploadInfo and the submit form read them through getImageName.
	private String car_pic_name;
	private String running_pic_name;

	// Server ids of the two images, sent as the "id" parameter when an image is deleted. They come
	// from the query response or from the "data" field of an upload response.
	private String car_pic_id;
	private String running_pic_id;

	public List<String> car_name_list = new ArrayList<String>();

	private TextView loc;// 定位地址

	private LocationAmap location;// 定位
	/* 加载条 */
	CustomProgressDialog submitDialog = null;
	// Progress dialog for image uploads. It is created on the first upload and reused after that;
	// submitDialog does the same for the final submit.
	CustomProgressDialog dialog = null;

	@SuppressLint("SdCardPath")
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// 临时的辅助图片
	// Output file the crop activity writes to. setPicToView later decodes the cropped image from
	// this same Uri.
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);// 创建Uri

	// Request codes that let onActivityResult tell apart a gallery pick, a camera shot and a
	// finished crop.
	private static final int CARD_BACK_LOCAL = 4;// 从相册
	private static final int CARD_PHOTO_BACK = 5;// 拍照
	private static final int PHOTO_TAILOR_BACK = 6;// 截图

	// Set by onClick before the pick dialog opens and read again by setPicToView when the crop
	// returns, so it decides which upload endpoint and which view pair receive the result.
	private int pic_type = 1;//1.为驾驶图片，2.为行驶证
	private int del_driver = 1;//1.为驾驶图片的删除
	private int del_vehicle = 2;//2.为行驶证的删除
	
	// Created with the activity on the main thread, so runnables posted to it run where views may
	// be touched.
	private Handler handler = new Handler();

	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.charter_application_layout);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		left_title_name = (TextView) findViewById(R.id.left_title_name);
		left_title_name.setVisibility(View.VISIBLE);
		left_title_name.setText(getResources().getString(
				R.string.charter_application));
		loc = (TextView) findViewById(R.id.location);
		positioning = (LinearLayout) findViewById(R.id.positioning);
		positioning.setOnClickListener(this);

		car_license = (EditText) findViewById(R.id.car_license);
		carType = (EditText) findViewById(R.id.carType);
		
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);

		add_driver_license = (ImageView) findViewById(R.id.add_driver_license);
		add_vehicle_license = (ImageView) findViewById(R.id.add_vehicle_license);

		add_driver_license.setOnClickListener(this);
		add_vehicle_license.setOnClickListener(this);
		
		del_driver_license = (Button) findViewById(R.id.del_driver_license);
		del_vehicle_license = (Button) findViewById(R.id.del_vehicle_license);
		
		del_driver_license.setOnClickListener(this);
		del_vehicle_license.setOnClickListener(this);
		// Runs after all views are bound, because the query callbacks write to the image views and
		// delete buttons.
		getPic();
	}

	/**
	 * 调用获取图片的方法，获取所有的图片
	 */
	 private void getPic() {
	 	// i takes the values 1 and 2, giving one server query for each licence type.
	 	for (int i = 1; i < 3; i++) {
	 		getPictrue(i);
	 	}
	 }
	 
	 /**
	  * 开启线程获取
	  * @param i 1.为驾驶图片的获取，2.为行驶证的获取
	  */
	private void getPictrue(final int i) {
		// The worker thread only posts back to the handler, so getGuidePictrue itself runs on the
		// main thread; the network request is issued through HttpHelper's async call.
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

	/**
	 * 接口获取图片
	 * @param type 1.为驾驶图片的获取，2.为行驶证的获取
	 */
	public void getGuidePictrue(final int type) {
		Long userId = UserData.sharedUserData(this).getUserId();
		// userId and type are appended as query parameters, for example type=1 for the driving
		// licence.
		String url = API.SERVER_ROOT + "fxDemandPersonImage.do?method=query"
				+ "&userId=" + userId + "&type=" + type;
		Log.i("查询图片", url);
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				// A status of 0 means a response arrived. Any other status is ignored here, so the
				// add views keep their default state.
				if (getStatus() == 0) {
					try {
						String resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						root.optString("message");
						JSONArray arraydata = root.optJSONArray("data");
						if (isSuccess) {
							// Only the first entry of "data" is used. A missing or empty array
							// leaves the name and id fields as they were.
							if (arraydata != null && arraydata.length() > 0) {
								if (type == 1) {
									car_pic_name = PictrueItemData
											.optPictrueItemDataFrom(
													arraydata.getJSONObject(0)).imageName;
									// The id is turned into a string by concatenation, so a
									// numeric id of 17 becomes "17".
									car_pic_id = PictrueItemData
											.optPictrueItemDataFrom(
													arraydata.getJSONObject(0)).id + "";
									// The image is shown only when a non-empty name came back. The
									// add view is then disabled so no second image can be picked
									// until a delete re-enables it.
									if (car_pic_name != null && !car_pic_name.equals("")) {
										ImageUtil.loadAsyncBitmap(CharterApplicationActivity.this, add_driver_license, car_pic_name, 320);
										add_driver_license.setEnabled(false);
										del_driver_license.setVisibility(View.VISIBLE);
									}
								} else if (type == 2) {
									running_pic_name = PictrueItemData
											.optPictrueItemDataFrom(
													arraydata.getJSONObject(0)).imageName;
									running_pic_id = PictrueItemData
											.optPictrueItemDataFrom(
													arraydata.getJSONObject(0)).id + "";
									if (running_pic_name != null && !running_pic_name.equals("")) {
										ImageUtil
												.loadAsyncBitmap(
														CharterApplicationActivity.this,
														add_vehicle_license,
														running_pic_name, 320);
										add_vehicle_license.setEnabled(false);
										del_vehicle_license.setVisibility(View.VISIBLE);
									}
									
								}

							}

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
	 * 上传包车信息
	 */
	private void submitCharterinfo() {
		String url = API.SERVER_ROOT
				+ "fxRegisterCharterBusService.do?method=addCharterBusService";
		// checkUploadInfo returns an empty string when everything is present. Otherwise its
		// newline-separated messages are shown in a dialog and nothing is sent.
		String chkUploadMsg = checkUploadInfo();
		if (!Util.isEmpty(chkUploadMsg)) {
			showErrorMsg(chkUploadMsg);
		} else {

			// The dialog is built once and shown again on later submits; touching outside it does
			// not cancel it.
			if (submitDialog == null) {
				submitDialog = new CustomProgressDialog(this, "正在提交...",
						R.anim.frame);
				submitDialog.show();
				submitDialog.setCanceledOnTouchOutside(false);// 点击外部不可取消
			} else {
				submitDialog.show();
			}

			// The form fields travel as the map built by getPersonalHttpHeaderMap.
			HttpHelper.postUrlDataFull(url, getPersonalHttpHeaderMap(),
					new HttpTask() {

						@Override
						public void run() {
							if (getStatus() == 0) {
								// 0 means the server accepted, -1 means the server refused, and -2
								// to -4 mean the response could not be read. Only values below -1
								// get the generic parse-error toast with the code appended, so a
								// refusal shows only the server's message.
								int tmpStatus;
								try {
									String resp = new String(getData(), "UTF-8");
									JSONObject root = new JSONObject(resp);
									boolean isSuccess = root
											.optBoolean("success");
									String message = root.optString("message");
									if (message == null) {
										message = "";
									}
									if (isSuccess) {
										tmpStatus = 0;
										submitDialog.dismiss();
										Toast.makeText(
												CharterApplicationActivity.this,
												"提交成功", 0).show();
										// On success the activity closes, returning to the
										// previous screen.
										finish(); // 结束当前Activity
									} else {
										submitDialog.dismiss();
										tmpStatus = -1;
										Toast.makeText(
												CharterApplicationActivity.this,
												message + "提交失败", 0).show();
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									tmpStatus = -2;
								} catch (JSONException e) {
									e.printStackTrace();
									tmpStatus = -3;
								} catch (Exception e) {
									// Any other exception is mapped to -4 without being printed.
									tmpStatus = -4;
								}

								if (tmpStatus < -1) {
									submitDialog.dismiss();
									Toast.makeText(
											CharterApplicationActivity.this,
											CharterApplicationActivity.this
													.getString(R.string.error_parse_http)
													+ "\n"
													+ CharterApplicationActivity.this
															.getString(R.string.error_code)
													+ tmpStatus, 3000).show();
								}
							} else {
								submitDialog.dismiss();
								Toast.makeText(
										CharterApplicationActivity.this,
										CharterApplicationActivity.this
												.getString(R.string.error_network),
										3000).show();
							}
						}
					});
		}
	}

	/**
	 * head参数
	 */
	private Map<String, String> getPersonalHttpHeaderMap() {
		Map<String, String> params = new HashMap<String, String>();
		Long userId = UserData.sharedUserData(this).getUserId();
		params.put("userId", userId + "");
		params.put("carNum", car_license.getText().toString() + "");// 车牌
		// cityId is empty until GetLocation has stored an areaId, which checkUploadInfo would
		// already have rejected.
		params.put("cityId", cityId + ""); // 城市ID
		params.put("carType", carType.getText().toString() + "");// 车型
		// Only the last path segment after "/lygl/" is sent, not the full stored path.
		params.put("drivingImage", getImageName(car_pic_name) + "");// 驾驶证
		params.put("runingImage", getImageName(running_pic_name) + "");// 行驶证
		return params;
	}

	/**
	 * 切割路径并取出最后一段作为图片名，为空时返回空串
	 */
	public static String getImageName(String stringList) {
		String s = "";
		// Splitting on "/lygl/" keeps the last piece, so "a/lygl/b.jpg" gives "b.jpg" and a path
		// without the marker is returned whole. Null gives "". An empty string also gives "",
		// because splitting it yields one empty element. Trailing empty pieces are dropped, so
		// "a/lygl/" gives "a".
		if (stringList != null && stringList != "") {
			String[] arr = stringList.split("/lygl/");
			List<String> list = Arrays.asList(arr);
			s = list.get(list.size() - 1);
		}
		return s;
	}

	/**
	 * 显示发布失败
	 * 
	 * @param msg
	 */
	public void showErrorMsg(String msg) {
		AlertDialogUtil.showInfoDialog(CharterApplicationActivity.this, msg,
				null);
	}

	private String cityId = "";

	/**
	 * 发布提交的时候判断信息完整性
	 * 
	 * @return 返回判断提示信息
	 */
	private String checkUploadInfo() {
		// Each missing item adds one line, and the car type is not checked. For example, a filled
		// plate with no city and no images yields three lines.
		StringBuffer sb = new StringBuffer();
		if (car_license.getText().toString().equals("")) {
			sb.append("未输入车牌号!" + "\n");
		}
		if (cityId.equals("")) {
			sb.append("未定位当前城市!" + "\n");
		}
		if (getImageName(car_pic_name).equals("")) {
			sb.append("未上传驾驶证图!" + "\n");
		}
		if (getImageName(running_pic_name).equals("")) {
			sb.append("未上传行驶证图!" + "\n");
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by identity against the bound views.
		if (v == back_btn) {
			finish();
		} else if (v == add_driver_license) {
			pic_type = 1;
			ShowPickDialog();
		} else if (v == add_vehicle_license) {
			pic_type = 2;
			ShowPickDialog();
		} else if (v == sure) {
			submitCharterinfo();
		} else if (v == del_driver_license) {
			// del_driver and del_vehicle (1 and 2) only tell DeletePictrue which view pair to
			// reset; the server call itself uses the stored image id.
			DeletePictrue(car_pic_id,del_driver);
		} else if (v == del_vehicle_license) {
			DeletePictrue(running_pic_id,del_vehicle);
		} else if (v == positioning) {
			// Starts a location request and registers this activity as the listener; the result
			// arrives later in callback.
			LocationAmap.getInstance(this).activate();
			location = LocationAmap.getInstance(this);
			location.setCallbackLocation(this);
		}
	}

	/**
	 * 弹出提示对话框
	 */
	private void ShowPickDialog() {
		// The negative button opens the gallery with request code 4. The positive button opens the
		// camera writing to AiYouPic.jpeg in external storage, the same path onActivityResult
		// reads back for code 5.
		new AlertDialog.Builder(this)
				.setTitle("上传证件")
				.setNegativeButton("本地", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//对应的请求值  4
						
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
						startActivityForResult(intent, CARD_BACK_LOCAL);
						dialog.dismiss();
					}
				}).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"/AiYouPic.jpeg")));
						startActivityForResult(intent, CARD_PHOTO_BACK);//对应的请求值 5 
						dialog.dismiss();
					}

				}).show();
	}

	// 接收表单传回的值
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case CARD_BACK_LOCAL:
			// The gallery returns the chosen image as a content Uri in the result intent. A
			// cancelled pick or a missing Uri skips the crop.
			if (data != null && resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					startPhotoZoom(data.getData());// 然后对图片进行裁剪
				}
			}
			break;
		case CARD_PHOTO_BACK:
			// The file is taken from the fixed camera output path rather than from the returned
			// intent. A cancelled camera leaves nothing to crop.
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/AiYouPic.jpeg");
				startPhotoZoom(Uri.fromFile(temp));// 然后对图片进行裁剪
			}
			break;
		case PHOTO_TAILOR_BACK:
			// The cropped image is read from imageUri, not from data; data only has to be non-null
			// for processing to continue.
			if (data != null && imageUri != null) {
				// 返回视图进行处理
				setPicToView(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square (1:1) crop scaled to 500x500 JPEG. Because return-data is false, the
		// bitmap is written to imageUri instead of returned in the intent extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 这个是设置裁剪
		intent.putExtra("crop", "true");
		// 宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);

		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);

		startActivityForResult(intent, PHOTO_TAILOR_BACK);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		// A result without extras skips the upload entirely.
		if (extras != null) {
			Bitmap photo = decodeUriAsBitmap(imageUri);
			String imageString = ImageUtil.Bitmap2StrByBase64(photo);
			submitPersonalPictrue(pic_type, imageString);
		}
	}

	// Returns null when the Uri cannot be opened; the stack trace is only logged.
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

	private void submitPersonalPictrue(final int pic_type, final String imageString) {
		String url = API.SERVER_ROOT;
		// pic_type 1 picks the driving-licence endpoint and 2 the vehicle-licence endpoint. Any
		// other value leaves only the server root.
		if(pic_type == 1){
			url += "fxDemandPersonImage.do?method=addDrivingImages";
		}else if(pic_type == 2){
			url += "fxDemandPersonImage.do?method=addRuningImages";
		}

		if (dialog == null) {
			dialog = new CustomProgressDialog(this, "正在上传...",
					R.anim.frame);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);// 点击外部不可取消
		} else {
			dialog.show();
		}
		Log.i("上传图片url", url);
		// Sends the Base64 image with the user id, type and stored area id from getHttpPictrueMap.
		HttpHelper.postUrlDataFull(url, getHttpPictrueMap(pic_type,imageString), new HttpTask() {

			@Override
			public void run() {
				if (getStatus() == 0) {
					int tmpStatus;
					try {
						String resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if (message == null) {
							message = "";
						}
						if (isSuccess) {
							tmpStatus = 0;

							if (pic_type == 1) {
								// On success the server's "message" field carries the stored image
								// path and "data" carries the image id. They replace the previous
								// values, so a later submit or delete uses the new upload.
								car_pic_name = message;
								car_pic_id = root.optString("data");
								ImageUtil.loadAsyncBitmap(CharterApplicationActivity.this,
										add_driver_license, message, 320);
								add_driver_license.setEnabled(false);
								del_driver_license.setVisibility(View.VISIBLE);
							} else if (pic_type == 2) {
								running_pic_name = message;
								running_pic_id = root.optString("data");
								ImageUtil.loadAsyncBitmap(
										CharterApplicationActivity.this,
										add_vehicle_license, message, 320);
								add_vehicle_license.setEnabled(false);
								del_vehicle_license.setVisibility(View.VISIBLE);
							}
							dialog.dismiss();
							Toast.makeText(CharterApplicationActivity.this,
									"上传成功", 3000).show();
						} else {
							tmpStatus = -1;
							dialog.dismiss();
							Toast.makeText(CharterApplicationActivity.this,
									message + "上传失败", 3000).show();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						tmpStatus = -2;
					} catch (JSONException e) {
						e.printStackTrace();
						tmpStatus = -3;
					} catch (Exception e) {
						tmpStatus = -4;
					}

					// Parse failures (-2 to -4) add a toast with the error code; a refusal (-1)
					// has already shown the server message.
					if (tmpStatus < -1) {
						Toast.makeText(
								CharterApplicationActivity.this,
								CharterApplicationActivity.this
										.getString(R.string.error_parse_http)
										+ "\n"
										+ CharterApplicationActivity.this
												.getString(R.string.error_code)
										+ tmpStatus, 3000).show();
					}
					// Dismissed again after every branch, including the parse-failure paths where
					// no earlier dismiss ran.
					dialog.dismiss();
				} else {
					dialog.dismiss();
					Toast.makeText(CharterApplicationActivity.this,
							CharterApplicationActivity.this
									.getString(R.string.error_network), 3000)
							.show();
				}
			}

		});
	}

	/**
	 * head参数
	 */
	private Map<String, String> getHttpPictrueMap(int pic_type,String imageString) {
		Map<String, String> params = new HashMap<String, String>();
		Long userId = UserData.sharedUserData(this).getUserId();
		String areaId ;
		// The area id comes from the "cityId" key of the "userAddressInfo" preferences, not from
		// the cityId field set by location. It is "" if that key was never stored.
		sharedPreferences = getSharedPreferences("userAddressInfo", MODE_PRIVATE);
		areaId = sharedPreferences.getString("cityId", "");
		
		params.put("uploadImage", imageString);
		params.put("userId", userId + "");
		// The file name parameter carries only the format "jpeg".
		params.put("uploadImageName", "jpeg");
		params.put("type", pic_type + "");
		params.put("areaId", areaId + "");
		return params;
	}
	
	@SuppressLint("NewApi") 
	private void DeletePictrue(String id,final int type) {

		String url = API.SERVER_ROOT+ "fxDemandPersonImage.do?method=delUserImage";
		// The request carries only the image id from getHttpHeaderPictrueMap; the image type is
		// used locally to pick which views to reset.
		HttpHelper.postUrlDataFull(url, getHttpHeaderPictrueMap(id),
				new HttpTask() {
			@SuppressLint("NewApi") 
					@Override
					public void run() {
						if (getStatus() == 0) {
							int tmpStatus;
							try {
								String resp = new String(getData(), "UTF-8");
								JSONObject root = new JSONObject(resp);
								boolean isSuccess = root
										.optBoolean("success");
								root.optString("message");
								if (isSuccess) {
									tmpStatus = 0;
									
									Toast.makeText(CharterApplicationActivity.this,
											"删除图片成功", 3000).show();
									// On deletion the add view is enabled again, shows the add
									// picture and the stored image name is cleared.
									if (type == del_driver) {
										add_driver_license.setEnabled(true);
										add_driver_license.setImageResource(R.drawable.add_pictrue_depth);
										// With the name cleared, getImageName returns "" again, so
										// checkUploadInfo reports the image as missing until a new
										// upload succeeds.
										car_pic_name = "";
										del_driver_license.setVisibility(View.GONE);
									} else if (type == del_vehicle) {
										add_vehicle_license.setEnabled(true);
										add_vehicle_license.setImageResource(R.drawable.add_pictrue_depth);
										running_pic_name = "";
										del_vehicle_license.setVisibility(View.GONE);
									}
								} else {
									Toast.makeText(CharterApplicationActivity.this,
											"删除图片失败", 3000).show();
									tmpStatus = -1;
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								tmpStatus = -2;
							} catch (JSONException e) {
								e.printStackTrace();
								tmpStatus = -3;
							} catch (Exception e) {
								tmpStatus = -4;
							}

							// As in the other callbacks, only parse failures below -1 get the
							// error-code toast.
							if (tmpStatus < -1) {
								Toast.makeText(
										CharterApplicationActivity.this,
										CharterApplicationActivity.this
												.getString(R.string.error_parse_http)
												+ "\n"
												+ CharterApplicationActivity.this
														.getString(R.string.error_code)
												+ tmpStatus, 3000).show();
							}
						} else {
							Toast.makeText(
									CharterApplicationActivity.this,
									CharterApplicationActivity.this
											.getString(R.string.error_network),
									3000).show();
						}
					}
				});

	}
	
	/**
	 * head参数
	 */
	private Map<String, String> getHttpHeaderPictrueMap(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		return params;
	}

	@Override
	public void callback(double geoLat, double geoLng, String addr, String city,
			String district, String adCode) {
		// 定位结果无效时重新定位
		if (city == null || city.equals("") || geoLng == 0 || geoLat == 0) {
			LocationAmap.getInstance(this).activate();
			location = LocationAmap.getInstance(this);
			location.setCallbackLocation(this);
		} else {
			// The coordinates are kept in fields and passed on as strings; Double.toString turns
			// 31.2 into "31.2".
			LatPoint = geoLat;
			LonPoint = geoLng;
			GetLocation(Double.toString(LatPoint) ,Double.toString(LonPoint));
		}
	}
	
	Double LatPoint = null;
	Double LonPoint = null;
	
	String LatPointString;
	String LonPointString;

	private void GetLocation(String lat,String lon) {
		// The server resolves the coordinates to city entries, with lng and lat sent as query
		// parameters.
		String url = API.SERVER_ROOT+ "fxLocation.do?method=queryList" + "&lng="+ lon + "&lat=" + lat;
		Log.i("url", url);
		HttpHelper.getUrlDataAsyncFull(url, new HttpTask() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				if (getStatus() == 0) {
					try {
						String resp = new String(getData(), "UTF-8");
						JSONObject root = new JSONObject(resp);
						Boolean isSuccess = root.optBoolean("success");
						String message = root.optString("message");
						if (message == null)
							message = "";
						JSONArray data = root.optJSONArray("data");

						if (isSuccess) {
							if (data != null && data.length() > 0) {
								// The first city's name is shown, and its areaId becomes cityId,
								// which submit requires. An empty list keeps the previous city.
								loc.setText(CityItemData.optCityItemDataFrom(data.getJSONObject(0)).name);
								cityId = CityItemData.optCityItemDataFrom(data.getJSONObject(0)).areaId;
							}
						} else {
							// A refusal shows the server's message; a non-zero status is ignored
							// without feedback.
							Toast.makeText(CharterApplicationActivity.this,
									message, 3000).show();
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
}
