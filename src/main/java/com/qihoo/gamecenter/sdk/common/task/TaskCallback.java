package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

/**
 * 基础的回调抽象类
 *
 */
abstract public class TaskCallback {
    /**
     * 数值处理. 定义为抽象方法,由子类自行实现,call的时候会调转为子类的实现的该方法
     *
     * @param result
     * @param context
     */
    abstract public void onResult(String result, Context context);
}
