/*
 * Renders each invoice summary row (logo, parking name, service count, price) and turns taps on
 * three of its controls into bus events. getView reuses a cached holder per row, binds the pojo,
 * and stamps the row's paId, price and transaction list onto each clickable view as keyed tags.
 * The adapter itself is the one shared click listener: onClick reads those tags back and posts an
 * EventInvoiceMain whose first argument says which control was tapped. A view must have been bound
 * in getView before it is clicked, or the tag casts in onClick receive nulls.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.ImageUtil;
import net.dortero.tsp.common.views.CircleImageView;
import net.dortero.tsp.pojo.InvoiceMainPojo;
import net.dortero.tsp.pojo.event.EventInvoiceMain;

/**
 * 选择数据的Adapter
 */
public class InvoiceMainAdapter extends BaseAdapter<InvoiceMainPojo> implements View.OnClickListener {

    public InvoiceMainAdapter(Context context, List<InvoiceMainPojo> listItems) {
        super(context, listItems);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its child lookups are cached in the holder stored as the
        // view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_invoice_main, null);
            holder.pa_img = (CircleImageView) convertView.findViewById(R.id.pa_img);
            holder.tv_parking_name = (TextView) convertView.findViewById(R.id.tv_parking_name);
            holder.tv_svTimes = (TextView) convertView.findViewById(R.id.tv_svTimes);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.rl_choice = (RelativeLayout) convertView.findViewById(R.id.rl_choice);

            holder.tv_email = (TextView) convertView.findViewById(R.id.tv_email);
            holder.tv_loacal = (TextView) convertView.findViewById(R.id.tv_loacal);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InvoiceMainPojo mainPojo = listItems.get(position);

        // A null item binds nothing, so a recycled row keeps the text, image and tags of whatever
        // row it last showed.
        if (mainPojo != null) {
            String logoPath = mainPojo.getLogoPath();
            if (logoPath != null) {

                // logoPath is relative and is appended to the storage host. When it is null the
                // default image shows instead.
                ImageUtil.displayImage(ImageLoader.getInstance(), holder.pa_img, "http://file-storage.example/" + logoPath);


            } else {
                // Cancelling any pending load for this reused view keeps an earlier row's
                // asynchronous logo from landing on top of the default image.
                ImageLoader.getInstance().cancelDisplayTask(holder.pa_img);
                holder.pa_img.setImageResource(R.drawable.head_img_default);
            }
            holder.tv_parking_name.setText(mainPojo.getPaName());
            // The integer count is turned into a string and substituted into the localized
            // invoice_svtimes pattern.
            holder.tv_svTimes.setText(String.format(mContext.getResources().getString(R.string.invoice_svtimes), String.valueOf(mainPojo.getSvTimes())));

            double price = mainPojo.getPrice();
            // Formatting runs in two steps: format_price first renders the double, then that text
            // fills the invoice_price pattern.
            holder.tv_price.setText(String.format(mContext.getResources().getString(R.string.invoice_price), String.format(mContext.getResources().getString(R.string.format_price), price)));
            // Rows priced under 200 show the email action in gray, the others in blue gray.
            if (price < 200) {
                holder.tv_email.setTextColor(mContext.getResources().getColor(R.color.gray));
            } else {
                holder.tv_email.setTextColor(mContext.getResources().getColor(R.color.blue_gray));
            }
            // All three controls share this adapter as their listener, and onClick tells them
            // apart by view id.
            holder.tv_email.setOnClickListener(this);
            holder.rl_choice.setOnClickListener(this);
            holder.tv_loacal.setOnClickListener(this);

            // Tags are keyed by resource ids so one view can carry three values, and they are
            // rewritten on every bind so a recycled view always reports the row it currently
            // shows.
            holder.rl_choice.setTag(R.id.tag_paId, mainPojo.getPaId());
            holder.rl_choice.setTag(R.id.tag_price, mainPojo.getPrice());
            holder.rl_choice.setTag(R.id.tag_tranId, mainPojo.getTranIdList());

            holder.tv_email.setTag(R.id.tag_paId, mainPojo.getPaId());
            holder.tv_email.setTag(R.id.tag_price, mainPojo.getPrice());
            holder.tv_email.setTag(R.id.tag_tranId, mainPojo.getTranIdList());

            holder.tv_loacal.setTag(R.id.tag_paId, mainPojo.getPaId());
            holder.tv_loacal.setTag(R.id.tag_price, mainPojo.getPrice());
            holder.tv_loacal.setTag(R.id.tag_tranId, mainPojo.getTranIdList());

        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Event codes map to controls: 1 for rl_choice, 2 for tv_email and 3 for tv_loacal; a tap
        // on tv_email of a row with paId 7 posts code 2 with 7 and that row's price and
        // transaction list.
        switch (v.getId()) {
            case R.id.rl_choice:
                EventBusUtils.post(new EventInvoiceMain(1, (Long) v.getTag(R.id.tag_paId), (Double) v.getTag(R.id.tag_price), (String) v.getTag(R.id.tag_tranId)));
                break;
            case R.id.tv_email:
                EventBusUtils.post(new EventInvoiceMain(2, (Long) v.getTag(R.id.tag_paId), (Double) v.getTag(R.id.tag_price), (String) v.getTag(R.id.tag_tranId)));
                break;
            case R.id.tv_loacal:
                EventBusUtils.post(new EventInvoiceMain(3, (Long) v.getTag(R.id.tag_paId), (Double) v.getTag(R.id.tag_price), (String) v.getTag(R.id.tag_tranId)));
                break;
            default:
                break;
        }
    }

    /**
     * Holds the row's cached child views; only these view fields are used by the adapter.
     */
    static class ViewHolder extends PoiInfo {
        CircleImageView pa_img;
        RelativeLayout rl_choice;
        TextView tv_parking_name;
        TextView tv_svTimes;
        TextView tv_price;

        TextView tv_email;
        TextView tv_loacal;
    }
}
