package com.ixrerex.m2planehybrid.core.model;

/**
 * Mutable grouping of an image, an action and its label text. All three can be replaced after
 * construction through the setters, and the constructor stores them without checks.
 */
public class ImageAction {
    private int imageResource;
    private Action action;
    private String iconText;

    public ImageAction(int imageResource, Action action, String iconText) {
        super();
        this.imageResource = imageResource;
        this.action = action;
        this.iconText = iconText;
    }

    /**
     * @return the imageResource
     */
    public int getImageResource() {
        return imageResource;
    }

    /**
     * @param imageResource the imageResource to set
     */
    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    /**
     * @return the action
     */
    public Action getAction() {
        return action;
    }

    /**
     * @param action the action to set
     */
    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * @return the iconText
     */
    public String getIconText() {
        return iconText;
    }

    /**
     * @param iconText the iconText to set
     */
    public void setIconText(String iconText) {
        this.iconText = iconText;
    }

    public static enum Action {
        BOOK_FLIGHT,
        FLIGHT_STATUS,
        MY_BOOKINGS,
        MOBILE_CHECKIN
    }
}
