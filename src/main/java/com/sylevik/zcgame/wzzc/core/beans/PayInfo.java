package com.sylevik.zcgame.wzzc.core.beans;

/**
 * One entry of the "pay_info" list in a login reply, kept by UserLoadInfo. Nothing in the app
 * reads its fields, so none are mapped; Gson skips the keys it does not know.
 */
public class PayInfo {
}
