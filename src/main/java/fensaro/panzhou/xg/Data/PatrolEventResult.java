/*
 * Plain data holder for one patrol event: who created and modified it and when, its level, type
 * and status codes with display names, handling details, string coordinates and a list of attached
 * files.
 */
package fensaro.panzhou.xg.Data;

import java.util.ArrayList;
import java.util.Date;

public class PatrolEventResult {

    public String IsStartPlan;
    public String EventId;
    public String ID;
    public Date CreateTime;
    public String Creater;
    public Date ModifyTime;
    public String Modifier;
    public String UserId;
    public String UserName;
    public String Description;
    public String EventLevel;
    public String EventType;
    public String EventStatus;
    public String DealInstructions;
    public Date DealTime;
    public String DealUser;
    public Date EventTime;
    public String DealResult;
    public String PositionX;
    public String PositionY;
    public String EventStatusName;
    public String EventTypeName;
    public String EventLevelName;

    public ArrayList<AttchFile> Files;

}
