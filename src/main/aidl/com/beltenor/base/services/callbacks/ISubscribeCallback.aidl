package com.beltenor.base.services.callbacks;

/** The callback of a publish-subscribe subscription. */
interface ISubscribeCallback {
}
