/*
 * Limits how often a view's existing click listener can fire by swapping it, through reflection on
 * View internals, for a dynamic proxy that drops clicks arriving too soon after the last accepted
 * one. The proxy keeps the last accepted time in a view tag, so each view is throttled on its own.
 * The deferred entry points post the install to run later, and the group variant walks the
 * hierarchy for clickable descendants. findMethod and findField search public members first, then
 * declared members up the class chain, and make them accessible when needed.
 */
package com.renberia.app.utils;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ClickThrottleUtils {
    // 保存上次点击时间的 View tag key
    private static final int clickTagKey = -15;

    private ClickThrottleUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void throttleClicks(final View view, final int throttleDuration) {
        installClickThrottle(view,throttleDuration);
    }

    /**
     * Public members of public classes are returned untouched; everything else gets
     * setAccessible(true). A null argument is returned as null.
     */
    private static <T extends AccessibleObject> T makeAccessible(T object) {
        if (object == null)
            return null;

        if (object instanceof Member) {
            Member member = (Member) object;
            if (Modifier.isPublic(member.getModifiers()) && Modifier.isPublic(member.getDeclaringClass().getModifiers()))
                return object;
        }

        if (!object.isAccessible())
            object.setAccessible(true);
        return object;
    }

    /**
     * Add throttling to a view, with post deferring to ensure it gets all the way to the bottom.
     */
    public static void throttleClicksDeferred(final View view, final int throttleDuration) {
        // Only a listener that is already set can be wrapped, so posting lets code queued earlier
        // on the view's handler attach its listener first.
        view.post(new Runnable() {
            @Override
            public void run() {
                throttleClicks(view, throttleDuration);
            }
        });
    }

    /**
     * Converges any clickable views within the input ViewGroup
     * @param parentView ViewGroup that contains the views to remove multiple clicks from
     */
    public static void throttleClicksInGroup(final ViewGroup parentView, final int throttleDuration) {
        // Two posts are involved: this one runs the walk later, and each found view is then posted
        // again through throttleClicksDeferred.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                // Only clickable descendants are wrapped, never parentView itself.
                final Iterable<View> viewStream = collectClickableViews(parentView);
                for (View view : viewStream) {
                    throttleClicksDeferred(view,throttleDuration);
                }
            }
        });
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        try {
            // getField finds only public fields, including inherited ones. Anything else falls
            // through to a declared-field search from clazz up the superclass chain.
            return makeAccessible(clazz.getField(name));
        } catch (NoSuchFieldException e) {
            while (true) {
                try {
                    return makeAccessible(clazz.getDeclaredField(name));
                } catch (NoSuchFieldException e1) {
                    clazz = clazz.getSuperclass();
                    if (clazz == null) {
                        // Passing the top of the chain without a match throws, and
                        // installClickThrottle catches that.
                        throw new NoSuchFieldException();
                    }
                }
            }
        }
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        try {
            return makeAccessible(clazz.getMethod(name, parameterTypes));
        } catch (NoSuchMethodException e) {
            while (true) {
                try {
                    return makeAccessible(clazz.getDeclaredMethod(name, parameterTypes));
                } catch (NoSuchMethodException e1) {
                    clazz = clazz.getSuperclass();
                    if (clazz == null) {
                        throw new NoSuchMethodException();
                    }
                }
            }
        }
    }

    /**
     * Collects all clickable views within the input
     * @param group ViewGroup that contains the views to remove multiple clicks from
     * @return List of clickable views
     */
    public static List<View> collectClickableViews(ViewGroup group) {
        // The walk is depth-first, with each parent before its children, so a clickable ViewGroup
        // and its clickable children all appear in the list.
        List<View> resultViews = new ArrayList<>();
        for (int i = 0, l = group.getChildCount(); i < l; ++i) {
            View view = group.getChildAt(i);

            if (view.isClickable()) {
                resultViews.add(view);
            }

            if (view instanceof ViewGroup) {
                resultViews.addAll(collectClickableViews((ViewGroup) view));
            }
        }
        return resultViews;
    }

    private static void  installClickThrottle(final View view, final int throttleDuration) {
        try {
            //首先通过getListenerInfo,拿到ListenerInfo对象
            Method method = findMethod(view.getClass(), "getListenerInfo");
            Object listenerInfo = method.invoke(view);

            //获取 监听类
            Field mOnClickListener  = findField(listenerInfo.getClass(),"mOnClickListener");
            //获取 单击监听 currentOnClickListener,
            // 拿到view内部原来的OnClickListener对象
            final Object oldOnClickListener =  mOnClickListener.get(listenerInfo);
            // A view with no click listener yet is left unchanged, and a listener set later is not
            // throttled.
            if (oldOnClickListener == null) {
                return;
            }
            //setOnClickListener 设置了一个类 OnClickListener
            final InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    long currentTime = System.currentTimeMillis();
                    //当获取的标签的时间或者获取的标签为空，判断currentTime-时间大于了过滤设置的时间，不过滤执行真正函数，反之一样
                    if (view.getTag(clickTagKey) == null || currentTime - (Long) view.getTag(clickTagKey) > throttleDuration) {
                        view.setTag(clickTagKey, currentTime);
                        method.invoke(oldOnClickListener, args);
                    }
                    // onClick returns void, so null is the only result the proxy needs.
                    return null;
                }
            };
            //动态代理 代理oldOnClickListener的onclick方法
            final Object proxy = Proxy.newProxyInstance(view.getClass().getClassLoader(), new Class[]{View.OnClickListener.class}, handler);
            //把原先的 OnClickListener 对象换成我们自己设置的，对其中函数进行处理
            mOnClickListener.set(listenerInfo,proxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
