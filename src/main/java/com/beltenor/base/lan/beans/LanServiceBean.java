/*
 * Carries LAN service state (two flags, a factory ID and name, and two integer codes) between XML
 * payloads and Android parcels. payloadToXML writes the six fields as child elements. fromXML
 * reads the same element names back until the closing query tag, so the two methods must agree on
 * those names, several of which differ from the field names. writeToParcel and CREATOR form a
 * second path, where field order rather than name ties the two sides together.
 */
package com.beltenor.base.lan.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanServiceBean extends IgrsBaseBean implements Parcelable{
    private static final long serialVersionUID = 1L;
    /**
     * Travels as the isRunning element in XML and as the int 1 or 0 in a parcel.
     */
    private boolean isRequestLanRunning;
    private boolean isStartLanService;
    private String factoryId;
    private String factoryName;
    /**
     * Sent as lanServiceStatus; fromXML reads empty text as 0.
     */
    private int replyPreBeginLanService;
    /**
     * Sent as lanServiceOperator, with the same empty-to-0 rule as replyPreBeginLanService.
     */
    private int operterAction;
    
    public LanServiceBean() {
        super();
    }
    
    public int getOperterAction() {
        return operterAction;
    }

    public void setOperterAction(int operterAction) {
        this.operterAction = operterAction;
    }

    public int getReplyPreBeginLanService() {
        return replyPreBeginLanService;
    }

    public void setReplyPreBeginLanService(int replyPreBeginLanService) {
        this.replyPreBeginLanService = replyPreBeginLanService;
    }

    public String getFactoryId() {
        return factoryId;
    }

    public void setFactoryId(String factoryId) {
        this.factoryId = factoryId;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public boolean isRequestLanRunning() {
        return isRequestLanRunning;
    }

    public void setRequestLanRunning(boolean isRequestLanRunning) {
        this.isRequestLanRunning = isRequestLanRunning;
    }

    public boolean isStartLanService() {
        return isStartLanService;
    }

    public void setStartLanService(boolean isStartLanService) {
        this.isStartLanService = isStartLanService;
    }

    @Override
    public String payloadToXML() {
        StringBuilder sb = new StringBuilder();
        // Booleans go out as the text true or false from String.valueOf, which
        // Boolean.parseBoolean in fromXML reads back.
        addSingleItem(sb, "isRunning", String.valueOf(this.isRequestLanRunning));
        addSingleItem(sb, "openLanService",String.valueOf(this.isStartLanService));
        // The factory ID uses the element name ID, which fromXML matches case sensitive.
        addSingleItem(sb, "ID",this.factoryId);
        addSingleItem(sb, "factoryName",this.factoryName);
        addSingleItem(sb, "lanServiceStatus",String.valueOf(replyPreBeginLanService));
        addSingleItem(sb, "lanServiceOperator",String.valueOf(operterAction));
        return sb.toString();
    }

    @Override
    public void fromXML(XmlPullParser parser) throws Exception {
        boolean done = false;
        // Each pass pulls one event. Reading stops at the closing query tag or on a parse or IO
        // error, which is printed and leaves whatever fields were already set.
        while (!done) {
            try {
                int eventType = parser.next();
                // getName is null for text events, but it is only used inside the start and end
                // tag branches, where it holds the element name.
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals("isRunning")) {
                        String str = parser.nextText();
                        // parseBoolean gives true only for the text true, ignoring case; empty or
                        // any other text gives false.
                        this.isRequestLanRunning = Boolean.parseBoolean(str);

                    } else if (tagName.equals("openLanService")) {
                        String str = parser.nextText();
                        this.isStartLanService = Boolean.parseBoolean(str);

                    } else if (tagName.equals("factoryName")) {
                        this.factoryName = parser.nextText();

                    } else if (tagName.equals("ID")) {
                        this.factoryId = parser.nextText();

                    } else if (tagName.equals("lanServiceStatus")) {
                        String values = parser.nextText();
                        // Empty text would make parseInt throw, so it becomes 0; for example, an
                        // empty lanServiceStatus element yields 0. Non-numeric text still throws
                        // NumberFormatException, which neither catch handles, so it leaves
                        // fromXML.
                        if(values == null || values.equals("")) {
                            values = "0";
                        }
                        this.replyPreBeginLanService = Integer.parseInt(values);

                    } else if (tagName.equals("lanServiceOperator")) {
						String values = parser.nextText();
						if(values == null || values.equals("")) {
							values = "0";
						}
						this.operterAction = Integer.parseInt(values);

                    }                    
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only the closing query tag, the same name getChildElement returns, ends the
                    // loop; other end tags are passed over.
                    if (tagName.equals("query")) {
                        done = true;
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    @Override
    public String getChildElement() {
        return "query";
    }

    @Override
    public String getNamespace() {
        return "http://www.igrs.org/lan_running_state";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as ints, and createFromParcel turns any nonzero value back into
        // true.
        dest.writeInt(this.isRequestLanRunning ? 1 : 0);
        dest.writeInt(this.isStartLanService ? 1 : 0);
        // A null string is written as empty, so a null factoryId or factoryName comes out of the
        // parcel as an empty string.
        dest.writeString(this.factoryId == null ? "" : this.factoryId);
        dest.writeString(this.factoryName == null ? "" : this.factoryName);
        dest.writeInt(this.replyPreBeginLanService);
        dest.writeInt(this.operterAction);
    }

    /**
     * Reads in exactly the order writeToParcel writes; moving a field on one side only shifts
     * every later value.
     */
    public static final Parcelable.Creator<LanServiceBean> CREATOR = new Parcelable.Creator<LanServiceBean>() {
        public LanServiceBean createFromParcel(Parcel in) {
            // Built with the no-argument constructor, after which the private fields are set
            // directly, which the nested anonymous class is allowed to do.
            LanServiceBean info = new LanServiceBean();
            info.isRequestLanRunning = in.readInt() != 0;
            info.isStartLanService = in.readInt() != 0;
            info.factoryId = in.readString();
            info.factoryName = in.readString();
            info.replyPreBeginLanService = in.readInt();
            info.operterAction = in.readInt();
            return info;
        }

        public LanServiceBean[] newArray(int size) {
            return new LanServiceBean[size];
        }
    };

}
