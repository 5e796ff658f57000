package com.yy.hiyo.im;

/** The suggested-friends view model, as a type other modules can hold. */
public interface ISuggestedFriendViewModel {
}
