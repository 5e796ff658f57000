package com.yy.hiyo.im.base.data;

/** A message made from a typed content and push payload (a NewImData). */
public interface INewImData {
}
