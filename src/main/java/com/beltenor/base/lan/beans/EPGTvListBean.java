package com.beltenor.base.lan.beans;

import com.beltenor.base.android.util.BaseEntity;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 电视EPG节目列表; holds the program entry used by the EPG list replies (RequestEPGTVListExt,
 * RequestEPGTVListIQ and their providers).
 */
public class EPGTvListBean {

	/**
	 * One program of the EPG list.
	 * 
	 * program:<program> <eventId>event1</eventId> <serviceId>id</serviceId>
	 * <frequency>f1</frequency> <programName>name1</programName>
	 * <date>data1</date> <startTime>time1</startTime>
	 * <duration>time1</duration> <description>description1</description>
	 * </program>
	 */
	public static class EPGProgram extends BaseEntity {

		private String eventId;// 事件id
		private String serviceId;// 业务ID
		private String frequency;// 频率
		private String programName;// 节目名称
		/**
		 * The date, start time and other fields are kept as the raw strings, unparsed.
		 */
		private String date;
		private String startTime;
		private String duration;// 播出时长，单位分
		private String description;

		public void setEventId(String eventId) {
			this.eventId = eventId;
		}

		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}

		public void setFrequency(String frequency) {
			this.frequency = frequency;
		}

		public void setProgramName(String programName) {
			this.programName = programName;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * The children of a program element, in the order shown above; values are escaped and a
		 * null field becomes an empty element.
		 */
		public String payloadToXML() {
			// Title and address from BaseEntity are not written. 100 is only the starting
			// capacity.
			StringBuilder bf = new StringBuilder(100);
			addItem(bf, "eventId", eventId);
			addItem(bf, "serviceId", serviceId);
			addItem(bf, "frequency", frequency);
			addItem(bf, "programName", programName);
			addItem(bf, "date", date);
			addItem(bf, "startTime", startTime);
			addItem(bf, "duration", duration);
			addItem(bf, "description", description);
			return bf.toString();
		}

		private static void addItem(StringBuilder bf, String tag, String value) {
			bf.append("<").append(tag).append(">");
			// Escaping here means the values may hold <, & and quotes.
			bf.append(value == null ? "" : StringUtils.escapeForXML(value));
			bf.append("</").append(tag).append(">");
		}
	}
}
