/*
 * Sets up process-wide state once the application starts. onCreate stores the instance first, then
 * initializes, in order, the database library, the map SDK, the HTTP client with 10-second connect
 * and read timeouts, the image loader, the shared MQTT options, the loading-layout defaults and
 * analytics. The static flags and the options object are reached directly by other code and last
 * for the whole process.
 */
package net.dortero.tsp;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.Dhroid;
import net.dortero.tsp.common.views.LoadDataLayout;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class ParkingApplication extends Application {


    /**
     * Assigned at the start of onCreate, so getInstance returns null until the application object
     * has been created.
     */
    private static Application _instance;

    public static boolean IS_LOGGED = false;//判断是否登录过
    public static boolean SIFT_STATE = false;//判断筛选是否点击件
    public static boolean SIFT_TYPE = false;//判断筛选状态
    public static boolean Reserve_state = false;//判断预定成功否true为失败 ， false：为成功

    /**
     * Starts as false and changes only through setIsUpdate.
     */
    private static boolean isUpdate;    //所有线程是否更新完成
    /**
     * One instance for the whole process, filled once by initOptions during onCreate; code that
     * reads it before then sees the library defaults.
     */
    public static MqttConnectOptions options = new MqttConnectOptions();       //MQTT连接配置
    @Override
    public void onCreate() {
        super.onCreate();

        _instance = this;
        // Assigned before Dhroid.init so the value is already set when that library is
        // initialized.
        Const.DATABASE_VERSION = 2;
        Dhroid.init(_instance);

        // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(getApplicationContext());

        // 初始化NoHttp，设置连接与读取超时
        InitializationConfig config = InitializationConfig.newBuilder(this)
                .connectionTimeout(10 * 1000)
                .readTimeout(10 * 1000)
                .build();
        // Must run before any NoHttp request is made, because the timeouts are fixed here through
        // the built config.
        NoHttp.initialize(config);
        Logger.setDebug(false); // 关闭NoHttp的调试模式
        Logger.setTag("NoHttpSample"); // 设置NoHttp打印Log的TAG。

        initImageLoader();
        //MQTT连接配置
        initOptions();
        //加载等待布局初始化
        initLoadDateLayout();

        //初始化友盟统计分析SDK
        MobclickAgent.setDebugMode(true);
        //设置统计场景类型
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    /**
     * With cleanSession false, the broker keeps the session between connections; the connection
     * timeout is 10 seconds and the keep-alive interval is 20 seconds, both in seconds.
     */
    private void initOptions(){
        options.setCleanSession(false);
        options.setUserName("admin");
        options.setPassword("password".toCharArray());
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(20);
    }
    
    private void initImageLoader() {
        ImageLoader.getInstance().init(
                ImageLoaderConfiguration.createDefault(_instance)
        );
    }

    /**
     * Image and colour arguments are resource ids, while the tip and button strings are resolved
     * now through getString.
     */
    private void initLoadDateLayout(){
        LoadDataLayout.getBuilder()

                /*-------------------- 空数据视图相关 --------------------*/
                .setEmptyImgId(R.drawable.ic_empty)  //空数据显示图片
                .setErrorImgId(R.drawable.ic_error) //错误显示图片
                .setEmptyImageVisible(true)         //空数据时是否显示图片

                /*-------------------- 错误/异常 视图相关 --------------------*/
                .setErrorImageVisible(true)

                /*-------------------- 无网络视图相关 --------------------*/
                .setNoNetWorkImageVisible(true) //无网络是否显示图片

                /*-------------------- 提示文本相关 --------------------*/
                .setEmptyText(getString(R.string.custom_empty_text))
                .setErrorText(getString(R.string.custom_error_text))
                .setAllTipTextSize(18) //所有的提示文本的字体大小
                /*-------------------- 重新加载视图相关 --------------------*/
                .setReloadBtnText(getString(R.string.custom_reloadBtn_text)) //设置重新加载数据按钮的字体
                .setReloadBtnTextSize(16) //设置重新加载按钮字体大小
                .setReloadBtnTextColor(R.color.white) //设置重新加载按钮的字体颜色
                .setReloadBtnBackgroundResource(R.drawable.selector_bluegray_bluegraypress_4) //设置重新加载按钮的图片
                .setReloadBtnVisible(true)//是否显示重新加载按钮
                .setReloadClickArea(20); //设置重新加载按钮的点击默认扩大范围(单位dp)
    }

    /**
     * 获取所有更新线程是否完成
     */
    public static boolean getIsUpdate() {
        return isUpdate;
    }

    /**
     * Writes hold the class lock, but getIsUpdate reads the field without taking it.
     */
    public synchronized static void setIsUpdate(boolean isUpdate) {
        ParkingApplication.isUpdate = isUpdate;
    }

    public static Application getInstance() {
        return _instance;
    }
}
