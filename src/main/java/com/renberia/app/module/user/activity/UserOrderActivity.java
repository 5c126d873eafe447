/*
 * Shows the order lists under a titled toolbar, with three tab labels above them. The container
 * creates the first tab's fragment from createFragmentBean, and selectTab adds the other tabs
 * lazily by tag. The field selected is shared by createFragmentBean, selectTab and markTabs: it
 * picks the initial bean, names the fragment to hide, and decides which tab text gets the
 * highlight colour.
 */
package com.renberia.app.module.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.fragmentbean.FragmentBeanLoader;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.user.fragment.UserOrderListFragment;
import com.renberia.app.widget.TitleBar;

/**
 * My orders: three tabs (all, unpaid, completed), each a UserOrderListFragment whose "Labels"
 * argument names its list. A tab's fragment is added once and then shown or hidden.
 */
public class UserOrderActivity extends AbstractContainerActivity<UserOrderListFragment> {

    /**
     * LABELS, TABS and selected all use the same index for a tab, so the two arrays must keep the
     * same length and order; each label is both the list name given to the fragment and its
     * fragment-manager tag.
     */
    private static final String[] LABELS = {"AllOrder", "Unpaid", "CompleteOrder"};
    private static final int[] TABS = {R.id.tab_all_order, R.id.tab_unpaid_order, R.id.tab_complete_order};

    private int selected = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.layout_user_order;
    }

    @Override
    public boolean shouldShowToolbar() {
        return true;
    }

    @Override
    public FragmentBean<UserOrderListFragment> createFragmentBean() {
        // selectTab later finds this first fragment by LABELS[selected], so it relies on the
        // container adding the fragment under the bean's first value.
        return beanOf(selected);
    }

    private FragmentBean<UserOrderListFragment> beanOf(int tab) {
        Bundle args = new Bundle();
        // The list name goes in as a one-element array under the fragment's LABELS key; tab 1, for
        // example, yields {"Unpaid"} and the tag "Unpaid".
        args.putStringArray(UserOrderListFragment.LABELS, new String[]{LABELS[tab]});
        return new FragmentBean<>(LABELS[tab], UserOrderListFragment.class.getName(), args);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("我的订单");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        for (int i = 0; i < TABS.length; i++) {
            // Copies the loop index into a final local so each anonymous listener captures its own
            // tab number.
            final int tab = i;
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        // Colours the tabs once at start, so tab 0 shows as selected before any click.
        markTabs();
    }

    private void selectTab(int tab) {
        // A click on the current tab does nothing, so no transaction runs and its fragment is not
        // added a second time.
        if (tab == selected) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // If the current fragment is not found, nothing is hidden, but the chosen tab is still
        // added or shown.
        Fragment current = getSupportFragmentManager().findFragmentByTag(LABELS[selected]);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment next = getSupportFragmentManager().findFragmentByTag(LABELS[tab]);
        if (next == null) {
            // On the first visit to a tab its fragment is created and added under its label; later
            // visits take the show branch and keep that list's state.
            transaction.add(R.id.fragmentContainer, FragmentBeanLoader.createFragment(beanOf(tab)), LABELS[tab]);
        } else {
            transaction.show(next);
        }
        // commitNow applies the hide, add and show before returning, so a quick second click
        // already finds the new fragment by its tag.
        transaction.commitNow();
        selected = tab;
        markTabs();
    }

    private void markTabs() {
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(
                    i == selected ? R.color.colorQiWuSdkPrimary : R.color.text_normal));
        }
    }
}
