/*
 * Provides a map point-of-interest search bar. Typing in the edit box runs a paged city keyword
 * search through PoiSearch. Picking a result, or pressing the keyboard's search key, hands that
 * result's location and address to the host through OnClickSiftParkingListener. The host must
 * register that listener with initInterface and set the city with initCity before city searches
 * run. The nested listeners share the flags isClear, ourRequest and isNearbySearch, which switch
 * the right-hand button between two roles, ask the host for its own parking data once per search
 * round, and route each search result to the city path or the nearby path.
 */
package net.dortero.tsp.common.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.adapter.SearchAdapter;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.utils.ViewAnimationUtils;

public class MapSearchView extends BaseLayout {
    private EditText et_search;
    private LinearLayout ll_hint;
    private ListView lv_list;
    private Button btn_delete;
    private TextView tv_hint;
    private Button search_sift;
    private SearchAdapter adapter;
    private List<PoiInfo> poiInfos;
    /**
     * One PoiSearch instance serves both city and nearby searches, and every reply arrives at
     * poiListener.
     */
    private PoiSearch poiSearch = PoiSearch.newInstance();

    private OnClickSiftParkingListener clickSiftParkingListener;
    private OnGetPoiSearchResultListener poiListener;

    private String cityName;
    /**
     * Last text seen by afterTextChanged; it becomes the keyword passed to getOurParkingData.
     */
    private String editText;
    /**
     * Name of the list item last picked, so that putting it into the edit box does not start a new
     * search; after a typed change it holds the literal "null".
     */
    private String listClick;

    /**
     * True while search_sift shows its normal icon and reports clickSiftBack; false while the edit
     * box is focused and the button acts as cancel.
     */
    private boolean isClear = true;
    /**
     * Lets onGetPoiResult ask the host for its own data only once per round; onGetPoiResult clears
     * it and updataPoiinfor sets it again.
     */
    private boolean ourRequest = true;
    /**
     * Set by citySearch and nearbySearch so the shared result callback knows which kind of request
     * answered.
     */
    private boolean isNearbySearch;


    /**
     * Location of the last picked result, handed back with the next nearby result and then
     * cleared.
     */
    private LatLng latLng;
    private Resources mResources;
    InputMethodManager input;

