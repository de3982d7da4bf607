/*
 * Reads the look of every tip once in the constructor, builds the four state views in
 * onFinishInflate and stacks them over the XML content, then shows at most one of them according
 * to mStatus. setStatus is the public way to switch, and showStatus waits until the views exist,
 * so a status set earlier is applied when inflation finishes. Taps on the reload button, on the
 * no-network view, and on the whole error view when the full click area is chosen all go to
 * reload, which passes the current status to the OnReloadListener. onLayout keeps the reload
 * button's enlarged touch area in step with the button's position.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.dortero.tsp.R;

/**
 * State overlay around the content given in XML. It shows one of: the content (SUCCESS), a
 * loading view, an empty view, an error view with a reload button, or a no-network view. The
 * defaults of every tip come from the process-wide {@link Builder} (set up in ParkingApplication);
 * the LoadDataLayout attributes of one layout override them.
 */
public class LoadDataLayout extends FrameLayout {

    /**
     * The callers set LOADING while a request is running and EMPTY when the first page came back empty;
     * the base activity's request listener sets ERROR on a failure and SUCCESS once a reply came.
     */
    public static final int LOADING = 11;
    public static final int EMPTY = 12;
    public static final int SUCCESS = 13;
    public static final int ERROR = 14;
    public static final int NO_NETWORK = 15;

    /**
     * Shared by every instance; its values are copied in each constructor, so changing it only
     * affects layouts created later.
     */
    private static final Builder mBuilder = new Builder();

    private View loadingView;
    private View emptyView;
    private View errorView;
    private View noNetworkView;
    private Button reloadBtn;

    /**
     * Starts as SUCCESS, so only the content shows until a status is set.
     */
    private int mStatus = SUCCESS;
    private OnReloadListener mOnReloadListener;

    private int allPageBackgroundColor;
    private int allTipTextColor;
    private float allTipTextSize;
    private boolean emptyImageVisible;
    private int emptyImgId;
    private String emptyText;
    private boolean errorImageVisible;
    private int errorImgId;
    private String errorText;
    private boolean noNetWorkImageVisible;
    private int noNetWorkImgId;
    private String noNetWorkText;
    private int reloadBtnBackgroundResource;
    private String reloadBtnText;
    private int reloadBtnTextColor;
    private float reloadBtnTextSize;
    private boolean reloadBtnVisible;
    private int reloadClickArea;
    private boolean reloadOnFullPage;
    private String loadingText;
    private float loadingTextSize;
    private int loadingTextColor;
    private int loadingViewLayoutId;

    public LoadDataLayout(Context context) {
        this(context, null);
    }

