/*
 * Declares no methods; the type parameter only names the data kind.
 */
package com.yy.im.listener;

public interface GenericDataListener<Data> {
}
