/*
 * Crops and uploads a profile picture. init loads the bitmap at the intent's "image_path", rotates
 * it by the angle ImageUtil reads from the file, and shows it in cropLayout. The right button
 * clips the frame and uploads it with the cached token. MyResponseListener shows a loading dialog
 * and forwards the reply to mHandler, whose callback stores a returned photo URL in the cached
 * "token_bean" and closes the screen with a result through finishUI.
 */
package net.dortero.tsp.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.yanzhenjie.nohttp.rest.Response;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.ImageUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.views.ClipImageLayout;
import net.dortero.tsp.pojo.TokenPojo;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * 头像上传
 */
public class ClipHeadUI extends MyBaseActivity {

	@InjectView(id = R.id.img_crop)
	private ClipImageLayout cropLayout;

	private Handler mHandler = new Handler(new MyCallback());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_clip);
		init();
	}

	@Override
	public void manageAllClickEvents(View v) {
		if (v != null && CommonUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_return:
				finish();
				break;
			case R.id.top_btn_right:
				Bitmap bt = cropLayout.clip();
				// The file name is the current time in milliseconds followed by .jpg.
				String fileName = String.valueOf(System.currentTimeMillis())
						+ ".jpg";
				ApiUtil.cmtCustomerPhoto(new MyResponseListener(),
						mACache.getAsString("token"), fileName, bt);
				break;
			default:
				break;
			}
		}
	}

	private void init() {
		topTV.setText("");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(mResources.getString(R.string.btn_complete_text));
		String path = getIntent().getStringExtra("image_path");
		Bitmap bt = ImageUtil.zoomBitmap(this, path);
		int degree = ImageUtil.getBitmapDegree(path);
		if (degree == 0) {
			cropLayout.setImage(bt);
		} else {
			// Only the rotated bitmap is shown, so the unrotated one is recycled.
			Bitmap newBT = ImageUtil.rotateBitmapByDegree(bt, degree);
			bt.recycle();
			cropLayout.setImage(newBT);
		}
	}

	/**
	 * Both overloads set the result, close the loading dialog and finish; this one returns no
	 * data.
	 */
	private void finishUI(boolean success) {
		setResult(success ? RESULT_OK : RESULT_CANCELED);
		dismissLoadingDL();
		finish();
	}

	private void finishUI(boolean success, String url) {
		Intent data = new Intent();
		data.putExtra("photo_url", url);
		setResult(success ? RESULT_OK : RESULT_CANCELED, data);
		dismissLoadingDL();
		finish();
	}

	private class MyCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 10000009:
				String result = msg.obj.toString();
				// A success reply with a non-empty photo URL returns RESULT_OK with it as the
				// "photo_url" extra. One without a URL returns RESULT_OK with no data, and a
				// failed check returns RESULT_CANCELED.
				if (JsonUtil.checkSuccess(msg.obj.toString(), JsonDataPojo.class)) {
					TokenPojo tp = JsonUtil
							.getData(result, TokenPojo.class);
					String url = tp.getPhoto();
					if (url != null && !url.isEmpty()) {
						try {
							TokenPojo tj = (TokenPojo) mACache.getAsObject("token_bean");
							tj.setPhoto(url);
							mACache.put("token_bean", tj);
						} catch (Exception e) {
							e.printStackTrace();
						}
						finishUI(true, url);
					} else {
						finishUI(true);
					}
				} else {
					finishUI(false);
				}
				break;

			default:
				break;
			}

			return true;
		}
	}

	private class MyResponseListener extends BaseResponseListener {

		@Override
		public void onStart(int what) {
			super.onStart(what);
			showLoadingDL(R.string.upload_head_image, true);
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			HandleUtil.sendMessage(mHandler, response.get(), what);
		}

		@Override
		public void onFailed(int what, Response<String> response) {
			// A failed request closes the screen as cancelled and dismisses the loading dialog
			// opened in onStart.
			finishUI(false);
		}

	}

}
