package com.beltenor.base.appcallbacks;

import com.beltenor.base.parcelable.IgrsBaseMessage;

/** Hands a client the messages of the namespace and element it registered for. */
interface IgrsBaseMessageCallback {
	void processMessage(in IgrsBaseMessage message);
}
