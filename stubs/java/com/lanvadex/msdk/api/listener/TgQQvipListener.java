package com.lanvadex.msdk.api.listener;

/** Stand-in for the aggregator's QQ member listener. */
public interface TgQQvipListener {
}
