/*
 * Maps each subscriber class to the event-handler methods EventBus should register for it, so
 * registration can read them from this table instead of scanning the class by reflection. The
 * static block fills the map once, when the class loads, and getSubscriberInfo only reads it. Nine
 * classes are listed with eleven methods in total, and three of those methods take the WeChat
 * BaseResp as their event.
 */
package qy.net.eventbustest;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;
import java.util.Map;

import net.dortero.tsp.pojo.event.EventBtnResult;
import net.dortero.tsp.pojo.event.EventChoicePayType;
import net.dortero.tsp.pojo.event.EventInvoiceMain;
import net.dortero.tsp.pojo.event.EventKeyBoard;
import net.dortero.tsp.pojo.event.EventPlateDelete;
import net.dortero.tsp.pojo.event.EventRequest;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag lets EventBus also check the superclass for more subscriber methods. Each
        // method name must match a method declared in that class, so renaming one there without
        // changing it here breaks its registration.
        putIndex(new SimpleSubscriberInfo(net.dortero.tsp.ui.activity.PlateNumberUI.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getEventDelete", EventPlateDelete.class),
        }));

        putIndex(new SimpleSubscriberInfo(net.dortero.tsp.ui.activity.PaymentUINew.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventWXPayResult", BaseResp.class),
        }));

        putIndex(new SimpleSubscriberInfo(net.dortero.tsp.ui.fragment.PlateNumberFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getEventResult", EventRequest.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("getEventClick", EventBtnResult.class),
        }));

        putIndex(new SimpleSubscriberInfo(net.dortero.tsp.ui.activity.OrderQuery.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getEventChoicePayType", EventChoicePayType.class),
            new SubscriberMethodInfo("onEventWXPayResult", BaseResp.class),
        }));

        putIndex(new SimpleSubscriberInfo(net.dortero.tsp.ui.activity.InVoiceUI.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getClickResult", EventInvoiceMain.class),
        }));

        putIndex(new SimpleSubscriberInfo(net.dortero.tsp.ui.activity.CardUI.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventWXPayResult", BaseResp.class),
        }));

        putIndex(new SimpleSubscriberInfo(net.dortero.tsp.ui.fragment.RetrievalFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getKeyboard", EventKeyBoard.class),
        }));

        putIndex(new SimpleSubscriberInfo(net.dortero.tsp.ui.activity.InvoiceDetailUI.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getKeyBorad", EventKeyBoard.class),
        }));

        putIndex(new SimpleSubscriberInfo(net.dortero.tsp.ui.activity.PlateNumberAddUI.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getEventClick", EventBtnResult.class),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // Entries are keyed by subscriber class, so a second entry for the same class would
        // replace the first.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A class that isn't in the table yields null, and EventBus then falls back to finding its
        // subscriber methods by reflection.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
