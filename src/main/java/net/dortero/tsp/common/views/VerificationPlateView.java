/*
 * A row of single-character boxes that is filled from a supplied KeyboardView and checked when a
 * button is pressed. Keys are written into a hidden EditText, and its watcher moves each character
 * into the first empty box, then clears the EditText again. The first box uses the province
 * keyboard and the rest use the number-or-letter keyboard. A switch decides whether the last box
 * can be filled. The button click checks length and pattern and posts the result through
 * EventBusUtils. setKeyboardView must be called before any keyboard or container click is handled,
 * since mKeyboardView stays null until then.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.DensityUtils;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.pojo.event.EventBtnResult;

public class VerificationPlateView extends RelativeLayout implements View.OnClickListener {

    private LinearLayout containerEt;
    private EditText et;
    /**
     * One box per character, sized to mEtNumber; rebuilt by initTextViews whenever initUI runs.
     */
    private TextView[] mTextViews;
    private int mEtNumber;
    private int mEtHeight;
    private int mEtTextSize;
    private int mEtTextColor;
    private Drawable mEtBackgroundDrawableFocus;
    private Drawable mEtBackgroundDrawableNormal;
    private Drawable mEtDividerDrawable;

    /**
     * Background for the last box while the switch is off. Unlike the other drawables it has no
     * fallback, so it stays null when the attribute is unset.
     */
    private Drawable mEtBackgroundDrawablePlate;

    private MyTextWatcher myTextWatcher = new MyTextWatcher();
    private KeyboardView mKeyboardView;
    private Keyboard province_keyboard;
    private Keyboard number_keyboard;

    private Context mContext;

    private TextView mTextView;
    private TextView mBtn;

    /**
     * Mirrors the switch state. setText and onKeyDelete read it to decide whether the last box
     * takes input.
     */
    private boolean OnChecked;
    private SwitchButton mSwitchButton;
    /**
     * Raw resource string passed to CommonUtil.isJudgePlageNum when the button is pressed.
     */
    private String province_list;


    private InputCompleteListener inputCompleteListener;

    public VerificationPlateView(Context context) {
        this(context, null);
    }

    public VerificationPlateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationPlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr){

        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls below can resolve them.
        LayoutInflater.from(context).inflate(R.layout.layout_identifying_plate, this);
        province_list =getResources().getString(R.string.province_list);
        containerEt = (LinearLayout) findViewById(R.id.container_et);
        et = (EditText) findViewById(R.id.et);
        mTextView = (TextView) findViewById(R.id.ps_hint);
        mBtn = (TextView) findViewById(R.id.tv_query_charing);
        mSwitchButton = (SwitchButton) findViewById(R.id.custom_switch_button);
        // The defaults are 1 box, a height of 42 raw pixels, 6dp text and opaque black.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView, defStyleAttr, 0);
        mEtNumber = a.getInteger(R.styleable.VerificationCodeView_icv_et_number, 1);
        mEtHeight = a.getDimensionPixelSize(R.styleable.VerificationCodeView_icv_et_height, 42);
        mEtDividerDrawable = a.getDrawable(R.styleable.VerificationCodeView_icv_et_divider_drawable);
        mEtTextSize = a.getDimensionPixelSize(R.styleable.VerificationCodeView_icv_et_text_size, DensityUtils.dp2px(context, 6));
        mEtTextColor = a.getColor(R.styleable.VerificationCodeView_icv_et_text_color, 0xff000000);
        mEtBackgroundDrawableFocus = a.getDrawable(R.styleable.VerificationCodeView_icv_et_bg_focus);
        mEtBackgroundDrawableNormal = a.getDrawable(R.styleable.VerificationCodeView_icv_et_bg_normal);

        mEtBackgroundDrawablePlate = a.getDrawable(R.styleable.VerificationCodeView_icv_et_plate);
        a.recycle();
        // fall back to default drawables when none are set in the attributes
        if (mEtDividerDrawable == null) {
            // Resources.getDrawable(int) without a theme is deprecated on newer API levels but
            // still returns the drawable.
            mEtDividerDrawable = context.getResources().getDrawable(R.drawable.shape_divider_identifying);
        }
        if (mEtBackgroundDrawableFocus == null) {
            mEtBackgroundDrawableFocus = context.getResources().getDrawable(R.drawable.bg_input_focused);
        }
        if (mEtBackgroundDrawableNormal == null) {
            mEtBackgroundDrawableNormal = context.getResources().getDrawable(R.drawable.bg_input_normal);
        }
        // initUI needs every attribute field above already resolved, because it reads them when it
        // builds the boxes.
        initUI();
    }

    private void initUI() {
        // Keyboards are created before the boxes. A second initUI from setEtNumber builds new
        // Keyboard objects.
        intData();

        initTextViews(getContext(), mEtNumber, mEtHeight, mEtDividerDrawable, mEtTextSize, mEtTextColor);

        initEtContainer(mTextViews);

        setListener();
    }
    private void intData(){
        province_keyboard = new Keyboard(mContext, R.xml.province_abbreviation);
        number_keyboard = new Keyboard(mContext, R.xml.number_or_letters);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the AT_MOST mode is rewritten. EXACTLY and UNSPECIFIED specs pass through
        // unchanged. At a density of 2, for example, wrap_content becomes an exact 100px.
        int heightSize = 0;
        // wrap_content height defaults to 50dp
        if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST){
            heightSize = (int) dp2px(50,getContext());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initTextViews(Context context, int num, int viewHeight, Drawable dividerDrawable, float textSize, int textColor) {
        et.setCursorVisible(false);
        // TYPE_NULL keeps the system keyboard from opening, so only the KeyboardView writes
        // into et.
        et.setInputType(InputType.TYPE_NULL);
        // Caps the hidden EditText at num characters. Since the watcher clears it after every
        // character, it normally holds at most one.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(num)});

        if (dividerDrawable != null) {
            // A LinearLayout divider needs bounds, so its minimum size is used as its drawn size.
            dividerDrawable.setBounds(0, 0, dividerDrawable.getMinimumWidth(), dividerDrawable.getMinimumHeight());
            containerEt.setDividerDrawable(dividerDrawable);
        }

        mTextViews = new TextView[num];
        TextView textView = null;
        for (int i = 0; i < mTextViews.length; i++) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            // Width 0 with weight 1 lets every box take an equal share of the container width.
            // Height is in raw pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, viewHeight, 1.0f);
            textView.setLayoutParams(layoutParams);
            // With a single box the i == 0 branch wins, so that box gets the focus background and
            // never the last-box drawable.
            if (i == 0) {
                textView.setHint(mContext.getResources().getString(R.string.plate_province));
                textView.setHintTextColor(mContext.getResources().getColor(R.color.gray));
                textView.setBackgroundDrawable(mEtBackgroundDrawableFocus);
            }else if(i==num-1){
                textView.setBackgroundDrawable(mEtBackgroundDrawablePlate);
            } else {
                textView.setBackgroundDrawable(mEtBackgroundDrawableNormal);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setFocusable(false);
            mTextViews[i] = textView;
        }
    }

    private void initEtContainer(TextView[] textViews) {
        for (int i = 0; i < textViews.length; i++) {
            containerEt.addView(textViews[i]);
        }
    }

    private void setListener() {
        et.addTextChangedListener(myTextWatcher);
        containerEt.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mSwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // This callback indexes the last two boxes, so it relies on mEtNumber being at
                // least 2.
                OnChecked = isChecked;
                TextView tv = mTextViews[mTextViews.length - 1];
                TextView boxBeforeLast = mTextViews[mTextViews.length - 2];
                if(tv!=null){
                    if(isChecked){
                        tv.setBackgroundDrawable(mEtBackgroundDrawableNormal);
                    }else{
                        // Turning the switch off drops any character already in the last box.
                        tv.setText("");
                        tv.setBackgroundDrawable(mEtBackgroundDrawablePlate);
                    }

                }

                // The keyboard is shown or hidden only once the box before the last is filled,
                // that is, once the shorter form is complete.
                if(boxBeforeLast!=null && !boxBeforeLast.getText().toString().equals("")){
                    if(isChecked){
                        showKeyboard();
                    }else{
                        hideKeyboard();
                    }
                }


            }
        });
    }

    /**
     * Each call writes at most one character, into the first empty box. Boxes are filled strictly
     * left to right, so no gaps form.
     */
    private void setText(String str) {
        for (int i = 0; i < mTextViews.length; i++) {
            TextView textView = mTextViews[i];
            // the last box is only usable while the switch is on
            if (i == mTextViews.length - 1 && !OnChecked) {
                // With the switch off, reaching the last box means the row is full, so the
                // character is dropped.
                return;
            }

            // fill the first empty box
            if (textView.getText().toString().trim().equals("")) {
                textView.setText(str);
                if(inputCompleteListener!=null){
                    // Fires after every character written, not only when the row becomes full.
                    inputCompleteListener.inputComplete();
                }
                textView.setBackgroundDrawable(mEtBackgroundDrawableNormal);
                if (i < mEtNumber - 1) {
                    // The focus background skips the last box while the switch is off, so it keeps
                    // its last-box drawable.
                    if (i == mTextViews.length - 2 && !OnChecked) {

                    }else{
                        mTextViews[i + 1].setBackgroundDrawable(mEtBackgroundDrawableFocus);
                    }

                }
                if (i == 0) {
                    // After the first box is filled, later boxes take numbers or letters.
                    changeKeyboard(i + 1);
                }
                // Hiding happens at the second-to-last box with the switch off, or at the last box
                // otherwise. For 8 boxes that is after 7 or after 8 characters.
                if (i == mTextViews.length - 2 && !OnChecked) {
                    hideKeyboard();
                }
                if (i == mTextViews.length - 1) {
                    hideKeyboard();
                }
                break;
            }
        }
    }


    /**
     * Clears one character, from the rightmost filled box, and moves the focus background back to
     * that box.
     */
    private void onKeyDelete() {
        for (int i = mTextViews.length - 1; i >= 0; i--) {
            TextView textView = mTextViews[i];
            // clear the last non-empty box
            if (!textView.getText().toString().trim().equals("")) {
                textView.setText("");
                if(inputCompleteListener!=null){
                    inputCompleteListener.deleteContent();
                }
                // Clearing box 0 brings back the province keyboard. Any other index keeps or
                // selects the number keyboard.
                changeKeyboard(i);
                textView.setBackgroundDrawable(mEtBackgroundDrawableFocus);
                if (i < mEtNumber - 1) {
                    // Leaves the last box's last-box drawable in place while the switch is off.
                    if (!OnChecked && i == mEtNumber - 2) {
                        break;
                    }
                    mTextViews[i + 1].setBackgroundDrawable(mEtBackgroundDrawableNormal);
                }
                break;
            }
        }
    }

    /**
     * Changes only the length filter and the last box. It does not update OnChecked or the switch,
     * so setText still gates the last box by the switch state.
     */
    public void setPlateOn(boolean isPlateOn){
        TextView tv = mTextViews[mTextViews.length - 1];

        if(isPlateOn){
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mEtNumber)});
            tv.setBackgroundDrawable(mEtBackgroundDrawableNormal);
        }else{
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mEtNumber-1)});
            tv.setBackgroundDrawable(mEtBackgroundDrawablePlate);
            tv.setText("");
        }
    }

    /**
     * Trimmed box texts are joined in order. Empty boxes add nothing, so the length equals the
     * number of filled boxes.
     */
    public String getInputContent() {
        StringBuffer sb = new StringBuffer();
        for (TextView textView : mTextViews) {
            sb.append(textView.getText().toString().trim());
        }
        return sb.toString();
    }

    /**
     * If the length equals the box count, the switch is turned on first so that the last box
     * accepts input. Each character then goes through setText. For 8 boxes with the switch off, 7
     * characters fill boxes 0 to 6.
     */
    public void setInputContent(char[] chars) {
        if (chars.length == mTextViews.length) {
            mSwitchButton.setChecked(true);
            OnChecked = true;
            mTextViews[mTextViews.length - 1].setBackgroundDrawable(mEtBackgroundDrawableNormal);
        }
        for (char charItem : chars) {
            setText(String.valueOf(charItem));
        }
    }

    /**
     * Every box except the first gets the normal background, including the last one.
     */
    public void clearInputContent() {
        for (int i = 0; i < mTextViews.length; i++) {
            if (i == 0) {
                mTextViews[i].setBackgroundDrawable(mEtBackgroundDrawableFocus);
            } else {
                mTextViews[i].setBackgroundDrawable(mEtBackgroundDrawableNormal);
            }
            mTextViews[i].setText("");
        }
    }

    public void setKeyboardView(KeyboardView keyboardView){
        mKeyboardView = keyboardView;
        // Starts on the province keyboard to match the empty first box.
        mKeyboardView.setKeyboard(province_keyboard);
        mKeyboardView.setEnabled(true);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(listener);
    }

    public void setEtNumber(int number){
        mEtNumber = number;
        // The watcher is removed before initUI adds it again, so it is never registered twice on
        // et.
        et.removeTextChangedListener(myTextWatcher);
        containerEt.removeAllViews();
        initUI();
    }

    public void changeUI(String title,String btnDescribe){
        mTextView.setText(title);
        mBtn.setText(btnDescribe);
    }

    public int getEtNumber() {
        return mEtNumber;
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    @Override
    public void onClick(View view) {
        if(view==null)return;
        // The click is handled only when CommonUtil.isFastDoubleClick() returns true.
        if(!CommonUtil.isFastDoubleClick())return;
        switch (view.getId()){
            case R.id.container_et:
                if(!isShow()){
                    showKeyboard();
                }
                break;
            case R.id.tv_query_charing:
                String content  = getInputContent();
                boolean isConform = false;
                // Content shorter than 7 is always rejected. With the switch off, 7 or more passes
                // the length check; with it on, exactly 8 is required. Only then is the pattern
                // checked against province_list.
                if(content.length()>=7){
                    if(!OnChecked){
                        isConform = true;
                    }else{
                        if(content.length()==8){
                            isConform = true;
                        }
                    }

                    if(isConform){
                        isConform = CommonUtil.isJudgePlageNum(content,province_list);
                    }
                }
                // The event is posted whether or not the check passed, carrying the content, the
                // flag and the current button label.
                EventBusUtils.post(new EventBtnResult(content,isConform,mBtn.getText().toString()));
                break;

        }
    }

    public  float dp2px(float dpValue , Context context) {
        // TypedValue.applyDimension scales by the display density and returns an unrounded float.
        return  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public  float sp2px(float spValue , Context context) {
        return  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing et below triggers this method again with an empty string. The empty check
            // stops that second call from reaching setText.
            String inputStr = s.toString();
            if (!inputStr.equals("")) {
                setText(inputStr);
                // the hidden EditText only relays single characters into the boxes
                et.setText("");
            }
        }
    }
    private void changeKeyboard(int num){
        if(num==0){
            mKeyboardView.setKeyboard(province_keyboard);
        }else{
            // Skips resetting the view when the number keyboard is already shown.
            if(mKeyboardView.getKeyboard().equals(number_keyboard))return;
            mKeyboardView.setKeyboard(number_keyboard);
        }
    }

    public void showKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            // GONE and INVISIBLE are both treated as hidden.
            mKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        if (visibility == View.VISIBLE) {
            // INVISIBLE, not GONE, so the keyboard keeps its layout space while hidden.
            mKeyboardView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShow() {
        int visibility = mKeyboardView.getVisibility();
        if (visibility == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }



    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // -1 hides the keyboard, -3 deletes the last character
            if (primaryCode == -1) {
                if (isShow()) {
                    hideKeyboard();
                }
            } else if (primaryCode == -3) {
                // A delete on an all-empty row does nothing and does not call deleteContent.
                if(StringUtil.isEmpty(getInputContent()))return;
                onKeyDelete();
            } else {
                // Any other key code is cast to a char and routed through et, so it reaches
                // setText through the watcher.
                et.setText(Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }
    };

    /**
     * inputComplete runs once per character placed, and deleteContent once per box cleared.
     */
    public interface InputCompleteListener {
        void inputComplete();
        void deleteContent();
    }



}
