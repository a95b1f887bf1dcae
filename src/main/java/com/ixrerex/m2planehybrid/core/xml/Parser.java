package com.ixrerex.m2planehybrid.core.xml;

import java.io.InputStream;

/**
 * Turns a server response into a result object. Implementations own the stream and close it.
 */
public interface Parser<T> {

    T parse(InputStream inputStream) throws Exception;
}
