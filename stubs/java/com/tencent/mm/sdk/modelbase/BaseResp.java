package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK's BaseResp: an answer from the WeChat app (never sent by the stand-in). */
public abstract class BaseResp {
}
