/*
 * Feedback form that collects text, an optional contact and up to three photos, then uploads them
 * together through UploadImgTask. Tapping the add button opens HeadPhotoActivity as a chooser. Its
 * answer launches either the camera (request 9) or the gallery picker (request 8), and that result
 * fills the first hidden thumbnail slot and records a file path in imageMap. Tapping a filled
 * thumbnail hides it and drops its path. On a "0000" reply the form opens the success screen and
 * finishes.
 */
package peltetix.niuniu.activity.me;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.UploadImgTask;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.ImageUtil;
import peltetix.niuniu.util.Utils;
import peltetix.niuniu.view.CustomDialogView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建议反馈
 */
public class MyFeedback1Activity extends BaseActivity implements View.OnClickListener {

	Button btn_ok;
	ImageView iv_addpic;
	ImageView iv_pic1;
	ImageView iv_pic2;
	ImageView iv_pic3;
	EditText et_content;
	EditText ed_contact_way;

	/**
	 * Keys "img1" to "img3" belong to iv_pic1 to iv_pic3 and map to local file paths. At submit
	 * time the whole map is sent as the upload's images.
	 */
	HashMap<String, String> imageMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback);
		initView();
		setListener();
	}

	private void setListener() {
		btn_ok.setOnClickListener(this);
		iv_addpic.setOnClickListener(this);
		iv_pic1.setOnClickListener(this);
		iv_pic2.setOnClickListener(this);
		iv_pic3.setOnClickListener(this);
	}

	private void initView() {
		initTitle();
		rl_headbackground.setBackgroundColor(getResources().getColor(R.color.purple));
		tx_title.setText("建议反馈");
		tx_title.setTextColor(0xFFFFFFFF);
		btn_left.setText("返回");
		btn_left.setTextColor(0xFFFFFFFF);
		btn_right.setText("");
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back_white);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		iv_addpic = (ImageView) findViewById(R.id.iv_addpic);
		iv_pic1 = (ImageView) findViewById(R.id.iv_pic1);
		iv_pic2 = (ImageView) findViewById(R.id.iv_pic2);
		iv_pic3 = (ImageView) findViewById(R.id.iv_pic3);
		et_content = (EditText) findViewById(R.id.et_content);
		ed_contact_way = (EditText) findViewById(R.id.ed_contact_way);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Only an empty box is rejected. Whitespace-only text has a nonzero length and is
			// submitted.
			if(et_content.getText().length() == 0){
				Toast.makeText(this, "请输入您的意见", Toast.LENGTH_SHORT).show();
			}else{
				advice();
			}
			break;
		case R.id.iv_addpic:
			Intent intent = new Intent(MyFeedback1Activity.this, HeadPhotoActivity.class);
			intent.putExtra("from", "MyFeedback1Activity");
			// Request code 1 marks the chooser's result, which onActivityResult turns into a
			// camera or gallery request.
			startActivityForResult(intent, 1);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			break;
		case R.id.iv_pic1:
			// Removing a photo frees a slot, so the add button is shown again even if it was
			// hidden when all three slots were full.
			iv_pic1.setVisibility(View.GONE);
			iv_addpic.setVisibility(View.VISIBLE);
			imageMap.remove("img1");
			break;
		case R.id.iv_pic2:
			iv_pic2.setVisibility(View.GONE);
			iv_addpic.setVisibility(View.VISIBLE);
			imageMap.remove("img2");
			break;
		case R.id.iv_pic3:
			iv_pic3.setVisibility(View.GONE);
			iv_addpic.setVisibility(View.VISIBLE);
			imageMap.remove("img3");
			break;
		}
	}

	public void advice() {
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/customer/tickling");
		String way = ed_contact_way.getText().toString();
		// With no contact entered, the customer number is sent as the contact way.
		if (way.length() == 0) {
			way = BaseInfo.customer_no;
		}
		HashMap<String, String> textMap = new HashMap<String, String>();
		textMap.put("customer_no", BaseInfo.customer_no);
		textMap.put("contact_way", way);
		textMap.put("content", et_content.getText().toString());
		textMap.put("app_sign", BaseInfo.app_sign);
		// Text fields travel as textParams, separate from the image file paths set next.
		params.textParams = textMap;

		params.images = imageMap;
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					String msg = object.getString("msg");
					// On success the form finishes after opening the confirmation screen, so Back
					// does not return to the submitted form.
					if (code.equals("0000")) {
						startActivity(new Intent(MyFeedback1Activity.this, MyFeedback2Activity.class));
						MyFeedback1Activity.this.finish();

					} else {
						new CustomDialogView(MyFeedback1Activity.this, "提示", msg, null, false, 1).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		new UploadImgTask(this).execute(params);

	}

	/**
	 * 将Bitmap转为圆角
	 * 
	 * @param bitmap
	 *            需转换的Bitmap
	 * @param pixels
	 *            圆角半径
	 * @return 转换后的Bitmap
	 */
	public Bitmap toRoundCorner(Bitmap bitmap, int pixels) {

		// Paints an opaque rounded rectangle on a transparent canvas, then draws the source with
		// SRC_IN, so source pixels survive only inside the rounded shape. The grey colour is never
		// visible, and only its full alpha matters. For example, pixels = 11 gives corners of 11
		// px radius and transparent outside.
		final int color = 0xff424242;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_CANCELED is 0, so a cancelled chooser, camera or picker is ignored entirely,
		// including the super call below.
		if (resultCode != 0) {
			if (requestCode == 1) {
				// The chooser reports 5 for the camera and 4 for the album. Any other value starts
				// nothing.
				if (data.getIntExtra("from_HeadPhotoActivity", 0) == 5) {//拍照
					// Without EXTRA_OUTPUT the camera returns only a small thumbnail bitmap in the
					// "data" extra, which is what request 9 reads.
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 9);
				} else if (data.getIntExtra("from_HeadPhotoActivity", 0) == 4) {//本地相册
					Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
					getAlbum.setType("image/*");
					startActivityForResult(getAlbum, 8);
				}
			} else if (requestCode == 9) {
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				bm = toRoundCorner(bm, Utils.Dp2Px(this, 11));
				String filename = null;
				// The first hidden slot takes the photo. Each slot has a fixed file name, so a new
				// capture into a freed slot overwrites the earlier file.
				if (iv_pic1.getVisibility() == View.GONE) {
					iv_pic1.setVisibility(View.VISIBLE);
					iv_pic1.setImageBitmap(bm);
					iv_pic1.setBackgroundResource(R.drawable.radius_gary);
					filename = BaseInfo.sdPath + "img1.jpg";
					imageMap.put("img1", filename);
				} else if (iv_pic2.getVisibility() == View.GONE) {
					iv_pic2.setVisibility(View.VISIBLE);
					iv_pic2.setImageBitmap(bm);
					iv_pic2.setBackgroundResource(R.drawable.radius_gary);
					filename = BaseInfo.sdPath + "img2.jpg";
					imageMap.put("img2", filename);
				} else if (iv_pic3.getVisibility() == View.GONE) {
					iv_pic3.setVisibility(View.VISIBLE);
					iv_pic3.setImageBitmap(bm);
					iv_pic3.setBackgroundResource(R.drawable.radius_gary);
					filename = BaseInfo.sdPath + "img3.jpg";
					imageMap.put("img3", filename);
				}
				// The rounded thumbnail is saved as JPEG at quality 80 to the slot's path, and
				// that file is what gets uploaded.
				try {
					File myCaptureFile = new File(filename);
					BufferedOutputStream bos;
					bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
					try {
						bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
					} finally {
						bos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 8) {
				ContentResolver resolver = this.getContentResolver();
				Uri originalUri = data.getData();
				// For gallery picks the uploaded file is the original image at its media path.
				// Only the on-screen thumbnail is shrunk.
				String filename = getPathByUri(originalUri);
				Bitmap photo;
				try {
					photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					if (photo != null) {
						ImageUtil util = new ImageUtil();
						// The thumbnail is scaled to one fifth of each side, so 4000×3000 becomes
						// 800×600. The full-size bitmap is recycled right after, since only the
						// thumbnail is kept.
						Bitmap smallBitmap = ImageUtil.zoomImage(photo, photo.getWidth() / 5, photo.getHeight() / 5);
						photo.recycle();
						smallBitmap = toRoundCorner(smallBitmap, Utils.Dp2Px(this, 11));

						if (iv_pic1.getVisibility() == View.GONE) {
							iv_pic1.setVisibility(View.VISIBLE);
							iv_pic1.setImageBitmap(smallBitmap);
							imageMap.put("img1", filename);
						} else if (iv_pic2.getVisibility() == View.GONE) {
							iv_pic2.setVisibility(View.VISIBLE);
							iv_pic2.setImageBitmap(smallBitmap);
							imageMap.put("img2", filename);
						} else if (iv_pic3.getVisibility() == View.GONE) {
							iv_pic3.setVisibility(View.VISIBLE);
							iv_pic3.setImageBitmap(smallBitmap);
							imageMap.put("img3", filename);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The add button is hidden only when all three slots are visible, and onClick shows it
			// again when one is removed.
			if (iv_pic1.getVisibility() == View.VISIBLE && iv_pic2.getVisibility() == View.VISIBLE
					&& iv_pic3.getVisibility() == View.VISIBLE) {
				iv_addpic.setVisibility(View.GONE);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Queries the MediaStore DATA column for the picked uri and returns the first row's file path.
	 * managedQuery leaves the cursor's lifecycle to the activity.
	 */
	public String getPathByUri(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		return actualimagecursor.getString(actual_image_column_index);
	}
}
