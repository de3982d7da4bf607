/*
 * Small working replacement for dhroid's InjectUtil: fills the @InjectView, @InjectExtra and
 * @InjectResource fields of an activity or support fragment (declared in its class or any
 * superclass) by reflection. Views are looked up in the activity, in the fragment's view, or in
 * the view held by the field named by inView; those with inView are bound last, so the parent
 * field is already set.
 */
package net.duohuo.dhroid.ioc;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectResource;
import net.duohuo.dhroid.ioc.annotation.InjectView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class InjectUtil {

    public static void inject(Object target) {
        List<Field> inViewFields = new ArrayList<Field>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView iv = field.getAnnotation(InjectView.class);
                if (iv != null) {
                    if (iv.inView().length() > 0) {
                        inViewFields.add(field);
                    } else {
                        injectView(target, field, iv);
                    }
                }
                InjectExtra extra = field.getAnnotation(InjectExtra.class);
                if (extra != null) {
                    injectExtra(target, field, extra);
                }
                InjectResource res = field.getAnnotation(InjectResource.class);
                if (res != null) {
                    injectResource(target, field, res);
                }
            }
        }
        for (Field field : inViewFields) {
            injectView(target, field, field.getAnnotation(InjectView.class));
        }
    }

    private static void injectView(final Object target, Field field, InjectView iv) {
        View view;
        if (iv.inView().length() > 0) {
            View parent = (View) getField(target, findField(target.getClass(), iv.inView()));
            view = parent == null ? null : parent.findViewById(iv.id());
        } else if (target instanceof Activity) {
            view = ((Activity) target).findViewById(iv.id());
        } else if (target instanceof Fragment && ((Fragment) target).getView() != null) {
            view = ((Fragment) target).getView().findViewById(iv.id());
        } else {
            view = null;
        }
        if (view == null) {
            return;
        }
        setField(target, field, view);
        if (iv.click().length() > 0) {
            final Method method = findMethod(target.getClass(), iv.click());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invoke(target, method, v);
                }
            });
        }
        if (iv.longClick().length() > 0) {
            final Method method = findMethod(target.getClass(), iv.longClick());
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    invoke(target, method, v);
                    // Not consumed: the click that ends the press is delivered too.
                    return false;
                }
            });
        }
    }

    private static void injectExtra(Object target, Field field, InjectExtra extra) {
        if (!(target instanceof Activity)) {
            return;
        }
        Bundle extras = ((Activity) target).getIntent().getExtras();
        Object value = extras == null ? null : extras.get(extra.name());
        if (value == null) {
            if (extra.def().length() == 0) {
                return;
            }
            value = extra.def();
        }
        Class<?> type = field.getType();
        String text = String.valueOf(value);
        if (type == String.class) {
            setField(target, field, text);
        } else if (type == Integer.class || type == int.class) {
            setField(target, field, value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text));
        } else if (type == Long.class || type == long.class) {
            setField(target, field, value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text));
        } else if (type == Boolean.class || type == boolean.class) {
            setField(target, field, value instanceof Boolean ? value : Boolean.valueOf(text));
        } else {
            setField(target, field, value);
        }
    }

    private static void injectResource(Object target, Field field, InjectResource res) {
        Resources resources;
        if (target instanceof Activity) {
            resources = ((Activity) target).getResources();
        } else if (target instanceof Fragment) {
            resources = ((Fragment) target).getResources();
        } else {
            return;
        }
        if (res.string() != 0) {
            setField(target, field, resources.getString(res.string()));
        } else if (res.color() != 0) {
            setField(target, field, resources.getColor(res.color()));
        }
    }

    private static Field findField(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field " + name);
    }

    private static Method findMethod(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, View.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No method " + name + "(View)");
    }

    private static Object getField(Object target, Field field) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setField(Object target, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void invoke(Object target, Method method, View v) {
        try {
            method.invoke(target, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
