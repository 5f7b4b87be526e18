package com.dralaro.smart_neimenggu;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * @Description 微博分享的回调界面
 */
public class WBShareActivity extends WBShareCallBackActivity{
}
