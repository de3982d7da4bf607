/*
 * Builds a code entry row. init inflates the layout, reads the box count, size, colours and
 * backgrounds with fallbacks, creates the boxes and hooks listeners to the hidden EditText. Each
 * typed character travels from et through afterTextChanged into setText, and each delete key press
 * goes through onKeyDelete. Both then call updateBackgrounds, which asks getInputContent how many
 * boxes are filled to decide which box is highlighted. Boxes fill from the left and clear from the
 * right, so the filled ones form a prefix of the row.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.dortero.tsp.R;

/**
 * A row of mEtNumber single-character boxes for the pick-up code. The EditText et lies over the
 * row with invisible text: the soft keyboard types into it, each character is moved into the
 * first empty box, and the delete key clears the last filled box. The box to be filled next has
 * the focus background.
 */
public class VerificationCodeView extends RelativeLayout {

    private LinearLayout containerEt;
    private EditText et;
    /**
     * One TextView per box, made once in initTextViews and not rebuilt later.
     */
    private TextView[] mTextViews;
    private int mEtNumber;
    private int mEtHeight;
    private float mEtTextSize;
    private int mEtTextColor;
    private Drawable mEtBackgroundDrawableFocus;
    private Drawable mEtBackgroundDrawableNormal;
    private Drawable mEtDividerDrawable;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The layout is inflated with this view as its parent, so container_et and et are found
        // among its children.
        LayoutInflater.from(context).inflate(R.layout.layout_identifying_code, this);
        containerEt = (LinearLayout) findViewById(R.id.container_et);
        et = (EditText) findViewById(R.id.et);
        // The same VerificationCodeView attributes VerificationPlateView reads; the pick-up code
        // has 6 characters unless icv_et_number says otherwise.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView, defStyleAttr, 0);
        mEtNumber = a.getInteger(R.styleable.VerificationCodeView_icv_et_number, 6);
        // This default is 42 raw pixels, not dp, so it does not grow with screen density.
        mEtHeight = a.getDimensionPixelSize(R.styleable.VerificationCodeView_icv_et_height, 42);
        mEtDividerDrawable = a.getDrawable(R.styleable.VerificationCodeView_icv_et_divider_drawable);
        // The 18 sp default is turned into pixels here, and initTextViews sets it with
        // COMPLEX_UNIT_PX so it is not scaled a second time.
        mEtTextSize = a.getDimension(R.styleable.VerificationCodeView_icv_et_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        mEtTextColor = a.getColor(R.styleable.VerificationCodeView_icv_et_text_color, 0xff000000);
        mEtBackgroundDrawableFocus = a.getDrawable(R.styleable.VerificationCodeView_icv_et_bg_focus);
        mEtBackgroundDrawableNormal = a.getDrawable(R.styleable.VerificationCodeView_icv_et_bg_normal);
        a.recycle();
        // Each drawable the XML leaves out falls back to a bundled resource, so updateBackgrounds
        // has a drawable for every case.
        if (mEtDividerDrawable == null) {
            mEtDividerDrawable = getResources().getDrawable(R.drawable.shape_divider_identifying);
        }
        if (mEtBackgroundDrawableFocus == null) {
            mEtBackgroundDrawableFocus = getResources().getDrawable(R.drawable.bg_input_focused);
        }
        if (mEtBackgroundDrawableNormal == null) {
            mEtBackgroundDrawableNormal = getResources().getDrawable(R.drawable.bg_input_normal);
        }
        initTextViews(context);
        setListener();
    }

    private void initTextViews(Context context) {
        containerEt.setDividerDrawable(mEtDividerDrawable);
        mTextViews = new TextView[mEtNumber];
        for (int i = 0; i < mEtNumber; i++) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEtTextSize);
            textView.setTextColor(mEtTextColor);
            textView.setGravity(Gravity.CENTER);
            // Zero width with weight 1 splits the row equally among the boxes.
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, mEtHeight, 1.0f));
            mTextViews[i] = textView;
            containerEt.addView(textView);
        }
        // Run once here so the first box shows the focus background before anything is typed.
        updateBackgrounds();
    }

    private void setListener() {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputStr = s.toString();
                // Clearing et below calls this again with an empty string, which is ignored.
                if (!inputStr.equals("")) {
                    for (char c : inputStr.toCharArray()) {
                        setText(String.valueOf(c));
                    }
                    et.setText("");
                }
            }
        });
        et.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half counts, so one press clears one box; returning true keeps
                // et from handling the key itself.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onKeyDelete();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Puts one character into the first empty box; with every box filled it is dropped.
     */
    private void setText(String str) {
        // With the filled boxes forming a prefix, the first empty one is the next place. Typing
        // "12" when five of six boxes hold text puts 1 in the sixth box and drops 2.
        for (TextView textView : mTextViews) {
            if (textView.getText().toString().equals("")) {
                textView.setText(str);
                break;
            }
        }
        updateBackgrounds();
    }

    private void onKeyDelete() {
        // Walking from the right finds the last filled box, which keeps the filled boxes a prefix.
        for (int i = mTextViews.length - 1; i >= 0; i--) {
            if (!mTextViews[i].getText().toString().equals("")) {
                mTextViews[i].setText("");
                break;
            }
        }
        updateBackgrounds();
    }

    private void updateBackgrounds() {
        // The filled count is the index of the next box: with "123" in six boxes the fourth is
        // highlighted, and with all six filled none is.
        int next = getInputContent().length();
        for (int i = 0; i < mTextViews.length; i++) {
            // A new drawable is made for each box from the shared constant state, so the boxes do
            // not share one Drawable object and its bounds.
            mTextViews[i].setBackgroundDrawable(i == next
                    ? mEtBackgroundDrawableFocus.getConstantState().newDrawable()
                    : mEtBackgroundDrawableNormal.getConstantState().newDrawable());
        }
    }

    /**
     * The filled boxes in order; its length is the number of characters typed.
     */
    public String getInputContent() {
        StringBuilder sb = new StringBuilder();
        for (TextView textView : mTextViews) {
            // Each box is trimmed before the boxes are joined.
            sb.append(textView.getText().toString().trim());
        }
        return sb.toString();
    }
}
