package com.beltenor.base.appcallbacks;

import com.beltenor.base.parcelable.IgrsBaseQuery;

/** Hands a client the IQs of the element and namespace it registered for. */
interface IgrsBaseIgrsQueryCallback {
	void processIgrsQuery(in IgrsBaseQuery query);
}