    public LoadDataLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        // Used only to turn the Builder's reloadClickArea from dp into px.
        float density = res.getDisplayMetrics().density;
        // Every attribute falls back to the Builder's value. Sizes in the Builder are sp, in the
        // attributes dimensions (read as px).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadDataLayout, defStyleAttr, 0);
        // The background default is the white colour resource, not a Builder value.
        allPageBackgroundColor = a.getColor(R.styleable.LoadDataLayout_allPageBackgroundColor, res.getColor(R.color.white));
        // The Builder keeps a colour resource id, which res.getColor resolves, while the attribute
        // holds the colour itself.
        allTipTextColor = a.getColor(R.styleable.LoadDataLayout_allTipTextColor, res.getColor(mBuilder.allTipTextColor));
        allTipTextSize = a.getDimension(R.styleable.LoadDataLayout_allTipTextSize, sp2px(mBuilder.allTipTextSize));
        emptyImageVisible = a.getBoolean(R.styleable.LoadDataLayout_emptyImageVisible, mBuilder.emptyImageVisible);
        emptyImgId = a.getResourceId(R.styleable.LoadDataLayout_emptyImgId, mBuilder.emptyImgId);
        emptyText = textOf(a, R.styleable.LoadDataLayout_emptyText, mBuilder.emptyText, R.string.custom_empty_text);
        errorImageVisible = a.getBoolean(R.styleable.LoadDataLayout_errorImageVisible, mBuilder.errorImageVisible);
        errorImgId = a.getResourceId(R.styleable.LoadDataLayout_errorImgId, mBuilder.errorImgId);
        errorText = textOf(a, R.styleable.LoadDataLayout_errorText, mBuilder.errorText, R.string.custom_error_text);
        noNetWorkImageVisible = a.getBoolean(R.styleable.LoadDataLayout_noNetWorkImageVisible, mBuilder.noNetWorkImageVisible);
        // The no-network image and text fall back straight to their resources; the Builder has no
        // values for them.
        noNetWorkImgId = a.getResourceId(R.styleable.LoadDataLayout_noNetWorkImgId, R.drawable.ic_no_network);
        noNetWorkText = textOf(a, R.styleable.LoadDataLayout_noNetWorkText, null, R.string.custom_nonetwork_text);
        reloadBtnBackgroundResource = a.getResourceId(R.styleable.LoadDataLayout_reloadBtnBackgroundResource, mBuilder.reloadBtnBackgroundResource);
        reloadBtnText = textOf(a, R.styleable.LoadDataLayout_reloadBtnText, mBuilder.reloadBtnText, R.string.custom_reloadBtn_text);
        reloadBtnTextColor = a.getColor(R.styleable.LoadDataLayout_reloadBtnTextColor, res.getColor(mBuilder.reloadBtnTextColor));
        reloadBtnTextSize = a.getDimension(R.styleable.LoadDataLayout_reloadBtnTextSize, sp2px(mBuilder.reloadBtnTextSize));
        reloadBtnVisible = a.getBoolean(R.styleable.LoadDataLayout_reloadBtnVisible, mBuilder.reloadBtnVisible);
        // Only the Builder sets this; its dp become px here, e.g. 10 dp at density 3 gives 30 px.
        reloadClickArea = (int) (mBuilder.reloadClickArea * density);
        // The attribute is an enum: button (0) or full (1), the whole error page.
        reloadOnFullPage = a.getInt(R.styleable.LoadDataLayout_reloadClickArea, 0) == 1;
        loadingText = textOf(a, R.styleable.LoadDataLayout_loadingText, null, R.string.custom_loading_text);
        // Loading text falls back to the tip size and colour resolved above, so attribute
        // overrides of those carry over to it.
        loadingTextSize = a.getDimension(R.styleable.LoadDataLayout_loadingTextSize, allTipTextSize);
        loadingTextColor = a.getColor(R.styleable.LoadDataLayout_loadingTextColor, allTipTextColor);
        loadingViewLayoutId = a.getResourceId(R.styleable.LoadDataLayout_loadingViewLayoutId, R.layout.view_load_loading);
        // Must come after the last read, since a recycled TypedArray may not be used again.
        a.recycle();
    }

    /**
     * Order of precedence: the XML attribute, then the Builder's text, then the string resource.
     */
    private String textOf(TypedArray a, int index, String builderText, int defaultRes) {
        String text = a.getString(index);
        if (text == null) {
            text = builderText != null ? builderText : getResources().getString(defaultRes);
        }
        return text;
    }

    /**
     * Uses the display's scaled density, so the user's font scale applies: 14 sp at scaled density
     * 3 gives 42 px.
     */
    private float sp2px(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * The children from XML are the content. The four state views are added after them, so they
     * sit on top.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflated with this as parent but not attached, so the XML root gets FrameLayout layout
        // params; it is added further down.
        loadingView = inflater.inflate(loadingViewLayoutId, this, false);
        // A custom loading layout may have any structure, so the first TextView found gets the
        // text.
        TextView loadingTV = findTextView(loadingView);
        if (loadingTV != null) {
            loadingTV.setText(loadingText);
            // The sizes are already px, so PX units keep them from being scaled a second time.
            loadingTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
            loadingTV.setTextColor(loadingTextColor);
        }

        emptyView = inflater.inflate(R.layout.view_load_empty, this, false);
        setTip(emptyView, R.id.empty_img, emptyImageVisible, emptyImgId, R.id.empty_text, emptyText);

        errorView = inflater.inflate(R.layout.view_load_error, this, false);
        setTip(errorView, R.id.error_img, errorImageVisible, errorImgId, R.id.error_text, errorText);
        // view_load_error must contain error_reload_btn; the cast and the calls below depend on
        // it.
        reloadBtn = (Button) errorView.findViewById(R.id.error_reload_btn);
        reloadBtn.setText(reloadBtnText);
        reloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, reloadBtnTextSize);
        reloadBtn.setTextColor(reloadBtnTextColor);
        // Zero leaves the background that the layout file gives the button.
        if (reloadBtnBackgroundResource != 0) {
            reloadBtn.setBackgroundResource(reloadBtnBackgroundResource);
        }
        // GONE also drops the enlarged touch area, because onLayout only sets it for a visible
        // button.
        reloadBtn.setVisibility(reloadBtnVisible ? View.VISIBLE : View.GONE);
        OnClickListener reloadClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload(v);
            }
        };
        reloadBtn.setOnClickListener(reloadClick);
        // With the full click area a tap anywhere on the error view reloads, and the listener
        // receives errorView as v.
        if (reloadOnFullPage) {
            errorView.setOnClickListener(reloadClick);
        }

        noNetworkView = inflater.inflate(R.layout.view_load_no_network, this, false);
        setTip(noNetworkView, R.id.no_network_img, noNetWorkImageVisible, noNetWorkImgId, R.id.no_network_text, noNetWorkText);
        // Without a reload button here, a tap anywhere on the no-network view reloads.
        noNetworkView.setOnClickListener(reloadClick);

        // Added in this order after the content, so they cover it; showStatus keeps at most one
        // visible.
        for (View v : new View[]{loadingView, emptyView, errorView, noNetworkView}) {
            // An opaque page colour keeps the content underneath from showing through.
            v.setBackgroundColor(allPageBackgroundColor);
            // Clickable, so touches on a state view never reach the content below it.
            v.setClickable(true);
            addView(v);
        }
        // Applies a status that setStatus may have stored before inflation finished.
        showStatus();
    }

    /**
     * parent must contain both imgId and textId; the text gets the shared tip size (in px) and
     * colour.
     */
    private void setTip(View parent, int imgId, boolean imgVisible, int imgRes, int textId, String text) {
        ImageView iv = (ImageView) parent.findViewById(imgId);
        iv.setImageResource(imgRes);
        iv.setVisibility(imgVisible ? View.VISIBLE : View.GONE);
        TextView tv = (TextView) parent.findViewById(textId);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, allTipTextSize);
        tv.setTextColor(allTipTextColor);
    }

    /**
     * Depth-first, and the first match wins; returns null when the tree holds no TextView, and the
     * loading text is then left unset.
     */
    private TextView findTextView(View v) {
        if (v instanceof TextView) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView tv = findTextView(group.getChildAt(i));
                if (tv != null) {
                    return tv;
                }
            }
        }
        return null;
    }

    private void reload(View v) {
        if (mOnReloadListener != null) {
            // mStatus at tap time lets the listener tell an error reload from a no-network reload.
            mOnReloadListener.onReload(v, mStatus);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Widens the reload button's touch area by the Builder's reloadClickArea on every side.
        if (reloadBtn != null && reloadBtn.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            reloadBtn.getHitRect(rect);
            // A negative inset grows the rectangle: 30 px makes it 60 px wider and 60 px taller.
            rect.inset(-reloadClickArea, -reloadClickArea);
            ((View) reloadBtn.getParent()).setTouchDelegate(new TouchDelegate(rect, reloadBtn));
        }
    }

    /**
     * One of LOADING, EMPTY, SUCCESS, ERROR or NO_NETWORK. Any other value shows the content.
     */
    public void setStatus(int status) {
        // Before onFinishInflate this only stores the value.
        mStatus = status;
        showStatus();
    }

    private void showStatus() {
        // The state views do not exist before onFinishInflate.
        if (loadingView == null) {
            return;
        }
        // SUCCESS and any unknown value hide all four, leaving the content visible.
        loadingView.setVisibility(mStatus == LOADING ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(mStatus == EMPTY ? View.VISIBLE : View.GONE);
        errorView.setVisibility(mStatus == ERROR ? View.VISIBLE : View.GONE);
        noNetworkView.setVisibility(mStatus == NO_NETWORK ? View.VISIBLE : View.GONE);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        mOnReloadListener = listener;
    }

    /**
     * Changes made through it reach only layouts constructed afterwards.
     */
    public static Builder getBuilder() {
        return mBuilder;
    }

    /**
     * Receives the view that was tapped (reload button or no-network view) and the status the
     * layout showed at that moment.
     */
    public interface OnReloadListener {
        void onReload(View v, int status);
    }

    /**
     * Process-wide defaults for every LoadDataLayout created afterwards. Text sizes are sp,
     * reloadClickArea is how many dp the reload button's touch area grows on each side, and the
     * colour is a colour resource id.
     */
    public static class Builder {
        /**
         * A colour resource id, resolved in each constructor.
         */
        private int allTipTextColor = R.color.gray;
        /**
         * In sp, converted with the user's font scale in each constructor.
         */
        private int allTipTextSize = 14;
        private boolean emptyImageVisible = true;
        private int emptyImgId = R.drawable.ic_empty;
        /**
         * Null texts make each layout use its string resource instead.
         */
        private String emptyText;
        private boolean errorImageVisible = true;
        private int errorImgId = R.drawable.ic_error;
        private String errorText;
        private boolean noNetWorkImageVisible = true;
        /**
         * Zero keeps the button background from view_load_error.
         */
        private int reloadBtnBackgroundResource;
        private String reloadBtnText;
        private int reloadBtnTextColor = R.color.white;
        private int reloadBtnTextSize = 14;
        private boolean reloadBtnVisible = true;
        /**
         * Zero by default, so the touch area is not widened.
         */
        private int reloadClickArea;

        /**
         * Each setter returns this so calls can be chained on getBuilder().
         */
        public Builder setAllTipTextSize(int allTipTextSize) {
            this.allTipTextSize = allTipTextSize;
            return this;
        }

        public Builder setEmptyImageVisible(boolean emptyImageVisible) {
            this.emptyImageVisible = emptyImageVisible;
            return this;
        }

        public Builder setEmptyImgId(int emptyImgId) {
            this.emptyImgId = emptyImgId;
            return this;
        }

        public Builder setEmptyText(String emptyText) {
            this.emptyText = emptyText;
            return this;
        }

        public Builder setErrorImageVisible(boolean errorImageVisible) {
            this.errorImageVisible = errorImageVisible;
            return this;
        }

        public Builder setErrorImgId(int errorImgId) {
            this.errorImgId = errorImgId;
            return this;
        }

        public Builder setErrorText(String errorText) {
            this.errorText = errorText;
            return this;
        }

        public Builder setNoNetWorkImageVisible(boolean noNetWorkImageVisible) {
            this.noNetWorkImageVisible = noNetWorkImageVisible;
            return this;
        }

        public Builder setReloadBtnBackgroundResource(int reloadBtnBackgroundResource) {
            this.reloadBtnBackgroundResource = reloadBtnBackgroundResource;
            return this;
        }

        public Builder setReloadBtnText(String reloadBtnText) {
            this.reloadBtnText = reloadBtnText;
            return this;
        }

        public Builder setReloadBtnTextColor(int reloadBtnTextColor) {
            this.reloadBtnTextColor = reloadBtnTextColor;
            return this;
        }

        public Builder setReloadBtnTextSize(int reloadBtnTextSize) {
            this.reloadBtnTextSize = reloadBtnTextSize;
            return this;
        }

        public Builder setReloadBtnVisible(boolean reloadBtnVisible) {
            this.reloadBtnVisible = reloadBtnVisible;
            return this;
        }

        public Builder setReloadClickArea(int reloadClickArea) {
            this.reloadClickArea = reloadClickArea;
            return this;
        }
    }
}
