/*
 * Carries a list of reported events; EventResult only holds data, pairing each type, level and
 * status code with a display name, alongside handling details, position, reporter and attached
 * files.
 */
package fensaro.panzhou.xg.EcologyResources;

import fensaro.panzhou.xg.Data.AttchFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Ecology {
	/**
	 * Holds one EventResult per event; it stays null until assigned.
	 */
	public List<EventResult> GetEventsResult;

	public static class EventResult {
		public String ID;
		public String EventId;
		public Date CreateTime;
		public Date ModifyTime;
		public String Creater;
		public String Modifier;
		public String UserId;
		public String EventType;
		public String EventTypeName;
		public String EventLevel;
		public String EventLevelName;
		public Date EventTime;
		public String EventStatus;
		public String EventStatusName;
		public String DealInstructions;
		/**
		 * Unlike the other times, DealTime is kept as text, not Date.
		 */
		public String DealTime;
		public String DealUser;
		public String DealResult;
		/** 上报内容说明 */
		public String Description;
		/** 坐标x */
		public String PositionX;
		/** 坐标y */
		public String PositionY;
		/** 执行方案 */
		public String IsStartPlan;
		/** 上报人 */
		public String UserName;
		/**
		 * Attachments of the event; null until filled.
		 */
		public ArrayList<AttchFile> Files;
	}
}
