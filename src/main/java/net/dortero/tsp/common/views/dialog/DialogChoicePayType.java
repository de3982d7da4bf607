/*
 * Bottom dialog for choosing between two payment rows. Tapping a row stores its pay type and swaps
 * the visibility codes passed to the two tag images. The confirm view posts an EventChoicePayType
 * through EventBusUtils, but only after a type has been chosen. If none has, it shows a toast and
 * returns. onClick never dismisses the dialog itself.
 */
package net.dortero.tsp.common.views.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.views.base.BaseButtonDialog;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.pojo.event.EventChoicePayType;

public class DialogChoicePayType extends BaseButtonDialog implements View.OnClickListener {
    /**
     * 0 means nothing has been chosen yet. The confirm branch relies on this.
     */
    private int mPayType;

    private ImageView mTagWechat;
    private ImageView mTagAlipay;
    private RelativeLayout mPayWechat;
    private RelativeLayout mPayAlipay;
    private TextView mChoicePayType;

    public DialogChoicePayType(Context context) {
        super(context);
        mPayType = 0;
    }

    @Override
    protected void initData() {
        // These lookups only work because BaseDialog calls initData after setContentView with
        // view_choice_pay_type.
        mTagWechat = (ImageView) findViewById(R.id.pick_tag_wechat);
        mTagAlipay = (ImageView) findViewById(R.id.pick_tag_alipay);
        mPayWechat = (RelativeLayout) findViewById(R.id.rl_pay_wechat);
        mPayAlipay = (RelativeLayout) findViewById(R.id.rl_pay_alipay);
        mChoicePayType = (TextView) findViewById(R.id.choice_pay_type);

        mPayWechat.setOnClickListener(this);
        mPayAlipay.setOnClickListener(this);
        mChoicePayType.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.view_choice_pay_type;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_pay_wechat:
                mPayType = RecordPojo.PAY_TYPE_WEIXIN;
                // The two rows pass the same two codes in swapped order, so each tap flips both
                // tags together.
                CommonUtil.goneOrVisible(mTagWechat, 10005);
                CommonUtil.goneOrVisible(mTagAlipay, 10003);
                break;
            case R.id.rl_pay_alipay:
                mPayType = RecordPojo.PAY_TYPE_ZHIFUBAO;
                CommonUtil.goneOrVisible(mTagWechat, 10003);
                CommonUtil.goneOrVisible(mTagAlipay, 10005);
                break;
            case R.id.choice_pay_type:
                // If the user has not tapped a row yet, the event is not posted.
                if (0 == mPayType) {
                    Toast.makeText(mContext, R.string.record_choose_pay_type, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Listeners receive the chosen type through the event object, not through a return
                // value.
                EventBusUtils.post(new EventChoicePayType(mPayType));
                break;
        }
    }
}
