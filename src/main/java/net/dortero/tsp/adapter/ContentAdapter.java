/*
 * Shows content entries as rows with a date, a title and a picture, reusing row views through a
 * tagged holder. getView fills the texts from the ContentPojo at the given position and hands the
 * picture to the image loader given at construction.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ImageUtil;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.pojo.ContentPojo;

/**
 * 停车APP 内容列表adapter
 */
public class ContentAdapter extends BaseAdapter<ContentPojo> {

	/**
	 * The image loader is required here, since getView passes mImageLoader to ImageUtil for every
	 * row.
	 */
	public ContentAdapter(Context mContext, ImageLoader mImageLoader, List<ContentPojo> listItems) {
		super(mContext, mImageLoader, listItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContentHolder holder;
		if (convertView == null) {
			holder = new ContentHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.content_item_layout, null);
			holder.timeTV = (TextView) convertView.findViewById(R.id.content_time);
			holder.pictureImg = (ImageView) convertView.findViewById(R.id.content_img);
			holder.titleTv = (TextView) convertView.findViewById(R.id.content_title);
			convertView.setTag(holder);
		} else {
			holder = (ContentHolder) convertView.getTag();
		}

		if (null != listItems && listItems.size() != 0) {
			ContentPojo contentPojo = listItems.get(position);
			// crtTime is formatted by TimeUtil before display.
			holder.timeTV.setText(TimeUtil.getTypeYYYY(contentPojo.getCrtTime()));
			holder.titleTv.setText(contentPojo.getTitle());

			// The picture field is appended to this fixed base address, so it must hold a relative
			// path.
			String ALI_OSS_CONTENT_URI = "http://files.example/";
			ImageUtil.displayImage(mImageLoader, holder.pictureImg, ALI_OSS_CONTENT_URI + contentPojo.getPicture());
		}
		return convertView;
	}

	private class ContentHolder {
		private TextView timeTV, // 时间
				titleTv;// 标题
		private ImageView pictureImg; // 图片
	}
}
