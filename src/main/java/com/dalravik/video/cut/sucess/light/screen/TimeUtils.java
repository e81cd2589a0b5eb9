package com.dalravik.video.cut.sucess.light.screen;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * The time of day on the 24-hour clock, e.g. "09:05".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }
}
