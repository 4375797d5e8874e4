/*
 * Decodes the byte array passed as "bitmap" with BitmapFactory and shows it; a tap on ll_dialog
 * closes the screen. onPause applies a fade transition.
 */
package peltetix.niuniu.activity.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

/**
 * 查看大图: shows the PNG bytes passed as "bitmap"; a tap closes it.
 */
public class BigPhotoActivity extends BaseActivity {

	private ImageView iv_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_my_bigphoto);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		byte[] bitmapByte = getIntent().getByteArrayExtra("bitmap");
		// The whole array is decoded, from offset 0 to its length.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
		iv_photo.setImageBitmap(bitmap);
		findViewById(R.id.ll_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The fade transition is applied as the screen is paused.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
