package com.yy.appbase.unifyconfig.config;

/** A config the server hands out (UnifyConfig), read as one of its subclasses. */
public abstract class AConfigData {
}
