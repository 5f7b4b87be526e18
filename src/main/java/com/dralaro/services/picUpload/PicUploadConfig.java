/*
 * Broadcast actions, intent extra keys and upload type codes shared between PicUploadService and
 * the code that starts it.
 */
package com.dralaro.services.picUpload;

public class PicUploadConfig {

    public static final String ACTION_GB_PICUPLOAD = "com.dralaro.guangbo.action.picUpload";
    public static final String ACTION_FW_PIC_UPLOAD = "com.dralaro.fuwu.action.picupload";

    public static final String INTENT_ID = "id";
    public static final String INTENT_TYPE = "type";
    /**
     * The content text is carried under the key "title".
     */
    public static final String INTENT_CONTENT = "title";
    public static final String INTENT_ZUJIFLAG = "zujiFlag";
    public static final String INTENT_PIC_LIST = "picInfoList";

    /**
     * Type codes are passed to PicUploadAPI and returned in the result broadcast.
     */
    public static final int TYPE_UNIT_SHIJING = 2;
    public static final int TYPE_UNIT_SHIGUANG = 3;
    public static final int TYPE_APP_SHIJING = 4;
    public static final int TYPE_APP_SHIGUANG = 5;
    public static final int TYPE_POINT_SHIJING = 6;

}
