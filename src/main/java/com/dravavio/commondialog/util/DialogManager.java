/*
 * Keeps a static registry of the dialogs shown through showDialog, ordered by insertion and keyed
 * by the low 16 bits of each dialog's hash code, so dismissTop can close the newest one and
 * dismissAll can close every one. Each registered dialog gets a dismiss listener that removes its
 * entry, so the map holds only dialogs still open. showInDelegate lets code that has only an
 * Application show a dialog: it leaves the factory in a static field and starts
 * DialogDelegateActivity, which builds the dialog on itself and finishes when it is dismissed.
 * Delegate dialogs are never added to the registry.
 */
package com.dravavio.commondialog.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dravavio.commondialog.dialog.base.BaseDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * dialog 管理，记录已显示的 dialog，并可通过委托 Activity 在任意地方显示 dialog。
 */
public class DialogManager {

    private static LinkedHashMap<Integer, BaseDialog> dialogs = new LinkedHashMap<>();

    /**
     * Returns the live registry, not a copy, so anything a caller puts or removes changes what
     * dismissTop and dismissAll see.
     */
    public static Map getDialogs() {
        return getDialogsLocked();
    }

    /**
     * dismiss 所有 dialog 实例
     */
    public static void dismissAll() {
        // Walks a copy: each dismiss listener removes its dialog from the map.
        for (BaseDialog dialog : new ArrayList<>(getDialogsLocked().values())) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * dismiss 掉最后加入的 dialog 实例
     */
    public static void dismissTop() {
        Map dias = getDialogsLocked();
        // The map is insertion-ordered, so the last entry is the latest put: show A then B, and
        // dismissTop closes B; B's listener removes it, so the next call closes A.
        Map.Entry<Integer, BaseDialog> entry = findLastEntry(dias);
        if (entry != null && entry.getValue() != null) {
            entry.getValue().dismiss();
        }
    }

    private static synchronized Map<Integer, BaseDialog> getDialogsLocked() {
        return dialogs;
    }

    /**
     * Walks every entry to reach the tail, so the cost grows with the map size; an empty map
     * returns null.
     */
    private static <K, V> Map.Entry<K, V> findLastEntry(Map<K, V> map) {
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        Map.Entry<K, V> pre = null;
        while (iterator.hasNext()) {
            pre = iterator.next();
        }
        return pre;
    }

    public static void showInDelegate(Application application, DialogDelegateActivity.DialogFactory dialogFactory) {
        DialogDelegateActivity.startActivity(application, dialogFactory);
    }

    /**
     * 显示创建好的 dialog 实例，dismiss 时从记录中移除
     * @param dialog 待显示的 dialog
     */
    public static void showDialog(BaseDialog dialog) {
        // The key ranges over 0 to 65535, e.g. hash 0x12345678 gives 0x5678 = 22136; two dialogs
        // whose hashes share the low 16 bits collide, and the later put replaces the earlier one
        // in the map.
        getDialogsLocked().put(dialog.hashCode() & 0xffff, dialog);
        // setDismissListener hands back the dialog, which lets show() be chained here after the
        // listener is attached.
        dialog.setDismissListener(new BaseDialog.DismissListener() {
            @Override
            public void onDismiss(BaseDialog dialog) {
                // The key is recomputed the same way as at put, so the dialog's hashCode must not
                // change while it is showing.
                getDialogs().remove(dialog.hashCode() & 0xffff);
            }
        }).show();
    }

    /**
     * 通过委托 {@link AppCompatActivity} 来显示 dialog，dialog 关闭时结束该 Activity
     */
    public static class DialogDelegateActivity extends AppCompatActivity {

        /**
         * Passes the factory from startActivity to the next onCreate; a second startActivity
         * before that onCreate overwrites the first factory.
         */
        private static DialogFactory sDialogFactory;

        private DialogFactory mDialogFactory;

        public interface DialogFactory {
            BaseDialog create(Context context);
        }

        public static void startActivity(Application application, DialogFactory dialogFactory) {
            // Set before the launch so it is already in place when onCreate reads it.
            sDialogFactory = dialogFactory;
            Intent intent = new Intent(application, DialogDelegateActivity.class);
            // The start comes from an Application rather than an Activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK for that.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Uses the factory retained across a configuration change, else the one set by
            // startActivity; with neither there is nothing to show.
            mDialogFactory = (DialogFactory) getLastCustomNonConfigurationInstance();
            if (mDialogFactory == null) {
                mDialogFactory = sDialogFactory;
                // Cleared once taken, so a later instance cannot show the same factory's dialog a
                // second time.
                sDialogFactory = null;
            }
            if (mDialogFactory == null) {
                finish();
                return;
            }
            BaseDialog dialog = mDialogFactory.create(this);
            dialog.setDismissListener(new BaseDialog.DismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    // Closing the dialog also closes the host activity, so no empty screen is left
                    // behind.
                    DialogDelegateActivity.this.finish();
                }
            });
            dialog.show();
        }

        @Override
        public Object onRetainCustomNonConfigurationInstance() {
            // Hands the factory to the recreated instance, where
            // getLastCustomNonConfigurationInstance returns it and the dialog is built again.
            return mDialogFactory;
        }
    }

}