    public MapSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated before initSearchView, because the findViewById calls there need
        // the child views to exist.
        LayoutInflater.from(context).inflate(R.layout.map_search, this);
        initSearchView();
    }

    private void initSearchView() {
        input = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        poiListener = new PoiListener();
        poiInfos = new ArrayList<PoiInfo>();


        ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
        tv_hint = (TextView) findViewById(R.id.tv_hint);


        btn_delete = (Button) findViewById(R.id.btn_delete);// 编辑内容删除按钮
        btn_delete.setOnClickListener(this);

        et_search = (EditText) findViewById(R.id.et_search);// 编辑框
        et_search.addTextChangedListener(new EidtInputListener());
        et_search.setOnFocusChangeListener(new ListOnFocusListener());
        et_search.setOnEditorActionListener(new SoftClickListener());

        search_sift = (Button) findViewById(R.id.search_sift);// 编辑框右边按钮
        search_sift.setOnClickListener(this);

        lv_list = (ListView) findViewById(R.id.lv_list);// 搜索结果列表
        // The adapter starts on the empty poiInfos list; later data reaches it only through
        // refreshData.
        adapter = new SearchAdapter(mContext, poiInfos);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new ListClickListener());
        lv_list.setOnTouchListener(new ListOnTachListener());
        lv_list.setOnFocusChangeListener(new ListOnFocusListener());
        mResources = mContext.getResources();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_sift:

                // In normal mode the button reports to the host; in cancel mode it collapses the
                // search through clickMap. Either way the host listener must already be set.
                if (isClear) {
                    clickSiftParkingListener.clickSiftBack();
                } else {
                    clickMap();
                }
                break;
            case R.id.btn_delete:
                // Emptying the text runs afterTextChanged, which shows the hint and hides the
                // list; the slide-back is needed here only when no focus change will do it.
                et_search.setText("");
                if (!et_search.hasFocus()) {
                    tranAnim(false);
                }
                break;
        }
    }

    public void initInterface(
            OnClickSiftParkingListener clickSiftParkingListener) {
        this.clickSiftParkingListener = clickSiftParkingListener;
    }

    /**
     * Puts the incoming items ahead of the current ones by appending poiInfos onto the caller's
     * own list, e.g. infor [A,B] and poiInfos [C] give [A,B,C]. A null or empty infor keeps the
     * current list, but the list is still refreshed and shown.
     */
    public void updataPoiinfor(List<PoiInfo> infor) {
        if (infor != null && infor.size() > 0) {
            if (poiInfos != null) {
                infor.addAll(poiInfos);
            }
            poiInfos = infor;
        }

        adapter.refreshData(poiInfos);
        isShowList(true);

        // Re-arms the once-per-round request so the next city result may ask the host for data
        // again.
        ourRequest = true;
    }

    /**
     * Acts only while the edit box has focus: it restores the normal button, hides the list, and
     * clears focus, which runs the focus listener's lose-focus branch (hide keyboard, collapse
     * when empty).
     */
    public void clickMap() {
        if (et_search.isFocused()) {
            isClear = true;
            search_sift.setBackground(mResources.getDrawable(R.drawable.search_sift));
            search_sift.setText("");
            isShowList(false);
            et_search.clearFocus();
        }
    }

    /**
     * position must index the list on show, which a newer result not shown yet has not replaced.
     * An empty list reports errorContent instead of a location.
     */
    private void clickListOrSearch(int position) {
        // The list hides before the host is called, whether or not a result exists.
        isShowList(false);
        List<PoiInfo> shown = adapter.getData();
        if (shown != null && shown.size() > 0) {
            latLng = shown.get(position).location;
            clickSiftParkingListener.clickSearchBack(latLng,
                    shown.get(position).address);
        } else {
            clickSiftParkingListener.errorContent();
        }
    }

    public void initCity(String city) {
        cityName = city;
    }

    /**
     * isNearbySearch is cleared even when a missing city makes this return without sending a
     * request.
     */
    public void citySearch(int page) {
        isNearbySearch = false;
        if (cityName == null || cityName.isEmpty()) {
            return;
        }
        PoiCitySearchOption opteons = new PoiCitySearchOption();
        opteons.city(cityName);
        opteons.keyword(et_search.getText().toString());
        // City results come 20 per page; page is passed through as the page number.
        opteons.pageCapacity(20);
        opteons.pageNum(page);
        poiSearch.searchInCity(opteons);
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
    }

    /**
     * Searches a fixed keyword from resources within radius 1000 of loc, 10 per page. loc is not
     * kept; the reply carries the latLng field instead.
     */
    public void nearbySearch(int page, LatLng loc) {
        isNearbySearch = true;
        PoiNearbySearchOption opteons = new PoiNearbySearchOption();
        opteons.keyword(resources.getString(R.string.search_key));
        opteons.location(loc);
        opteons.pageNum(page);
        opteons.pageCapacity(10);
        opteons.radius(1000);
        poiSearch.searchNearby(opteons);
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
    }

    @SuppressLint("NewApi")
    private void tranAnim(boolean show) {
        // Moves the hint by half the width difference, e.g. ll_hint 600 and et_search 400 give
        // 200/2 = 100; the integer division drops any odd remainder.
        int widthGap = this.ll_hint.getWidth() - et_search.getWidth();
        ObjectAnimator left = null;
        if (show) {
            left = ObjectAnimator.ofFloat(ll_hint, "translationX", 0f,
                    widthGap / 2);
        } else {
            left = ObjectAnimator.ofFloat(ll_hint, "translationX",
                    widthGap / 2, 0f);
        }

        left.setDuration(500).start();
    }

    /**
     * Fades the result list in or out instead of switching its visibility at once.
     */
    private void isShowList(boolean isShow) {
        if (isShow) {
            ViewAnimationUtils.visibleViewByAlpha(lv_list);
        } else {
            ViewAnimationUtils.goneViewByAlpha(lv_list);
        }
    }

    // 列表项点击监听
    public class ListClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            List<PoiInfo> shown = adapter.getData();
            // A null data list or null item ignores the tap.
            if (shown == null || shown.get(position) == null) {
                return;
            }
            // Focus is cleared first so the keyboard hides. listClick is then set before setText,
            // so afterTextChanged sees the same text and does not search again.
            et_search.clearFocus();

            listClick = shown.get(position).name;
            et_search.setText(listClick);

            isClear = true;
            search_sift.setBackground(mResources.getDrawable(R.drawable.search_sift));
            search_sift.setText("");
            clickListOrSearch(position);
        }
    }

    // 焦点切换监听
    public class ListOnFocusListener implements View.OnFocusChangeListener {

        @SuppressLint("NewApi")
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // One listener instance each is attached to the edit box and to the list, told apart
            // by view id.
            switch (v.getId()) {
                case R.id.et_search:
                    // Gaining focus turns search_sift into a white "cancel" label, sets isClear to
                    // false, and shows the delete button.
                    if (hasFocus) {
                        isClear = false;
                        search_sift.setBackgroundResource(R.color.transparent);
                        search_sift.setText(mResources.getText(R.string.cancel));
                        search_sift.setTextColor(mResources.getColor(R.color.white));
                        btn_delete.setVisibility(View.VISIBLE);

                        // Text already present is searched again from page 0, and the hint slide
                        // is skipped.
                        if (!TextUtils.isEmpty(et_search.getText().toString())) {
                            citySearch(0);
                            return;
                        }
                        tranAnim(true);
                    } else {
                        // Losing focus hides the keyboard; the delete button and hint slide back
                        // only when the box is empty.
                        if (input.isActive()) {
                            input.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                                    0);
                        }
                        if (TextUtils
                                .isEmpty(et_search.getText().toString())) {
                            btn_delete.setVisibility(View.GONE);
                            tranAnim(false);
                        }
                    }
                    break;
                case R.id.lv_list:// 列表焦点 隐藏自己
                    if (!hasFocus) {
                        isShowList(false);
                    }
                    break;
            }

        }

    }

    // 列表触摸时隐藏软键盘
    public class ListOnTachListener implements View.OnTouchListener {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (input.isActive()) {
                input.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                        0);
            }
            // Returning false leaves the touch to the list, so scrolling and item clicks still
            // work.
            return false;
        }

    }

    // 编辑框输入监听
    public class EidtInputListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editText = s.toString();
            // New non-empty text that differs from the picked item's name starts a city search
            // from page 0. Resetting listClick lets the same name be typed later and still search.
            // Text equal to listClick does nothing.
            if (!TextUtils.isEmpty(editText)
                    && !editText.equals(listClick)) {
                tv_hint.setVisibility(View.INVISIBLE);
                listClick = "null";
                citySearch(0);
            } else if (editText.isEmpty()) {
                tv_hint.setVisibility(View.VISIBLE);
                isShowList(false);
            }
        }

    }

    // 百度POI检索结果回调
    public class PoiListener implements OnGetPoiSearchResultListener {
        public PoiListener() {

        }

        @Override
        public void onGetPoiResult(PoiResult result) {
            // poiInfos is replaced by this reply's list before either path uses it.
            poiInfos = result.getAllPoi();
            // A nearby reply goes straight to the host with the stored latLng, which is then
            // cleared, and skips the city handling below.
            if (isNearbySearch) {
                clickSiftParkingListener.nearbySearchBack(poiInfos,
                        latLng);
                latLng = null;
                return;
            }
            // On the first city reply of a round with text present, the host is asked for its own
            // data, using the encoded keyword and city. Its answer through updataPoiinfor then
            // shows its items ahead of these results.
            if (!et_search.getText().toString().isEmpty() && ourRequest) {
                ourRequest = false;
                clickSiftParkingListener.getOurParkingData(StringUtil.transformCode(editText),StringUtil.transformCode(cityName));
            }
            // Only a not-found reply refreshes the list here; found results reach the adapter when
            // updataPoiinfor runs.
            if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                adapter.refreshData(poiInfos);
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult result) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult result) {

        }

    }

    public class SoftClickListener implements
            TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 隐藏软键盘

            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    && !TextUtils.isEmpty(et_search.getText().toString())) {
                clickListOrSearch(0);
                if (input.isActive()) {
                    input.hideSoftInputFromWindow(
                            v.getApplicationWindowToken(), 0);
                }
            }
            // Returning true consumes every editor action, including those that do nothing here.
            return true;
        }

    }

    /**
     * Host callbacks: a picked location, nearby results, a request for the host's own data, a tap
     * on the button in normal mode, and an empty-list search.
     */
    public interface OnClickSiftParkingListener {

        void clickSearchBack(LatLng latlng, String address);

        void nearbySearchBack(List<PoiInfo> poiInfos, LatLng latLng);

        void getOurParkingData(String keyword, String city);

        void clickSiftBack();

        void errorContent();

    }

}
