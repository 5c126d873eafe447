/*
 * Shows a chat history as a list of Dialogue rows in three view types, picking the layout by who
 * spoke, and keeps at most one pending row that live text can overwrite. addPendingMessage appends
 * that row once and then overwrites it at pendingPosition. replacePendingOrAdd turns it into a
 * final message and cancelPending removes it, and both reset pendingPosition to -1. Each append
 * smooth-scrolls so the last row sits at the bottom of the list.
 */
package com.renberia.app.module.chat;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.dravavio.qiwuentity.Dialogue;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.widget.commonadapter.CommonAdapter;

import java.util.List;

public abstract class ChatHistoryAdapter extends CommonAdapter<Dialogue> {

    @Override
    public Object getLayoutForPosition(int viewType) {
        // The argument is the view type from getItemViewType, not a position.
        if (viewType == systemViewType) {
            return getSystemLayout();
        }
        return viewType == selfViewType ? getSelfLayout() : getOtherLayout();
    }

    public abstract Object getSelfLayout();

    public abstract Object getSystemLayout();

    public abstract Object getOtherLayout();

    @Override
    public int getItemViewType(int position) {
        List<Dialogue> items = getItems();
        // An empty list falls back to the base class's view type.
        if (items.isEmpty()) {
            return super.getItemViewType(position);
        }
        Dialogue dialogue = items.get(position);
        // A brief speaker maps to the system type. A user speaker maps to self only when speaker
        // info equals the current user id; every other user maps to other.
        if (Dialogue.SPEAKER_BRIEF.equals(dialogue.getSpeakerType())) {
            return systemViewType;
        } else if (Dialogue.SPEAKER_USER.equals(dialogue.getSpeakerType()) &&
                QiWuServiceClient.getInstance().getCurrentUserId().equals(dialogue.getSpeakerInfo())) {
            return selfViewType;
        } else {
            return otherViewType;
        }
    }

    public int selfViewType = 1;

    public int otherViewType = 2;

    public int systemViewType = 3;

    public void addMessage(Dialogue message) {
        addItem(message);
        scrollToBottom();
    }

    /**
     * Replacing keeps the row where it is and does not scroll.
     */
    public void replacePendingOrAdd(Dialogue message) {
        if (pendingPosition >= 0) {
            setItem(pendingPosition, message);
        } else {
            addItem(message);
            scrollToBottom();
        }
        pendingPosition = -1;
    }

    public void cancelPending() {
        if (pendingPosition >= 0) {
            removeItem(pendingPosition);
        }
        pendingPosition = -1;
    }

    public void scrollToBottom() {
        if (getRecyclerView() != null) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                public int getVerticalSnapPreference() {
                    // 让最后一条对齐到屏幕底部
                    return SNAP_TO_END;
                }
            };
            // The target is the last index, so the newest row snaps to the bottom.
            smoothScroller.setTargetPosition(getItems().size() - 1);
            getRecyclerView().getLayoutManager().startSmoothScroll(smoothScroller);
        }
    }

    /**
     * -1 means there is no pending row; otherwise it is that row's index.
     */
    private int pendingPosition = -1;

    public void addPendingMessage(Dialogue message) {
        if (pendingPosition < 0) {
            addItem(message);
            scrollToBottom();
            // The row just appended is the last one, so its index is size - 1.
            pendingPosition = getItems().size() - 1;
        } else {
            setItem(pendingPosition, message);
        }
    }
}
