/*
 * Passes the follow request's boolean result to the owning presenter's showAddedState, reaching it
 * through the click span.
 */
package com.yy.im.friendguide;

import com.yy.hiyo.relation.base.IBooleanCallback;

class GuideStateCallback extends IBooleanCallback {
  final GuideClickSpan clickSpan;

  GuideStateCallback(GuideClickSpan clickSpan) {
    this.clickSpan = clickSpan;
  }

  public void onResult(boolean isSucc) {
    this.clickSpan.presenter.showAddedState(isSucc);
  }
}
