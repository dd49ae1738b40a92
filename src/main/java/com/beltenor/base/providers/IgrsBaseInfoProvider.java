/*
 * Parses IQ content from the pull parser into an IgrsBaseBean.
 */
package com.beltenor.base.providers;

import com.beltenor.base.beans.IgrsBaseBean;

import org.xmlpull.v1.XmlPullParser;

public interface IgrsBaseInfoProvider {

	IgrsBaseBean parseIQ(XmlPullParser parser)throws Exception;;
}
