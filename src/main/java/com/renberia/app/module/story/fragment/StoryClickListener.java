package com.renberia.app.module.story.fragment;

import com.dravavio.qiwuentity.WorkItem;

/**
 * Implemented by a host found via getCallback; it receives story taps outside manage mode.
 */
public interface StoryClickListener {
  void onStoryClick(WorkItem workItem);
}
