/*
 * Robolectric tests of the common dialog library. Each test builds a dialog on a set-up
 * AppCompatActivity, shows it, finds its views by resource name and checks texts, visibility,
 * clicks and dismissal. Tests that show through showDialog, or whose dismiss comes from another
 * thread, idle the main looper before asserting; tests that call show check at once. The
 * DialogManager tests go through its static calls, registering dialogs as they are shown and
 * reading back the list of open ones.
 */
package com.dravavio.commondialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dravavio.commondialog.bean.InputBean;
import com.dravavio.commondialog.bean.ItemBean;
import com.dravavio.commondialog.bean.ItemInfo;
import com.dravavio.commondialog.dialog.EditDialog;
import com.dravavio.commondialog.dialog.ListDialog;
import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.commondialog.dialog.ProgressDialog;
import com.dravavio.commondialog.dialog.RemovableDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.commondialog.dialog.base.BaseInputDialog;
import com.dravavio.commondialog.popupwindow.ClearingPopup;
import com.dravavio.commondialog.util.DialogManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    /**
     * A fresh activity for each test, created, started and resumed by setup(), so dialogs have a
     * live window to attach to.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Runs every task queued on the main looper, so posted shows and dismissals have landed before
     * the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves an id name at run time in the dialog context's package, so the tests need no id
     * constants from the library's layouts. getIdentifier gives 0 for an unknown name.
     */
    private static View byId(BaseDialog dialog, String name) {
        Context c = dialog.getContext();
        return dialog.findView(c.getResources().getIdentifier(name, "id", c.getPackageName()));
    }

    private static TextView text(BaseDialog dialog, String name) {
        return (TextView) byId(dialog, name);
    }

    // ---- NormalDialog: confirm dialog as the app builds it ----

    @Test
    public void normalDialogShowsItsTextsAndRunsTheTappedButtonsCallback() {
        // Counts the callback's runs, so the test can tell that one tap ran it exactly once.
        final AtomicInteger retries = new AtomicInteger();
        NormalDialog dialog = new NormalDialog(activity)
                .setContentLayout(R.layout.layout_normaldialog)
                .setThemeStyle(R.style.TranslucentDialog)
                .setWidth(600)
                .applyStyle()
                .setDialogCancelable(false)
                .setTitleText("提示")
                .setPositiveText("重试")
                .setOnPositiveClickListener(new BaseDialog.Callback() {
                    @Override
                    public void onClick(BaseDialog d) {
                        retries.incrementAndGet();
                        d.dismiss();
                    }
                })
                .setContentText("初始化失败");
        // Shown through showDialog, which is why the looper is idled before the views are read.
        dialog.showDialog();
        idle();

        assertTrue(dialog.isShowing());
        assertEquals("提示", text(dialog, "titleView").getText().toString());
        assertEquals("初始化失败", text(dialog, "contentView").getText().toString());
        assertEquals("重试", text(dialog, "positiveView").getText().toString());
        // a button with neither text nor callback is not offered
        assertEquals(View.GONE, text(dialog, "negativeView").getVisibility());

        // Back leaves the dialog open because setDialogCancelable(false) was set. The later close
        // can only come from the callback's own dismiss.
        dialog.onBackPressed();
        assertTrue("not cancelable", dialog.isShowing());
        text(dialog, "positiveView").performClick();
        assertEquals(1, retries.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void normalDialogButtonWithoutCallbackDismisses() {
        // No callback is set on either button, so this checks a button's default tap action:
        // closing the dialog.
        NormalDialog dialog = new NormalDialog(activity).setContentLayout(R.layout.layout_normaldialog)
                .setNegativeText("").setPositiveText("").setContentText("离开?");
        // Shown with show(), and the views are read without idling.
        dialog.show();
        text(dialog, "negativeView").performClick();
        assertFalse(dialog.isShowing());
    }

    // ---- EditDialog ----

    @Test
    public void editDialogShowsOnlyConfiguredFieldsAndHandsTheirTextsToTheBinder() {
        // Holds the texts the binder received, read after the positive tap.
        final AtomicReference<SparseArray<CharSequence>> bound = new AtomicReference<>();
        EditDialog dialog = new EditDialog(activity)
                .setFirstInputBean(new InputBean("昵称", "小明").setMaxLength(4))
                .setOnPositiveClickListener(new BaseInputDialog.Binder() {
                    @Override
                    public void onBind(BaseInputDialog d, SparseArray<CharSequence> texts) {
                        bound.set(texts);
                    }
                });
        dialog.show();
        idle();

        EditText first = (EditText) byId(dialog, "edit_0");
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("昵称", first.getHint().toString());
        assertEquals(View.GONE, byId(dialog, "edit_1").getVisibility());
        // Seven characters typed into a field capped at 4 leave "abcd". Both getFirstText and the
        // binder see that text.
        first.setText("abcdefg");
        assertEquals("abcd", dialog.getFirstText().toString());

        // The binder gets the texts keyed by field index, 0 for the first field.
        text(dialog, "positiveView").performClick();
        assertEquals("abcd", bound.get().get(0).toString());

        // On the plain layout, setError(0, ...) puts the error on field 0's EditText itself.
        dialog.setError(0, "太短");
        assertEquals("太短", first.getError().toString());
    }

    @Test
    public void materialEditDialogPutsTheErrorOnItsTextInputLayout() {
        // With useMaterialLayout, the error lands on the TextInputLayout two parents above the
        // EditText and not on the EditText.
        EditDialog dialog = new EditDialog(activity).useMaterialLayout().setFirstInputBean(new InputBean("手机号"));
        dialog.show();
        dialog.setError(0, "格式不对");
        View layout = (View) byId(dialog, "edit_0").getParent().getParent();
        assertEquals("格式不对", ((com.google.android.material.textfield.TextInputLayout) layout).getError().toString());
    }

    // ---- ListDialog ----

    @Test
    public void listDialogSelectsTheTappedRowAndKeepsTheOnlySelectionInSingleMode() {
        // Collects every item the listener reports, so the size shows that a refused tap reported
        // nothing.
        final List<ItemInfo> selected = new java.util.ArrayList<>();
        // The default material style allows one selection at a time.
        ListDialog dialog = new ListDialog(activity).useMaterialStyle()
                .setItems(Arrays.asList(new ItemBean("男"), new ItemBean("女")))
                .setSelectListener(new com.dravavio.commondialog.dialog.base.ListDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(com.dravavio.commondialog.dialog.base.ListDialog d, ItemInfo item) {
                        selected.add(item);
                    }
                });
        dialog.show();
        RecyclerView list = (RecyclerView) byId(dialog, "recyclerView");
        // A RecyclerView creates its rows only after measure and layout. 600 wide by at most 800
        // high fits both rows, so getChildAt(i) is row i.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, 800);
        assertEquals(2, list.getChildCount());

        // Tapping row 1 selects "女" and calls the listener once.
        list.getChildAt(1).performClick();
        assertEquals("女", dialog.getSelectedItem().getTitle());
        assertEquals(1, selected.size());

        // tapping the only selection again is refused, and its button stays checked
        list.getChildAt(1).performClick();
        // findViewsByType gathers the row's CompoundButtons; the first one is its check control.
        CompoundButton button = dialog.findViewsByType(list.getChildAt(1), CompoundButton.class).get(0);
        assertTrue(button.isChecked());
        assertEquals("女", dialog.getSelectedItem().getTitle());

        // Tapping another row moves the single selection and reports it, for two reports in all.
        list.getChildAt(0).performClick();
        assertEquals("男", dialog.getSelectedItem().getTitle());
        assertEquals(2, selected.size());
    }

    @Test
    public void listDialogInUnlimitedModeKeepsEveryTappedRowAboveItsMinimum() {
        // UNLIMITED with setMinCount(1): any number of rows may be ticked, but an untick that
        // would drop the count from 1 to 0 is refused.
        ListDialog dialog = new ListDialog(activity).useMaterialStyle(ListDialog.UNLIMITED).setMinCount(1)
                .setItems(Arrays.asList(new ItemBean("a"), new ItemBean("b"), new ItemBean("c")));
        dialog.show();
        RecyclerView list = (RecyclerView) byId(dialog, "recyclerView");
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, 800);
        list.getChildAt(0).performClick();
        // unticking the one selection would go below the minimum: refused, the box ticks again
        list.getChildAt(0).performClick();
        CompoundButton box = dialog.findViewsByType(list.getChildAt(0), CompoundButton.class).get(0);
        assertTrue(box.isChecked());
        assertEquals(1, dialog.getSelectedItems().size());
        // Ticking row 2 adds to row 0's tick instead of replacing it, giving two selected.
        list.getChildAt(2).performClick();
        assertEquals(2, dialog.getSelectedItems().size());
    }

    // ---- ProgressDialog ----

    @Test
    public void progressDialogMirrorsItsProgressOnTheBar() {
        ProgressDialog dialog = new ProgressDialog(activity);
        // Progress is a fraction set before show. 0.25 reads back as 25 on the bar and 0.5 as 50,
        // so one whole maps to 100.
        dialog.setProgress(0.25f);
        dialog.show();
        ProgressBar bar = (ProgressBar) byId(dialog, "progressBar");
        assertFalse(bar.isIndeterminate());
        assertEquals(25, bar.getProgress());
        // Set while the dialog shows, the new value reaches the bar at once, without an idle.
        dialog.setProgress(0.5f);
        assertEquals(50, bar.getProgress());

        // useCircleXqStyle gives an indeterminate bar instead.
        ProgressDialog circle = new ProgressDialog(activity).useCircleXqStyle();
        circle.show();
        assertTrue(((ProgressBar) byId(circle, "progressBar")).isIndeterminate());
    }

    // ---- LoadingDialog ----

    @Test
    public void loadingDialogShowsItsMessageIgnoresBackAndClosesWhenTheReplyThreadDismissesIt() throws Exception {
        // setMessage returns the dialog, so it chains from the constructor.
        final LoadingDialog dialog = new LoadingDialog(activity).setMessage("注销中...");
        dialog.showDialog();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals("注销中...", text(dialog, "loadingView").getText().toString());
        // Back leaves the loading dialog open, even though this test sets no cancelable flag.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.setMessage("加载中...");
        assertEquals("加载中...", text(dialog, "loadingView").getText().toString());

        // network replies arrive on pool threads and dismiss from there
        Thread reply = new Thread(dialog::dismiss);
        // Dismissing from a thread other than the main one must not throw. The idle after join
        // runs what that thread queued on the main looper, and only after it is the dialog closed.
        reply.start();
        reply.join();
        idle();
        assertFalse(dialog.isShowing());

        // a reply that lands after its screen closed shows nothing
        activity.finish();
        // After finish(), showDialog shows nothing, so a reply arriving late does not open a
        // window on a finishing activity.
        dialog.showDialog();
        assertFalse(dialog.isShowing());
    }

    // ---- RemovableDialog ----

    @Test
    public void removableDialogEmptiesItsContainerOnDismiss() {
        // The dialog view's parent is the container it was placed in, which holds that one view.
        RemovableDialog dialog = new RemovableDialog(activity).setContentLayout(R.layout.layout_loadingdialog);
        dialog.show();
        ViewGroup container = (ViewGroup) dialog.getDialogView().getParent();
        assertEquals(1, container.getChildCount());
        // By default, dismiss removes the dialog view from its container, taking it from 1 child
        // to 0.
        dialog.dismiss();
        assertEquals(0, container.getChildCount());

        // setRemoveParentOnDismiss(false) leaves the view in its container after dismiss.
        RemovableDialog keep = new RemovableDialog(activity).setContentLayout(R.layout.layout_loadingdialog).setRemoveParentOnDismiss(false);
        keep.show();
        ViewGroup kept = (ViewGroup) keep.getDialogView().getParent();
        keep.dismiss();
        assertEquals(1, kept.getChildCount());
    }

    // ---- ClearingPopup ----

    @Test
    public void clearingPopupShowsOverTheActivityAndClearsItsViewsOnDismiss() {
        // isShowing2 and dismiss2 are the popup's own show state and close. dismiss2 also empties
        // the holder of the inflated view.
        ClearingPopup popup = new ClearingPopup(activity).setLayoutRes(R.layout.layout_loadingdialog);
        popup.show();
        assertTrue(popup.isShowing2());
        ViewGroup holder = (ViewGroup) popup.getInflatedView().getParent();
        popup.dismiss2();
        assertFalse(popup.isShowing2());
        assertEquals(0, holder.getChildCount());
    }

    // ---- DialogManager ----

    @Test
    public void dialogManagerDismissesTheTopDialogThenAllTheRest() {
        // Three dialogs shown in order through DialogManager, so the third is on top.
        LoadingDialog first = new LoadingDialog(activity);
        LoadingDialog second = new LoadingDialog(activity);
        LoadingDialog third = new LoadingDialog(activity);
        DialogManager.showDialog(first);
        DialogManager.showDialog(second);
        DialogManager.showDialog(third);
        assertEquals(3, DialogManager.getDialogs().size());

        // dismissTop closes only the dialog shown last.
        DialogManager.dismissTop();
        assertFalse(third.isShowing());
        assertTrue(second.isShowing());

        // slip: dismissAll walked the map that each dismiss listener shrinks
        DialogManager.dismissAll();
        assertFalse(first.isShowing());
        assertFalse(second.isShowing());
        assertTrue(DialogManager.getDialogs().isEmpty());
    }

    @Test
    public void dialogManagerShowsADialogFromTheApplicationInItsDelegateActivity() {
        // The application context has no window, so the dialog is built by a factory inside a
        // delegate activity.
        Application app = ApplicationProvider.getApplicationContext();
        final AtomicReference<BaseDialog> made = new AtomicReference<>();
        DialogManager.showInDelegate(app, new DialogManager.DialogDelegateActivity.DialogFactory() {
            @Override
            public BaseDialog create(Context context) {
                made.set(new LoadingDialog(context).setMessage("from app"));
                return made.get();
            }
        });
        // showInDelegate only starts the delegate activity. The test builds that activity from the
        // started intent, and its setup creates and shows the factory's dialog.
        Intent started = shadowOf(app).getNextStartedActivity();
        DialogManager.DialogDelegateActivity host = Robolectric.buildActivity(DialogManager.DialogDelegateActivity.class, started).setup().get();
        assertTrue(made.get().isShowing());
        made.get().dismiss();
        // Closing the dialog also finishes the activity hosting it.
        assertTrue(host.isFinishing());
    }
}
