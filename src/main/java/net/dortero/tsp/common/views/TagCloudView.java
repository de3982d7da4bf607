/*
 * Shows a single row of small tag views, each built from an int id whose background drawable comes
 * from a CommonUtil lookup by parking type or card. setTags rebuilds the children. onMeasure
 * measures them, adds a trailing icon when needed, and positions each child itself in single-line
 * mode, which is why onLayout is empty. In that mode the first tag sits just left of the icon and
 * each later tag goes further left until the width runs out. XML attributes set the sizes, borders
 * and flags.
 */
package net.dortero.tsp.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.DensityUtils;

public class TagCloudView extends ViewGroup {
    private static final String TAG = TagCloudView.class.getSimpleName();
    private Context mContext;
    private static final int DEFAULT_RIGHT_IMAGE = R.drawable.btn_next_disabled;
    private static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_TEXT_BACKGROUND = R.drawable.shape_whitetran_320;
    private static final int DEFAULT_VIEW_BORDER = 6;
    private static final int DEFAULT_TEXT_BORDER_HORIZONTAL = 8;// 水平边距
    private static final int DEFAULT_TEXT_BORDER_VERTICAL = 2;// 垂直边距
    private static final int DEFAULT_TEXT_SIZE = 16;// 文字大小
    private static final boolean DEFAULT_CAN_TAG_CLICK = true;// 标签是否可以点击
    private static final boolean DEFAULT_SINGLE_LINE = false;// 是否单行显示
    private static final boolean DEFAULT_SHOW_RIGHT_IMAGE = true;// 是否显示右侧图标
    private static final boolean DEFAULT_SHOW_END_TEXT = false;// 是否显示标签结尾的符号
    private static final String DEFAULT_END_TEXT_STRING = "\u9225\ufffd";// 标签结尾的文本文字
    private static final int DEFAULT_TAG_RESID = R.layout.item_tag;// 默认标签的布局ID
    private LayoutInflater mInflater;
    private float mTagSize;
    private int mTagColor;// 文字颜色
    private int mBackground;// 标签背景
    private int mViewBorder;// 标签和标签尾的图标的间距
    private int mTagBorderHor;// 标签水平边距
    private int mTagBorderVer;// 标签垂直边距
    private boolean mCanTagClick;
    private int mRightImageResId;// 标签尾的图标
    private boolean mSingleLine;// 是否单行显示
    private boolean mShowEndText;// 是否显示结尾文字
    private boolean mShowRightImage;// 是否显示标签尾图标
    private String endTextString;// 标签单行结尾的文字
    private int mTagResId;// 标签布局id
    private ImageView imageView = null;// 单行时，标签尾图片控件
    /**
     * Stops the trailing icon from being added again on each measure pass. setTags sets it back to
     * true after removeAllViews drops the old icon, so the next measure adds a new one.
     */
    private boolean blnImage = true;
    private int endTextWidth = 0;// 标签尾文字宽和高
    private int endTextHeight = 0;
    private TextView endText = null;// 标签尾文字控件
    /**
     * Cached from the latest measure specs; getSingleTotalHeight places children against
     * sizeWidth.
     */
    private int sizeWidth, sizeHeight;
    private int imageWidth, imageHeight;// 图片宽和高
    private int[] tags;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Read as (!mCanTagClick && mSingleLine) || super. A single-line view whose tags are not
        // clickable takes every touch, so its children never get one.
        return !mCanTagClick && mSingleLine || super.onInterceptTouchEvent(ev);
    }

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);

        // defStyle is passed as both the default style attribute and the default style resource.
        // The recycle below must come after the last read.
        TypedArray ta = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyle, defStyle);

        // The integer defaults are used as raw pixels, with no dp conversion.
        mTagSize = ta.getInteger(R.styleable.TagCloudView_tcvTextSize, DEFAULT_TEXT_SIZE);
        mTagColor = ta.getColor(R.styleable.TagCloudView_tcvTextColor, DEFAULT_TEXT_COLOR);
        mBackground = ta.getResourceId(R.styleable.TagCloudView_tcvBackground, DEFAULT_TEXT_BACKGROUND);
        mViewBorder = ta.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder, DEFAULT_VIEW_BORDER);//标签视图的边框
        mTagBorderHor = ta.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal, DEFAULT_TEXT_BORDER_HORIZONTAL);
        mTagBorderVer = ta.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical, DEFAULT_TEXT_BORDER_VERTICAL);
        mCanTagClick = ta.getBoolean(R.styleable.TagCloudView_tcvCanTagClick, DEFAULT_CAN_TAG_CLICK);

        mRightImageResId = ta.getResourceId(R.styleable.TagCloudView_tcvRightResId, DEFAULT_RIGHT_IMAGE);
        mSingleLine = ta.getBoolean(R.styleable.TagCloudView_tcvSingleLine, DEFAULT_SINGLE_LINE);
        mShowRightImage = ta.getBoolean(R.styleable.TagCloudView_tcvShowRightImg, DEFAULT_SHOW_RIGHT_IMAGE);
        mShowEndText = ta.getBoolean(R.styleable.TagCloudView_tcvShowEndText, DEFAULT_SHOW_END_TEXT);
        endTextString = ta.getString(R.styleable.TagCloudView_tcvEndText);
        mTagResId = ta.getResourceId(R.styleable.TagCloudView_tcvTagResId, DEFAULT_TAG_RESID);
        ta.recycle();
    }

    // 子View的布局在onMeasure中完成
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    //在onMeasure方法中对子View进行测量
    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Has to come first, because the width and height logic below reads the children's
        // measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Must run before the height is computed, because it sets imageWidth and imageHeight,
        // which getSingleTotalHeight uses.
        initSingleLineView(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        int height = mTagBorderVer;
        // line
        if (mSingleLine) {
            height = getSingleTotalHeight(width, height);
        }
        // The width always comes from the spec. The height comes from the spec only when it is
        // EXACTLY. Otherwise a single-line row uses its first child's height, for example 48 for a
        // 48px tag, and any other row uses mTagBorderVer, which is 2 by default.
        setMeasuredDimension(sizeWidth, (heightMode == MeasureSpec.EXACTLY) ? sizeHeight : height);
    }


    /**
     * 调用该方法添加tag数据集合
     */
    public void setTags(int[] tagList, boolean typeOrCard) {
        // The caller's array is kept by reference, not copied.
        tags = tagList;
        removeAllViews();
        blnImage = true;
        if (tags != null && tags.length > 0) {
            for (int i = 0; i < tags.length; i++) {
                TextView tv;
                // The cast needs the root of the mTagResId layout to be a TextView.
                tv = (TextView) mInflater.inflate(mTagResId, null);
                // Every tag gets a fixed 16dp square, so measureChildren gives equal sizes
                // whatever the text.
                ViewGroup.LayoutParams paramsc = new ViewGroup.LayoutParams(DensityUtils.dp2px(mContext, 16), DensityUtils.dp2px(mContext, 16));
                // Backgrounds are applied only with the default item layout; a custom mTagResId
                // keeps its own look. typeOrCard picks the type lookup (true) or the card lookup
                // (false), and index 0 of the returned array is used as the drawable id.
                if (mTagResId == R.layout.item_tag) {
                    if (typeOrCard) {
                        int[] typeRes = CommonUtil.getParkingTypeById(tagList[i]);
                        tv.setBackground(this.getResources().getDrawable(typeRes[0]));
                    } else {
                        int[] cardRes = CommonUtil.getParkingCardById(tagList[i]);
                        tv.setBackground(this.getResources().getDrawable(cardRes[0]));
                    }
                }
                //控件垂直居中显示
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setLayoutParams(paramsc);
                //标签类型  1.标签
                tv.setTag(TYPE_TEXT_NORMAL);
                addView(tv);
            }
        }
        postInvalidate();
    }


    /**
     * 初始化标签尾图标
     */
    private void initSingleLineView(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mSingleLine) {
            return;
        }
        if (mShowRightImage && blnImage) {
            blnImage = false;
            imageView = new ImageView(getContext());
            imageView.setImageResource(mRightImageResId);
            LayoutParams layputParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layputParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Measured before addView so its size is known in this same pass. Appending it
            // afterwards makes it the last child.
            measureChild(imageView, widthMeasureSpec, heightMeasureSpec);
            imageWidth = imageView.getMeasuredWidth();
            imageHeight = imageView.getMeasuredHeight();

            addView(imageView);
        }
    }

    /**
     * 单行时布局标签和标签尾图标，并返回高度
     */
    private int getSingleTotalHeight(int width, int height) {
        // width counts the space used from the right edge. Example: with sizeWidth 300, imageWidth
        // 20, mViewBorder 6, mTagBorderHor 8 and 40px tags, the first tag is placed at 220–260 and
        // the second at 172–212, leaving an 8px gap between them.
        width += mViewBorder;
        // 为 标签尾添加位置
        int textTotalWidth = getTextTotalWidth();
        // The end-text slot is cleared when all tags fit beside the icon.
        if (textTotalWidth < sizeWidth - imageWidth) {
            endText = null;
            endTextWidth = 0;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();

            // The first child's height becomes the row height, and every tag is bottom-aligned to
            // it.
            if (0 == i) {
                width += measuredWidth;
                height = measuredHeight;
            } else {
                width += measuredWidth + mTagBorderHor;
            }
            int type = (child.getTag() != null) ? (Integer) child.getTag() : -1;
            if (type != TYPE_TEXT_NORMAL) {
            } else {
                // Stops once the next tag plus the borders, end text and icon would reach
                // sizeWidth. With the example numbers that happens when width reaches 260, and
                // tags after that point get no layout call.
                if (width + mTagBorderHor + mViewBorder + mViewBorder + endTextWidth + imageWidth >= sizeWidth) {
                    width -= measuredWidth + mViewBorder;
                    break;
                }
                child.layout(sizeWidth - imageWidth - mViewBorder - mTagBorderHor - width, height - measuredHeight, sizeWidth - imageWidth - mViewBorder - mTagBorderHor - width + measuredWidth, height);
            }
        }
        if (endText != null) {
            endText.layout(width + mViewBorder + mTagBorderVer, height - endTextHeight, width + mViewBorder + mTagBorderVer + endTextWidth, height);
            getChildAt(getChildCount() - 1).setVisibility(View.GONE);
        }

        height += 0;
        if (imageView != null) {
            // Pins the icon mViewBorder from the right edge, centred vertically in the row. For a
            // 48px row and a 20px icon, it spans 14 to 34.
            imageView.layout(sizeWidth - imageWidth - mViewBorder, (height - imageHeight) / 2, sizeWidth - mViewBorder, (height - imageHeight) / 2 + imageHeight);
        }
        return height;
    }

    /**
     * 获取子view的总宽度 主要是用来判断类别文字是否显示
     */
    private int getTextTotalWidth() {
        // Sums each tag's width plus mViewBorder, then adds two mTagBorderHor. For three 40px tags
        // with borders of 6 and 8, that gives 3*46+16=154.
        if (getChildCount() == 0) {
            return 0;
        }
        int totalChildWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int type = (child.getTag() != null) ? (Integer) child.getTag() : -1;
            if (type == TYPE_TEXT_NORMAL) {
                totalChildWidth += child.getMeasuredWidth() + mViewBorder;
            }
        }
        return totalChildWidth + mTagBorderHor * 2;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    /**
     * Stored as the view tag on every tag TextView; children without a tag are read as -1.
     */
    private static final int TYPE_TEXT_NORMAL = 1;
}
