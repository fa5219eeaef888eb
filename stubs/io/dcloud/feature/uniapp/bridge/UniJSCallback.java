package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's callback into the page's JS; the host implements it.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
