// Stand-in for Phunware Location Messaging (not the real SDK): a campaign message in the inbox.
package com.phunware.locationmessaging.entities;

public class Message {
    private final long campaignId;
    private final String campaignType;
    private final String notificationTitle;
    private final String notificationMessage;
    private final String promotionTitle;
    private final String promotionMessage;
    private boolean read;

    public Message(long campaignId, String campaignType, String notificationTitle, String notificationMessage,
                   String promotionTitle, String promotionMessage) {
        this.campaignId = campaignId;
        this.campaignType = campaignType;
        this.notificationTitle = notificationTitle;
        this.notificationMessage = notificationMessage;
        this.promotionTitle = promotionTitle;
        this.promotionMessage = promotionMessage;
    }

    public long campaignId() {
        return campaignId;
    }

    public String campaignType() {
        return campaignType;
    }

    public String notificationTitle() {
        return notificationTitle;
    }

    public String notificationMessage() {
        return notificationMessage;
    }

    public String promotionTitle() {
        return promotionTitle;
    }

    public String promotionMessage() {
        return promotionMessage;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead() {
        read = true;
    }
}
