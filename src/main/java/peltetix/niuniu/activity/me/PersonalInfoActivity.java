/*
 * Shows and edits the signed-in user's profile, keeping shared values in BaseInfo fields. Each
 * time the screen resumes, it fetches remarks and sex from the server and draws the avatar from
 * BaseInfo.image, or from a bundled default picture. Row clicks open editor screens. The avatar
 * row opens HeadPhotoActivity for a result, and its reply picks one of three actions: camera,
 * gallery or full-size view. Camera and gallery results both go to the system crop intent. The
 * cropped bitmap is saved, uploaded as a multipart file and, on success, stored as the new avatar
 * URL before the screen refreshes. Request codes 1, 8, CHOSSE_CAMERA and CROP_PHOTO chain these
 * steps through onActivityResult.
 */
package peltetix.niuniu.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.UploadImgTask;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.util.LogUtils;
import peltetix.niuniu.util.PreferencesUtil;
import peltetix.niuniu.util.StringUtils;
import peltetix.niuniu.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity{
//	-------------------------------------------------常量
	private static final int CROP_PHOTO = 2; //裁剪图片
	/**
	 * Request code for the camera capture started in getCamera; its result is read back from the
	 * file sdPath + customer_no + ".png" rather than from the returned Intent.
	 */
	private static final int CHOSSE_CAMERA  = 9; //拍摄图片
//	-------------------------------------------------布局控件
	LinearLayout ll_headphoto,ll_intro,ll_changename,ll_interest,
	 ll_setsex;
	TextView tv_sex,tv_name,tv_intro;
	ImageView riv_head;

	
//	-------------------------------------------------初始化变量
	Bitmap bmHead;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);
		initView();
		setListener();
	} 

	@Override
	protected void onResume() {
		// Re-fetches remarks and sex on every return to the foreground, so values changed on other
		// screens show up here.
		getMyinfo();

		// A non-empty URL reaches ImageUtil only through the view's tag, with a 100 dp pixel size;
		// an empty URL shows the default picture rounded to that same size.
		if(BaseInfo.image.length()>0){
			ImageUtil imgUtil = new ImageUtil();
			riv_head.setTag(BaseInfo.image);
			imgUtil.pixels = Utils.Dp2Px(this, 100);
			imgUtil.display(riv_head);
		}else{
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iv_person);
			riv_head.setImageBitmap(ImageUtil.toRoundCorner(bitmap, Utils.Dp2Px(this, 100)));
		}
		// The name comes from the cached BaseInfo value, not from the detail reply.
		tv_name.setText(BaseInfo.userName);
		
		
		super.onResume();
	}

	/**
	 * 设置点击监听
	 */
	private void setListener() {
		
		ll_intro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfoActivity.this,MyintroActivity.class);
				// Passes the remarks cached by the last getMyinfo reply, so the intro screen
				// starts from that text.
				intent.putExtra("info", BaseInfo.reMarks);
				startActivity(intent);
			}
		});
		
		ll_changename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfoActivity.this, ChangeNameActivity.class);
				startActivity(intent);
			}
		});

		ll_setsex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfoActivity.this,ChangeSexActivity.class);
				startActivity(intent);
			}
		});
		
		ll_headphoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result comes back under request code 1, and onActivityResult reads the
				// user's choice from its "from_HeadPhotoActivity" extra.
				Intent intent = new Intent(PersonalInfoActivity.this,HeadPhotoActivity.class);
				intent.putExtra("from", "PersonalInfoActivity");
				startActivityForResult(intent,1); 
				PersonalInfoActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		ll_interest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfoActivity.this,SetInterestedActivity.class);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * 找到控件
	 */
	private void initView() {
		initTitle();
		tx_title.setText("个人信息");
		btn_right.setText("");
		btn_left.setText("我    ");
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		ll_changename = (LinearLayout) findViewById(R.id.ll_changename);
		ll_setsex = (LinearLayout) findViewById(R.id.ll_setsex);
		ll_headphoto = (LinearLayout) findViewById(R.id.ll_headphoto);
		riv_head = (ImageView) findViewById(R.id.riv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		ll_interest = (LinearLayout) findViewById(R.id.ll_interest);
		ll_intro = (LinearLayout) findViewById(R.id.ll_intro);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		
	}
	
	/**
	 * Posts customer_no and app_sign as JSON; the listener stores remarks and sex in BaseInfo and
	 * writes them into the intro and sex rows.
	 */
	private void getMyinfo() {
		final WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		params.setUrl("/rest/customer/detail");
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("app_sign", BaseInfo.app_sign);
		params.jsonDatas = gson.toJson(map);

		params.listener = new WebServiceTask.OnResultListener() {
			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Only code "0000" counts as success; any other code leaves both rows
					// unchanged.
					if (object.getString("code").equals("0000")) {
						JSONObject jsonObject = object.getJSONObject("data");
						BaseInfo.reMarks = jsonObject.getString("remarks");
						BaseInfo.userSex = jsonObject.getString("sex");
						tv_intro.setText(BaseInfo.reMarks);
						// A sex of "1" shows 男; any other value, including an empty one, shows 女.
						if(BaseInfo.userSex.equals("1")){
							tv_sex.setText("男");
						}
						else{
							tv_sex.setText("女");
						}

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		};
		executWebTask(new WebServiceTask(this), params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored entirely, including the super call.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1) {//返回至头像页面
				// The choice arrives as an int extra: 5 takes a photo, 4 opens the gallery and 1
				// shows the large view; a missing extra reads as 0 and does nothing.
				if(data.getIntExtra("from_HeadPhotoActivity", 0)==5){//拍摄
					getCamera();
				}
				else if(data.getIntExtra("from_HeadPhotoActivity", 0)==4){//相册
					Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
					getAlbum.setType("image/*");
					// Request code 8 brings the picked image back to the branch that sends its URI
					// to cropping.
					startActivityForResult(getAlbum,8);
				}
				else if(data.getIntExtra("from_HeadPhotoActivity", 0)==1){//查看大图
					if (!StringUtils.isNull(BaseInfo.image)) {
						LogUtils.i(BaseInfo.image);
						Intent intent = new Intent(PersonalInfoActivity.this,BigPhotoActivity.class);
						// Re-encodes the bitmap currently shown in riv_head as PNG bytes and
						// passes them as the "bitmap" extra. The cast requires the view's drawable
						// to be a BitmapDrawable.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
				         // 从riv_head中读图片
				         bmHead = ((BitmapDrawable)(riv_head.getDrawable())).getBitmap();
				         bmHead.compress(Bitmap.CompressFormat.PNG, 100, baos);
				         byte[] bitmapByte = baos.toByteArray();
				         intent.putExtra("bitmap", bitmapByte);
						startActivity(intent);
						PersonalInfoActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}else {
						Toast.makeText(getApplicationContext(), "请添加头像后查看",Toast.LENGTH_SHORT).show();
					}

				}
			}
			else if (requestCode == CHOSSE_CAMERA) {// 拍摄
				// With storage mounted but no file found, the branch ends silently; the toast
				// appears only when storage is not mounted.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File file = new File(BaseInfo.sdPath+BaseInfo.customer_no+".png");
					if (file != null && file.exists()) {
						startCrop(Uri.fromFile(file));
					}
		        }else{
					Toast.makeText(getApplicationContext(), "图片已损坏，请重试",Toast.LENGTH_SHORT).show();
				}
			}
			else if (requestCode == 8) {// 相册
				Uri originalUri = data.getData();
				startCrop(originalUri);
			}
			else if (requestCode == CROP_PHOTO) {
				// Cropping was started with return-data set, so the cropped bitmap comes back
				// inside the "data" extra rather than as a file.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = (Bitmap) extras.getParcelable("data");	
					upLoadPortrait(photo);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 上传头像
	 */
	private void upLoadPortrait(Bitmap photo) {
     	// Saves the bitmap under the name customer_no + ".png"; the upload below sends the file at
     	// imgPath plus that same name.
     	try {
     		ImageUtil.saveFileIndata(photo, BaseInfo.customer_no+".png");
     		
     		WebServiceParams params = new WebServiceParams();
			params.setUrl("/rest/customer/upload/headimg");
			
			// 非文件形式参数
			HashMap<String, String> textMap = new HashMap<String, String>();
			textMap.put("customer_no", BaseInfo.customer_no);
			params.textParams = textMap;
			
			//IMG 文件形式参数
			HashMap<String, String> imageMap = new HashMap<String, String>();
			imageMap.put("img", BaseInfo.imgPath+BaseInfo.customer_no+".png");
			params.images = imageMap;
			
			params.listener = new WebServiceTask.OnResultListener() {
				
				@Override
				public void onGetResult(String result) {
					try {
						JSONObject json = new JSONObject(result);
						JSONObject data = json.getJSONObject("data");
						
						String code  = json.getString("code");
						String msg = json.getString("msg");
						
						// On "0000", the new URL goes to BaseInfo and to preferences under
						// "user_imageurl". Calling onResume then redraws the avatar from that URL
						// and fetches the profile again.
						if (code.equals("0000")) {
							BaseInfo.image = data.getString("image");
							PreferencesUtil.put(PersonalInfoActivity.this, "user_imageurl", data.getString("image"));
							onResume();
						}else {
							Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_SHORT).show();
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			new UploadImgTask(this).executeProxy(new WebServiceParams[]{params});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Shows the cropped bitmap at once, before the upload replies, and also when preparing the
		// upload threw.
		riv_head.setImageBitmap(photo);
	}

	/**
	 * 裁剪图片
	 */
	private void startCrop(Uri uri) {
		// Asks the system cropper for a 1:1 area, output at 200×200 and scaled up when the source
		// is smaller.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX",1); // 裁剪框比例(1:1)
		intent.putExtra("aspectY",1);
		intent.putExtra("outputX",200); // 输出图片大小
		intent.putExtra("outputY",200);
		intent.putExtra("scale",true);
		intent.putExtra("scaleUpIfNeeded",true);
		intent.putExtra("return-data",true);
		startActivityForResult(intent ,CROP_PHOTO); // 启动裁剪程序
	}
	/**
	 * With storage mounted, creates sdPath if needed and tells the camera to write to the same
	 * file the CHOSSE_CAMERA branch checks. Without mounted storage, no output path is set, and
	 * the result handler only shows a toast.
	 */
	public void getCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 判断文件夹是否存在
			File dirFile = new File(BaseInfo.sdPath);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			
			File myCaptureFile = new File(BaseInfo.sdPath+BaseInfo.customer_no+".png");// 以用户编号命名文件名
			Uri uri = Uri.fromFile(myCaptureFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		startActivityForResult(intent, CHOSSE_CAMERA);   // 拍摄图片
		
	}

}
